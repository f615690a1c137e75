/*
 * Loads the progressed events of one horoscope through a ProgressedDataProcessor and indexes them
 * by time, so callers can ask which occupancies, aspects, rulership ingresses and wide aspects
 * link two bodies during an interval. init must run first to set the horoscope, birth data and
 * profile. initMaps then reads every house/planet and planet/planet pair, fills per-pair list
 * tables and per-body multimaps, and finally wraps each list in an IntervalTree. The getMatching*,
 * compute* and join methods only read those trees and lists, so they find nothing until initMaps
 * has filled them. Features and activations are indexed separately by processFeatures and
 * processActivations.
 */
package telbetor.analyse;

import telbetor.AspectName;
import telbetor.Computations;
import telbetor.IntervalData;
import telbetor.IntervalTree;
import telbetor.PlanetDegree;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.eventstable.Event2;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

public class PDPUtil2 {

	private String horoscopeName;
	/**
	 * Natal profile, shared with pdp by init; it supplies ruler positions in addIngresses and the
	 * natal inAspect, inRulership and join checks used to filter results.
	 */
	public ProfileData pfd;
	private Calendar birthDate;

	private double longitude;
	private double latitude;
	private int houseSystem;

	/**
	 * Source of all event lists; it receives the same profile as this object in init.
	 */
	private ProgressedDataProcessor pdp = new ProgressedDataProcessor();
	/**
	 * Raw ingress events keyed by the ingressing body's name (pd1); getMatchingIngresses and
	 * getNormalisedIngresses scan these lists directly instead of a tree.
	 */
	public ArrayListMultimap<Integer, EventInterval> ingresses = ArrayListMultimap.create();
	/**
	 * Pair-keyed trees; every cell (a,b) has a mirror (b,a) built from a list of the same
	 * IntervalData objects, so lookups do not depend on argument order.
	 */
	public HashBasedTable<Integer, Integer, IntervalTree<EventInterval>> occupancyTable = HashBasedTable.create();
	public HashBasedTable<Integer, Integer, IntervalTree<EventInterval>> aspectTable = HashBasedTable.create();
	public HashBasedTable<Integer, Integer, IntervalTree<EventInterval>> wideAspectTable = HashBasedTable.create();
	public HashBasedTable<Integer, Integer, IntervalTree<EventInterval>> wideIndirectAspectTable = HashBasedTable.create();
	public HashBasedTable<Integer, Integer, IntervalTree<EventInterval>> ingressesTable = HashBasedTable.create();
	/**
	 * Per-body trees; an interval linking a and b is found under both a and b.
	 */
	public HashMap<Integer, IntervalTree<EventInterval>> ingressesMap = new HashMap<Integer, IntervalTree<EventInterval>>();
	public HashMap<Integer, IntervalTree<EventInterval>> occupancyMap = new HashMap<Integer, IntervalTree<EventInterval>>();
	public HashMap<Integer, IntervalTree<EventInterval>> aspectMap = new HashMap<Integer, IntervalTree<EventInterval>>();


	public HashMap<Integer, IntervalTree<EventInterval>> wideAspectMap = new HashMap();

	/**
	 * Staging lists filled by the add methods; each one is turned into a tree only after every
	 * event has been read.
	 */
	private HashBasedTable<Integer, Integer, ArrayList<IntervalData<EventInterval>>> occupancyDataTable = HashBasedTable.create();
	private HashBasedTable<Integer, Integer, ArrayList<IntervalData<EventInterval>>> aspectDataTable = HashBasedTable.create();

	private HashBasedTable<Integer, Integer, ArrayList<IntervalData<EventInterval>>> wideAspectDataTable = HashBasedTable.create();
	private HashBasedTable<Integer, Integer, ArrayList<IntervalData<EventInterval>>> wideIndirectAspectDataTable = HashBasedTable.create();

	private HashBasedTable<Integer, Integer, ArrayList<IntervalData<EventInterval>>> ingressDataTable = HashBasedTable.create();
	private ArrayListMultimap<Integer, IntervalData<EventInterval>> occupancyDataMap = ArrayListMultimap.create();
	private ArrayListMultimap<Integer, IntervalData<EventInterval>> ingressDataMap = ArrayListMultimap.create();
	private ArrayListMultimap<Integer, IntervalData<EventInterval>> aspectDataMap = ArrayListMultimap.create();

	private ArrayListMultimap<Integer, IntervalData<EventInterval>> wideAspectDataMap = ArrayListMultimap.create();

	private ArrayListMultimap<String, Interval> wideAsps = ArrayListMultimap.create();
	private HashSet<String> wideAspKeys = new HashSet<String>();

	/**
	 * Per-feature trees of activation events; processActivations rebuilds them.
	 */
	public HashMap<Integer, IntervalTree<Event2>> activationByFeatureMap = new HashMap<Integer, IntervalTree<Event2>>();
	private ArrayListMultimap<Integer, IntervalData<Event2>> activationByFeatureDataMap = ArrayListMultimap.create();

	public List<Feature> features;
	/**
	 * Feature id to Feature; replaced by a new map on every processFeatures call.
	 */
	public HashMap<Integer, Feature> featureMap;

	/**
	 * Body name to ids of the features that name it as planet or dispositee; this multimap is
	 * never reset, so repeated processFeatures calls add to it.
	 */
	public ArrayListMultimap<Integer, Integer> planetFeatureMap = ArrayListMultimap.create();

	public void init(String horoscopeName, Calendar birthDate, ProfileData pfd, double longitude, double latitude, int houseSystem)
	{
		this.horoscopeName = horoscopeName;
		this.birthDate = birthDate;
		this.pfd = pfd;
		this.longitude = longitude;
		this.latitude = latitude;
		this.houseSystem = houseSystem;
		// The processor needs the same profile, because it reads events against it.
		this.pdp.pfd = pfd;
	}

