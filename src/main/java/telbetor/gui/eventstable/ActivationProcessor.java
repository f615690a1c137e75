/*
 * Writes per-house activation reports for a feature and an event into text files under
 * reports/<horoscopeName>/. The public processActivation walks the houses of pfd and asks the
 * feature which rulers tie it to each house. For every match it writes a feature header and the
 * event. Then, for each ruler, it writes the occupancy and aspect intervals found in pdpUtil2's
 * tables over the event's time span, and the natal joins and aspects among house, ruler and
 * feature planet. pfd, pdpUtil2 and horoscopeName are public fields that must be set before the
 * first call. One writer per report key is opened on first use and reused by later calls on this
 * instance.
 */
package telbetor.gui.eventstable;

import telbetor.IntervalData;
import telbetor.IntervalTree;
import telbetor.PlanetDegree;
import telbetor.analyse.EventInterval;
import telbetor.analyse.Feature;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.ProfileData;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationProcessor
{
public PDPUtil pdpUtil;
public PDPUtil2 pdpUtil2;
public ProfileData pfd;
public List<Feature> features;
public String horoscopeName;
private String fileLocation="reports/";
/**
 * Open writers by report key; a key keeps the same writer for the life of this instance, so later
 * activations for that key add to the same file.
 */
private Map<String, PrintWriter> writerMap = new HashMap<String, PrintWriter>();

  public void processActivation(Feature f, Event2 evt)
  {
    //Now, for the feature specified, going thro' each house, part to see if either the house, part is in a relation.
    for(PlanetDegree pd: pfd.getHouses())
    {
      // Rulers by which the feature relates to this house; an empty list skips the house, and no
      // file is opened for it.
      List<Integer> rlrs = f.isHousePart(pd, pfd);
      //now for each ruler go thro
      if(rlrs.size()>0)
      {
        String key = ReportGenerator.getKey(f, pd);
        PrintWriter pw = getWriter(key);
        // The header and the event line are written once per house; the detail block below repeats
        // for each ruler.
        printFeature(pw, f);
        println(pw, "\t" + evt);
        for(int rlr: rlrs){
          processActivation(pw, f, pd, rlr, evt);
        }
      }
    }

  }

  /**
   * Writes one block per ruler: occupancy intervals of the ruler and of the house, one line of
   * natal relations indented by two tabs, then the aspect intervals of house, ruler, feature
   * planet and feature dispositee, ending with blank lines that separate blocks.
   */
  private void processActivation(PrintWriter pw, Feature f, PlanetDegree house, int rlr, Event2 evt)
  {
    //for each ruler, find out whether its in a relation with either the house or the dispositee or the planet
    //And find out the kind of relation
    printRulerOccupancies(pw, f, house, rlr, evt);
    printHouseOccupancies(pw, f, house, rlr, evt);
    print(pw, "\t\t");
    printHouseFeatureRelations(pw, house, rlr, f);
    printAspects(pw, house.getName(), evt, "House-Asps");
    printAspects(pw, rlr, evt, "Rlr-Asps");
    printAspects(pw, f.planet.getName(), evt, "FPlnt-Asps");
    printAspects(pw, f.dispositee.getName(), evt, "FDsptr-Asps");
    println(pw, "\n\n");

  }

  private void printHouseOccupancies(PrintWriter pw, Feature f, PlanetDegree house, int rlr, Event2 evt)
  {
    // Occupancy intervals are looked up by the event's first planet and the house; a missing table
    // entry writes a placeholder line instead of failing.
    IntervalTree<EventInterval> tree = pdpUtil2.occupancyTable.get(evt.getP1().getName(), house.getName());
    if(tree==null)
    {
      println(pw, "Tree is null");
      return;
    }
    // The tree is queried over the event's start and end in milliseconds; a null result writes
    // nothing.
    IntervalData<EventInterval> data = tree.query(evt.getInterval().getStartMillis(), evt.getInterval().getEndMillis());
    if(data!=null)
    {
      List<Event2> events = pdpUtil2.convertToEvents(data.getData(), evt.getInterval());
      for(Event2 e: events)
      {
        println(pw, "\t\t" + house.getPlanetNameString() + " House-Plnt " +e);
      }
    }
  }

  private void printRulerOccupancies(PrintWriter pw, Feature f, PlanetDegree house, int rlr, Event2 evt)
  {
    // Same lookup as printHouseOccupancies, but keyed by the ruler number instead of the house.
    IntervalTree<EventInterval> tree = pdpUtil2.occupancyTable.get(evt.getP1().getName(), rlr);
    if(tree==null)
    {
      println(pw, "Tree is null");
      return;
    }
    IntervalData<EventInterval> data = tree.query(evt.getInterval().getStartMillis(), evt.getInterval().getEndMillis());
    if(data!=null)
    {
      List<Event2> events = pdpUtil2.convertToEvents(data.getData(), evt.getInterval());
      for(Event2 e: events)
      {
        println(pw, "\t\t" + house.getPlanetNameString() +" Rlr-Plnt " +e);
      }
    }
  }

  /**
   * Writes on one line each relation found in the profile, with '->' for an aspect and ':' for a
   * join, checked for the house-ruler, house-feature planet and ruler-feature planet pairs; the
   * line is ended even when none holds.
   */
  private void printHouseFeatureRelations(PrintWriter pw, PlanetDegree house, int rlr, Feature f)
  {
    if(pfd.inAspect(rlr, house.getName(), false))
      print(pw, house.getPlanetNameString()+" -> " + PlanetDegree.getPlanetNameString(rlr) + "; ");
    if(pfd.inAspect(f.planet.getName(), house.getName(), false))
      print(pw, house.getPlanetNameString()+" -> " + f.planet.getPlanetNameString() + "; ");
    if(pfd.inAspect(f.planet.getName(), rlr, true))
      print(pw, PlanetDegree.getPlanetNameString(rlr) +" -> " + f.planet.getPlanetNameString() + "; ");
    if(pfd.join(f.planet.getName(), house.getName(), false))
      print(pw, house.getPlanetNameString()+" : " + f.planet.getPlanetNameString() + "; ");
    if(pfd.join(rlr, house.getName(), false))
      print(pw, house.getPlanetNameString()+" : " +PlanetDegree.getPlanetNameString(rlr)  + "; ");
    if(pfd.join(f.planet.getName(), rlr, true))
      print(pw, PlanetDegree.getPlanetNameString(rlr) + " : " + f.planet.getPlanetNameString()  + "; ");
    println(pw, "");
}

  private void printFeature(PrintWriter pw, Feature f)
  {
    if(f.isActive())
      print(pw, "ACTIVE ");
    print(pw, f.toString());
    printjoins(pw, f.planet);
    // Dispositee details are skipped when it is the same planet, so a self-disposited feature is
    // not listed twice.
    if(f.planet.getName()!=f.dispositee.getName())
      printjoins(pw, f.dispositee);
    printasps(pw, f.planet);
    if(f.planet.getName()!=f.dispositee.getName())
      printasps(pw, f.dispositee);
    println(pw, "");
  }

  private void printjoins(PrintWriter pw, PlanetDegree planet)
  {    
    // The text holds the planet and its joined houses, a colon, then each joined planet with its
    // own houses, every item followed by a comma.
    String s = " [" +PlanetDegree.getPlanetNameString(planet.getName());
    s=s+ getAssociatedHouses(pfd.getHouseJoinsOfPlanet(planet)) + " : ";
    for(PlanetDegree pd:pfd.getPlanetJoins(planet.getName()))
    {
      s=s+PlanetDegree.getPlanetNameString(pd.getName()) + this.getAssociatedHouses(pfd.getHouseJoinsOfPlanet(pd)) + ",";
    }
    print(pw, s+"] ");
    
  }

  private void printasps(PrintWriter pw, PlanetDegree planet)
  {
    String s = " [" +PlanetDegree.getPlanetNameString(planet.getName()) + " -> ";
    for(PlanetDegree pd:pfd.getPlanetAspects(planet.getName()))
    {
      s=s+PlanetDegree.getPlanetNameString(pd.getName()) + this.getAssociatedHouses(pfd.getHouseJoinsOfPlanet(pd)) +",";
    }
    print(pw, s+"] ");
  }

  /**
   * An empty list gives "()"; otherwise every house name is followed by a comma, including the
   * last.
   */
  private String getAssociatedHouses(List<PlanetDegree> houseJoinsOfPlanet)
  {
    String s = "(";
    for(PlanetDegree pd:houseJoinsOfPlanet)
    {
      s=s+ PlanetDegree.getPlanetNameString(pd.getName()) + ",";
    }
    s=s +")";
    return s;
  }

  private void printAspects(PrintWriter pw, int plnt, Event2 evt,String label)
  {
    // Unlike the occupancy lookups, the found intervals are converted without passing the event
    // interval.
    IntervalTree<EventInterval> tree = pdpUtil2.aspectTable.get(evt.getP1().getName(), plnt);
    if(tree==null)
    {
      println(pw, "Tree is null");
      return;
    }
    IntervalData<EventInterval> data = tree.query(evt.getInterval().getStartMillis(), evt.getInterval().getEndMillis());
    if(data!=null)
    {
      List<Event2> events = pdpUtil2.convertToEvents(data.getData());
      for(Event2 e: events)
      {
        println(pw, "\t\t" +PlanetDegree.getPlanetNameString(plnt) +" "+ label + " " +e);
      }
    }
  }

  /**
   * Flushing on every write makes text reach the file at once, since the cached writers stay open
   * between calls.
   */
  public static void print(PrintWriter pw, String str)
  {
    pw.print(str);
    pw.flush();
  }
  public static void println(PrintWriter pw, String str)
  {
    pw.println(str);
    pw.flush();
  }
  private PrintWriter getWriter(String key)
  {
    try
    {
      PrintWriter pw = writerMap.get(key);
      if(pw==null)
      {
        // The path is reports/<horoscopeName>/<key>.txt; the horoscope directory is not created
        // here, so if it is missing createNewFile throws.
        File file = new File(this.fileLocation + horoscopeName +"/" + key + ".txt");
        if(!file.exists())
          file.createNewFile();
        // PrintWriter(File) truncates an existing file, so a report written by an earlier instance
        // is overwritten on the first use of its key.
        pw = new PrintWriter(file);
        writerMap.put(key, pw);
      }
      return pw;
    } catch (Exception ex)
    {
      // On any failure the stack trace is printed and null is returned to the caller.
      ex.printStackTrace();
    }
    return null;
  }
}
