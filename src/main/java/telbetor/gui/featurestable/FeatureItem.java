/*
 * For one house, its ruler and a time window, this class collects the names of planets and houses
 * that occupy or aspect them, read from the interval trees held by PDPUtil2. computeFeatureItems
 * drives the work. For each tree it calls addMatches, which queries events overlapping the window
 * and filters them by sign or navamsa through filterOut. addInterval then turns each kept event
 * into a label holding the other party's name and, for partial overlaps, a duration in years.
 * computeStrings finally folds the sets into display strings, dropping names already listed.
 */
package telbetor.gui.featurestable;

import telbetor.Computations;
import telbetor.IntervalData;
import telbetor.IntervalTree;
import telbetor.PlanetDegree;
import telbetor.analyse.EventInterval;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.joda.time.Interval;

/*
 * Occupants and aspectors of a house and of its ruler within an interval.
 */
public class FeatureItem{
	 
	/**
	 * The time window examined; every tree query and overlap is measured against it. It must be
	 * set before computeFeatureItems, along with house, ruler and birthDate.
	 */
	Interval interval;
	String house;
	String ruler;
	Calendar birthDate;
	/**
	 * Display strings filled only by computeStrings. They stay null until computeFeatureItems
	 * runs.
	 */
	String houseNatalOccs = null;
	String rulerNatalOccs = null;
	String houseProgOccs = null;
	String rulerProgOccs = null;
	/**
	 * These LinkedHashSets keep first-insertion order and drop repeated labels, which fixes the
	 * order of names in the display strings.
	 */
	Set<String> houseNatalSignOccupantsThroughProg = new LinkedHashSet<String>();
	Set<String> rulerNatalSignOccupantsThroughProg = new LinkedHashSet<String>();
	Set<String> houseNatalNavamsaOccupantsThroughProg = new LinkedHashSet<String>();
	Set<String> rulerNatalNavamsaOccupantsThroughProg = new LinkedHashSet<String>();
	Set<String> houseProgOccupants = new LinkedHashSet<String>();
	Set<String> rulerProgOccupants = new LinkedHashSet<String>();
	Set<String> houseCloseProgAspectors = new LinkedHashSet<String>();
	Set<String> houseExactProgAspectors = new LinkedHashSet<String>();
	Set<String> rulerCloseProgAspectors = new LinkedHashSet<String>();
	Set<String> rulerExactProgAspectors = new LinkedHashSet<String>();
	
	/**
	 * The sets are copied into new sets and the interval is rebuilt from its millis, but birthDate
	 * is the same Calendar reference. The four derived strings are not copied and stay null in the
	 * copy.
	 */
	public FeatureItem clone(){
		FeatureItem copy = new FeatureItem();
		copy.house = this.house;
		copy.ruler = this.ruler;
		copy.birthDate = this.birthDate;
		if (this.interval != null){
			copy.interval = new Interval(this.interval.getStartMillis(), this.interval.getEndMillis());
		}
		copy.houseNatalSignOccupantsThroughProg.addAll(this.houseNatalSignOccupantsThroughProg);
		copy.rulerNatalSignOccupantsThroughProg.addAll(this.rulerNatalSignOccupantsThroughProg);
		copy.houseNatalNavamsaOccupantsThroughProg.addAll(this.houseNatalNavamsaOccupantsThroughProg);
		copy.rulerNatalNavamsaOccupantsThroughProg.addAll(this.rulerNatalNavamsaOccupantsThroughProg);
		copy.houseProgOccupants.addAll(this.houseProgOccupants);
		copy.rulerProgOccupants.addAll(this.rulerProgOccupants);
		copy.houseCloseProgAspectors.addAll(this.houseCloseProgAspectors);
		copy.houseExactProgAspectors.addAll(this.houseExactProgAspectors);
		copy.rulerCloseProgAspectors.addAll(this.rulerCloseProgAspectors);
		copy.rulerExactProgAspectors.addAll(this.rulerExactProgAspectors);
		return copy;
	}
	