	public void initMaps() throws Exception
	{
		// Each house is read against itself for ingresses (list index 2) and against every planet
		// for occupancies (index 0) and aspects (index 1).
		for (String house : Util.houses)
		{
			addIngresses(pdp.readEvents(horoscopeName, house, house).get(2));
			for (String planet : Util.planets)
			{
				List<List<EventInterval>> events = pdp.readEvents(horoscopeName, house, planet);
				addOccupants(events.get(0));
				addAspects(events.get(1));
			}
		}
		for (int i = 0; i < Util.planets.length; i++)
		{
			addIngresses(pdp.readEvents(horoscopeName, Util.planets[i], Util.planets[i]).get(2));
			// j starts at i, so each unordered planet pair, including a planet with itself, is
			// read once; the add methods store the mirrored direction themselves.
			for (int j = i; j < Util.planets.length; j++)
			{
				List<List<EventInterval>> events = pdp.readEvents(horoscopeName, Util.planets[i], Util.planets[j]);
				addOccupants(events.get(0));
				addAspects(events.get(1));
			}
		}

		// Trees are built only now, when every list is complete, because each tree is constructed
		// from its whole list at once.
		for (Table.Cell<Integer, Integer, ArrayList<IntervalData<EventInterval>>> cell : occupancyDataTable.cellSet())
		{
			occupancyTable.put(cell.getRowKey(), cell.getColumnKey(), new IntervalTree<EventInterval>(cell.getValue()));
		}

		for (Table.Cell<Integer, Integer, ArrayList<IntervalData<EventInterval>>> cell : aspectDataTable.cellSet())
		{
			aspectTable.put(cell.getRowKey(), cell.getColumnKey(), new IntervalTree<EventInterval>(cell.getValue()));
		}

		for (int key : occupancyDataMap.keySet())
		{
			occupancyMap.put(key, new IntervalTree<EventInterval>(occupancyDataMap.get(key)));
		}

		for (int key : ingressDataMap.keySet())
		{
			ingressesMap.put(key, new IntervalTree<EventInterval>(ingressDataMap.get(key)));
		}

		for (int key : aspectDataMap.keySet())
		{
			aspectMap.put(key, new IntervalTree<EventInterval>(aspectDataMap.get(key)));
		}

		for (Table.Cell<Integer, Integer, ArrayList<IntervalData<EventInterval>>> cell : ingressDataTable.cellSet())
		{
			ingressesTable.put(cell.getRowKey(), cell.getColumnKey(), new IntervalTree<EventInterval>(cell.getValue()));
		}

		// Wide aspects come from a separate read and fill their own tables.
		processWideAspects();
	}

	/**
	 * For each event, ensures that both (pd1,pd2) and (pd2,pd1) cells exist, then adds one shared
	 * IntervalData to both cells and to both bodies' multimap entries. Both cells are created
	 * together the first time a pair is seen, so a later event with the pair in reverse order
	 * finds them already present.
	 */
	private void addAspects(List<EventInterval> list)
	{
		for (EventInterval ei : list)
		{
			if (!aspectDataTable.contains(ei.pd1.getName(), ei.pd2.getName()))
			{
				aspectDataTable.put(ei.pd1.getName(), ei.pd2.getName(), new ArrayList<IntervalData<EventInterval>>());
				aspectDataTable.put(ei.pd2.getName(), ei.pd1.getName(), new ArrayList<IntervalData<EventInterval>>());
			}
			IntervalData<EventInterval> id = ei.asIntervalData();
			aspectDataTable.get(ei.pd1.getName(), ei.pd2.getName()).add(id);
			aspectDataTable.get(ei.pd2.getName(), ei.pd1.getName()).add(id);

			aspectDataMap.put(ei.pd1.getName(), id);
			aspectDataMap.put(ei.pd2.getName(), id);
		}
	}

	private void addOccupants(List<EventInterval> list)
	{
		for (EventInterval ei : list)
		{
			if (!occupancyDataTable.contains(ei.pd1.getName(), ei.pd2.getName()))
			{
				occupancyDataTable.put(ei.pd1.getName(), ei.pd2.getName(), new ArrayList<IntervalData<EventInterval>>());
				occupancyDataTable.put(ei.pd2.getName(), ei.pd1.getName(), new ArrayList<IntervalData<EventInterval>>());
			}
			IntervalData<EventInterval> id = ei.asIntervalData();
			// When pd1 and pd2 have the same name, both get calls hit the same list, so the item
			// is stored there twice.
			occupancyDataTable.get(ei.pd1.getName(), ei.pd2.getName()).add(id);
			occupancyDataTable.get(ei.pd2.getName(), ei.pd1.getName()).add(id);

			occupancyDataMap.put(ei.pd1.getName(), id);
			occupancyDataMap.put(ei.pd2.getName(), id);
		}
	}

