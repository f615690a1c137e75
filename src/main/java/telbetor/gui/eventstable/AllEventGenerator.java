/*
 * Scans a time range step by step and compares each step's set of progressed and transit hits with
 * the previous step's, turning them into TransitAspect events with start and end dates.
 * findAllAspects drives the loop: it computes natal and progressed houses, progressed planets and,
 * optionally, transit planets. It gathers joins, aspects, retrograde changes and same-sign or
 * same-navamsa markers, and hands the converted list to logToFile. logToFile keeps open events in
 * transitPool and moves finished ones to generatedAspects, using listContains and aspectsEqual to
 * decide sameness. Fields carry the step size, orbs and pool between steps, and each call resets
 * the result list it returns.
 */
package telbetor.gui.eventstable;

import telbetor.Aspect;
import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.TransitAspect;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AllEventGenerator {
	

/**
 * Per-step list of TransitAspect entries built from the hits; it is cleared at each step.
 */
ArrayList transitAspects = new ArrayList();
/**
 * Finished events; this is the same list object that findAllAspects returns and
 * getGeneratedAspects exposes, and it is cleared at the start of each call.
 */
ArrayList generatedAspects = new ArrayList();

/**
 * Events that have started and not yet ended, keyed by contructIDString, so a key holds at most
 * one open event.
 */
private HashMap<String, TransitAspect> transitPool = new HashMap<String, TransitAspect>();
Calendar transitStartDate = null;
Calendar transitEndDate = null;
double percentage = 0.0;
int progIncrement = 0;
int increment = 1;
ArrayList prevProgressed = new ArrayList();
ArrayList prevProgressedHouses = new ArrayList();
ArrayList prevTransits = new ArrayList();
/**
 * Orbs passed to findAspects for transits; findAllAspects overwrites both on each call.
 */
double normalOrb = 0.017;
double luminariesOrb = 0.017;

  public AllEventGenerator()
  {
    
  }

  /**
   * houses lists cusp indices into the computed house array. natalPlanets is filtered in place,
   * and the returned collection is the generatedAspects field itself, so the next call clears it.
   */
  public Collection findAllAspects(int[] houses, int[] progPlanets,
                                   int[] tranPlanets, boolean transits,
                                   ArrayList natalPlanets,
                                   Calendar birthDate, Calendar fromDt, Calendar toDt,
                                   double longitude,
                                   double latitude, int houseSystem, boolean progNatalAsps, boolean wideAspects)
  {
	generatedAspects.clear();
	
  	// increment is a field: a call with transits false steps 1215 minutes, otherwise 1 minute.
  	if(!transits)
		increment = 81*15; //in minutes
  	else
  		increment = 1;
  	progIncrement = 0;
  	
	System.currentTimeMillis();
    Calendar start = (Calendar) fromDt.clone();
    Calendar end = (Calendar) toDt.clone();
    long count = 0;
    ArrayList progressedHouses = new ArrayList();
    ArrayList progressedPlanets = new ArrayList();
    ArrayList prevProgressedHouses = new ArrayList();
    ArrayList prevProgressedPlanets = new ArrayList();
    ArrayList progressedHits = new ArrayList();
    Iterator ite = natalPlanets.iterator();
    while(ite.hasNext())
    {
    	PlanetDegree pd = (PlanetDegree)ite.next();
	    // Removes from the caller's list every natal entry whose name is not 0 or 1, so only those
	    // two natal planets take part in the joins and aspects below.
	    if(pd.getName()!=0 && pd.getName()!=1)
	    {
	    	ite.remove();
	    }
    }
    
    try
    {
    	// Like increment, the orbs are set on each call: 3 for wide aspects, otherwise 0.017.
    	if(wideAspects)
    	{
    		normalOrb = 3d;
    		luminariesOrb= 3d;
    	}
    	else
    	{
    		normalOrb = 0.017;
    		luminariesOrb = 0.017;
    	}
      AspectFinder aFinder = new AspectFinder();
      ArrayList oldList = new ArrayList();
      //compute houses for natal chart.
      ArrayList natalHouses = new ArrayList();
      double[] natalHs = Computations.computeHouses(birthDate, longitude, latitude, houseSystem);
      for(int i=0; i<houses.length; i++)
      {
        // House index i becomes a PlanetDegree named 200 plus i; for example, index 10 gives 210.
        natalHouses.add(new PlanetDegree(200 + houses[i], natalHs[houses[i]], 0));
      }
      // Start minus end, so this is negative for a forward range, and the progress fraction below
      // divides two negatives. Example: for a 100-minute range after 30 minutes, remaining is -30
      // over -100, which gives 30 percent.
      long timediff = start.getTime().getTime()-end.getTime().getTime();
      percentage = 0;
      while (start.before(end))
      {
        Calendar progDate = Computations.reverseProgressedDate(birthDate, start);
        progressedHouses.clear();
        progressedPlanets.clear();
        //compute progressed houses for this time.
        double[] hs = Computations.computeProgressedHouses(
            birthDate, progDate, longitude, latitude, houseSystem);
        for(int i=0; i< houses.length; i++)
        {
          // Each house yields two entries: the progressed cusp and a cusp mirrored about the natal
          // one. With natal 100 and progressed 110, diff is 10 and the mirrored cusp is 90.
          PlanetDegree pHouse = new PlanetDegree(200 + houses[i], hs[houses[i]],
                                   1);
          progressedHouses.add(pHouse);
          double progDegree = hs[houses[i]];
          double natalDegree = natalHs[houses[i]];
          double diff = Computations.convertToCorrectDegree(progDegree - natalDegree);
          double regDegree = Computations.convertToCorrectDegree(natalDegree -diff);
          PlanetDegree rHouse = new PlanetDegree(200 + houses[i],
              regDegree, 6);
          progressedHouses.add(rHouse);
        }
        
        //compute progressed planets for this timeframe.
        progressedPlanets = Computations.computePlanets(progPlanets, progDate, 1);
        //and then find out the hits.
        transitAspects.clear();
        ArrayList hits = new ArrayList();
        // progIncrement wraps every 1215 minutes, so this runs on the first step and then once per
        // 1215 elapsed minutes: the progressed joins to the natal chart and the progressed ingresses.
        // They stand in the hits of every step until recomputed.
        if(progIncrement==0) {
        	progressedHits.clear();
        	// Joins use computePogressedPlanetsForJoins, which can substitute natal positions,
        	// while the retrograde and ingress checks use the full progressed lists; the local
        	// prev lists carry the previous progressed step between iterations.
        	ArrayList joiners = computePogressedPlanetsForJoins(progressedPlanets, natalPlanets);
        	progressedHits.addAll(AspectFinder.findJoins(joiners, natalPlanets));
        	progressedHits.addAll(AspectFinder.findJoins(joiners, natalHouses));
        	progressedHits.addAll(getRetrogradesAndIngresses(prevProgressedPlanets, progressedPlanets));
        	progressedHits.addAll(getRetrogradesAndIngresses(prevProgressedHouses, progressedHouses));
        }
        hits.addAll(progressedHits);
        	
        if(transits){
        	// Transit positions are computed at the step time itself, not the progressed date, and
        	// are aspected to the natal planets, the natal houses and both forms of the progressed
        	// houses.
        	ArrayList transitPlanets = Computations.computePlanets(tranPlanets, start, 2);
            hits.addAll(aFinder.findAspects(transitPlanets, natalPlanets, true, normalOrb, luminariesOrb));
            hits.addAll(aFinder.findAspects(transitPlanets, natalHouses, true, normalOrb, luminariesOrb));
            hits.addAll(aFinder.findAspects(transitPlanets, progressedHouses, true, normalOrb, luminariesOrb));
        }
        if(hits.isEmpty()){
        }
        
        //now convert the hits list to list of TransitAspects.
        for(int i=0; i<hits.size(); i++)
        {
          Aspect asp = (Aspect) hits.get(i);
          //now the planets here can be either transits, or natals
          
          if(asp!=null)
          {
            // A hit without exactly two planets aborts the scan; the exception is caught below,
            // and the pool is still closed at the date reached.
            if(asp.planets.size()!=2){
            	throw new RuntimeException("Error. Got an aspect that has more or less number of planets than 2.");
            }
          	  
            TransitAspect trasp =
                new TransitAspect((PlanetDegree) asp.planets.get(0),
                                  (PlanetDegree) asp.planets.get(1),
                                  asp.getAspectName(),null,null, false,
                                  asp.getJoinStr(), asp.getJoinSign());
            transitAspects.add(trasp);
          }
        }
       
        if(hits.isEmpty()){
        }
        // Comparing against the previous step's list opens and closes events at this step's time;
        // oldList then becomes a copy of this step's list.
        logToFile(oldList, transitAspects, start, wideAspects);
        oldList.clear();
        oldList.addAll(transitAspects);
        // The clock advances only after logging, so an event first seen at this step starts at
        // this step's time.
        start.add(Calendar.MINUTE, increment);
        progIncrement += increment;
        if(progIncrement >= 81*15){
        	progIncrement = 0;
        }
        long timediff2 = start.getTime().getTime()-end.getTime().getTime();
        long remaining = timediff - timediff2;
        double percentage2 = (remaining*1.0)/timediff;
        percentage2 *= 100;
        // Progress is printed only after a gain of more than one point, and the value printed is
        // the one stored at the previous print.
        if(percentage2 - percentage > 1.0 ){
           System.out.println("Percentage complete " + (int)percentage);
          percentage = percentage2;
        }
        hits= null;
      }
      close();
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    //Any residual pool events should be ended here.
    ArrayList<TransitAspect> residuals = new ArrayList<TransitAspect>();
    // Events still open when the loop ends or aborts are closed at the last step time and appended
    // after the finished ones.
    for(TransitAspect residualEvent: transitPool.values())
    {
      residualEvent.setEndDate(start);
      System.out.println("3 Residual Event=" + residualEvent);
      residuals.add(residualEvent);
    }
    transitPool.clear();
    generatedAspects.addAll(residuals);
    System.out.println("Completed");
    return generatedAspects;
  }
  
  /**
   * Planets 0 to 4 are taken at their progressed positions when present. For 5 to 8, both
   * positions are needed: when the progressed and natal positions fall in the same navamsa, the
   * natal entry is used, otherwise the progressed one. A planet missing from either list is left
   * out.
   */
  private ArrayList computePogressedPlanetsForJoins(ArrayList progressedPlanets,
		  ArrayList natalPositions)
  {
	  ArrayList progressedPlanetsForJoins = new ArrayList();
	  for(int i=0;i<=4;i++){
		  PlanetDegree pd = Util.getPlanet(i, progressedPlanets);
		  if(pd!=null)
			  progressedPlanetsForJoins.add(pd);
	  }
	  for(int i=5;i<=8;i++){
		  PlanetDegree progressedPd = Util.getPlanet(i, progressedPlanets);
		  PlanetDegree natalPd = Util.getPlanet(i, natalPositions);
		  if(progressedPd!=null && natalPd!=null){
		      if(Computations.getNavamsa(progressedPd.getDegree()) ==
				  Computations.getNavamsa(natalPd.getDegree()))
		    	  progressedPlanetsForJoins.add(natalPd);
		      else
		    	  progressedPlanetsForJoins.add(progressedPd);
		  }
	  }
	  return progressedPlanetsForJoins;
  }

  /**
   * Names 23, 24, 30 and 31 are treated as long-lived markers that are extended rather than
   * reopened. All other names are ordinary events that open when they appear in the new list and
   * close when they vanish from it.
   */
  private void logToFile(ArrayList oldList, ArrayList newList, Calendar newTime,
      boolean wideAspects)
  {
    //so for all of the aspects that are different in newlist put them in pool
    for(int i=0; i< newList.size(); i++)
    {
      if(!listContains(newList.get(i), oldList, wideAspects))
      {
        TransitAspect natalHit = (TransitAspect) newList.get(i);
        if(natalHit==null) continue;
        // The start date is set before cloning, so the pooled clone is made from an entry already
        // stamped with this step's time.
        natalHit.setStartDate((Calendar) newTime.clone());
        //not a case of same sign or navamsa
        if(natalHit.getAspectName()!=24 && natalHit.getAspectName()!=23 
            && natalHit.getAspectName()!=30 && natalHit.getAspectName()!=31)
        {
          // An open entry with the same ID is replaced; the displaced one is closed with its end
          // equal to its start and emitted as a zero-length event.
          TransitAspect residualEvent = transitPool.put(natalHit.contructIDString(), natalHit.clone());
          //There was a previously interrupted event.
          if(residualEvent!=null)
          {
            residualEvent.setEndDate(residualEvent.getStartDate());
            generatedAspects.add(residualEvent);
          }
        } else //same sign
        {
          // When a marker already has an open pool entry, only that entry's end date is pushed to
          // this step.
          TransitAspect prevEvent = (TransitAspect) transitPool.get(natalHit.contructIDString());
          if (prevEvent==null)
          {
            transitPool.put(natalHit.contructIDString(), natalHit.clone());
          } else
          {
            prevEvent.setEndDate((Calendar) newTime.clone());
          }
        }
      }
    }
    for(int i=0; i<oldList.size(); i++)
    {
      //if old aspect not in new list
      if(!listContains(oldList.get(i), newList, wideAspects))
      {
        TransitAspect natalHit = (TransitAspect) oldList.get(i);
        if(natalHit==null) continue;
        Object val = transitPool.get(natalHit.contructIDString());
        if(val!=null)
        {
          TransitAspect tra = (TransitAspect) val;
          tra.setEndDate((Calendar) newTime.clone());
          if(tra.getAspectName()!=24 && tra.getAspectName()!=23 
              && tra.getAspectName()!=30 && tra.getAspectName()!=31)
          {
            generatedAspects.add(val);
            transitPool.remove(natalHit.contructIDString());
          }
          else
          {
            //check for same sign aspects.
            //set the aspected planet
        	tra.setAspectedPlanet(natalHit.getAspectedPlanet());
            // A marker leaves the pool only once it has spanned more than one day, 86,400,000 ms;
            // a shorter one stays open with the new end date.
            if(tra.getStartDate()!=null && tra.getEndDate()!=null)
            {
              long diffDays = tra.getStartDate().getTimeInMillis()- tra.getEndDate().getTimeInMillis();
              if(Math.abs(diffDays) > 60*60*24*1000)
              {
                generatedAspects.add(tra);
                transitPool.remove(tra.contructIDString());
                //now check to see if you get hits for the same sign in this list.
                TransitAspect tra2 = (TransitAspect) tra.clone();
                // A replacement marker is opened at this step for each current entry sharing the
                // ID, taking that entry's planets, so a change of sign or navamsa ends one marker
                // and starts the next at the same time. Several matches overwrite the same key, so
                // the last one's planets are kept.
                for(int x=0; x<newList.size(); x++)
                {
                  TransitAspect newAspect = (TransitAspect) newList.get(x);
                  if(newAspect.contructIDString().equals(tra2.contructIDString()))
                  {
                    tra2.setTransitingPlanet(newAspect.getTransitingPlanet());
                    tra2.setAspectedPlanet(newAspect.getAspectedPlanet());
                    tra2.setStartDate((Calendar) newTime.clone());
                    tra2.setEndDate((Calendar) newTime.clone());
                    transitPool.put(tra2.contructIDString(), tra2);
                  }
                }
              }
            }
          }
        }//there was an earlier event
      }
    }
  }

  /**
   * Linear scan with aspectsEqual, so each step's comparison costs the product of the two list
   * sizes.
   */
  private boolean listContains(Object aspect, ArrayList list, boolean wideAspects)
  {
    TransitAspect asp1 = (TransitAspect)aspect;
    for(int i=0; i< list.size(); i++)
    {
      TransitAspect asp2 = (TransitAspect)list.get(i);
      if(aspectsEqual(asp1, asp2, wideAspects))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks for same sign aspects as well. Also takes into account that if a
   * dynamic planet is involved and the type is different, they are not the same.
   * @param one TransitAspect
   * @param two TransitAspect
   * @return boolean
   */
  private boolean aspectsEqual(TransitAspect one, TransitAspect two,
                               boolean wideAspects)
  {
	    // For 30 and 31, only the ID strings are compared, with the case chosen by the first
	    // argument's name.
	    if(one.getAspectName() == 30 || one.getAspectName()==31){
	    	if(one.contructIDString().equals(two.contructIDString())){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }
    // Otherwise the name, both planet names and both dynamic flags must match. For 23 the
    // transiting degrees must also fall in the same sign, and for 24 in the same navamsa, so a
    // marker whose planet crosses into a new sign compares unequal and shows up as one entry
    // leaving and one arriving.
    if(one.getAspectName()==two.getAspectName() &&
       (one.getAspectedPlanet().getName()==two.getAspectedPlanet().getName()) &&
       (one.getTransitingPlanet().getName()==two.getTransitingPlanet().getName()) &&
       (one.getAspectedPlanet().getDynamic()==two.getAspectedPlanet().getDynamic()) &&
       (one.getTransitingPlanet().getDynamic() == two.getTransitingPlanet().getDynamic()))
    {
      //if same sign aspect
      if(one.getAspectName()==23)
      {
      	  if(Computations.getSign(one.getTransitingPlanet().getDegree()) != Computations.getSign(two.getTransitingPlanet().getDegree())){
      		  return false;
      	  }
      }//end if same sign aspect
      else
      if(one.getAspectName()==24) //same navamsa
      {
      	  if(Computations.getNavamsa(one.getTransitingPlanet().getDegree()) != Computations.getNavamsa(two.getTransitingPlanet().getDegree())){
      		  return false;
      	  }
      }//end if
      else
      {

        return true;
      }
    }
    else
      return false;
    return true;
  }

  private void close()
  {

  }

  /**
   * Returns the field itself, which the next findAllAspects call clears and refills.
   */
  public ArrayList getGeneratedAspects()
  {
    return generatedAspects;
  }

  /**
   * Pairs prev and current by index, so both lists must hold the same bodies in the same order. On
   * the first call prev is empty: it is only filled, and no changes are returned. After that, each
   * body gives a 25 when it turns retrograde or a 26 when it turns direct, holding the previous
   * and current positions. Each body also gives a 24 and a 23 marker holding the current position
   * twice, and prev is replaced by current.
   */
  private ArrayList getRetrogradesAndIngresses(ArrayList prev, ArrayList current)
  {
    ArrayList changes = new ArrayList();
    if(!prev.isEmpty())
    {
      for(int i=0; i < prev.size(); i++)
      {
        PlanetDegree prevP = (PlanetDegree)prev.get(i);
        PlanetDegree curP = (PlanetDegree)current.get(i);
        //Retrogradation check. Depending on whether current is retrograde or not
        //log in retrogradation starts or ends event
        if(prevP.isRetrograde()!=curP.isRetrograde())
        {
          int name = 25;
          if(!curP.isRetrograde())
            name = 26;
          Aspect asp = new Aspect(name);
          asp.addPlanet(prevP);
          asp.addPlanet(curP);
          changes.add(asp);
        }
        Aspect asp = new Aspect(24);
        asp.addPlanet(curP);
        asp.addPlanet(curP);
        changes.add(asp);
        asp = new Aspect(23);
        asp.addPlanet(curP);
        asp.addPlanet(curP);
        changes.add(asp);

      }//end for
      prev.clear();
      prev.addAll(current);
    }
    else
    {
      prev.addAll(current);
    }
    return changes;
  }
  
  

  /**
   * Compares signs for 23 and navamsas for 24; any other code returns false.
   */
  private boolean sameSignOrNavamsa(PlanetDegree one, PlanetDegree two, int signOrNavamsa) {
	if(signOrNavamsa == 23){
  	  if(Computations.getSign(one.getDegree()) == Computations.getSign(two.getDegree())){
  		  return true;
  	  }
	}
	else if(signOrNavamsa == 24){
    	if(Computations.getNavamsa(one.getDegree()) == Computations.getNavamsa(two.getDegree())){
    		  return true;
    	  }		
	}
	return false;
}
}