	public String toString(){
		return house + "  " + ruler + 
			"  houseNatalSignOccsThruProg=" + houseNatalSignOccupantsThroughProg +
			"  houseNatalNavamsaOccsThruProg=" + houseNatalNavamsaOccupantsThroughProg +
			" rlrNatalSignOccsThruProg=" + rulerNatalSignOccupantsThroughProg +
			" rlrNatalNavamsaOccsThruProg=" + rulerNatalNavamsaOccupantsThroughProg +
			" houseProgOccs=" + houseProgOccupants + "; rlrProgOccs=" + rulerProgOccupants + "  " +
			" houseClosePrgAsps=" + houseCloseProgAspectors + 
			" houseExactProgAsps=" + houseExactProgAspectors + 
			" rlrCloseProgAsps=" + rulerCloseProgAspectors + 
			"; rlrExactProgAsps=" + rulerExactProgAspectors + 
			"  " + (interval == null ? "" : format2.format(interval.getStartMillis())) + " " +
				(interval == null ? "" : format2.format(interval.getEndMillis()));
	}
		
	private static SimpleDateFormat format2 = new SimpleDateFormat("dd.MM.YYYY");

	
	/**
	 * sign and navamsa are the targets that natal parties are tested against. -1 in either place
	 * switches that test off.
	 */
	public void computeFeatureItems(PDPUtil2 pdpUtil2, int sign, int navamsa){
		int rulerName = Util.getPlanetNameForStr(ruler);
		int houseName = Util.getHouseName(house);
		
		// Natal sign occupants count both ingress and occupancy events, tested against the sign
		// with the navamsa test off.
		addMatches(rulerName, pdpUtil2.ingressesMap, rulerNatalSignOccupantsThroughProg, true, false, sign, -1);
		addMatches(rulerName, pdpUtil2.occupancyMap, rulerNatalSignOccupantsThroughProg, true, false, sign, -1);

		addMatches(houseName, pdpUtil2.ingressesMap, houseNatalSignOccupantsThroughProg, true, true, sign, -1);
		addMatches(houseName, pdpUtil2.occupancyMap, houseNatalSignOccupantsThroughProg, true, true, sign, -1);

		// The same collection for the navamsa, with the sign test off.
		addMatches(rulerName, pdpUtil2.ingressesMap, rulerNatalNavamsaOccupantsThroughProg, true, false, -1, navamsa);
		addMatches(rulerName, pdpUtil2.occupancyMap, rulerNatalNavamsaOccupantsThroughProg, true, false, -1, navamsa);

		addMatches(houseName, pdpUtil2.ingressesMap, houseNatalNavamsaOccupantsThroughProg, true, true, -1, navamsa);
		addMatches(houseName, pdpUtil2.occupancyMap, houseNatalNavamsaOccupantsThroughProg, true, true, -1, navamsa);

		// Progressed occupants and aspectors pass onlyNatal=false, so filterOut keeps every event.
		// addInterval then keeps only non-natal parties, or events whose type is ">".
		addMatches(rulerName, pdpUtil2.occupancyMap, rulerProgOccupants, false, false, sign, navamsa);
		addMatches(houseName, pdpUtil2.occupancyMap, houseProgOccupants, false, true, sign, navamsa);
 
		// wideAspectMap feeds the close aspectors and aspectMap the exact ones.
		addMatches(houseName, pdpUtil2.wideAspectMap, houseCloseProgAspectors, false, true, sign, navamsa);
		houseCloseProgAspectors.size();
		
		addMatches(houseName, pdpUtil2.aspectMap, houseExactProgAspectors, false, true, sign, navamsa);
		houseExactProgAspectors.size();
		
		addMatches(rulerName, pdpUtil2.wideAspectMap, rulerCloseProgAspectors, false, false, sign, navamsa);
		rulerCloseProgAspectors.size();
		
		addMatches(rulerName, pdpUtil2.aspectMap, rulerExactProgAspectors, false, false, sign, navamsa);
		rulerExactProgAspectors.size();
		
		// Must run last, because it reads every set filled above.
		computeStrings();
	}
	
