/*
 * Formats chart data into display strings and searches for a progressed aspect. findFirstAspect
 * moves a start calendar forward in fixed minute steps. At each step it maps that calendar through
 * Computations.reverseProgressedDate, computes planet positions for the resulting date and scans
 * their aspects to one another, stopping at the first step where an aspect involves "B". The other
 * methods read a ProfileData together with the static AspectFinder tables activeHouseAsps and
 * activePlanetAsps, appending planet and house names to a StringBuffer. Dispositee codes are
 * filtered by numeric range, with values above 12 or below 201 skipped depending on the method.
 */
package telbetor.gui.featurestable;

import telbetor.Aspect;
import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FinalEventsUtil {

    /**
     * Computes the first progressed aspect involving "B" in a reverse progression.
     * Returns the two planets/points of that aspect and the planets of the other aspects found on the way.
     */
    public String[] findFirstAspect(Calendar birthDate, double longitude, double latitude, int houseSystem) {
        // Slots 0 and 1 receive the two symbols of the aspect with "B", and slot 2 receives the
        // other planets joined by commas; slot 2 starts as "" so it is never null.
        String ret[] = new String[3];
        ret[2] = "";

        // A LinkedHashSet keeps first-seen order and drops repeats, so a planet found in several
        // aspects or steps is listed once.
        Set<String> extraPlanets = new LinkedHashSet<>();
        // Cloned so that advancing start leaves the caller's birthDate untouched; birthDate itself
        // is passed unchanged to every reverseProgressedDate call.
        Calendar start = (Calendar) birthDate.clone();
        // Each step advances start by 1215 minutes.
        int increment = 1200+15; // minutes
        ArrayList progressedPlanets;
        ArrayList<Aspect> aspects;
        AspectFinder asf = new AspectFinder();
        String p1 = null;
        String p2 = null;
        boolean foundAspect = false;
        while(!foundAspect){
            // compute the date backwards by incrementing the minutes
            Calendar progDate = Computations.reverseProgressedDate(birthDate, start);

            // Compute the progressed planets for progDate as the transit
            progressedPlanets = Computations.computePlanets(Computations.allPlanetsWithNode, progDate, 1);

            // find progressed to progressed aspects
            aspects = new ArrayList<>();
            double largeMaxVariation = 0.017;
            double efectiveness = 0.017;
            aspects.addAll(asf.findAspects(progressedPlanets, largeMaxVariation, efectiveness, true));

            // The whole aspect list of a step is scanned even after a "B" aspect is found, so if
            // two aspects involve "B", the later one overwrites slots 0 and 1. Non-"B" aspects
            // later in that list are still added to extraPlanets.
            for (int i=0; i<aspects.size(); i++) {
                Aspect asp = aspects.get(i);
                if(asp == null){
                    continue;
                }
                // we know any of the two aspecting planets in first aspects.
                if(asp.planets.size() != 2){
                    // An aspect without exactly two planets aborts the whole search instead of
                    // being skipped.
                    throw new RuntimeException("Error. Got an aspect that has more or less number of planets than 2.");
                }
                p1 = ((PlanetDegree) asp.planets.get(0)).getPlanetSymbol();
                p2 = ((PlanetDegree) asp.planets.get(1)).getPlanetSymbol();

                // "B" may be on either side of the aspect, and the comparison is by symbol string.
                if("B".equals(p1) || "B".equals(p2)){
                    ret[0] = p1;
                    ret[1] = p2;
                    foundAspect = true;
                    continue;
                }
                // capture the other aspect if any
                extraPlanets.add(p1);
                extraPlanets.add(p2);
            }
            // start is advanced only when this step produced no "B" aspect.
            if(foundAspect){
                break;
            }
            start.add(Calendar.MINUTE, increment);

        }

        if(extraPlanets.size() > 0){
            // Set.toString gives "[X, Y]", and cutting the first and last character leaves "X, Y".
            ret[2] = extraPlanets.toString().substring(1, extraPlanets.toString().length()-1); // remove square brackets from the string
        }

        return ret;
    }


    /**
     * Builds three labelled sections for one planet code: Own, Other and Asps. Own lists aspected
     * houses the planet rules by sign, Other lists houses aspected by the planet together with
     * their rulers, and Asps lists the planet's own aspects.
     */
    public String profile(int planet, ProfileData pfd) {
        StringBuffer profile = new StringBuffer();
        Set<Integer> aspectors = new HashSet<>();
        Set<Integer> ownHouses = new HashSet<>();
        Set<Integer> processedHouses = new HashSet<>();

        List<PlanetDegree> ownedHouses = pfd.getOwnedHousesBySign(pfd.getPlanetByName(planet)); // we need just the house names
        profile.append("|Own: | ");
        for(PlanetDegree ownedHouse : ownedHouses){
            // The house name is written once per aspector, so a house with three aspectors appears
            // three times. A house with no aspectors is neither written nor added to ownHouses, so
            // it can reappear under Other.
            for (int aspector : AspectFinder.activeHouseAsps.get(ownedHouse.getName())) { // get ASPectors in own houses
                profile.append(Util.getPlanetName(ownedHouse.getName()) + " - ");
                ownHouses.add(ownedHouse.getName());
                profile.append(Util.getPlanetName(aspector));
                profile.append(" [ ");
                for(int dispositee : pfd.getDispositees(aspector)){
                    profile.append(Util.getPlanetName(dispositee));
                }
                profile.append("];   ");
            }
        }


        profile.append("\n|Other: | ");
        for (int h : Util.allHouses) {
            // processedHouses grows inside this loop, so houses already listed as another house of
            // the same ruler are skipped.
            if(!ownHouses.contains(h) && !processedHouses.contains(h)){
                for (int aspector : AspectFinder.activeHouseAsps.get(h)) {

                    if(aspector != planet){ // consider only those houses which are aspected by our planet
                        continue;
                    }

                    // The main ruler comes from the cusp degree and the alternate ruler from its
                    // sign; the code treats -1 as meaning there is no alternate ruler.
                    int rlr = Computations.getSignRuler(pfd.getHouseByName(h).getDegree()); // get ruler of house but only once
                    int altRlr = Computations.getAlternateRuler(Computations.getSign(pfd.getHouseByName(h).getDegree()));
                    // Each ruler is written once across the whole Other section. A later house
                    // with an already-used ruler is not written and is not marked processed.
                    if (!aspectors.contains(rlr)) {
                        profile.append(" "+ Util.getPlanetName(h));
                        processedHouses.add(h);

                        // Further houses of the same ruler are appended after the first only if
                        // the planet aspects them. All of them are marked processed either way, so
                        // none gets its own entry later.
                        List<Integer> otherHouses = pfd.getOtherHouses(rlr, h);
                        if (otherHouses != null) {
                            for (Integer otherHouse : otherHouses) {
                                if (AspectFinder.activeHouseAsps.get(otherHouse).contains(planet)){ // consider only those houses which are aspected by our planet
                                    profile.append("," + Util.getPlanetName(otherHouse));
                                }
                                processedHouses.add(otherHouse);
                            }
                        }
                        profile.append(" - ");

                        aspectors.add(rlr);

                        profile.append(Util.getPlanetName(rlr));
                        profile.append(" [ ");
                        for(int dispositee : pfd.getDispositees(rlr)){
                            profile.append(Util.getPlanetName(dispositee));
                        }
                        profile.append("]  ");

                        // The alternate ruler is written after the main ruler's dispositees, and
                        // like the main ruler it appears only once in the section.
                        if(altRlr != -1 && !aspectors.contains(altRlr)){
                            aspectors.add(altRlr);

                            profile.append(Util.getPlanetName(altRlr));
                            profile.append(" [ ");
                            for(int dispositee : pfd.getDispositees(altRlr)){
                                profile.append(Util.getPlanetName(dispositee));
                            }
                            profile.append("]");
                        }
                        profile.append("; ");
                    }
                }
            }
        }
        profile.append("  |Asps:|");
        // The lookup result is iterated directly, so the planet must have an entry in
        // activePlanetAsps.
        for (int asp : AspectFinder.activePlanetAsps.get(planet)) {    // aspects OF our planet to other houses / planets
            profile.append(Util.getPlanetName(asp)).append("  ");
        }

        return profile.toString();
    }

    /**
     * Produces two lines. The first gives each planet with its house-range dispositees and its
     * dispositor, and the second gives each house with its dispositor in brackets followed by its
     * aspectors.
     */
    public String getHoroscopeProfile(ProfileData pfd) {
        StringBuffer profile = new StringBuffer();
        for(int planet : Computations.allPlanets){
            profile.append(Util.getPlanetName(planet)).append(" ");
            for(int h : pfd.getDispositees(planet)){ // houses where planet is placed
                // Codes below 201 are skipped, so only codes passed to getHouseName are printed.
                if(h<201 ){
                    continue;
                }
                profile.append("|"+Util.getHouseName(h)+"| ");
            }
            profile.append(" - "+Util.getPlanetName(pfd.getDispositor(planet))+"; ");
        }
        profile.append("\n");
        for(int h : Computations.houses){
            profile.append(Util.getPlanetName(h)).append(" [");
            profile.append(Util.getPlanetName(pfd.getDispositor(h))+"] - ");
            for(int p: AspectFinder.activeHouseAsps.get(h)){
                profile.append(Util.getPlanetName(p)+" ");
            }
            profile.append("; ");
        }
        return profile.toString();
    }

    /**
     * Returns "" for a null profile so callers can use it before any chart is loaded. The name is
     * turned into a code through the String overload of Util.getPlanetName.
     */
    public String getLRD(String planetName, ProfileData pfd) {
        if(pfd == null){
            return "";
        }
        StringBuffer profile = new StringBuffer();
        for(int h : pfd.getDispositees(Util.getPlanetName(planetName))){
            // This keeps only dispositees coded 12 or lower, the opposite range to getLRHData.
            if(h > 12){
                continue;
            }
            profile.append(Util.getPlanetName(h)).append(" ");
        }
        return profile.toString();
    }

    public String getLRHData(String planetName, ProfileData pfd) {
        if(pfd == null){
            return "";
        }
        StringBuffer profile = new StringBuffer();
        for(int h : pfd.getDispositees(Util.getPlanetName(planetName))){
            // Only codes 201 and above are kept, each wrapped in bars.
            if(h < 201 ){
                continue;
            }
            profile.append("|"+Util.getHouseName(h)+"| ");
        }
        return profile.toString();
    }

    public String getLRAData(String planetName, ProfileData pfd) {
        if(pfd == null){
            return "";
        }
        StringBuffer profile = new StringBuffer();
        // pfd is only null-checked here; the aspect list comes from the static activePlanetAsps
        // table.
        for(int asp : AspectFinder.activePlanetAsps.get(Util.getPlanetName(planetName))){
            profile.append(Util.getPlanetName(asp)).append(" ");
        }
        return profile.toString();
    }

    public String getLRHAData(String planetName, ProfileData pfd){
        if(pfd == null){
            return "";
        }
        StringBuffer profile = new StringBuffer();
        // For each dispositee coded 201 or above, writes the house followed by its aspectors'
        // names run together with no separator.
        for(int h : pfd.getDispositees(Util.getPlanetName(planetName))){
            if(h < 201 ){
                continue;
            }
            profile.append("|"+Util.getHouseName(h)+"|" + ": ");
            for(int asp : AspectFinder.activeHouseAsps.get(h)){
                profile.append(Util.getPlanetName(asp)+"");
            }
            profile.append("   ");
        }
        return profile.toString();
    }

    /**
     * Collects every house aspected either by the named planet or by one of its dispositees. A
     * HashSet lists each house once, in no guaranteed order.
     */
    public String getLRAHData(String planetName, ProfileData pfd){
        if(pfd == null){
            return "";
        }
        StringBuffer profile = new StringBuffer();
        Set<Integer> houses = new HashSet<>();
        Set<Integer> dispositees = pfd.getDispositees(Util.getPlanetName(planetName));

        for(int h : Util.allHouses){
            for(int asp : AspectFinder.activeHouseAsps.get(h)){
                // The planet is matched by comparing its name string, while dispositees are
                // matched by code.
                if(Util.getPlanetName(asp).equals(planetName) || dispositees.contains(asp)){
                    houses.add(h);
                }
            }
        }
        for(int h : houses){
            profile.append("|"+Util.getHouseName(h)+"| ");
        }

        return profile.toString();
    }
}
