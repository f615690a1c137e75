/*
 * Decides whether an event matches a feature and a list of sign numbers, using match options read
 * from the combo boxes of the attached panel. matchEvent sends house events (either side a house)
 * and planet events down separate branches. Each branch picks the main or second combo for
 * occupant events or for aspecter events, then the sign helpers test each planet's sign or Nvmsa
 * value against the signs. setEventAnalyzerPanel must be called before matching, since every
 * branch reads the panel.
 */
package telbetor.analyse;

import telbetor.PlanetDegree;
import telbetor.gui.eventstable.Event2;
import telbetor.gui.eventstable.EventAnalyzerPanel;

import java.util.List;

public class EventMatcher {

	private EventAnalyzerPanel panel;
	
	/**
	 * These are combo-box selected indexes: HOUSE and OTHER share 1 and PLANET and MAIN share 2,
	 * because house and planet options are read from different combos.
	 */
	private final int BOTH = 0;
	private final int HOUSE = 1;
	private final int OTHER = 1;
	private final int PLANET = 2;
	private final int MAIN = 2;
	private final int NONE = 3;
	
	public void setEventAnalyzerPanel(final EventAnalyzerPanel eventAnalyzerPanel) {
		this.panel = eventAnalyzerPanel;
	}
	
	public boolean matchEvent(Event2 event, Feature f, List<Integer> signs) {
		boolean houseEvt = event.getP1().isHouse() || event.getP2().isHouse();
		
		if (houseEvt) {
			return matchHouseEvent(event, f, signs);
		} else {
			return matchPlanetEvent(event, f, signs);
		}
	}
	
	private boolean matchPlanetEvent(Event2 evt, Feature f, List<Integer> signs) {
		boolean p1Feature = featurePlanet(evt.getP1(), f); 
		boolean p2Feature = featurePlanet(evt.getP2(), f);
		boolean bothFeature = p1Feature && p2Feature;
		
		// Occupant events are told apart from aspecter events by a colon in the event type.
		if (evt.getEvtType().contains(":")) { // occupants
			int matchOption = panel.planetOccupantMatchComboMain.getSelectedIndex();
			// The second combo is used only when the event does not have both sides in the feature
			// and the ruler combo is not at index 0.
			if (bothFeature != true && panel.houseWithRulerCombo.getSelectedIndex() != BOTH) {
				matchOption = panel.planetOccupantMatchComboSecond.getSelectedIndex();
			}
			return signMatchPlanet(evt, f, signs, matchOption);
		} else { //aspecter
			int matchOption = panel.planetAspectorMatchComboMain.getSelectedIndex();
			if (bothFeature != true && panel.houseWithRulerCombo.getSelectedIndex() != BOTH) {
				matchOption = panel.planetAspectorMatchComboSecond.getSelectedIndex();
			}
			return signMatchPlanet(evt, f, signs, matchOption);
		}
	}
	
	private boolean matchHouseEvent(Event2 evt, Feature f, List<Integer> signs) {
		boolean mainHouse = mainHouse(evt); 
		
		if (evt.getEvtType().contains(":")) { // occupants
			int matchOption = panel.houseOccupantMatchComboMain.getSelectedIndex();
			// The second combo is used whenever the event's house differs from the one chosen in
			// the house combo.
			if (mainHouse != true) {
				matchOption = panel.houseOccupantMatchComboSecond.getSelectedIndex();
			}
			return signMatchHouse(evt, signs, matchOption);
		} else { //aspecter
			int matchOption = panel.houseAspectorMatchComboMain.getSelectedIndex();
			if (mainHouse != true) {
				matchOption = panel.houseAspectorMatchComboSecond.getSelectedIndex();
			}
			return signMatchHouse(evt, signs, matchOption);
		}
	}
	
