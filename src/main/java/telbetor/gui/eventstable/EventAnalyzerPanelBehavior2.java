package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.EventMatcher;
import telbetor.analyse.Feature;
import telbetor.analyse.FeatureSign;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.Util;
import telbetor.gui.WhiteCheckBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JTextPane;

import org.joda.time.Interval;

/**
 * Conatins the logic of the EventAnalyzerPanel. Event matching logic to the
 * features are done here.
 */
public class EventAnalyzerPanelBehavior2 implements ItemListener {
	/**
	 * All data is read from and written to the panel set in setEventAnalyzerPanel, so that call
	 * must come before any other method.
	 */
	private EventAnalyzerPanel p;
	private EventMatcher matcher = new EventMatcher();

	/**
	 * Set the EventAnalyzerPanel
	 * 
	 * @param eventAnalyzerPanel
	 */
	public void setEventAnalyzerPanel(EventAnalyzerPanel eventAnalyzerPanel) {
		p = eventAnalyzerPanel;
		matcher.setEventAnalyzerPanel(p);
	}

	/**
	 * Populate a Feature and all its matching events on the EventMatcherTable.
	 * This will lead to computation of possible matches for the planet and
	 * house flowcharts.
	 * 
	 * @param selectedValue
	 */
	public void populateFeature(Feature selectedValue) {
		// The table is cleared first so only the selected feature's activations are shown.
		p.featureMatcherTable.getEvModel().clear();

		ArrayList<Event2> activations = new ArrayList<Event2>();
		activations.addAll(p.pdpUtil.getActivations(selectedValue));
		p.featureMatcherTable.getEvModel().addEvents(activations);

		populateSigns(selectedValue);
	}

	/**
	 * Get the integer value for the FeatureSign
	 * 
	 * @param signs
	 * @return
	 */
	public List<Integer> getSigns(List<FeatureSign> signs) {
		List<Integer> signsInt = new ArrayList<Integer>();
		for (FeatureSign sign : signs) {
			signsInt.add(sign.sign);
		}
		return signsInt;
	}

	/**
	 * Get the list of signs selected by the user on the left pane of the
	 * EventAnalyzerPanel.
	 * 
	 * @return
	 */
	public List<Integer> getSelectedSigns() {
		List<Integer> signsInt = new ArrayList<Integer>();
		List<String> selected = p.mainHouseSigns.getSelectedValuesList();
		// Main signs come first, then secondary ones, and the same sign may appear twice.
		selected.addAll(p.secondaryHouseSigns.getSelectedValuesList());
		for (String s : selected) {
			// "-" means every sign. Wherever it appears, it discards the signs gathered so far and
			// returns 0 to 11.
			if (s.equals("-")) {
				signsInt.clear();// reset list
				for (int i = 0; i < 12; i++) {
					signsInt.add(i);
				}
				return signsInt;
			}
			signsInt.add(Util.getSignForSymbol(s.charAt(0)));
		}
		return signsInt;
	}

	/**
	 * Compute and populate the planet and house flowcharts
	 * 
	 * @param evt
	 * @param feature
	 */
	public void computeMatchingOccupanciesAndAspects(Event2 evt, Feature feature) {
		List<Integer> signsInt = getSelectedSigns();// Get list of signs
													// selected by the user.

		int plntName = (evt.getP1().getName() == feature.planet.getName()) ? feature.dispositee
				.getName() : feature.planet.getName();
		// choose the planet which is not applying

		for (int i = 0; i < p.featureModel2.getSize(); i++) {
			// Every entry is reset on each call, so only signs containing that planet stay active.
			FeatureSign fs = p.featureModel2.elementAt(i);
			if (fs.planets.contains(plntName)) {
				fs.active = true;
			} else {
				fs.active = false;
			}
		}

		// The list is repainted so the new active flags show.
		p.featuresList2.invalidate();
		p.featuresList2.repaint();
		computeMatchingPlanetAspectsAndOccupancies(evt.getInterval(), feature,
				signsInt);
	}

