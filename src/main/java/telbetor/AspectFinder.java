/*
 * Finds angular aspects between bodies placed by degree on a 360-degree circle, names them with
 * integer codes, and records which pairs are in aspect in shared static multimaps. The pair-level
 * core is findAspect: it takes the separation, tries each entry of aspectDefinitions with an orb
 * window on either side, and returns the first match as an Aspect. The findAspects overloads,
 * findJoins and findNavamsaAspects run that test over pairs within one list or across two lists. A
 * second path starts from the separation itself: findNextAspect and findPreviousAspect pick a code
 * from the band the folded separation falls in, findAspectOffset turns that code back into
 * degrees, and activeAspect measures how far the pair is from it. findNearestAspectPlanets fills
 * the natal maps, and it has to run before findNearestProgAspectPlanets and before the
 * inAspect-based queries, because both read those maps.
 */
package telbetor;

import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import com.google.common.collect.ArrayListMultimap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one chart's bodies as PlanetDegree fields for the instance methods; everything else is
 * static and works on arguments or on the static maps.
 */
public class AspectFinder {
    
    /**
     * The constructors give sun through neptune the codes 0 to 8 in this declaration order, and
     * getName returns that code; the luminary checks further down compare against 0 and 1, which
     * are sun and moon.
     */
    public PlanetDegree sun;
    public PlanetDegree moon;
    public PlanetDegree mercury;
    public PlanetDegree venus;
    public PlanetDegree mars;
    public PlanetDegree jupiter;
    public PlanetDegree saturn;
    public PlanetDegree uranus;
    public PlanetDegree neptune;
    /**
     * asc and mc are set only by the eleven-argument constructor, with codes 201 and 210; the
     * other constructors leave them null.
     */
    public PlanetDegree asc;
    public PlanetDegree mc;
    /**
     * The order of this array decides precedence: the pair tests return on the first definition
     * whose window holds the separation, so with a wide orb an earlier entry wins over a later
     * overlapping one. 60 and 300, 90 and 270, and 120 and 240 are listed separately so the
     * separation never has to be folded before matching.
     */
    public static double[] aspectDefinitions = new double[] {0.0, 60.00, 90.00, 120.00, 180.00, 240.00, 270.00, 300.00};

    /**
     * Leaves every body field null, so the instance methods that read them (findAspects by names,
     * findDispositor, findExpressionPlanets, findStrongestPlanet) need the public fields set
     * first.
     */
    public AspectFinder() {
        
    }
    
    /**
     * Each degree is wrapped in a PlanetDegree tagged with its code; these same objects are
     * returned by findDispositor and findStrongestPlanet, so identity or equals comparisons on
     * them refer back to this chart.
     */
    public AspectFinder(double sun, double moon, double mercury, double venus, double mars, double jupiter, double saturn, double uranus, double neptune, double asc, double mc) {
        this.sun = new PlanetDegree(0, sun);
        this.moon = new PlanetDegree(1, moon);
        this.mercury = new PlanetDegree(2, mercury);
        this.venus = new PlanetDegree(3, venus);
        this.mars = new PlanetDegree(4, mars);
        this.jupiter = new PlanetDegree(5, jupiter);
        this.saturn = new PlanetDegree(6, saturn);
        this.uranus = new PlanetDegree(7, uranus);
        this.neptune = new PlanetDegree(8, neptune);
        this.asc = new PlanetDegree(201, asc);
        this.mc = new PlanetDegree(210, mc);
    }
    
    /**
     * Sets the nine planets only; asc and mc stay null, which the instance methods tolerate
     * because none of them reads those two fields.
     */
    public AspectFinder(double sun, double moon, double mercury, double venus, double mars, double jupiter, double saturn, double uranus, double neptune) {
        this.sun = new PlanetDegree(0, sun);
        this.moon = new PlanetDegree(1, moon);
        this.mercury = new PlanetDegree(2, mercury);
        this.venus = new PlanetDegree(3, venus);
        this.mars = new PlanetDegree(4, mars);
        this.jupiter = new PlanetDegree(5, jupiter);
        this.saturn = new PlanetDegree(6, saturn);
        this.uranus = new PlanetDegree(7, uranus);
        this.neptune = new PlanetDegree(8, neptune);
    }
    
