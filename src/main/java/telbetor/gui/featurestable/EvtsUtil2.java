/*
 * Builds plain-text summaries of planet and house aspects, reading the static aspect multimaps
 * held by AspectFinder and the chart positions held by a ProfileData. Each public method appends
 * labelled sections, separated by "----" lines, to a StringBuffer and returns the text. The two
 * house methods also add per-ruler detail from the private helpers. getPlanetAspects fills two
 * static sets with natal active-planet results, and getProgPlanetAspects reads them to leave out
 * planets already reported, so the natal call must run first for the same chart. Entries equal to
 * 12 are filtered out of the listings read from the maps, and planet 11 is skipped in the
 * house-ruler scans.
 */
package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has only static members and keeps state between calls through the two static sets, so results
 * depend on the order of calls and on AspectFinder's maps having been filled for the current
 * chart.
 */
public class EvtsUtil2 {

    /**
     * Planets found active by getPlanetAspects. The set is cleared at the start of that method and
     * only read afterwards by getProgPlanetAspects, so it holds the results of the last natal
     * call.
     */
    private static Set<Integer> activePlanets = new HashSet();
    /**
     * Rulers found through an influencing house aspect in getPlanetAspects. It has the same
     * lifetime as activePlanets and is also used by getProgPlanetAspects to suppress repeats.
     */
    private static Set<Integer> influencing_activePlanets = new HashSet();

    /**
     * Returns four sections: natal aspect pairs, influencing aspect pairs, active planets and
     * influencing active planets. As a side effect it refills the two static sets.
     */
    public static String getPlanetAspects(ProfileData pfd) {
        // Both sets must be emptied before the scan below, otherwise planets from an earlier chart
        // would leak into this result and into the next getProgPlanetAspects call.
        activePlanets.clear();
        influencing_activePlanets.clear();
        StringBuffer sbf = new StringBuffer("Asps: ");

        // Each multimap entry is one aspect pair printed as "key value; ". A pair stored in both
        // directions is printed twice, because no reversed-pair check is made here.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.activePlanetAsps.entries()) {
            // A pair is dropped if either side is 12. For example, (3,12) and (12,5) are both
            // skipped, while (3,5) is printed.
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        sbf.append("\n----\nInfluencing Asps: ");
        // Same format and 12-filter as above, but over influencing pairs. A pair may appear in
        // both the natal and the influencing section, since this loop does not check
        // activePlanetAsps.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencingPlanetAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        // Find active planets (those with House Rulers, that are aspected) 
        for (int plnt : Util.allPlanets) {
            // Planet 11 never takes part in the ruler scan, so it can never enter either set here.
            if (plnt == 11) {
                continue;
            }
            for (Integer h : Util.allHouses) {
                // continue if Planet and its house have different signs
                if (!pfd.sameSign(h, plnt)) { 
                    continue;
                }
                // getDispositorsWithOrb may give several rulers. Each one is tested, so one planet
                // can be marked through any of them.
                for (int rlr : pfd.getDispositorsWithOrb(plnt)) {  //ruler
                    // The planet is active when the (house, ruler) pair is an active house aspect.
                    // The else-if means an influencing match for the same pair is ignored when the
                    // active one holds. The influencing branch stores the ruler rather than the
                    // planet.
                    if (AspectFinder.activeHouseAsps.containsEntry(h, rlr)) {
                        activePlanets.add(plnt);
                    } else if (AspectFinder.influencingHouseAsps.containsEntry(h, rlr)) {
                        influencing_activePlanets.add(rlr);
                    }
                }
            }
        }

        sbf.append("\n----\nActive planets: ");
        // The sets are HashSets, so the order of names printed here and below is not fixed and can
        // differ from the order of insertion.
        for (int p : activePlanets) {
            sbf.append(PlanetDegree.getPlanetNameString(p)).append("; ");
        }

        sbf.append("\n----\nInfluencing Active planets: ");
        for (int p : influencing_activePlanets) {
            sbf.append(PlanetDegree.getPlanetNameString(p)).append("; ");
        }

        sbf.append("\n----\n");
        return sbf.toString();
    }