	/**
	 * The tree is keyed by the ruler's or house's id; a missing key adds nothing. Matching events
	 * are gathered first, then each is passed once to addInterval.
	 */
	private void addMatches(int rlrOrHouse, HashMap<Integer,IntervalTree<EventInterval>> map, Set<String> set,
		boolean onlyNatal, boolean forHouse, int sign, int navamsa){
		LinkedHashSet<EventInterval> eis = new LinkedHashSet<EventInterval>();
		IntervalTree<EventInterval> tree = map.get(rlrOrHouse);
		if (tree != null){
			IntervalData<EventInterval> intervalData = tree.query(interval.getStartMillis(), interval.getEndMillis());
			if (intervalData != null){
				Collection<EventInterval> data = intervalData.getData();
				if (data != null){
					for(EventInterval ei : data){
						// Moon navamsa events are never counted.
						if (ei.isMoonNavamsa()){
							continue;
						}
						// For a ruler, any event involving a house is skipped. item is the party
						// other than the ruler.
						if (!forHouse){
							if (ei.pd1.isHouse() || ei.pd2.isHouse()){
								continue;
							}

							PlanetDegree item = ei.pd1.getName() == rlrOrHouse ? ei.pd2 : ei.pd1;
							// The ruler can change sign inside the window, so the event is tested
							// against each sign it holds at either end. Passing one test is enough
							// to keep it.
							if (sign != -1){
								for(int computedSign : getSigns(rlrOrHouse)){
									if (filterOut(ei, item, onlyNatal, computedSign, navamsa)){
										continue;
									}
									eis.add(ei);
								}
							}
							if (navamsa != -1){
								for(int computedNvmsa : getNavamsas(rlrOrHouse)){
									if (filterOut(ei, item, onlyNatal, sign, computedNvmsa)){
										continue;
									}
									eis.add(ei);
								}
							}
						}else{
							// For a house, only house-to-house events are skipped.
							if (ei.pd1.isHouse() && ei.pd2.isHouse()){
								continue;
							}
							PlanetDegree item = ei.pd1.getName() == rlrOrHouse ? ei.pd2 : ei.pd1;
							if (filterOut(ei, item, onlyNatal, sign, navamsa)){
								continue;
							}
							eis.add(ei);
						}
					}
				}
			}
		}
		
		// eis holds each event once, even when it passed several sign or navamsa tests.
		for(EventInterval ei : eis){
			addInterval(ei, rlrOrHouse, set, onlyNatal);
		}
	}
	