	/**
	 * Stores every event in ingresses, then derives rulership events. A "->" event is adjusted and
	 * takes its rulers from the navamsa of its start degree. A "-->" event is adjusted and takes
	 * them from the sign. Any other type yields no rulers. For each ruler it creates a copy
	 * pairing the ingressing body with that ruler's natal position, with the same interval and
	 * type, and indexes the copy in both directions.
	 */
	private void addIngresses(List<EventInterval> list)
	{
		for (EventInterval ei : list)
		{
			ingresses.put(ei.pd1.getName(), ei);

			int[] rulers = new int[0];

			if (ei.eventType.equals("->"))
			{
				Util.adjustNavamsaIngress(ei);

				double first = ei.pd1.getDegree();
				double second = ei.pd2.getDegree();

				int nvmsa = Computations.getNavamsa(first);
				int nvmsa2 = Computations.getNavamsa(second);

				// If the start and end degrees still fall in different navamsas after adjustment,
				// the event is only logged; rulers are still taken from the start degree.
				if (nvmsa != nvmsa2)
				{
					System.err.println("Unable to process nvmsa ingress " + ei);
				}

				rulers = Computations.getNavamsaRulers(first);
			}

			if (ei.eventType.equals("-->"))
			{
				Util.adjustSignIngress(ei);

				double first = ei.pd1.getDegree();
				double second = ei.pd2.getDegree();

				int sign = Computations.getSign(first);
				int sign2 = Computations.getSign(second);

				if (sign != sign2)
				{
					System.err.println("Unable to process sign ingress " + ei);
				}

				rulers = Computations.getSignRulers(first);
			}

			// A ruler value of -1 is skipped. For example, if getSignRulers returned {4, -1}, only
			// one derived event, pairing pd1 with body 4, would be created.
			for (int rlr : rulers)
			{
				if (rlr == -1)
				{
					continue;
				}

				EventInterval enew = new EventInterval();
				enew.pd1 = (PlanetDegree) ei.pd1.clone();
				// The ruler's natal PlanetDegree is cloned, so the derived event does not share it
				// with the profile.
				enew.pd2 = (PlanetDegree) pfd.getPlanetByName(rlr).clone();

				enew.interval = new Interval(ei.interval);
				enew.eventType = ei.eventType;

				IntervalData<EventInterval> id = enew.asIntervalData();

				ingressDataMap.put(enew.pd1.getName(), id);
				ingressDataMap.put(enew.pd2.getName(), id);

				if (!ingressDataTable.contains(enew.pd1.getName(), enew.pd2.getName()))
				{
					ingressDataTable.put(enew.pd1.getName(), enew.pd2.getName(), new ArrayList<IntervalData<EventInterval>>());
					ingressDataTable.put(enew.pd2.getName(), enew.pd1.getName(), new ArrayList<IntervalData<EventInterval>>());
				}
				ingressDataTable.get(enew.pd1.getName(), enew.pd2.getName()).add(id);
				ingressDataTable.get(enew.pd2.getName(), enew.pd1.getName()).add(id);
			}
		}
	}

	/**
	 * Empties the ingress, occupancy and aspect structures; the ingress table and its data table,
	 * the wide-aspect structures, and the feature and activation maps are left as they are.
	 */
	public void clear()
	{
		ingresses.clear();
		occupancyTable.clear();
		occupancyDataTable.clear();
		occupancyMap.clear();
		occupancyDataMap.clear();
		ingressDataMap.clear();
		ingressesMap.clear();
		aspectTable.clear();
		aspectDataTable.clear();
		aspectMap.clear();
		aspectDataMap.clear();
	}

	/**
	 * Copies each EventInterval into an Event2 with its full interval and a relation resolved from
	 * the event type; the original and current bodies are set to the same objects.
	 */
	public ArrayList<Event2> convertToEvents(List<EventInterval> evtList)
	{
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		for (EventInterval ei : evtList)
		{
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

			// Duplicates are dropped through Event2 equality; each contains call scans the whole
			// list, so the cost grows with the square of the number of events.
			if (!evt2List.contains(evt))
			{
				evt2List.add(evt);
			}
		}
		return evt2List;
	}

	/**
	 * Like the list version, but clips each event to the given interval: from is the later start
	 * and to is the earlier end. For example, an event spanning 100–300 ms in a window of 200–400
	 * ms becomes 200–300 ms. A null collection gives an empty list.
	 */
	public ArrayList<Event2> convertToEvents(Collection<EventInterval> data, Interval interval)
	{
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		if (data != null)
		{
			for (EventInterval ei : data)
			{
				Event2 evt = new Event2();
				evt.setId(ei.id);
				evt.setP1(ei.pd1);
				evt.setP2(ei.pd2);
				if (ei.interval.getStartMillis() > interval.getStartMillis())
				{
					// Calendars are cloned, so later changes to an Event2's dates cannot reach
					// each other or the source interval.
					evt.setFrom((Calendar) ei.interval.getStart().toGregorianCalendar().clone());
				}
				else
				{
					evt.setFrom((Calendar) interval.getStart().toGregorianCalendar().clone());
				}

				if (ei.interval.getEndMillis() < interval.getEndMillis())
				{
					evt.setTo((Calendar) ei.interval.getEnd().toGregorianCalendar().clone());
				}
				else
				{
					evt.setTo((Calendar) interval.getEnd().toGregorianCalendar().clone());
				}

				// After clipping, an event whose type contains ":" and which has zero length is
				// left out of the result.
				if (ei.eventType.contains(":") && evt.getFrom().getTimeInMillis() == evt.getTo().getTimeInMillis())
				{
					// we want to ignore these situations
					continue;
				}

				evt.setRelation(AspectName.resolveAspectNameString(ei.eventType));
				evt.setEvtType(ei.eventType);
				evt.setOriginalP1(ei.pd1);
				evt.setOriginalP2(ei.pd2);
				evt.setJoinSign(ei.joinSign);

				if (!evt2List.contains(evt))
				{
					evt2List.add(evt);
				}
			}
			return evt2List;
		}
		else
		{
			return evt2List;
		}
	}

	/**
	 * Same conversion as the list version without clipping; null input gives an empty list.
	 */
	public ArrayList<Event2> convertToEvents(Collection<EventInterval> data)
	{
		ArrayList<Event2> evt2List = new ArrayList<Event2>();
		if (data != null)
		{
			for (EventInterval ei : data)
			{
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

				if (!evt2List.contains(evt))
				{
					evt2List.add(evt);
				}
			}
			return evt2List;
		}
		else
		{
			return evt2List;
		}
	}

