/*
 * A scrollable Swing panel that lists Shebang2 entries, narrows them by the house spinner, period
 * combo, threshold spinner and the activation and feature selected in an ActivationPanel, and
 * drills into the one the user clicks. Clicking a Shebang2 fills the activation-period, house-join
 * and ruler-join lists. Clicking an activation period then retitles the join and aspect panes and
 * fills them through Shebang2.computeJoins and computeAsps. The clicked shebang, birthDate, pfd
 * and activationPanel are shared state that the handlers read. The first filter run caches the
 * list model's current entries in allShebangs, so the model must be filled before any control
 * changes.
 */
package telbetor.gui;

import telbetor.PlanetDegree;
import telbetor.analyse.Activation;
import telbetor.analyse.EventInterval;
import telbetor.analyse.ExtendedFeature;
import telbetor.analyse.Feature;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Shebang2;
import telbetor.analyse.TimeUtil;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AstroTextLabel;
import telbetor.gui.eventstable.ComputeActivations;

import com.google.common.collect.ArrayListMultimap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.Interval;

public class ShebangPanel extends JScrollPane {
	JSpinner houseSpinner = new JSpinner();
	JSpinner thresholdSpinner  = new JSpinner();
	JComboBox relativeHouseCombo = new JComboBox();
	/**
	 * "Natal" and "All" contain no " - ", so getExclusionInterval maps them to the full
	 * eighty-year interval. A decade label such as "30 - 40" maps to birth plus 30 years through
	 * birth plus 40 years.
	 */
	String[] periods = {"Natal", "All", "0 - 10", "10 - 20", "20 - 30", "30 - 40", "40 - 50", "50 - 60", "60 - 70", "70 - 80"};
	JComboBox periodCombo = new JComboBox(periods);
	/**
	 * Cache of every shebang, keyed by afr.activationHouse. addShebangs fills it once from
	 * activationAndFeatureListModel and afterwards rebuilds that model only from here.
	 */
	public ArrayListMultimap<Integer, Shebang2> allShebangs = ArrayListMultimap.create();
	HashMap<String, Interval> periodsMap = new HashMap<String, Interval>();
	/**
	 * Read by addShebangs without a null check, so it must be assigned before any filter control
	 * fires.
	 */
	ActivationPanel activationPanel;
	/**
	 * When ticked, addShebangs keeps shebangs outside the chosen period, and shebangSelected
	 * computes activation periods over the full eighty years instead of the shebang's own
	 * interval.
	 */
	JCheckBox chckbxFullInterval = new JCheckBox("If Natal");
	JScrollPane jsp = new JScrollPane();
	
	/**
	 * Holds the Shebang2 entries currently passing the filters. Before the first addShebangs call
	 * it is also the source that fills allShebangs.
	 */
	public DefaultListModel activationAndFeatureListModel = new DefaultListModel();
	public DefaultListModel rulerJoinListModel = new DefaultListModel();
	public DefaultListModel houseJoinListModel = new DefaultListModel();
	/**
	 * Filled by populateActivations with the clicked shebang's enhancedActivations, replacing the
	 * previous contents.
	 */
	DefaultListModel activationPeriodsListModel = new DefaultListModel();
	/**
	 * Join models are handed to Shebang2.computeJoins, which fills them for the clicked activation
	 * period.
	 */
	DefaultListModel rlrFP0JoinListModel = new DefaultListModel();
	DefaultListModel rlrFP1JoinListModel = new DefaultListModel();
	DefaultListModel rlrFP2JoinListModel = new DefaultListModel();
	DefaultListModel hRlrJoinListModel = new DefaultListModel();
	DefaultListModel hFP0JoinListModel = new DefaultListModel();
	DefaultListModel hFP1JoinListModel = new DefaultListModel();
	DefaultListModel hFP2JoinListModel = new DefaultListModel();
	
	/**
	 * Aspect models are handed to Shebang2.computeAsps in the same way.
	 */
	DefaultListModel hRlrAspListModel = new DefaultListModel();
	DefaultListModel rlrFP0AspListModel = new DefaultListModel();
	DefaultListModel hFP0AspListModel = new DefaultListModel();
	DefaultListModel hFP1AspListModel = new DefaultListModel();
	DefaultListModel hFP2AspListModel = new DefaultListModel();
	DefaultListModel rlrFP1AspListModel = new DefaultListModel();
	DefaultListModel rlrFP2AspListModel = new DefaultListModel();