	/**
	 * Compute the planet and houses which occupy the house cusp and those which
	 * aspect the house cusp for both the planet aspect and house aspects.
	 * 
	 * @param table
	 * @param map
	 * @param natalLabel
	 * @param filterList
	 * @param interval
	 * @param feature
	 * @param signs
	 */
	public void computeMatches(EventsTable3 table,
			Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> map,
			AstroTextLabel natalLabel, List<WhiteCheckBox> filterList,
			Interval interval, Feature feature, List<Integer> signs) {
		table.getEvModel().clear();

		ArrayList<PlanetDegree> houses = getSelectedHouses();
		// With the indirect checkbox ticked, the house aspect table looks at every chart house,
		// not just the combo selection.
		if (table == p.houseAspectorsTable
				&& p.indirectHouseJoinAspChk.isSelected()) {
			houses = p.pfd.getHouses();
		}

		ArrayList<PlanetDegree> allPlanets = p.pfd.getPlanets();

		ArrayList<Event2> natalMatched = new ArrayList<Event2>();

		// Tables are recognised by identity; any other table is only cleared.
		if (table == p.houseOccupantsTable || table == p.houseAspectorsTable) {
			table.getEvModel().addEvents(
					getMatchingEventsForHouse(interval, filter(allPlanets,
							filterList), houses, feature, signs, map,
							natalMatched));
		}

		if (table == p.rulerOccupantsTable || table == p.rulerAspectorTable) {
			table.getEvModel().addEvents(
					getMatchingEvents(interval, filter(allPlanets, filterList),
							feature, signs, map, natalMatched));
		}

		// showNatalMatched also empties natalMatched.
		showNatalMatched(natalMatched, natalLabel);

		// Toggling column 2 twice re-sorts the new rows. If column 2 was already the primary sort
		// key, the direction ends as it was; otherwise it ends descending.
		table.getRowSorter().toggleSortOrder(2);
		table.getRowSorter().toggleSortOrder(2);
	}

	/**
	 * Compute the planet and houses which occupy the house cusp and those which
	 * aspect the house cusp for both the planet aspect and house aspects.
	 * 
	 * @param interval
	 * @param feature
	 * @param signs
	 */
	private void computeMatchingPlanetAspectsAndOccupancies(Interval interval,
			Feature feature, List<Integer> signs) {
		computeMatches(p.rulerOccupantsTable, p.pdpUtil.planetOccupantEventsMap,
				p.rulerOccupantsNatal, p.rulerOccupantFilterList, interval,
				feature, signs);

		computeMatches(p.rulerAspectorTable, p.pdpUtil.planetAspectEventsMap,
				p.rulerAspectorsNatal, p.rulerAspectorFilterList, interval,
				feature, signs);

		computeMatches(p.houseOccupantsTable, p.pdpUtil.houseOccupantEventsMap,
				p.houseOccupantsNatal, p.houseOccupantFilterList, interval,
				feature, signs);

		computeMatches(p.houseAspectorsTable, p.pdpUtil.houseAspectEventsMap,
				p.houseAspectorsNatal, p.houseAspectorFilterList, interval,
				feature, signs);

	}

	/**
	 * Reloads the occupant/aspect tables with updated filter values.
	 */
	public void reload() {
		Feature feature = (Feature) p.featuresList.getSelectedValue();
		int viewRow = p.featureMatcherTable.getSelectedRow();
		// Nothing is computed unless both a feature and an event row are selected.
		if (feature == null || viewRow == -1) {
			return;
		}
		int modelRow = p.featureMatcherTable.convertRowIndexToModel(viewRow);

		Event2 evt = (Event2) p.featureMatcherTable.getEvModel().getData()
				.get(modelRow);
		computeMatchingOccupanciesAndAspects(evt, feature);
	}

	/**
	 * Filter the planets using the white check boxes provided. Planets whose
	 * check boxes are not selected are removed from the result.
	 * 
	 * @param planets
	 * @param filterList
	 * @return
	 */
	private ArrayList<PlanetDegree> filter(ArrayList<PlanetDegree> planets,
			List<WhiteCheckBox> filterList) {
		// This works on a copy, so the caller's planet list is left intact. An unticked box whose
		// planet is not in the list leaves the list unchanged.
		ArrayList<PlanetDegree> list = new ArrayList<PlanetDegree>();
		list.addAll(planets);
		for (WhiteCheckBox wcb : filterList) {
			if (wcb.isSelected() == false) {
				PlanetDegree pd = p.pfd.getPlanetByName(Util.getPlanetName(wcb
						.getText()));
				list.remove(pd);
			}
		}
		return list;
	}