	// returns true if the eventInterval should be filtered out
	private boolean filterOut(EventInterval ei, PlanetDegree item, boolean onlyNatal, int sign, int navamsa){
		// Only a natal item can be filtered, and only when onlyNatal is true. It is kept if its
		// sign, its navamsa or a sign it rules (the first two from getSignsForRuler) equals the
		// target. Example: target sign 3, item in sign 5 with navamsa 3; itemNvmsa equals 3, so
		// the item is kept.
		if (onlyNatal){  // consider only natal item
			if (item.isNatal()){
				int itemSign = Computations.getSign(item.getDegree());
				int itemNvmsa = Computations.getNavamsa(item.getDegree());
				int[] rldSigns = Computations.getSignsForRuler(item.getName());
	
				int itemRuledSign1 = -1, itemRuledSign2 = -1;
				if (rldSigns.length > 0)itemRuledSign1 = rldSigns[0];
				if (rldSigns.length > 1)itemRuledSign2 = rldSigns[1];
	
				boolean shouldFilter = false;
				if (sign != -1){
					boolean itemRuledSignMatched = false;
					if (itemRuledSign1 != -1 && itemRuledSign1 == sign){
						itemRuledSignMatched = true;
					}
					if (itemRuledSign2 != -1 && itemRuledSign2 == sign){
						itemRuledSignMatched = true;
					}
					
					shouldFilter = (itemSign != sign && itemNvmsa != sign && !itemRuledSignMatched);
				}
				// When both sign and navamsa are given, this test sets the returned result.
				if (navamsa != -1){
					boolean itemRuledSignMatched = false;
					if (itemRuledSign1 != -1 && itemRuledSign1 == navamsa){
						itemRuledSignMatched = true;
					}
					if (itemRuledSign2 != -1 && itemRuledSign2 == navamsa){
						itemRuledSignMatched = true;
					}
					shouldFilter = (itemSign != navamsa && itemNvmsa != navamsa && !itemRuledSignMatched);
				}
				return shouldFilter;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Returns without adding anything when the event does not overlap the window.
	 */
	private void addInterval(EventInterval ei, int rlrOrHouse, Set<String> set, boolean onlyNatal){
		Interval overlapped = interval.overlap(ei.interval);
		if (overlapped == null) return;
		double duration = -1; //duration in years
		// A duration is shown only when the event covers part of the window. Full coverage keeps
		// -1, which means no suffix.
		if (overlapped.toDurationMillis() != interval.toDurationMillis()){
			duration = overlapped.getEndMillis() - overlapped.getStartMillis();
			// Converts milliseconds to years of 365.25 days: 182.625 days gives 0.5, which "#.00"
			// formats as ".50".
			duration /= (3600d * 1000 * 24 * 365.25);
		}
		
		if (duration == 0){
			return;
		}
		// Overlaps shorter than a tenth of a year, about 36.5 days, are shown without a duration.
		if (duration < 0.1){
			duration = -1; 
		}
		
		EventInterval newEi = ei.clone();
		newEi.interval = overlapped;
		
		// The label names the party that is not the ruler or house. It is added when that party's
		// natal flag equals onlyNatal or the event type is ">". By operator precedence the
		// duration suffix attaches only to planet names, never to house names.
		if (newEi.pd1.getName() != rlrOrHouse){
			if (newEi.pd1.isNatal() == onlyNatal || newEi.eventType.equals(">")){
				set.add(newEi.pd1.isHouse() ? 
					Util.getHouseName(newEi.pd1.getName()) : 
					Util.getPlanetName(newEi.pd1.getName()) + 
						(duration == -1 ? "" : (" " + decimalFormat.format(duration)) ));
			}
		}else{
			//pd1 is the ruler or house, so pd2 is the other party
			if (newEi.pd2.isNatal() == onlyNatal || newEi.eventType.equals(">")){
				set.add(newEi.pd2.isHouse() ? 
					Util.getHouseName(newEi.pd2.getName()) : 
					Util.getPlanetName(newEi.pd2.getName()) + 
						(duration == -1 ? "" : (" " + decimalFormat.format(duration)) ));
			}
		}				

	}
	
	private static DecimalFormat decimalFormat = new DecimalFormat("#.00");
		
	/**
	 * Lists are compared as plain text, so tokens match by substring and first character rather
	 * than by exact name.
	 */
	private void computeStrings(){
		// Dropping the first and last character turns the set text "[a, b]" into "a, b"; an empty
		// set gives "".
		String houseSignList = houseNatalSignOccupantsThroughProg.toString().substring(1, houseNatalSignOccupantsThroughProg.toString().length() - 1);
		String houseNavamsaList = houseNatalNavamsaOccupantsThroughProg.toString().substring(1, houseNatalNavamsaOccupantsThroughProg.toString().length() - 1);
		//remove common to sign
		String extraHouseNavamsa = "";
		StringTokenizer navamsaTokens = new StringTokenizer(houseNavamsaList, ",");
		while (navamsaTokens.hasMoreTokens()){
			String token = navamsaTokens.nextToken().trim();
			// A navamsa occupant already in the sign list is not repeated. With sign set [A, B
			// 1.25] and navamsa set [A, C], the result is "A, B 1.25|C ".
			if (!houseSignList.contains(token)){
				extraHouseNavamsa += token + " ";
			}
		}
		houseNatalOccs = houseSignList + "|" + extraHouseNavamsa;

		String rulerSignList = rulerNatalSignOccupantsThroughProg.toString().substring(1, rulerNatalSignOccupantsThroughProg.toString().length() - 1);
		String rulerNavamsaList = rulerNatalNavamsaOccupantsThroughProg.toString().substring(1, rulerNatalNavamsaOccupantsThroughProg.toString().length() - 1);
		//remove common to sign
		String extraRulerNavamsa = "";
		StringTokenizer rulerNavamsaTokens = new StringTokenizer(rulerNavamsaList, ",");
		while (rulerNavamsaTokens.hasMoreTokens()){
			String token = rulerNavamsaTokens.nextToken().trim();
			if (!rulerSignList.contains(token)){
				extraRulerNavamsa += token + " ";
			}
		}
		rulerNatalOccs = rulerSignList + "|" + extraRulerNavamsa;

		// A progressed occupant is kept only if its first character appears nowhere in the natal
		// string and no kept token starts with the same character. Example: with natal "A, B|C "
		// and tokens "Dx", "Ay", "Dz", only "Dx " survives.
		final String houseProgList = houseProgOccupants.toString().substring(1, houseProgOccupants.toString().length() - 1);
		StringTokenizer houseProgTokens = new StringTokenizer(houseProgList, ",");
		String houseProgResult = "";
		while (houseProgTokens.hasMoreTokens()){
			String token = houseProgTokens.nextToken().trim();
			if (token.length() > 0 && !houseNatalOccs.contains(token.substring(0, 1))){
				if (!houseProgResult.contains(token.substring(0, 1))){
					houseProgResult += token + " ";
				}
			}
		}
		houseProgOccs = houseProgResult;

		// The ruler version of the same rule, checked against rulerNatalOccs, which is computed
		// above.
		String rulerProgList = rulerProgOccupants.toString().substring(1, rulerProgOccupants.toString().length() - 1);
		StringTokenizer rulerProgTokens = new StringTokenizer(rulerProgList, ",");
		String rulerProgResult = "";
		while (rulerProgTokens.hasMoreTokens()){
			String token = rulerProgTokens.nextToken().trim();
			if (token.length() > 0 && !rulerNatalOccs.contains(token.substring(0, 1))){
				if (!rulerProgResult.contains(token.substring(0, 1))){
					rulerProgResult += token + " ";
				}
			}
		}
		rulerProgOccs = rulerProgResult;

	}
	

	/**
	 * Finds the planet's degree at the reverse-progressed dates of the window's start and end. It
	 * returns both signs when they differ, otherwise one.
	 */
	private int[] getSigns(int planetName){
		Calendar revProgDt1 = Calendar.getInstance();
		revProgDt1.setTimeInMillis(interval.getStartMillis());
		Calendar revProgDt2 = Calendar.getInstance();
		revProgDt2.setTimeInMillis(interval.getEndMillis());
		
		double deg1 = Computations.computePlanet(planetName, Computations.reverseProgressedDate(birthDate, revProgDt1)); 
		double deg2 = Computations.computePlanet(planetName, Computations.reverseProgressedDate(birthDate, revProgDt2));

		int sign1 = Computations.getSign(deg1);
		int sign2 = Computations.getSign(deg2);
		
		if (sign1 != sign2){
			int[] signs = {sign1, sign2};
			return signs;
		}else{
			int[] signs = {sign1};
			return signs;
		}
	}
	
	/**
	 * Signs 0 to 11 written twice, so a range that wraps from 11 to 0 can be cut out as one
	 * substring.
	 */
	String signs = "0,1,2,3,4,5,6,7,8,9,10,11,0,1,2,3,4,5,6,7,8,9,10,11";
	
	private int[] getNavamsas(int planetName){
		// Planet id 1 returns {-1}; passed to filterOut as the navamsa, this switches the navamsa
		// test off.
		if (planetName == 1){
			int[] navamsaNone = {-1};
			return navamsaNone;
		}
		
		Calendar revProgDt1 = Calendar.getInstance();
		revProgDt1.setTimeInMillis(interval.getStartMillis());
		Calendar revProgDt2 = Calendar.getInstance();
		revProgDt2.setTimeInMillis(interval.getEndMillis());
		
		double deg1 = Computations.computePlanet(planetName, Computations.reverseProgressedDate(birthDate, revProgDt1)); 
		double deg2 = Computations.computePlanet(planetName, Computations.reverseProgressedDate(birthDate, revProgDt2));

		int nvmsa1 = Computations.getNavamsa(deg1);
		int nvmsa2 = Computations.getNavamsa(deg2);
		
		// Cuts the run of navamsas between the two ends out of the signs text. Example: 3 and 4
		// give indices 6 and 8 and return {3,4}. From 4 to 3 the forward gap is 24 characters,
		// more than 10, so the search is reversed and again returns {3,4}. For 11 then 0 the
		// indices are 23 and 26, giving {11,0}.
		if (nvmsa1 != nvmsa2){
			int index1 = signs.indexOf(""+nvmsa1);
			int index2 = signs.indexOf(""+nvmsa2, index1);
			
			if (index2 - index1 > 10){
				index1 = signs.indexOf(""+nvmsa2);
				index2 = signs.indexOf(""+nvmsa1, index1);
				if (index2 - index1 > 10){
					// Neither direction lies within ten characters, so the computation stops with
					// an exception.
					throw new RuntimeException("something wrong here");
				}
			}
			String substr = signs.substring(index1, index2 + 1);
			String[] subArr = substr.split(",");
			int[] retArr = new int[subArr.length];
			for(int i=0; i<subArr.length; i++){
				retArr[i] = Integer.parseInt(subArr[i]);
			}
			return retArr;
		}else{
			int[] nvmsas = {nvmsa1};
			return nvmsas;
		}
	}
	
}
