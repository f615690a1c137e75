/*
 * Swing panel of checkboxes for choosing houses, progressed planets and transit planets, plus one
 * checkbox for progressed-transit aspects. The constructor builds one checkbox per id in
 * Computations.houses and Computations.allPlanets and stores each in a map keyed by that id. The
 * getters read the maps back as int arrays or ArrayLists of selected or excluded ids. House and
 * progressed-planet boxes start ticked. Transit boxes and the option start unticked.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.analyse.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SettingsPanel extends JPanel {
	
	/**
	 * Maps an id to its checkbox. Getters walk these maps, so ids come back in HashMap iteration
	 * order, not in the order of the Computations arrays.
	 */
	HashMap<Integer,JCheckBox> progPlanets = new HashMap<Integer,JCheckBox>();
	/**
	 * Raw map: every read casts the value to JCheckBox.
	 */
	HashMap tranPlanets = new  HashMap();
	HashMap<Integer,JCheckBox> houses = new HashMap<Integer,JCheckBox>();
	
	JCheckBox progTranOption = new JCheckBox("ProgTranAspects");
	
	JPanel p1 = new JPanel();
	JPanel p2 = new JPanel();
	JPanel p3 = new JPanel();
	JPanel p4 = new JPanel();
	
	public SettingsPanel(){
		
		for(int i=0;i<Computations.houses.length;i++){
			JCheckBox jcb = new JCheckBox(Util.getHouseName(Computations.houses[i]));
			jcb.setSelected(true);
			p1.add(jcb);
			this.houses.put(Computations.houses[i], jcb);
		}
		 
		for(int i=0;i<Computations.allPlanets.length;i++){
			JCheckBox jcb = new JCheckBox(Util.getPlanetName(Computations.allPlanets[i]));
			jcb.setSelected(true);
			jcb.setFont(Util.astroFont);
			jcb.setForeground(Color.red);
			p2.add(jcb);
			progPlanets.put(Computations.allPlanets[i],jcb);
		}
		
		// Transit boxes stay unticked, so includeTransits returns false until the user ticks at
		// least one.
		for(int i=0;i<Computations.allPlanets.length;i++){
			JCheckBox jcb = new JCheckBox(Util.getPlanetName(Computations.allPlanets[i]));
			jcb.setFont(Util.astroFont);
			jcb.setForeground(Color.blue);
			p3.add(jcb);
			tranPlanets.put(Computations.allPlanets[i],jcb);
		}
		
		p4.add(progTranOption);
		
		// Each sub-panel is 220 wide inside a 230-wide panel, so the default FlowLayout puts each
		// on its own row. The heights 85+90+90+30 = 295 plus the row gaps fit the 325 height.
		p1.setPreferredSize(new Dimension(220,85));
		p2.setPreferredSize(new Dimension(220,90));
		p3.setPreferredSize(new Dimension(220,90));
		p4.setPreferredSize(new Dimension(220,30));
		
		add(p1);
		add(p2);
		add(p3);
		add(p4);
		
		setBorder(BorderFactory.createLineBorder(Color.black));
		setPreferredSize(new Dimension(230,325));
	}
	
	/**
	 * Throws NullPointerException for an id not in Computations.houses. It only adds a tick, so
	 * call unSelectAllHouses first to set an exact selection.
	 */
	public void selectHouse(int houseName){
		houses.get(houseName).setSelected(true);
	}
	
	public void selectHouses(int[] houseArr){
		for(int i:houseArr){
			houses.get(i).setSelected(true);
		}
	}
	
	public void unSelectAllHouses(){
		for(JCheckBox jcb:houses.values()){
			jcb.setSelected(false);
		}
	}
	
	/**
	 * Acts on the progressed-planet boxes only, never on the transit boxes.
	 */
	public void selectPlanet(int planetName){
		progPlanets.get(planetName).setSelected(true);
	}
	
	public void selectPlanets(int[] planetArr){
		for(int i:planetArr){
			progPlanets.get(i).setSelected(true);
		}
	}
	
	public void unSelectAllPlanets(){
		for(JCheckBox jcb:progPlanets.values()){
			jcb.setSelected(false);
		}
	}
	
	/**
	 * Collects the keys of ticked boxes, then copies them into an int array of the same size. With
	 * nothing ticked it returns an empty array.
	 */
	public int[] getHouses(){
		Iterator iterator = houses.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(houses.get(key).isSelected())
				selected.add(key.intValue());
		}

		//turn the arraylist to an int array
		int hs[] = new int[selected.size()];
		// Each element is unboxed from Integer, which the add above autoboxed.
		for(int i=0;i<selected.size();i++){
			hs[i] = (Integer)selected.get(i);
		}
		return hs;
	}

	public int[] getProgPlanets(){
		Iterator iterator = progPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(progPlanets.get(key).isSelected())
				selected.add(key.intValue());
		}

		//turn the arraylist to an int array
		int hs[] = new int[selected.size()];
		for(int i=0;i<selected.size();i++){
			hs[i] = (Integer)selected.get(i);
		}
		return hs;
	}

	public int[] getTransitPlanets(){
		Iterator iterator = tranPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(((JCheckBox)tranPlanets.get(key)).isSelected())
				selected.add(key.intValue());
		}

		//turn the arraylist to an int array
		int hs[] = new int[selected.size()];
		for(int i=0;i<selected.size();i++){
			hs[i] = (Integer)selected.get(i);
		}
		return hs;
	}

	/**
	 * Holds the same ids as getHouses, returned as an ArrayList of Integer.
	 */
	public ArrayList getHousesList(){
		Iterator iterator = houses.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(houses.get(key).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	public ArrayList getProgPlanetsList(){
		Iterator iterator = progPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(progPlanets.get(key).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	public ArrayList getTransitPlanetsList(){
		Iterator iterator = tranPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(((JCheckBox)tranPlanets.get(key)).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	/**
	 * Returns the complement of getHousesList. Every house id appears in exactly one of the two
	 * lists.
	 */
	public ArrayList getExcludedHousesList(){
		Iterator iterator = houses.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(!houses.get(key).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	public ArrayList getExcludedProgPlanetsList(){
		Iterator iterator = progPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(!progPlanets.get(key).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	public ArrayList getExcludedTransitPlanetsList(){
		Iterator iterator = tranPlanets.keySet().iterator();  

		ArrayList selected = new ArrayList();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(!((JCheckBox)tranPlanets.get(key)).isSelected())
				selected.add(key.intValue());
		}
		return selected;
	}
	
	/**
	 * Stops at the first ticked transit box. It returns false only when all are unticked.
	 */
	public boolean includeTransits(){
		Iterator iterator = tranPlanets.keySet().iterator();  

		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			if(((JCheckBox)tranPlanets.get(key)).isSelected())
				return true;
		}
		return false;
	}
	
	public boolean includeProgTrans(){
		return progTranOption.isSelected();
	}
	
	/**
	 * Hiding a sub-panel does not change its ticks, so the getters still report the hidden
	 * selections.
	 */
	public void showOnlyHouses(){
		p2.setVisible(false);
		p3.setVisible(false);
		p4.setVisible(false);
	}
	
	public void showOnlyPlanets(){
		p1.setVisible(false);
		p3.setVisible(false);
		p4.setVisible(false);
	}

}
