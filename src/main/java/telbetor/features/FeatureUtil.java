/*
 * Builds, from natal and optional progressed house cusps and planets, static lookup tables of
 * which planets conjoin or aspect each house and planet, and "features" pairing a house with a
 * planet that rules the sign on its natal cusp. init must run first: it stores the chart lists and
 * ProfileData, clears every table, records the house rulers and then copies conjunctions and
 * aspects into the tables. The aspect tables are filled from AspectFinder's static multimaps, so
 * those must already be computed. computeFeatures2 adds aspect-derived features, and the getter
 * methods turn table entries into AspectEvent lists that addAspectors and addJoiners attach to a
 * Feature.
 */
package telbetor.features;

import telbetor.Aspect;
import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AspectEvent;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.LinkedHashMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * All state is static and shared, so one chart set is held at a time and each init call replaces
 * the previous one.
 */
public class FeatureUtil
{
    /**
     * Keyed by house name; the linked multimap keeps insertion order, which getOutput relies on
     * when it prints natal features.
     */
    public static LinkedHashMultimap<Integer, Feature> natalFeatures = LinkedHashMultimap.create();
    /**
     * Progressed-side features keyed by house name; a hash multimap, so getOutput prints them in
     * no fixed order.
     */
    public static HashMultimap<Integer, Feature>       progFeatures = HashMultimap.create();
    /**
     * Null until init runs, while the progressed lists start empty; an empty progPlanets is what
     * most methods test to skip all progressed work.
     */
    public static ArrayList<PlanetDegree>              natalHouses;
    public static ArrayList<PlanetDegree>              natalPlanets;
    public static ArrayList<PlanetDegree>              progHouses = new ArrayList<PlanetDegree>();
    public static ArrayList<PlanetDegree>              progPlanets = new ArrayList<PlanetDegree>();
    public static ProfileData                          pfd;
    
    /**
     * Conjunction tables, named target-chart then source-chart: the key is a house or planet name
     * and the values are the names of planets within orb of it.
     */
    public static HashMultimap<Integer, Integer> natalHouseNatalConjunctors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> natalHouseProgConjunctors = HashMultimap.create();
    
    public static HashMultimap<Integer, Integer> progHouseNatalConjunctors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progHouseNatalRulers = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progHouseProgConjunctors = HashMultimap.create();
    
    public static HashMultimap<Integer, Integer> natalPlanetNatalConjunctors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> natalPlanetProgConjunctors = HashMultimap.create();
    
    public static HashMultimap<Integer, Integer> progPlanetNatalConjunctors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progPlanetProgConjunctors = HashMultimap.create();
    
    

    /**
     * Aspect tables filled by findAspectors; the house tables map a house to its aspecting planets
     * only, while the planet tables are stored in both directions.
     */
    public static HashMultimap<Integer, Integer> natalHouseNatalAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> natalHouseProgAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progHouseNatalAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progHouseProgAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> natalPlanetNatalAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> natalPlanetProgAspectors = HashMultimap.create();
    public static HashMultimap<Integer, Integer> progPlanetProgAspectors = HashMultimap.create();
    
    
    /**
     * Stays -1 until getOutput records the house being reported.
     */
    public static int houseInQuestion = -1;
    
    /**
     * Order matters: the chart lists and pfd must be assigned before computeHouseRulers and
     * findRelations read them, and every table is cleared first so results from an earlier chart
     * do not mix in.
     */
    public static void init(ArrayList<PlanetDegree> natalHouses_, ArrayList<PlanetDegree> natalPlanets_, ArrayList<PlanetDegree> progHouses_, ArrayList<PlanetDegree> progPlanets_, ProfileData pfd_)
    {
        natalHouses = natalHouses_;
        natalPlanets = natalPlanets_;
        progHouses = progHouses_;
        progPlanets = progPlanets_;
        pfd = pfd_;
        
        // Both feature maps are cleared here, so computeFeatures2 has to be called after init for
        // its features to survive.
        natalFeatures.clear();
        progFeatures.clear();
        
        natalHouseNatalConjunctors.clear();
        natalHouseProgConjunctors.clear();
        progHouseNatalConjunctors.clear();
        progHouseNatalRulers.clear();
        progHouseProgConjunctors.clear();
        
        natalPlanetNatalConjunctors.clear();
        natalPlanetProgConjunctors.clear();
        progPlanetNatalConjunctors.clear();
        progPlanetProgConjunctors.clear();
        
        natalHouseNatalAspectors.clear();
        natalHouseProgAspectors.clear();
        progHouseNatalAspectors.clear();
        progHouseProgAspectors.clear();
        natalPlanetNatalAspectors.clear();
        natalPlanetProgAspectors.clear();
        progPlanetProgAspectors.clear();
        
        
        // Runs before findRelations because it writes natalFeatures and progHouseNatalRulers,
        // which the relation search never clears.
        computeHouseRulers();
        
        findRelations();
    }

