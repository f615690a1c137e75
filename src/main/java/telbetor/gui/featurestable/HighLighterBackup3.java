/*
 * Works out, for a house and ruler picked by the user, which houses are active, which planets
 * aspect that house and which houses are received by their ruler, then paints the results on a
 * HoroscopePanel. Natal data arrives through onNatalDataChange and progressed data through
 * onProgressedDataChange. houseChanged parses the selection and calls highlightRulersAndAspectors,
 * which clears every result collection, fills them through computeConjunctionsAndRulerAsps and
 * computeReceivers, and then hands them to HighlighterUtil and highlightActives. The public hp and
 * parentFrame fields must be set before any progressed-data change or house change, because those
 * paths dereference them.
 */
package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.features.FeatureUtil;
import telbetor.features.HighlighterUtil;
import telbetor.gui.HoroscopeDataChangeListener;
import telbetor.gui.HoroscopePanel;
import telbetor.gui.WhiteCheckBox;

import com.google.common.collect.ArrayListMultimap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HighLighterBackup3 implements HoroscopeDataChangeListener,ItemListener {
    /**
     * Chart profile used for house and planet lookups; it is replaced on each natal data change.
     */
    ProfileData pfd = null;
    private String horoscopeName = "";
    public HoroscopePanel hp;
    public Component parentFrame;
    /**
     * Natal lists are held by reference as passed to onNatalDataChange, not copied.
     */
    public ArrayList<PlanetDegree> natalHouses, natalPlanets;

    /**
     * -1 means nothing is selected; houseChanged sets these, and every highlight and receiver step
     * reads them.
     */
    int selectedHouse = -1;
    int selectedRuler = -1;
    int selectedAspector = -1;
    /**
     * Its model is replaced on each computation with at most two text rows naming the selected
     * house's fixed natal aspectors.
     */
    public JList  receiversCombo = new JList();
    public JComboBox houseCombo = new JComboBox();
    public WhiteCheckBox houseChk = new WhiteCheckBox();

    /**
     * Result sets of house and planet numbers. The compute methods only add to them, so
     * highlightRulersAndAspectors clears all of them before each run.
     */
    Set<Integer> activeHouses = new HashSet<Integer>();
    Set<Integer> rulerAspHouses = new HashSet<Integer>();
    /**
     * House number to ruling planet numbers, filled by computeReceivers and passed to
     * HighlighterUtil.highlightAspectors; the natal map takes natal-house and natal-planet pairs
     * only, and the prog map takes every pair involving progressed data.
     */
    ArrayListMultimap<Integer,Integer> natalReceiversMap = ArrayListMultimap.create();
    ArrayListMultimap<Integer,Integer> progReceiversMap = ArrayListMultimap.create();
    /**
     * The same receiver pairs as PlanetDegree objects, read by highlightActives to choose which
     * house backgrounds to paint.
     */
    ArrayListMultimap<PlanetDegree,PlanetDegree> natalReceivers = ArrayListMultimap.create();
    ArrayListMultimap<PlanetDegree,PlanetDegree> progReceivers = ArrayListMultimap.create();
    /**
     * Houses whose aspecting planet rules the sign on the chart's own house cusp but not the sign
     * on the natal cusp.
     */
    Set<PlanetDegree> newReceivers = new HashSet<PlanetDegree>();
    Set<Integer> natalProgActiveHouses = new HashSet<Integer>();
    Set<Integer> natalProgRulerAspHouses = new HashSet<Integer>();
    Set<Integer> progActiveHouses = new HashSet<Integer>();
    Set<Integer> progRulerAspHouses = new HashSet<Integer>();



    /**
     * Non-ruler planets that activeHouseAsps and influencingHouseAsps list for the selected house;
     * they are removed from the natal aspector sets so each planet appears in one group only.
     */
    Set<Integer> fixedNatalAspectors = new HashSet<Integer>();
    Set<Integer> fixedNatalInflAspectors = new HashSet<Integer>();
    Set<Integer> natalAspectors = new HashSet<Integer>();
    Set<Integer> natalInflAspectors = new HashSet<Integer>();
    Set<Integer> progAspectors = new HashSet<Integer>();
    Set<Integer> progInflAspectors = new HashSet<Integer>();

    /**
     * Owned lists that onProgressedDataChange refills by copying, so the caller's lists can change
     * without affecting them.
     */
    ArrayList<PlanetDegree> progHouses = new ArrayList<PlanetDegree>();
    ArrayList<PlanetDegree> progPlanets = new ArrayList<PlanetDegree>();
    /**
     * Progressed houses followed by progressed planets in one list.
     */
    ArrayList<PlanetDegree> progPlanetsAndHouses = new ArrayList<PlanetDegree>();

    public JTextPane textPane = new JTextPane();
    public JScrollPane jscp = new JScrollPane(textPane);
    public JPanel jsp = new JPanel();

    public HighLighterBackup3() {

        // The blank first entry makes index 0 mean no house, so index i maps to FeatureUtil output
        // 200 + i; the first house name, at index 1, asks for 201.
        houseCombo.addItem("");
        for(String houseName : Util.houses) houseCombo.addItem(houseName);

        JPanel northPanel = new JPanel();

        houseCombo.setPreferredSize(new Dimension(100, 20));
        houseCombo.setMinimumSize(new Dimension(100, 20));
        houseCombo.setMaximumSize(new Dimension(100, 20));
        northPanel.add(houseCombo);

        jsp.setLayout(new BorderLayout());
        jsp.add(northPanel, BorderLayout.NORTH);

        // With no constraint, BorderLayout places the scroll pane in the centre below the house
        // combo.
        jsp.add(jscp);

        houseCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                textPane.setText(FeatureUtil.getOutput(200+houseCombo.getSelectedIndex()));
            }
        });
    }

    /**
     * Stores new natal data; the raw ArrayList parameters are kept unchecked as PlanetDegree
     * lists.
     */
    public void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude,
            double latitude, int houseSystem, ProfileData pfd,
            ArrayList natalHouses, ArrayList natalPlanets) {
        // A null name ignores the whole call, so the previous chart stays in effect.
        if(horoscopeName == null) return;
        this.horoscopeName = horoscopeName;
        this.natalHouses = natalHouses;
        this.natalPlanets = natalPlanets;
        this.pfd = pfd;
        // Emptying the progressed lists makes every progressed-dependent pass skip until
        // onProgressedDataChange supplies data for the new chart.
        progHouses.clear();
        progPlanets.clear();
    }

    public void onProgressedDataChange(ArrayList progHouses, ArrayList progPlanets) {
        // Old highlights are removed because they belong to the previous progressed positions; hp
        // must be set before this runs.
        hp.removeHighlights();
        hp.removeHighlightBackground();
        // Clear then addAll so the three lists match the new data exactly, with no leftovers from
        // earlier calls.
        this.progHouses.clear();
     this.progPlanets.clear();
        progPlanetsAndHouses.clear();
        this.progHouses.addAll(progHouses);
        this.progPlanets.addAll(progPlanets);
        progPlanetsAndHouses.addAll(progHouses);
        progPlanetsAndHouses.addAll(progPlanets);
    }

    /**
     * Takes a selection shaped as "house - ruler" plus an aspector name, updates the selected
     * numbers and redraws all highlights.
     */
    public void houseChanged(String house, String aspector) {

        // Grows the parent frame by one pixel and invalidates it so Swing lays it out again; the
        // frame becomes one pixel taller on every call.
        Dimension d = parentFrame.getSize();
        parentFrame.setSize((int)d.getWidth(), (int) (d.getHeight()+1));
        parentFrame.invalidate();
        // A string without " - " leaves the selection unchanged; exactly two parts give the house
        // number from part one and the ruler planet from part two; three or more parts reset both
        // to -1.
        String[] s = house.split(" - ");
        if(s.length < 2) return;
        if(s != null && s.length == 2) {
            selectedHouse = Util.getHouseName(s[0]);
            selectedRuler = PlanetDegree.getPlanetForString(s[1]);
        } else {
            selectedHouse = -1;
            selectedRuler = -1;
        }
        // The aspector is parsed on its own and is set even when house and ruler were reset.
        selectedAspector = PlanetDegree.getPlanetForString(aspector);
        highlightRulersAndAspectors();
    }

    public void highlightRulersAndAspectors() {
        // The compute methods only add entries, so every set and map is emptied first to keep
        // results from earlier selections out of this run.
        activeHouses.clear();
        rulerAspHouses.clear();
        natalProgActiveHouses.clear();
        natalProgRulerAspHouses.clear();
        progActiveHouses.clear();
        progRulerAspHouses.clear();
        natalAspectors.clear();
        progAspectors.clear();
        natalInflAspectors.clear();
        progInflAspectors.clear();

        natalReceiversMap.clear();
        progReceiversMap.clear();
        natalReceivers.clear();
        progReceivers.clear();
        newReceivers.clear();

        // Existing panel highlights are removed before new ones are painted.
        hp.removeHighlights();
        hp.removeHighlightBackground();

        // Must run before HighlighterUtil, because through computeReceivers it fills the receiver
        // maps passed on the next line.
        computeConjunctionsAndRulerAsps(pfd);

        HighlighterUtil.highlightAspectors(selectedHouse, selectedRuler, selectedAspector, natalHouses, natalPlanets, progHouses, progPlanets, pfd, hp, natalReceiversMap, progReceiversMap);
        // Paints receiver backgrounds from the natalReceivers and progReceivers filled above.
        highlightActives();
    }

    /**
     * Runs one pass for each pairing of house source with planet source, each with a main and an
     * influencing aspect table. Natal-house and natal-planet passes fill activeHouses; natal-house
     * and progressed-planet passes fill the natalProg sets; progressed-house passes fill the prog
     * sets. Aspectors go to the natal or prog sets by planet source.
     */
    public void computeConjunctionsAndRulerAsps(ProfileData pfd) {
        computeConjunctionsAndRulerAsps(natalHouses, natalPlanets, AspectFinder.activeHouseAsps,
                activeHouses, rulerAspHouses, natalAspectors, selectedHouse, selectedRuler);
        computeConjunctionsAndRulerAsps(natalHouses, natalPlanets, AspectFinder.influencingHouseAsps,
                activeHouses, rulerAspHouses, natalInflAspectors, selectedHouse, selectedRuler);
        // Progressed passes run only when progressed houses have been supplied.
        if(!progHouses.isEmpty()) {
            computeConjunctionsAndRulerAsps(natalHouses, progPlanets, AspectFinder.natalHouse_ProgAsps,
                    natalProgActiveHouses, natalProgRulerAspHouses, progAspectors, selectedHouse, selectedRuler);
            computeConjunctionsAndRulerAsps(natalHouses, progPlanets, AspectFinder.influencing_natalHouse_ProgAsps,
                    natalProgActiveHouses, natalProgRulerAspHouses, progInflAspectors, selectedHouse, selectedRuler);
            computeConjunctionsAndRulerAsps(progHouses, natalPlanets, AspectFinder.progHouse_NatalAsps,
                    progActiveHouses, progRulerAspHouses, natalAspectors, selectedHouse, selectedRuler);
            computeConjunctionsAndRulerAsps(progHouses, natalPlanets, AspectFinder.influencing_progHouse_NatalAsps,
                    progActiveHouses, progRulerAspHouses, natalInflAspectors, selectedHouse, selectedRuler);
            computeConjunctionsAndRulerAsps(progHouses, progPlanets, AspectFinder.progHouse_ProgAsps,
                    progActiveHouses, progRulerAspHouses, progAspectors, selectedHouse, selectedRuler);
            computeConjunctionsAndRulerAsps(progHouses, progPlanets, AspectFinder.influencing_progHouse_ProgAsps,
                    progActiveHouses, progRulerAspHouses, progInflAspectors, selectedHouse, selectedRuler);
        }

        fixedNatalAspectors.clear();
        fixedNatalInflAspectors.clear();

        // A fresh model each time drops the rows of the previous selection.
        DefaultListModel dlm = new DefaultListModel();
        receiversCombo.setModel(dlm);

        // Two rows are added only when a house is selected. Each lists the planet names from one
        // table for that house, leaving out the selected ruler, with a trailing space after each
        // name; Guava's get returns an empty list for an absent key, so a row can be empty.
        if(selectedHouse != -1) {
            StringBuffer fixed = new StringBuffer();
            List<Integer> planets = AspectFinder.activeHouseAsps.get(selectedHouse);
            for(int planet : planets) {
                if(selectedRuler != planet) {
                    fixedNatalAspectors.add(planet);
                    fixed.append(Util.getPlanetName(planet)+" ");
                }
            }
            dlm.addElement(fixed.toString());

            fixed = new StringBuffer();
            planets = AspectFinder.influencingHouseAsps.get(selectedHouse);
            for(int planet : planets) {
                if(selectedRuler != planet) {
                    fixedNatalInflAspectors.add(planet);
                    fixed.append(Util.getPlanetName(planet)+" ");
                }
            }
            dlm.addElement(fixed.toString());
        }

        // The natal-natal pass adds exactly these fixed planets, so after removal the natal sets
        // hold only aspectors found against progressed houses that are not already fixed.
        natalAspectors.removeAll(fixedNatalAspectors);
        natalInflAspectors.removeAll(fixedNatalInflAspectors);

        // Fills the receiver maps and sets from the same aspect tables.
        computeReceivers();
    }

    /**
     * Walks every house to planet entry of one aspect table, with houses looked up in housesInput
     * and planets in planetsInput, and adds results to the sets passed in.
     */
    public void computeConjunctionsAndRulerAsps(
            ArrayList<PlanetDegree> housesInput, ArrayList<PlanetDegree> planetsInput,
            ArrayListMultimap<Integer,Integer> asps, Set<Integer> activeHouses,
            Set<Integer> rulerAspHouses, Set<Integer> aspectors,
            int selectedHouse, int selectedRuler
    ) {
        for(Integer housei : asps.keySet()) {
            int house = housei.intValue();
            List<Integer> planets = asps.get(house);
            for(int planeti : planets) {
                int planet = planeti;
                PlanetDegree housePd = pfd.getHouseByName(house, housesInput);
                PlanetDegree planetPd = ProfileData.getPlanetByName(planet, planetsInput);
                // Rulers always come from the natal cusp of this house, whichever house list is
                // being scanned, and include rulers within the orb.
                Set<Integer> rulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(housePd.getName()).getDegree());
                // A conjunction marks the house active whatever the selection.
                if(AspectFinder.areInConjunction(housePd.getDegree(), planetPd.getDegree())) {
                    activeHouses.add(house);
                }
                // With no house selected, any house aspected by one of its own sign rulers is
                // recorded and no aspector is collected.
                if (selectedHouse == -1) {
                    if(rulers.contains(planet)) {
                        rulerAspHouses.add(house);
                    }
                    continue;
                }

                // With a selection, only the selected house counts. If selectedHouse is 3,
                // selectedRuler is 5 and the table lists planets 5 and 7 for house 3,
                // rulerAspHouses gains 3 and aspectors gains 7.
                if(house == selectedHouse) {
                    if(selectedRuler == planet) {
                        rulerAspHouses.add(house);
                    } else {
                        aspectors.add(planet);
                    }
                }
            }
        }
    }

    /**
     * Each colour has alpha 90 out of 255, so highlights stay translucent over the chart.
     */
    Color green = new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 90);
    Color lightGreen = new Color(144,238,144,90);
    Color yellow = new Color(Color.yellow.getRed(), Color.yellow.getGreen(), Color.yellow.getBlue(), 90);
    Color lightPink = new Color(255,182,193,90);
    public void highlightActives() {
        for(int house : activeHouses) {
        }
        for(int house : natalProgActiveHouses) {
        }
        for(int house : progActiveHouses) {
        }
        for(int asp : natalAspectors) {
        }
        for(int asp : progAspectors) {
        }
        for(int asp : natalInflAspectors) {
        }
        for(int asp : progInflAspectors) {
        }
        // Only pairs whose house is the selected house and whose planet is the selected ruler are
        // painted: green for natal pairs and light green for pairs involving progressed data.
        for(Map.Entry<PlanetDegree,PlanetDegree> entry : natalReceivers.entries()) {
            if(entry.getKey().getName() == selectedHouse && entry.getValue().getName() == selectedRuler)
                hp.highlightBackground(entry.getKey(), green);
        }
        for(Map.Entry<PlanetDegree,PlanetDegree> entry : progReceivers.entries()) {
            if(entry.getKey().getName() == selectedHouse && entry.getValue().getName() == selectedRuler)
                hp.highlightBackground(entry.getKey(), lightGreen);
        }
        for(PlanetDegree key : newReceivers) {
        }


        // Same one-pixel resize and invalidate as in houseChanged, so the frame is laid out again
        // after painting.
        Dimension d = parentFrame.getSize();
        parentFrame.setSize((int)d.getWidth(), (int) (d.getHeight()+1));
        parentFrame.invalidate();
    }

    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() == receiversCombo && e.getStateChange() == 1) {
            String item = e.getItem().toString();
            String[] s = item.split(" ");
            if(s != null) {
            }
        } else {
        }
    }

    private void populateText() {
        List<String> outcomes = new ArrayList<String>();
        for(String houseName : Util.houses) {
            Set<Integer> rulers = Computations.getSignRulersAsSet(pfd.getHouseByName(Util.getHouseName(houseName)).getDegree());
            for(int rlr : rulers) {
                String item = "|"+houseName+"|"+" "+Util.getPlanetName(rlr);
                int selectedHouse = Util.getHouseName(houseName);
                int selectedRuler = rlr;
                Set<Integer> activeHouses = new HashSet<Integer>();
                Set<Integer> rulerAspHouses = new HashSet<Integer>();
                Set<Integer> natalProgActiveHouses = new HashSet<Integer>();
                Set<Integer> natalProgRulerAspHouses = new HashSet<Integer>();
                Set<Integer> progActiveHouses = new HashSet<Integer>();
                Set<Integer> progRulerAspHouses = new HashSet<Integer>();
                Set<Integer> fixedNatalAspectors = new HashSet<Integer>();
                Set<Integer> fixedNatalInflAspectors = new HashSet<Integer>();
                Set<Integer> natalAspectors = new HashSet<Integer>();
                Set<Integer> natalInflAspectors = new HashSet<Integer>();
                Set<Integer> progAspectors = new HashSet<Integer>();
                Set<Integer> progInflAspectors = new HashSet<Integer>();

                computeConjunctionsAndRulerAsps(natalHouses, natalPlanets, AspectFinder.activeHouseAsps,
                        activeHouses, rulerAspHouses, natalAspectors, selectedHouse, selectedRuler);
                computeConjunctionsAndRulerAsps(natalHouses, natalPlanets, AspectFinder.influencingHouseAsps,
                        activeHouses, rulerAspHouses, natalInflAspectors, selectedHouse, selectedRuler);
                if(!progHouses.isEmpty()) {
                    computeConjunctionsAndRulerAsps(natalHouses, progPlanets, AspectFinder.natalHouse_ProgAsps,
                            natalProgActiveHouses, natalProgRulerAspHouses, progAspectors, selectedHouse, selectedRuler);
                    computeConjunctionsAndRulerAsps(natalHouses, progPlanets, AspectFinder.influencing_natalHouse_ProgAsps,
                            natalProgActiveHouses, natalProgRulerAspHouses, progInflAspectors, selectedHouse, selectedRuler);
                    computeConjunctionsAndRulerAsps(progHouses, natalPlanets, AspectFinder.progHouse_NatalAsps,
                            progActiveHouses, progRulerAspHouses, natalAspectors, selectedHouse, selectedRuler);
                    computeConjunctionsAndRulerAsps(progHouses, natalPlanets, AspectFinder.influencing_progHouse_NatalAsps,
                            progActiveHouses, progRulerAspHouses, natalInflAspectors, selectedHouse, selectedRuler);
                    computeConjunctionsAndRulerAsps(progHouses, progPlanets, AspectFinder.progHouse_ProgAsps,
                            progActiveHouses, progRulerAspHouses, progAspectors, selectedHouse, selectedRuler);
                    computeConjunctionsAndRulerAsps(progHouses, progPlanets, AspectFinder.influencing_progHouse_ProgAsps,
                            progActiveHouses, progRulerAspHouses, progInflAspectors, selectedHouse, selectedRuler);
                }

                List<Integer> planets = AspectFinder.activeHouseAsps.get(selectedHouse);
                for(int planet : planets) {
                    if(selectedRuler != planet) {
                        fixedNatalAspectors.add(planet);
                    }
                }
                planets = AspectFinder.influencingHouseAsps.get(selectedHouse);
                for(int planet : planets) {
                    if(selectedRuler != planet) {
                        fixedNatalInflAspectors.add(planet);
                    }
                }
                natalAspectors.removeAll(fixedNatalAspectors);
                natalInflAspectors.removeAll(fixedNatalInflAspectors);

                Set<Integer> allAsps = new HashSet<Integer>();
                allAsps.addAll(fixedNatalAspectors);
                allAsps.addAll(fixedNatalInflAspectors);
                allAsps.addAll(natalAspectors);
                allAsps.addAll(natalInflAspectors);
                allAsps.addAll(progAspectors);
                allAsps.addAll(progInflAspectors);

                for(int asp : allAsps) {

                    Set<Integer> aspRlrs = Computations.getSignRulersAsSet(pfd.getPlanetByName(asp).getDegree());
                    Set<Integer> rRlrs = Computations.getSignRulersAsSet(pfd.getPlanetByName(rlr).getDegree());
                    if(!aspRlrs.contains(rlr) && !rRlrs.contains(asp) && !pfd.signJoin_NoOrb(rlr, asp, progHouses, progPlanets)){
                        continue;
                    }
                    String itemAsp = item+" -> "+Util.getPlanetName(asp);if(asp == 11) continue;
                    if(asp == 12) continue;
                    Map<Integer, List<PlanetDegree>> natalMap =
                            pfd.getSignWiseDispositees(asp, natalPlanets, natalHouses);
                    Map<Integer, List<PlanetDegree>> progMap =
                            pfd.getSignWiseDispositees(asp, progPlanets, progHouses);

                    HashSet<Integer> dispositeePlanets = new HashSet<Integer>();
                    HashSet<Integer> dispositeeHouses = new HashSet<Integer>();
                    HashSet<Integer> dispositeeActiveHouses = new HashSet<Integer>();
                    for(int sign : natalMap.keySet()) {

                        for(PlanetDegree pd : natalMap.get(sign)) {
                            if(pd.isHouse()) {
                                if(activeHouses.contains(pd.getName()) || natalProgActiveHouses.contains(pd.getName()))
                                    dispositeeActiveHouses.add(pd.getName());
                                else
                                    dispositeeHouses.add(pd.getName());
                            } else
                                dispositeePlanets.add(pd.getName());
                        }
                        for(PlanetDegree pd : progMap.get(sign)) {
                            if(pd.isHouse()) {
                                if(progActiveHouses.contains(pd.getName()))
                                    dispositeeActiveHouses.add(pd.getName());
                                else
                                    dispositeeHouses.add(pd.getName());
                            } else
                                dispositeePlanets.add(pd.getName());
                        }
                    }
                    if(!dispositeePlanets.isEmpty()) {
                        itemAsp += " ["+convert(dispositeePlanets)+"];  ["+
                            convert(dispositeeHouses)+"]; [["+
                            convert(dispositeeActiveHouses)+"]]";
                        outcomes.add(itemAsp);
                    }

                }
            }
        }

        StringBuffer sbf = new StringBuffer();
        for(String out : outcomes) sbf.append(out).append("\n");
    }
    
    private String convert(Collection<Integer> planetsOrHouses) {
        StringBuffer sbf = new StringBuffer();
        for(int item : planetsOrHouses) {
            sbf.append(Util.getPlanetName(item)).append(" ");
        }
        if(sbf.length() > 1) return sbf.substring(0, sbf.length()-1);
        return sbf.toString();
    }

    /**
     * The flags state whether the house and the planet come from the natal chart; progressed
     * tables are scanned only when progressed planets exist.
     */
    private void computeReceivers() {
        computeReceivers(AspectFinder.activeHouseAsps, true, true);
        computeReceivers(AspectFinder.influencingHouseAsps, true, true);
        if(!progPlanets.isEmpty()) {
            computeReceivers(AspectFinder.natalHouse_ProgAsps, true, false);
            computeReceivers(AspectFinder.influencing_natalHouse_ProgAsps, true, false);
            computeReceivers(AspectFinder.progHouse_NatalAsps, false, true);
            computeReceivers(AspectFinder.influencing_progHouse_NatalAsps, false, true);
            computeReceivers(AspectFinder.progHouse_ProgAsps, false, false);
            computeReceivers(AspectFinder.influencing_progHouse_ProgAsps, false, false);
        }
    }

    /**
     * For each house and planet entry, classifies the pair by which sign rulers the planet is
     * among.
     */
    private void computeReceivers(ArrayListMultimap<Integer,Integer> houseAsps, boolean natalHouse, boolean natalPlanet) {
        for(Map.Entry<Integer,Integer> entry : houseAsps.entries()) {
            // Rulers of the sign on this chart's house cusp, natal or progressed as the flag says.
            Set<Integer> rulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(entry.getKey().intValue(), natalHouse?natalHouses:progHouses).getDegree());
            // Rulers of the sign on the natal cusp, used whatever the flag says.
            Set<Integer> natalRulers = Computations.getSignRulersWithOrb(pfd.getHouseByName(entry.getKey().intValue()).getDegree());
            PlanetDegree house = natalHouse?pfd.getHouseByName(entry.getKey().intValue()):pfd.getHouseByName(entry.getKey().intValue(), progHouses);
            PlanetDegree planet = natalPlanet?pfd.getPlanetByName(entry.getValue().intValue()):ProfileData.getPlanetByName(entry.getValue().intValue(), progPlanets);
            // A planet ruling the natal cusp sign makes a receiver: a natal house with a natal
            // planet goes to the natal collections, and any other pairing goes to the progressed
            // ones.
            if(natalRulers.contains(entry.getValue())) {
                if(natalHouse && natalPlanet) {
                    natalReceivers.put(house, planet);
                    natalReceiversMap.put(house.getName(), entry.getValue());
                } else {
                    progReceivers.put(house, planet);
                    progReceiversMap.put(house.getName(), entry.getValue());
                }
            } else if(rulers.contains(entry.getValue())) {
                newReceivers.add(house);
            }

        }
    }

}
