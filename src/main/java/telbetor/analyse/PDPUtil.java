/*
 * Builds and caches, per chart, lists of timed events between houses and planets, and derives
 * further event maps, display strings, file records, activations and feature relations from them.
 * init must run first: it stores the chart inputs, hands pfd to the ProgressedDataProcessor and
 * fixes the 100-year interval. initMaps then reads every house and every planet through pdp,
 * adding natal events from pfd, and afterwards derives the indirect-aspect and house-join maps
 * from the aspect maps it has just filled. The formatting methods read on demand whatever is
 * missing, and clear() empties the event maps so a later initMaps reads again. The static helpers
 * append Event2 lines to per-pair text files under resources/analysis/<horoscopeName>, or mark
 * such lines as ignored.
 */
package telbetor.analyse;

import telbetor.AspectName;
import telbetor.Computations;
import telbetor.HouseWithRuler;
import telbetor.PlanetDegree;
import telbetor.gui.ShebangPanel;
import telbetor.gui.eventstable.ComputeActivations;
import telbetor.gui.eventstable.Event;
import telbetor.gui.eventstable.Event2;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.Interval;

public class PDPUtil{
	
	/**
	 * Static, so every instance shares one value and the latest init call sets it for all of them;
	 * the static ignoreEvent depends on it to locate the chart's folder.
	 */
	private static String horoscopeName;
	private ProfileData pfd;
	private Calendar birthDate;
	private double longitude;
	private double latitude;
	private int houseSystem;
	
	/**
	 * Orders events by start date (getFrom), earliest first.
	 */
	private class Event2FromDateComparator implements Comparator<Event2>{
		@Override
		public int compare(Event2 o1, Event2 o2) {
			int compval = o1.getFrom().compareTo(o2.getFrom());
			return compval;
		}
	}
	/**
	 * Compares getFrom as well, so its ordering is the same as Event2FromDateComparator's.
	 */
	private class Event2TimeperiodComparator implements Comparator<Event2>{
		@Override
		public int compare(Event2 o1, Event2 o2) {
			int compval = o1.getFrom().compareTo(o2.getFrom());
			return compval;
		}
	}
	
	/**
	 * Gets its pfd in init, so pdp must not be read from before init has run.
	 */
	private ProgressedDataProcessor pdp = new ProgressedDataProcessor();
	public Event2FromDateComparator fromDateComparator = new Event2FromDateComparator();
	public Event2TimeperiodComparator timeperiodComparator = new Event2TimeperiodComparator();
	
	
	//Map[house, Map[Planet, List[Event2]]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> houseOccupantEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	//Map[house, Map[Planet, List[Event2]]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> houseAspectEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	//Map[ruler, Map[Planet, List[Event2]]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> planetOccupantEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	//Map[ruler, Map[Planet, List[Event2]]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> planetAspectEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	//Map[planet, ingress events]
	public Map<Integer, ArrayList<Event2>> planetIngressMap = new HashMap<Integer, ArrayList<Event2>>();
	
	//Map[house, Map[ruler, Planets]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> houseIndirectAspectEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	//Map[ruler, Map[ruler, Planets]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> planetIndirectAspectEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	
	//Map[house, Map[house-lord, List-of-planets]]
	public Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> houseJoinedHouseAspectEventsMap = new HashMap<PlanetDegree, Map<Integer, ArrayList<Event2>>>();
	
	/**
	 * Order in which every read loops over planets; each name goes to pdp as a string and is
	 * turned into an int key by PlanetDegree.getPlanetForString.
	 */
	public String[] planetNames = {"Sun", "Moon", "Mer", "Ven", "Mar", "Jup", "Sat", "Ura", "Nep"};
	/**
	 * Runs from the birth instant for 3,155,760,000,000 ms, which is 100 × 365.25 × 86,400,000.
	 * init sets it, and getActivations and computeRulerFeatureRelations use it.
	 */
	public Interval interval;
	
	/**
	 * Must be called before initMaps or any read. Both interval bounds are taken from birthDate's
	 * milliseconds, so a later change to that Calendar does not move the interval.
	 */
	public void init(String horoscopeName, Calendar birthDate, ProfileData pfd, double longitude, double latitude, int houseSystem){
		this.horoscopeName = horoscopeName;
		this.birthDate = birthDate;
		this.pfd = pfd;
		this.longitude = longitude;
		this.latitude = latitude;
		this.houseSystem = houseSystem;
		
		pdp.pfd = pfd;
		//100 years of 365.25 days from birth
		interval = new Interval(birthDate.getTimeInMillis(), birthDate.getTimeInMillis()+3155760000000L);
	}
	
	/**
	 * The two direct loops have to run first: the three derived passes iterate
	 * houseAspectEventsMap and planetAspectEventsMap and would find nothing before they are
	 * filled. Running this again skips direct lists that already exist, but the house-indirect and
	 * house-join passes append their events again, because their add methods do not check for
	 * repeats.
	 */
	public void initMaps(){
		for(PlanetDegree housePd : pfd.getHouses()){
			// Passing null dynamics makes pdp's filtered read take its default path, and true adds
			// the natal events for this house.
			readHouseOccupantsAndAspects(housePd, housePd.getPlanetNameString(), null, null, true);
		}
		for(PlanetDegree pd : pfd.getPlanets()){
			readRulerOccupantsAndAspects(pd);
		}
		readHouseIndirectAspects();
		readPlanetIndirectAspects();
		readHouseJoinHouseAspects();
	}
	
	/**
	 * Each aspect event of a house is also filed under the rulers of the planet that aspects it.
	 * The non-house side of the event is found first, then its degree goes to
	 * Computations.getRulers, and the event is filed under every code returned except the planet's
	 * own. For example, rulers {X, Y} for a planet coded X put the event under Y only.
	 */
	private void readHouseIndirectAspects(){
		for(PlanetDegree housePd : houseAspectEventsMap.keySet()){
			for(List<Event2> evtLst : houseAspectEventsMap.get(housePd).values()){
				for(Event2 evt : evtLst){
					PlanetDegree pd = evt.getOriginalP1();
					if(pd.isHouse())
						pd = evt.getOriginalP2();
					int rulers[] = Computations.getRulers(pd.getDegree());
					for(int r : rulers)
						if(r != pd.getName())
							addHouseIndirectAspect(housePd, r, evt);
				}
			}
		}
	}
	/**
	 * Creates the per-house map and the per-ruler list on first use and appends without checking
	 * for repeats.
	 */
	private void addHouseIndirectAspect(PlanetDegree house, int indirectAspectFor, Event2 evt){
		Map<Integer, ArrayList<Event2>> aspectorEventsMap = houseIndirectAspectEventsMap.get(house);
		if(aspectorEventsMap == null){
			aspectorEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			houseIndirectAspectEventsMap.put(house, aspectorEventsMap);
		}
		ArrayList<Event2> aspectorEventsList = aspectorEventsMap.get(indirectAspectFor);
		if(aspectorEventsList == null){
			aspectorEventsList = new ArrayList<Event2>();
			aspectorEventsMap.put(indirectAspectFor, aspectorEventsList);
		}
		aspectorEventsList.add(evt);
	}
	
