/*
 * Collects ingress events of a planet and of its dispositee, each selected by a NavamsaSettings
 * flag. compute resets the shared activations list and then runs one check per flag. Each enabled
 * check scans pdpUtil's ingress events of the moving planet for the given relation code and keeps
 * those whose sign or navamsa rulers include the target planet, optionally also requiring natal
 * occupants from the profile. The progressed-occupant checks instead add copies of the event
 * clipped to the periods when other ingress events share that sign or navamsa. Results are kept
 * free of equals-duplicates across all checks.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.NavamsaSettings;
import telbetor.PlanetDegree;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import java.util.ArrayList;

import org.joda.time.Interval;

public class ComputeActivations {

	/**
	 * Rebuilt by each compute call and filled by the private helpers, which rely on it being
	 * non-null.
	 */
	private ArrayList<Event2> activations = null;
	private PDPUtil pdpUtil;
	private ProfileData pfd;

	public ComputeActivations(PDPUtil pdpUtil, ProfileData pfd) {
		this.pdpUtil = pdpUtil;
		this.pfd=pfd;
	}
	/* relation 23 = sign ingress, 24 = navamsa ingress */
	public ArrayList<Event2> compute(PlanetDegree planet, PlanetDegree dispositee) {
		// A fresh list on every call, so a list returned earlier is not changed by later calls.
		activations = new ArrayList<Event2>();
		// plnt in dispositee's or own sign / navamsa
		computeEvents(NavamsaSettings.PLNT_IN_DISP_SIGN.get(), planet, dispositee.getName(),23,false);
		computeEvents(NavamsaSettings.PLNT_IN_OWN_SIGN.get(), planet,planet.getName(),23,false);
		computeEvents(NavamsaSettings.PLNT_IN_DISP_SIGN_WITH_NATAL_OCCS.get(),
				planet, dispositee.getName(),23,true);
		computeEvents(NavamsaSettings.PLNT_IN_OWN_SIGN_WITH_NATAL_OCCS.get(), planet,
				planet.getName(),23,true);
		computeEvents(NavamsaSettings.PLNT_IN_DISP_NVMSA.get(), planet, dispositee.getName(),
				24,false);
		computeEvents(NavamsaSettings.PLNT_IN_OWN_NVMSA.get(), planet,
				planet.getName(),24,false);
		computeEvents(NavamsaSettings.PLNT_IN_DISP_NVMSA_WITH_NATAL_OCCS.get(),
				planet, dispositee.getName(),24,true);
		computeEvents(NavamsaSettings.PLNT_IN_OWN_NVMSA_WITH_NATAL_OCCS.get(), planet,
				planet.getName(),24,true);
		// disp in his own or plnt's signs
		// with or without natal conjunctions , 4*2
		computeEvents(NavamsaSettings.DISP_IN_PLNT_SIGN.get(), dispositee, planet.getName(),
				23,false);
		computeEvents(NavamsaSettings.DISP_IN_OWN_SIGN.get(),
				dispositee, dispositee.getName(),23,false);
		computeEvents(NavamsaSettings.DISP_IN_PLNT_SIGN_WITH_NATAL_OCCS.get(),
				dispositee, planet.getName(),23,true);
		computeEvents(NavamsaSettings.DISP_IN_OWN_SIGN_WITH_NATAL_OCCS.get(), dispositee,
				dispositee.getName(),23,true);
		computeEvents(NavamsaSettings.DISP_IN_PLNT_NVMSA.get(), dispositee, planet.getName(),
				24,false);
		computeEvents(NavamsaSettings.DISP_IN_OWN_NVMSA.get(),
				dispositee, dispositee.getName(),24, false);
		computeEvents(NavamsaSettings.DISP_IN_PLNT_NVMSA_WITH_NATAL_OCCS.get(),
				dispositee, planet.getName(),24,true);
		computeEvents(NavamsaSettings.DISP_IN_OWN_NVMSA_WITH_NATAL_OCCS.get(), dispositee,
				dispositee.getName(),24,true);
		
		/* with progressed occupants */
		computeEventsForProgOccs(NavamsaSettings.PLNT_IN_DISP_SIGN_WITH_PROG_OCCS.get(), planet,
				dispositee.getName(),23);
		computeEventsForProgOccs(NavamsaSettings.PLNT_IN_OWN_SIGN_WITH_PROG_OCCS.get(), planet,
				planet.getName(),23);
		computeEventsForProgOccs(NavamsaSettings.PLNT_IN_DISP_NVMSA_WITH_PROG_OCCS.get(),
				planet, dispositee.getName(),24);
		computeEventsForProgOccs(NavamsaSettings.PLNT_IN_OWN_NVMSA_WITH_PROG_OCCS.get(), planet,
				planet.getName(),24);
		
		computeEventsForProgOccs(NavamsaSettings.DISP_IN_PLNT_SIGN_WITH_PROG_OCCS.get(), dispositee,
				planet.getName(),23);
		computeEventsForProgOccs(NavamsaSettings.DISP_IN_OWN_SIGN_WITH_PROG_OCCS.get(),
				dispositee, dispositee.getName(),23);
		computeEventsForProgOccs(NavamsaSettings.DISP_IN_PLNT_NVMSA_WITH_PROG_OCCS.get(),
				dispositee, planet.getName(),24);
		computeEventsForProgOccs(NavamsaSettings.DISP_IN_OWN_NVMSA_WITH_PROG_OCCS.get(),
				dispositee, dispositee.getName(),24);
		return activations;
	}
	
	/**
	 * ruler is a planet code that must appear among the rulers of the event's sign (relation 23)
	 * or navamsa (24). With withNatalDispositees set, the event also needs at least one natal
	 * planet from Util.getSignwiseDispositees for that sign or navamsa; otherwise a ruler match
	 * alone is enough. Events already present by equals are not added twice.
	 */
	private void computeEvents(boolean setting, PlanetDegree planet,
			int ruler, int aspectName,boolean withNatalDispositees) {
		if (!setting)
			return;
		ArrayList<Event2> lst1 = pdpUtil.planetIngressMap.get(planet
				.getName());
		if (lst1 != null) {
			for (Event2 e : lst1) {
				if (e.getRelation() == aspectName) {
					// The degree of the event's P1 decides which sign or navamsa, and so which
					// rulers, are tested.
					double degree = e.getP1().getDegree();
					int[] rulers = aspectName  == 23 ? Computations
							.getSignRulers(degree) : Computations.getNavamsaRulers(degree);
					if (rulerMatch(rulers,ruler)) {
						if (withNatalDispositees) {
							int sign=aspectName==23 ? Computations.getSign(degree) : Computations.getNavamsa(degree);
							ArrayList<PlanetDegree> lst=Util.getSignwiseDispositees(sign, pfd.getPlanets());
							if (lst.size()>0) {
								if (!activations.contains(e))
									activations.add(e);
							}
						} else {
							if (!activations.contains(e))
								activations.add(e);
						}
					}
				}
			}
		}
	}
	/**
	 * Uses the same filter as computeEvents, but each matching event is replaced by the clipped
	 * copies from computeProgOccPeriods; a match with no overlapping occupant adds nothing.
	 */
	private void computeEventsForProgOccs(
			boolean setting, PlanetDegree planet, int ruler,
			int aspectName) {
		if (!setting)
			return;
		ArrayList<Event2> lst1 = pdpUtil.planetIngressMap.get(planet
				.getName());
		if (lst1 != null) {
			for (Event2 e : lst1) {
				if (e.getRelation() == aspectName) {
					double degree = e.getP1().getDegree();
					int[] rulers = aspectName  == 23 ? Computations
							.getSignRulers(degree) : Computations.getNavamsaRulers(degree);
					if (rulerMatch(rulers,ruler)) {
						int sign=aspectName==23 ? Computations.getSign(degree) : Computations.getNavamsa(degree);
						ArrayList<Event2> lst=computeProgOccPeriods(sign,e);
						for (Event2 ex:lst) {
							if (!activations.contains(ex)) {
								activations.add(ex);
							}
						}
					}
				}
			}
		}
	}
	
   /**
    * Scans every planet's ingress events for ones whose sign (relation 23), or navamsa (24) when
    * ALL_NVMSA_OCCUPANTS_IN_PFD is set, equals the given index, skipping the original by id. For
    * each one whose interval overlaps the original's, it makes a copy of the original that covers
    * only the overlap. For example, an original spanning months 1 to 6 and an occupant spanning
    * months 4 to 9 give a copy spanning months 4 to 6.
    */
   private ArrayList<Event2> computeProgOccPeriods(int sign , Event2 original) {
   	ArrayList<Event2> evts=new ArrayList<Event2>();
   	for (int plnt: pdpUtil.planetIngressMap.keySet()) {
   		ArrayList<Event2> lst=pdpUtil.planetIngressMap.get(plnt);
   		for (Event2 e: lst) {
   			if (e.getRelation()==23 ||  (NavamsaSettings.ALL_NVMSA_OCCUPANTS_IN_PFD.get() && 
   					e.getRelation()==24)) {
   				int evtSign=e.getRelation()==23 ? Computations.getSign(e.getP1().getDegree()) : Computations.getNavamsa(e.getP1().getDegree());
   				if (evtSign == sign) {
   					// The original itself sits in the same map, so the id comparison keeps it from
   					// matching its own interval.
   					if (e.getId()!=original.getId()) {
   						if (e.getInterval().overlaps(original.getInterval())) {
   							// copy of the original event limited to the overlapping period
   							Interval overlap=original.getInterval().overlap(e.getInterval());
   							Event2 evtNew=new Event2(original);
   							// The offset of 10000 gives the copy an id different from its
   							// original's; every copy made from one original gets the same offset
   							// id.
   							evtNew.setId(evtNew.getId()+10000);
   							evtNew.getFrom().setTimeInMillis(overlap.getStartMillis());
   							evtNew.getTo().setTimeInMillis(overlap.getEndMillis());
   						   evts.add(evtNew);
   						}
   					}
   				}
   			}
   		}
   	}
   	return evts;
   }
	
	/**
	 * True when the event, shortened by a week at each end, lies strictly inside some event of the
	 * list. For example, an event spanning days 5 to 35 shrinks to days 12 to 28, which fits
	 * inside one spanning days 0 to 40.
	 */
	private boolean isNavamsaDuplicate(Event2 e, ArrayList<Event2> signmatched) {
		// shrink the event by one week (604800000 ms) at both ends
		long from=e.getFrom().getTimeInMillis()+604800000L;
		long to=e.getTo().getTimeInMillis()-604800000L;
		for (Event2 se: signmatched) {
			if (from>se.getFrom().getTimeInMillis() && to<se.getTo().getTimeInMillis())
				return true;
		}
		return false;
	}

	/**
	 * Linear search that is true when planet equals any entry; an empty array gives false.
	 */
	private boolean rulerMatch(int[] rulers, int planet) {
		for (int rlr: rulers) {
			if (rlr==planet)
				return true;
		}
		return false;
	}
	
}