	/**
	 * Get the selected houses using the House and HouseWithRuler combos.
	 * 
	 * @return
	 */
	private ArrayList<PlanetDegree> getSelectedHouses() {
		ArrayList<PlanetDegree> houses = new ArrayList<PlanetDegree>();

		String houseStr = p.houseCombo.getSelectedItem().toString();
		PlanetDegree housePd = getHouse(houseStr);

		PlanetDegree housePd2 = null;
		String houseStr2 = p.houseWithRulerCombo.getSelectedItem().toString();
		// The item is expected as "house - planet"; any other number of parts leaves housePd2
		// null. "|" is stripped from the house part.
		String[] split = houseStr2.split("-");
		if (split.length == 2) {
			housePd2 = getHouse(split[0].trim().replace("|", ""));
		}

		// With no recognisable house in either combo, all chart houses are used.
		if (housePd == null && housePd2 == null) {
			return p.pfd.getHouses();
		}

		if (housePd != null) {
			houses.add(housePd);
		}
		if (housePd2 != null) {
			houses.add(housePd2);
		}

		return houses;
	}

	/**
	 * Get the matching events for the planets and houses.
	 * 
	 * @param interval
	 * @param allPlanets
	 * @param feature
	 * @param signs
	 * @param lookupMap
	 * @return
	 */
	private ArrayList<Event2> getMatchingEvents(Interval interval,
			ArrayList<PlanetDegree> allPlanets, Feature feature,
			List<Integer> signs,
			Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> lookupMap,
			ArrayList<Event2> natalMatched) {
		ArrayList<Event2> toAdd = new ArrayList<Event2>();
		for (PlanetDegree pd : allPlanets) {
			// The map is keyed by the chart's own PlanetDegree for this name, which is looked up
			// rather than using pd directly.
			Map<Integer, ArrayList<Event2>> map = lookupMap.get(p.pfd
					.getPlanetByName(pd.getName()));// Looking up for
													// events/aspects for this
													// planet.
			if (map == null) {
				continue;
			}
			for (int plnt : map.keySet()) {
				ArrayList<Event2> events = map.get(plnt);
				if (events == null) {
					continue;
				}
				for (Event2 evt : events) {
					// Events are dropped if either planet was filtered out.
					if (Util.getPlanet(evt.getP1().getName(), allPlanets) == null
							|| Util.getPlanet(evt.getP2().getName(), allPlanets) == null) {
						continue;
					}
					// Events with a time period over 100 skip the interval check. Any matched
					// event over 40 goes to the natal list instead of the table. So 150 counts as
					// natal whatever the dates, 60 counts as natal only if periodMatch holds, and
					// 30 enters the table only if periodMatch holds.
					if (evt.getTimePeriod() > 100
							|| evt.periodMatch(interval)) {
						if (matcher.matchEvent(evt, feature, signs)) {
							if (evt.getTimePeriod() > 100 * .4) {
								if (!natalMatched.contains(evt)) {
									natalMatched.add(evt);
								}
								continue;
							}
							// contains keeps each event once, though several planets may reach it.
							if (!toAdd.contains(evt)) {
								toAdd.add(evt);
							}
						}
					}
				}
			}
		}
		return toAdd;
	}