	/**
	 * Files each planet-aspect event under the other planet, keyed by the rulers of the first
	 * planet's degree, and the same way in reverse. When both sides are natal, both directions are
	 * recorded. Otherwise only a non-natal side contributes its rulers, so a natal side adds
	 * nothing.
	 */
	private void readPlanetIndirectAspects(){
		for(PlanetDegree pd : planetAspectEventsMap.keySet()){
			for(List<Event2> evtLst : planetAspectEventsMap.get(pd).values()){
				for(Event2 evt : evtLst){
					PlanetDegree pd1 = evt.getOriginalP1();
					PlanetDegree pd2 = evt.getOriginalP2();
					int rulers1[] = Computations.getRulers(pd1.getDegree());
					int rulers2[] = Computations.getRulers(pd2.getDegree());
					if(pd1.isNatal() && pd2.isNatal()){
						for(int r1 : rulers1)
							addPlanetIndirectAspect(pd2.getName(), r1, evt);
						for(int r2 : rulers2)
							addPlanetIndirectAspect(pd1.getName(), r2, evt);
					}else{
						int rn = pd1.getName();
						// Mixed case: only a side that is not natal has its rulers used.
						if(!pd1.isNatal())
							for(int r1 : rulers1)
								addPlanetIndirectAspect(pd2.getName(), r1, evt);
						if(!pd2.isNatal())
							for(int r2 : rulers2)
								addPlanetIndirectAspect(pd1.getName(), r2, evt);
					}
				}
			}
		}
	}
	/**
	 * Keys the outer map with the pfd planet object for the code, so lookups must use pfd's own
	 * planets. The contains check (Event2.equals) keeps each event at most once per list, even
	 * when the same event is reached from more than one map entry.
	 */
	private void addPlanetIndirectAspect(int aspctFor, int indirectAspctr, Event2 evt){
		Map<Integer, ArrayList<Event2>> aspectorEventsMap = planetIndirectAspectEventsMap.get(pfd.getPlanetByName(aspctFor));
		if(aspectorEventsMap == null){
			aspectorEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			planetIndirectAspectEventsMap.put(pfd.getPlanetByName(aspctFor), aspectorEventsMap);
		}
		ArrayList<Event2> aspectorEventsList = aspectorEventsMap.get(indirectAspctr);
		if(aspectorEventsList == null){
			aspectorEventsList = new ArrayList<Event2>();
			aspectorEventsMap.put(indirectAspctr, aspectorEventsList);
		}
		if(!aspectorEventsList.contains(evt)){
			aspectorEventsList.add(evt);
		}
	}
	
	/**
	 * For every house aspect event, the progressed houses are computed for the date
	 * Computations.reverseProgressedDate returns for the event start, because the date differs for
	 * each event. The event is then joined to any house whose progressed cusp, or natal cusp as a
	 * fallback, has the event house's sign as its sign or navamsa. In both branches the key is the
	 * natal house that has the progressed house's number.
	 */
	private void readHouseJoinHouseAspects(){
		for(PlanetDegree housePd : houseAspectEventsMap.keySet()){
			for(List<Event2> evtLst : houseAspectEventsMap.get(housePd).values()){
				for(Event2 evt : evtLst){
					PlanetDegree plnt = evt.getOriginalP2();
					PlanetDegree house = evt.getOriginalP1();
					// Ensures house is the house side and plnt the planet side, whatever order the
					// originals were stored in.
					if(!house.isHouse()){
						plnt = evt.getOriginalP1(); //map keys could be either planets or houses.
						house = evt.getOriginalP2();
					}
					ArrayList<PlanetDegree> progHouses = Computations.computeProgressedHousesAsList(birthDate, Computations.reverseProgressedDate(birthDate, evt.getFrom()), longitude, latitude, houseSystem);
					int sign = Computations.getSign(house.getDegree());
					for(PlanetDegree h : progHouses){
						PlanetDegree natalH = pfd.getHouseByName(h.getName());
						if((Computations.getSign(h.getDegree()) == sign) || (Computations.getNavamsa(h.getDegree()) == sign)){
							addHouseJoinAspect(pfd.getHouseByName(h.getName()), plnt.getName(), evt);
						}else if((Computations.getSign(natalH.getDegree()) == sign) || (Computations.getNavamsa(natalH.getDegree()) == sign)){
							addHouseJoinAspect(natalH, plnt.getName(), evt);
						}
					}
				}
			}
		}
	}
	/**
	 * Same lazy creation as the other add methods, and it also appends without a duplicate check.
	 */
	private void addHouseJoinAspect(PlanetDegree house, int aspector, Event2 evt){
		Map<Integer, ArrayList<Event2>> aspectorEventsMap = houseJoinedHouseAspectEventsMap.get(house);
		if(aspectorEventsMap == null){
			aspectorEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			houseJoinedHouseAspectEventsMap.put(house, aspectorEventsMap);
		}
		ArrayList<Event2> aspectorEventsList = aspectorEventsMap.get(aspector);
		if(aspectorEventsList == null){
			aspectorEventsList = new ArrayList<Event2>();
			aspectorEventsMap.put(aspector, aspectorEventsList);
		}
		aspectorEventsList.add(evt);
	}
	
