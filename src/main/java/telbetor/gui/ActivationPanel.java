/*
 * Builds a Swing panel that shows a horoscope's activations, features, ruler chains and merged
 * ingress intervals, and narrows those intervals to the planets of a chosen ruler and aspector.
 * init must run first: it sorts and prunes the activations, then generateFeatures fills
 * planetRulerCombo and the three ruler maps, and computeAggregatedIngresses merges ingresses on a
 * worker thread and posts sorted intervals back to the event thread. Picking a ruler refills the
 * aspector combo. Picking an aspector fills the house combos, the aspects label and the filtered
 * interval list, each found by looking up the ruler text joined to the aspector text.
 */
package telbetor.gui;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Activation;
import telbetor.analyse.EventInterval;
import telbetor.analyse.ExtendedFeature;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Relation;
import telbetor.analyse.TimeUtil;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AstroTextLabel;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.joda.time.Interval;

public class ActivationPanel extends JPanel {

	
	public DefaultListModel natalActivationsListModel = new DefaultListModel();
	public DefaultListModel progActivationsListModel = new DefaultListModel();
	public DefaultListModel progOwnershipsListModel = new DefaultListModel();
	public DefaultListModel progAggravationsListModel = new DefaultListModel();
	public DefaultListModel featuresListModel = new DefaultListModel();
	public DefaultListModel rulersListModel = new DefaultListModel();
	AstroTextLabel aspectsLabel = new AstroTextLabel(0);
	ArrayListMultimap<Interval, String> mergedIntervalsAndIngresses;//contains consolidated ingresses for each interval
	ArrayList<Interval> sortedIntervals = new ArrayList<Interval>();
	JComboBox planetRulerCombo = new JComboBox();
	JComboBox aspectorCombo = new JComboBox();
	JComboBox houseProfileCombo = new JComboBox();
	/**
	 * Maps each ruler key shown in planetRulerCombo to the aspector texts offered for it; as a
	 * hash multimap, their order is unspecified and repeated texts collapse into one.
	 */
	HashMultimap<String, String> rulerMap = HashMultimap.create();
	/**
	 * Owned-house strings, keyed by the ruler key followed directly by an aspector text; each
	 * value is one space-padded list of house names, shown as a single combo item.
	 */
	ArrayListMultimap<String, String> rulerOwnedHousesMap = ArrayListMultimap.create();
	/**
	 * Houses that pass findOccupiedHouses for a ruler and aspector, keyed and formatted the same
	 * way as rulerOwnedHousesMap.
	 */
	ArrayListMultimap<String, String> rulerAspectedHousesMap = ArrayListMultimap.create();
	ArrayListMultimap<String, String> houseProfileMap = ArrayListMultimap.create();
	JList featuresList = new JList(featuresListModel);
	public Set<Activation> activations;
	public Set<ExtendedFeature> extendedFeatures;
	List<Activation> natals = new ArrayList<Activation>();
	List<Activation> progressed = new ArrayList<Activation>();
	JList natalActivationsList = new JList();
	JList progActivationsList = new JList();
	JList progAggravationsList = new JList();
	JList progOwnershipsList = new JList();
	JList rulersList = new JList();
	JComboBox ownedHouses = new JComboBox();
	JComboBox aspectedHouses = new JComboBox();
	JList intervalList = new JList();
	JList filteredIntervalList = new JList();
	DefaultListModel intervalListModel = new DefaultListModel();
	DefaultListModel filteredIntervalListModel = new DefaultListModel();
	JList filteredChangesList = new JList();
	DefaultListModel filteredChangesListModel = new DefaultListModel();
	private PDPUtil pdpUtil;
	private PDPUtil2 pdpUtil2;
	private ProfileData pfd;

	
	