	JList activationAndFeatureList = new JList(activationAndFeatureListModel);
	JList rulerJoinList = new JList(rulerJoinListModel);
	JList houseJoinList = new JList(houseJoinListModel);
	JList activationPeriodsList = new JList(activationPeriodsListModel);
	JList p1FP0JoinList = new JList(rlrFP0JoinListModel); 
	JList p1FP1JoinList = new JList(rlrFP1JoinListModel); 
	JList p1FP2JoinList = new JList(rlrFP2JoinListModel); 
	JList hP1JoinList = new JList(hRlrJoinListModel);
	JList hFP0JoinList = new JList(hFP0JoinListModel);
	JList hFP1JoinList = new JList(hFP1JoinListModel);
	JList hFP2JoinList = new JList(hFP2JoinListModel);

	JList hP1AspList = new JList(hRlrAspListModel);
	JList p1FP0AspList = new JList(rlrFP0AspListModel); 
	JList p1FP1AspList = new JList(rlrFP1AspListModel); 
	JList hFP0AspList = new JList(hFP0AspListModel);
	JList hFP1AspList = new JList(hFP1AspListModel);
	JList hFP2AspList = new JList(hFP2AspListModel);
	JList p1FP2AspList = new JList(rlrFP2AspListModel); 

	/**
	 * Origin of every period interval. It must be set before a period is chosen or a shebang is
	 * clicked, because getMaxInterval and getExclusionInterval read it directly.
	 */
	public Calendar birthDate;
	Calendar endTime = null;
	public ProfileData pfd;
	public ComputeActivations computeActivations;
	JScrollPane hP1JoinPane;
	JScrollPane hFP0JoinPane;
	JScrollPane p1FP1JoinPane;
	JScrollPane p1FP0JoinPane;
	JScrollPane activationPeriodsPane = new JScrollPane(activationPeriodsList);
	JScrollPane hFP1JoinPane = new JScrollPane(hFP1JoinList);

	JScrollPane hP1AspPane = new JScrollPane(hP1AspList);
	JScrollPane p1FP0AspPane = new JScrollPane(p1FP0AspList);
	JScrollPane p1FP1AspPane = new JScrollPane(p1FP1AspList);
	JScrollPane hFP0AspPane = new JScrollPane(hFP0AspList);
	JScrollPane hFP1AspPane = new JScrollPane(hFP1AspList);
	
	TitledBorder hP1JoinBorder = new TitledBorder("H - Rlr");
	TitledBorder hFP0JoinBorder = new TitledBorder("H - FP0");
	TitledBorder hFP1JoinBorder = new TitledBorder("H - FP1");
	TitledBorder hFP2JoinBorder = new TitledBorder("H - FP2");
	TitledBorder p1FP0JoinBorder = new TitledBorder("Rlr - FP0");
	TitledBorder p1FP1JoinBorder = new TitledBorder("Rlr - FP1");
	TitledBorder p1FP2JoinBorder = new TitledBorder("Rlr - FP2");

	TitledBorder hP1AspBorder = new TitledBorder("H - Rlr");
	TitledBorder hFP0AspBorder = new TitledBorder("H - FP0");
	TitledBorder hFP1AspBorder = new TitledBorder("H - FP1");
	TitledBorder hFP2AspBorder = new TitledBorder("H - FP2");
	TitledBorder p1FP0AspBorder = new TitledBorder("Rlr - FP0");
	TitledBorder p1FP1AspBorder = new TitledBorder("Rlr - FP1");
	TitledBorder p1FP2AspBorder = new TitledBorder("Rlr - FP2");

	/**
	 * Filled lazily by modifyTitles, pairing each border with the pane it decorates, so a pane can
	 * be shown or hidden from its border's title.
	 */
	Map<TitledBorder, JScrollPane> titledBorderMap = new HashMap<TitledBorder, JScrollPane>();
	
	public List<Feature> featureList = null;
	public ArrayListMultimap<Integer, String> featureMap = ArrayListMultimap.create();
	public ArrayListMultimap<Integer, String> featureMapAll = ArrayListMultimap.create();
	public ArrayListMultimap<Integer, String> progFeatureMap = ArrayListMultimap.create();
	
	/**
	 * Reuses one AstroTextLabel for every cell. A null value leaves the label's previous text in
	 * place, and only the background follows the selection state.
	 */
	class CustomRenderer implements ListCellRenderer<String>{
		private AstroTextLabel ntRenderer = new AstroTextLabel(0);
		public Component getListCellRendererComponent(JList list,
                String value, int index, boolean isSelected,
                boolean cellHasFocus) {
            if(value != null){
                ntRenderer.setText(value);
            }
            if (isSelected) {
                ntRenderer.setBackground(Color.LIGHT_GRAY);
            } else {
                ntRenderer.setBackground(Color.white);
            }
            return ntRenderer;
        }
	}
	