	/**
	 * Fills the occupant and aspect lists for one house, one pair of lists per name in
	 * planetNames. pdp is read only when either list for a planet is missing, so a second call for
	 * the same house reads nothing new. Any exception is printed and swallowed. Lists already put
	 * into the map stay there even if partly filled, and later calls then skip that planet.
	 */
	public void readHouseOccupantsAndAspects(PlanetDegree housePd, String house, String houseDynamic, String planetDynamic, boolean includeNatals){
		Map<Integer, ArrayList<Event2>> occupantEventsMap = houseOccupantEventsMap.get(housePd);
		Map<Integer, ArrayList<Event2>> aspectorEventsMap = houseAspectEventsMap.get(housePd);
		if(occupantEventsMap == null){
			occupantEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			houseOccupantEventsMap.put(housePd, occupantEventsMap);
		}
		if(aspectorEventsMap == null){
			aspectorEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			houseAspectEventsMap.put(housePd, aspectorEventsMap);
		}
		
		try{
			for(String planetName : planetNames){
				ArrayList<Event2> occupantEventsList = occupantEventsMap.get(PlanetDegree.getPlanetForString(planetName));
				ArrayList<Event2> aspectorEventsList = aspectorEventsMap.get(PlanetDegree.getPlanetForString(planetName));
				if((aspectorEventsList == null) || (occupantEventsList == null)){
					// Index 0 of the result holds occupancy intervals and index 1 holds aspect
					// intervals, as the two addAll calls below rely on.
					List<List<EventInterval>> eventList = pdp.readEventsFilteredByDynamic(horoscopeName, house, planetName, houseDynamic, planetDynamic);
					if(occupantEventsList == null){
						occupantEventsList = new ArrayList<Event2>();
						occupantEventsMap.put(PlanetDegree.getPlanetForString(planetName), occupantEventsList);
					}
					if(aspectorEventsList == null){
						aspectorEventsList = new ArrayList<Event2>();
						aspectorEventsMap.put(PlanetDegree.getPlanetForString(planetName), aspectorEventsList);
					}
					
					occupantEventsList.addAll(convertToEvents(house, planetName, eventList.get(0)));
					aspectorEventsList.addAll(convertToEvents(house, planetName, eventList.get(1)));
					if(includeNatals){
						// If pfd has no occupant or aspector list for this house, the for-each
						// inside getNatalFeaturesAsEvents throws on null and the catch below ends
						// the loop for the remaining planets.
						occupantEventsList.addAll(getNatalFeaturesAsEvents(housePd, PlanetDegree.getPlanetForString(planetName), pfd.houseVsOccupantsMap.get(housePd), false));
						aspectorEventsList.addAll(getNatalFeaturesAsEvents(housePd, PlanetDegree.getPlanetForString(planetName), pfd.houseVsAspectorsMap.get(housePd), true));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The same as the house read, but keyed by a planet acting as ruler and read through
	 * pdp.readEvents. It always includes natal events and also collects ingress intervals from
	 * index 2 of pdp's result.
	 */
	public void readRulerOccupantsAndAspects(PlanetDegree pd){
		String rulerPlntName = PlanetDegree.getPlanetNameString(pd.getName());
		Map<Integer, ArrayList<Event2>> occupantEventsMap = planetOccupantEventsMap.get(pd);
		if(occupantEventsMap == null){
			occupantEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			planetOccupantEventsMap.put(pd, occupantEventsMap);
		}
		Map<Integer, ArrayList<Event2>> aspectorEventsMap = planetAspectEventsMap.get(pd);
		if(aspectorEventsMap == null){
			aspectorEventsMap = new HashMap<Integer, ArrayList<Event2>>();
			planetAspectEventsMap.put(pd, aspectorEventsMap);
		}
		
		try{
			for(String planetName : planetNames){
				int planetNameInt = PlanetDegree.getPlanetForString(planetName);
				// The ruler's own code, found through the same string round trip, so that it can
				// be compared with each looped planet's code below.
				int rulerNameInt = PlanetDegree.getPlanetForString(rulerPlntName);
				ArrayList<Event2> occupantEventsList = occupantEventsMap.get(planetNameInt);
				ArrayList<Event2> aspectorEventsList = aspectorEventsMap.get(planetNameInt);
				if((aspectorEventsList == null) || (occupantEventsList == null)){
					List<List<EventInterval>> eventList = pdp.readEvents(horoscopeName, rulerPlntName, planetName);
					if(occupantEventsList == null){
						occupantEventsList = new ArrayList<Event2>();
						occupantEventsMap.put(planetNameInt, occupantEventsList);
					}
					if(aspectorEventsList == null){
						aspectorEventsList = new ArrayList<Event2>();
						aspectorEventsMap.put(planetNameInt, aspectorEventsList);
					}
					
					occupantEventsList.addAll(convertToEvents(rulerPlntName, planetName, eventList.get(0)));
					aspectorEventsList.addAll(convertToEvents(rulerPlntName, planetName, eventList.get(1)));
					occupantEventsList.addAll(getNatalFeaturesAsEvents(pd, planetNameInt, pfd.planetVsOccupantsMap.get(pd), false));
					aspectorEventsList.addAll(getNatalFeaturesAsEvents(pd, planetNameInt, pfd.planetVsAspectorsMap.get(pd), true));
					// Ingress intervals are kept only for the pair of a planet with itself, for
					// example ruler X against planet X. Because this runs inside the missing-list
					// branch, each planet's ingresses are added once per map lifetime.
					if(!eventList.get(2).isEmpty() && (planetNameInt == rulerNameInt)){
						ArrayList<Event2> evts = planetIngressMap.get(planetNameInt);
						if(evts == null){
							evts = new ArrayList<Event2>();
							planetIngressMap.put(planetNameInt, evts);
						}
						
						evts.addAll(convertToIngressEvents(rulerPlntName, planetName, eventList.get(2)));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shared by every read on this instance and reset by clear(). Once a pair has a natal
	 * event, this instance emits no other for it until the maps are cleared.
	 */
	private ArrayList<String> addedNatalEvents = new ArrayList<String>();
	
	/**
	 * Turns pfd's natal relations of pd into events, but only for entries whose planet code equals
	 * planetName. The key joins both codes with ">" for an aspect or ":" for an occupant, and both
	 * orders are checked. For example, codes 3 and 5 with an aspect check "3-5>" and "5-3>" and
	 * record "3-5>", so the reverse pair gets no second aspect event.
	 */
	private ArrayList<Event2> getNatalFeaturesAsEvents(PlanetDegree pd, int planetName, List<PlanetWithRelations> list, boolean isAspectedBy){
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		for(PlanetWithRelations pwr : list){
			if(pwr.planet.getName() == planetName){
				String id1 = pd.getName()+"-"+pwr.planet.getName()+(isAspectedBy ? ">" : ":");
				String id2 = pwr.planet.getName()+"-"+pd.getName()+(isAspectedBy ? ">" : ":");
				if(!addedNatalEvents.contains(id1) && !addedNatalEvents.contains(id2)){
					Event2 evt = new Event2();
					// Natal events have no file id, so they draw ids from pfd.counter, which is
					// incremented for each event made.
					evt.setId(pfd.counter++);
					evt.setP1(new PlanetDegree(pd.getName(), -1.0, 0));
					evt.setP2(new PlanetDegree(pwr.planet.getName(), -1.0, 0));
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(birthDate.getTimeInMillis());
					evt.setFrom(c);
					Calendar cal = Calendar.getInstance();
					cal.setTime(birthDate.getTime());
					// The span runs 200 years from birth. getNatalAndProgFeatures tells natal
					// events from progressed ones by comparing getTimePeriod with 199 and 200.
					cal.add(Calendar.YEAR, 200);
					evt.setTo(cal);
					// Relation 29 marks an aspect and 31 an occupancy. addWideAspectsToFileAuto
					// skips events whose relation is 30 or 31.
					evt.setRelation(isAspectedBy ? 29 : 31);
					evt.setEvtType(isAspectedBy ? ">" : ":");
					evt.setOriginalP1(pd);
					evt.setOriginalP2(pwr.planet);
					evt2List.add(evt);
					addedNatalEvents.add(id1);
				}
			}
		}
		return evt2List;
	}
	
	/**
	 * Builds one Event2 per interval. Its id comes from the file line, its dates from the Joda
	 * interval's endpoints, and its relation from the eventType string. An interval equal (by
	 * Event2.equals) to one already built in this call is dropped.
	 */
	private ArrayList<Event2> convertToEvents(String house, String planetName, List<EventInterval> evtList){
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		for(EventInterval ei : evtList){
			Event2 evt = new Event2();
			evt.setId(ei.id);
			evt.setP1(new PlanetDegree(PlanetDegree.getPlanetForString(house), -1.0, 1));
			evt.setP2(new PlanetDegree(PlanetDegree.getPlanetForString(planetName), -1.0, 1));
			evt.setFrom(ei.interval.getStart().toGregorianCalendar());
			evt.setTo(ei.interval.getEnd().toGregorianCalendar());
			evt.setRelation(AspectName.resolveAspectNameString(ei.eventType));
			evt.setEvtType(ei.eventType);
			// The originals follow P1 and P2 above (the house, or the planet the list is read
			// for, as P1), whichever way round the file line is written.
			boolean firstIsP1 = ei.pd1.getName() == evt.getP1().getName();
			evt.setOriginalP1(firstIsP1 ? ei.pd1 : ei.pd2);
			evt.setOriginalP2(firstIsP1 ? ei.pd2 : ei.pd1);
			evt.setJoinSign(ei.joinSign);
			if(!evt2List.contains(evt))
				evt2List.add(evt);
		}
		return evt2List;
	}
	
	/**
	 * Unlike convertToEvents, P1, P2 and the originals are taken straight from the interval, so
	 * ingress events keep the file's own pd1/pd2 order.
	 */
	private ArrayList<Event2> convertToIngressEvents(String house, String planetName, List<EventInterval> evtList){
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		for(EventInterval ei : evtList){
			Event2 evt = new Event2();
			evt.setId(ei.id);
			evt.setP1(ei.pd1);
			evt.setP2(ei.pd2);
			evt.setFrom(ei.interval.getStart().toGregorianCalendar());
			evt.setTo(ei.interval.getEnd().toGregorianCalendar());
			evt.setRelation(AspectName.resolveAspectNameString(ei.eventType));
			evt.setEvtType(ei.eventType);
			evt.setOriginalP1(ei.pd1);
			evt.setOriginalP2(ei.pd2);
			evt.setJoinSign(ei.joinSign);
			if(!evt2List.contains(evt))
				evt2List.add(evt);
		}
		return evt2List;
	}

	/**
	 * The event maps and addedNatalEvents are emptied; the activation multimaps keep their
	 * contents.
	 */
	public void clear() {
		// pfd, interval and the comparators stay set, so initMaps can run again straight after
		// without another init.
		addedNatalEvents.clear();
		houseOccupantEventsMap.clear();
		houseAspectEventsMap.clear();
		planetOccupantEventsMap.clear();
		planetAspectEventsMap.clear();
		planetIndirectAspectEventsMap.clear();
		houseIndirectAspectEventsMap.clear();
		houseJoinedHouseAspectEventsMap.clear();
		planetIngressMap.clear();
	}

	/**
	 * Expects houses at index 0 and planets at index 1, the order
	 * extractHousesAndPlanetsFromFeatureString returns. Each unordered planet pair is described
	 * once (j starts at i+1), then every planet against every house. For example, 3 planets and 2
	 * houses give 3 + 6 = 9 blocks.
	 */
	public String computeFeatureDetails(List<ArrayList<PlanetDegree>> list) {
		ArrayList<PlanetDegree> houses = list.get(0);
		ArrayList<PlanetDegree> planets = list.get(1);
		
		StringBuffer featureDetail = new StringBuffer();
		for(int i=0;i<planets.size();i++){
			for(int j=i+1;j<planets.size();j++){
				PlanetDegree pd1 = planets.get(i);
				PlanetDegree pd2 = planets.get(j);
				featureDetail.append(generatePlanetFeatureString(pd1, pd2));
				
			}
		}
		
		for(int i=0;i<planets.size();i++){
			for(int j=0;j<houses.size();j++){
				PlanetDegree pd = planets.get(i);
				PlanetDegree house = houses.get(j);
				featureDetail.append(generateHouseFeatureString(house, pd));
				
			}
		}
		
		return featureDetail.toString();
	}
	
	/**
	 * Pairs pd with every planet in the list, and with itself too if the list contains it.
	 */
	public String computePlanetFeaturesForGivenPlanet(PlanetDegree pd, List<PlanetDegree> planets){
		StringBuffer featureDetail = new StringBuffer();
		for(int j=0;j<planets.size();j++){
			PlanetDegree pd2 = planets.get(j);
			featureDetail.append(generatePlanetFeatureString(pd, pd2));
		}
		return featureDetail.toString();
	}
	
	/**
	 * Returns one block of the form "<p1> <p2>: ->Y/N; [dates]; ; -Y/N; [dates]; ; " followed by
	 * two newlines, with aspects first and occupancy second. pd1 is read on demand if it has no
	 * aspect entry, and that read fills both of its maps.
	 */
	public String generatePlanetFeatureString(PlanetDegree pd1, PlanetDegree pd2){
		StringBuffer featureDetail = new StringBuffer();
		if(!planetAspectEventsMap.containsKey(pd1))
			readRulerOccupantsAndAspects(pd1);
		
		// If pd2 has no entry, this returns null, which getNatalAndProgFeatures treats as an empty
		// list.
		List<Event2> aspects = lookUpEvents(pd1, pd2, planetAspectEventsMap);
		List<Event2> occupants = lookUpEvents(pd1, pd2, planetOccupantEventsMap);
		
		featureDetail.append(pd1.getPlanetNameString()+" "+pd2.getPlanetNameString()+": ");
				
		featureDetail.append(getNatalAndProgFeatures(aspects, "->")+"; ");
		
		featureDetail.append(getNatalAndProgFeatures(occupants, "-")+"; ");
		
		featureDetail.append("\n\n");
		return featureDetail.toString();
	}
	
	/**
	 * The house version of generatePlanetFeatureString. The planet name comes first in the
	 * heading, and a missing house is read with null dynamics and natal events included.
	 */
	public String generateHouseFeatureString(PlanetDegree house, PlanetDegree pd){
		if(!houseAspectEventsMap.containsKey(house))
			readHouseOccupantsAndAspects(house, Util.getHouseName(house.getName()), null, null, true);
		
		List<Event2> aspects = lookUpEvents(house, pd, houseAspectEventsMap);
		List<Event2> occupants = lookUpEvents(house, pd, houseOccupantEventsMap);
		StringBuffer featureDetail = new StringBuffer();
		
		featureDetail.append(pd.getPlanetNameString()+" "+house.getPlanetNameString()+": ");
				
		featureDetail.append(getNatalAndProgFeatures(aspects, "->")+"; ");
		
		featureDetail.append(getNatalAndProgFeatures(occupants, "-")+"; ");
		
		featureDetail.append("\n\n");
		return featureDetail.toString();
	}
	
	/**
	 * Drops the last five characters, deletes every "- ", splits on single spaces, and takes
	 * tokens containing "|" as houses (with the bars removed) and all others as planets. For
	 * example, "A - B - |C|" plus five trailing characters gives the tokens A, B and |C|, so the
	 * result is houses [C] and planets [A, B].
	 */
	public List<ArrayList<PlanetDegree>> extractHousesAndPlanetsFromFeatureString(String selectedVal){
		selectedVal = selectedVal.substring(0, selectedVal.length()-5);
		selectedVal = selectedVal.replace("- ", "");
		String features[] = selectedVal.split(" ");
		ArrayList<PlanetDegree> planets = new ArrayList<PlanetDegree>();
		ArrayList<PlanetDegree> houses = new ArrayList<PlanetDegree>();
		for(String f : features){
			if(f.contains("|"))
				houses.add(pfd.getHouseByName(Util.getHouseName(f.replace("|", ""))));
			else
				planets.add(pfd.getPlanetByName(Util.getPlanetName(f)));
		}
		List<ArrayList<PlanetDegree>> list = new ArrayList<ArrayList<PlanetDegree>>();
		list.add(houses);
		list.add(planets);
		return list;
	}//extractHousesAndPlanetsFromFeatureString

	/**
	 * Builds symbol + "Y; " when any event's getTimePeriod exceeds 199, or "N; " otherwise, then
	 * lists in brackets the start date of every event with a period below 200. A period of 199.5
	 * both sets Y and is listed. Sorting works in place on the list passed in, and lookUpEvents
	 * passes the stored map lists, so those lists are reordered too.
	 */
	private String getNatalAndProgFeatures(List<Event2> items, String symbol) {
		if(items == null)
			items = new ArrayList<Event2>();
		String str = ""+symbol;
		
		//first put Y or N based on natal or not.
		for(Event2 evt : items){
			if(evt.getTimePeriod() > 199.0){
				str += "Y; "; 
				break;
			}
		}
		// Safe to test by substring, because neither "->" nor "-" contains a Y.
		if(!str.contains("Y")){
			str += "N; ";
		}
		
		
		//populate each entry with progressed dates
		str += "[";
		// Both comparators order by start date, so either branch sorts the list the same way.
		if(symbol.equals("->"))
		Collections.sort(items, fromDateComparator);
		else
		Collections.sort(items, timeperiodComparator);
		for(Event2 evt : items){
			if(evt.getTimePeriod() < 200.0){
				// Aspect entries list only the date, while occupancy entries also give the time
				// period in parentheses.
				if(symbol.equals("->"))
					str += Computations.getCalendarStringShorter(evt.getFrom()) +"; ";
				else
					str += Computations.getCalendarStringShorter(evt.getFrom()) +"("+evt.getTimePeriod()+"); ";
			}
		}
		str += "]";
		return str;
	}
	
	
	/**
	 * Returns the list stored in the map (not a copy) for pd2's code, or null when pd2 has no
	 * entry. If pd1 itself is missing, submap is null and keySet throws.
	 */
	public List<Event2> lookUpEvents(PlanetDegree pd1, PlanetDegree pd2, Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> map) {
		List<Event2> events = null;
		Map<Integer, ArrayList<Event2>> submap = map.get(pd1);
		for(int key : submap.keySet()){
			if(key == pd2.getName()){
				events = submap.get(key);
			}
		}
		return events;
	}
	
	/**
	 * Recreates WideAspects.txt empty and appends one Event2 line per event, leaving out relations
	 * 30 and 31. There is only one target file, so the writer map holds at most one writer.
	 */
	public static void addWideAspectsToFileAuto(List<Event> evts, String horoscopeName){
		HashMap<String, PrintWriter> writerMap = new HashMap<String, PrintWriter>();
		String file = createAndgetWideAspectsFileName(horoscopeName);
		if(file == null){
			System.out.println("Can't write wide aspects as file is null: " );
		}
		
		try{
			for(Event evt : evts){
				if((evt.getRelation() == 30) || (evt.getRelation() == 31)){
					//wide aspects don't cover natal
					continue;
				}
				PrintWriter pw = writerMap.get(file);
				if(pw == null){
					// The writer is opened on the first kept event, so a list holding only
					// relations 30 and 31 leaves the new file empty.
					pw = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
					writerMap.put(file, pw);
				}
				pw.println(new Event2(evt).toString());
			}
			for(PrintWriter pw : writerMap.values()){
				pw.flush();
				pw.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends each event to its pair file, opening one appending writer per file and closing all
	 * of them after the loop. An event without P1 or P2 gets a null file name and is only
	 * reported.
	 */
	public static void addEventsToFileAuto(List<Event> evts, String horoscopeName){
		HashMap<String, PrintWriter> writerMap = new HashMap<String, PrintWriter>();
		try{
			for(Event evt : evts){
				String file = getFileName(evt.getP1(), evt.getP2(), horoscopeName);
				if(file == null){
					System.out.println("Ignoring event: "+evt);
					continue;
				}
				PrintWriter pw = writerMap.get(file);
				if(pw == null){
					pw = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
					writerMap.put(file, pw);
				}
				pw.println(new Event2(evt).toString());
			}
			for(PrintWriter pw : writerMap.values()){
				pw.flush();
				pw.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Finds (or creates) the pair file and appends one line, opening and closing a writer for this
	 * single event.
	 */
	public static void addEventToFileAuto(Event2 evt, String horoscopeName){
		try{
			String file = getFileName(evt.getP1(), evt.getP2(), horoscopeName);
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			pw.println(evt.toString());
			pw.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses whichever name order already exists on disk, first "A - B.txt" and then "B - A.txt", so
	 * both directions of a pair share one file. If neither exists, "A - B.txt" is created empty.
	 * Returns a relative path under resources/analysis, or null when either side is null.
	 */
	private static String getFileName(PlanetDegree pd1, PlanetDegree pd2, String horoscopeName){
		if((pd1 == null) || (pd2 == null)){
			return null;
		}
		String fileName1 = PlanetDegree.getPlanetNameString(pd1.getName())+" - "+PlanetDegree.getPlanetNameString(pd2.getName())+".txt";
		String fileName2 = PlanetDegree.getPlanetNameString(pd2.getName())+" - "+PlanetDegree.getPlanetNameString(pd1.getName())+".txt";
		String fileName = null;
		try{
			File file1 = new File(createAndGetFolder(horoscopeName)+"/"+fileName1);
			File file2 = new File(createAndGetFolder(horoscopeName)+"/"+fileName2);
			if(file1.exists()){
				fileName = "resources/analysis/"+horoscopeName+"/"+fileName1;
			}else if(file2.exists()){
				fileName = "resources/analysis/"+horoscopeName+"/"+fileName2;
			}else{
				file1.createNewFile();
				fileName = "resources/analysis/"+horoscopeName+"/"+fileName1;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return fileName;
	}
	
	/**
	 * Any existing file is deleted first, so each call starts the wide-aspect list from empty.
	 */
	private static String createAndgetWideAspectsFileName(String horoscopeName) {
		try{
			File file = new File(createAndGetFolder(horoscopeName)+"/WideAspects.txt");
			if(file.exists())
				file.delete();
			file.createNewFile();
			return "resources/analysis/"+horoscopeName+"/WideAspects.txt";
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * File.mkdir makes only the last folder level, so resources/analysis must already exist. The
	 * path is returned whether or not the folder was made.
	 */
	public static String createAndGetFolder(String horoscopeName){
		String folder = "resources/analysis/"+horoscopeName;
		File f = new File(folder);
		if(!f.exists() || !f.isDirectory()){
			(new File(folder)).mkdir();
		}
		return folder;
	}
	
	/**
	 * True only when the chart folder exists, is a directory, and holds at least one entry.
	 */
	public static boolean profileDataExists(String personName){
		String folder = "resources/analysis/"+personName;
		File f = new File(folder);
		if(f.exists() && f.isDirectory()){
			int noOfFiles = f.list().length;
			if(noOfFiles > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Visits every ordered pair of natal planets, including a planet with itself. Pairs not in
	 * mutual rulership get one Activation per interval pdpUtil2 matches within this.interval.
	 * Pairs in mutual rulership get a single activation over the whole interval, with planet2 left
	 * unset when both sides are the same planet. The LinkedHashSet keeps insertion order and keeps
	 * only the first of any equal activations.
	 */
	@SuppressWarnings("deprecation")
	public Set<Activation> getActivations(PDPUtil2 pdpUtil2){
		Set<Activation> activations = new LinkedHashSet<Activation>();
		if(pfd != null){
			List<PlanetDegree> planets = pfd.getPlanets();
			for (int i=0;i<planets.size();i++){
				for(int j=0;j<planets.size();j++){
					PlanetDegree p1 = planets.get(i);
					PlanetDegree p2 = planets.get(j);
					if(!pfd.inMutualRulership(p1.getName(), p2.getName())){
						ArrayList<EventInterval> progActivations = pdpUtil2.getMatchingActivations(p1.getName(), p2.getName(), interval, null);
							for(EventInterval ei : progActivations){
								if(ei.pd1.getName() != ei.pd2.getName()){
									Activation activation = new Activation();
									activation.planet1 = ei.pd1.getName();
									// planet2 is the loop planet that is not the interval's pd1.
									// For example, p1=A, p2=B and ei.pd1=B give planet1=B and
									// planet2=A.
									activation.planet2 = ei.pd1.getName()==p1.getName() ? p2.getName() : p1.getName();
									activation.computeHouses(pfd);
									activation.computeSigns(ei);
									activation.interval = ei.interval;
									activation.natalActivation = false;
									activations.add(activation);
								}else {
									// An interval linking a planet with itself keeps both names as
									// they are and takes its signs from pfd, not from the
									// interval.
									Activation activation = new Activation();
									activation.planet1 = ei.pd1.getName();
									activation.planet2 = ei.pd2.getName();
									activation.computeHouses(pfd);
									activation.computeSigns(pfd);
									activation.interval = ei.interval;
									activation.natalActivation = false;
									activations.add(activation);
								}
							}
					}else{
							//Activation
							Activation activation = new Activation();
							activation.planet1 = p1.getName();
							if(p1.getName() != p2.getName())
								activation.planet2 = p2.getName();
							activation.computeHouses(pfd);
							activation.computeSigns(pfd);
							//By default, we insist transit-interval to be equal to whole period.
							activation.interval = this.interval;
							activations.add(activation);
					}
				}
			}
			return activations;
		}
		return activations;
	}//getActivations
	
	/**
	 * Makes one ExtendedFeature per natal planet, with the planet as ruler and pfd's dispositees
	 * as its members. It is marked as an activation when it matches one in the given set, then
	 * expanded by computeSignWiseFeatures. The HashSet merges equal features.
	 */
	public Set<ExtendedFeature> getExtendedFeatures(Set<Activation> activations){
		Set<ExtendedFeature> features = new HashSet<ExtendedFeature>();
		if(pfd != null){
			List<PlanetDegree> planets = pfd.getPlanets();
			for(PlanetDegree pd : planets){
				ExtendedFeature ef = new ExtendedFeature();
				ef.ruler = pd.getName();
				for(PlanetWithRelations pwr : pfd.planetVsDispositeesMap.get(pd)){
					ef.dispositees.add(pwr.planet.getName());
				}
				if(ef.isExistingActivation(activations))
					ef.isActivation = true;
				Set<ExtendedFeature> signWiseFeatures = ef.computeSignWiseFeatures(pfd);
				features.addAll(signWiseFeatures);
			}
			return features;
		}
		return features;
	}
	
	/**
	 * Relates every activation to every feature, sorts by the relation's natural order, and
	 * appends a Shebang for each result to the panel's list model. The model is not cleared here,
	 * so entries from earlier calls remain.
	 */
	public List<ActivationFeatureRelation> computeActivationFeatureRelations(Set<Activation> activations, Set<ExtendedFeature> features, ProfileData pfd, PDPUtil2 pdpUtil2, 
			ArrayListMultimap<String, Interval> wideAsps, Calendar birthDate, ShebangPanel sp){
		List<ActivationFeatureRelation> list = new ArrayList<>();
		for(Activation a : activations){
			for(ExtendedFeature ef : features){
				List<ActivationFeatureRelation> afrs = a.computeRelation(ef, pfd, pdpUtil2, wideAsps);
				for(ActivationFeatureRelation afr : afrs)
					list.add(afr);
			}
		}
		Collections.sort(list);
		for(ActivationFeatureRelation afr : list){
			Shebang shebang = new Shebang();
			shebang.afr = afr;
			shebang.pfd = pfd;
			shebang.pdpUtil2 = pdpUtil2;
			shebang.birthDate = birthDate;
			shebang.activationInterval = afr.activationInterval;
			sp.activationAndFeatureListModel.addElement(shebang);
		}
		return list;
	}
	
	/**
	 * The ruler version: every natal planet against every feature. It uses this.interval from
	 * init, while birthDate is only handed on to each Shebang2.
	 */
	public List<RulerFeatureRelation> computeRulerFeatureRelations(Set<ExtendedFeature> features, ProfileData pfd, PDPUtil2 pdpUtil2, 
			ArrayListMultimap<String, Interval> wideAsps, Calendar birthDate, ShebangPanel sp){
		List<RulerFeatureRelation> list = new ArrayList<>();
		for(PlanetDegree pd : pfd.getPlanets()){
			for(ExtendedFeature ef : features){
				List<RulerFeatureRelation> afrs = Activation.computeRelation(pd, ef, pfd, pdpUtil2, wideAsps, interval);
				for(RulerFeatureRelation afr : afrs)
					list.add(afr);
			}
		}
		Collections.sort(list);
		for(RulerFeatureRelation afr : list){
			Shebang2 shebang = new Shebang2();
			shebang.afr = afr;
			shebang.pfd = pfd;
			shebang.pdpUtil2 = pdpUtil2;
			shebang.birthDate = birthDate;
			shebang.activationInterval = afr.activationInterval;
			sp.activationAndFeatureListModel.addElement(shebang);
		}
		return list;
	}
	

	
	/**
	 * For each house, collects the planets in direct or indirect aspect with it and the house's
	 * rulers. It pairs the aspectors into ruler-to-ruled features, and creates relations for each
	 * ruler, counts them, sorts them and appends them to the panel model. The local interval hides
	 * the field but spans the same 100 years, starting from the birthDate given as a parameter.
	 */
	public List<RulerFeatureRelation> getAspectBasedFeatures(ProfileData pfd, PDPUtil2 pdpUtil2, 
			ArrayListMultimap<String, Interval> wideAsps, Calendar birthDate, ShebangPanel sp){
		Interval interval = new Interval(birthDate.getTimeInMillis(), birthDate.getTimeInMillis()+3155760000000L);
		List<RulerFeatureRelation> features = new ArrayList<>();
		if(pfd != null){
			List<PlanetDegree> houses = pfd.getHouses();
			Map<Integer, Integer> houseVsOccupant = new HashMap<>();
			for(PlanetDegree h : houses){
				List<Integer> aspected = new ArrayList<>();
				for(PlanetDegree pd : pfd.getPlanets()){
					if(pfd.inAspect(h.getName(), pd.getName(), false) || pfd.inIndirectAspect(h.getName(), pd.getName(), false)){
						aspected.add(pd.getName());
					}
				}
				List<Integer> rulers = new ArrayList<>();
				for(PlanetWithRelations pwr : pfd.houseVsRulersMap.get(h)){
					rulers.add(pwr.planet.getName());
				}
				HashMultimap<Integer, Integer> aspctFeatures = HashMultimap.create();
				Set<Integer> nonFeatureAspectors = new HashSet<>();
				// For aspectors [A, B, C] where A rules B and no other pair is related, this gives
				// feature A→{B} and non-feature set {A, C, B}. The removal below then leaves {C}.
				// A planet is non-feature only if it takes part in no ruling pair.
				for(int i=0;i<aspected.size()-1;i++){
					for(int j=i+1;j<aspected.size();j++){
						int p1 = aspected.get(i);
						int p2 = aspected.get(j);
						if(pfd.isP1RulerOfP2(p1, p2)){
							aspctFeatures.put(p1, p2);
						}else if(pfd.isP1RulerOfP2(p2, p1)){
							aspctFeatures.put(p2, p1);
						}else{
							nonFeatureAspectors.add(p1);
							nonFeatureAspectors.add(p2);
						}
					}
				}
				for(int key : aspctFeatures.keySet()){
					nonFeatureAspectors.remove(key);
					for(int val : aspctFeatures.get(key)){
						nonFeatureAspectors.remove(val);
					}
				}
				//one relation per ruler for each aspector, each ruler-dispositee feature and each non-feature aspector
				for (int rlr : rulers) {
					for (int asp : aspected) {
						RulerFeatureRelation rfr = new RulerFeatureRelation();
						rfr.ruler = rlr;
						rfr.activationInterval = interval;
						rfr.activationHouse = h.getName();
						rfr.fp0 = asp;
						features.add(rfr);
					}
					for (int fp0 : aspctFeatures.keySet()) {
						RulerFeatureRelation rfr = new RulerFeatureRelation();
						rfr.ruler = rlr;
						rfr.activationInterval = interval;
						rfr.activationHouse = h.getName();
						rfr.fp0 = fp0;
						rfr.featurePlanets.addAll(aspctFeatures.get(fp0));
						rfr.assignFPs();
						features.add(rfr);
					}
					for (int nfa : nonFeatureAspectors) {
						RulerFeatureRelation rfr = new RulerFeatureRelation();
						rfr.ruler = rlr;
						rfr.activationInterval = interval;
						rfr.activationHouse = h.getName();
						rfr.fp0 = nfa;
						features.add(rfr);
					}
				}
			}
		}
		for(RulerFeatureRelation rfr : features){
			// The boolean is true only for fp0 and false for each feature planet. The same split
			// applies to the ruler counts below.
			Activation.computeHouseCount(rfr.activationHouse, rfr.fp0, pfd, rfr, pdpUtil2, wideAsps, true, interval);
			for(int p : rfr.featurePlanets)
				Activation.computeHouseCount(rfr.activationHouse, p, pfd, rfr, pdpUtil2, wideAsps, false, interval);
			Activation.computeRulerCount(rfr.ruler, rfr.fp0, pfd, rfr, pdpUtil2, wideAsps, true, interval);
			if(!rfr.featurePlanets.isEmpty()){
				for(int plnt : rfr.featurePlanets){
					Activation.computeRulerCount(rfr.ruler, plnt, pfd, rfr, pdpUtil2, wideAsps, false, interval);
				}
			}
		}
		Collections.sort(features);
		for(RulerFeatureRelation afr : features){
			Shebang2 shebang = new Shebang2();
			shebang.afr = afr;
			shebang.pfd = pfd;
			shebang.pdpUtil2 = pdpUtil2;
			shebang.birthDate = birthDate;
			shebang.activationInterval = afr.activationInterval;
			sp.activationAndFeatureListModel.addElement(shebang);
		}
		return features;
	}//getAspectBasedFeatures
	
	/**
	 * Makes one Feature per planet key in planetVsDispositeesMap, per sign and per dispositee
	 * planet that Util.getSignwiseDispositees returns, with houses left out. IDs count up from 1
	 * at construction, so a feature dropped as a duplicate still uses up a number.
	 */
	public List<Feature> getFeatures(){
		List<Feature> features = new ArrayList<>();
		int featureID = 1;
		if(pfd != null){
			for(PlanetDegree pd : pfd.planetVsDispositeesMap.keySet()){
				ArrayList<PlanetDegree> planets = pfd.getPlanets();
				planets.addAll(pfd.getHouses());
				
				HashMap<Integer, ArrayList<PlanetDegree>> dispositees = Util.getSignwiseDispositees(pd, planets);
				
				for(int key : dispositees.keySet()){
					for(PlanetDegree dispositee : dispositees.get(key)){
						if(dispositee.isHouse())
							continue;
						Feature f = new Feature(featureID++);
						f.planet = pd;
						f.sign = key;
						f.dispositee = pfd.getPlanetByName(dispositee.getName());
						f.computeSignsAndHouses(pfd);
						if(!features.contains(f))
							features.add(f);
					}
				}
			}
		}
		Collections.sort(features);
		return features;
	}
	
	/**
	 * Recomputes the full list on every call, so IDs restart at 1 each time, and keeps the
	 * features hasPlanet reports for pd.
	 */
	public List<Feature> getFeatures(PlanetDegree pd){
		List<Feature> features = new ArrayList<>();
		List<Feature> all = getFeatures();
		for(Feature f : all){
			if(f.hasPlanet(pd.getName()))
				features.add(f);
		}
		return features;
	}
	
	
	public void getIndirectHouseAspects(PlanetDegree housePd, PlanetDegree pd){
		Map<Integer, ArrayList<Event2>> indHouseAspMap = houseIndirectAspectEventsMap.get(housePd);
		
	}
	
	
	public void getIndirectPlanetAspects(PlanetDegree pd1, PlanetDegree pd2){
		
	}
	
	/**
	 * Marks the event's lines in the current chart's pair file (either name order, found as Save
	 * finds it): the seventh field becomes "ignore", which the readers skip. Other lines stay.
	 */
	public static void ignoreEvent(Event2 evt){
		try{
			// Relies on the static horoscopeName from the latest init. If neither pair file
			// exists, getFileName creates an empty one, and nothing gets marked.
			File file = new File(getFileName(evt.getP1(), evt.getP2(), horoscopeName));
			List<String> lines = Files.readAllLines(file.toPath());
			for(int i=0;i<lines.size();i++){
				String[] fields = lines.get(i).split(",");
				if(fields.length > 6 && fields[0].trim().equals(""+evt.getId())){
					// The line is rebuilt from fields 0–5, then "ignore", then the last field. For
					// example, a line of 9 fields becomes 8 fields, with fields 6 and 7 replaced
					// by "ignore".
					lines.set(i, String.join(",", Arrays.copyOf(fields, 6))+",ignore,"+fields[fields.length-1]);
				}
			}
			Files.write(file.toPath(), lines);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}//ignoreEvent
	
	/**
	 * Filled only by computeActivations, which clears it first, and left untouched by clear().
	 * Each event is stored under both the feature planet's code and the dispositee's code, and
	 * HashMultimap keeps a given key-event pair only once.
	 */
	public HashMultimap<Integer, Event2> activationsByPlanetId = HashMultimap.create();
	public HashMultimap<Integer, Event2> activationsByFeatureId = HashMultimap.create();
	public void computeActivations(List<Feature> features, ComputeActivations computeActivations){
		activationsByPlanetId.clear();
		activationsByFeatureId.clear();
		for(Feature feature : features){
			List<Event2> evts = computeActivations.compute(feature.planet, feature.dispositee);
			for(Event2 evt : evts){
				activationsByPlanetId.put(feature.planet.getName(), evt);
				activationsByPlanetId.put(feature.dispositee.getName(), evt);
				activationsByFeatureId.put(feature.id, evt);
			}
		}
	}//computeActivations
	
	/**
	 * Returns Guava's view for the id, which is empty when the feature has no activations and
	 * reflects later changes to the multimap.
	 */
	public Set<Event2> getActivations(Feature selectedValue){
		return activationsByFeatureId.get(selectedValue.id);
	}
	
	
	
	
	/**
	 * Lists each ruler of every house whose number equals house, together with pfd's aspect and
	 * join tests for that house-ruler pair.
	 */
	public List<HouseWithRuler> getHousesWithRulers(int house){
		List<HouseWithRuler> lst = new ArrayList<>();
		for(PlanetDegree h : pfd.getHouses()){
			if(h.getName() == house){
				for(PlanetWithRelations p : pfd.houseVsRulersMap.get(h)){
					lst.add(new HouseWithRuler(h, p.planet, 
							pfd.inAspect(h.getName(), p.planet.getName(), false),
							pfd.join(h.getName(), p.planet.getName(), false)
						));
				}
			}
		}
		return lst;
	}
	/**
	 * The same as above for all houses, in pfd.getHouses() order.
	 */
	public List<HouseWithRuler> getHousesWithRulers(){
		List<HouseWithRuler> lst = new ArrayList<>();
		for(PlanetDegree h : pfd.getHouses()){
			for(PlanetWithRelations p : pfd.houseVsRulersMap.get(h)){
				lst.add(new HouseWithRuler(h, p.planet, 
						pfd.inAspect(h.getName(), p.planet.getName(), false),
						pfd.join(h.getName(), p.planet.getName(), false)
					));
			}
		}
		return lst;
	}
	
}//Class PDPUtil