	/**
	 * Rebuilds featureMap from the given list and registers each feature id under both its planet
	 * and its dispositee. Duplicate ids overwrite earlier entries in featureMap but are added
	 * again to planetFeatureMap.
	 */
	public void processFeatures(List<Feature> features)
	{
		featureMap = new HashMap<Integer, Feature>();

		for (Feature feature : features)
		{
			planetFeatureMap.put(feature.planet.getName(), feature.id);
			planetFeatureMap.put(feature.dispositee.getName(), feature.id);
			featureMap.put(feature.id, feature);
		}
	}

	/**
	 * Turns each activation into an IntervalData spanning its from and to times in millis, groups
	 * them by feature id and builds one tree per id. The data map is never cleared, so each call
	 * rebuilds the trees over all activations added by earlier calls as well.
	 */
	public void processActivations(HashMultimap<Integer, Event2> activationsByFeatureId)
	{
		for (int featureId : activationsByFeatureId.keySet())
		{
			Set<Event2> activations = activationsByFeatureId.get(featureId);
			for (Event2 activation : activations)
			{
				IntervalData<Event2> id = new IntervalData<Event2>(activation.getFrom().getTimeInMillis(), activation.getTo()
						.getTimeInMillis(), activation);
				activationByFeatureDataMap.put(featureId, id);
			}
		}

		for (int key : activationByFeatureDataMap.keySet())
		{
			activationByFeatureMap.put(key, new IntervalTree<Event2>(activationByFeatureDataMap.get(key)));
		}
	}