	/**
	 * Builds the absolute-position layout, fills the house and relative-house choices, and wires
	 * every filter control to addShebangs.
	 */
	public ShebangPanel() {
		JPanel jp = new JPanel();
		// With a null layout each component is sized only by its setBounds call; a component added
		// without bounds would stay at zero size.
		jp.setLayout(null);
		
		JScrollPane activationAndFeaturePane = new JScrollPane();
		activationAndFeaturePane.setBorder(new TitledBorder("Activation And Feature"));
		activationAndFeaturePane.setBounds(6, 6, 434, 145);
		jp.add(activationAndFeaturePane);
		activationAndFeaturePane.setViewportView(activationAndFeatureList);
		hP1JoinPane= new JScrollPane(hP1JoinList);
		hP1JoinPane.setBorder(hP1JoinBorder);
		hP1JoinPane.setBounds(6, 163, 186, 145);
		jp.add(hP1JoinPane);
		
		hFP0JoinPane= new JScrollPane(hFP0JoinList);
		hFP0JoinPane.setBorder(hFP0JoinBorder);
		hFP0JoinPane.setBounds(193, 163, 186, 145);
		jp.add(hFP0JoinPane);
		p1FP0JoinPane= new JScrollPane(p1FP0JoinList);
		p1FP1JoinPane= new JScrollPane(p1FP1JoinList);
		
		p1FP0JoinPane.setBorder(p1FP0JoinBorder);
		p1FP0JoinPane.setBounds(6, 309, 186, 145);
		jp.add(p1FP0JoinPane);
		p1FP1JoinPane.setBorder(p1FP1JoinBorder);
		p1FP1JoinPane.setBounds(193, 309, 186, 145);
		jp.add(p1FP1JoinPane);
		
		activationPeriodsPane.setBorder(new TitledBorder("Activation Periods"));
		activationPeriodsPane.setBounds(379, 309, 388, 145);
		jp.add(activationPeriodsPane);
		hFP1JoinPane.setBorder(hFP1JoinBorder);
		hFP1JoinPane.setBounds(379, 163, 186, 144);
		jp.add(hFP1JoinPane);
		hP1AspPane.setBorder(hP1AspBorder);
		hP1AspPane.setBounds(6, 480, 186, 145);
		jp.add(hP1AspPane);
		p1FP0AspPane.setBorder(p1FP0AspBorder);
		p1FP0AspPane.setBounds(6, 626, 186, 145);
		jp.add(p1FP0AspPane);
		p1FP1AspPane.setBorder(p1FP1AspBorder);
		p1FP1AspPane.setBounds(193, 626, 186, 145);
		jp.add(p1FP1AspPane);
		hFP0AspPane.setBorder(hFP0AspBorder);
		hFP0AspPane.setBounds(193, 480, 186, 145);
		jp.add(hFP0AspPane);
		hFP1AspPane.setBorder(hFP1AspBorder);
		hFP1AspPane.setBounds(379, 480, 186, 145);
		jp.add(hFP1AspPane);
		
		JLabel lblAspects = new JLabel("Aspects");
		lblAspects.setBounds(6, 460, 105, 16);
		jp.add(lblAspects);
		// The null layout computes no preferred size, so this explicit size is what lets the outer
		// scroll pane scroll across the whole panel.
		jp.setPreferredSize(new Dimension(1000, 780));
		this.setViewportView(jp);
		// These four lists keep the default renderer, which shows each entry's toString. The
		// shared adapter dispatches on the clicked value's type.
		activationAndFeatureList.addMouseListener(ma);
		activationPeriodsList.addMouseListener(ma);
		houseJoinList.addMouseListener(ma);
		rulerJoinList.addMouseListener(ma);
		
		// Join and aspect lists get the date-range renderer as well as the click handler.
		addObjects(p1FP0JoinList);
		addObjects(p1FP1JoinList);
		addObjects(p1FP2JoinList);
		addObjects(hP1JoinList);
		addObjects(hFP0JoinList);
		addObjects(hFP1JoinList);
		addObjects(hFP2JoinList);
		
		addObjects(hP1AspList);
		addObjects(p1FP0AspList);
		addObjects(p1FP1AspList);
		addObjects(hFP0AspList);
		addObjects(hFP1AspList);
		addObjects(hFP2AspList);
		addObjects(p1FP2AspList);
		
		houseSpinner.setBounds(444, 6, 76, 20);
		jp.add(houseSpinner);
		
		periodCombo.setBounds(444, 32, 76, 20);
		jp.add(periodCombo);
		
		// The empty first entry stands for no relative house; addShebangs skips the ruler lookup
		// when it is selected.
		relativeHouseCombo.addItem("");
		relativeHouseCombo.setBounds(570, 73, 76, 20);
		jp.add(thresholdSpinner);

		JLabel lblNewLabel = new JLabel("Relative To");
		lblNewLabel.setBounds(566, 59, 80, 14);
		
		thresholdSpinner.setBounds(474, 116, 46, 20);
		JLabel lblNewLabel_1 = new JLabel("Threshold");
		lblNewLabel_1.setBounds(449, 97, 69, 20);
		jp.add(lblNewLabel_1);
		List<String> houseList = new ArrayList<String>();
		// The spinner starts with an empty entry ahead of the house names from Util.houses.
		houseList.add("");
		
		for(String h: Util.houses){
			houseList.add(h);
			relativeHouseCombo.addItem(h);
		}
		RolloverSpinnerListModel spinnerModel = new RolloverSpinnerListModel(houseList);
		houseSpinner.setModel(spinnerModel);
		List<String> thresholdList = new ArrayList<String>();
		thresholdList.add("0 ");
		thresholdList.add("1 ");
		thresholdList.add("2 ");
		thresholdList.add("3 ");
		thresholdList.add("4 ");
		thresholdList.add("5 ");

		RolloverSpinnerListModel thresholdModel = new RolloverSpinnerListModel(thresholdList);
		chckbxFullInterval.setBounds(440, 62, 85, 23);
		jp.add(chckbxFullInterval);
		
		JScrollPane joinScrollPane = new JScrollPane(houseJoinList);
		joinScrollPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "House Joins", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		joinScrollPane.setBounds(523, 6, 388, 145);
		jp.add(joinScrollPane);
		
		JScrollPane scrollPane = new JScrollPane(rulerJoinList);
		scrollPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Ruler Joins", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		scrollPane.setBounds(565, 163, 388, 145);
		jp.add(scrollPane);
		
		// Each control re-runs addShebangs with the current values of all four controls, so the
		// filters always combine.
		houseSpinner.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				addShebangs(houseSpinner.getValue().toString(), periodCombo.getSelectedItem().toString(), relativeHouseCombo.getSelectedItem().toString(),
						thresholdSpinner.getValue().toString());
			}
		});
		
		// JComboBox reports both the deselected old item and the newly selected one, so this runs
		// twice on each change. The later call, carrying the new item, decides what is shown.
		relativeHouseCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				addShebangs(houseSpinner.getValue().toString(), periodCombo.getSelectedItem().toString(), e.getItem().toString(),
						thresholdSpinner.getValue().toString());
			}
		});
		
		periodCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				addShebangs(houseSpinner.getValue().toString(), e.getItem().toString(), relativeHouseCombo.getSelectedItem().toString(),
						thresholdSpinner.getValue().toString());
			}
		});
		
		thresholdSpinner.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				addShebangs(houseSpinner.getValue().toString(), periodCombo.getSelectedItem().toString(), relativeHouseCombo.getSelectedItem().toString(),
						thresholdSpinner.getValue().toString());
			}
		});
		
		// Join borders use orange for house-versus-point titles and a darker orange for
		// ruler-versus-point titles; aspect borders use magenta and red in the same pattern.
		hFP0JoinBorder.setTitleColor(Color.orange);
		hFP0JoinBorder.setTitleFont(new Font("Arial", Font.BOLD, 14));
		hFP1JoinBorder.setTitleColor(Color.orange);
		hFP2JoinBorder.setTitleColor(Color.orange);
		p1FP0JoinBorder.setTitleColor(new Color(204,102,0));
		p1FP1JoinBorder.setTitleColor(new Color(204,102,0));
		p1FP2JoinBorder.setTitleColor(new Color(204,102,0));
		
		hFP0AspBorder.setTitleColor(Color.magenta);
		hFP1AspBorder.setTitleColor(Color.magenta);
		hFP2AspBorder.setTitleColor(Color.magenta);
		p1FP0AspBorder.setTitleColor(Color.red);
		p1FP1AspBorder.setTitleColor(Color.red);
		p1FP2AspBorder.setTitleColor(Color.red);
	}

	/**
	 * Gives a join or aspect list the click handler and the dd.MM.yyyy interval renderer.
	 */
	private void addObjects(JList list) {
		list.addMouseListener(ma);
		list.setCellRenderer(intervalRenderer);
	}
	
	/**
	 * Rebuilds activationAndFeatureListModel from the cache. A shebang is kept when it belongs to
	 * the chosen house (or to any house if the name maps to -1), passes afr.countValid for the
	 * threshold, matches the selected activation's planets and the selected feature, and, unless
	 * the period is Natal, overlaps the period or the full-interval box is ticked. The threshold
	 * goes through Integer.parseInt, so non-numeric text throws NumberFormatException.
	 */
	public void addShebangs(String house, String period, String relativeHouse, String threshold){
		int thresholdInt = Integer.parseInt(threshold);
		Set<Integer> relativeHouseRulers = new HashSet<Integer>();
		if(!relativeHouse.equals("")){
			PlanetDegree pd = pfd.getHouseByName(PlanetDegree.getPlanetForString(relativeHouse));
			if(pd != null){
				for(PlanetWithRelations pwr: pfd.houseVsRulersMap.get(pd)){
					relativeHouseRulers.add(pwr.planet.getName());
				}
			}
		}
		
		//find activation planets with which to filter
		int selectedActivationP1 = -1;
		// Both planets stay -1 when no activation is selected in activationPanel, and -1 is what
		// matchesActivationPlanets receives in that case.
		int selectedActivationP2 = -1;
		int activationIndex = activationPanel.natalActivationsList.getSelectedIndex();
		if(activationIndex != -1){
			Activation selectedActivation = (Activation)activationPanel.natalActivationsListModel.getElementAt(activationIndex);
			selectedActivationP1 = selectedActivation.planet1;
			selectedActivationP2 = selectedActivation.planet2;
		}
		int featureIndex = activationPanel.featuresList.getSelectedIndex();
		ExtendedFeature ef = null;
		if(featureIndex != -1){
			ef = (ExtendedFeature)activationPanel.featuresListModel.getElementAt(featureIndex);
		}
		// Runs only while the cache is empty. Each entry gets calculateInterval before being
		// stored, because the filters below read activationInterval.
		if(allShebangs.isEmpty()){
			for(int i = 0; i < activationAndFeatureListModel.getSize(); i++){
				Shebang2 she = (Shebang2)activationAndFeatureListModel.get(i);
				she.calculateInterval();
				allShebangs.put(she.afr.activationHouse, she);
			}
		}
		// Example: the period "20 - 30" yields birth plus 20 years to birth plus 30 years. "Natal"
		// and "All" yield birth to birth plus 80 years.
		Interval exclusionInterval = getExclusionInterval(period);
		// The model is cleared only after the cache exists; clearing it first would leave nothing
		// to cache on the first run.
		activationAndFeatureListModel.removeAllElements();
		List<Shebang2> list = allShebangs.get(Util.getHouseName(house));
		// For -1 a fresh list of all values is built, so the sort below leaves the cache untouched
		// in that case.
		if(Util.getHouseName(house) == -1)
			list = new ArrayList<Shebang2>(allShebangs.values());
		// The list from the multimap is a live view, so for a house this sort also reorders the
		// shebangs stored in allShebangs.
		Collections.sort(list,Shebang2.intervalComparator);
		
		// Joda's overlaps counts intervals that only touch at an end as not overlapping. A shebang
		// whose interval ends exactly at birth plus 20 years is therefore dropped from "20 - 30"
		// unless the box is ticked.
		if(!period.equalsIgnoreCase("Natal")){
			for(Shebang2 bang : list){
				if((bang.activationInterval.overlaps(exclusionInterval) || chckbxFullInterval.isSelected()) && bang.afr.countValid(thresholdInt) && bang.matchesActivationPlanets(selectedActivationP1, selectedActivationP2)
						&& bang.matchesFeature(ef)){
					activationAndFeatureListModel.addElement(bang);
				}
			}
		} else {
			for(Shebang2 bang : list){
				if(bang.afr.countValid(thresholdInt) && bang.matchesActivationPlanets(selectedActivationP1, selectedActivationP2)
						&& bang.matchesFeature(ef)){
					activationAndFeatureListModel.addElement(bang);
				}
			}
		}
	}
	
	/**
	 * Shared click handler that dispatches on the selected value. An EventInterval from the
	 * activation-period list refreshes every join and aspect pane. One from the house or ruler
	 * join list recomputes activation periods over that interval. A Shebang2 becomes the current
	 * shebang.
	 */
	MouseAdapter ma = new MouseAdapter(){
		public void mouseClicked(MouseEvent e) {
			Object obj = ((JList)e.getSource()).getSelectedValue();
			if(obj instanceof EventInterval){
				EventInterval i = (EventInterval)obj;
				if(i != null){
					// Activation periods and house or ruler joins are filled only after a shebang
					// is clicked, so shebang is set whenever these branches run.
					if(e.getSource() == activationPeriodsList){
						Interval ix = getExclusionInterval();
						modifyTitles(i);
						processInterval(i, (JList) e.getSource(), ix);
						processIntervalForAsp(i, (JList) e.getSource());
					}
					if(e.getSource() == houseJoinList || e.getSource() == rulerJoinList){
						populateActivations(i.interval, i.interval);
					}
				}
			} else if (obj instanceof Shebang2){
				// Stored before shebangSelected runs, because that method and all later drill-down
				// steps read this field.
				shebang = (Shebang2)obj;
				shebangSelected();
			}
		}

	};
	
	/**
	 * The Shebang2 most recently clicked; every join, aspect and title computation reads its afr
	 * fields.
	 */
	private Shebang2 shebang;
	
	/**
	 * Shebang2 computes its enhancedActivations for the two intervals, then this copies them into
	 * the list, replacing earlier entries.
	 */
	private void populateActivations(Interval activationInterval, Interval exclusionInterval){
		shebang.computeEnhancedActivations(activationInterval, exclusionInterval);
		activationPeriodsListModel.removeAllElements();
		for(EventInterval ei: shebang.enhancedActivations){
			activationPeriodsListModel.addElement(ei);
		}
	}
	
	/**
	 * Fills activation periods, then collects joins of the activation house with the ruler and
	 * with each of fp0 to fp4, and joins of the ruler with each of fp0 to fp4. A point set to -1
	 * is skipped. The join queries always use the shebang's own activation interval, even when the
	 * full-interval box is ticked.
	 */
	private void shebangSelected() {
		if(shebang == null)
			return;
		Interval exclusionInterval = getExclusionInterval();
		Interval activationInterval = shebang.activationInterval;
		// Ticked box: activation periods are computed over birth to birth plus 80 years instead of
		// the shebang's interval.
		if(chckbxFullInterval.isSelected())
			activationInterval = getMaxInterval();
		populateActivations(activationInterval, exclusionInterval);
		rulerJoinListModel.removeAllElements();
		houseJoinListModel.removeAllElements();
		List<EventInterval> houseJoins = new ArrayList<EventInterval>();
		List<EventInterval> rulerJoins = new ArrayList<EventInterval>();
		houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.ruler, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp0 != -1)
			houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.fp0, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp1 != -1)
			houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.fp1, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp2 != -1)
			houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.fp2, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp3 != -1)
			houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.fp3, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp4 != -1)
			houseJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.activationHouse, shebang.afr.fp4, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp0 != -1)
			rulerJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.ruler, shebang.afr.fp0, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp1 != -1)
			rulerJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.ruler, shebang.afr.fp1, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp2 != -1)
			rulerJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.ruler, shebang.afr.fp2, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp3 != -1)
			rulerJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.ruler, shebang.afr.fp3, shebang.activationInterval, shebang.activationInterval));
		if(shebang.afr.fp4 != -1)
			rulerJoins.addAll(shebang.pdpUtil2.getMatchingJoins(shebang.afr.ruler, shebang.afr.fp4, shebang.activationInterval, shebang.activationInterval));
		
		// Sorting first makes duplicates adjacent in time order, and the first one seen is the one
		// kept.
		Collections.sort(houseJoins,TimeUtil.eventIntervalComparator);
		Collections.sort(rulerJoins,TimeUtil.eventIntervalComparator);
		// Entries are deduplicated by toString, so two intervals with identical text appear once,
		// even if they come from different point pairs. The set is cleared between the house and
		// ruler lists so that each list is deduplicated on its own.
		Set<String> joinStrings = new HashSet<String>();
		for (EventInterval ei : houseJoins) {
			if(!joinStrings.contains(ei.toString())){
				houseJoinListModel.addElement(ei);
				joinStrings.add(ei.toString());
			}
		}
		joinStrings.clear();
		for (EventInterval ei : rulerJoins) {
			if(!joinStrings.contains(ei.toString())) {
				rulerJoinListModel.addElement(ei);
				joinStrings.add(ei.toString());
			}
		}
	}

	/**
	 * Uses whatever period is currently in the combo, so clicks follow the filter the user last
	 * chose.
	 */
	private Interval getExclusionInterval() {
		return getExclusionInterval(periodCombo.getSelectedItem().toString());
	}
	
	private Interval maxInterval = null;
	
	/**
	 * Computed once from birthDate as birth to birth plus 80 years and then reused. A later change
	 * to birthDate does not move it.
	 */
	private Interval getMaxInterval(){
		if(maxInterval == null){
			Calendar c = (Calendar) Calendar.getInstance();
			c.setTimeInMillis(birthDate.getTimeInMillis());
			c.add(Calendar.YEAR, 80);
			maxInterval = new Interval(birthDate.getTimeInMillis(), c.getTimeInMillis());
		}
		return maxInterval;
	}
	
	/**
	 * Example: "40 - 50" splits into "40" and "50", giving birth plus 40 years to birth plus 50
	 * years. Both ends work on clones, so birthDate itself is never shifted.
	 */
	private Interval getExclusionInterval(String period){
		if(!period.contains(" - "))
			return getMaxInterval();
		String [] periods = period.split(" - ");
		int first = Integer.parseInt(periods[0]);
		int second = Integer.parseInt(periods[1]);
		Calendar c1 = (Calendar) birthDate.clone();
		Calendar c2 = (Calendar) birthDate.clone();
		c1.add(Calendar.YEAR, first);
		c2.add(Calendar.YEAR, second);
		return new Interval(c1.getTimeInMillis(), c2.getTimeInMillis());
	}
	
	/**
	 * Retitles the join and aspect borders from the house, the ruler and the interval's two
	 * planets, then hides any pane whose title has an empty name on one side. For "X - " the title
	 * ends with "- ", and for " - Y" it starts with " -".
	 */
	private void modifyTitles(EventInterval ei) {
		// Only the ten panes placed in the panel are registered, so only those are shown or hidden
		// here.
		if(titledBorderMap.isEmpty()){
			titledBorderMap.put(hP1JoinBorder, hP1JoinPane);
			titledBorderMap.put(hFP0JoinBorder, hFP0JoinPane);
			titledBorderMap.put(p1FP0JoinBorder, p1FP0JoinPane);
			titledBorderMap.put(p1FP1JoinBorder, p1FP1JoinPane);
			titledBorderMap.put(hFP1JoinBorder, hFP1JoinPane);
			titledBorderMap.put(hP1AspBorder, hP1AspPane);
			titledBorderMap.put(hFP0AspBorder, hFP0AspPane);
			titledBorderMap.put(hFP1AspBorder, hFP1AspPane);
			titledBorderMap.put(p1FP0AspBorder, p1FP0AspPane);
			titledBorderMap.put(p1FP1AspBorder, p1FP1AspPane);
		}
		
		String house = PlanetDegree.getPlanetNameString(shebang.afr.activationHouse);
		String rlr = PlanetDegree.getPlanetNameString(shebang.afr.ruler);
		String p1 = PlanetDegree.getPlanetNameString(ei.pd1.getName());
		String p2 = PlanetDegree.getPlanetNameString(ei.pd2.getName());
		
		hP1JoinBorder.setTitle(house + " - " + rlr);
		hFP0JoinBorder.setTitle(house + " - " + p1);
		// When both planets are the same, the FP1 join borders keep their previous titles. The FP1
		// aspect borders below are always retitled.
		if(!p1.equals(p2))
			hFP1JoinBorder.setTitle(house + " - " + p2);
		p1FP0JoinBorder.setTitle(rlr + " - " + p1);
		if(!p1.equals(p2))
			p1FP1JoinBorder.setTitle(rlr + " - " + p2);
		hP1AspBorder.setTitle(house + " - " + rlr);
		hFP0AspBorder.setTitle(house + " - " + p1);
		hFP1AspBorder.setTitle(house + " - " + p2);
		p1FP0AspBorder.setTitle(rlr + " - " + p1);
		p1FP1AspBorder.setTitle(rlr + " - " + p2);
		
		for(TitledBorder t : titledBorderMap.keySet()){
			JScrollPane p = titledBorderMap.get(t);
			if(t.getTitle().endsWith("- ") || t.getTitle().startsWith(" -")){
				p.setVisible(false);
			} else {
				p.setVisible(true);
			}
			p.repaint();
		}
	}
	
	/**
	 * Called with the activation-period list, this method calls itself once for each join list,
	 * and the branch matching that list fills its model through computeJoins. The exclusion
	 * interval ix comes from the period combo and is passed on unchanged.
	 */
	private void processInterval(EventInterval i, JList source, Interval ix) {
		EventInterval activationEvt = (EventInterval)activationPeriodsList.getSelectedValue();
		DefaultListModel dlm = (DefaultListModel)source.getModel();
	
		if(source == activationPeriodsList){
			processInterval(i, p1FP0JoinList, ix);
			processInterval(i, p1FP1JoinList, ix);
			processInterval(i, p1FP2JoinList, ix);
			processInterval(i, hP1JoinList, ix);
			processInterval(i, hFP0JoinList, ix);
			processInterval(i, hFP1JoinList, ix);
			processInterval(i, hFP2JoinList, ix);
		}
		if(source == p1FP0JoinList){
			shebang.computeJoins(i.interval, dlm, ix, shebang.afr.ruler, i.pd1.getName());
		}
		// The FP1 join lists are recomputed only when the interval's two planets differ; otherwise
		// they are left as they were.
		if(source == p1FP1JoinList){
			if(i.pd1.getName() != i.pd2.getName()){
				shebang.computeJoins(i.interval, dlm, ix, shebang.afr.ruler, i.pd2.getName());
			}
		}
		if(source == hP1JoinList){
			shebang.computeJoins(i.interval, dlm, ix, shebang.afr.activationHouse, shebang.afr.ruler);
		}
		if(source == hFP0JoinList){
			shebang.computeJoins(i.interval, dlm, ix, shebang.afr.activationHouse, i.pd1.getName());
		}
		if(source == hFP1JoinList){
			if(i.pd1.getName() != i.pd2.getName()){
				shebang.computeJoins(i.interval, dlm, ix, shebang.afr.activationHouse, i.pd2.getName());
			}
		}
	}
	
	/**
	 * Same fan-out as processInterval, but for the aspect lists through computeAsps, without an
	 * exclusion interval.
	 */
	private void processIntervalForAsp(EventInterval i, JList source) {
		EventInterval activationEvt = (EventInterval)activationPeriodsList.getSelectedValue();
		DefaultListModel dlm = (DefaultListModel)source.getModel();
		
		if(source == activationPeriodsList){
			processIntervalForAsp(i, hP1AspList);
			processIntervalForAsp(i, hFP0AspList);
			processIntervalForAsp(i, hFP1AspList);
			processIntervalForAsp(i, hFP2AspList);
			processIntervalForAsp(i, p1FP0AspList);
			processIntervalForAsp(i, p1FP1AspList);
			processIntervalForAsp(i, p1FP2AspList);
		}
		if(source == hP1AspList){
			shebang.computeAsps(i.interval, dlm, shebang.afr.activationHouse, shebang.afr.ruler);
		}
		if(source == hFP0AspList){
			shebang.computeAsps(i.interval, dlm, shebang.afr.activationHouse, i.pd1.getName());
		}
		if(source == hFP1AspList){
			if(i.pd1.getName() != i.pd2.getName()){
				shebang.computeAsps(i.interval, dlm, shebang.afr.activationHouse, i.pd2.getName());
			}
		}
		if(source == p1FP0AspList){
			shebang.computeAsps(i.interval, dlm, shebang.afr.ruler, i.pd1.getName());
		}
		if(source == p1FP1AspList){
			if(i.pd1.getName() != i.pd2.getName()){
				shebang.computeAsps(i.interval, dlm, shebang.afr.ruler, i.pd2.getName());
			}
		}
	}
	
	/**
	 * Day.month.year pattern used for both ends of each interval cell.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Reuses one JLabel for every cell, showing start and end dates separated by a space, in red
	 * when the interval is marked truncated. A null value keeps the previous text and colour.
	 */
	ListCellRenderer<EventInterval> intervalRenderer = new ListCellRenderer<EventInterval>(){
		JLabel l = new JLabel();
		public Component getListCellRendererComponent(JList list,
                EventInterval value, int index, boolean isSelected,
                boolean cellHasFocus) {
            if(value != null){
                l.setText(format.format(value.interval.getStartMillis()) + " " + format.format(value.interval.getEndMillis()));
                if(value.intervalTruncated)
                	l.setForeground(Color.red);
                else
                	l.setForeground(Color.black);
            }
            if (isSelected) {
                l.setBackground(Color.LIGHT_GRAY);
            } else {
                l.setBackground(Color.white);
            }
            // JLabel is transparent by default, so without this the selection and white
            // backgrounds would not be painted.
            l.setOpaque(true);
            return l;
        }
	};
}