	/**
	 * Create the panel.
	 */
	public ActivationPanel() {

		// With no layout manager, each component is placed only by the setBounds call made for it.
		setLayout(null);
		
		
		JScrollPane scrollPane = new JScrollPane(natalActivationsList);
		scrollPane.setViewportBorder(new TitledBorder(null, "Natal Activations", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane.setBounds(0, 3, 205, 127);
		add(scrollPane);
		
		JScrollPane scrollPane_1 = new JScrollPane(progOwnershipsList);
		scrollPane_1.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Progressed Ownerships", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_1.setBounds(206, 3, 399, 156);
		add(scrollPane_1);
		
		natalActivationsList.setCellRenderer(ActivationPanelHelper.eventRenderer);
		progActivationsList.setCellRenderer(ActivationPanelHelper.stringRenderer);
		progOwnershipsList.setCellRenderer(ActivationPanelHelper.eventRenderer);
		featuresList.setCellRenderer(ActivationPanelHelper.featureRenderer);
		intervalList.setCellRenderer(ActivationPanelHelper.intervalRenderer);
		rulersList.setCellRenderer(ActivationPanelHelper.stringRenderer);
		natalActivationsList.setModel(natalActivationsListModel);
		progActivationsList.setModel(progActivationsListModel);
		progAggravationsList.setModel(progAggravationsListModel);
		progOwnershipsList.setModel(progOwnershipsListModel);
		rulersList.setModel(rulersListModel);
		intervalList.setModel(intervalListModel);
		progAggravationsList.setCellRenderer(ActivationPanelHelper.eventRenderer);
		filteredChangesList.setModel(filteredChangesListModel);
		filteredIntervalList.setModel(filteredIntervalListModel);
		filteredChangesList.setCellRenderer(ActivationPanelHelper.intervalRenderer);
		filteredIntervalList.setCellRenderer(ActivationPanelHelper.stringRenderer);
	
		JScrollPane scrollPane_2 = new JScrollPane(featuresList);
		scrollPane_2.setViewportBorder(new TitledBorder(null, "Features", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_2.setBounds(0, 130, 205, 150);
		
		JButton btnGenerate = new JButton("Generate");
		btnGenerate.setBounds(0, 600, 117, 29);
		add(btnGenerate);
		
		
		JScrollPane scrollPane_4 = new JScrollPane(progActivationsList);
		scrollPane_4.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Progressed Changes", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_4.setBounds(391, 159, 214, 150);
		add(scrollPane_4);
		
		JScrollPane scrollPane_3 = new JScrollPane(progAggravationsList);
		scrollPane_3.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Progressed Aggravations", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_3.setBounds(206, 309, 398, 166);
		
		JScrollPane scrollPane_5 = new JScrollPane(rulersList);
		scrollPane_5.setViewportBorder(new TitledBorder(null, "Rulerships", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_5.setBounds(0, 304, 205, 298);

		planetRulerCombo.setBounds(5, 131, 197, 27);
		add(planetRulerCombo);
		
		aspectorCombo.setBounds(5, 159, 191, 27);
		add(aspectorCombo);
		
		planetRulerCombo.setRenderer(ActivationPanelHelper.stringRenderer);
		aspectorCombo.setRenderer(ActivationPanelHelper.stringRenderer);
		
		ownedHouses.setBounds(5, 188, 189, 27);
		add(ownedHouses);
		
		aspectedHouses.setBounds(5, 216, 191, 27);
		add(aspectedHouses);
		
		aspectsLabel.setOpaque(true);
		aspectsLabel.setBackground(new Color(255, 250, 205));
		aspectsLabel.setBounds(3, 269, 200, 53);
		add(aspectsLabel);
		
		JScrollPane scrollPane_6 = new JScrollPane(intervalList);
		scrollPane_6.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Intervals", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_6.setBounds(206, 159, 183, 150);
		add(scrollPane_6);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(5, 320, 779, 2);
		add(separator);
		
		JScrollPane scrollPane_7 = new JScrollPane(filteredIntervalList);
		scrollPane_7.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Filtered Intervals", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_7.setBounds(5, 326, 331, 150);
		add(scrollPane_7);
		
		JScrollPane scrollPane_8 = new JScrollPane(filteredChangesList);
		scrollPane_8.setViewportBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Filtered Changes", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		scrollPane_8.setBounds(348, 326, 129, 150);
		add(scrollPane_8);
		
		houseProfileCombo.setBounds(5, 243, 191, 27);
		add(houseProfileCombo);
		
		
		
		btnGenerate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		ListSelectionListener listener = new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Only the settled selection is handled. An empty selection looks up null, which
				// ArrayListMultimap answers with an empty list, so Progressed Changes is just
				// cleared.
				if(e.getValueIsAdjusting() == false) {
					List<String> vals = mergedIntervalsAndIngresses.get((Interval)intervalList.getSelectedValue());
					progActivationsListModel.clear();
					for (String v : vals) {
						progActivationsListModel.addElement(v);
					}
				}
			}
		};
		intervalList.addListSelectionListener(listener);
		
		final ItemListener aspectorComboListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A change of choice fires DESELECTED for the old item and SELECTED for the new
				// one; acting only on SELECTED refreshes once per change.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					fillAspectedHouses();
					filterIntervals();
				}
			}
		};
		aspectorCombo.addItemListener(aspectorComboListener);
		
		ItemListener planetRulerComboListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					// The aspector listener is detached while the combo is refilled, because
					// removeAllItems and the first addItem change the selection and would
					// otherwise call fillAspectedHouses and filterIntervals on a half-built list.
					// After reattaching, both run for the first aspector, as when the user picks
					// one.
					aspectorCombo.removeItemListener(aspectorComboListener);
					aspectorCombo.removeAllItems();
					aspectedHouses.removeAllItems();
					// A key with no aspectors leaves the combo empty and its selection null, which
					// the check below handles.
					for(String val : rulerMap.get(e.getItem().toString())) {
						aspectorCombo.addItem(val);
					}
					aspectorCombo.addItemListener(aspectorComboListener);
					if(aspectorCombo.getSelectedItem() != null) {
						fillAspectedHouses();
						filterIntervals();
					}
				}
			}
		};
		planetRulerCombo.addItemListener(planetRulerComboListener);
	}

	/**
	 * The aspected-house combo is refilled before showAspects runs, because adding the first item
	 * to an empty combo selects it and showAspects reads that selection. Both lookups use the
	 * ruler text concatenated with the aspector text, the same key that computeOwnedHouses and
	 * findOccupiedHouses store under.
	 */
	private void fillAspectedHouses() {
		aspectedHouses.removeAllItems();
		String plntRlrStr = planetRulerCombo.getSelectedItem().toString();
		String aspctrRlrStr = aspectorCombo.getSelectedItem().toString();
		ownedHouses.removeAllItems();
		for(String val : rulerOwnedHousesMap.get(plntRlrStr+aspctrRlrStr)) {
			ownedHouses.addItem(val);
		}
		for (String h : rulerAspectedHousesMap.get(plntRlrStr+aspctrRlrStr)) {
			aspectedHouses.addItem(h);
		}
		showAspects();
	}
	
	
	/**
	 * Collects the planets named in the selected ruler and aspector texts and the houses in the
	 * selected aspected-house item. From AspectFinder's active aspect maps it then lists each of
	 * those houses aspected by one of the planets, and each planet pair with both planets in the
	 * set.
	 */
	private void showAspects() {
		String rlrDisp = planetRulerCombo.getSelectedItem().toString();
		String aspectors = aspectorCombo.getSelectedItem().toString();
		String houses = (aspectedHouses.getSelectedItem() == null) ? "" : aspectedHouses.getSelectedItem().toString();
		Set<Integer> plnts = new HashSet<Integer>();
		Set<Integer> housesInt = new HashSet<Integer>();
		// Braces, brackets and arrows are stripped so that only planet names remain. The ruler
		// text runs its dispositees together ("C {AE} -B"), so it is read letter by letter.
		rlrDisp = rlrDisp.replace("{", "").replace("}", "").replace("-", "").replace(" ", "");
		aspectors = aspectors.replace("[", "").replace("]", "").replace("-->", "");
		for(char c : rlrDisp.toCharArray()) {
			plnts.add(Util.getPlanetName(String.valueOf(c)));
		}
		for(String s : aspectors.split(" ")) {
			plnts.add(Util.getPlanetName(s));
		}
		// One combo item is a whole space-separated house list, so a single selection yields
		// several houses.
		for(String s : houses.split(" ")) {
			housesInt.add(Util.getHouseName(s));
		}
		String asps = "";
		for (int h : housesInt) {
			if(AspectFinder.activeHouseAsps.keySet().contains(h)) {
				for(int p : AspectFinder.activeHouseAsps.get(h)) {
					if(plnts.contains(p)) {
						asps += Util.getPlanetName(p) + "-" + Util.getPlanetName(h)+ "    ";
					}
				}
			}
		}
		
		for (int p : AspectFinder.activePlanetAsps.keySet()) {
			for (int value : AspectFinder.activePlanetAsps.get(p)) {
				if(plnts.contains(p) && plnts.contains(value)) {
					asps += Util.getPlanetName(p) + "-" + Util.getPlanetName(value)+ "      ";
				}
			}
		}
		aspectsLabel.setText(asps);
	}
	private String horoscopeName = "";
	public ShebangPanel shebangPanel;
	
	/**
	 * Replaces the panel's data for a new horoscope. It has to run before any combo selection,
	 * because it sets pfd and clears the maps and lists that the listeners and filterIntervals
	 * read.
	 */
	public void init(String horoscopeName, Set<Activation> activations, Set<ExtendedFeature> extendedFeatures, PDPUtil pdpUtil, PDPUtil2 pdpUtil2, ProfileData pfd) {
		this.horoscopeName = horoscopeName;
		this.pdpUtil = pdpUtil;
		this.pdpUtil2 = pdpUtil2;
		this.pfd = pfd;
		this.extendedFeatures = extendedFeatures;
		this.activations = activations;
		
		natals.clear();
		progressed.clear();
		featuresListModel.clear();
		natalActivationsListModel.clear();
		progActivationsListModel.clear();
		progOwnershipsListModel.clear();
		rulerMap.clear();
		rulerOwnedHousesMap.clear();
		rulerAspectedHousesMap.clear();
		sortedIntervals.clear();
		intervalListModel.clear();
		for (Activation activation : activations) {
			if(activation.natalActivation) {
				natals.add(activation);
			}
			else {
				progressed.add(activation);
			}
		}
		ArrayList<Activation> toRemove = new ArrayList<Activation>();//List of progressed activations to remove
		ArrayList<Activation> toAdd = new ArrayList<Activation>();//List of progressed activations to add
		//Test for multiple activations of same planets and remove them
		for (int i = 0; i< progressed.size(); i++) {
			for (int j = i+1; j < progressed.size(); j++) {
				Activation a = progressed.get(i);
				Activation b = progressed.get(j);
				if(a.samePlanets(b)) {
					if(a.interval.contains(b.interval)) {
						toRemove.add(b);
					}
					else if(b.interval.contains(a.interval)) {
						toRemove.add(a);
					}
					else if(a.interval.abuts(b.interval) || b.interval.abuts(a.interval)) {
						//remove b and extend a to cover both intervals
						toRemove.add(b);
						a.interval = new Interval(a.interval.getStartMillis() < b.interval.getStartMillis() ? a.interval.getStartMillis() : b.interval.getStartMillis(),
								a.interval.getEndMillis() > b.interval.getEndMillis() ? a.interval.getEndMillis() : b.interval.getEndMillis());
					}
				}
			}
		}
		// Removal waits until the scan ends so the indexes i and j stay valid throughout it.
		for(Activation a : toRemove) {
			progressed.remove(a);
		}
		for(Activation a : toAdd) {
			progressed.add(a);
		}
		ArrayList<ExtendedFeature> featuresToRemove = new ArrayList<ExtendedFeature>();
		//Remove features already covered by natal activations
		for(Activation a : natals) {
			for(ExtendedFeature f : extendedFeatures) {
				if(a.samePlanets(f)) {
					featuresToRemove.add(f);
				}
			}
		}
		for(ExtendedFeature f : featuresToRemove) {
			extendedFeatures.remove(f);
		}
		
		// Both lists are ordered by interval start; Collections.sort is stable, so activations
		// with equal starts keep their collected order.
		Collections.sort(natals, activationComparator);
		Collections.sort(progressed, activationComparator);
		
		for (Activation a : natals) {
			natalActivationsListModel.addElement(a);
		}
		// Only progressed activations whose two planets are the same are listed as ownerships.
		for (Activation a : progressed) {
			if(a.planet1 == a.planet2) {
				progOwnershipsListModel.addElement(a);
			}
		}
		for(ExtendedFeature ef : extendedFeatures) {
			if(ef.dispositees.contains(ef.ruler) && ef.dispositees.size() == 1) {//Ruler is in mutual aspect only. Dont add to UI
				continue;
			}
			featuresListModel.addElement(ef);
		}
		// generateFeatures needs pfd, set above. loadIngresses returns at once, and the interval
		// list fills later from the worker thread.
		generateFeatures();
		loadIngresses();
	}
	
	private void loadIngresses() {
		progActivationsListModel.clear();
		computeAggregatedIngresses();
	}
	/**
	 * For each planet and each of its dispositors holding SIGN_RULER, builds a key of the planet
	 * letter, its sign dispositees in braces and the dispositor after a dash, as in "C {AE} -B",
	 * or "C -B" when none match. Each aspector not already in the key either shares that
	 * dispositor and joins one bracketed list, or gets one rulerMap entry per path from the
	 * dispositor to it. The maps are filled before addItem, because adding the first item to the
	 * emptied combo selects it and runs the ruler listener at once.
	 */
	private void generateFeatures() {
		planetRulerCombo.removeAllItems();
		
		for (int plnt : Computations.allPlanets) {
			for(PlanetWithRelations dispositor : pfd.planetVsDispositorsMap.get(pfd.getPlanetByName(plnt))) {
				if(!dispositor.relations.contains(Relation.SIGN_RULER)) {
						continue;
				}
				String key = Util.getPlanetName(plnt);
				HashSet<Integer> dispMatched = new HashSet<Integer>();
				//concat dispositees
				String dispositees = "{";
				for(PlanetWithRelations dispositee : pfd.planetVsDispositeesMap.get(pfd.getPlanetByName(plnt))) {
					if(dispositee.relations.contains(Relation.DISPOSITEE_BY_SIGN)) {
						dispositees += Util.getPlanetName(dispositee.planet.getName());
						dispMatched.add(dispositee.planet.getName());
					}
				}
				// The string is just "{" when no dispositee matched, so braces are written only
				// around a non-empty group.
				if(dispositees.length() > 1) {
					key += " " + dispositees +"}";
				}
				key += " -" +Util.getPlanetName(dispositor.planet.getName());
				String matchingAspctrs = "[";
				//concat the matching aspector
				for(PlanetWithRelations aspctr : pfd.planetVsAspectorsMap.get(pfd.getPlanetByName(plnt))) {
					// Planets already in the key, such as the dispositor or a dispositee, are not
					// offered again as aspectors.
					if(key.contains(Util.getPlanetName(aspctr.planet.getName()))) {
						continue;
					}
					boolean dispMatch = false;
					for(PlanetWithRelations aspctrsDispstr : pfd.planetVsDispositorsMap.get(aspctr.planet)) {
						if(aspctrsDispstr.planet.getName() == dispositor.planet.getName()) {
							dispMatch = true;
							break;
						}
					}
					if(dispMatch) {
						matchingAspctrs += Util.getPlanetName(aspctr.planet.getName())+ " ";
						dispMatched.add(aspctr.planet.getName());
					}
					else {
						//attach all the aspectors involved 
						HashSet<Integer> matched = new HashSet<Integer>();
						matched.addAll(dispMatched);
						for(String path : pfd.findPath(dispositor.planet.getName(), aspctr.planet.getName())) {
								rulerMap.put(key, Util.getPlanetName(aspctr.planet.getName())+" --> "+path);
								for (String p : path.split(" ")) {
									if(p.trim().length() > 0) {
										matched.add(Util.getPlanetName(p.trim()));
									}
								}
								// The text after "!" is the same string put in rulerMap, so the
								// key stored with "!" dropped equals the ruler key plus the
								// aspector item that fillAspectedHouses looks up.
								computeOwnedHouses(plnt, dispositor.planet.getName(), aspctr.planet.getName(), matched, key+"!"+Util.getPlanetName(aspctr.planet.getName())+" --> "+path);
							
						}
					}
				}
				if(matchingAspctrs.length() > 1) {
					rulerMap.put(key, matchingAspctrs+"]");
					// Aspector -1 marks the bracketed group, for which findOccupiedHouses tests
					// only the ruler planet.
					computeOwnedHouses(plnt, dispositor.planet.getName(), -1, dispMatched, key+"!"+matchingAspctrs+"]");
				}
				planetRulerCombo.addItem(key);
			}
		}
		
	}
	
	/**
	 * Builds one string of every house ruled by the planet, its dispositor or any planet in the
	 * set, each name padded with spaces and added once, so a house ruled by several of them still
	 * appears once. It is stored under the key with "!" removed, then handed to
	 * findOccupiedHouses, which splits the key at "!" into its ruler and aspector parts; the
	 * aspector argument is used only there.
	 */
	private void computeOwnedHouses(final int plnt,final int dispositor, final int aspector , HashSet<Integer> matchingAspctrSet, String key) {
		//Collect houses ruled by the planet, its dispositor and each of the matching aspectors
		String ownedHouses = "";
		for (int house : Computations.houses) {
			if(pfd.inRulership(plnt, house, false)) {
				String h = " " + Util.getHouseName(house)+" ";
				if(!ownedHouses.contains(h))
					ownedHouses += h;
			}
			if(pfd.inRulership(dispositor, house, false)) {
				String h = " " + Util.getHouseName(house)+" ";
				if(!ownedHouses.contains(h))
					ownedHouses += h;
			}
			for(int p : matchingAspctrSet) {
				if(pfd.inRulership(p, house, false)) {
					String h = " " + Util.getHouseName(house) + " ";
					if(!ownedHouses.contains(h))
						ownedHouses += h;
				}
			}
		}
		rulerOwnedHousesMap.put(key.replace("!", ""), ownedHouses);
		findOccupiedHouses(plnt, aspector, key.split("!")[0], key.split("!")[1], ownedHouses);
		
	}
	
	/**
	 * Keeps those owned houses that the ruler planet joins or rules, navamsa included; when an
	 * aspector is given, it must also join, rule or aspect the house. With aspector -1 the planet
	 * test alone decides. The result is stored under the ruler text plus aspector text, matching
	 * rulerOwnedHousesMap.
	 */
	private void findOccupiedHouses(int plnt, int aspector, String planetDisp, String aspctrs, String houses) {
		List<Integer> housesList = new ArrayList<Integer>();
		// Splitting the padded string also yields empty pieces; only pieces that getHouseName maps
		// to an id other than -1 are kept.
		for (String houseName : houses.split(" ")) {
			int houseId = Util.getHouseName(houseName);
			if(houseId != -1) {
				housesList.add(houseId);
			}
		}
		
		String plnts = planetDisp.replace("[", "").replace("]", "").replace("{", "").replace("}", "").
				replace("-->", "").replace("-", "").replace(" ", "");
		HashSet<String> set = new HashSet<String>();
		for(char c : plnts.toCharArray()) {
			set.add(c+"");
		}
		set.remove(Util.getPlanetName(plnt));
		if(aspector != -1)
			set.remove(Util.getPlanetName(aspector));
		String aspectedHouses = "";
		for (int h : housesList) {
			boolean plntCheck = false;
			boolean aspectorCheck = false;
			if(pfd.join(h, plnt, false) || pfd.inRulershipIncludeNavamsa(h, plnt, false)) {
				plntCheck = true;
			}
			if(aspector != -1 && (pfd.join(h, aspector, false) || pfd.inRulershipIncludeNavamsa(h, aspector, false) || pfd.inAspect(h, aspector, false))) {
				aspectorCheck = true;
			}
			if(plntCheck && aspectorCheck) {
				String hn = " " + PlanetDegree.getPlanetNameString(h)+" ";
				if(!aspectedHouses.contains(hn))
					aspectedHouses += hn;
				continue;
			}
			if(plntCheck && aspector == -1) {
				String hn = " " + PlanetDegree.getPlanetNameString(h)+" ";
				if(!aspectedHouses.contains(hn))
					aspectedHouses += hn;
			}
		}
		rulerAspectedHousesMap.put(planetDisp+aspctrs,aspectedHouses);
		
	}
	
	/**
	 * Runs the merge on a new thread so the event thread is not held up, and touches the Swing
	 * models and shared fields only inside invokeLater. It appends to sortedIntervals and
	 * intervalListModel, which init clears beforehand. Any exception is printed and the interval
	 * list is left as it was.
	 */
	public void computeAggregatedIngresses() {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayListMultimap<String, Interval> input = ArrayListMultimap.create();
					int count = 0;
					long time = System.currentTimeMillis();
					for(EventInterval ei : pdpUtil2.ingresses.values()) {
						if(ei.isMoonNavamsa())
							continue;
						// Ingresses whose first point is a house are skipped along with Moon
						// navamsa ones; count grows only for the kept ones.
						if(ei.pd1.isHouse()) {
							continue;
						}
						// The interval-free text is the key, so repeated ingresses of the same
						// kind gather their intervals under one entry before performMerge.
						input.put(ei.toUIStringNoInterval(), ei.interval);
						count++;
						// The loop stops at the 1500th kept ingress, so at most 1500 entries reach
						// performMerge.
						if(count==1500) {
							System.err.println("Ingresses excluding Moon navamsa are greater than 1500");
							break;
						}
					}
					TimeUtil util = new TimeUtil();
					final ArrayListMultimap<Interval, String> merged = util.performMerge(input);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The merged map is published here, on the event thread, because the
							// selection listener and filterIntervals read it there.
							mergedIntervalsAndIngresses = merged;
							for(Interval i : mergedIntervalsAndIngresses.keySet()) {
								sortedIntervals.add(i);
							}
							Collections.sort(sortedIntervals, TimeUtil.intervalComparator);
							for(Interval i : sortedIntervals) {
								intervalListModel.addElement(i);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Gathers the planet letters of the selected ruler and aspector, then writes one row per
	 * sorted interval: its text and the sorted list of "P-D" pairs from that interval's ingresses
	 * whose planet and dispositor were both gathered. Intervals with no match still get a row,
	 * ending in "[]". It reads mergedIntervalsAndIngresses, which is set only once the worker's
	 * merge has been posted.
	 */
	public void filterIntervals() {
		filteredIntervalListModel.clear();
		String rlrs = planetRulerCombo.getSelectedItem().toString();
		String aspctrs = aspectorCombo.getSelectedItem().toString();
		// The ruler text runs its dispositees together ("C {AE} -B"), so it is read letter by letter.
		rlrs = rlrs.replace("-", "").replace("{", "").replace("}", "").replace(" ", "");
		aspctrs = aspctrs.replace("-->", "").replace("[", "").replace("]", "");
		HashSet<String> plnts = new HashSet<String>();
		for(char c : rlrs.toCharArray()) {
			plnts.add(String.valueOf(c));
		}
		for(String r : aspctrs.split(" ")) {
			if(r.trim().isEmpty())
				continue;
			plnts.add(r.trim());
		}
		
		for(Interval i : sortedIntervals) {
			ArrayList<String> toAdd = new ArrayList<String>();
			for(String s : mergedIntervalsAndIngresses.get(i)) {
				// The ingress text is read by position: its first character is the planet, and the
				// part after "->" is the dispositor, which may be two letters. For "A->{BC}" with
				// A and C gathered, disp is B and disp2 is C, so "A-C" is added; the first
				// dispositor wins when both match.
				String plnt = s.substring(0,1);
				String disp = s.split("->")[1].replace("{", "").replace("}", "").trim();
				String disp2 = "";
				if(disp.length() == 2) {
					disp2 = disp.substring(1,2);
					disp = disp.substring(0,1);
				}
				if(plnts.contains(plnt)) {
					
					if(plnts.contains(disp)) {
						toAdd.add(plnt+"-"+disp);
					}
					else if(plnts.contains(disp2)) {
						toAdd.add(plnt+"-"+disp2);
					}
				}
			}
			Collections.sort(toAdd);
			
			filteredIntervalListModel.addElement(EventInterval.getIntervalStr(i)+" "+toAdd);
		}
	}
	/**
	 * Orders activations by interval start, earliest first; equal starts compare as 0.
	 */
	public static Comparator<Activation> activationComparator = new Comparator<Activation>() {

		@Override
		public int compare(Activation o1, Activation o2) {
			return o1.interval.getStart().compareTo(o2.interval.getStart());
		}
	};
}