	/**
	 * Get the matching events for the selected houses.
	 * 
	 * @param interval
	 * @param allPlanets
	 * @param selectedHouses
	 * @param feature
	 * @param signs
	 * @param lookupMap
	 * @return
	 */
	private ArrayList<Event2> getMatchingEventsForHouse(Interval interval,
			ArrayList<PlanetDegree> allPlanets,
			ArrayList<PlanetDegree> selectedHouses, Feature feature,
			List<Integer> signs,
			Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> lookupMap,
			ArrayList<Event2> natalMatched) {
		ArrayList<Event2> toAdd = new ArrayList<Event2>();
		for (PlanetDegree pd : allPlanets) {
			for (PlanetDegree house : selectedHouses) {
				// Events are looked up per house, then kept only where the non-house side is pd,
				// so the planet filter applies to that side.
				Map<Integer, ArrayList<Event2>> map = lookupMap.get(house);// looking
																			// up
																			// for
																			// events
																			// for
																			// this
																			// house.
				if (map == null) {
					continue;
				}
				for (int plnt : map.keySet()) {
					ArrayList<Event2> events = map.get(plnt);
					if (events == null) {
						continue;
					}
					for (Event2 evt : events) {
						PlanetDegree evtPd = (evt.getP1().isHouse()) ? evt
								.getP2() : evt.getP1();
						if (evtPd.getName() != pd.getName()) {
							continue;
						}

						// These are the same thresholds as in getMatchingEvents: over 100 ignores
						// the interval, and over 40 goes to the natal list rather than the table.
						if (evt.getTimePeriod() > 100
								|| evt.periodMatch(interval)) {// check for date
																// filter
							if (matcher.matchEvent(evt, feature, signs)) {
								if (evt.getTimePeriod() > 100 * .4) {
									if (!natalMatched.contains(evt)) {
										natalMatched.add(evt);
									}
									continue;
								}
								if (!toAdd.contains(evt)) {
									toAdd.add(evt);
								}
							}
						}
					}
				}
			}
		}
		return toAdd;
	}

	/**
	 * Handles all the events based on what control was clicked.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Item events are ignored outside feature mode.
		if (!p.featureMode)
			return;

		if (e.getSource() instanceof JCheckBox) {
			JCheckBox jcb = (JCheckBox) e.getSource();
			// Checkboxes without a parent are detached ruler boxes, and their changes are ignored.
			if (jcb.getParent() == null) {
				return;
			}
			// Filter boxes reload on both tick and untick.
			if (p.houseOccupantFilterList.contains(e.getSource())
					|| p.houseAspectorFilterList.contains(e.getSource())
					|| p.rulerOccupantFilterList.contains(e.getSource())
					|| p.rulerAspectorFilterList.contains(e.getSource())) {
				reload();
			}
		}

		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getSource().equals(p.houseCombo)) {

				String houseStr = e.getItem().toString();
				PlanetDegree d = getHouse(houseStr);

				// Selecting an unrecognised house empties both house tables.
				if (d == null) {
					p.houseOccupantsTable.getEvModel().clear();
					p.houseAspectorsTable.getEvModel().clear();
				}

			} else if (e.getSource().equals(p.houseWithRulerCombo)) {

				String houseStr = e.getItem().toString();
				String[] split = houseStr.split("-");

				if (split.length == 2) {
					// This ticks the ruler's planet in all four filter lists without unticking any
					// others.
					int planet = Util.getPlanetName(split[1].trim());

					applyFilter(p.rulerOccupantFilterList, planet);
					applyFilter(p.rulerAspectorFilterList, planet);

					applyFilter(p.houseOccupantFilterList, planet);
					applyFilter(p.houseAspectorFilterList, planet);
				}

			} else if (e.getSource() instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox) e.getSource();
				// A ruler checkbox sits two levels below rulersContainer or topPanel. Only those
				// directly in rulersPanel fill the relation panels.
				if (jcb.getParent().getParent() == p.rulersContainer
						|| jcb.getParent().getParent() == p.topPanel) {// this
																		// is a
																		// ruler
																		// planet
																		// checkbox
					if (p.pfd != null) {
						PlanetDegree pd = p.pfd.getPlanetByName(Util
								.getPlanetName(jcb.getText()));

						if (jcb.getParent() == p.rulersPanel) {
							populateRulerDispositersAndDispositees(pd);
						}
					}
				}
			}
		} else {
			if (e.getSource() instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox) e.getSource();
				if (jcb.getParent().getParent() == p.rulersContainer
						|| jcb.getParent().getParent() == p.topPanel) {// this
																		// is a
																		// ruler
																		// planet
																		// checkbox
					if (p.pfd != null) {
						PlanetDegree pd = p.pfd.getPlanetByName(Util
								.getPlanetName(jcb.getText()));
					}
					if (jcb.getParent() == p.rulersPanel) {
						// Unticking a ruler in rulersPanel unticks every other selected ruler
						// checkbox outside rulersPanel, then empties both relation panels.
						for (int i : p.rulerCheckBoxMap.keySet()) {
							JCheckBox jcbtemp = p.rulerCheckBoxMap.get(i);
							if (jcbtemp.getParent() != p.rulersPanel
									&& jcbtemp.isSelected()) {
								// The listener is detached while unticking, so these programmatic
								// changes do not re-enter this handler.
								jcbtemp.removeItemListener(this);
								jcbtemp.setSelected(false);
								jcbtemp.addItemListener(this);
							}
						}

						p.rulerRulersPanel.removeAll();
						p.rulerDispositeesPanel.removeAll();

						p.rulerRulersPanel.revalidate();
						p.rulerRulersPanel.repaint();

						p.rulerDispositeesPanel.revalidate();
						p.rulerDispositeesPanel.repaint();

					}
				}
			}

		}

	}

	/**
	 * @param housePd
	 */
	private void populateRulers(PlanetDegree housePd) {
		p.rulersPanel.removeAll();
		p.rulerRulersPanel.removeAll();
		p.rulerDispositeesPanel.removeAll();

		if (housePd != null) {
			// Container.add moves each shared checkbox from its previous panel into rulersPanel.
			for (PlanetWithRelations pwr : p.pfd.houseVsRulersMap.get(housePd)) {
				JCheckBox jcb = p.rulerCheckBoxMap.get(pwr.planet.getName());
				p.rulersPanel.add(jcb);
			}
		}
		p.rulersPanel.revalidate();
		p.rulersPanel.repaint();

		p.rulerRulersPanel.revalidate();
		p.rulerRulersPanel.repaint();

		p.rulerDispositeesPanel.removeAll();
		p.rulerDispositeesPanel.repaint();

	}

