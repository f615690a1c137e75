/*
 * Swing panel that turns a loaded natal chart into per-house and per-ruler summaries, a natal
 * profile table and a table of progressed feature items for a chosen house. onNatalDataChange is
 * the entry point. It refills the interval combo from pdpUtil2's normalised ingresses, clears
 * every map, and computes the natal profile and triples. It then applies the selected interval's
 * ingresses to the triples, builds progressed items per house, and replays the house listener.
 * Choosing a house fills the ruler combo and the six labels from the shared maps and loads that
 * house's items into the lower table. The triples must exist before any interval is processed,
 * which fixes the order of these calls.
 */
package telbetor.gui.featurestable;

import static telbetor.analyse.Util.getHouseName;
import static telbetor.analyse.Util.getPlanetName;
import static telbetor.analyse.Util.houses;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.EventInterval;
import telbetor.analyse.Ingress;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.ProfileData;
import telbetor.analyse.TimeUtil;
import telbetor.gui.HoroscopeDataChangeListener;
import telbetor.gui.eventstable.AstroTextLabel;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.joda.time.Interval;

/**
 * Only natal changes update the panel; the progressed-data callback does nothing.
 */
public class FeaturesPanelBak extends JPanel implements HoroscopeDataChangeListener {
		
	/**
	 * The house combo lists the entries of Util.houses after a leading empty entry; the ruler
	 * combo is refilled each time the house selection changes.
	 */
	DefaultComboBoxModel houseComboModel = new DefaultComboBoxModel(); 
	JComboBox houseCombo = new JComboBox(houseComboModel);
	DefaultComboBoxModel rulerComboModel = new DefaultComboBoxModel(); 
	JComboBox rulerCombo = new JComboBox(rulerComboModel);
	
	JPanel topPanel = new JPanel();
	JPanel houseAndRlrPanel = new JPanel(); 
	JPanel bottomPanel = new JPanel();
	
	AstroTextLabel houseCloseAspectors = new AstroTextLabel(JLabel.CENTER);
	AstroTextLabel houseWideAspectors = new AstroTextLabel(JLabel.CENTER);
	AstroTextLabel houseOccupants = new AstroTextLabel(JLabel.CENTER);
	AstroTextLabel rulerCloseAspectors = new AstroTextLabel(JLabel.CENTER);
	AstroTextLabel rulerWideAspectors = new AstroTextLabel(JLabel.CENTER);
	AstroTextLabel rulerOccupants = new AstroTextLabel(JLabel.CENTER);
	
	/**
	 * House number to ruler planet names, one entry per sign ruler of the cusp that is not -1,
	 * filled by computeNatalProfile.
	 */
	ArrayListMultimap<Integer, String> houseRulerMap = ArrayListMultimap.create(); 
	/**
	 * House number to the FeatureItems cloned per "->" ingress in computeProgressedProfile; the
	 * house listener loads these into the lower table.
	 */
	ArrayListMultimap<Integer, FeatureItem> houseProfiles = ArrayListMultimap.create(); 
	/**
	 * Keyed by the planet that is ruled, with its ruler as the value, in both directions that
	 * isP1RulerOfP2 reports.
	 */
	HashMultimap<Integer, Integer> natalPlanetsVsDisps = HashMultimap.create();
	/**
	 * Close-aspect strings are space-separated planet names, while the wide and occupant strings
	 * are concatenated with no separator.
	 */
	HashMap<Integer, String> houseCloseAspsMap = new HashMap<Integer, String>(); 
	HashMap<Integer, String> houseWideAspsMap = new HashMap<Integer, String>(); 
	HashMap<Integer, String> houseOccsMap = new HashMap<Integer, String>(); 
	
	HashMap<Integer, String> rulerCloseAspsMap = new HashMap<Integer, String>(); 
	HashMap<Integer, String> rulerWideAspsMap = new HashMap<Integer, String>(); 
	HashMap<Integer, String> rulerOccsMap = new HashMap<Integer, String>();
	
	/**
	 * "<<" steps back through the intervals and wraps to the last, while ">>" steps forward and
	 * wraps to the first.
	 */
	JButton tableNavigateRightBtn = new JButton("<<");	
	JButton tableNavigateLeftBtn = new JButton(">>");

	AstroTextLabel natalCyclePane = new AstroTextLabel(JLabel.CENTER);	
	AstroTextLabel nvmsaProfilePane = new AstroTextLabel(JLabel.CENTER);		
		