    /**
     * Builds the progressed counterpart of getPlanetAspects. Each section lists only what no
     * earlier section or natal result already shows, so it relies on getPlanetAspects having
     * filled the static sets first.
     */
    public static String getProgPlanetAspects(ProfileData pfd) {
        StringBuffer sbf = new StringBuffer("Asps: ");

        // Progressed-to-natal pairs are listed unless the pair, in either order, is already a
        // natal active pair. For example, if activePlanetAsps holds (3,5), an entry (5,3) here is
        // not printed.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getValue(), entry.getKey())) {

                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        // Progressed-to-progressed pairs are further filtered against the progressed-to-natal map
        // in both directions. Reversed duplicates within this same map are not filtered against
        // each other.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getValue(), entry.getKey())) {
                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        sbf.append("\n----\nInfluencing Asps: ");

        // Influencing pairs are checked against every non-influencing map listed above. They are
        // not checked against the natal influencingPlanetAsps.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.progPlnt_ProgAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.progPlnt_ProgAsps.containsEntry(entry.getValue(), entry.getKey())) {
                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        // The last group also excludes pairs already in the influencing progressed-to-natal map,
        // so each filter grows by one map per group.
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.activePlanetAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.progPlnt_NatalAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.progPlnt_ProgAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.progPlnt_ProgAsps.containsEntry(entry.getValue(), entry.getKey())
                    && !AspectFinder.influencing_progPlnt_NatalAsps.containsEntry(entry.getKey(), entry.getValue())
                    && !AspectFinder.influencing_progPlnt_NatalAsps.containsEntry(entry.getValue(), entry.getKey())) {
                sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                        .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
            }
        }

        // These are local, unlike the natal sets, so nothing from this method carries over to
        // later calls.
        Set<Integer> progActivePlanets = new HashSet();
        Set<Integer> prog_influencing_activePlanets = new HashSet();

        // Find active planets (those with House Rulers, that are aspected) 
        for (int plnt : Util.allPlanets) {
            if (plnt == 11) {
                continue;
            }

            for (Integer h : Util.allHouses) {
                if (pfd.sameSign(h, plnt)) {
                    for (int rlr : pfd.getDispositorsWithOrb(plnt)) {
                        // Any one of the three progressed house maps holding the (house, ruler)
                        // pair marks the planet as active. The influencing maps are only tried
                        // when none of these match.
                        if (AspectFinder.progHouse_NatalAsps.containsEntry(h, rlr)
                                || AspectFinder.progHouse_ProgAsps.containsEntry(h, rlr)
                                || AspectFinder.natalHouse_ProgAsps.containsEntry(h, rlr)) {
                            // Planets already active natally are not repeated in the progressed
                            // list.
                            if (!activePlanets.contains(plnt)) {
                                progActivePlanets.add(plnt);
                            }
                        } else if (AspectFinder.influencing_progHouse_NatalAsps.containsEntry(h, rlr)
                                || AspectFinder.influencing_progHouse_ProgAsps.containsEntry(h, rlr)
                                || AspectFinder.influencing_natalHouse_ProgAsps.containsEntry(h, rlr)) {
                            // The ruler is added only when the planet is not already natally
                            // active and the ruler is not already a natal influencing active
                            // planet.
                            if (!activePlanets.contains(plnt) && !influencing_activePlanets.contains(rlr)) {
                                prog_influencing_activePlanets.add(rlr);
                            }
                        }
                    }
                }
            }
        }

        sbf.append("\n----\nActive planets: ");
        for (int p : progActivePlanets) {
            sbf.append(PlanetDegree.getPlanetNameString(p)).append("; ");
        }

        sbf.append("\n----\nInfluencing Active planets: ");
        for (int p : prog_influencing_activePlanets) {
            sbf.append(PlanetDegree.getPlanetNameString(p)).append("; ");
        }

        sbf.append("\n----\n");
        return sbf.toString();
    }

    /**
     * Shows the rulers of the natal house's sign, the planets aspecting that house (active, then
     * influencing), and the natal aspect detail of each ruler from getPlanetNatalAspects.
     */
    public static String getHouseAspects(ProfileData pfd, int house) {
        StringBuffer sbf = new StringBuffer("Rulers: ");
        // Rulers come from the natal house degree via getSignRulersWithOrb, so a degree near a
        // sign edge may give more than one ruler.
        for (int rlr : Computations.getSignRulersWithOrb(pfd.getHouseByName(house).getDegree())) {
            sbf.append(PlanetDegree.getPlanetNameString(rlr)).append("  ");
        }
        sbf.append("\n----\n");

        sbf.append("HAsps:");
        // Lists the planet values stored for this house key. Planets equal to 12 are skipped.
        for (int planet : AspectFinder.activeHouseAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }
        sbf.append("\nHInfluencing Asps: ");
        for (int planet : AspectFinder.influencingHouseAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }
        sbf.append("\n----\n");

        // The ruler lookup is repeated so that a detail block follows for each ruler printed in
        // the first section, in the same order.
        for (int rlr : Computations.getSignRulersWithOrb(pfd.getHouseByName(house).getDegree())) {
            sbf.append(getPlanetNatalAspects(pfd, rlr));
        }

        return sbf.toString();
    }

    /**
     * Progressed version of getHouseAspects. Rulers come from the progressed house position, and
     * the detail blocks come from getPlanetProgAspects.
     */
    public static String getProgHouseAspects(ProfileData pfd, ArrayList<PlanetDegree> progHouses,
            ArrayList<PlanetDegree> progPlanets, int house) {
        // Returns an empty string, not a partial report, when there are no progressed houses,
        // because every later lookup with progHouses needs that list.
        if (progHouses == null || progHouses.isEmpty()) {
            return "";
        }
        StringBuffer sbf = new StringBuffer("Rulers: ");
        // Uses the house's position in progHouses, not its natal position, to find the sign
        // rulers.
        for (int rlr : Computations.getSignRulersWithOrb(pfd.getHouseByName(house, progHouses).getDegree())) {
            sbf.append(PlanetDegree.getPlanetNameString(rlr)).append("  ");
        }
        sbf.append("\n----\n");

        sbf.append("H Asps: ");
        // The three maps are printed one after another without merging, so a planet found in more
        // than one of them appears more than once.
        for (int planet : AspectFinder.progHouse_NatalAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }

        for (int planet : AspectFinder.progHouse_ProgAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }

        for (int planet : AspectFinder.natalHouse_ProgAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }
        sbf.append("\nH Influencing Asps: ");
        for (int planet : AspectFinder.influencing_progHouse_NatalAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }

        for (int planet : AspectFinder.influencing_progHouse_ProgAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }

        for (int planet : AspectFinder.influencing_natalHouse_ProgAsps.get(house)) {
            if (planet != 12 && planet != 12) {
                sbf.append(PlanetDegree.getPlanetNameString(planet)).append(" ").append("; ");
            }
        }

        sbf.append("\n----");

        // Detail is added for the rulers of the natal house sign and then for those of the
        // progressed house sign. A ruler shared by both signs gets two identical blocks.
        for (int rlr : Computations.getSignRulersWithOrb(pfd.getHouseByName(house).getDegree())) {
            sbf.append("\n").append(getPlanetProgAspects(pfd, progHouses, progPlanets, rlr));
        }

        for (int rlr : Computations.getSignRulersWithOrb(pfd.getHouseByName(house, progHouses).getDegree())) {
            sbf.append("\n").append(getPlanetProgAspects(pfd, progHouses, progPlanets, rlr));
        }

        return sbf.toString();
    }

    /**
     * Natal detail for one ruler: the aspect pairs that involve it, then the planets aspecting
     * houses whose sign matches the ruler's sign.
     */
    private static String getPlanetNatalAspects(ProfileData pfd, int rlr) {
        StringBuffer sbf = new StringBuffer("");

        sbf.append("\n").append(PlanetDegree.getPlanetNameString(rlr)).append(" Natal Plnt Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.activePlanetAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                // A pair is kept when the ruler is on either side. For example, with rlr 4, both
                // (4,7) and (7,4) are printed.
                if (entry.getKey() == rlr || entry.getValue() == rlr) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }


        sbf.append("\n").append(PlanetDegree.getPlanetNameString(rlr)).append(" Natal Plnt Influencing Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencingPlanetAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (entry.getKey() == rlr || entry.getValue() == rlr) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        sbf.append("\n").append(PlanetDegree.getPlanetNameString(rlr)).append(" Natal House Asps: ");

        // Active and influencing house aspects are gathered into separate buffers during one pass,
        // so that the active list can be printed before the influencing heading.
        StringBuffer hasps = new StringBuffer();
        StringBuffer hiasps = new StringBuffer();
        for (Integer h : Util.allHouses) {
            if (pfd.sameSign(h, rlr)) {
                for (int plnt : Util.allPlanets) {
                    if (plnt == 11) {
                        continue;
                    }

                    // The else-if puts a planet that is in both maps for this house only into the
                    // active list. A planet is listed again for each matching house.
                    if (AspectFinder.activeHouseAsps.containsEntry(h, plnt)) {
                        hasps.append(PlanetDegree.getPlanetNameString(plnt)).append("; ");
                    } else if (AspectFinder.influencingHouseAsps.containsEntry(h, plnt)) {
                        hiasps.append(PlanetDegree.getPlanetNameString(plnt)).append("; ");
                    }
                }
            }
        }
        sbf.append(hasps);
        sbf.append("\n").append(PlanetDegree.getPlanetNameString(rlr)).append(" Natal House Influencing Asps: ");
        sbf.append(hiasps);

        return sbf.toString();
    }

    /**
     * Progressed detail for one planet: progressed pairs involving it, then house aspects whose
     * house sign matches the planet's sign.
     */
    private static String getPlanetProgAspects(ProfileData pfd, ArrayList<PlanetDegree> progHouses,
            ArrayList<PlanetDegree> progPlanets, int planet) {
        StringBuffer sbf = new StringBuffer(PlanetDegree.getPlanetNameString(planet)).append(" Prog Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (entry.getKey() == planet || entry.getValue() == planet) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (entry.getKey() == planet || entry.getValue() == planet) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        sbf.append("\n").append(PlanetDegree.getPlanetNameString(planet)).append(" Prog Influencing Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (entry.getKey() == planet || entry.getValue() == planet) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (entry.getKey() == planet || entry.getValue() == planet) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        // In the house sections, an entry is kept only by sign comparison. The entry's planet
        // value is not compared with planet.
        sbf.append("\n").append(PlanetDegree.getPlanetNameString(planet)).append(" Prog House Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.progHouse_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                // For progressed-house-to-natal entries, the house is looked up in progHouses and
                // compared with the planet's natal position.
                if (Computations.getSign(pfd.getHouseByName(entry.getKey(), progHouses).getDegree())
                        == Computations.getSign(pfd.getPlanetByName(planet).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.progHouse_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                // For progressed-house-to-progressed entries, both the house and the planet are
                // taken from the progressed lists.
                if (Computations.getSign(pfd.getHouseByName(entry.getKey(), progHouses).getDegree())
                        == Computations.getSign(ProfileData.getPlanetByName(planet, progPlanets).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.natalHouse_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                // For natal-house-to-progressed entries, the house position is natal while the
                // planet position comes from progPlanets.
                if (Computations.getSign(pfd.getHouseByName(entry.getKey()).getDegree())
                        == Computations.getSign(ProfileData.getPlanetByName(planet, progPlanets).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        sbf.append("\n").append(PlanetDegree.getPlanetNameString(planet)).append(" Prog House Influencing Asps: ");
        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progHouse_NatalAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (Computations.getSign(pfd.getHouseByName(entry.getKey(), progHouses).getDegree())
                        == Computations.getSign(pfd.getPlanetByName(planet).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progHouse_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (Computations.getSign(pfd.getHouseByName(entry.getKey(), progHouses).getDegree())
                        == Computations.getSign(ProfileData.getPlanetByName(planet, progPlanets).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_natalHouse_ProgAsps.entries()) {
            if (entry.getKey() != 12 && entry.getValue() != 12) {
                if (Computations.getSign(pfd.getHouseByName(entry.getKey()).getDegree())
                        == Computations.getSign(ProfileData.getPlanetByName(planet, progPlanets).getDegree())) {
                    sbf.append(PlanetDegree.getPlanetNameString(entry.getKey())).append(" ")
                            .append(PlanetDegree.getPlanetNameString(entry.getValue())).append("; ");
                }
            }
        }

        // The closing separator keeps blocks apart when getProgHouseAspects joins several of them.
        sbf.append("\n----\n");
        return sbf.toString();
    }
}
