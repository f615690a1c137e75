/*
 * Swing panel that shows text for a chosen house and highlights chart positions on a
 * HoroscopePanel. Selecting a house in the combo box fills the text pane from
 * FeatureUtil.getOutput. As a HoroscopeDataChangeListener, the panel stores natal data and the
 * ProfileData on natal changes, and copies progressed houses and planets on progressed changes
 * while clearing highlights. dataChanged parses a "house - ruler" string into the selection
 * fields, then highlightRulersAndAspectors clears state and highlightActives paints matching
 * receiver entries. hp and parentFrame are public fields that the constructor does not set, so
 * they must be assigned before callbacks arrive.
 */
package telbetor.gui.featurestable;

import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.features.FeatureUtil;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HighLighter implements HoroscopeDataChangeListener, ItemListener {

    /**
     * null until the first onNatalDataChange with a non-null name.
     */
    ProfileData pfd = null;
    private String horoscopeName = "";
    public HoroscopePanel hp;

    public Component parentFrame;
    public ArrayList<PlanetDegree> natalHouses;
    public ArrayList<PlanetDegree> natalPlanets;
    
    // Ruler
    int selectedHouse = -1;
    /**
     * -1 means nothing is selected; dataChanged sets these from the parsed strings.
     */
    int selectedRuler = -1;
    int selectedAspector = -1;


    public JList receiversCombo = new JList();

    public JComboBox  houseCombo = new JComboBox();
    public WhiteCheckBox houseChk = new WhiteCheckBox();

    Set<Integer> activeHouses = new HashSet<>();
    Set<Integer> rulerAspHouses = new HashSet<>();

    /**
     * Multimaps from house code to ruler codes, with natal and progressed data kept apart.
     */
    ArrayListMultimap<Integer, Integer> natalReceiversMap = ArrayListMultimap.create();
    ArrayListMultimap<Integer, Integer> progReceiversMap = ArrayListMultimap.create();

    /**
     * Keyed by PlanetDegree; highlightActives reads only these two maps.
     */
    ArrayListMultimap<PlanetDegree, PlanetDegree> natalReceivers = ArrayListMultimap.create();
    ArrayListMultimap<PlanetDegree, PlanetDegree> progReceivers = ArrayListMultimap.create();

    // progressed data
    ArrayList<PlanetDegree> progHouses = new ArrayList<>();
    ArrayList<PlanetDegree> progPlanets = new ArrayList<>();
    ArrayList<PlanetDegree> progPlanetsAndHouses = new ArrayList<>();

    public JTextPane textPane = new JTextPane();
    public JScrollPane jscp = new JScrollPane(textPane);
    public JPanel jsp = new JPanel();


    public HighLighter() {
        
        // The blank entry at index 0 shifts the houses so that index plus 200 starts at 201 for
        // the first house, and the blank item gives 200.
        houseCombo.addItem("");
        for (String str : Util.houses) {
            houseCombo.addItem(str);
        }

        JPanel northPanel = new JPanel();
        // Setting preferred, minimum and maximum to the same size pins the combo box at 100 by 20.
        houseCombo.setPreferredSize(new Dimension(100, 20));
        houseCombo.setMinimumSize(new Dimension(100, 20));
        houseCombo.setMaximumSize(new Dimension(100, 20));
        northPanel.add(houseCombo);

        jsp.setLayout(new BorderLayout());
        jsp.add(northPanel, BorderLayout.NORTH);
        jsp.add(jscp);

        houseCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                textPane.setText(FeatureUtil.getOutput(houseCombo.getSelectedIndex()+200));
            }
        });
    }


    @Override
    public void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude, double latitude, int houseSystem, ProfileData pfd, ArrayList natalHouses, ArrayList natalPlanets) {
        // A null name ignores the whole call, so the previous chart data is kept.
        if (horoscopeName == null) {
            return;
        }
        this.horoscopeName = horoscopeName;

        this.natalHouses = natalHouses;
        this.natalPlanets = natalPlanets;

        this.pfd = pfd;

        // Progressed lists from the previous chart are dropped when a new natal chart arrives.
        progHouses.clear();
        progPlanets.clear();

    }

    @Override
    public void onProgressedDataChange(ArrayList progHouses, ArrayList progPlanets) {
        // Old highlights are removed before the new progressed data is stored.
        hp.removeHighlights();
        hp.removeHighlightBackground();

        this.progHouses.clear();
        this.progPlanets.clear();
        progPlanetsAndHouses.clear();

        // The entries are copied into this object's own lists, so the caller's list objects are
        // not kept.
        this.progHouses.addAll(progHouses);
        this.progPlanets.addAll(progPlanets);

        // The combined list holds the houses first, then the planets.
        progPlanetsAndHouses.addAll(progHouses);
        progPlanetsAndHouses.addAll(progPlanets);
        // FeatureUtil was just recomputed for the chart and date: the selected house's text anew.
        textPane.setText(FeatureUtil.getOutput(houseCombo.getSelectedIndex()+200));
    }


    public void dataChanged(String house, String aspector) {
		// grow the frame height by one to force a relayout
		Dimension d = parentFrame.getSize();
		// highlightActives takes the frame back to the height read here; the early return below
		// does so itself.
		parentFrame.setSize((int) d.getWidth(), (int)(d.getHeight()+1));
		parentFrame.invalidate();
		
        // For example, "X - Y" splits into house "X" and ruler "Y".
        String s[] = house.split(" - ");
        if (s.length < 2) { // we have aspector but no Ruler
            parentFrame.setSize((int) d.getWidth(), (int) d.getHeight());
            return;
        }

        // At this point s has at least two parts, so the else branch runs only for three or more
        // parts, such as "X - Y - Z", and clears the selection.
        if (s != null && s.length == 2) { // we have aspector and Ruler
            selectedHouse = Util.getHouseName(s[0]);
            selectedRuler = PlanetDegree.getPlanetForString(s[1]);
        } else { // deselect everything
            selectedHouse = -1;
        	selectedRuler = -1;
        }
        // The aspector is parsed even when the house and ruler were cleared.
        selectedAspector  = PlanetDegree.getPlanetForString(aspector);

        highlightRulersAndAspectors();
    }

    public void highlightRulersAndAspectors() {
        activeHouses.clear();
        rulerAspHouses.clear();
        
        natalReceiversMap.clear();    // house --> rulers
        progReceiversMap.clear();
        
        natalReceivers.clear();    // house --> rulers
        progReceivers.clear();

        hp.removeHighlights();
        hp.removeHighlightBackground();
        
        highlightActives();
    }
    
    /**
     * Alpha 90 out of 255 keeps each highlight translucent over the chart.
     */
    Color green = new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 90);
    Color lightGreen = new Color(144, 238, 144, 90);
  Color yellow = new Color(Color.yellow.getRed(), Color.yellow.getGreen(), Color.yellow.getBlue(), 90);
  Color lightPink = new Color(255, 182, 193, 90);

    public void highlightActives() {

        for (Map.Entry<PlanetDegree, PlanetDegree> entry : natalReceivers.entries()) {
            // Only entries whose house and ruler both match the selection are painted, using green
            // for natal and light green for progressed.
            if (entry.getKey().getName() == selectedHouse && entry.getValue().getName() == selectedRuler) {
                hp.highlightBackground(entry.getKey(), green);
            }
        }

        for (Map.Entry<PlanetDegree, PlanetDegree> entry : progReceivers.entries()) {
            if (entry.getKey().getName() == selectedHouse && entry.getValue().getName() == selectedRuler) {
                hp.highlightBackground(entry.getKey(), lightGreen);
            }
        }

        // resize the frame up and back down to force a relayout
		Dimension d = parentFrame.getSize();
		// The height goes up by one and back down, ending at the height read just above.
		parentFrame.setSize((int) d.getWidth(), (int) (d.getHeight() + 1));
		parentFrame.invalidate();

		parentFrame.setSize((int) d.getWidth(), (int) (d.getHeight() - 1));
		parentFrame.invalidate();
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only selection events from receiversCombo are handled; deselect events are ignored.
        if (e.getSource() == receiversCombo && e.getStateChange() == ItemEvent.SELECTED) {
            String item = e.getItem().toString();
            String s[] = item.split(" ");
            if (s == null) {
                return;
            }

            int l = s.length;
        }
    }

}
