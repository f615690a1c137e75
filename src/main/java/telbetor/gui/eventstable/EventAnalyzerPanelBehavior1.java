/*
 * Keeps the event analyzer panel's event tables and ruler checkbox panels in step with the user's
 * selections. itemStateChanged routes each change by its source: the house combo, a filter
 * checkbox, a ruler or planet checkbox, or the feature planet combo. Event lists are read once
 * into caches on p.pdpUtil, keyed by house or planet, and then added to or removed from the table
 * models according to which filter checkboxes are ticked. The house tables are cleared on every
 * rebuild, but the ruler tables are not, so a ruler's events must be removed before they are added
 * again. All state lives on the panel p, which setEventAnalyzerPanel must set before any listener
 * fires.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;
import telbetor.analyse.Feature;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.Util;
import telbetor.gui.WhiteCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

public class EventAnalyzerPanelBehavior1 implements ItemListener {

	/**
	 * The panel whose components and caches every method here reads and changes; it is null until
	 * setEventAnalyzerPanel runs.
	 */
	private EventAnalyzerPanel p;
	

	public void itemStateChanged(ItemEvent e) {
		// In feature mode, all selection changes are ignored, including those on the house combo.
		if (p.featureMode) return;
			// When selection has changed on House Occupant or Aspector filter.
			
			if (e.getSource() instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox) e.getSource();
				// A checkbox with no parent is not on screen, for example a ruler checkbox taken
				// out of its panel, so its changes are ignored.
				if(jcb.getParent() == null) return;
			
				// A filter checkbox changed, whether ticked or unticked, so the house tables are
				// rebuilt for the house currently shown in the combo.
				if(p.houseOccupantFilterList.contains(e.getSource()) || 
						p.houseAspectorFilterList.contains(e.getSource())) {
						
					String houseStr = p.houseCombo.getSelectedItem().toString();
					PlanetDegree housePd = getHouse(houseStr);
					if(housePd != null) {
							populateHouseOccupantsAndAspects(housePd, houseStr);
					}
				}
				
				// A ruler filter changed. Each ruler or planet that is currently ticked has its
				// rows removed and then re-added through the new filter set; without the removal,
				// rows would be duplicated.
				if(p.rulerOccupantFilterList.contains(e.getSource()) ||
						p.rulerAspectorFilterList.contains(e.getSource())) {

					// go through all selected rulers and planets and reapply the filters
					for(int i : p.rulerCheckBoxMap.keySet()) {
						JCheckBox jcbtemp = p.rulerCheckBoxMap.get(i);
						if(jcbtemp.isSelected()) {
							PlanetDegree pd = p.pfd.getPlanetByName(
									Util.getPlanetName(jcbtemp.getText()));
							removeRulerOccupantsAndAspects(pd);
							populateRulerOccupantsAndAspects(pd);
						}
					}
					for(WhiteCheckBox wcb : p.allPlanetsFilterList) {
								if(wcb.isSelected()) {
									PlanetDegree pd = p.pfd.getPlanetByName(
											Util.getPlanetName(wcb.getText()));
									removeRulerOccupantsAndAspects(pd);
									populateRulerOccupantsAndAspects(pd);
								}
					}
				}
			}
			
	
			// From here, only the changed item's own state matters. SELECTED adds rows or panels,
			// and anything else (DESELECTED) takes them away.
			if(e.getStateChange() == ItemEvent.SELECTED) {
			if(e.getSource().equals(p.houseCombo)) {
				String houseStr = e.getItem().toString();
				PlanetDegree housePd = getHouse(houseStr);
				if(housePd != null) {
					populateRulers(housePd);
					populateHouseOccupantsAndAspects(housePd,houseStr);
				} else {
					p.houseOccupantsTable.getEvModel().clear();
					p.houseAspectorsTable.getEvModel().clear();
				}
			} else if(e.getSource() instanceof JCheckBox){
				
				JCheckBox jcb = (JCheckBox)e.getSource();
				
				// A grandparent of rulersContainer or topPanel identifies the ruler and planet
				// checkboxes, as opposed to the filter checkboxes.
				if(jcb.getParent().getParent() == p.rulersContainer ||
						jcb.getParent().getParent() == p.topPanel) {
					if(p.pfd != null) {
						PlanetDegree pd = p.pfd.getPlanetByName(Util.getPlanetName(
								jcb.getText()));
						// Only a ruler placed directly in rulersPanel expands into its dispositor
						// and dispositee panels; checkboxes already in those panels just add their
						// own rows.
						if(jcb.getParent() == p.rulersPanel) {
							populateRulerDispositersAndDispositees(pd);
						}
						populateRulerOccupantsAndAspects(pd);
					}
				}
			} else if(e.getSource().equals(p.featurePlanetCombo)) {
				populateFeaturePlanetHouses();
			}
		} else {
			if(e.getSource() instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox) e.getSource();
				if (jcb.getParent().getParent() == p.rulersContainer ||
						jcb.getParent().getParent() == p.topPanel) {
					if(p.pfd != null) {
						PlanetDegree pd = p.pfd.getPlanetByName(
								Util.getPlanetName(jcb.getText()));
						removeRulerOccupantsAndAspects(pd);
					}
					// Unticking a top-level ruler collapses its expansion. Every ticked checkbox
					// outside rulersPanel is unticked with this listener detached, so setSelected
					// does not re-enter this method; its rows are then removed directly.
					if(jcb.getParent() == p.rulersPanel) {
					for(int i : p.rulerCheckBoxMap.keySet()) {
						JCheckBox jcbtemp = p.rulerCheckBoxMap.get(i);
						if(jcbtemp.getParent() != p.rulersPanel &&
								jcbtemp.isSelected()) {
							jcbtemp.removeItemListener(this);
							jcbtemp.setSelected(false);
							jcbtemp.addItemListener(this);
							removeRulerOccupantsAndAspects(p.pfd.getPlanetByName(
									Util.getPlanetName(jcbtemp.getText())));
							
						}
					}
						p.rulerRulersPanel.removeAll();
						p.rulerDispositeesPanel.removeAll();
						p.rulerRulersPanel.revalidate();
						p.rulerRulersPanel.repaint();
						p.rulerDispositeesPanel.revalidate();
						p.rulerDispositeesPanel.repaint();
						return;
					}
				}
			}
		}
	}

	

	
	
	/**
	 * Rebuilds both house tables from scratch. Events for the house are read into the pdpUtil
	 * caches on first use only. The caches are then queried once per ticked filter checkbox, using
	 * the planet name parsed from the checkbox text.
	 */
	public void populateHouseOccupantsAndAspects(PlanetDegree housePd, String house) {
		
		p.houseOccupantsTable.getEvModel().clear();
		p.houseAspectorsTable.getEvModel().clear();
			
			if(!p.pdpUtil.houseOccupantEventsMap.containsKey(housePd)) {
				p.pdpUtil.readHouseOccupantsAndAspects(housePd, house,
						null, null, true);
			}
		

		for(WhiteCheckBox jcb: p.houseOccupantFilterList) {
				if(jcb.isSelected()) {
					Map<Integer, ArrayList<Event2>> map = 
						p.pdpUtil.houseOccupantEventsMap.get(housePd);
					if(map != null) {
						ArrayList<Event2> events =
							map.get(Util.getPlanetName(jcb.getText()));
						if(events != null) {
							p.houseOccupantsTable.getEvModel().addEvents(events);						
						}
					}
				}
			}
		for(WhiteCheckBox jcb: p.houseAspectorFilterList) {
				if(jcb.isSelected()) {
					Map<Integer, ArrayList<Event2>> map =
						p.pdpUtil.houseAspectEventsMap.get(housePd);
					if(map != null) {
							ArrayList<Event2> events = map.get(
									Util.getPlanetName(jcb.getText()));
							if(events != null) {
								p.houseAspectorsTable.getEvModel().addEvents(events);	
							}
						}
						// Indirect and joined-house aspects are merged into the same aspector
						// table, and only for filter planets that are ticked.
						if(p.indirectHouseAspChk.isSelected()) {
							map =
								p.pdpUtil.houseIndirectAspectEventsMap.get(housePd);
							if(map != null) {
									ArrayList<Event2> events = map.get(
											Util.getPlanetName(jcb.getText()));
									if(events != null) {
										p.houseAspectorsTable.getEvModel().addEvents(events);
									}
								}
							}
						if(p.indirectHouseJoinAspChk.isSelected()) {
							map = 
								p.pdpUtil.houseJoinedHouseAspectEventsMap.get(housePd);
							if(map != null) {
									ArrayList<Event2> events = map.get(
											Util.getPlanetName(jcb.getText()));
									if(events != null) {
										p.houseAspectorsTable.getEvModel().addEvents(events);
									}
								}
						}
					}
				}
			
		// With the standard row sorter, calling toggleSortOrder on column 4 twice forces a re-sort
		// of the new rows. If column 4 was already the sort key, its direction ends where it
		// began. Otherwise it ends descending: the first call sets ascending, and the second flips
		// it.
		p.houseOccupantsTable.getRowSorter().toggleSortOrder(4);
		p.houseOccupantsTable.getRowSorter().toggleSortOrder(4);
		p.houseAspectorsTable.getRowSorter().toggleSortOrder(4);
		p.houseAspectorsTable.getRowSorter().toggleSortOrder(4);
	}



	/**
	 * Adds, without clearing first, the filtered occupant and aspect rows of one ruler or planet.
	 * This is why callers remove that planet's rows beforehand. Cached data is read on the first
	 * call for each planet.
	 */
	public void populateRulerOccupantsAndAspects(PlanetDegree pd) {
		if(!p.pdpUtil.planetOccupantEventsMap.containsKey(pd)) {
			p.pdpUtil.readRulerOccupantsAndAspects(pd);
	    }
			
		for(WhiteCheckBox jcb: p.rulerOccupantFilterList) {
			if(jcb.isSelected()) {
				Map<Integer, ArrayList<Event2>> map =
					p.pdpUtil.planetOccupantEventsMap.get(pd);
				if(map != null) {
					ArrayList<Event2> events =
						map.get(Util.getPlanetName(jcb.getText()));
								if(events != null) {
									p.rulerOccupantsTable.getEvModel().addEvents(events);
								}
				}
			}
		}

		for (WhiteCheckBox jcb : p.rulerAspectorFilterList) {
				if (jcb.isSelected()) {
					Map<Integer, ArrayList<Event2>> map = p.
						pdpUtil.planetAspectEventsMap.get(pd);
					if (map != null) {
							ArrayList<Event2> events = 
								map.get(
										Util.getPlanetName(jcb.getText()));
							if (events != null) {
								p.rulerAspectorTable.getEvModel().addEvents(events);
							}
						}
					if(p.indirectPlntAspChk.isSelected()) {
						map =
							p.pdpUtil.planetIndirectAspectEventsMap.get(pd);
					if(map != null) {
								ArrayList<Event2> events =
									map.get(
											Util.getPlanetName(jcb.getText()));
								if (events != null) {
									p.rulerAspectorTable.getEvModel().addEvents(events);
								}
							}
					}
				}
		}
		p.rulerOccupantsTable.getRowSorter().toggleSortOrder(4);
		p.rulerOccupantsTable.getRowSorter().toggleSortOrder(4);
		p.rulerAspectorTable.getRowSorter().toggleSortOrder(4);
		p.rulerAspectorTable.getRowSorter().toggleSortOrder(4);
	}

	/**
	 * The keys of the occupant map decide which entries are removed from all three maps: occupant,
	 * aspect and indirect aspect. If the ruler has no cached occupant map, nothing is removed.
	 */
	public void removeRulerOccupantsAndAspects(PlanetDegree ruler) {
		Map<Integer, ArrayList<Event2>> map =
			p.pdpUtil.planetOccupantEventsMap.get(ruler);
		if(map != null) {
			for(int pd : map.keySet()) {
				removeRulerOccupantsAndAspects(ruler, pd);
			}
		}
	}

	
	/**
	 * Removes the rows of one cached key from the occupant table and from the aspector table. For
	 * the aspector table, both the direct and the indirect aspect lists are removed, because both
	 * may have been added.
	 */
	public void removeRulerOccupantsAndAspects(PlanetDegree ruler,
			int pd) {
		Map<Integer, ArrayList<Event2>> map =
			p.pdpUtil.planetOccupantEventsMap.get(ruler);
		if(map != null) {
			ArrayList<Event2> events =
				map.get(pd);
						if(events != null) {
							p.rulerOccupantsTable.getEvModel().removeEvents(events);
						}
		}
		
		map =
			p.pdpUtil.planetAspectEventsMap.get(ruler);
		if(map != null) {
			ArrayList<Event2> events = map.get(pd);
						if(events != null) {
							p.rulerAspectorTable.getEvModel().removeEvents(events);
						}
		}
		
		map =
			p.pdpUtil.planetIndirectAspectEventsMap.get(ruler);
		if(map != null) {
			ArrayList<Event2> events = map.get(pd);
						if(events != null) {
							p.rulerAspectorTable.getEvModel().removeEvents(events);
						}
		}
	}

	
	/**
	 * Shows the rulers of the given house. Clearing all three panels first detaches the ruler
	 * checkboxes, so the parent checks in populateRulerDispositersAndDispositees see them as free
	 * again.
	 */
	private void populateRulers(PlanetDegree housePd) {
		p.rulersPanel.removeAll();
		p.rulerRulersPanel.removeAll();
		p.rulerDispositeesPanel.removeAll();

		if(housePd == null) {
		} else {
			for(PlanetWithRelations pwr:
				p.pfd.houseVsRulersMap.get(housePd)) {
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
	
	/**
	 * Only checkboxes without a parent are placed. A planet that is already shown as a top-level
	 * ruler therefore stays in rulersPanel and is not moved into the dispositor or dispositee
	 * panel.
	 */
	private void populateRulerDispositersAndDispositees(PlanetDegree pd) {
		p.rulerRulersPanel.removeAll();
		p.rulerDispositeesPanel.removeAll();
		List<PlanetDegree> dispositees =
			Util.getDispositees(pd, p.pfd.getPlanets());
		List<PlanetDegree> dispositors =
			Util.getDispositors(pd, p.pfd.getPlanets());

			for(PlanetDegree pwr : dispositors) {
				JCheckBox jcb = p.rulerCheckBoxMap.get(pwr.getName());
				if(jcb.getParent() == null) {
					p.rulerRulersPanel.add(jcb);
				}
			}

		for(PlanetDegree pwr : dispositees) {
			JCheckBox jcb = p.rulerCheckBoxMap.get(pwr.getName());
			if(jcb.getParent() == null) {
				p.rulerDispositeesPanel.add(jcb);
			}
		}

		p.rulerRulersPanel.revalidate();
		p.rulerRulersPanel.repaint();
		p.rulerDispositeesPanel.revalidate();
		p.rulerDispositeesPanel.repaint();
	}
	
	/**
	 * Fills the house combo with the houses that Util.getDispositees returns for the selected
	 * feature planet, replacing any earlier entries.
	 */
	private void populateFeaturePlanetHouses() {
		ArrayList<PlanetDegree> houses =
			Util.getDispositees(p.pfd.getPlanetByName(
					Util.getPlanetName(
							p.featurePlanetCombo.getSelectedItem().toString())),
							p.pfd.getHouses());
		p.featureHouseCombo.removeAllItems();
		for(PlanetDegree house :houses) {
			p.featureHouseCombo.addItem(house.getPlanetNameString());
		}
	}
	
	/**
	 * Returns null when no chart is loaded or when Util.getHouseName returns -1 for the text.
	 */
	private PlanetDegree getHouse(String houseStr) {
		if(p.pfd != null) {
			int houseInt = Util.getHouseName(houseStr);
			if(houseInt != -1) {
				return p.pfd.getHouseByName(houseInt);
			}
		}
		return null;
	}

	private void saveToFile() {
		
	}
	

	private void generateAspectsAndOccupants() {
		
		
	}

	private void generatePlanetRelationWithFeature() {

		
	}

	private void generateHouseRelationWithFeature() {

	}

	public void setEventAnalyzerPanel(EventAnalyzerPanel eventAnalyzerPanel) {

		this.p = eventAnalyzerPanel;
		
	}


	
	/**
	 * The feature's planet and its dispositee are left out of the planet combo. The listener is
	 * detached while the combo is refilled, so the item events from removeAllItems and addItem do
	 * not trigger populateFeaturePlanetHouses once per item. That method is instead called once,
	 * at the end.
	 */
	private void populateNonFeaturePlanets(Feature selectedValue) {
		ArrayList<PlanetDegree> planets = new ArrayList<PlanetDegree>();
		planets.add(selectedValue.planet);
		planets.add(selectedValue.dispositee);
		p.featurePlanetCombo.removeItemListener(this);
		p.featurePlanetCombo.removeAllItems();
		for(PlanetDegree pd : p.pfd.getPlanets()) {
			if(!planets.contains(pd)) {
				p.featurePlanetCombo.addItem(
						Util.getPlanetName(pd.getName()));
			}
		}

		populateFeaturePlanetHouses();
		p.featurePlanetCombo.addItemListener(this);

	}

	/**
	 * Shows the notes file for a horoscope and a value, with "|" characters removed; for example,
	 * "Mars|Sun" becomes "<horoscopeName> MarsSun.txt" under resources/analysis. If the file is
	 * missing, the pane stays empty. Each line is stored with a trailing "\n", and read errors are
	 * only printed.
	 */
	private void loadFile(String selectedValue) {
		p.featureNotesPane.setText("");	
		String newText = "";
		try {
			selectedValue = selectedValue.replace("|", "");
			File f = new File("resources/analysis//"+p.horoscopeName +
			" " + selectedValue +".txt");
			if(f.exists()) {
			BufferedReader bfr = new BufferedReader(new FileReader(f));
			try {
			String line = bfr.readLine();
			if(line != null) {
				newText = newText + line + "\n";
			}
			while(line != null) {
				line = bfr.readLine();
				if (line != null) {
					newText = newText + line + "\n";
				}
			}
			p.featureNotesPane.setText(newText);
			} finally {
				bfr.close();
			}
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("X")) {
			
			
		} else if(e.getActionCommand().equals("S")) {
			
		} else if(e.getActionCommand().equals("A")
				) {
			
	} else if(e.getActionCommand().equals("a")
			) {
		
} else if(e.getActionCommand().equals("p")
		) {
	
} else if(e.getSource().equals(p.indirectHouseAspChk)
			) {

		} else if(e.getSource().equals(p.indirectPlntAspChk)
			) {

		}
	}

}