	private PlanetDegree getHouse(String houseStr) {
		if (p.pfd != null) {
			// Returns null when there is no chart or when the name yields -1.
			int houseInt = Util.getHouseName(houseStr);
			if (houseInt != -1) {
				return p.pfd.getHouseByName(houseInt);
			}
		}
		return null;
	}

	/**
	 * @param pd
	 */
	private void populateRulerDispositersAndDispositees(PlanetDegree pd) {
		p.rulerRulersPanel.removeAll();
		p.rulerDispositeesPanel.removeAll();
		List<PlanetDegree> dispositees = Util.getDispositees(pd,
				p.pfd.getPlanets());

		List<PlanetDegree> dispositors = Util.getDispositors(pd,
				p.pfd.getPlanets());

		for (PlanetDegree pwr : dispositors) {
			JCheckBox jcb = p.rulerCheckBoxMap.get(pwr.getName());
			// Only checkboxes with no parent are added, so a planet already shown elsewhere stays
			// where it is. After the removeAll calls above, a planet that is both dispositor and
			// dispositee lands in rulerRulersPanel only.
			if (jcb.getParent() == null) {
				p.rulerRulersPanel.add(jcb);
			}
		}

		for (PlanetDegree pwr : dispositees) {
			JCheckBox jcb = p.rulerCheckBoxMap.get(pwr.getName());
			if (jcb.getParent() == null) {
				p.rulerDispositeesPanel.add(jcb);
			}
		}

		p.rulerRulersPanel.revalidate();
		p.rulerRulersPanel.repaint();

		p.rulerDispositeesPanel.revalidate();
		p.rulerDispositeesPanel.repaint();

	}