    /**
     * Asks Computations for the rulers of the sign on each natal cusp and creates one natal
     * Feature per house and ruler, so a house with two rulers within orb gets two features under
     * the same key; for progressed cusps it only records the ruler names in progHouseNatalRulers.
     */
    public static void computeHouseRulers()
    {
        for (int house:Util.allHouses)
        {
            // The cusp is looked up in natalHouses, but the Feature below takes its house and
            // planet from pfd's own lookups.
            Set<Integer> natalRulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(house, natalHouses).getDegree());
            for (int ruler:natalRulers)
            {
                Feature f = new Feature();
                f.house = pfd.getHouseByName(house);
                f.planet = pfd.getPlanetByName(ruler);
                natalFeatures.put(house, f);
            }
        }

        // This progressed pass is gated on progHouses, not progPlanets like the other methods.
        if (!progHouses.isEmpty())
        {
            for (int house:Util.allHouses)
            {
                Set<Integer> progRulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(house, progHouses).getDegree());
                for (int ruler:progRulers)
                {
                    // The values are ruler numbers taken from the progressed cusp's sign;
                    // getHouseJoins resolves them against natalPlanets.
                    progHouseNatalRulers.put(house, ruler);
                }
            }
        }

    }
    
    /**
     * Conjunctions are gathered before aspects; the two passes write separate tables and do not
     * read each other's results.
     */
    public static void findRelations()
    {
        findJoiners();
        findAspectors();
    }
    
    /**
     * For each planet, tests natal and progressed positions against natal and progressed houses
     * and planets, giving four pairings. A house hit is stored under the house, with the planet as
     * value; a planet hit is stored under the tested planet. A planet never lists itself, because
     * it always matches its own position in the same chart.
     */
    public static void findJoiners()
    {
        for (int planet:Util.allPlanets)
        {
            // Natal planet against natal houses and planets; an occupant that is a house goes to
            // the house table, anything else to the planet table.
            Set<PlanetDegree> occs = pfd.getPlanetOccupantsWithOrb(ProfileData.getPlanetByName(planet, natalPlanets), natalHouses, natalPlanets);
            for (PlanetDegree pd:occs)
            {
                // Planets that aren't houses and carry the tested planet's own name are skipped,
                // so a planet is never recorded as conjunct itself.
                if (pd.isHouse()) natalHouseNatalConjunctors.put(pd.getName(), planet);
                else
                    if (pd.getName() != planet) natalPlanetNatalConjunctors.put(planet, pd.getName());
            }
            
            // The remaining three pairings only run when there are progressed planets.
            if (!progPlanets.isEmpty())
            {
                // Progressed planet against the natal chart: house hits go to
                // natalHouseProgConjunctors, and planet hits are keyed by the progressed planet
                // with natal planets as values.
                occs = pfd.getPlanetOccupantsWithOrb(ProfileData.getPlanetByName(planet, progPlanets), natalHouses, natalPlanets);
                for (PlanetDegree pd:occs)
                {
                    if (pd.isHouse()) natalHouseProgConjunctors.put(pd.getName(), planet);
                    else
                        if (pd.getName() != planet) progPlanetNatalConjunctors.put(planet, pd.getName());
                }
                
                // Natal planet against the progressed chart: the values in
                // natalPlanetProgConjunctors are progressed planet names.
                occs = pfd.getPlanetOccupantsWithOrb(ProfileData.getPlanetByName(planet, natalPlanets), progHouses, progPlanets);
                for (PlanetDegree pd:occs)
                {
                    if (pd.isHouse()) progHouseNatalConjunctors.put(pd.getName(), planet);
                    else
                        if (pd.getName() != planet) natalPlanetProgConjunctors.put(planet, pd.getName());
                }
                
                occs = pfd.getPlanetOccupantsWithOrb(ProfileData.getPlanetByName(planet, progPlanets), progHouses, progPlanets);
                for (PlanetDegree pd:occs)
                {
                    if (pd.isHouse()) progHouseProgConjunctors.put(pd.getName(), planet);
                    else
                        if (pd.getName() != planet) progPlanetProgConjunctors.put(planet, pd.getName());
                }
            }
        }
    }
    
    /**
     * Copies AspectFinder's per-house and per-planet aspect lists into the local tables, merging
     * the "active", "influencing" and Sun/Moon midpoint lists into one table per chart pairing.
     * Because the targets are sets, an aspector found in several source lists is stored once.
     */
    public static void findAspectors()
    {
        for (int house:Util.allHouses)
        {
            // Both influencing and active natal aspectors land in the same table, so later lookups
            // can't tell them apart.
            for (int aspector:AspectFinder.influencingHouseAsps.get(house))
            {
                natalHouseNatalAspectors.put(house, aspector);
            }
            
            for (int aspector:AspectFinder.activeHouseAsps.get(house))
            {
                natalHouseNatalAspectors.put(house, aspector);
            }
            
            // Progressed lists are read only when progressed planets exist; both the direct and
            // the influencing lists feed the same three tables.
            if (!progPlanets.isEmpty())
            {
                for (int aspector:AspectFinder.progHouse_NatalAsps.get(house))
                {
                    progHouseNatalAspectors.put(house, aspector);
                }
                for (int aspector:AspectFinder.progHouse_ProgAsps.get(house))
                {
                    progHouseProgAspectors.put(house, aspector);
                }
                for (int aspector:AspectFinder.natalHouse_ProgAsps.get(house))
                {
                    natalHouseProgAspectors.put(house, aspector);
                }
                
                for (int aspector:AspectFinder.influencing_progHouse_NatalAsps.get(house))
                {
                    progHouseNatalAspectors.put(house, aspector);
                }
                for (int aspector:AspectFinder.influencing_progHouse_ProgAsps.get(house))
                {
                    progHouseProgAspectors.put(house, aspector);
                }
                for (int aspector:AspectFinder.influencing_natalHouse_ProgAsps.get(house))
                {
                    natalHouseProgAspectors.put(house, aspector);
                }

            }
            
            // Sun and Moon midpoint lists count as natal-to-natal aspectors of the house.
            for (int aspector:AspectFinder.houseMps_Sun.get(house))
            {
                natalHouseNatalAspectors.put(house, aspector);
            }
            for (int aspector:AspectFinder.houseMps_Moon.get(house))
            {
                natalHouseNatalAspectors.put(house, aspector);
            }
            
        }
        
        
        // Each planet pair is stored in both directions. For example, influencingPlanetAsps
        // mapping 3 to 5 stores 3 to 5 and 5 to 3, so getPlanetAspects finds the pair from either
        // planet.
        for (int planet:Util.allPlanets)
        {
            for (int aspector:AspectFinder.influencingPlanetAsps.get(planet))
            {
                // Adding the reverse entry makes the table symmetric; without it a planet would
                // show only the aspects recorded under its own key.
                natalPlanetNatalAspectors.put(planet, aspector);
                natalPlanetNatalAspectors.put(aspector, planet);
            }
            
            for (int aspector:AspectFinder.activePlanetAsps.get(planet))
            {
                natalPlanetNatalAspectors.put(planet, aspector);
                natalPlanetNatalAspectors.put(aspector, planet);
            }
            
            if (!progPlanets.isEmpty())
            {

                for (int aspector:AspectFinder.progPlnt_NatalAsps.get(planet))
                {
                    natalPlanetProgAspectors.put(planet, aspector);
                    natalPlanetProgAspectors.put(aspector, planet);
                }
                
                for (int aspector:AspectFinder.progPlnt_ProgAsps.get(planet))
                {
                    progPlanetProgAspectors.put(planet, aspector);
                    progPlanetProgAspectors.put(aspector, planet);
                }
                
                for (int aspector:AspectFinder.influencing_progPlnt_NatalAsps.get(planet))
                {
                    natalPlanetProgAspectors.put(planet, aspector);
                    natalPlanetProgAspectors.put(aspector, planet);
                }
                
                for (int aspector:AspectFinder.influencing_progPlnt_ProgAsps.get(planet))
                {
                    progPlanetProgAspectors.put(planet, aspector);
                    progPlanetProgAspectors.put(aspector, planet);
                }
            
            }
            
            for (int aspector:AspectFinder.planetMps_Sun.get(planet))
            {
                natalPlanetNatalAspectors.put(planet, aspector);
                natalPlanetNatalAspectors.put(aspector, planet);
            }
            for (int aspector:AspectFinder.planetMps_Moon.get(planet))
            {
                natalPlanetNatalAspectors.put(planet, aspector);
                natalPlanetNatalAspectors.put(aspector, planet);
            }

        }
    }
    
    
    


    /**
     * Concatenates the text of every natal feature, a separator line, then every progressed
     * feature, each followed by a blank line. Features whose text is empty are left out. For
     * example, natal texts "A", "" and "B" with no progressed features give
     * "A\n\nB\n\n------------------\n".
     */
    public static String getOutput(int house)
    {
        // The house argument is only stored in this static field, before any feature's toString
        // runs; it does not filter the entries.
        houseInQuestion = house;
        StringBuffer sbf = new StringBuffer();
        for (Map.Entry<Integer, Feature> e:natalFeatures.entries())
        {
            // toString is called once for the length test and again by append, so a feature's text
            // is built twice.
            if (e.getValue().toString().length() > 0) sbf.append(e.getValue()).append("\n\n");
        }
        sbf.append("------------------\n");
        for (Map.Entry<Integer, Feature> e:progFeatures.entries())
        {
            if (e.getValue().toString().length() > 0) sbf.append(e.getValue()).append("\n\n");
        }
        return sbf.toString();
    }

    /**
     * Natal-house and natal-planet aspect lists run first, so natalFeatures already holds those
     * features when the mixed-chart runs check natalFeatureExists. The flags choose which chart
     * supplies the house and the planet.
     */
    public static void computeFeatures2()
    {
        computeFeatures(AspectFinder.activeHouseAsps, true, true);
        computeFeatures(AspectFinder.influencingHouseAsps, true, true);

        // With progressed planets, the code adds natal houses aspected by progressed planets and
        // progressed houses aspected by natal planets; no progressed-house and progressed-planet
        // list is processed here.
        if (!progPlanets.isEmpty())
        {
            computeFeatures(AspectFinder.natalHouse_ProgAsps, true, false);
            computeFeatures(AspectFinder.influencing_natalHouse_ProgAsps, true, false);
            computeFeatures(AspectFinder.progHouse_NatalAsps, false, true);
            computeFeatures(AspectFinder.influencing_progHouse_NatalAsps, false, true);
        }

    }




    /**
     * Uses the same ruler computation as computeHouseRulers, always on the natal cusp, even when
     * the caller's house is progressed.
     */
    private static boolean isNatalRulerOf(int planet, int house)
    {
        Set<Integer> natalRulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(house, natalHouses).getDegree());
        return natalRulers.contains(planet);
    }

    /**
     * Membership test against every aspector AspectFinder reports for the house.
     */
    private static boolean isNatalAspectorOf(int planet, int house)
    {
        List<Integer> asps = new ArrayList<Integer>();
        asps.addAll(AspectFinder.getAllAspectorsForHouse(house));
        return asps.contains(planet);
    }

    /**
     * True when any listed pair of the feature's house or planet and the candidate's ruler or
     * house shares a sign according to pfd.signJoin. Natal names are tested always; mixed natal
     * and progressed pairs are tested only when progressed planets exist.
     */
    private static boolean isSignJoinerOf(Feature f, RulerAndHouse h)
    {
        boolean natalCond = pfd.signJoin(f.house.getName(), h.ruler.getName()) || pfd.signJoin(f.planet.getName(), h.ruler.getName()) || pfd.signJoin(f.planet.getName(), h.house.getName());
        boolean progCond = false;
        
        // The nine progressed checks cover each natal or progressed combination of feature house
        // with ruler, feature planet with ruler, and feature planet with candidate house; || stops
        // at the first match.
        if (!progPlanets.isEmpty())
        {
            progCond = 
            pfd.signJoin(pfd.getHouseByName(f.house.getName()), ProfileData.getPlanetByName(h.ruler.getName(), progPlanets)) || 
            pfd.signJoin(pfd.getHouseByName(f.house.getName(), progHouses), pfd.getPlanetByName(h.ruler.getName())) || 
            pfd.signJoin(pfd.getHouseByName(f.house.getName(), progHouses), ProfileData.getPlanetByName(h.ruler.getName(), progPlanets)) || 
            
            pfd.signJoin(pfd.getPlanetByName(f.planet.getName()), ProfileData.getPlanetByName(h.ruler.getName(), progPlanets)) || 
            pfd.signJoin(ProfileData.getPlanetByName(f.planet.getName(), progPlanets), pfd.getPlanetByName(h.ruler.getName())) || 
            pfd.signJoin(ProfileData.getPlanetByName(f.planet.getName(), progPlanets), ProfileData.getPlanetByName(h.ruler.getName(), progPlanets)) || 
            
            pfd.signJoin(pfd.getPlanetByName(f.planet.getName()), pfd.getHouseByName(h.house.getName(), progHouses)) ||
            pfd.signJoin(ProfileData.getPlanetByName(f.planet.getName(), progPlanets), pfd.getHouseByName(h.house.getName())) ||
            pfd.signJoin(ProfileData.getPlanetByName(f.planet.getName(), progPlanets), pfd.getHouseByName(h.house.getName(), progHouses));
        }
        
        
        // Equivalent to returning natalCond || progCond.
        if (!natalCond && !progCond) return false;
        else return true;
    }

    /**
     * For each (house, aspecting planet) entry, resolves both names in the chart chosen by the
     * flags. A feature is kept only if the planet rules the sign on the natal cusp of that house
     * name. Natal-only features go to natalFeatures; all others go to progFeatures unless a natal
     * feature with the same names exists. A final pass drops any progressed feature still matching
     * a natal one under the same key.
     */
    private static void computeFeatures(ArrayListMultimap<Integer, Integer> houseAsps, boolean natalHouse, boolean natalPlanet)
    {
        for (Map.Entry<Integer, Integer> entry:houseAsps.entries())
        {
            // For example, entry (key 4, value 7) with natalHouse false and natalPlanet true pairs
            // the progressed cusp 4 with natal planet 7.
            PlanetDegree house = (natalHouse ? pfd.getHouseByName(entry.getKey()) : pfd.getHouseByName(entry.getKey(), progHouses));
            PlanetDegree planet = (natalPlanet ? pfd.getPlanetByName(entry.getValue()) : ProfileData.getPlanetByName(entry.getValue(), progPlanets));
            
            // The ruler test uses names only, so the progressed cusp in the example above is still
            // judged by the sign of natal cusp 4.
            if (isNatalRulerOf(planet.getName(), house.getName()))
            {
                Feature f = new Feature();
                f.house = house;
                f.planet = planet;

                
                // Gathers everything conjunct the planet in both charts, then adds its natal and
                // progressed dispositees, each resolved to a PlanetDegree in its own chart.
                Set<PlanetDegree> occs = pfd.getPlanetOccupantsWithOrb(planet, natalHouses, natalPlanets);
                occs.addAll(pfd.getPlanetOccupantsWithOrb(planet, progHouses, progPlanets));

                // Dispositee names that are houses are resolved from the house list and the rest
                // from the planet list, because both kinds come back in one set.
                Set<Integer> disps = pfd.getAllDispositeesWithOrb(planet.getName(), natalPlanets, natalHouses);
                for (int disp:disps)
                {
                    if (PlanetDegree.isHouse(disp)) occs.add(pfd.getHouseByName(disp, natalHouses));
                    else
                        occs.add(ProfileData.getPlanetByName(disp, natalPlanets));
                }
                
                Set<Integer> pdisps = pfd.getAllDispositeesWithOrb(planet.getName(), progPlanets, progHouses);
                for (int disp:pdisps)
                {
                    if (PlanetDegree.isHouse(disp)) occs.add(pfd.getHouseByName(disp, progHouses));
                    else
                        occs.add(ProfileData.getPlanetByName(disp, progPlanets));
                }
                
                
                
                List<RulerAndHouse> unders = getRulerAndHouse(occs, f.planet);
                for (RulerAndHouse under:unders)
                {
                    if (isSignJoinerOf(f, under))
                    {
                        if (!under.house.isProgressed() && under.ruler.isProgressed())
                        {
                        }
                    }
                }
                
                
                
                // A feature built from mixed charts never enters natalFeatures.
                if (natalHouse && natalPlanet)
                {
                    natalFeatures.put(house.getName(), f);
                }
                else
                    if (!natalFeatureExists(f))
                    {
                        // natalFeatureExists compares names only, so a progressed house or planet
                        // counts as equal to its natal namesake.
                        progFeatures.put(house.getName(), f);
                    }
            }
        }
        
        // Matches are collected first and removed afterwards, because removing from
        // progFeatures.entries() while iterating it would throw ConcurrentModificationException.
        List<Map.Entry<Integer, Feature>> toRemove = new ArrayList<Map.Entry<Integer, Feature>>();
        for (Map.Entry<Integer, Feature> ef:progFeatures.entries())
        {
            
            for (Feature f:natalFeatures.get(ef.getKey()))
            {
                
                if (ef.getValue().house.getName() ==f.house.getName() && ef.getValue().planet.getName() == f.planet.getName())
                {
                    toRemove.add(ef);
                }
            }
        }
        // Removes all the collected entries in one step after the loop.
        progFeatures.entries().removeAll(toRemove);
    }
    
    /**
     * Linear scan of every natal feature, matching by house name and planet name only.
     */
    public static boolean natalFeatureExists(Feature f)
    {
        for (Feature ef:natalFeatures.values())
        {
            if (ef.house.getName() == f.house.getName() && ef.planet.getName() == f.planet.getName()) return true;
        }
        return false;
    }
    
    /**
     * From the feature planet's conjunctors and dispositees, builds house and ruler candidates in
     * two ways. For a house aspected by the feature planet, the candidates are the rulers shared
     * by that house's dispositors and the feature planet's rulers or dispositees. For a planet
     * that disposes a natal house the feature planet aspects, that planet is the candidate. Each
     * candidate is expanded into one entry per planet conjoining or opposing the house.
     */
    public static List<RulerAndHouse> getRulerAndHouse(Set<PlanetDegree> planetsAndHouses, PlanetDegree featurePlanet)
    {
        List<RulerAndHouse> unders = new ArrayList<RulerAndHouse>();

        for (PlanetDegree p:planetsAndHouses)
        {
            // The feature planet itself is skipped in both charts, since only names are compared.
            if (p.getName() == featurePlanet.getName()) continue;
            
            // House branch: only houses the feature planet aspects, per AspectFinder, are
            // considered.
            if (PlanetDegree.isHouse(p.getName()))
            {
                if (isNatalAspectorOf(featurePlanet.getName(), p.getName()))
                {
                    // Starts from the dispositors of the natal cusp with this name and adds those
                    // of the progressed cusp when p is progressed.
                    Set<Integer> houseRulers_NandP = pfd.getDispositorsWithOrb(pfd.getHouseByName(p.getName(), natalHouses));
                    // The set returned for the natal cusp is modified in place here.
                    if (p.isProgressed()) houseRulers_NandP.addAll(pfd.getDispositorsWithOrb(p));
                    Set<Integer> fp_rulers = pfd.getDispositorsWithOrb(featurePlanet);
                    Set<Integer> ndisps = pfd.getAllDispositeesWithOrb(featurePlanet.getName(), natalPlanets, natalHouses);
                    Set<Integer> pdisps = pfd.getAllDispositeesWithOrb(featurePlanet.getName(), progPlanets, progHouses);

                    Set<Integer> fp_rulers_Dispositees = new HashSet<Integer>();
                    fp_rulers_Dispositees.addAll(fp_rulers);
                    fp_rulers_Dispositees.addAll(ndisps);
                    fp_rulers_Dispositees.addAll(pdisps);

                    // Copied into a new HashSet so the loop works on a plain set of ruler names.
                    // For example, house rulers {3, 5} and feature rulers or dispositees {5, 8}
                    // leave only 5.
                    Set<Integer> rulerCommonNandP = new HashSet<Integer>(CollectionUtils.intersection(houseRulers_NandP, fp_rulers_Dispositees));
                    
                    
                    for (int ruler:rulerCommonNandP)
                    {
                        if (featurePlanet.getName() == 2 && p.getName() == 211)
                        {
                            System.out.println();
                        }
                        // Each common ruler becomes a natal planet paired with house p.
                        RulerAndHouse rh = new RulerAndHouse();
                        rh.house = p;
                        rh.ruler = ProfileData.getPlanetByName(ruler, natalPlanets);
                        
                        // A house with no conjunctors yields nothing here, so the ruler is
                        // dropped.
                        unders.addAll(fillHouseConjunctors(rh));
                        
                    }
                }
            }
            else
            {
                // Planet branch: looks at every house or planet that p disposes, in either chart.
                Set<Integer> s1 = pfd.getAllDispositeesWithOrb(p.getName(), natalPlanets, natalHouses);
                Set<Integer> s2 = pfd.getAllDispositeesWithOrb(p.getName(), progPlanets, progHouses);
                Set<Integer> planetDispositees = new HashSet<Integer>();
                planetDispositees.addAll(s1);
                planetDispositees.addAll(s2);
                
                for (int plaentDispositee:planetDispositees)
                {
                    // Only dispositees that are houses the feature planet aspects qualify.
                    if (PlanetDegree.isHouse(plaentDispositee) && isNatalAspectorOf(featurePlanet.getName(), plaentDispositee))
                    {
                        RulerAndHouse rh = new RulerAndHouse();
                        rh.ruler = p;
                        
                        // Only houses in the natal dispositee set s1 produce a candidate; houses
                        // reached only through the progressed set s2 are passed over.
                        if (s1.contains(plaentDispositee))
                        {
                            rh.house = pfd.getHouseByName(plaentDispositee, natalHouses);
                            unders.addAll(fillHouseConjunctors(rh));
                        }
                    }
                    
                    
                }
            }
        }
        
        
        return unders;
        
    }
    
    /**
     * Makes one copy of the house and ruler pair per conjunctor, setting houseConjunct on each;
     * with no conjunctors the result is empty.
     */
    public static Collection<RulerAndHouse> fillHouseConjunctors(RulerAndHouse rh)
    {
        List<RulerAndHouse> rhs = new ArrayList<RulerAndHouse>();
        
        for (PlanetDegree pd:getHouseConjuctors(rh.house.getName()))
        {
            RulerAndHouse rh1 = new RulerAndHouse();
            rh1.house = rh.house;
            rh1.ruler = rh.ruler;
            rh1.houseConjunct = pd;
            rhs.add(rh1);
        }
        
        return rhs;
    }
    
    
    /**
     * Returns the aspectors of a house that are in conjunction or opposition to its cusp. Natal
     * aspectors are tested against the natal cusp and the progressed cusp. When progressed planets
     * exist, progressed aspectors are tested against both cusps, and their natal positions against
     * the progressed cusp. Natal hits come first in the result, each as a natal PlanetDegree, then
     * progressed hits not already found natally.
     */
    public static List<PlanetDegree> getHouseConjuctors(int house)
    {
        List<PlanetDegree> conjs = new ArrayList<PlanetDegree>();
        
        Set<Integer> natalWins = new HashSet<Integer>();
        
        Set<Integer> progWins = new HashSet<Integer>();
        
 
        List<Integer> asps = new ArrayList<Integer>();
        
        asps.addAll(AspectFinder.getAllAspectorsForHouse(house));
        
        PlanetDegree nhouse = pfd.getHouseByName(house);
        PlanetDegree phouse = pfd.getHouseByName(house, progHouses);

        // Aspector names are resolved through pfd, and the progressed cusp is tested only when the
        // lookup found one.
        for (int asp:asps)
        {
            PlanetDegree aspector = pfd.getPlanetByName(asp);
            
            // Both cusp tests add to natalWins, so a natal planet matching either cusp appears
            // once.
            if (AspectFinder.areInConjunctionOrOpposition(nhouse.getDegree(), aspector.getDegree())) natalWins.add(aspector.getName());
            
            if (phouse != null && AspectFinder.areInConjunctionOrOpposition(phouse.getDegree(), aspector.getDegree())) natalWins.add(aspector.getName());
        }

        // For example, if aspector 5 already matched natally and aspector 6 matches only as a
        // progressed planet, progWins ends as {6} and the result is [natal 5, progressed 6].
        if (!progPlanets.isEmpty())
        {
            
            asps.clear();
            
            asps.addAll(AspectFinder.getAllProgAspectorsForHouse(house));

            for (int asp:asps)
            {
                PlanetDegree paspector = ProfileData.getPlanetByName(asp, progPlanets);
                PlanetDegree naspector = pfd.getPlanetByName(asp);



                // Any of the three position tests qualifies, but names already in natalWins are
                // excluded so a planet is not listed twice.
                if ((AspectFinder.areInConjunctionOrOpposition(nhouse.getDegree(), paspector.getDegree()) || 
                        AspectFinder.areInConjunctionOrOpposition(phouse.getDegree(), paspector.getDegree()) || 
                        AspectFinder.areInConjunctionOrOpposition(phouse.getDegree(), naspector.getDegree())) && 
                        
                        !natalWins.contains(asp)) progWins.add(asp);

            }
        }
        
        
        // The order within each group follows HashSet iteration, not aspector order.
        for (int natalWin:natalWins)
        {
            conjs.add(pfd.getPlanetByName(natalWin));
        }

        for (int progWin:progWins)
        {
            conjs.add(ProfileData.getPlanetByName(progWin, progPlanets));
        }
        
        
        return conjs;
    }
    
    
    
    
    

    /**
     * Turns the conjunction tables and progHouseNatalRulers for one house into events pairing the
     * natal or progressed cusp with the natal or progressed planet.
     */
    public static List<AspectEvent> getHouseJoins(int house)
    {
        
        //get events
        
        List<AspectEvent> joins = new ArrayList<AspectEvent>();
        
        for (int planet:natalHouseNatalConjunctors.get(house))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(house, natalHouses), ProfileData.getPlanetByName(planet, natalPlanets), 30));
        }
        
        // Ruler entries get code 31, while all conjunction entries get 30, so consumers can tell
        // the two kinds apart.
        for (int planet:progHouseNatalRulers.get(house))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(house, progHouses), ProfileData.getPlanetByName(planet, natalPlanets), 31));
        }
        
        for (int planet:natalHouseProgConjunctors.get(house))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(house, natalHouses), ProfileData.getPlanetByName(planet, progPlanets), 30));
        }
        
        
        for (int planet:progHouseNatalConjunctors.get(house))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(house, progHouses), ProfileData.getPlanetByName(planet, natalPlanets), 30));
        }
        
        for (int planet:progHouseProgConjunctors.get(house))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(house, progHouses), ProfileData.getPlanetByName(planet, progPlanets), 30));
        }
        
        
        return joins;
        
    }

    /**
     * Builds conjunction events for one planet from the four planet tables; the first point comes
     * from the natal or progressed planet list according to the table.
     */
    public static List<AspectEvent> getPlanetJoins(int planet)
    {
        
        //get events
        
        List<AspectEvent> joins = new ArrayList<AspectEvent>();
        
        for (int plnt:natalPlanetNatalConjunctors.get(planet))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(planet, natalPlanets), ProfileData.getPlanetByName(plnt, natalPlanets), 30));
        }
        
        for (int plnt:natalPlanetProgConjunctors.get(planet))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(planet, natalPlanets), ProfileData.getPlanetByName(plnt, progPlanets), 30));
        }
        
        for (int plnt:progPlanetNatalConjunctors.get(planet))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(planet, progPlanets), ProfileData.getPlanetByName(plnt, natalPlanets), 30));
        }
        
        for (int plnt:progPlanetProgConjunctors.get(planet))
        {
            joins.add(new AspectEvent(pfd.getHouseByName(planet, progPlanets), ProfileData.getPlanetByName(plnt, progPlanets), 30));
        }

        
        
        
        return joins;
        
    }
    
    
    /**
     * Creates one event per aspector in the four house tables, resolving the cusp and planet in
     * the charts each table names. It then asks AspectFinder for the aspect within a 6.5 orb.
     */
    public static List<AspectEvent> getHouseAspects(int house)
    {
        
        List<AspectEvent> asps = new ArrayList<AspectEvent>();
        
        for (int plnt:natalHouseNatalAspectors.get(house))
        {
            PlanetDegree h = pfd.getHouseByName(house, natalHouses);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, natalPlanets);
            // The same 6.5 orb is used in every loop here and in getPlanetAspects.
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            // When no aspect is found within orb, code 19 is stored, so every table entry still
            // yields an event.
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }
        
        
        for (int plnt:natalHouseProgAspectors.get(house))
        {
            PlanetDegree h = pfd.getHouseByName(house, natalHouses);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, progPlanets);
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }
        
        
        
        for (int plnt:progHouseNatalAspectors.get(house))
        {
            PlanetDegree h = pfd.getHouseByName(house, progHouses);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, natalPlanets);
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }
        
        for (int plnt:progHouseProgAspectors.get(house))
        {
            PlanetDegree h = pfd.getHouseByName(house, progHouses);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, progPlanets);
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }

        
        return asps;
        
    }
    
    /**
     * Reads only the natal-to-natal and progressed-to-progressed planet tables;
     * natalPlanetProgAspectors is not read here.
     */
    public static List<AspectEvent> getPlanetAspects(int planet)
    {
        
        // The LinkedHashSet drops events that AspectEvent's equality treats as duplicates and
        // keeps first-seen order for the returned list.
        Set<AspectEvent> asps = new LinkedHashSet<AspectEvent>();
        
        for (int plnt:natalPlanetNatalAspectors.get(planet))
        {
            PlanetDegree h = ProfileData.getPlanetByName(planet, natalPlanets);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, natalPlanets);
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }

        
        for (int plnt:progPlanetProgAspectors.get(planet))
        {
            PlanetDegree h = ProfileData.getPlanetByName(planet, progPlanets);
            PlanetDegree p = ProfileData.getPlanetByName(plnt, progPlanets);
            Aspect aspx = AspectFinder.findAspect(h, p, 6.5);
            int asp = (aspx == null ? 19 : aspx.getAspectName());
            asps.add(new AspectEvent(h, p, asp));
        }
        return new ArrayList<AspectEvent>(asps);
    }

    
    /**
     * Attaches the house's aspect events and aspector names to the feature, then the ruling
     * planet's. The feature's house and planet must be set first, because their names select the
     * entries.
     */
    public static void addAspectors(Feature f)
    {
        List<AspectEvent> houseAsps = getHouseAspects(f.house.getName());
        for (AspectEvent ev:houseAsps)
        {
            // Flags the feature when its own ruling planet is one of the house's aspectors.
            if (ev.getP2().getName() == f.planet.getName()) f.rulerInHouseAsp = true;
            f.houseEvents.add(ev);
            f.houseAspectors.add(ev.getP2().getName());
        }
        
        List<AspectEvent> rlrAsps = getPlanetAspects(f.planet.getName());
        for (AspectEvent ev:rlrAsps)
        {
            f.rulerEvents.add(ev);
            f.planetAspectors.add(ev.getP2().getName());
        }
        
    }
    
    
    /**
     * Same pattern as addAspectors but with conjunction events; both passes append to houseEvents
     * and rulerEvents rather than replacing them.
     */
    public static void addJoiners(Feature f)
    {
        
        List<AspectEvent> houseAsps = getHouseJoins(f.house.getName());
        for (AspectEvent ev:houseAsps)
        {
            if (ev.getP2().getName() == f.planet.getName()) f.rulerInHouseAsp = true;
            f.houseEvents.add(ev);
            f.houseJoiners.add(ev.getP2().getName());
        }
        
        
        // Names of planets joining the ruler are added to houseJoiners as well, the same set used
        // for the house's joiners.
        List<AspectEvent> rlrAsps = getPlanetJoins(f.planet.getName());
        for (AspectEvent ev:rlrAsps)
        {
            f.rulerEvents.add(ev);
            f.houseJoiners.add(ev.getP2().getName());
        }
        
    }
    
    /**
     * Lists the planet's natal dispositees, then its progressed ones, each resolved in its own
     * chart, houses via the house list and planets via the planet list.
     */
    public static List<PlanetDegree> getAllDispositees(int planet)
    {
        List<PlanetDegree> allDisps = new ArrayList<PlanetDegree>();
        Set<Integer> disps = pfd.getAllDispositeesWithOrb(planet, natalPlanets, natalHouses);
        for (int disp:disps)
        {
            if (PlanetDegree.isHouse(disp)) allDisps.add(pfd.getHouseByName(disp, natalHouses));
            else
                allDisps.add(ProfileData.getPlanetByName(disp, natalPlanets));
        }
        
        // The progressed lookup runs even when progPlanets is empty, unlike the other methods,
        // which skip progressed work in that case.
        disps = pfd.getAllDispositeesWithOrb(planet, progPlanets, progHouses);
        for (int disp:disps)
        {
            if (PlanetDegree.isHouse(disp)) allDisps.add(pfd.getHouseByName(disp, progHouses));
            else
                allDisps.add(ProfileData.getPlanetByName(disp, progPlanets));
        }
        
        return allDisps;
    }
}
