/*
 * Shows planet positions as text in a horizontal row of labels (transit, progressed, natal)
 * followed by a vertical column of three navamsa labels. Callers pass lists of PlanetDegree
 * objects. The natal, progressed and transit setters sort the list by degree and write one line
 * per planet. The highlight methods rebuild each line with getPlanetString so PlanetLabel can find
 * it, so the line format must stay the same in both places. Every setter clears the static reshape
 * flag, after which reshape calls on all SignPanel instances are ignored until something sets it
 * back to true.
 */
package telbetor.gui;

import telbetor.MidPoint;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SignPanel extends JPanel {

  // Natal
  public PlanetLabel natalPlanets = null;
  // Progressed
  public PlanetLabel progressedPlanets = null;
  // Transit
  public PlanetLabel transitPlanets = null;

  /**
   * Holds the three navamsa labels stacked vertically and is added as the last child of the row.
   */
  JPanel navamsaPanel = new JPanel();

  private PlanetLabel natalNavamsaPlanets = null;
  private PlanetLabel progNavamsaPlanets = null;
  private PlanetLabel tranNavamsaPlanets = null;

  /**
   * Shared by the three degree-based setters, which use it to sort the caller's list in place.
   */
  private PlanetComparator comparator = new PlanetComparator();

  public SignPanel() {
    natalPlanets = new PlanetLabel();
    progressedPlanets = new PlanetLabel();
    transitPlanets = new PlanetLabel();

    natalNavamsaPlanets = new PlanetLabel();
    progNavamsaPlanets = new PlanetLabel();
    tranNavamsaPlanets = new PlanetLabel();
    createComps();
  }

  /**
   * The flag is passed unchanged to all six PlanetLabels; its effect is defined in PlanetLabel.
   */
  public SignPanel(boolean bottomAlignment) {
    natalPlanets = new PlanetLabel(bottomAlignment);
    progressedPlanets = new PlanetLabel(bottomAlignment);
    transitPlanets = new PlanetLabel(bottomAlignment);

    natalNavamsaPlanets = new PlanetLabel(bottomAlignment);
    progNavamsaPlanets = new PlanetLabel(bottomAlignment);
    tranNavamsaPlanets = new PlanetLabel(bottomAlignment);

    createComps();
  }

  private void createComps() {
    // Type codes are 0-2 for natal, progressed and transit and 10-12 for the matching navamsa
    // labels.
    natalPlanets.setType(0);
    progressedPlanets.setType(1);
    transitPlanets.setType(2);
    natalNavamsaPlanets.setType(10);
    progNavamsaPlanets.setType(11);
    tranNavamsaPlanets.setType(12);

    BoxLayout rowLayout = new BoxLayout(this, BoxLayout.X_AXIS);

    this.setLayout(rowLayout);

    // The order of the add calls sets the order from left to right: transit, progressed, natal,
    // then the navamsa column.
    this.add(transitPlanets);
    this.add(progressedPlanets);
    this.add(natalPlanets);
    this.add(navamsaPanel);

    this.setBorder(BorderFactory.createLineBorder(Color.blue));

    BoxLayout columnLayout = new BoxLayout(navamsaPanel, BoxLayout.Y_AXIS);
    navamsaPanel.setLayout(columnLayout);
    navamsaPanel.add(natalNavamsaPlanets);
    navamsaPanel.add(progNavamsaPlanets);
    navamsaPanel.add(tranNavamsaPlanets);
  }

  /**
   * Static, so one value is shared by every SignPanel. It starts true so the first layout can size
   * the panel.
   */
  public static boolean reshape = true;

  /**
   * A null or empty list clears the label; otherwise the caller's list is reordered. Example:
   * degrees 45.5 and 12.25 sort to 12.25 then 45.5, and the text becomes "name 12.15" and "name
   * 15.30" on two lines.
   */
  public void setNatalPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      natalPlanets.setText("");
      return;
    }

    Collections.sort(planets, comparator);

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += getPlanetString(pd);
      if (it.hasNext()) str += "\n";
    }
    natalPlanets.setText(str);
  }

  /**
   * The label is chosen by pd.getDynamic(), and the formatted line is passed so PlanetLabel can
   * match the row to colour.
   */
  public void highlightBackground(PlanetDegree pd, Color c) {
    PlanetLabel pl = getPlanetLabel(pd.getDynamic());
    pl.highlightBackground(getPlanetString(pd), c);
  }

  /**
   * Clears only the natal, progressed and transit labels; the navamsa labels are left unchanged.
   */
  public void removeHighlightBackground() {
    getPlanetLabel(0).removeHighlightBackground();
    getPlanetLabel(1).removeHighlightBackground();
    getPlanetLabel(2).removeHighlightBackground();
  }

  public void highlight(PlanetDegree pd, Color c, Color c1) {
    PlanetLabel pl = getPlanetLabel(pd.getDynamic());
    pl.highlight(getPlanetString(pd), c, c1);
  }

  public void highlightOval(PlanetDegree pd, Color c) {
    PlanetLabel pl = getPlanetLabel(pd.getDynamic());
    pl.highlightColor3(getPlanetString(pd), c);
  }

  public void removeHighlights() {
    getPlanetLabel(0).removeHighlights();
    getPlanetLabel(1).removeHighlights();
    getPlanetLabel(2).removeHighlights();
  }

  /**
   * Maps 1 to progressed, 2 to transit and 3-5 to the natal, progressed and transit navamsa
   * labels; 0 and any other value give the natal label.
   */
  private PlanetLabel getPlanetLabel(int type) {
    PlanetLabel pl = natalPlanets;
    if (type == 1) {
    	pl = progressedPlanets;
    } else if (type == 2) {
     	pl = transitPlanets;
    } else if (type == 3) {
    	pl = natalNavamsaPlanets;
    } else if (type == 4) {
    	pl = progNavamsaPlanets;
    } else if (type == 5) {
     	pl = tranNavamsaPlanets;
    }
    return pl;
  }

  public void setProgressedPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      progressedPlanets.setText("");
      return;
    }

    Collections.sort(planets, comparator);

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += getPlanetString(pd);
      if (it.hasNext()) str += "\n";
    }
    progressedPlanets.setText(str);
  }

  public void setTransitPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      transitPlanets.setText("");
      return;
    }

    Collections.sort(planets, comparator);

    // The label's text is cleared, then the new lines are added to it.
    transitPlanets.setText("");
    // Every setText call updates the label as it goes; the final text has the same
    // one-line-per-planet format as the natal setter.
    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      transitPlanets.setText(transitPlanets.getText() + getPlanetString(pd));
      if (it.hasNext()) transitPlanets.setText(transitPlanets.getText() + "\n");
    }
  }

  /**
   * The list is not sorted and degrees are not shown: names are grouped three to a line, separated
   * by spaces. Example: seven planets A-G give "A B C", "D E F" and "G" on three lines.
   */
  public void setNatalNavamsaPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      natalNavamsaPlanets.setText("");
      return;
    }

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += Util.getPlanetName(pd.getName());

      // These next() calls advance the same iterator, so one pass of the loop uses up to three
      // planets.
      if (it.hasNext()) {
      	PlanetDegree pd1 = (PlanetDegree)it.next();
      	str += " " + Util.getPlanetName(pd1.getName());
      }

      if (it.hasNext()) {
      	PlanetDegree pd2 = (PlanetDegree)it.next();
      	str += " " + Util.getPlanetName(pd2.getName());
      }

      if (it.hasNext()) str += "\n";
    }
    natalNavamsaPlanets.setText(str);
  }

  public void setProgNavamsaPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      progNavamsaPlanets.setText("");
      return;
    }

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += Util.getPlanetName(pd.getName());

      if (it.hasNext()) {
      	PlanetDegree pd1 = (PlanetDegree)it.next();
      	str += " " + Util.getPlanetName(pd1.getName());
      }

      if (it.hasNext()) {
      	PlanetDegree pd2 = (PlanetDegree)it.next();
      	str += " " + Util.getPlanetName(pd2.getName());
      }

      if (it.hasNext()) str += "\n";
    }
    progNavamsaPlanets.setText(str);
  }

  /**
   * Unlike the other navamsa setters, this one writes one name per line, unsorted.
   */
  public void setTranNavamsaPlanets(ArrayList planets) {
  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      tranNavamsaPlanets.setText("");
      return;
    }

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += Util.getPlanetName(pd.getName());
      if (it.hasNext()) str += "\n";
    }
    tranNavamsaPlanets.setText(str);
  }

  /**
   * Writes names into a main label instead of a navamsa label and colours it: 0 natal black, 1
   * progressed red, 2 transit blue. type must be 0, 1 or 2, because other values leave pl null. An
   * empty list clears the text but keeps the current colour.
   */
  public void setNavamsaPlanets(ArrayList planets, int type) {
    PlanetLabel pl = null;
    Color foreground = null;
    if (type == 0) {
    	pl = natalPlanets;
    	foreground = Color.black;
    } else if (type == 1) {
    	pl = progressedPlanets;
    	foreground = Color.red;
    } else if (type == 2) {
    	pl = transitPlanets;
    	foreground = Color.blue;
    }

  	reshape = false;
    if (planets == null || planets.isEmpty()) {
      pl.setText("");
      return;
    }

    String str = "";

    for (Iterator it = planets.iterator(); it.hasNext(); ) {
      PlanetDegree pd = (PlanetDegree)it.next();
      str += Util.getPlanetName(pd.getName());
      if (it.hasNext()) str += "\n";
    }
    pl.setText(str);
    pl.setForeground(foreground);
  }

  /**
   * Sorts by ascending degree. A null on either side compares as equal, and Collections.sort is
   * stable, so planets with equal degrees keep their input order.
   */
  private class PlanetComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (o1 == null || o2 == null) return 0;
      PlanetDegree pd1 = (PlanetDegree)o1;
      PlanetDegree pd2 = (PlanetDegree)o2;
      if (pd1.getDegree() > pd2.getDegree()) return 1;
      if (pd1.getDegree() < pd2.getDegree()) return -1;
      return 0;
    }
  }

  /**
   * The degree inside the sign is the whole degree mod 30, and minutes are truncated and not
   * zero-padded. Example: 45.5 gives "15.30", and 3.125 gives "3.7". A MidPoint uses its own
   * toUIString, and a retrograde planet gets "r" directly after the name.
   */
  private String getPlanetString(PlanetDegree pd) {
    int degree = 0;
    double dd = 1.0;
    double d = pd.getDegree();
    degree = (int)d;

    dd = d - degree;
    int minute = (int)(dd * 60.0);
    int signDeg = degree % 30;
    String str = Util.getPlanetName(pd.getName());
    if (pd instanceof MidPoint) {
      MidPoint mp = (MidPoint)pd;
      str = mp.toUIString();
    }

    // Prints the raw degree and the current stack when the name equals "OOO" in any case; the
    // string is still returned normally.
    if (str.equalsIgnoreCase("OOO")) {
      System.out.println("degree = " + d);
      Thread.dumpStack();
    }

    if (pd.isRetrograde()) str += "r";
    str += " " + signDeg + "." + minute;
    return str;
  }

  /**
   * AWT's setBounds passes through reshape, so while the flag is false, layout managers cannot
   * move or resize this panel.
   */
  public void reshape(int x, int y, int w, int h) {
  	if (reshape)
  		super.reshape(x, y, w, h);
  }

}