	/**
	 * Populate the sign panels based on the Feature signs. Filter on the
	 * planets and houses which occupy these respective signs.
	 * 
	 * @param f
	 */
	private void populateSigns(Feature f) {
		Set<Integer> signLst = new HashSet<Integer>();

		p.mainHouseSignModel.removeAllElements();
		int[] signs = Computations.getSignsForRuler(f.planet.getName());
		// Only the feature planet's signs become FeatureSign entries. The dispositee's signs are
		// listed but not added to signLst, and the list may hold a sign twice.
		for (int s : signs) {
			signLst.add(s);
			p.mainHouseSignModel.addElement(Util.getSignName(s));
		}
		signs = Computations.getSignsForRuler(f.dispositee.getName());
		for (int s : signs) {
			p.mainHouseSignModel.addElement(Util.getSignName(s));
		}
		// "-" goes last, and getSelectedSigns reads it as all twelve signs.
		p.mainHouseSignModel.addElement("-");

		List<FeatureSign> featureSigns = new ArrayList<FeatureSign>();

		// Entries follow HashSet order, not the order returned by getSignsForRuler.
		for (int sign : signLst) {
			FeatureSign fs = new FeatureSign();
			fs.sign = sign;
			List<PlanetDegree> signPlanets = Util.getSignOccupants(sign,
					p.pfd.getPlanets());
			// Direct and navamsa occupants are merged into one list.
			signPlanets.addAll(Util.getSignOccupantsThroughNavamsa(sign,
					p.pfd.getPlanets()));

			for (PlanetDegree plnt : signPlanets) {
				fs.planets.add(plnt.getName());
			}

			List<PlanetDegree> signHouses = Util.getSignOccupants(sign,
					p.pfd.getHouses());
			signHouses.addAll(Util.getSignOccupantsThroughNavamsa(sign,
					p.pfd.getHouses()));

			for (PlanetDegree plnt : signHouses) {
				fs.houses.add(plnt.getName());
			}
			featureSigns.add(fs);
		}

		p.houseCombo.removeAllItems();
		// "-" is the first entry and stands for no specific house.
		p.houseCombo.addItem("-");

		List<PlanetDegree> signHouses = Util.getSignOccupants(f.sign,
				p.pfd.getHouses());
		signHouses.addAll(Util.getSignOccupantsThroughNavamsa(f.sign,
				p.pfd.getHouses()));

		for (PlanetDegree plnt : signHouses) {
			p.houseCombo.addItem(Util.getHouseName(plnt.getName()));
		}

		p.featureModel2.clear();
		for (FeatureSign fs : featureSigns) {
			p.featureModel2.addElement(fs);
		}
	}

	/**
	 * Show the natal matched events in the label.
	 * 
	 * @param natalMatched
	 * @param natalPane
	 */
	private void showNatalMatched(ArrayList<Event2> natalMatched,
			JTextPane natalPane) {
		natalPane.setText("");
		String str = "";
		for (Event2 evt : natalMatched) {
			str += Util.getPlanetName(evt.getP1().getName()) + "-"
					+ Util.getPlanetName(evt.getP2().getName()) + "; ";
		}
		natalPane.setText(str);
		// This clears the caller's list, so it is empty once shown.
		natalMatched.clear();
	}

	/**
	 * Applies the Filters for the 4 occupant tables.
	 * 
	 * @param selectedValue
	 */
	public void applyFilters(Feature selectedValue) {
		applyFilter(p.rulerOccupantFilterList, selectedValue);
		applyFilter(p.rulerAspectorFilterList, selectedValue);
		applyFilter(p.houseOccupantFilterList, selectedValue);
		applyFilter(p.houseAspectorFilterList, selectedValue);
	}

	/**
	 * Apply the occupant filter for both the planet and the houses flowcharts.
	 * 
	 * @param list
	 * @param f
	 */
	private void applyFilter(List<WhiteCheckBox> list, Feature f) {
		for (WhiteCheckBox wcb : list) {
			// Exactly the feature planet and its dispositee end up ticked; every other box is
			// unticked.
			if (Util.getPlanetName(wcb.getText()) == f.planet.getName()
					|| Util.getPlanetName(wcb.getText()) == f.dispositee
							.getName()) {

				wcb.setSelected(true);
			} else {
				wcb.setSelected(false);
			}
		}
	}

	/**
	 * Apply the Filter for the individual flowcharts. This method will apply
	 * filters to both the planet and house flowcharts.
	 * 
	 * @param list
	 * @param planet
	 */
	private void applyFilter(List<WhiteCheckBox> list, int planet) {
		for (WhiteCheckBox wcb : list) {
			// This only ticks boxes; boxes already ticked stay ticked.
			if (Util.getPlanetName(wcb.getText()) == planet) {

				wcb.setSelected(true);
			}
		}
	}
}