	/**
	 * Decides whether a body `indirect` relates to `aspected` by sign or navamsa. It looks up the
	 * natal house or the natal planet with that name, depending on whether `aspected` is a house,
	 * and compares the two with matchSigns. Only when the natal position fails does it compute the
	 * progressed position at the interval start and compare again. The result is true if either
	 * comparison matches.
	 */
	public boolean indirectAspectRelation(PlanetDegree aspected, int indirect, Interval interval)
	{
		PlanetDegree indirectPdNatal = null;
		PlanetDegree indirectPdProg = null;

		if (aspected.isHouse())
		{
			// The natal lookup is assumed to succeed; a null result would fail on the getDegree
			// call below.
			indirectPdNatal = pfd.getHouseByName(indirect);
		}
		else
		{
			indirectPdNatal = pfd.getPlanetByName(indirect);
		}

		int aspectedSign = Computations.getSign(aspected.getDegree());
		int aspectedNvmsa = Computations.getNavamsa(aspected.getDegree());

		int indirectNatalSign = Computations.getSign(indirectPdNatal.getDegree());
		int indirectNatalNvmsa = Computations.getNavamsa(indirectPdNatal.getDegree());

		int indirectProgSign = -1;
		int indirectProgNvmsa = -1;

		boolean natalMatch = matchSigns(aspectedSign, aspectedNvmsa, indirectNatalSign, indirectNatalNvmsa);
		boolean progMatch = false;
		if (!natalMatch)
		{
			double progDeg = computeProgressedObject(indirect, interval.getStartMillis());
			indirectPdProg = new PlanetDegree(indirect, progDeg, 1);

			indirectProgSign = Computations.getSign(progDeg);
			indirectProgNvmsa = Computations.getNavamsa(progDeg);

			progMatch = matchSigns(aspectedSign, aspectedNvmsa, indirectProgSign, indirectProgNvmsa);
		}
		if (natalMatch || progMatch)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Maps the given time back through reverseProgressedDate relative to the birth date, then
	 * computes the progressed house cusp or planet at that calendar. The house case uses
	 * DataEntryPanel.SELECTED_HOUSE_SYSTEM and the stored coordinates.
	 */
	public double computeProgressedObject(int obj, long time)
	{
		Calendar progDt = Calendar.getInstance();
		progDt.setTimeInMillis(time);
		progDt = Computations.reverseProgressedDate(birthDate, progDt);

		if (PlanetDegree.isHouse(obj))
		{
			return Computations.computeProgressedHouse(birthDate, progDt, obj - 200, longitude, latitude,
					DataEntryPanel.SELECTED_HOUSE_SYSTEM);
		}
		else
		{
			return Computations.computePlanet(obj, progDt);
		}
	}

	/**
	 * Cross-compares the four values: it returns true when either value of the aspected body
	 * equals either value of the other body. For example, aspected sign 3 and navamsa 7 against
	 * indirect sign 7 and navamsa 10 returns true through the navamsa-to-sign check.
	 */
	private boolean matchSigns(int aspectedSign, int aspectedNvmsa, int indirectPlntSign, int indirectPlntNvmsa)
	{
		if (aspectedSign == indirectPlntSign || aspectedSign == indirectPlntNvmsa)
		{
			return true;
		}
		else if (aspectedNvmsa == indirectPlntSign || aspectedNvmsa == indirectPlntNvmsa)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the wide aspects and indexes them in both directions, as addAspects does, then builds
	 * the pair trees and the per-body trees. If the read throws, the trace is printed and indexing
	 * goes on with whatever the list holds, which may be nothing.
	 */
	private void processWideAspects()
	{
		List<EventInterval> aspList = new ArrayList<EventInterval>();
		try
		{
			pdp.readWideAspects(horoscopeName, aspList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		int count = 0;
		
		for (EventInterval wideAsp : aspList)
		{
			int p1 = wideAsp.pd1.getName();
			int p2 = wideAsp.pd2.getName();
			if (!wideAspectDataTable.contains(p1, p2))
			{
				wideAspectDataTable.put(p1, p2, new ArrayList<IntervalData<EventInterval>>());
				wideAspectDataTable.put(p2, p1, new ArrayList<IntervalData<EventInterval>>());
			}
			IntervalData<EventInterval> id = wideAsp.asIntervalData();
			wideAspectDataTable.get(wideAsp.pd1.getName(), wideAsp.pd2.getName()).add(id);
			wideAspectDataTable.get(wideAsp.pd2.getName(), wideAsp.pd1.getName()).add(id);

			wideAspectDataMap.put(wideAsp.pd1.getName(), id);
			wideAspectDataMap.put(wideAsp.pd2.getName(), id);
		}

		for (Table.Cell<Integer, Integer, ArrayList<IntervalData<EventInterval>>> cell : wideAspectDataTable.cellSet())
		{
			counter++;

			wideAspectTable.put(cell.getRowKey(), cell.getColumnKey(), new IntervalTree<EventInterval>(cell.getValue()));
		}

		for (int key : wideAspectDataMap.keySet())
		{
			wideAspectMap.put(key, new IntervalTree<EventInterval>(wideAspectDataMap.get(key)));
		}
	}

	/**
	 * Looks up p1's rulership-ingress tree in the window. For each ingress event starting at p1 or
	 * p2 whose ruler differs from the other body, it records a wide indirect aspect between that
	 * other body and the ruler.
	 */
	private void getIndirectWideAspects(PlanetDegree p1, PlanetDegree p2, Interval intvl)
	{
		IntervalTree<EventInterval> it = ingressesMap.get(p1.getName());
		// count is passed by value, so the increments inside createWideIndirectAspect do not
		// change it here.
		int count = 0;

		if (it != null)
		{

			IntervalData<EventInterval> id = it.query(intvl.getStartMillis(), intvl.getEndMillis());
			if (id != null)
			{
				for (EventInterval ei : id.getData())
				{
					System.out.println(p1 + "  " + p2 + " ei = " + ei);
					if (ei.pd1.getName() == p1.getName() && ei.pd2.getName() != p2.getName())
					{
						System.out.println(p2 + "  " + ei.pd2 + " ei = " + ei);
						createWideIndirectAspect(ei, p2, ei.pd2, intvl, count);
					}
					if (ei.pd1.getName() == p2.getName() && ei.pd2.getName() != p1.getName())
					{
						System.out.println(p1 + "  " + ei.pd2 + " ei = " + ei);
						createWideIndirectAspect(ei, p1, ei.pd2, intvl, count);
					}
				}
			}
		}
	}

	private static int counter2 = 0;

	private static int counter = 0;

	/**
	 * Ensures that both direction cells exist, prunes the ingress event to the window, marks it
	 * with type ">", and stores one copy per direction with the other body and the ruler as its
	 * endpoints. The two copies get the ids count and count+1.
	 */
	private void createWideIndirectAspect(EventInterval ei, PlanetDegree p, PlanetDegree eiP, Interval intvl, int count)
	{
		if (!wideIndirectAspectDataTable.contains(p.getName(), eiP.getName()))
		{
			wideIndirectAspectDataTable.put(p.getName(), eiP.getName(), new ArrayList<IntervalData<EventInterval>>());
			wideIndirectAspectDataTable.put(eiP.getName(), p.getName(), new ArrayList<IntervalData<EventInterval>>());
		}

		EventInterval newEi = ei.prune(intvl);
		newEi.id = count++ + "";
		newEi.eventType = ">";
		newEi.pd1 = (PlanetDegree) p.clone();
		newEi.pd2 = (PlanetDegree) eiP.clone();

		wideIndirectAspectDataTable.get(p.getName(), eiP.getName()).add(newEi.asIntervalData());

		// reverse copy for the (eiP, p) direction
		EventInterval newEi2 = newEi.clone();
		newEi2.id = count++ + "";
		newEi2.pd1 = (PlanetDegree) eiP.clone();
		newEi2.pd2 = (PlanetDegree) p.clone();

		wideIndirectAspectDataTable.get(eiP.getName(), p.getName()).add(newEi2.asIntervalData());

		counter++;
	}

	private boolean excludeMoonNavamsa = true;

	/**
	 * Minimum share of the query window that an event must overlap in computeWideAspect,
	 * computeRulership and computeJoin. With a 1000 ms window, an event must overlap it by at
	 * least 100 ms.
	 */
	public final static double timeperiodPercentage = 0.1;

	/**
	 * Collects rulership-ingress events for a pair in two passes. The first pass queries planet1's
	 * tree for events linking the two planets in either order, or planet1 with itself. The second
	 * pass queries planet2's tree for events pairing planet2 with itself. Moon-navamsa events are
	 * skipped, and a non-null exclusionInterval works as a filter: only events that overlap it are
	 * kept. Duplicates are detected by their toString text.
	 */
	public ArrayList<EventInterval> getMatchingActivations(int activationPlanet1, int activationPlanet2, Interval interval,
			Interval exclusionInterval)
	{
		Set<String> adds = new HashSet<String>();
		ArrayList<EventInterval> list = new ArrayList<EventInterval>();

		IntervalTree<EventInterval> tree = ingressesMap.get(activationPlanet1);

		if (tree != null)
		{
			IntervalData<EventInterval> eventData = tree.query(interval.getStartMillis(), interval.getEndMillis());
			if (eventData != null)
			{
				for (EventInterval ei : eventData.getData())
				{
					if (((ei.pd1.getName() == activationPlanet1 && ei.pd2.getName() == activationPlanet2)
							|| (ei.pd2.getName() == activationPlanet1 && ei.pd1.getName() == activationPlanet2) || (ei.pd1
							.getName() == activationPlanet1 && ei.pd2.getName() == activationPlanet1))
							&& !(ei.isMoonNavamsa()) && (exclusionInterval == null || exclusionInterval.overlaps(ei.interval)))
					{
						// The first pass keeps only the copy pruned to the window; the second pass
						// keeps the pruned copy and the unpruned event as well.
						EventInterval eiClone = ei.prune(interval);

						if (!adds.contains(eiClone.toString()))
						{
							adds.add(eiClone.toString());

							list.add(eiClone);
						}
					}
				}
			}
		}

		IntervalTree<EventInterval> tree2 = ingressesMap.get(activationPlanet2);

		if (tree2 != null)
		{

			IntervalData<EventInterval> eventData2 = tree2.query(interval.getStartMillis(), interval.getEndMillis());

			if (eventData2 != null)
			{
				for (EventInterval ei : eventData2.getData())
				{
					if (ei.pd1.getName() == activationPlanet2 && ei.pd2.getName() == activationPlanet2 && !(ei.isMoonNavamsa())
							&& (exclusionInterval == null || exclusionInterval.overlaps(ei.interval)))
					{
						EventInterval eiClone = ei.prune(interval);

						if (!adds.contains(eiClone.toString()))
						{
							adds.add(eiClone.toString());

							list.add(eiClone);
						}

						if (!adds.contains(ei.toString()))
						{
							adds.add(ei.toString());
							list.add(ei);
						}
					}
				}
			}
		}
		ArrayList<EventInterval> newList = new ArrayList<EventInterval>();
		for (EventInterval ei : list)
		{

			// The final list keeps self-pairs and pairs that Activation reports to be in mutual
			// rulership; all other matches are dropped.
			if (ei.pd1.getName() == ei.pd2.getName() || Activation.inMutualRulership(ei.pd1, ei.pd2))
			{
				newList.add(ei);
			}
		}

		return newList;
	}

	/**
	 * Runs the pair version with each natal planet as the first body and the given planet as the
	 * second, and merges the results with toString-based deduplication. Without a profile it
	 * returns an empty list.
	 */
	public ArrayList<EventInterval> getMatchingActivations(int planet, Interval interval, Interval exclusionInterval)
	{
		ArrayList<EventInterval> list = new ArrayList<EventInterval>();
		Set<String> adds = new HashSet<String>();
		if (pfd != null)
		{
			List<PlanetDegree> planets = pfd.getPlanets();
			for (int i = 0; i < planets.size(); i++)
			{
				PlanetDegree p1 = planets.get(i);
				ArrayList<EventInterval> progActivations = getMatchingActivations(p1.getName(), planet, interval, exclusionInterval);

				for (EventInterval ei : progActivations)
				{
					if (!adds.contains(ei.toString()))
					{
						list.add(ei);
						adds.add(ei.toString());
					}
				}
			}
			return list;
		}
		else
		{
			return list;
		}
	}

	/**
	 * Collects events that pair p1 and p2 in either order from p1's rulership-ingress tree and
	 * from p1's occupancy tree, using the same moon-navamsa and exclusionInterval filters as
	 * getMatchingActivations. Both the pruned copy and the original are added. The search is
	 * skipped only when both ids are -1.
	 */
	public Collection<EventInterval> getMatchingJoins(int p1, int p2, Interval interval, Interval exclusionInterval)
	{
		Set<String> adds = new HashSet<String>();
		ArrayList<EventInterval> list = new ArrayList<EventInterval>();
		if (p1 != -1 || p2 != -1)
		{
			IntervalTree<EventInterval> rulershiptree = ingressesMap.get(p1);

			if (rulershiptree != null)
			{
				IntervalData<EventInterval> intervalData = rulershiptree.query(interval.getStartMillis(), interval.getEndMillis());
				if (intervalData != null)
				{
					for (EventInterval ei : intervalData.getData())
					{
						if (((ei.pd1.getName() == p1 && ei.pd2.getName() == p2) || (ei.pd2.getName() == p1 && ei.pd1.getName() == p2))
								&& !(ei.isMoonNavamsa()) && (exclusionInterval == null || exclusionInterval.overlaps(ei.interval)))
						{
							EventInterval eiClone = ei.prune(interval);

							if (!adds.contains(eiClone.toString()))
							{
								adds.add(eiClone.toString());

								list.add(eiClone);
							}

							if (!adds.contains(ei.toString()))
							{
								adds.add(ei.toString());
								list.add(ei);
							}
						}
					}
				}
			}

			IntervalTree<EventInterval> occupancyTree = occupancyMap.get(p1);

			if (occupancyTree != null)
			{
				IntervalData<EventInterval> intervalData = occupancyTree.query(interval.getStartMillis(), interval.getEndMillis());
				if (intervalData != null)
				{
					for (EventInterval ei : intervalData.getData())
					{
						if (((ei.pd1.getName() == p1 && ei.pd2.getName() == p2) || (ei.pd2.getName() == p1 && ei.pd1.getName() == p2))
								&& !(ei.isMoonNavamsa()) && (exclusionInterval == null || exclusionInterval.overlaps(ei.interval)))
						{
							EventInterval eiClone = ei.prune(interval);

							if (!adds.contains(eiClone.toString()))
							{
								adds.add(eiClone.toString());

								list.add(eiClone);
							}

							if (!adds.contains(ei.toString()))
							{
								adds.add(ei.toString());
								list.add(ei);
							}
						}

					}
				}
			}

		}
		return list;
	}

	/**
	 * Scans the raw ingress list of p1 for events that overlap the window and enter the given
	 * sign, skipping moon-navamsa events. It returns only the clipped intervals.
	 */
	public List<Interval> getMatchingIngresses(int p1, int sign, Interval interval)
	{
		ArrayList<Interval> list = new ArrayList<Interval>();
		if (p1 != -1 || sign != -1)
		{
			List<EventInterval> matching = ingresses.get(p1);
			for (EventInterval ei : matching)
			{
				if (!(ei.isMoonNavamsa()) && interval.overlaps(ei.interval) && ei.getIngressSign() == sign)
				{
					list.add(ei.prune(interval).interval);
				}
			}
		}
		return list;
	}

	/**
	 * Returns aspect events that pair p1 and p2 in either order from p1's aspect tree, each as a
	 * pruned copy plus the original, sorted with TimeUtil.eventIntervalComparator.
	 */
	public Collection<EventInterval> getMatchingAspects(int p1, int p2, Interval interval)
	{
		Set<String> adds = new HashSet<String>();
		ArrayList<EventInterval> list = new ArrayList<EventInterval>();

		if (p1 != -1 || p2 != -1)
		{
			IntervalTree<EventInterval> asptree = aspectMap.get(p1);

			if (asptree != null)
			{
				IntervalData<EventInterval> intervalData = asptree.query(interval.getStartMillis(), interval.getEndMillis());
				if (intervalData != null)
				{
					for (EventInterval ei : intervalData.getData())
					{
						if ((ei.pd1.getName() == p1 && ei.pd2.getName() == p2) || (ei.pd2.getName() == p1 && ei.pd1.getName() == p2))
						{
							EventInterval eiClone = ei.prune(interval);

							if (!adds.contains(eiClone.toString()))
							{
								adds.add(eiClone.toString());

								list.add(eiClone);
							}

							if (!adds.contains(ei.toString()))
							{
								adds.add(ei.toString());
								list.add(ei);
							}
						}
					}
				}
			}
		}
		Collections.sort(list, TimeUtil.eventIntervalComparator);
		return list;
	}

	/**
	 * Scans the aspect tree of every natal planet for aspects that link p1 and p2 only through a
	 * ruler, as judged by indirectMatch, and returns pruned copies plus originals, sorted. pfd
	 * must be set, because it is read without a null check.
	 */
	public Collection<EventInterval> getIndirectMatchingAspects(int p1, int p2, Interval interval)
	{
		Set<String> adds = new HashSet<String>();
		ArrayList<EventInterval> list = new ArrayList<EventInterval>();

		for (PlanetDegree p : pfd.getPlanets())
		{
			IntervalTree<EventInterval> asptree = aspectMap.get(p.getName());

			if (asptree != null)
			{
				IntervalData<EventInterval> intervalData = asptree.query(interval.getStartMillis(), interval.getEndMillis());
				if (intervalData != null)
				{
					for (EventInterval ei : intervalData.getData())
					{
						if (indirectMatch(ei.pd1, ei.pd2, p1, p2))
						{
							EventInterval eiClone = ei.prune(interval);

							if (!adds.contains(eiClone.toString()))
							{
								adds.add(eiClone.toString());

								list.add(eiClone);
							}

							if (!adds.contains(ei.toString()))
							{
								adds.add(ei.toString());
								list.add(ei);
							}
						}
					}
				}
			}
		}
		Collections.sort(list, TimeUtil.eventIntervalComparator);
		return list;
	}

	/**
	 * Returns false for the direct pair itself. Otherwise it is true when one endpoint's degree is
	 * ruled by one of p1 or p2 and the other endpoint is the remaining id. For example, if pd1's
	 * degree has ruler 5, pd2 is 7, p1 is 5 and p2 is 7, the first check succeeds. Houses
	 * contribute no rulers, and getRulersList must return a mutable list because it may be
	 * cleared.
	 */
	public boolean indirectMatch(PlanetDegree pd1, PlanetDegree pd2, int p1, int p2)
	{
		if ((p1 == pd1.getName() && p2 == pd2.getName()) || (p2 == pd1.getName() && p1 == pd2.getName()))
		{
			return false;
		}

		List<Integer> p1Rlrs = Computations.getRulersList(pd1.getDegree());
		List<Integer> p2Rlrs = Computations.getRulersList(pd2.getDegree());

		if (pd1.isHouse())
		{
			p1Rlrs.clear();
		}

		if (pd2.isHouse())
		{
			p2Rlrs.clear();
		}

		// check direct
		if (p1Rlrs.contains(p1) && pd2.getName() == p2)
		{
			return true;
		}
		else if (p1Rlrs.contains(p2) && pd2.getName() == p1)
		{
			return true;
		}
		else if (pd1.getName() == p1 && p2Rlrs.contains(p2))
		{
			return true;
		}
		else if (pd1.getName() == p2 && p2Rlrs.contains(p1))
		{
			return true;
		}

		return false;
	}

	/**
	 * Appends to the caller's list the wide aspects between p1 and p2 in the window. Self-pairs
	 * and events involving a progressed Moon are excluded, and nothing is added when the natal
	 * profile already has p1 and p2 in aspect. An event also needs an overlap of at least
	 * timeperiodPercentage of the window; for a window of 10 days, an overlap of 2 days qualifies.
	 */
	public void computeWideAspect(int p1, int p2, Interval interval, List<EventInterval> list)
	{
		IntervalTree<EventInterval> tree = wideAspectTable.get(p1, p2);
		if (tree != null && !(tree.isEmpty()))
		{
			IntervalData<EventInterval> id = tree.query(interval.getStartMillis(), interval.getEndMillis());

			if (id != null)
			{
				for (EventInterval ei : id.getData())
				{
					if (((ei.pd1.getName() == p1 && ei.pd2.getName() == p2) || (ei.pd1.getName() == p2 && ei.pd2.getName() == p1))
							&& !(ei.pd1.isProgressedMoon()) && !(ei.pd2.isProgressedMoon()) && ei.pd1.getName() != ei.pd2.getName()
							&& !pfd.inAspect(p1, p2, false))
					{
						if (interval.overlap(ei.interval) != null
								&& interval.overlap(ei.interval).toDurationMillis() >= interval.toDurationMillis() * timeperiodPercentage)
						{
							list.add(ei);
						}
					}
				}
			}
		}
	}

	/**
	 * Merges the pair's rulership-ingress events per ordered key with
	 * TimeUtil.mergeEventIntervals, then reports at most one EventInterval per unordered pair: the
	 * first merged interval that overlaps enough of the window. Pairs that are natally in
	 * rulership or natally joined are skipped. The result carries the ids only, with degree -1.0.
	 */
	public void computeRulership(int p1, int p2, Interval interval, List<EventInterval> list)
	{
		IntervalTree<EventInterval> rulershiptree = ingressesTable.get(p1, p2);
		Set<String> added = new HashSet<String>();

		if (rulershiptree != null)
		{
			IntervalData<EventInterval> intervalData = rulershiptree.query(interval.getStartMillis(), interval.getEndMillis());
			if (intervalData != null)
			{
				ArrayList<EventInterval> resultList = new ArrayList<EventInterval>();
				resultList.addAll(intervalData.getData());

				ArrayListMultimap<String, Interval> outputMap = TimeUtil.mergeEventIntervals(resultList);

				for (String key : outputMap.keySet())
				{
					// Merged keys have the form "a-b"; they are parsed back into the two body ids,
					// and key2 is the reverse form used for deduplication.
					String[] splits = key.split("-");
					int x1 = Integer.parseInt(splits[0]);
					int x2 = Integer.parseInt(splits[1]);
					String key2 = x2 + "-" + x1;

					if (((x1 == p1 && x2 == p2) || (x2 == p1 && x1 == p2)) && !pfd.inRulership(p1, p2, false))
					{
						if (pfd.join(p1, p2, false))
						{
							continue;
						}

						for (Interval i : outputMap.get(key))
						{
							if (interval.overlap(i) != null
									&& interval.overlap(i).toDurationMillis() >= interval.toDurationMillis() * timeperiodPercentage)
							{
								EventInterval ei = new EventInterval();
								ei.pd1 = new PlanetDegree(x1, -1.0);
								ei.pd2 = new PlanetDegree(x2, -1.0);
								ei.interval = i;
								// Marking both key orders means that once a pair has been added,
								// no later interval or reversed key can add it again.
								if (!added.contains(key) && !added.contains(key2))
								{
									added.add(key);
									added.add(key2);

									list.add(ei);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same procedure as computeRulership, but over the occupancy table: merged occupancy intervals
	 * for the pair are reported once per unordered pair when they cover enough of the window and
	 * the pair is neither natally in rulership nor natally joined.
	 */
	public void computeJoin(int p1, int p2, Interval interval, List<EventInterval> list)
	{
		IntervalTree<EventInterval> tree = occupancyTable.get(p1, p2);
		Set<String> added = new HashSet<String>();
		if (tree != null)
		{
			IntervalData<EventInterval> intervalData = tree.query(interval.getStartMillis(), interval.getEndMillis());
			if (intervalData != null)
			{
				ArrayList<EventInterval> resultList = new ArrayList<EventInterval>();
				resultList.addAll(intervalData.getData());

				ArrayListMultimap<String, Interval> outputMap = TimeUtil.mergeEventIntervals(resultList);
				for (String key : outputMap.keySet())
				{
					String[] splits = key.split("-");
					int x1 = Integer.parseInt(splits[0]);
					int x2 = Integer.parseInt(splits[1]);
					String key2 = x2 + "-" + x1;

					if (((x1 == p1 && x2 == p2) || (x2 == p1 && x1 == p2)) && !pfd.inRulership(p1, p2, false))
					{
						if (pfd.join(p1, p2, false))
						{
							continue;
						}

						for (Interval i : outputMap.get(key))
						{
							if (interval.overlap(i) != null
									&& interval.overlap(i).toDurationMillis() >= interval.toDurationMillis() * timeperiodPercentage)
							{
								EventInterval ei = new EventInterval();
								ei.pd1 = new PlanetDegree(x1, -1.0);
								ei.pd2 = new PlanetDegree(x2, -1.0);
								ei.interval = i;
								if (!added.contains(key) && !added.contains(key2))
								{
									list.add(ei);

									added.add(key);
									added.add(key2);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * True as soon as p1's occupancy tree holds an event in the window that pairs p1 and p2 in
	 * either order; the search is skipped only when both ids are -1.
	 */
	public boolean join(int p1, int p2, Interval interval)
	{
		if (p1 != -1 || p2 != -1)
		{
			IntervalTree<EventInterval> occupancyTree = occupancyMap.get(p1);

			if (occupancyTree != null)
			{
				IntervalData<EventInterval> intervalData = occupancyTree.query(interval.getStartMillis(), interval.getEndMillis());
				if (intervalData != null)
				{
					for (EventInterval ei : intervalData.getData())
					{
						if ((ei.pd1.getName() == p1 && ei.pd2.getName() == p2) || (ei.pd2.getName() == p1 && ei.pd1.getName() == p2))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gathers ingress intervals per body and normalises them with TimeUtil.normaliseIntervalMap.
	 * Body 1 uses "-->" events, every other planet uses "->" events, and houses use "->" events.
	 * Because the intermediate map is a HashMultimap, equal IngressInterval values for one body
	 * are kept once.
	 */
	public HashMultimap<Interval, Ingress> getNormalisedIngresses()
	{
		HashMultimap<Integer, IngressInterval> intervalMap = HashMultimap.create();

		for (Integer plnt : Util.allPlanets)
		{
			List<EventInterval> planetIngresses = ingresses.get(plnt);
			for (EventInterval ei : planetIngresses)
			{
				if (plnt != 1 && ei.eventType.equals("->"))
				{
					intervalMap.put(plnt, ei.getIngressInterval());
				}
				if (plnt == 1 && ei.eventType.equals("-->"))
				{
					intervalMap.put(plnt, ei.getIngressInterval());
				}
			}
		}

		for (Integer plnt : Util.allHouses)
		{
			List<EventInterval> houseIngresses = ingresses.get(plnt);
			for (EventInterval ei : houseIngresses)
			{
				if (ei.eventType.equals("->"))
				{
					intervalMap.put(plnt, ei.getIngressInterval());
				}
			}
		}

		HashMultimap<Interval, Ingress> normalisedMap = TimeUtil.normaliseIntervalMap(intervalMap);
		return normalisedMap;
	}
}