	private FeaturesTable houseEventsTable = new FeaturesTable();	
	JScrollPane jsp = new JScrollPane(houseEventsTable);

	private NatalProfileTable profileTable = new NatalProfileTable();	
	JScrollPane jsp2 = new JScrollPane(profileTable);
	private Calendar birthDate;	

	/**
	 * Interval to ingresses, replaced on each natal change and read when an interval is processed.
	 */
	HashMultimap<Interval, Ingress> ingressMap;
	/**
	 * Stays null until the first natal change, and computeProgressedFeatureItems iterates it, so
	 * intervals must not be processed before then.
	 */
	List<Triple> triples = null;
	Vector<NatalFeatureItem> natalFeatures; 
	
	public FeaturesPanelBak() {
		setLayout(new BorderLayout());
		
		topPanel.setPreferredSize(new Dimension(100, 240));
		topPanel.setLayout(null);
		jsp2.setBounds(1, 1, 789, 168);		
		topPanel.add(jsp2);

		
		houseAndRlrPanel.setBounds(1, 170, 789, 50);
		houseAndRlrPanel.setLayout(null);
		houseAndRlrPanel.setPreferredSize(new Dimension(100, 47));
		topPanel.add(houseAndRlrPanel);		
		
		add(jsp, BorderLayout.CENTER);
		add(topPanel, BorderLayout.NORTH);

		houseCombo.setBounds(1, 13, 72, 27);
		rulerCombo.setBounds(385, 13, 44, 27);
		houseOccupants.setBounds(78, 5, 97, 39);
		houseCloseAspectors.setBounds(181, 5, 97, 39);
		houseWideAspectors.setBounds(283, 5, 97, 39);
		rulerOccupants.setBounds(434, 6, 97, 38);
		rulerCloseAspectors.setBounds(535, 6, 97, 38);
		rulerWideAspectors.setBounds(636, 6, 97, 38);
		houseOccupants.setBorder(BorderFactory.createTitledBorder("H Occs"));
		houseCloseAspectors.setBorder(BorderFactory.createTitledBorder("H Close"));
		houseWideAspectors.setBorder(BorderFactory.createTitledBorder("H Wide"));
		rulerOccupants.setBorder(BorderFactory.createTitledBorder("R Occs"));
		rulerCloseAspectors.setBorder(BorderFactory.createTitledBorder("R Close"));
		rulerWideAspectors.setBorder(BorderFactory.createTitledBorder("R Wide"));

		houseAndRlrPanel.add(houseCombo);
		houseAndRlrPanel.add(houseWideAspectors);
		houseAndRlrPanel.add(rulerCombo);
		houseAndRlrPanel.add(houseCloseAspectors);
		houseAndRlrPanel.add(houseOccupants);
		houseAndRlrPanel.add(rulerCloseAspectors);
		houseAndRlrPanel.add(rulerWideAspectors);
		houseAndRlrPanel.add(rulerOccupants);
		
		tableNavigateRightBtn.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// With 5 intervals and index 0 selected, the index becomes -1 and wraps to 4. With
				// none, -1 becomes -2 and then size-1 = -1, which clears the selection.
				int index = intervalCombo.getSelectedIndex();
				if(--index < 0)
					index = intervalCombo.getModel().getSize()-1;
				intervalCombo.setSelectedIndex(index);
			}
		});
		tableNavigateRightBtn.setBounds(517, 220, 80, 17);
		topPanel.add(tableNavigateRightBtn);
		
		// The combo has no item listener until onNatalDataChange attaches one. The buttons above
		// read this field only when clicked, so creating it after their listeners is fine.
		intervalCombo = new JComboBox();
		// intervalRenderer is a field initialiser, so it is already set when the constructor body
		// runs, even though it is declared further down.
		intervalCombo.setRenderer(intervalRenderer);
		intervalCombo.setBounds(165, 220, 340, 18);
		topPanel.add(intervalCombo);		
		
		tableNavigateLeftBtn.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = intervalCombo.getSelectedIndex();
				// With 5 intervals and index 4 selected, the index becomes 5, which equals the
				// size, so it wraps to 0. With none it becomes -1.
				if(++index == intervalCombo.getModel().getSize())
					index = intervalCombo.getModel().getSize() > 0 ? 0 : -1;
				intervalCombo.setSelectedIndex(index);
			}
		});
		tableNavigateLeftBtn.setBounds(73, 220, 80, 17);
		topPanel.add(tableNavigateLeftBtn);
		
		rulerCombo.setRenderer(new ListCellRenderer<String>() {
			
			AstroTextLabel l = new AstroTextLabel(JLabel.CENTER);			

			@Override
			public Component getListCellRendererComponent(JList list, String value,
					int index, boolean isSelected, boolean cellHasFocus) {
				// One label is reused for every cell. A null value clears the text.
				if(value != null){
					l.setText(value);
				}else
					l.setText("");
								
				// The label must be opaque for this background to paint.
				if (isSelected){
					l.setBackground(Color.LIGHT_GRAY);
				}
				else
					l.setBackground(Color.white);
				
				l.setOpaque(true);
				return l;
			}
		});									
		
		natalCyclePane.setBorder(BorderFactory.createTitledBorder("Natal Profile"));
		natalCyclePane.setBounds(1, 4, 385, 65);
		nvmsaProfilePane.setBorder(BorderFactory.createTitledBorder("Navamsa Profile"));
		nvmsaProfilePane.setBounds(392, 4, 398, 65);

		// The first element added becomes the model's selection, so the combo starts on the empty
		// entry.
		houseComboModel.addElement("");
		for (String h : houses) {
			houseComboModel.addElement(h);
		}
		// There is no state-change check, so a house switch runs this twice: for the deselected
		// item and then for the selected one. The selected house is handled last and wins. A label
		// whose map has no entry keeps its previous text.
		houseComboListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int house = getHouseName(e.getItem().toString());
				// Adding the first ruler after clearing auto-selects it and fires the ruler
				// listener, so the ruler labels and combo stay in step.
				rulerComboModel.removeAllElements();  
				for (String r : houseRulerMap.get(house)) {
					rulerComboModel.addElement(r);
				}
				
				if(houseCloseAspsMap.get(house) != null)
					houseCloseAspectors.setText(houseCloseAspsMap.get(house));
				if(houseWideAspsMap.get(house) != null)
					houseWideAspectors.setText(houseWideAspsMap.get(house));
				if(houseOccsMap.get(house) != null)
					houseOccupants.setText(houseOccsMap.get(house));

				// After the refill, the selection is the first ruler added for this house, so the
				// ruler labels show that ruler.
				if(rulerCombo.getSelectedItem() != null){
					int ruler = getPlanetName(rulerCombo.getSelectedItem().toString());
					if(rulerCloseAspsMap.get(ruler) != null)
						rulerCloseAspectors.setText(rulerCloseAspsMap.get(ruler));
					if(rulerWideAspsMap.get(ruler) != null)
						rulerWideAspectors.setText(rulerWideAspsMap.get(ruler));
					if(rulerOccsMap.get(ruler) != null)
						rulerOccupants.setText(rulerOccsMap.get(ruler));
				}

				// The lower table is replaced, never appended to, on each house event.
				houseEventsTable.getEvModel().clear();
				houseEventsTable.getEvModel().addEvents(houseProfiles.get(house));
				
			}
		};
		houseCombo.addItemListener(houseComboListener);
		
		// This also fires for both deselection and selection. The selected ruler is applied last.
		rulerCombo.addItemListener(new ItemListener() {			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getItem() != null){
					int ruler = getPlanetName(e.getItem().toString());
					if(rulerCloseAspsMap.get(ruler) != null)
						rulerCloseAspectors.setText(rulerCloseAspsMap.get(ruler));
					if(rulerWideAspsMap.get(ruler) != null)
						rulerWideAspectors.setText(rulerWideAspsMap.get(ruler));					
					if(rulerOccsMap.get(ruler) != null)
						rulerOccupants.setText(rulerOccsMap.get(ruler));					
				}
			}
		});
		
		houseEventsTable.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// Only double-clicks act. In column 2 the row's two progressed occupant fields are
				// printed to standard output.
				if(e.getClickCount() == 2){
					if(houseEventsTable.getSelectedColumn() == 0){
						FeatureItem item = (FeatureItem) houseEventsTable.getEvModel().getData().get(houseEventsTable.getSelectedRow()); 
					}else if(houseEventsTable.getSelectedColumn() == 1){
						FeatureItem item = (FeatureItem) houseEventsTable.getEvModel().getData().get(houseEventsTable.getSelectedRow());
					}
					if(houseEventsTable.getSelectedColumn() == 2){
						FeatureItem evt = (FeatureItem) houseEventsTable.getEvModel().getData().get(houseEventsTable.getSelectedRow());
						System.out.println(evt.houseNatalSignOccupantsThroughProg + "    " + evt.houseNatalNavamsaOccupantsThroughProg);
					}
				}
			}
		});

	}
	
	/**
	 * pdpUtil2 supplies the normalised ingress intervals and the per-house ingress lists used
	 * below.
	 */
	public PDPUtil pdpUtil = new PDPUtil();
	public PDPUtil2 pdpUtil2 = new PDPUtil2();

	private JComboBox intervalCombo;
	
	@Override
	public void onNatalDataChange(String horoscopeName, Calendar birthDate,
			double longitude, double latitude, int houseSystem,
			ProfileData pfd, ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets) {

		// Kept so computeProgressedProfile can stamp it on each FeatureItem.
		this.birthDate = birthDate;
		
		ingressMap = pdpUtil2.getNormalisedIngresses();
		
		// Intervals are ordered by TimeUtil.intervalComparator, so the navigation buttons walk
		// that order.
		ArrayList<Interval> intervalList = new ArrayList<Interval>(ingressMap.keySet());
		Collections.sort(intervalList, TimeUtil.intervalComparator);
		
		// The listener is detached while refilling because the first addItem auto-selects and
		// would fire SELECTED. That would run computeProgressedFeatureItems before triples are
		// computed below. After reattaching, no event fires for the already selected first
		// interval, so it is processed once the triples exist.
		intervalCombo.removeItemListener(intervalComboListener);		
		intervalCombo.removeAllItems();
		for(Interval i : intervalList)
			intervalCombo.addItem(i);
		intervalCombo.addItemListener(intervalComboListener);
		
		// Every map is filled with put, so without clearing, the multimaps would keep the previous
		// chart's entries alongside the new ones.
		houseRulerMap.clear();
		houseProfiles.clear();
		natalPlanetsVsDisps.clear();
		houseCloseAspsMap.clear();
		houseWideAspsMap.clear();
		houseOccsMap.clear();
		rulerCloseAspsMap.clear();
		rulerWideAspsMap.clear();
		rulerOccsMap.clear();
		// Builds the triples that the next call iterates.
		computeNatalProfile(pfd, natalHouses, natalPlanets);
		// The first interval was auto-selected while the items were added. With no intervals the
		// selection is null, and Guava's get returns an empty set, so nothing is processed.
		computeProgressedFeatureItems((Interval) intervalCombo.getSelectedItem());
				
		// Fills houseProfiles before the house listener is replayed below to show them.
		computeProgressedProfile(pfd, natalHouses, natalPlanets);
		// Loading a chart fires no item event, so the selected house is shown again for it here.
		houseComboListener.itemStateChanged(new ItemEvent(houseCombo, ItemEvent.ITEM_STATE_CHANGED, houseCombo.getSelectedItem(), ItemEvent.SELECTED));

	}

	@Override
	public void onProgressedDataChange(ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets) {
	}

	/**
	 * For each house cusp and each of its sign rulers, this records the ruler and builds the
	 * close, wide and occupant strings. Close aspects come from AspectFinder's static maps. Wide
	 * aspects are the pfd.inAspect hits whose name is not already in the close string. For a house
	 * with two rulers a and b, the house occupant string from b's pass overwrites a's, because it
	 * skips whichever planet is the current ruler.
	 */
	private void computeNatalProfile(ProfileData pfd, ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets) {

		for (PlanetDegree house : natalHouses) {
			int[] rulers = Computations.getSignRulers(house.getDegree());
			for (int rlr : rulers) {
				if(rlr == -1)
					continue;
				houseRulerMap.put(house.getName(), getPlanetName(rlr));

				FeatureItem fi = new FeatureItem();
				fi.house = PlanetDegree.getPlanetNameString(house.getName());
				fi.ruler = PlanetDegree.getPlanetNameString(rlr); 

				String houseCloseAspsStr = "";
				if(AspectFinder.activeHouseAsps.containsKey(house.getName()))
					for (int p : AspectFinder.activeHouseAsps.get(house.getName()))
						houseCloseAspsStr += getPlanetName(p) + " ";
				houseCloseAspsMap.put(house.getName(), houseCloseAspsStr);

				String rlrCloseAspsStr = "";
				if(AspectFinder.activePlanetAsps.containsKey(rlr))
					for (int p : AspectFinder.activePlanetAsps.get(rlr))
						rlrCloseAspsStr += getPlanetName(p) + " ";
				rulerCloseAspsMap.put(rlr, rlrCloseAspsStr);

				String houseWideAspsStr = "";
				String rlrWideAspsStr = "";
				String houseOccsStr = "";
				String rlrOccsStr = "";

				for (PlanetDegree pd : natalPlanets) {					
					if(pfd.inAspect(house.getName(), pd.getName(), false))
						if(!houseCloseAspsStr.contains(getPlanetName(pd.getName())))
							houseWideAspsStr  += getPlanetName(pd.getName());
					if(pfd.inAspect(rlr, pd.getName(), true))
						if(!rlrCloseAspsStr.contains(getPlanetName(pd.getName())))
							rlrWideAspsStr += getPlanetName(pd.getName());
					// A planet in the house's rulership counts as an occupant unless it is the
					// current ruler; joins are added by the next check without that exclusion.
					if(pfd.inRulershipIncludeNavamsa(house.getName(), pd.getName(), false))
						if(pd.getName() != rlr)
							if(!houseOccsStr.contains(getPlanetName(pd.getName())))
								houseOccsStr+= getPlanetName(pd.getName());

					if(pfd.join(house.getName(), pd.getName(), false))
						if(!houseOccsStr.contains(getPlanetName(pd.getName())))
							houseOccsStr+= getPlanetName(pd.getName());

					if(pfd.inRulershipIncludeNavamsa(rlr, pd.getName(), true))
						if(!rlrOccsStr.contains(getPlanetName(pd.getName())))
							rlrOccsStr+= getPlanetName(pd.getName());
					// Only the first direction that matches is recorded for each planet pair.
					if(pfd.isP1RulerOfP2(rlr, pd.getName()))
						natalPlanetsVsDisps.put(pd.getName(), rlr);
					else if(pfd.isP1RulerOfP2(pd.getName(), rlr))
						natalPlanetsVsDisps.put(rlr, pd.getName());

					if(pfd.join(rlr, pd.getName(), false))
						if(pd.getName() != rlr)
							if(!rlrOccsStr.contains(getPlanetName(pd.getName())))
								rlrOccsStr += getPlanetName(pd.getName());
				}

				// Ruler maps are keyed by planet, so a planet ruling several houses keeps the
				// strings from the last house processed.
				houseWideAspsMap.put(house.getName(), houseWideAspsStr);
				rulerWideAspsMap.put(rlr, rlrWideAspsStr);
				houseOccsMap.put(house.getName(), houseOccsStr);
				rulerOccsMap.put(rlr, rlrOccsStr);
			}
		}

		computeNatalFeatureItems(pfd);

	}
	
	private void computeNatalFeatureItems(ProfileData pfd) {
		
		// Triples are recomputed from the profile data on every natal change, replacing any
		// earlier list.
		triples = pfd.computeTriples();

		addFeatures(pfd);
		
	}
	
	/**
	 * JOIN triples with a house are preferred. Only when none yield an item are CLOSE_ASP triples
	 * tried, and then WEAK_ASP ones. Each matching triple contributes its own item, then its
	 * subHouses, then its influencedHouses.
	 */
	private void addFeatures(ProfileData pfd) {

		// A new Vector is built on each call, and the profile table is then cleared and given this
		// list.
		natalFeatures = new Vector<NatalFeatureItem>();
		
		for(Triple t : triples)
			if(t.house != null && t.TYPE == Triple.TripleType.JOIN){
				NatalFeatureItem nfi = createNatalFeatureItem(t, pfd);
				natalFeatures.add(nfi);
				natalFeatures.addAll(t.subHouses);
				natalFeatures.addAll(t.influencedHouses);
			}
			
		// Fall back to close aspects, then weak aspects, when no joins were found
		if(natalFeatures.size() == 0)
			for(Triple t : triples)
				if(t.house != null && t.TYPE == Triple.TripleType.CLOSE_ASP){
					NatalFeatureItem nfi = createNatalFeatureItem(t, pfd);
					natalFeatures.add(nfi);
					natalFeatures.addAll(t.subHouses);
					natalFeatures.addAll(t.influencedHouses);
				}
		
		if(natalFeatures.size() == 0)
			for(Triple t : triples)
				if(t.house != null && t.TYPE == Triple.TripleType.WEAK_ASP){
					NatalFeatureItem nfi = createNatalFeatureItem(t, pfd);
					natalFeatures.add(nfi);
					natalFeatures.addAll(t.subHouses);
					natalFeatures.addAll(t.influencedHouses);
				}

		profileTable.getEvModel().clear();
		profileTable.getEvModel().addEvents(natalFeatures);
		
	}
	
	/**
	 * The house name is appended with a trailing space, and the dispositees go into payload. The
	 * target holds the dispositor, plus the pair when one exists and its planet is not -1. Only in
	 * that case is tHouse filled with the houses the natal planet joins by sign.
	 */
	private NatalFeatureItem createNatalFeatureItem(Triple t, ProfileData pfd) {
		NatalFeatureItem nfi = new NatalFeatureItem();
		nfi.type = t.TYPE;
		nfi.planet = getPlanetName(t.natalPlanet.planet);
		nfi.house += getHouseName(t.house.planet) + " "; 
		for (Ingress dispositee : t.natalDispositees)
			nfi.payload.add(getPlanetName(dispositee.planet));
		nfi.target.add(getPlanetName(t.natalDispositor.planet));
		if(t.natalDispositorPair != null && t.natalDispositorPair.planet != -1){
			nfi.target.add(getPlanetName(t.natalDispositorPair.planet));
			List<PlanetDegree> occupiedHouses = pfd.getHouseJoinsOfPlanetBySign(t.natalPlanet.planet);
			for (PlanetDegree occHouse : occupiedHouses)
				nfi.tHouse.add(PlanetDegree.getPlanetNameString(occHouse.getName())); 
		}else 
			return nfi;
		return nfi;
	}

	/**
	 * Every triple receives the whole ingress set for the interval. The call is repeated once per
	 * ingress in the set, so an empty set leads to no calls.
	 */
	private void computeProgressedFeatureItems(Interval interval) {		
		Set<Ingress> ingresses = ingressMap.get(interval);
		for(Ingress ingress : ingresses)
			for(Triple triple : triples)
				triple.processIngresses(ingresses);
	}

	/**
	 * For each house and each of its non -1 rulers, a template FeatureItem is cloned once per "->"
	 * ingress of that house. Each clone gets the ingress interval and is computed from the sign
	 * and navamsa of hI.pd2's degree. A house with rulers a and b and 3 such ingresses gets 6
	 * items.
	 */
	private void computeProgressedProfile(ProfileData pfd, ArrayList<PlanetDegree> natalHouses, ArrayList<PlanetDegree> natalPlanets) {

		for (PlanetDegree house : natalHouses) {
			int[] rulers = Computations.getSignRulers(house.getDegree());
			for (int rlr : rulers) {
				if(rlr == -1)
					continue;
					
				FeatureItem fi = new FeatureItem();
				fi.house = PlanetDegree.getPlanetNameString(house.getName());
				fi.ruler = PlanetDegree.getPlanetNameString(rlr); 
				fi.birthDate = birthDate;
								
				List<EventInterval> houseIngresses = pdpUtil2.ingresses.get(house.getName());
				for(EventInterval hI : houseIngresses){
					if(hI.eventType.equals("->")){
						FeatureItem fiClone = fi.clone();
						// A new Interval is built from the start and end millis, so each clone
						// holds its own instance.
						fiClone.interval = new Interval(hI.interval.getStartMillis(), hI.interval.getEndMillis());
						fiClone.computeFeatureItems(pdpUtil2, Computations.getSign(hI.pd2.getDegree()), Computations.getNavamsa(hI.pd2.getDegree()));

						houseProfiles.put(house.getName(), fiClone);						
						
					}
				}
				
			}
		}

	}

	private IntervalRenderer intervalRenderer = new IntervalRenderer();

	/**
	 * Assigned in the constructor and called directly from onNatalDataChange to refresh the view
	 * after a chart loads.
	 */
	ItemListener houseComboListener;

	/**
	 * Acts only on SELECTED, so each interval change reprocesses the triples once. It does not
	 * refresh any table itself.
	 */
	ItemListener intervalComboListener = new ItemListener() {	
		@Override
		public void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED) 
			computeProgressedFeatureItems((Interval) e.getItem());
		}
		
	};

}
