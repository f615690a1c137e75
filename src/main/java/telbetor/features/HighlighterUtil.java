/*
 * Fills two Swing combo boxes with labels showing how planet ids 0 and 1 relate to other planets
 * and houses through dispositors, occupants, house aspects and planet aspects. It also highlights
 * a chosen aspecting planet on a horoscope panel. Every aspect source is a static multimap in
 * AspectFinder, so the results reflect whatever those maps hold when a method is called. Labels
 * are built with PlanetDegree.getPlanetNameString and gathered in sets, which keep one copy of
 * each label. Each combo rebuild detaches the combo's first item listener while its items change
 * and attaches it again afterwards, so refilling the list does not trigger selection handling.
 */
package telbetor.features;

import telbetor.AspectFinder;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.HoroscopePanel;

import com.google.common.collect.ArrayListMultimap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class HighlighterUtil {

    /**
     * Public entry for highlighting; it hands only the selected house, ruler and aspector, the
     * natal and progressed planet lists, the profile data and the panel to the private overload.
     */
    public static void highlightAspectors(
            int selectedHouse, int selectedRuler, int selectedAspector,
            ArrayList<PlanetDegree> natalHouses_,
            ArrayList<PlanetDegree> natalPlanets_,
            ArrayList<PlanetDegree> progHouses_,
            ArrayList<PlanetDegree> progPlanets_,
            ProfileData pfd_,
            HoroscopePanel hp,
            ArrayListMultimap<Integer, Integer> natalActiveHouses,
            ArrayListMultimap<Integer, Integer> progActiveHouses) {
        highlightAspectors(selectedHouse, selectedRuler, selectedAspector, natalPlanets_, progPlanets_, pfd_, hp);
    }

    /**
     * Highlights the selected aspector in cyan when it aspects or influences the selected house.
     * Natal and progressed sources are collected into separate sets, so the same planet id can be
     * marked in either chart.
     */
    private static void highlightAspectors(
            int selectedHouse, int selectedRuler, int selectedAspector,
            ArrayList<PlanetDegree> natalPlanets_,
            ArrayList<PlanetDegree> progPlanets_,
            ProfileData pfd_,
            HoroscopePanel hp
    ) {
        Set<Integer> natalAspectors = new HashSet<Integer>();
        Set<Integer> progAspectors = new HashSet<Integer>();
        // ArrayListMultimap.get returns an empty list for an absent key, so a house with no
        // aspects adds nothing instead of failing.
        natalAspectors.addAll(AspectFinder.activeHouseAsps.get(selectedHouse));
        natalAspectors.addAll(AspectFinder.influencingHouseAsps.get(selectedHouse));
        // Progressed maps are read only when progressed planets exist. The *_NatalAsps maps feed
        // the natal set and the *_ProgAsps maps feed the progressed set, so each id is later
        // looked up in the matching planet list.
        if (!progPlanets_.isEmpty()) {
            natalAspectors.addAll(AspectFinder.progHouse_NatalAsps.get(selectedHouse));
            progAspectors.addAll(AspectFinder.progHouse_ProgAsps.get(selectedHouse));
            progAspectors.addAll(AspectFinder.natalHouse_ProgAsps.get(selectedHouse));
            natalAspectors.addAll(AspectFinder.influencing_progHouse_NatalAsps.get(selectedHouse));
            progAspectors.addAll(AspectFinder.influencing_progHouse_ProgAsps.get(selectedHouse));
            progAspectors.addAll(AspectFinder.influencing_natalHouse_ProgAsps.get(selectedHouse));
        }
        // The house's own ruler is dropped from both sets, so choosing the ruler as aspector
        // highlights nothing.
        natalAspectors.remove(selectedRuler);
        progAspectors.remove(selectedRuler);
        // The sets hold distinct ids, so at most one entry matches and each chart is highlighted
        // once or not at all.
        for (int asp : natalAspectors) {
            if (selectedAspector == asp) {
                hp.highlightBackground(ProfileData.getPlanetByName(asp, natalPlanets_), Color.CYAN);
            }
        }
        for (int asp : progAspectors) {
            if (selectedAspector == asp) {
                PlanetDegree pd = ProfileData.getPlanetByName(asp, progPlanets_);
                if (pd != null) {
                    hp.highlightBackground(pd, Color.CYAN);
                }
            }
        }
    }

    /**
     * Public entry that rebuilds both combo boxes from the current AspectFinder maps and the
     * profile data.
     */
    public static void findActiveHouses(
            ProfileData profileData, JComboBox houseCombo, JComboBox aspectCombo,
            JCheckBox progCheck, ArrayList<PlanetDegree> natalHouses) {
        populateSunMoonAsps(profileData, houseCombo, aspectCombo, progCheck, natalHouses);
    }

    /**
     * Builds planet 0's labels for houseCombo and planet 1's labels for aspectCombo, with
     * house-based labels first and planet-aspect labels second. LinkedHashSet keeps that order in
     * the combos and keeps a single copy of a label that several rules produce.
     */
    private static void populateSunMoonAsps(
            ProfileData profileData, JComboBox houseCombo, JComboBox aspectCombo,
            JCheckBox progCheck, ArrayList<PlanetDegree> natalHouses) {
        Set<String> sunPlanets = new LinkedHashSet<String>();
        Set<String> moonPlanets = new LinkedHashSet<String>();
        getHActives(AspectFinder.activeHouseAsps, profileData, sunPlanets, moonPlanets);
        getHActives(AspectFinder.influencingHouseAsps, profileData, sunPlanets, moonPlanets);
        progCheck.isSelected();
        getPActives(AspectFinder.activePlanetAsps, profileData, sunPlanets, moonPlanets);
        getPActives(AspectFinder.influencingPlanetAsps, profileData, sunPlanets, moonPlanets);
        progCheck.isSelected();
        addPlanetsToCombo(houseCombo, sunPlanets);
        addPlanetsToCombo(aspectCombo, moonPlanets);
    }

    /**
     * Replaces the items with a blank first entry followed by the labels in set order, then
     * selects the blank. The combo must already have at least one item listener, or indexing [0]
     * throws ArrayIndexOutOfBoundsException. Only that first listener is muted, so any other
     * listeners still receive the events.
     */
    private static void addPlanetsToCombo(JComboBox combo, Set<String> planets) {
        java.awt.event.ItemListener ite = combo.getItemListeners()[0];
        combo.removeItemListener(ite);
        //set items
        combo.removeAllItems();
        combo.addItem("");
        for (String p : planets) {
            combo.addItem(p);
        }
        combo.setSelectedIndex(0);
        // Attaching the listener again only after setSelectedIndex(0) keeps it from seeing the
        // reset to the blank entry.
        combo.addItemListener(ite);
    }

    /**
     * Sends labels for planet id 0 into sunPlanets and labels for planet id 1 into moonPlanets,
     * both from the same house-aspect map.
     */
    private static void getHActives(
            ArrayListMultimap<Integer, Integer> houseAsps, ProfileData profileData,
            Set<String> sunPlanets, Set<String> moonPlanets) {
        getHActives(houseAsps, profileData, sunPlanets, 0);
        getHActives(houseAsps, profileData, moonPlanets, 1);
    }

    /**
     * Adds the planet's own dispositors tagged " - d". It then adds a "planet - house" label for
     * each map entry linked to the given planet by any of four rules: it is the aspecting planet,
     * it disposes that planet, it disposes the house, or the house is among its occupants.
     */
    private static void getHActives(
            ArrayListMultimap<Integer, Integer> houseAsps, ProfileData profileData,
            Set<String> planets, int planet) {
        for (int p : profileData.getDispositorsWithOrb(planet)) {
            planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - d").toString());
        }
        // keys() yields a key once for each mapped value, so a house with three aspecting planets
        // runs its inner loop three times; the set absorbs the repeated labels.
        for (int i : houseAsps.keys()) {
            for (int p : houseAsps.get(i)) {
                // All four checks build the same label, so together they act as one OR. For an
                // entry 7 → 3, the label is the name of 3, then " - ", then the name of 7.
                if (p == planet) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - ").append(PlanetDegree.getPlanetNameString(i)).toString());
                }
                if (profileData.getDispositorsWithOrb(p).contains(planet)) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - ").append(PlanetDegree.getPlanetNameString(i)).toString());
                }
                if (profileData.getDispositorsWithOrb(i).contains(planet)) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - ").append(PlanetDegree.getPlanetNameString(i)).toString());
                }
                if (profileData.getPlanetOccupantsWithOrb(planet).contains(i)) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - ").append(PlanetDegree.getPlanetNameString(i)).toString());
                }
            }
        }
    }

    /**
     * Same split as the house version: planet 0's labels go into sunPlanets and planet 1's into
     * moonPlanets.
     */
    private static void getPActives(
            ArrayListMultimap<Integer, Integer> planetAsps, ProfileData profileData,
            Set<String> sunPlanets, Set<String> moonPlanets) {
        getPActives(planetAsps, profileData, sunPlanets, 0);
        getPActives(planetAsps, profileData, moonPlanets, 1);
    }

    /**
     * Builds labels from a planet-to-planet aspect map in three passes. First come planets
     * aspecting the given planet directly, tagged " - a". Next come pairs where the given planet
     * disposes either side. Last come pairs touching its occupants, joined with " ja ".
     */
    private static void getPActives(
            ArrayListMultimap<Integer, Integer> planetAsps, ProfileData profileData,
            Set<String> planets, int planet) {
        for (int p : planetAsps.get(planet)) {
            planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(p))).append(" - a").toString());
        }
        // The disposed planet is named first: for an entry 4 → 7 where the planet disposes 7, the
        // label is the name of 7, then " - ", then the name of 4.
        for (int key : planetAsps.keySet()) {
            for (int val : planetAsps.get(key)) {
                if (profileData.getDispositorsWithOrb(key).contains(planet)) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(key))).append(" - ").append(PlanetDegree.getPlanetNameString(val)).toString());
                }
                if (profileData.getDispositorsWithOrb(val).contains(planet)) {
                    planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(val))).append(" - ").append(PlanetDegree.getPlanetNameString(key)).toString());
                }
            }
        }
        //add occupants
        for (int key : planetAsps.keySet()) {
            for (int val : planetAsps.get(key)) {
                // This pass runs after the dispositor pass, so a pair already labelled there in
                // either order is not added again. Pairs whose label contains the planet's own
                // name are skipped.
                if (profileData.getPlanetOccupantsWithOrb(planet).contains(key)
                        || profileData.getPlanetOccupantsWithOrb(planet).contains(val)) {
                    String key1 = new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(key))).append(" - ").append(PlanetDegree.getPlanetNameString(val)).toString();
                    String key2 = new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(val))).append(" - ").append(PlanetDegree.getPlanetNameString(key)).toString();
                    if (!key1.contains(PlanetDegree.getPlanetNameString(planet))
                            && !planets.contains(key1)
                            && !planets.contains(key2)) {
                        // Only the " - " forms are checked before adding, not " ja " labels. If
                        // the map holds both 4 → 7 and 7 → 4, the pass adds "4 ja 7" and then "7
                        // ja 4", using the planet names.
                        planets.add(new StringBuilder(String.valueOf(PlanetDegree.getPlanetNameString(key))).append(" ja ").append(PlanetDegree.getPlanetNameString(val)).toString());
                    }
                }
            }
        }
    }

    /**
     * Fills houseCombo with one "house - ruler" entry for each dispositor of each natal house. It
     * walks Util.houses and natalHouses in step, so natalHouses needs at least as many entries as
     * Util.houses. A house with no dispositors gets no entry.
     */
    private static void populateHouseCombo(
            ProfileData profileData,
            JComboBox houseCombo,
            JComboBox aspectCombo,
            JCheckBox progCheck, ArrayList<PlanetDegree> natalHouses) {
        java.awt.event.ItemListener ite = houseCombo.getItemListeners()[0];
        houseCombo.removeItemListener(ite);
        //set items
        houseCombo.removeAllItems();
        houseCombo.addItem("");
        int indx = 0;
        for (String str : Util.houses) {
            Set<Integer> rulers = profileData.getDispositorsWithOrb(natalHouses.get(indx++));
            for (int ruler : rulers) {
                houseCombo.addItem(
                        new StringBuilder(String.valueOf(str)).append(" - ").append(PlanetDegree.getPlanetNameString(ruler)).toString()
                );
            }
        }
        //only first selected
        houseCombo.setSelectedIndex(0);
        houseCombo.addItemListener(ite);
        // Runs after the blank entry is selected, so the aspect combo is rebuilt for the blank
        // house.
        populateAspectCombo(houseCombo, aspectCombo, progCheck);
    }

    /**
     * Lists the distinct planet names that aspect or influence the house chosen in houseCombo,
     * adding progressed sources only while progCheck is selected. A HashSet collects the names, so
     * their order in the combo is not fixed.
     */
    private static void populateAspectCombo(
            JComboBox houseCombo, JComboBox aspectCombo, JCheckBox progCheck) {
        java.awt.event.ItemListener ite = aspectCombo.getItemListeners()[0];
        aspectCombo.removeItemListener(ite);
        //set items
        aspectCombo.removeAllItems();
        aspectCombo.addItem("");
        int house = -1;
        // The house name is the text before the first " - ". split never returns null and always
        // returns at least one element, so the blank entry yields an empty name.
        String[] s = houseCombo.getSelectedItem().toString().split(" - ");
        if (s != null && s.length > 0) {
            house = Util.getHouseName(s[0]);
        }
        Set<String> planets = new HashSet<String>();
        // While house stays at -1 or at any value up to 200, no map is read and the combo keeps
        // only its blank entry.
        if (house > 200) {
            if (AspectFinder.activeHouseAsps.containsKey(house)) {
                for (int h : AspectFinder.activeHouseAsps.get(house)) {
                    planets.add(PlanetDegree.getPlanetNameString(h));
                }
            }
            if (AspectFinder.influencingHouseAsps.containsKey(house)) {
                for (int h : AspectFinder.influencingHouseAsps.get(house)) {
                    planets.add(PlanetDegree.getPlanetNameString(h));
                }
            }
            if (progCheck.isSelected()) {
                if (AspectFinder.progHouse_NatalAsps.containsKey(house)) {
                    for (int h : AspectFinder.progHouse_NatalAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
                if (AspectFinder.progHouse_ProgAsps.containsKey(house)) {
                    for (int h : AspectFinder.progHouse_ProgAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
                if (AspectFinder.natalHouse_ProgAsps.containsKey(house)) {
                    for (int h : AspectFinder.natalHouse_ProgAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
                if (AspectFinder.influencing_natalHouse_ProgAsps.containsKey(house)) {
                    for (int h : AspectFinder.influencing_natalHouse_ProgAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
                if (AspectFinder.influencing_progHouse_NatalAsps.containsKey(house)) {
                    for (int h : AspectFinder.influencing_progHouse_NatalAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
                if (AspectFinder.influencing_progHouse_ProgAsps.containsKey(house)) {
                    for (int h : AspectFinder.influencing_progHouse_ProgAsps.get(house)) {
                        planets.add(PlanetDegree.getPlanetNameString(h));
                    }
                }
            }
        }
        for (String p : planets) {
            aspectCombo.addItem(p);
        }
        aspectCombo.addItemListener(ite);
    }
}