	private boolean featurePlanet(PlanetDegree planet, Feature f) {
		// A planet belongs to the feature when its name number equals that of the feature's planet
		// or of its dispositee.
		if (planet.getName() == f.planet.getName() || planet.getName() == f.dispositee.getName()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Kun for Hus - event
	 */
	private boolean mainHouse(Event2 evt) {
		// In a house event, the house side is P1 if P1 is a house, otherwise P2.
		PlanetDegree pd = evt.getP1().isHouse() ? evt.getP1() : evt.getP2();
		int houseInt = Util.getHouseName(panel.houseCombo.getSelectedItem().toString());
		if (houseInt == pd.getName()) {
			return true;
		}
		return false;
	}
	
	/**
	 * kun for hus
	 */
	private boolean signMatchHouse(Event2 evt, List<Integer> signs, int matchOption) {
		// With index 1 and P1 a house, P1's signs are tested. Index 3 accepts every event without
		// looking at signs, and an index outside 0 to 3 returns false. An empty signs list makes
		// indexes 0 to 2 return false.
		switch (matchOption) {
			case BOTH: {
				for (int sign : signs) {
					if (signMatchBoth(evt, sign)) {
						return true;
					}
				}
				return false;
			}
			case HOUSE: { // BARE HUS
				for (int sign : signs) {
					boolean p1 = evt.getP1().isHouse();
					if (signMatchSinglePlanet(evt, p1, sign)) {
						return true;
					}
				}
				return false;
			}
			case PLANET : {
				for (int sign : signs) {
					// P1 is tested only when it is the planet side, that is, not a house.
					boolean p1 = !(evt.getP1().isHouse());
					if (signMatchSinglePlanet(evt, p1, sign)) {
						return true;
					}
				}
				return false;
			}
			case NONE : return true;
		} // end of switch
		
		return false;
	}
	
	/**
	 * Support method
	 */
	private boolean signMatchPlanet(Event2 evt, Feature f, List<Integer> signs, int matchOption) {
		switch (matchOption) {
			case BOTH: {
				for (int sign : signs) {
					if (signMatchBoth(evt, sign)) {
						return true;
					}
				}
				return false;
			}
			case OTHER: { // ikke matchende med feature
				for (int sign : signs) {
					// Index 1 tests the side that is not a feature planet, so if P1 is in the
					// feature, P2 is checked.
					boolean p1 = !featurePlanet(evt.getP1(), f);
					if (signMatchSinglePlanet(evt, p1, sign)) {
						return true;
					}
				}
				return false;
			}
			case MAIN : { 
				for (int sign : signs) {
					boolean p1 = featurePlanet(evt.getP1(), f);
					if (signMatchSinglePlanet(evt, p1, sign)) {
						return true;
					}
				}
				return false;
			}
			case NONE : return true;
		} // end of switch
		
		return false;
	}
	
	public boolean signMatchBoth(Event2 evt, int sign) {
		// When joinSign is set (not -1), it is the only sign tested. If it differs from sign, the
		// method returns false without looking at the planet signs.
		if (evt.joinSign != -1 && evt.joinSign == sign) { //luring: hvis joinsign oppgitt i profil - bare teste joinsign
			return true;
		}
		if (evt.joinSign == -1) {
			// Signs are computed lazily, once, while planet1Sign still holds -1.
			if (evt.planet1Sign == -1) evt.computeSigns();
			// Each planet matches through either its sign or its Nvmsa value, and both planets
			// must match the same sign.
			if ((evt.planet1Sign == sign || evt.planet1Nvmsa == sign) && (evt.planet2Sign == sign || evt.planet2Nvmsa == sign)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean signMatchSinglePlanet(Event2 evt, boolean p1, int sign) {
		if (evt.planet1Sign == -1) evt.computeSigns();
		
		// p1 picks which side's sign and Nvmsa value are compared, and the other side is ignored.
		if (p1 == true) { //sjekk tegn for p1
			if (evt.planet1Sign == sign || evt.planet1Nvmsa == sign) {
				return true;
			}
		} else { //sjekk tegn for p2
			if (evt.planet2Sign == sign || evt.planet2Nvmsa == sign) {
				return true;
			}
		}
		return false;
	}

}