    /**
     * Tests each unordered pair once (j starts at i + 1) with the orb-only findAspect, so the
     * results carry the absolute codes 11, 18, 20, 21 or 22 and no approaching or completed split;
     * pairs with no match add nothing.
     */
    public static ArrayList findAspects(ArrayList planets, double orb) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < planets.size(); i++) {
            for (int j = i + 1; j < planets.size(); j++) {
               Aspect aspect = findAspect((PlanetDegree) planets.get(i), (PlanetDegree) planets.get(j), orb);
               
               if (aspect != null) {
                   aspects.add(aspect);
               }
            }
        }
        
        return aspects;
    }
    
    /**
     * Same unordered pairing, but through the findAspect that rejects equal planets and, depending
     * on onlyExacts, returns exact codes 11–18 or approaching and completed codes 1–10.
     */
    public static ArrayList findAspects(ArrayList planets, double orb, boolean onlyExacts) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < planets.size(); i++) {
            for (int j = i + 1; j < planets.size(); j++) {
               Aspect aspect = findAspect((PlanetDegree) planets.get(i), (PlanetDegree) planets.get(j), onlyExacts, orb);
               
               if (aspect != null) {
                   aspects.add(aspect);
               }
            }
        }
        
        return aspects;
    }
    
    /**
     * Same unordered pairing, through the findAspect that switches to luminariesOrb when either
     * body has code 0 or 1.
     */
    public static ArrayList findAspects(ArrayList planets, double orb, double luminariesOrb, boolean onlyExacts) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < planets.size(); i++) {
            for (int j = i + 1; j < planets.size(); j++) {
               Aspect aspect = findAspect((PlanetDegree) planets.get(i), (PlanetDegree) planets.get(j), onlyExacts, orb, luminariesOrb);
               
               if (aspect != null) {
                   aspects.add(aspect);
               }
            }
        }
        
        return aspects;
    }
    
    /**
     * Every aspecting planet is tested against every aspected planet, so a body present in both
     * lists is paired in both orders; the equals check in findAspect drops a body paired with
     * itself.
     */
    public static ArrayList findAspects(ArrayList aspectingPlanets, ArrayList aspectedPlanets, boolean onlyExacts, double orb) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < aspectingPlanets.size(); i++) {
            for (int j = 0; j < aspectedPlanets.size(); j++) {
               Aspect aspect = findAspect((PlanetDegree) aspectingPlanets.get(i), (PlanetDegree) aspectedPlanets.get(j), onlyExacts, orb);
               
               if (aspect != null) {
                   aspects.add(aspect);
               }
            }
        }
        
        return aspects;
    }
    
    /**
     * Picks the orb per pair before calling findAspect: a pair uses luminariesOrb when either side
     * has code 0 or 1, and normalOrb otherwise. This matches what the five-argument findAspect
     * does internally.
     */
    public static ArrayList findAspects(ArrayList aspectingPlanets, ArrayList aspectedPlanets, boolean onlyExacts, double normalOrb, double luminariesOrb) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < aspectingPlanets.size(); i++) {
            PlanetDegree aspectingPlanet = (PlanetDegree) aspectingPlanets.get(i);
            
            // Start from normalOrb for this aspecting body; it is reset for every i, so a luminary
            // on one row does not leak into the next.
            double aspectingOrb = normalOrb;
            
            // Sun and Moon use the luminaries orb
            if (aspectingPlanet.getName() == 0 || aspectingPlanet.getName() == 1) {
                aspectingOrb = luminariesOrb;
            }
            
            for (int j = 0; j < aspectedPlanets.size(); j++) {
                PlanetDegree aspectedPlanet = (PlanetDegree) aspectedPlanets.get(j);
                // Copied per inner iteration so that an aspected luminary widens the orb for this
                // pair only.
                double orb = aspectingOrb;
                
                if (aspectedPlanet.getName()== 0 || aspectedPlanet.getName() == 1) {
                    orb = luminariesOrb;
                }
                
                Aspect aspect = findAspect(aspectingPlanet, aspectedPlanet, onlyExacts, orb);
               
                if (aspect != null) {
                   aspects.add(aspect);
                }
            }
        }
        
        return aspects;
    }
    
    /**
     * Adds an Aspect with code 11 for every cross pair whose degrees fall in the same navamsa
     * according to Computations.getNavamsa; no orb is used, and a body in both lists matches
     * itself, because nothing excludes equal planets here.
     */
    public static ArrayList findNavamsaAspects(ArrayList aspectingPlanets, ArrayList aspectedPlanets) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < aspectingPlanets.size(); i++) {

            for (int j = 0; j < aspectedPlanets.size(); j++) {
                PlanetDegree aspectingPlanet = (PlanetDegree) aspectingPlanets.get(i);
                PlanetDegree aspectedPlanet = (PlanetDegree) aspectedPlanets.get(j);

                if (Computations.getNavamsa(aspectingPlanet.getDegree()) == Computations.getNavamsa(aspectedPlanet.getDegree())) {
                    Aspect asp = new Aspect(11);
                    asp.addPlanet(aspectingPlanet);
                    asp.addPlanet(aspectedPlanet);
                    aspects.add(asp);
                }

            }
        }
        
        return aspects;
    }
    
    /**
     * Collects the chart's own bodies whose codes appear in planetNames, then tests every
     * unordered pair among them with the equals-checking findAspect.
     */
    public ArrayList findAspects(int[] planetNames, boolean onlyExactAspects, double orb) {
        // Fewer than two codes cannot form a pair, so the caller gets null instead of an empty
        // list and must check for it.
        if (planetNames.length < 2) {
            return null;
        }
        
        ArrayList aspects = new ArrayList();
        PlanetDegree[] planets = new PlanetDegree[planetNames.length];
        // The fixed order here, moon first and sun fourth, is the order the selected planets land
        // in the array, so it decides which body is first in each Aspect.
        PlanetDegree[] allPlanets = new PlanetDegree[] {moon, mercury, venus, sun, mars, jupiter, saturn, uranus, neptune};
        
        int count = 0;
        
        for (int i = 0; i < allPlanets.length; i++) {
            for (int j = 0; j < planetNames.length; j++) {
                // The break stops after the first matching code, so a code repeated in planetNames
                // selects its planet once; codes matching none of the nine, including 201 and 210,
                // are ignored, and count can end up below planetNames.length.
                if (allPlanets[i].getName() == planetNames[j]) {
                    planets[count] = allPlanets[i];
                    count++;
                    break;
                }
            }
        }
        
        // Only the first count slots were filled; the rest of the array stays null and is never
        // read.
        for (int i = 0; i < count; i++) {
            for (int j = i+1; j < count; j++) {
               Aspect aspect = findAspect(planets[i], planets[j], onlyExactAspects, orb);               
               
               if (aspect != null) {
                   aspects.add(aspect);
               }
            }
        }
        
        return aspects;
    }
    
    /**
     * Modifies and returns the list that was passed in; the removed aspects are gathered first so
     * the list is not changed while the index loop walks it.
     */
    public ArrayList removeAspects(ArrayList aspects, PlanetDegree planet) {
        ArrayList removedAspects = new ArrayList();
        
        for (int i = 0; i < aspects.size(); i++) {
            Aspect aspect = (Aspect) aspects.get(i);
            
            if (aspect.containsPlanet(planet)) {
                removedAspects.add(aspect);
            }
        }
        
        // removeAll relies on Aspect.equals, so any other entry equal to a collected aspect is
        // dropped as well.
        aspects.removeAll(removedAspects);
        
        return aspects;
    }
    
    /**
     * Returns an Aspect for the first definition whose window holds the separation, named with
     * getAbsoluteAspectName so 60 and 300 both give 22. For example, degrees 100 and 37 give a
     * separation of 63; with orb 6 the 60 definition's upper window, 60 to 66, holds it and the
     * result has code 22. No equals check, so a body paired with itself matches at 0.
     */
    public static Aspect findAspect(PlanetDegree firstPlanet, PlanetDegree secondPlanet, double orb) {
        // The separation is first minus second, so it is directional: swapping the planets turns
        // 63 into its complement of 297, which then matches 300 instead of 60.
        double difference = Computations.convertToCorrectDegree(firstPlanet.getDegree() - secondPlanet.getDegree());
        
        for (int i = 0; i < aspectDefinitions.length; i++) {
            double aspectDef = aspectDefinitions[i];
            // Lower window from the definition minus orb up to the definition; for 0 the lower
            // limit is wrapped by convertToCorrectDegree, which is why the test goes through
            // Computations.isBetween instead of plain comparisons.
            double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
            double upperLimit = aspectDef;
            
            if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                // Both windows build the same code, so which side matched is not recorded in this
                // variant.
                Aspect aspct = new Aspect(getAbsoluteAspectName(aspectDef));
                aspct.addPlanet(firstPlanet);
                aspct.addPlanet(secondPlanet);
                return aspct;
            }

            lowerLimit = aspectDef;
            upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

            if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                Aspect aspct = new Aspect(getAbsoluteAspectName(aspectDef));
                aspct.addPlanet(firstPlanet);
                aspct.addPlanet(secondPlanet);
                return aspct;
            }
        }  
        return null;
    }
    
    /**
     * Returns the code of the aspect the pair has most recently passed. The separation is taken
     * slow minus fast, folded into 0–180, and returned directly when it equals 0, 60, 90, 120 or
     * 180 exactly; otherwise the band decides, with the codes swapped against findNextAspect.
     * Example: a folded separation of 75 gives 15 when approaching and 12 otherwise.
     */
    public static int findPreviousAspect(double fastMoving, double slowMoving) {
        double difference = Computations.convertToCorrectDegree(slowMoving - fastMoving);
        // Computations.isBefore decides which of the two codes in a band is used; the same flag is
        // recomputed in findNextAspect and findAspectOffset, so the three methods agree for the
        // same inputs.
        boolean approaching = Computations.isBefore(fastMoving, slowMoving);
        // Folding maps 285 to 75, so only 0 to 180 reaches the lookups below, and getAspectName
        // can match 0, 60, 90, 120 or 180 but never 240, 270 or 300.
        if (difference > 180.0) {
            difference = 360.0 - difference;
        }
        
        // getAspectName compares with ==, so this shortcut fires only on an exact double match;
        // anything else yields -1 and falls into the band tests.
        int aspect = getAspectName(difference);
        
        // In each band one code sits at the lower edge and the other, after folding, at the upper
        // edge: 0–60 uses 11 (0) and 13 (300, folded 60), 60–90 uses 12 and 15 (270, folded 90),
        // 90–120 uses 14 and 17 (240, folded 120), 120–180 uses 16 and 18.
        if (aspect == -1) {

            if (Computations.isBetween(0.0, 60.0, difference)) {
                if (approaching) {
                    return 13;
                } else {
                    return 11;
                }    
            } else if (Computations.isBetween(60.0, 90.0, difference)) {
                if (approaching) {
                    return 15;
                } else {
                    return 12;
                }
            } else if (Computations.isBetween(90.0, 120.0, difference)) {
                if (approaching) {
                    return 17;
                } else {
                    return 14;
                }
            } else if (Computations.isBetween(120.0, 180.0, difference)){
                if (approaching) {
                    return 18;
                } else {
                    return 16;
                }
            }
        }
        
        // Reached with -1 only if no band matched, for example with a NaN degree.
        return aspect;
    }
    
    /**
     * Returns the gap in degrees between the folded separation and the folded angle of the next
     * aspect. Example: fast 10, slow 85 folds to 75; the next code is 12 (60) or 15 (270, folded
     * 90) depending on direction, and both give 15.
     */
    public static double howManyDegreesToMakeAnAspect(double fastMoving, double slowMoving) {
        double difference = Computations.convertToCorrectDegree(slowMoving - fastMoving);
        
        if (difference > 180.0) {
            difference = 360.0 - difference;
        }
        
        // The code comes from findNextAspect, so this method and findNextAspect always refer to
        // the same target aspect.
        int asp = findNextAspect(fastMoving, slowMoving);
        
        // A code of -1 maps to the sentinel -1000, which is not above 180 and not above the
        // separation, so the result becomes the separation plus 1000.
        double aspect = getDegreeForAspectName(asp);
        
        // Folding the target the same way as the separation keeps both on the 0–180 scale, so 270
        // and 90 compare alike.
        if (aspect > 180.0) {
            aspect = 360.0 - aspect;
        }
        
        // Absolute difference written as a branch; the result is never negative.
        if (aspect > difference) {
            return aspect - difference;
        } else {
            return difference - aspect;
        }
    }
    
    /**
     * Returns the code of the aspect the pair is heading toward, using the same fold and band
     * tests as findPreviousAspect with the two codes of each band swapped. Example: a folded
     * separation of 75 gives 12 when approaching and 15 otherwise.
     */
    public static int findNextAspect(double fastMoving, double slowMoving) {
        double difference = Computations.convertToCorrectDegree(slowMoving - fastMoving);
        boolean approaching = Computations.isBefore(fastMoving, slowMoving);

        if (difference > 180.0) {
            difference = 360.0 - difference;
        }
        
        int aspect = getAspectName(difference);
        
        // Exact separations take the getAspectName code, so at exactly 60 both this method and
        // findPreviousAspect return 12 and the next and previous aspects coincide.
        if (aspect == -1) {

            if (Computations.isBetween(0.0, 60.0, difference)) {
                if (approaching) {
                    return 11;
                } else {
                    return 13;
                }
                
            } else if (Computations.isBetween(60.0, 90.0, difference)) {
                if (approaching) {
                    return 12;
                } else {
                    return 15;
                }
            } else if (Computations.isBetween(90.0, 120.0, difference)) {
                if (approaching) {
                    return 14;
                } else {
                    return 17;
                }     
            } else if (Computations.isBetween(120.0, 180.0, difference)){
                if (approaching) {
                    return 16;
                } else {
                    return 18;
                }
            }
        }
        
        return aspect;
    }
    
    /**
     * Converts the next or previous aspect code into a directed offset. Approaching pairs get
     * offsets of 180 or more, so 60 becomes 300 and 0 becomes 360; others get offsets of 180 or
     * less, so 270 becomes 90. A value of 180 is left as it is in both cases.
     */
    public static double findAspectOffset(double fastMoving, double slowMoving, boolean previous) {
        int aspectName = -1;
        if (!previous) {
            aspectName = findNextAspect(fastMoving, slowMoving);
        } else {
            aspectName = findPreviousAspect(fastMoving, slowMoving);
        }

        double offset = getDegreeForAspectName(aspectName);
        // Same isBefore test as in findNextAspect and findPreviousAspect, so the mirroring matches
        // the side the code was chosen for.
        boolean approaching = Computations.isBefore(fastMoving, slowMoving);
        
        if (approaching) {
            if (offset < 180.0) {
                offset = 360.0 - offset;
            }
        } else {
            if (offset > 180.0) {
                offset = 360.0 - offset;
            }
        }
        
        return offset;
    }
    
    /**
     * Picks whichever of the next and previous aspect codes is closer to the current separation,
     * comparing all three angles after folding them into 0–180. A separation of 75 sits 15 away
     * from both 60 and 90; the strict less-than then sends the tie to the previous code.
     */
    public static int findNearestAspect(double one, double two) {
        int aspectNameNext = findNextAspect(one, two);
        int aspectNamePrev = findPreviousAspect(one, two);
        
        double offsetNext = getDegreeForAspectName(aspectNameNext);
        double offsetPrev = getDegreeForAspectName(aspectNamePrev);
        // Aspects past 180 (240, 270, 300) are folded like the separation below.
        if (offsetNext > 180) {
            offsetNext = 360.0 - offsetNext;
        }
        if (offsetPrev > 180) {
            offsetPrev = 360.0 - offsetPrev;
        }
        
        // The separation here is one minus two, the reverse of findNextAspect's slow minus fast,
        // but folding makes both directions give the same 0–180 value.
        double difference = Computations.convertToCorrectDegree(one - two);
        if (difference > 180) {
            difference = Computations.convertToCorrectDegree(360.0 - difference);
        }
        
        // Each distance is wrapped and then folded, so it is the short way round the circle
        // between the aspect angle and the separation.
        double diff1 = Computations.convertToCorrectDegree(offsetNext - difference);
        if (diff1 > 180) {
            diff1 = Computations.convertToCorrectDegree(360 - diff1);
        }
        
        double diff2 = Computations.convertToCorrectDegree(offsetPrev - difference);
        if (diff2 > 180) {
            diff2 = Computations.convertToCorrectDegree(360 - diff2);
        }
        
        // Strict comparison: equal distances return the previous-aspect code.
        if (diff1 < diff2) {
            return aspectNameNext;
        } else {
            return aspectNamePrev;
        }
    }
    
    /**
     * The full pair test. It returns null for equal planets, widens to luminariesOrb when either
     * side has code 0 or 1, and scans aspectDefinitions in order. With onlyExactAspects it returns
     * getAspectName codes (11–18), so 60 and 300 stay apart. Otherwise the window below a
     * definition yields an approaching code (1, 3, 5, 7, 9) and the window above yields a
     * completed code (2, 4, 6, 8, 10). Example: separation 58, orb 6 gives 12 or 3; separation 62
     * gives 12 or 4.
     */
    public static Aspect findAspect(PlanetDegree firstPlanet, PlanetDegree secondPlanet, boolean onlyExactAspects, double normalOrb, double luminariesOrb) {
        // The equals check stops a body in both argument lists from being reported as conjunct
        // with itself.
        if (firstPlanet.equals(secondPlanet)) {
            return null;
        }
        
        double difference = Computations.convertToCorrectDegree(firstPlanet.getDegree() - secondPlanet.getDegree());
        
        double orb = normalOrb;
        
        // A single luminary on either side is enough to use the luminary orb for the whole pair.
        if (firstPlanet.getName() == 0 || firstPlanet.getName() == 1 || 
            secondPlanet.getName() == 0 || secondPlanet.getName()== 1) {
            orb = luminariesOrb;
        }
        
        for (int i = 0; i < aspectDefinitions.length; i++) {
            double aspectDef = aspectDefinitions[i];
            
            // In this branch both windows give the same code, so whether the pair is before or
            // past the exact angle is lost.
            if (onlyExactAspects) {
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;
                
                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }
            } else {            
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;

                // The separation sits between definition minus orb and the definition, which is
                // read as not yet exact, hence the approaching code.
                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getApproachingAspectName(aspectDef);

                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);

                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                // The separation sits between the definition and definition plus orb, hence the
                // completed code; 60 and 300 share 4 here, while the exact branch gives them 12
                // and 13.
                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getCompletedAspectName(aspectDef);

                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);

                    return aspct;
                }
            }
        }  
        
        return null;
    }
    
    /**
     * Same logic as the luminary overload with a single orb for every pair, including the null
     * result for equal planets and the first-definition-wins order.
     */
    public static Aspect findAspect(PlanetDegree firstPlanet, PlanetDegree secondPlanet, boolean onlyExactAspects, double orb) {
        if (firstPlanet.equals(secondPlanet)) {
            return null;
        }
        
        double difference = Computations.convertToCorrectDegree(firstPlanet.getDegree() - secondPlanet.getDegree());
        
        for (int i = 0; i < aspectDefinitions.length; i++) {
            double aspectDef = aspectDefinitions[i];
            
            if (onlyExactAspects) {
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;
                
                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }
            } else {            
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getApproachingAspectName(aspectDef);

                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);

                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getCompletedAspectName(aspectDef);

                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);

                    return aspct;
                }
            }
        }  
        
        return null;
    }
    
    /**
     * Same window and naming logic as the previous overload, but with orb and the flag in the
     * other order and no equals check, so a planet paired with itself has separation 0 and matches
     * the 0 definition.
     */
    public static Aspect findAspect(PlanetDegree firstPlanet, PlanetDegree secondPlanet, double orb, boolean onlyExactAspects) {
        // Directional first minus second separation, as in the other pair tests.
        double difference = Computations.convertToCorrectDegree(firstPlanet.getDegree() - secondPlanet.getDegree());
        
        for (int i = 0; i < aspectDefinitions.length; i++) {
            double aspectDef = aspectDefinitions[i];
            
            if (onlyExactAspects) {
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;
                
                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;
                    
                    aspectName = getAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                    
                    return aspct;
                }
            } else {            
                double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
                double upperLimit = aspectDef;

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getApproachingAspectName(aspectDef);

                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);

                    return aspct;
                }

                lowerLimit = aspectDef;
                upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

                if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
                    int aspectName = -1;

                    aspectName = getCompletedAspectName(aspectDef);
                    
                    Aspect aspct = new Aspect(aspectName);
                    aspct.addPlanet(firstPlanet);
                    aspct.addPlanet(secondPlanet);
                        
                    return aspct;
                }
            }
        }  
        
        return null;
    }

    /**
     * Fixed orb of 6.1 on either side of 0; the answer depends on the order of the arguments only
     * through the directional separation, which both windows cover symmetrically.
     */
    public static boolean areInConjunction(double firstPlanet, double secondPlanet) {
    	// The same 6.1 appears in areInAspect, so conjunction and opposition tests share one
    	// width.
    	double orb = 6.1;
    	double difference = Computations.convertToCorrectDegree(firstPlanet - secondPlanet);
    	double aspectDef = 0.0;
    	
        double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
        double upperLimit = aspectDef;
        
        if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
           return true;
        }

        lowerLimit = aspectDef;
        upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

        if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Tests the 0 and 180 definitions through areInAspect with its fixed 6.1 orb.
     */
    public static boolean areInConjunctionOrOpposition(double firstPlanet, double secondPlanet) {
    	if (areInAspect(firstPlanet, secondPlanet, 0) || areInAspect(firstPlanet, secondPlanet, 180)) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * The window logic of findAspect for one given definition with the fixed 6.1 orb; aspectDef
     * should be one of the values that makes sense on a 0–360 circle, since the limits are wrapped
     * with convertToCorrectDegree.
     */
    public static boolean areInAspect(double firstPlanet, double secondPlanet, double aspectDef) {
    	double orb = 6.1;
    	double difference = Computations.convertToCorrectDegree(firstPlanet - secondPlanet);
    	
        double lowerLimit = Computations.convertToCorrectDegree(aspectDef - orb);
        double upperLimit = aspectDef;
        
        if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
           return true;
        }

        lowerLimit = aspectDef;
        upperLimit = Computations.convertToCorrectDegree(aspectDef + orb);

        if (Computations.isBetween(lowerLimit, upperLimit, difference)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Maps each 30-degree section of the circle to one of this chart's planet fields, starting
     * with mars for 0–30. Mercury, venus, mars, saturn and jupiter each cover two sections, and
     * moon and sun one each. The returned object is the field itself, so callers can compare it
     * against the fields.
     */
    public PlanetDegree findDispositor(PlanetDegree planet) {
        double degree = planet.getDegree();

        // Bounds are lower-inclusive and upper-exclusive, so 30.0 belongs to the venus section and
        // 29.99 to mars.
        if (degree >= 0 && degree < 30) {
            return mars;
        } else if (degree >= 30 && degree < 60) {
            return venus;
        } else if (degree >= 60 && degree < 90) {
            return mercury;
        } else if (degree >= 90 && degree < 120) {
            return moon;
        } else if (degree >= 120 && degree < 150) {
            return sun;
        } else if (degree >= 150 && degree < 180) {
            return mercury;
        } else if (degree >= 180 && degree < 210) {
            return venus;
        } else if (degree >= 210 && degree < 240) {
            return mars;
        } else if (degree >= 240 && degree < 270) {
            return jupiter;
        } else if (degree >= 270 && degree < 300) {
            return saturn;
        } else if (degree >= 300 && degree < 330) {
            return saturn;
        } else if (degree >= 330) {
            // No upper bound on this branch, so any degree of 330 or more, including values past
            // 360, gets jupiter.
            return jupiter;
        } else {
            // Only negative degrees or NaN reach here; callers such as findExpressionPlanets call
            // methods on the result and would fail on this null.
            System.out.println("returning null for dispositor");
            return null;
        }    
    }

    /**
     * Follows the dispositor chain from the given planet until a planet is its own dispositor or
     * the chain revisits one already seen, then returns the strongest member of the chain by
     * findStrongestPlanet's fixed order.
     */
    public PlanetDegree findBasePlanet(PlanetDegree planet) {
        // Prints an empty line to standard output on every call.
        System.out.println("");
        ArrayList allDispositors = new ArrayList();
        allDispositors.add(planet);

        // A clone is stepped along so the caller's PlanetDegree is never replaced; the stop test
        // relies on PlanetDegree.equals treating a clone and the field it came from as equal.
        PlanetDegree temp = (PlanetDegree) planet.clone();
        PlanetDegree disp = findDispositor(temp);
                
       // Each step adds a new dispositor, and there are at most nine field planets, so the loop
       // ends after a bounded number of steps; the contains check catches cycles such as two
       // planets disposing each other.
       while (!temp.equals(disp)) {
            if (allDispositors.contains(disp)) {
                break;
            } else {
                allDispositors.add(disp);
                temp = (PlanetDegree) disp.clone();
                disp = findDispositor(temp);           
            }           
        }

        // The starting planet is in the list too, so it can itself be the result.
        return findStrongestPlanet(allDispositors);
    }
    
    /**
     * Returns those of the nine planets whose dispositor equals basePlanet, in the fixed moon,
     * mercury, venus, sun order; comparison uses PlanetDegree.equals.
     */
    public ArrayList findExpressionPlanets(PlanetDegree basePlanet) {
        ArrayList expressionPlanets = new ArrayList();
        PlanetDegree[] allPlanets = new PlanetDegree[] {moon, mercury, venus, sun, mars, jupiter, saturn, uranus, neptune};
        
        for (int i = 0; i < allPlanets.length; i++) {
            // findDispositor returns null for a negative degree, and calling equals on that null
            // would throw, so every planet field must hold a degree of zero or more.
            if (findDispositor(allPlanets[i]).equals(basePlanet)) {
                expressionPlanets.add(allPlanets[i]);
            }
        }
        
        return expressionPlanets;
    }
    
    /**
     * Returns the first planet present in the list, in a fixed priority order: saturn, mars,
     * uranus, sun, jupiter, venus, neptune, mercury, moon. Membership goes through
     * ArrayList.contains and so through PlanetDegree.equals; a list holding none of the nine
     * prints a message and returns null.
     */
    public PlanetDegree findStrongestPlanet(ArrayList planets) {
        if (planets.contains(saturn)) {
            return saturn;
        } else if (planets.contains(mars)) {
            return mars;
        } else if (planets.contains(uranus)) {
            return uranus;
        } else if (planets.contains(sun)) {
            return sun;
        } else if (planets.contains(jupiter)) {
            return jupiter;
        } else if (planets.contains(venus)) {
            return venus;
        } else if (planets.contains(neptune)) {
            return neptune;
        } else if (planets.contains(mercury)) {
            return mercury;
        } else if (planets.contains(moon)) {
            return moon;
        } else {
            System.out.println("Returning null for strongest planet.");
            return null;
        }    
    }
    
    /**
     * Keeps the aspects that do not involve the planet and whose midpoint, from
     * Aspect.getMidPoint, lies within orb on either side of the planet's degree. Example: midpoint
     * 100 and orb 2 accept a planet from 98 to 102.
     */
    public ArrayList findMidPointAspects(ArrayList aspects, PlanetDegree planet, double orb) {
        ArrayList midPointAspects = new ArrayList();
        double planetDeg = planet.getDegree();
        
        for (int i = 0; i < aspects.size(); i++) {            
            Aspect asp = (Aspect) aspects.get(i);
            
            // An aspect that already contains the planet is skipped, since a planet at its own
            // aspect's midpoint is not being looked for.
            if (!asp.containsPlanet(planet)) {
                double midPoint = asp.getMidPoint();
                double midLower = Computations.convertToCorrectDegree(midPoint - orb);
                double midHigher = Computations.convertToCorrectDegree(midPoint + orb);

                // Both limits are wrapped, and the circular isAfterOrEqual and isBeforeOrEqual
                // checks are used instead of plain comparisons so a window such as 359 to 1 still
                // works.
                if (Computations.isAfterOrEqual(planetDeg, midLower) && Computations.isBeforeOrEqual(planetDeg, midHigher)) {
                    midPointAspects.add(asp);
                }
            }
        }
        
        return midPointAspects;
    }
    
    /**
     * Degree for each aspect code. 1–10 follow the approaching and completed pairs, 11–18 follow
     * getAspectName, and 20–22 follow getAbsoluteAspectName. Any other code, including -1 and 19,
     * gives the sentinel -1000, which callers such as howManyDegreesToMakeAnAspect do not check
     * for.
     */
    public static double getDegreeForAspectName(int aspectName) {
        switch(aspectName) {
            case 1: return 0.0;
            case 2: return 0.0;
            case 3: return 60.0;
            case 4: return 60.0;
            case 5: return 90.0;
            case 6: return 90.0;
            case 7: return 120.0;
            case 8: return 120.0;
            case 9: return 180.0;
            case 10: return 180.0;
            case 11: return 0.0;
            case 12: return 60.0;
            // 13, 15 and 17 are the only codes above 180, which is why findNearestAspect and
            // howManyDegreesToMakeAnAspect fold values greater than 180 before comparing.
            case 13: return 300.0;
            case 14: return 90.0;
            case 15: return 270.0;
            case 16: return 120.0;
            case 17: return 240.0;
            case 18: return 180.0;
            case 20: return 120.0;
            case 21: return 90.0;
            case 22: return 60.0;

            default: return -1000.0;
        }
    }

    /**
     * Returns the point that makes the given aspect code with a degree, wrapped by
     * convertToCorrectDegree, so code 12 from 350 gives 50. Only codes 11–18 are handled; any
     * other code returns -1, which is not a valid degree and needs checking by the caller.
     */
    public static double getAspectForDegree(double degree, int aspectName) {
        if (aspectName == 11) {
            return degree;
        } else 
        if (aspectName == 12) {
            return Computations.convertToCorrectDegree((degree + 60.0));
        } else if (aspectName == 13) {
            return Computations.convertToCorrectDegree((degree + 300.0));
        } else if (aspectName == 14) {
            return Computations.convertToCorrectDegree((degree + 90.0));
        } else if (aspectName == 15) {
            return Computations.convertToCorrectDegree((degree + 270.0));
        } else if (aspectName == 16) {
            return Computations.convertToCorrectDegree((degree + 120.0));
        } else if (aspectName == 17) {
            return Computations.convertToCorrectDegree((degree + 240.0));
        } else if (aspectName == 18) {
            return Computations.convertToCorrectDegree((degree + 180.0));
        }
        return -1;
    }

    /**
     * Builds all eight points of getAspectForDegree at once, keyed by code 11–18 as Integer with
     * Double values; the map is raw, so callers cast on read.
     */
    public static HashMap getAllAspectsForDegree(double degree) {
        HashMap aspects=new HashMap();
        aspects.put(new Integer(11), new Double(degree));
        aspects.put(new Integer(12), new Double(Computations.convertToCorrectDegree((degree + 60.0))));
        aspects.put(new Integer(13), new Double(Computations.convertToCorrectDegree((degree + 300.0))));
        aspects.put(new Integer(14), new Double(Computations.convertToCorrectDegree((degree + 90.0))));
        aspects.put(new Integer(15), new Double(Computations.convertToCorrectDegree((degree + 270.0))));
        aspects.put(new Integer(16), new Double(Computations.convertToCorrectDegree((degree + 120.0))));
        aspects.put(new Integer(17), new Double(Computations.convertToCorrectDegree((degree + 240.0))));
        aspects.put(new Integer(18), new Double(Computations.convertToCorrectDegree((degree + 180.0))));
        return aspects;
    }

    /**
     * Completed-aspect codes: 0 gives 2, 180 gives 10, and each pair of mirror angles shares one
     * code (60 and 300 give 4, 90 and 270 give 6, 120 and 240 give 8). Comparisons are exact ==,
     * so a value off by rounding gives -1.
     */
    public static int getCompletedAspectName(double aspectDefinition) {
        if (aspectDefinition == 0.0) {
            return 2;
        } else if (aspectDefinition == 180.0) {
            return 10;
        } else if (aspectDefinition == 60.0 || aspectDefinition == 300.0) {
            return 4;
        } else if (aspectDefinition == 90.0 || aspectDefinition == 270.0) {
            return 6;
        } else if (aspectDefinition == 120.0 || aspectDefinition == 240.0) {
            return 8;
        } else {
            return -1;
        }        
    }
    
    /**
     * Exact-aspect codes that keep mirror angles apart: 0 gives 11, 60 gives 12, 300 gives 13, 90
     * gives 14, 270 gives 15, 120 gives 16, 240 gives 17 and 180 gives 18. Anything else,
     * including 360, gives -1.
     */
    public static int getAspectName(double aspectDefinition) {
        if (aspectDefinition == 0.0) {
            return 11;
        } else if (aspectDefinition == 180.0) {
            return 18;
        } else if (aspectDefinition == 60.0) {
            return 12;
        } else if (aspectDefinition == 300.0) {
            return 13;
        } else if (aspectDefinition == 90.0) {
            return 14;
        } else if (aspectDefinition == 270.0) {
            return 15;
        } else if (aspectDefinition == 120.0) {
            return 16;
        } else if (aspectDefinition == 240.0) {
            return 17;
        } else {
            return -1;
        }        
    }
    
    /**
     * Codes that merge mirror angles: 0 and 360 give 11, 180 gives 18, 60 and 300 give 22, 90 and
     * 270 give 21, 120 and 240 give 20. This is the only name lookup that accepts 360.
     */
    public static int getAbsoluteAspectName(double aspectDefinition){
        if (aspectDefinition == 0.0 || aspectDefinition == 360.0) {
            return 11;
        } else if (aspectDefinition == 180.0) {
            return 18;
        } else if (aspectDefinition == 60.0 || aspectDefinition == 300.0) {
            return 22;
        } else if (aspectDefinition == 90.0 || aspectDefinition == 270.0) {
            return 21;
        } else if (aspectDefinition == 120.0 || aspectDefinition == 240.0) {
            return 20;
        } else {
            return -1;
        }
    }
    /**
     * Approaching codes, one below each completed code: 0 gives 1, 180 gives 9, 60 and 300 give 3,
     * 90 and 270 give 5, 120 and 240 give 7.
     */
    public static int getApproachingAspectName(double aspectDefinition) {
        if (aspectDefinition == 0.0) {
            return 1;
        } else if (aspectDefinition == 180.0) {
            return 9;
        } else if (aspectDefinition == 60.0 || aspectDefinition == 300.0) {
            return 3;
        } else if (aspectDefinition == 90.0 || aspectDefinition == 270.0) {
            return 5;
        } else if (aspectDefinition == 120.0 || aspectDefinition == 240.0) {
            return 7;
        } else {
            return -1;
        }
    }
    
    /**
     * Collects the joins of every unordered pair in one list; a pair can contribute up to four
     * aspects.
     */
    public static ArrayList findJoins(ArrayList planets) {
        ArrayList aspects = new ArrayList();

        for (int i = 0; i < planets.size(); i++) {
            for (int j = i + 1; j < planets.size(); j++) {
               aspects.addAll(findJoins((PlanetDegree) planets.get(i), (PlanetDegree) planets.get(j)));
            }
        }
        
        return aspects;
    }
    
    /**
     * Collects the joins of every cross pair between the two lists, with no check for the same
     * body appearing on both sides.
     */
    public static ArrayList findJoins(ArrayList aspectingPlanets, ArrayList aspectedPlanets) {
        ArrayList aspects = new ArrayList();
        
        for (int i = 0; i < aspectingPlanets.size(); i++) {
            PlanetDegree aspectingPlanet = (PlanetDegree) aspectingPlanets.get(i);

            for (int j = 0; j < aspectedPlanets.size(); j++) {
                PlanetDegree aspectedPlanet = (PlanetDegree) aspectedPlanets.get(j);

                aspects.addAll(findJoins(aspectingPlanet, aspectedPlanet));

            }
        }
        
        return aspects;
    }
    
    /**
     * Compares the sign and navamsa of both bodies and adds one aspect per match, so up to four.
     * Sign against sign gives code 30; each case that involves a navamsa gives code 31. A body
     * taken by its navamsa is cloned, and the clone's dynamic is set to 3 if it was 0 and to 4
     * otherwise, so the caller's objects keep their own dynamic.
     */
    public static List<Aspect> findJoins(PlanetDegree p1, PlanetDegree p2) {
        List<Aspect> aspects = new ArrayList<Aspect>();

        int planetSign1 = Computations.getSign(p1.getDegree());
        int planetNavamsa1 = Computations.getNavamsa(p1.getDegree());
        
        int planetSign2 = Computations.getSign(p2.getDegree());
        int planetNavamsa2 = Computations.getNavamsa(p2.getDegree());
        
        // Same sign for both; joinStr repeats that sign name twice because both values are equal
        // here.
        if (planetSign1 == planetSign2) {
            Aspect aspct = new Aspect(30);
            aspct.addPlanet(p1);
            aspct.addPlanet(p2);
            String joinStr = Computations.getSignName(planetSign1) + Computations.getSignName(planetSign2);
            aspct.setJoinSign(planetSign1);
            aspct.setJoinStr(getIDStringForJoin(p1, p2, joinStr, 30));
            aspects.add(aspct);
        }
        
        // Sign of p1 equals the navamsa of p2, so only p2 is replaced by a marked clone; joinSign
        // is p1's sign, which here equals p2's navamsa.
        if (planetSign1 == planetNavamsa2) {
            Aspect aspct = new Aspect(31);
            aspct.addPlanet(p1);
             PlanetDegree p_ = (PlanetDegree)p2.clone();
            // The marker reads the clone's own dynamic, which is still p2's at this point, so this
            // matches the form used for p1 below.
            p_.setDynamic(p_.getDynamic()==0 ? 3 : 4);
            aspct.addPlanet(p_);
            String joinStr = Computations.getSignName(planetSign1)+Computations.getSignName(planetNavamsa2);
            aspct.setJoinStr(getIDStringForJoin(p1, p_, joinStr, 31));
            aspct.setJoinSign(planetSign1);
            aspects.add(aspct);
        }
        
        // Mirror of the previous case: the navamsa of p1 matches the sign of p2, so p1 is the
        // marked clone.
        if (planetNavamsa1 == planetSign2) {
            Aspect aspct = new Aspect(31);
             PlanetDegree p_ = (PlanetDegree)p1.clone();
            p_.setDynamic(p1.getDynamic()==0 ? 3 : 4);
            aspct.addPlanet(p_);
            aspct.addPlanet(p2);
            
            String joinStr = Computations.getSignName(planetNavamsa1) + Computations.getSignName(planetSign2);
            aspct.setJoinStr(getIDStringForJoin(p_, p2, joinStr, 31));
            aspct.setJoinSign(planetNavamsa1);
            aspects.add(aspct);
        }
        
        // Both bodies are taken by navamsa, so both are cloned and marked. Two bodies in the same
        // sign and the same navamsa therefore yield a code 30 and a code 31 aspect.
        if (planetNavamsa1 == planetNavamsa2) {
            Aspect aspct = new Aspect(31);
             PlanetDegree p1_ = (PlanetDegree)p1.clone();
             PlanetDegree p2_ = (PlanetDegree)p2.clone();

            p1_.setDynamic(p1.getDynamic()==0 ? 3 : 4);
            p2_.setDynamic(p2.getDynamic()==0 ? 3 : 4);
            aspct.addPlanet(p1_);
            aspct.addPlanet(p2_);
            String joinStr = Computations.getSignName(planetNavamsa1)+Computations.getSignName(planetNavamsa2);
            aspct.setJoinStr(getIDStringForJoin(p1_, p2_, joinStr, 31));
            aspct.setJoinSign(planetNavamsa1);
            aspects.add(aspct);
        }
        
        return aspects;
    }

    /**
     * Builds the identifier text for a join: each body's dynamic string and name, then the
     * aspect-name string, then joinStr. The pair order comes from TransitAspect.joinedPlanets when
     * that set holds "first-second" or "second-first". Otherwise a house goes first when
     * aspectedPlanet is a house, and the transiting body goes first in every other case.
     */
    private static String getIDStringForJoin(PlanetDegree transitingPlanet, PlanetDegree aspectedPlanet, String joinStr, int aspectName) {
        String str="";
        String key=transitingPlanet.getPlanetNameString()+"-"+aspectedPlanet.getPlanetNameString();
        String key2=aspectedPlanet.getPlanetNameString()+"-"+transitingPlanet.getPlanetNameString();
        // The listed order is checked before the reversed one, so a set holding both keys always
        // uses the transiting body first.
        if (TransitAspect.joinedPlanets.contains(key)) {
            str+=transitingPlanet.getDynamicStr() + transitingPlanet.getPlanetNameString()
                    + aspectedPlanet.getDynamicStr() + aspectedPlanet.getPlanetNameString();
            str+=AspectName.getAspectNameString(aspectName);
            str+=joinStr;
        } else if (TransitAspect.joinedPlanets.contains(key2)) {
            str+=aspectedPlanet.getDynamicStr() + aspectedPlanet.getPlanetNameString()
                    + transitingPlanet.getDynamicStr() + transitingPlanet.getPlanetNameString();
            str+=AspectName.getAspectNameString(aspectName);
            str+=joinStr;
        } else {
            // Only aspectedPlanet is checked for being a house; a house passed as transitingPlanet
            // stays in first position.
            if (aspectedPlanet.isHouse()) {
                str+=aspectedPlanet.getDynamicStr() + aspectedPlanet.getPlanetNameString()
                        + transitingPlanet.getDynamicStr() + transitingPlanet.getPlanetNameString();
                str+=AspectName.getAspectNameString(aspectName);
                str+=joinStr;
            } else {
                str+=transitingPlanet.getDynamicStr() + transitingPlanet.getPlanetNameString()
                        + aspectedPlanet.getDynamicStr() + aspectedPlanet.getPlanetNameString();
                str+=AspectName.getAspectNameString(aspectName);
                str+=joinStr;
            }
        }
        return str;
    }

	/**
	 * These multimaps are static, so every caller in the process shares one set of results: the
	 * last call to a find method replaces what the query methods see. The influencing maps hold
	 * pairs that miss the active orb but fall within it plus 2.6. Keys are house or planet codes,
	 * and the values are the aspecting planet codes.
	 */
	public static ArrayListMultimap<Integer, Integer> influencingHouseAsps = ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencingPlanetAsps= ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencing_progHouse_NatalAsps=ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencing_progHouse_ProgAsps= ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencing_natalHouse_ProgAsps=ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencing_progPlnt_NatalAsps= ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> influencing_progPlnt_ProgAsps= ArrayListMultimap.create();

	/**
	 * Active maps for the natal chart and for the progressed combinations, filled by the find
	 * methods with the caller's orb. ArrayListMultimap keeps duplicate key and value entries, so a
	 * pair can appear more than once if put twice.
	 */
	public static ArrayListMultimap<Integer, Integer> activeHouseAsps = ArrayListMultimap.create(), 
			activePlanetAsps = ArrayListMultimap.create(),
			houseMps_Sun = ArrayListMultimap.create(),
			houseMps_Moon = ArrayListMultimap.create(),
			planetMps_Sun = ArrayListMultimap.create(),
			planetMps_Moon = ArrayListMultimap.create(),
			progHouse_NatalAsps=ArrayListMultimap.create(),
			progHouse_ProgAsps= ArrayListMultimap.create(),
			natalHouse_ProgAsps=ArrayListMultimap.create(),
			progPlnt_NatalAsps= ArrayListMultimap.create(),
			progPlnt_ProgAsps= ArrayListMultimap.create();
	
	/*
	 * A precise aspect uses a 1 degree orb.
	 */
	public static ArrayListMultimap<Integer, Integer> preciseHouseAsps= ArrayListMultimap.create(),
			precisePlanetAsps= ArrayListMultimap.create();
	
	/**
	 * receptivePlanets and mutualReceptivePlanets are filled by findNearestAspectPlanets and read
	 * by findNearestProgAspectPlanets, which skips pairs already present here; the prg_ versions
	 * hold the progressed results.
	 */
	public static ArrayListMultimap<Integer, Integer> receptivePlanets= ArrayListMultimap.create();
	public static ArrayListMultimap<Integer, Integer> mutualReceptivePlanets= ArrayListMultimap.create();
	/**
	 * Precise progressed maps use the same 1-degree orb as the natal ones; they are filled
	 * separately from, and in addition to, the active and influencing maps.
	 */
	public static ArrayListMultimap<Integer, Integer> precise_progHouse_NatalAsps=ArrayListMultimap.create(),
														precise_progHouse_ProgAsps= ArrayListMultimap.create(),
														precise_natalHouse_ProgAsps=ArrayListMultimap.create(),
														precise_progPlnt_NatalAsps= ArrayListMultimap.create(),
														precise_progPlnt_ProgAsps= ArrayListMultimap.create(),
														prg_receptivePlanets= ArrayListMultimap.create(),
														prg_mutualReceptivePlanets= ArrayListMultimap.create();
	/**
	 * Number of values per key in directNIndirectAsps, rebuilt at the end of
	 * findNearestAspectPlanets; duplicates in the multimap are counted.
	 */
	public static HashMap<String, Integer> aspCount=new HashMap<String, Integer>();
	/**
	 * Same keys as directNIndirectAsps, but values come from Util.getPlanetName, while
	 * directNIndirectAsps uses PlanetDegree.getPlanetNameString.
	 */
	public static ArrayListMultimap<String, String> aspCountDetail=ArrayListMultimap.create();
	/**
	 * Keys are "first second" name strings for house-planet and planet-planet pairs; each value
	 * names the body that links them.
	 */
	public static ArrayListMultimap<String, String> directNIndirectAsps=ArrayListMultimap.create();
	
	/**
	 * Will also determine house active aspects.
	 */
	public static void findNearestAspectPlanets(ArrayList<PlanetDegree> natals, ArrayList<PlanetDegree> natalHouses, double orb) {
		// Clears the natal maps, the two prg_ receptive maps and the count maps, then refills the
		// natal ones. The other progressed maps are left as they were, and
		// findNearestProgAspectPlanets clears those itself. Example with orb 3.5: a pair 4.2
		// degrees from its nearest aspect misses active but falls within 6.1, so it goes to the
		// influencing map.
		influencingHouseAsps.clear();
		influencingPlanetAsps.clear();
		activeHouseAsps.clear();
		activePlanetAsps.clear();
		preciseHouseAsps.clear();
		precisePlanetAsps.clear();
		receptivePlanets.clear();
		mutualReceptivePlanets.clear();
		prg_receptivePlanets.clear();
		prg_mutualReceptivePlanets.clear();
		directNIndirectAsps.clear();
		aspCountDetail.clear();
		aspCount.clear();
		// House pass: each planet is tested against each house, and the result is keyed by the
		// house code with the planet code as value.
		for (PlanetDegree p:natals) {
			for (PlanetDegree h:natalHouses) {
				// Active and influencing are exclusive because of the else, so a pair sits in at
				// most one of the two maps.
				if (AspectFinder.activeAspect(p, h, orb))
					activeHouseAsps.put(h.getName(), p.getName());
				else
					if (AspectFinder.activeAspect(p, h, orb+2.6))
						influencingHouseAsps.put(h.getName(), p.getName());
				// The precise test is independent of the other two, so with an orb of 1 or more a
				// precise pair also appears in the active map.
				if (AspectFinder.activeAspect(p, h, 1))
					preciseHouseAsps.put(h.getName(), p.getName());
			}
		}
		// Unordered planet pairs keyed by the earlier planet in the list, so queries must check
		// both key directions, as inAspect does.
		for (int i=0;i<natals.size()-1;i++) {
			for (int j=i+1;j<natals.size();j++) {
				PlanetDegree p1=natals.get(i);
				PlanetDegree p2=natals.get(j);
				if (AspectFinder.activeAspect(p1, p2, orb)) {
					// The continue skips the rest of this iteration, including the precise and
					// reception steps, for a pair with code 11 first and 12 second; the reversed
					// order is not skipped.
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					activePlanetAsps.put(p1.getName(),p2.getName());
				}
				else
					if (AspectFinder.activeAspect(p1, p2, orb+2.6))
						influencingPlanetAsps.put(p1.getName(), p2.getName());
				if (AspectFinder.activeAspect(p1, p2, 1)) {
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					precisePlanetAsps.put(p1.getName(), p2.getName());
				}
				// Reception applies only to pairs found active or influencing above;
				// ProfileData.inRulership is checked for (p1, p2), (p1, p1) and (p2, p2), and any
				// one of them is enough.
				if (activePlanetAsps.containsEntry(p1.getName(), p2.getName()) || influencingPlanetAsps.containsEntry(p1.getName(), p2.getName())) {
					if (ProfileData.inRulership(p1.getName(), p2.getName(), natals) || ProfileData.inRulership(p1.getName(), p1.getName(), natals)
							|| ProfileData.inRulership(p2.getName(), p2.getName(), natals)) {
						receptivePlanets.put(p1.getName(), p2.getName());
					} 
				}
				else {
					// Pairs not in aspect can still be mutually receptive, but only when
					// ProfileData.inMutualRulership holds and the pair is not already receptive in
					// either order.
					if (ProfileData.inMutualRulership(p1.getName(), p2.getName(), natals))
						if (!receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!receptivePlanets.containsEntry(p1.getName(), p2.getName()))
						mutualReceptivePlanets.put(p1.getName(), p2.getName());
				}
			}
		}
		// Must come after the loops above, because computeDirectNIndirects reads activeHouseAsps
		// and activePlanetAsps as just filled.
		computeDirectNIndirects(natals, natalHouses);
		// aspCount is derived from directNIndirectAsps, so it is stale until this loop runs.
		for (String key:directNIndirectAsps.keySet()) {
			aspCount.put(key, directNIndirectAsps.get(key).size());
		}
	}
	
	/**
	 * Clears every progressed map, including prg_receptivePlanets and prg_mutualReceptivePlanets,
	 * which findNearestAspectPlanets also clears; the natal maps are untouched.
	 */
	public static void clearProgPreciseAsps() {
		influencing_progHouse_NatalAsps.clear();
		influencing_progHouse_ProgAsps.clear();
		influencing_natalHouse_ProgAsps.clear();
		influencing_progPlnt_NatalAsps.clear();
		influencing_progPlnt_ProgAsps.clear();
		progHouse_NatalAsps.clear();
		progHouse_ProgAsps.clear();
		natalHouse_ProgAsps.clear();
		progPlnt_NatalAsps.clear();
		progPlnt_ProgAsps.clear();
		precise_progHouse_NatalAsps.clear();
		precise_progHouse_ProgAsps.clear();
		precise_natalHouse_ProgAsps.clear();
		precise_progPlnt_NatalAsps.clear();
		precise_progPlnt_ProgAsps.clear();
		prg_receptivePlanets.clear();
		prg_mutualReceptivePlanets.clear();
	}
	
	/**
	 * Fills the progressed maps for natal and progressed bodies and houses, using the same active,
	 * influencing (orb + 2.6) and precise (1 degree) tests as the natal method. Reception checks
	 * read the natal maps, so findNearestAspectPlanets should run on the same chart first.
	 */
	public static void findNearestProgAspectPlanets(ArrayList<PlanetDegree> natals, ArrayList<PlanetDegree> natalHouses, 
			ArrayList<PlanetDegree> progressed, ArrayList<PlanetDegree> progressedHouses, double orb) {
		// Clearing first makes each call replace the previous progressed results instead of adding
		// to them.
		clearProgPreciseAsps();
		// Natal planets against progressed houses, keyed by the progressed house code.
		for (PlanetDegree p:natals) {
			for (PlanetDegree h:progressedHouses) {
				if (AspectFinder.activeAspect(p, h, orb)) {
					progHouse_NatalAsps.put(h.getName(), p.getName());
				} else if (AspectFinder.activeAspect(p, h, orb+2.6)) {
					influencing_progHouse_NatalAsps.put(h.getName(), p.getName());
				}
				if (AspectFinder.activeAspect(p, h, 1))
					precise_progHouse_NatalAsps.put(h.getName(), p.getName());
			}
		}
		// Progressed planets against progressed houses.
		for (PlanetDegree p:progressed) {
			for (PlanetDegree h:progressedHouses) {
				if (AspectFinder.activeAspect(p, h, orb)) {
					progHouse_ProgAsps.put(h.getName(), p.getName());
				} else if (AspectFinder.activeAspect(p, h, orb+2.6)) {
					influencing_progHouse_ProgAsps.put(h.getName(), p.getName());
				}
				if (AspectFinder.activeAspect(p, h, 1))
					precise_progHouse_ProgAsps.put(h.getName(), p.getName());
			}
		}
		// Progressed planets against natal houses, keyed by the natal house code.
		for (PlanetDegree p:progressed) {
			for (PlanetDegree h:natalHouses) {
				if (AspectFinder.activeAspect(p, h, orb)) {
					natalHouse_ProgAsps.put(h.getName(), p.getName());
				} else if (AspectFinder.activeAspect(p, h, orb+2.6)) {
					influencing_natalHouse_ProgAsps.put(h.getName(), p.getName());
				}
				if (AspectFinder.activeAspect(p, h, 1))
					precise_natalHouse_ProgAsps.put(h.getName(), p.getName());
			}
		}
		// Each (i, j) tests natal i against progressed j and progressed i against natal j, and
		// both are recorded with the progressed code as key.
		for (int i=0;i<natals.size();i++) {
			for (int j=0;j<progressed.size();j++) {
				PlanetDegree p1=natals.get(i);
				PlanetDegree p2=progressed.get(j);
				// natals and progressed are each read with both indexes, so the two lists must
				// have the same length or get throws.
				PlanetDegree p3=progressed.get(i);
				PlanetDegree p4=natals.get(j);
				// When both tests hold, only the natal i with progressed j match is recorded,
				// because the else-if stops at the first.
				if (AspectFinder.activeAspect(p1, p2, orb) || AspectFinder.activeAspect(p3, p4, orb)) { // progPlnt to natal asp
					// Only the code 11 natal with code 12 progressed order is skipped, and the
					// continue also drops the precise and reception steps for this (i, j) even
					// when the p3 and p4 pair was the one that matched.
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					if (AspectFinder.activeAspect(p1, p2, orb)) {
						progPlnt_NatalAsps.put(p2.getName(), p1.getName());
					} else if (AspectFinder.activeAspect(p3, p4, orb)) {
						progPlnt_NatalAsps.put(p3.getName(),p4.getName());
					}
				} else
					if (AspectFinder.activeAspect(p1, p2, orb+2.6) || AspectFinder.activeAspect(p3, p4, orb+2.6))
						if (AspectFinder.activeAspect(p1, p2, orb+2.6))
							influencing_progPlnt_NatalAsps.put(p2.getName(), p1.getName());
						else if (AspectFinder.activeAspect(p3, p4, orb+2.6))
							influencing_progPlnt_NatalAsps.put(p3.getName(), p4.getName());
				// Uses the p3 and p4 pair only when the p1 and p2 pair misses the 1-degree orb,
				// the same precedence as the active test.
				if (AspectFinder.activeAspect(p1, p2, 1.0) || AspectFinder.activeAspect(p3, p4, 1)) {
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					if (AspectFinder.activeAspect(p1, p2, 1.0))
						precise_progPlnt_NatalAsps.put(p2.getName(), p1.getName());
					else if (AspectFinder.activeAspect(p3, p4, 1.0))
						precise_progPlnt_NatalAsps.put(p3.getName(), p4.getName());
				}
				// The pair counts as related if it appears in any natal or progressed-to-natal
				// active or influencing map, in either key order.
				if (activePlanetAsps.containsEntry(p1.getName(), p2.getName()) || activePlanetAsps.containsEntry(p2.getName(), p1.getName()) ||
						influencingPlanetAsps.containsEntry(p1.getName(), p2.getName()) || influencingPlanetAsps.containsEntry(p2.getName(), p1.getName()) ||
						progPlnt_NatalAsps.containsEntry(p2.getName(), p1.getName()) || progPlnt_NatalAsps.containsEntry(p1.getName(), p2.getName()) ||
						influencing_progPlnt_NatalAsps.containsEntry(p2.getName(), p1.getName()) || influencing_progPlnt_NatalAsps.containsEntry(p1.getName(), p2.getName())) {
					// Related pairs are receptive if either body is among the other's dispositees
					// with orb, in the natal or progressed chart, or if p2 is among its own
					// progressed dispositees. Pairs with equal codes and pairs already receptive
					// natally, or in reverse in prg_receptivePlanets, are skipped.
					if (ProfileData.getDispositeesWithOrb(p2.getName(),natals).contains(p1.getName()) || ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p1.getName())
							|| ProfileData.getDispositeesWithOrb(p1.getName(),natals).contains(p2.getName()) || ProfileData.getDispositeesWithOrb(p1.getName(), progressed).contains(p2.getName())
							|| ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p2.getName()))
						if (p1.getName()!=p2.getName())
						if (!receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!receptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!prg_receptivePlanets.containsEntry(p2.getName(), p1.getName()))
						{
							if ((p1.getName()==3 || p2.getName()==3) && p1.getName()!=5) {
								p2.getName();
							}
							// Keyed by the natal body's code, unlike the aspect maps above, which
							// key by the progressed code.
							prg_receptivePlanets.put(p1.getName(), p2.getName());
						}
				} else {					
					// Unrelated pairs need dispositee links in both directions before they count
					// as mutually receptive. Any receptive entry, or an existing mutual entry, in
					// either map blocks a new one.
					if ((ProfileData.getDispositeesWithOrb(p2.getName(),natals).contains(p1.getName()) || ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p1.getName())) &&
							(ProfileData.getDispositeesWithOrb(p1.getName(),natals).contains(p2.getName()) || ProfileData.getDispositeesWithOrb(p1.getName(), progressed).contains(p2.getName())))
						if (p1.getName()!=p2.getName())
						if (!receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!receptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!prg_receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!prg_receptivePlanets.containsEntry(p1.getName(), p2.getName()))
						if (!mutualReceptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!mutualReceptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!prg_mutualReceptivePlanets.containsEntry(p2.getName(), p1.getName()))
						{
							if ((p1.getName()==3 || p2.getName()==3) && p1.getName()!=5) {
								p2.getName();
							}
							prg_mutualReceptivePlanets.put(p1.getName(), p2.getName());
						}
				}
			}
		}
		// progressed to progressed aspects
		for (int i=0;i<progressed.size()-1;i++) {
			// Progressed pairs are unordered and keyed by the earlier body, as in the natal pass,
			// with the same 11-then-12 skip.
			for (int j=i+1;j<progressed.size();j++) {
				PlanetDegree p1=progressed.get(i),
						p2=progressed.get(j);
				if (AspectFinder.activeAspect(p1, p2, orb)) {
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					progPlnt_ProgAsps.put(p1.getName(),p2.getName());
				}
				else
					if (AspectFinder.activeAspect(p1, p2, orb+2.6))
						influencing_progPlnt_ProgAsps.put(p1.getName(), p2.getName());
				if (AspectFinder.activeAspect(p1, p2, 1)) {
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					precise_progPlnt_ProgAsps.put(p1.getName(), p2.getName());
				}
				// Receptive conditions here also accept ProfileData.inRulership on the progressed
				// chart, and either body being among its own progressed dispositees.
				if (progPlnt_ProgAsps.containsEntry(p1.getName(), p2.getName()) || influencing_progPlnt_ProgAsps.containsEntry(p1.getName(), p2.getName())) {
					if (ProfileData.getDispositeesWithOrb(p2.getName(), natals).contains(p1.getName()) || ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p1.getName())
							|| ProfileData.getDispositeesWithOrb(p1.getName(), natals).contains(p2.getName()) || ProfileData.getDispositeesWithOrb(p1.getName(), progressed).contains(p2.getName())
							|| ProfileData.inRulership(p1.getName(), p2.getName(), progressed)
							|| ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p2.getName())
							|| ProfileData.getDispositeesWithOrb(p1.getName(), progressed).contains(p1.getName()))
						if (p1.getName()!=p2.getName())
						if (!receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!receptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!prg_receptivePlanets.containsEntry(p2.getName(), p1.getName()))
						{
							// A pair that becomes receptive is removed from the progressed mutual
							// map in both key orders first, so it ends up in only one of the two
							// maps.
							prg_mutualReceptivePlanets.remove(p1.getName(), p2.getName());
							prg_mutualReceptivePlanets.remove(p2.getName(), p1.getName());
							if ((p1.getName()==3 || p2.getName()==3) && p1.getName()!=5) {
								p2.getName();
							}
							prg_receptivePlanets.put(p1.getName(), p2.getName());
						}
				} else {					
					// Because && binds tighter than ||, this holds when both dispositee directions
					// match, or when inMutualRulership holds on the progressed chart on its own.
					if ((ProfileData.getDispositeesWithOrb(p2.getName(),natals).contains(p1.getName()) || ProfileData.getDispositeesWithOrb(p2.getName(), progressed).contains(p1.getName())) &&
							(ProfileData.getDispositeesWithOrb(p1.getName(),natals).contains(p2.getName()) || ProfileData.getDispositeesWithOrb(p1.getName(), progressed).contains(p2.getName()))
							|| ProfileData.inMutualRulership(p1.getName(), p2.getName(), progressed)
							)
						if (p1.getName()!=p2.getName())
						if (!receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!receptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!prg_receptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!prg_receptivePlanets.containsEntry(p1.getName(), p2.getName()))
						if (!mutualReceptivePlanets.containsEntry(p1.getName(), p2.getName()) &&
								!mutualReceptivePlanets.containsEntry(p2.getName(), p1.getName()) &&
								!prg_mutualReceptivePlanets.containsEntry(p2.getName(), p1.getName()))
						{
							prg_mutualReceptivePlanets.put(p1.getName(), p2.getName());
						}
				}
			}
		}
	}
	
	/**
	 * Builds directNIndirectAsps and aspCountDetail from the active maps. A house or planet pair
	 * is linked when one side aspects the other directly, or when a side rules the sign of an
	 * aspecting body, using Computations.getSignRulers. Each condition that holds adds one value,
	 * so one link can be counted several times.
	 */
	private static void computeDirectNIndirects(ArrayList<PlanetDegree> natals, ArrayList<PlanetDegree> natalHouses) { 
		for (PlanetDegree h:natalHouses)
			for (PlanetDegree p:natals)
				if (p.getName() != 11 && p.getName() != 12) {
					// Key is "house planet"; bodies with codes 11 and 12 are left out as the
					// planet side.
					String key=PlanetDegree.getPlanetNameString(h.getName())+" "+PlanetDegree.getPlanetNameString(p.getName());
					// Only active house aspects are used, so influencing and precise entries never
					// create links.
					for (int plnt:activeHouseAsps.get(h.getName())) {
						if (plnt==p.getName()){directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(plnt));aspCountDetail.put(key,Util.getPlanetName(plnt));}
						PlanetDegree pd= Util.getPlanet(plnt, natals);
						int[] r=Computations.getSignRulers(pd.getDegree());
						// r[1] is -1 when the sign has a single ruler, hence the guard before
						// comparing the second ruler.
						if (r[0]==p.getName()) {directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(plnt));aspCountDetail.put(key,Util.getPlanetName(plnt));}
						if (r[1]!=-1 && r[1]==p.getName()) {directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(plnt));aspCountDetail.put(key,Util.getPlanetName(plnt));}
					}
				}
		for (PlanetDegree p1:natals)
			for (PlanetDegree p2:natals)
				if (p1.getName() != 11 && p2.getName() != 11 && p1.getName()!=p2.getName()) {
					// Every ordered pair of distinct planets is visited, so both "A B" and "B A"
					// keys are built; code 11 is excluded on either side.
					String key=PlanetDegree.getPlanetNameString(p1.getName())+" "+PlanetDegree.getPlanetNameString(p2.getName());
					// Each active pair is checked in both orientations; e1 and e2 must be found in
					// natals by Util.getPlanet, since their degrees give the sign rulers.
					for (Map.Entry<Integer, Integer> entry:activePlanetAsps.entries()) {
						int e1=entry.getKey(), e2=entry.getValue();
						PlanetDegree pdE1= Util.getPlanet(e1, natals);
						int[] r1=Computations.getSignRulers(pdE1.getDegree());
						PlanetDegree pdE2= Util.getPlanet(e2, natals);
						int[] r2=Computations.getSignRulers(pdE2.getDegree());
						// p1 is matched to e1 directly or as a ruler of e1's sign, and p2 to e2 in
						// the same way; the value names the body on the matched side.
						if (e1==p1.getName() && (e2==p2.getName() || r2[0]==p2.getName() || r2[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e2));aspCountDetail.put(key,Util.getPlanetName(e2));}
						if (r1[0]==p1.getName() && (e2==p2.getName() || r2[0]==p2.getName() || r2[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e1));aspCountDetail.put(key,Util.getPlanetName(e1));}
						if (r1[1]==p1.getName() && (e2==p2.getName() || r2[0]==p2.getName() || r2[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e1));aspCountDetail.put(key,Util.getPlanetName(e1));}

						// Same six-way check with e1 and e2 swapped, because activePlanetAsps
						// stores each pair under one key only.
						if (e2==p1.getName() && (e1==p2.getName() || r1[0]==p2.getName() || r1[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e1));aspCountDetail.put(key,Util.getPlanetName(e1));}
						if (r2[0]==p1.getName() && (e1==p2.getName() || r1[0]==p2.getName() || r1[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e2));aspCountDetail.put(key,Util.getPlanetName(e2));}
						if (r2[1]==p1.getName() && (e1==p2.getName() || r1[0]==p2.getName() || r1[1]==p2.getName()))
							{directNIndirectAsps.put(key,PlanetDegree.getPlanetNameString(e2));aspCountDetail.put(key,Util.getPlanetName(e2));}
					}
					// check if houses are involved
					for (PlanetDegree h:natalHouses) {
						// House link: p1 is the body aspecting h or a ruler of that body's sign,
						// and p2 rules h's sign, or the other way round. The value joins the house
						// and aspector names with a dash.
						for (int hAspctr:activeHouseAsps.get(h.getName())) {
							PlanetDegree pd= Util.getPlanet(hAspctr, natals);
							int[] hAspctrRlr=Computations.getSignRulers(pd.getDegree());
							int[] hRlr=Computations.getSignRulers(h.getDegree());
							if ((p1.getName()==hAspctr || p1.getName()==hAspctrRlr[0] || p1.getName()==hAspctrRlr[1]) 
									&&
									(p2.getName()==hRlr[0] || p2.getName()==hRlr[1])) {
								directNIndirectAsps.put(key, PlanetDegree.getPlanetNameString(h.getName())+"-"+PlanetDegree.getPlanetNameString(hAspctr));
								aspCountDetail.put(key, Util.getPlanetName(h.getName())+"-"+Util.getPlanetName(hAspctr));
							}
							if ((p2.getName()==hAspctr || p2.getName()==hAspctrRlr[0] || p2.getName()==hAspctrRlr[1]) 
									&&
									(p1.getName()==hRlr[0] || p1.getName()==hRlr[1])) {
								directNIndirectAsps.put(key, PlanetDegree.getPlanetNameString(h.getName())+"-"+PlanetDegree.getPlanetNameString(hAspctr));
								aspCountDetail.put(key, Util.getPlanetName(h.getName())+"-"+Util.getPlanetName(hAspctr));
							}
						}
					}
				}
	}
	
	/**
	 * Clears only activeHouseAsps and activePlanetAsps and refills activePlanetAsps alone, so
	 * activeHouseAsps is left empty afterwards. Natal-to-planets pairs are keyed by the natal
	 * code, followed by natal pairs with the same 11-then-12 skip.
	 */
	public static void findNearestAspectPlanets2(ArrayList<PlanetDegree> natals, ArrayList<PlanetDegree> planets, 
			double orb) {
		activeHouseAsps.clear();
		activePlanetAsps.clear();
		for (PlanetDegree p:natals) {
			for (PlanetDegree h:planets)
				if (AspectFinder.activeAspect(p, h, orb))
					activePlanetAsps.put(p.getName(),h.getName());
		}
		for (int i=0;i<natals.size()-1;i++) {
			for (int j=i+1;j<natals.size();j++) {
				PlanetDegree p1=natals.get(i);
				PlanetDegree p2=natals.get(j);
				if (AspectFinder.activeAspect(p1, p2, orb)) {
					if (p1.getName() == 11 && p2.getName() == 12) continue;
					activePlanetAsps.put(p1.getName(),p2.getName());
				}
			}
		}
	}
	/**
	 * True when the separation lies within orb, inclusive, of the nearer of the next and previous
	 * aspect offsets. oneDiff measures how far the next offset lies ahead of the separation and
	 * twoDiff how far the previous one lies behind it. If the offsets come out as 90 and 60 for a
	 * separation of 65, the gaps are 25 and 5, so the pair passes an orb of 6.1 but fails 3.5.
	 */
	public static boolean activeAspect(PlanetDegree p, PlanetDegree h, double orb) {
        double one = AspectFinder.findAspectOffset(p.getDegree(), h.getDegree(), false);
        double two = AspectFinder.findAspectOffset(p.getDegree(), h.getDegree(), true);
        // The separation is p minus h, directional, matching findAspectOffset, whose offsets are
        // mirrored by direction.
        double diff = Computations.convertToCorrectDegree(p.getDegree()-h.getDegree());
        double oneDiff = Computations.convertToCorrectDegree(one - diff);
        double twoDiff = Computations.convertToCorrectDegree(two - diff);
        
        // The 360 subtraction puts twoDiff on the opposite side of the circle from oneDiff, so the
        // two gaps are measured in opposite directions before the smaller one is taken.
        oneDiff = Computations.convertToCorrectDegree(oneDiff - 360);
        twoDiff = Computations.convertToCorrectDegree(360 - twoDiff);
        diff = oneDiff < twoDiff ? oneDiff : twoDiff;
        if (diff <= orb)
        	return true;
        else
        	return false;
	}
	/**
	 * Same arithmetic as activeAspect, returning the gap itself; the orb argument is not used, so
	 * callers compare the result against their own limit, as aspect does.
	 */
	public static double activeAspectDiff(PlanetDegree p, PlanetDegree h, double orb) {
        double one = AspectFinder.findAspectOffset(p.getDegree(), h.getDegree(), false);
        double two = AspectFinder.findAspectOffset(p.getDegree(), h.getDegree(), true);
        double diff = Computations.convertToCorrectDegree(p.getDegree()-h.getDegree());
        double oneDiff = Computations.convertToCorrectDegree(one - diff);
        double twoDiff = Computations.convertToCorrectDegree(two - diff);
        
        oneDiff = Computations.convertToCorrectDegree(oneDiff - 360);
        twoDiff = Computations.convertToCorrectDegree(360 - twoDiff);
        diff = oneDiff < twoDiff ? oneDiff : twoDiff;
        return diff;
	}
	/**
	 * One decimal place, with no forced leading zero, so 0.4 prints as .4.
	 */
	private static DecimalFormat df=new DecimalFormat("#.0"); 
	/**
	 * These values match the literals in the find methods: the active orb callers pass, the
	 * 1-degree precise orb and the 2.6 added for influencing.
	 */
	public static final double ACTIVE_ASP_ORB=3.5, PRECISE_ASP_ORB=1, INFLUENCING_ASP_OFFSET=2.6;
	public static final double GENERAL_ORB = 6;
	
	/**
	 * Describes the aspect between a house and its ruler when it is within the active orb,
	 * otherwise returns an empty string.
	 */
	public static String aspect(int house, int ruler, ProfileData pfd) {
		// Each code is resolved as a house or a planet through PlanetDegree.isHouse and looked up
		// in pfd. The result is formatted like "A -> B 2.3" when the gap is within ACTIVE_ASP_ORB,
		// and is an empty string otherwise; the gap is computed here, not read from the static
		// maps.
		PlanetDegree h = PlanetDegree.isHouse(house) 
				? pfd.getHouseByName(house) : pfd.getPlanetByName(house),
						p = PlanetDegree.isHouse(ruler) 
						? pfd.getHouseByName(ruler) : pfd.getPlanetByName(ruler);
		// The ruler is passed first, so the directional separation is ruler minus house.
		double diff = AspectFinder.activeAspectDiff(p,h,ACTIVE_ASP_ORB);
		if (diff<=ACTIVE_ASP_ORB) {
			return PlanetDegree.getPlanetNameString(house)+" -> "
					+PlanetDegree.getPlanetNameString(ruler)+
					" "+df.format(diff);
		}
		return "";
	}
	/**
	 * Returns aspecting planets as a string separated by a whitespace.
	 */
	public static String getPlanetPlanetAspectsExcludeRuler(int planet, int exclude) {
		// Lists the bodies from Computations.allPlanetsWithNode that are in active aspect with
		// planet according to the static maps, leaving out planet itself and exclude; every name
		// is followed by a space, including the last.
		StringBuffer sbf = new StringBuffer();
		for (int p:Computations.allPlanetsWithNode) {
			if (p != planet) 
			if (inAspect(p,planet))
				if (p!=exclude) {
					sbf.append(PlanetDegree.getPlanetNameString(p)).append(" ");
				}
		}
		return sbf.toString();
	}
	/**
	 * Returns houses and planets as a string separated by a whitespace.
	 */
	public static String getPlanetAspectsExcludeRuler(int planet, int exclude, ProfileData pfd) {
		// Planets are listed as in getPlanetPlanetAspectsExcludeRuler, then every house from
		// Util.allHouses in active aspect with planet; exclude is applied to planets only.
		StringBuffer sbf= new StringBuffer();
		for (int p:Computations.allPlanetsWithNode) {
			if (p != planet) 
			if (inAspect(p,planet))
				if (p!=exclude) {
					sbf.append(PlanetDegree.getPlanetNameString(p)).append(" ");
				}
		}
		// Houses are tested through inAspect too, so a house appears only if
		// findNearestAspectPlanets recorded it.
		for (int h:Util.allHouses) {
			if (inAspect(h,planet))
				sbf.append(PlanetDegree.getPlanetNameString(h)).append(" ");
		}
		return sbf.toString();
	}
	
	/**
	 * Checks activeHouseAsps and activePlanetAsps with each code as key and as value, because
	 * pairs are stored under one key only. Only active entries count; influencing and precise ones
	 * are ignored, and before any find method runs every answer is false.
	 */
	public static boolean inAspect(int house, int ruler) {
		if (AspectFinder.activeHouseAsps.containsKey(house))
			if (AspectFinder.activeHouseAsps.get(house).contains(ruler)) return true;
		if (AspectFinder.activeHouseAsps.containsKey(ruler))
			if (AspectFinder.activeHouseAsps.get(ruler).contains(house)) return true;
		if (AspectFinder.activePlanetAsps.containsKey(house))
			if (AspectFinder.activePlanetAsps.get(house).contains(ruler)) return true;
		if (AspectFinder.activePlanetAsps.containsKey(ruler))
			if (AspectFinder.activePlanetAsps.get(ruler).contains(house)) return true;
		return false;
	}
	/**
	 * Houses aspected by one of the two planets and having the other planet among their dispositors.
	 */
	public static Set<Integer> getRelatedHouses(int planet1, int planet2, ProfileData pfd) {
		// Only houses that are keys of activeHouseAsps, meaning those with at least one active
		// aspector, are considered. A house is added when one planet aspects it and the other is
		// among its dispositors with orb; the set removes repeats from the two checks.
		Set<Integer> relatedHouses= new HashSet<Integer>();
		// keySet of an ArrayListMultimap holds only keys with at least one value, so houses
		// without active aspects are never visited.
		for (int h:AspectFinder.activeHouseAsps.keySet()) {
			if (AspectFinder.inAspect(h, planet1))
				if (pfd.getDispositorsWithOrb(h).contains(planet2)) {
					relatedHouses.add(h);
				}
			if (inAspect(h, planet2))
				if (pfd.getDispositorsWithOrb(h).contains(planet1)) relatedHouses.add(h);
		}
		return relatedHouses;
	}
	/**
	 * Houses having p1 among their dispositors that are aspected by p2.
	 */
	public static Set<Integer> getP1HousesAspectedByP2(int p1, int p2, ProfileData pfd) {
		// One-directional form of getRelatedHouses: p2 must aspect the house and p1 must be among
		// its dispositors.
		Set<Integer> relatedHouses= new HashSet<Integer>();
		for (int h:AspectFinder.activeHouseAsps.keySet()) {
			if (inAspect(h, p2))
				if (pfd.getDispositorsWithOrb(h).contains(p1)) relatedHouses.add(h);
		}
		return relatedHouses;
	}
	/**
	 * True as soon as any code in the collection is in active aspect with p; an empty collection
	 * gives false.
	 */
	public static boolean inAspect(int p, Collection<Integer> plnts) {
		for (int plnt:plnts) {
			if (inAspect(p, plnt)) return true;
		}
		return false;
	}

	/**
	 * Prints one environment variable and the system property of the same name; it uses none of
	 * the aspect state.
	 */
	public static void main(String[] args) {
		System.out.println(System.getenv("CT_FIREFOX_BIN"));
		System.out.println(System.getProperty("CT_FIREFOX_BIN"));
	}
	public static String getSingleAspects(ArrayList<PlanetDegree> nPlanets,ArrayList<PlanetDegree> nHouses,ArrayList<PlanetDegree> pPlanets,ArrayList<PlanetDegree> pHouses) {
		String asps="";
		ArrayListMultimap.create();
		return asps;
	}
	/**
	 * Includes natal active and influencing (weak) aspects
	 */
	public static Set<Integer> getAllAspectorsForHouse(int house) {
		// Union of active and influencing natal aspectors of the house, with duplicates removed by
		// the set; precise entries are already within the active orb for any orb of 1 or more.
		List<Integer> lst= new ArrayList<Integer>();
		lst.addAll(activeHouseAsps.get(house));
		lst.addAll(influencingHouseAsps.get(house));
		return new HashSet<Integer>(lst);
	}
	/**
	 * Includes active aspects to progressed houses from natal and progressed planets,
	 * and to natal houses from progressed planets.
	 */
	public static Set<Integer> getAllProgAspectorsForHouse(int house) {
		// Union of the three active progressed house maps; influencing and precise progressed
		// entries are not included.
		List<Integer> lst= new ArrayList<Integer>();
		lst.addAll(progHouse_NatalAsps.get(house));
		lst.addAll(natalHouse_ProgAsps.get(house));
		lst.addAll(progHouse_ProgAsps.get(house));
		return new HashSet<Integer>(lst);
	}
}
