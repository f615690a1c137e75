/*
 * Shows a chart as twelve sign panels arranged around the border of a four-by-four grid, with a
 * data entry panel in the centre unless the instance is built for navamsa display only. Callers
 * pass lists of PlanetDegree objects to the set methods, which sort each object into one of twelve
 * per-sign buckets and hand each bucket to the sign panel one position further round the ring. The
 * paint override lets the child panels draw first. It then reads aspect pairs from AspectFinder's
 * static collections, records each pair as an AspectEvent in the settings table, and, when drawing
 * is enabled, draws a line between the two objects' label positions. The set methods only append,
 * so the matching clear method must run before new data is set.
 */
package telbetor.gui;

import telbetor.Aspect;
import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AspectEvent;
import telbetor.gui.eventstable.EventsPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HoroscopePanel extends JPanel {

    /**
     * Panels in layout order, clockwise from the top-left cell: 0 to 3 across the top, 4 to 6 down
     * the right, 7 to 9 right to left along the bottom, and 10 and 11 up the left. Indices 0, 9,
     * 10 and 11 use the boolean constructor with true. Position k shows bucket k-1, and position 0
     * shows bucket 11.
     */
    protected SignPanel[] signs = new SignPanel[]{new SignPanel(true), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(), new SignPanel(true), new SignPanel(true), new SignPanel(true)};
    /**
     * Each of these holds twelve bucket lists, created in the constructor and indexed by the value
     * Computations.getSign returns for an object's degree.
     */
    ArrayList natals = new ArrayList();
    ArrayList progressed = new ArrayList();
    ArrayList transits = new ArrayList();

    ArrayList natalNavamsas = new ArrayList();
    ArrayList progNavamsas = new ArrayList();
    ArrayList tranNavamsas = new ArrayList();

    /**
     * Flat copies of the last natal and progressed input lists. paintAspect and getSigns look
     * objects up here by id rather than in the buckets. An empty progressed list makes paintAspect
     * skip every pair that involves a progressed object.
     */
    ArrayList natalPlanetsAndHouses = new ArrayList();
    ArrayList progPlanetsAndHouses = new ArrayList();

    /**
     * Created even in navamsa-only mode, because paint and paintAspect read its check boxes and
     * its settings panel on every repaint.
     */
    public DataEntryPanel dep;

    boolean navamsaOnly = false;

    public HoroscopePanel() {
        this(null, false);
    }

    /**
     * A non-null parent is passed to the DataEntryPanel in place of this panel.
     */
    public HoroscopePanel(Container parent) {
        this(parent, false);
    }

    /**
     * When navamsa is true, the centre panel is neither added to the layout nor linked back to
     * this panel, and close skips its writeData call.
     */
    protected HoroscopePanel(Container parent, boolean navamsa) {
        navamsaOnly = navamsa;
        if (parent != null) {
            dep = new DataEntryPanel(parent);
        } else {
            dep = new DataEntryPanel(this);
        }
        // With a tiny preferred, minimum and maximum size, the data entry panel adds little to the
        // size of the middle cells, so the equal weights and the BOTH fill decide how large it is
        // drawn.
        dep.setPreferredSize(new Dimension(10, 10));
        dep.setMinimumSize(new Dimension(10, 10));
        dep.setMaximumSize(new Dimension(10, 10));
        setLayout(new GridBagLayout());
        // Every cell has weight 1.0 and fills BOTH, so the twelve border cells share the space
        // evenly as the panel is resized.
        add(signs[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[1], new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[2], new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[3], new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[11], new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[4], new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[5], new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[6], new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[7], new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[8], new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[9], new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[10], new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(signs[11], new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        if (!navamsaOnly) {
            // The centre panel spans two columns and two rows, which are the four inner cells that
            // the sign ring leaves empty.
            add(dep, new GridBagConstraints(1, 1, 2, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        // Each set gets exactly twelve buckets, one for each value getSign can index. The set
        // methods cast these entries without further checks.
        for (int i = 0; i < 12; i++) {
            natals.add(new ArrayList());
            progressed.add(new ArrayList());
            transits.add(new ArrayList());
            natalNavamsas.add(new ArrayList());
            progNavamsas.add(new ArrayList());
            tranNavamsas.add(new ArrayList());
        }
        if (!navamsaOnly) {
            dep.setHoroscopePanel(this);
        }
    }

    /**
     * Replaces the flat natal copy but only appends to the buckets, so calling this twice without
     * clearNatals or clearPlanets in between shows every object twice.
     */
    public void setNatals(ArrayList list) {
        natalPlanetsAndHouses.clear();
        natalPlanetsAndHouses.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) natals.get(index)).add(pd);
        }
        // Bucket i goes to panel i+1, and bucket 11 wraps to panel 0. For example, a degree whose
        // getSign value is 3 lands in panel 4, which sits at column 3, row 1.
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setNatalPlanets(((ArrayList) natals.get(i)));
        }
    }

    /**
     * Uses the same +1 mapping with the wrap at 12 as the set methods, so each highlight reaches
     * the panel that shows that object. A null list does nothing.
     */
    public void highlightPlanets(List planets, Color c, Color c2) {
        if (planets == null) {
            return;
        }
        for (int i = 0; i < planets.size(); i++) {
            PlanetDegree pd = (PlanetDegree) planets.get(i);
            int sign = Computations.getSign(pd.getDegree()) + 1;
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].highlight(pd, c, c2);
        }
    }

    /**
     * Clears highlights in all twelve panels, whatever colours were used to set them.
     */
    public void removeHighlights() {
        for (int i = 0; i < 12; i++) {
            signs[i].removeHighlights();
        }
    }

    /**
     * Single-object form of highlightPlanets. The object is not null-checked here.
     */
    public void highlightPlanet(PlanetDegree pd, Color c1, Color c2) {
        int sign = Computations.getSign(pd.getDegree()) + 1;
        if (sign == 12) {
            sign = 0;
        }
        signs[sign].highlight(pd, c1, c2);
    }

    /**
     * Sends an oval highlight in one colour to the panel that holds pd.
     */
    public void highlightPlanetInOval(PlanetDegree pd, Color c1) {
        int sign = Computations.getSign(pd.getDegree()) + 1;
        if (sign == 12) {
            sign = 0;
        }
        signs[sign].highlightOval(pd, c1);
    }

    /**
     * Finds the panel with the same sign mapping and asks it to colour its background for pd.
     */
    public void highlightBackground(PlanetDegree pd, Color c) {
        int sign = Computations.getSign(pd.getDegree()) + 1;
        if (sign == 12) {
            sign = 0;
        }
        signs[sign].highlightBackground(pd, c);
    }

    public void removeHighlightBackground() {
        for (int i = 0; i < 12; i++) {
            signs[i].removeHighlightBackground();
        }
    }

    /**
     * Keeps a flat copy for paintAspect, then appends to the progressed buckets. Any earlier
     * progressed data must be cleared first.
     */
    public void setProgressed(ArrayList list) {
        progPlanetsAndHouses.clear();
        progPlanetsAndHouses.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) progressed.get(index)).add(pd);
        }
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setProgressedPlanets(((ArrayList) progressed.get(i)));
        }
    }

    /**
     * Unlike the natal and progressed setters, this keeps no flat copy, so transits never take
     * part in aspect painting.
     */
    public void setTransits(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) transits.get(index)).add(pd);
        }
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setTransitPlanets(((ArrayList) transits.get(i)));
        }
    }

    /**
     * Navamsa positions use the same bucket scheme and panel mapping as the main sets, each with
     * its own dedicated setter on SignPanel.
     */
    public final void setNatalNavamsas(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) natalNavamsas.get(index)).add(pd);
        }
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setNatalNavamsaPlanets(((ArrayList) natalNavamsas.get(i)));
        }
    }

    public final void setProgNavamsas(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) progNavamsas.get(index)).add(pd);
        }
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setProgNavamsaPlanets(((ArrayList) progNavamsas.get(i)));
        }
    }

    public final void setTranNavamsas(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            PlanetDegree pd = (PlanetDegree) list.get(i);
            int index = Computations.getSign(pd.getDegree());
            ((ArrayList) tranNavamsas.get(index)).add(pd);
        }
        for (int i = 0; i < 12; i++) {
            int sign = (i + 1);
            if (sign == 12) {
                sign = 0;
            }
            signs[sign].setTranNavamsaPlanets(((ArrayList) tranNavamsas.get(i)));
        }
    }

    /**
     * Also drops every highlight, since highlights refer to natal objects that are being removed.
     * The flat natal copy is kept until the next setNatals call.
     */
    public void clearNatals() {
        removeHighlights();
        for (int i = 0; i < 12; i++) {
            ((ArrayList) natals.get(i)).clear();
            signs[i].setNatalPlanets(null);
        }
    }

    /**
     * Loop index i is used both as bucket and as panel index. That is harmless here because all
     * twelve of each are cleared.
     */
    public void clearProgressed() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) progressed.get(i)).clear();
            signs[i].setProgressedPlanets(null);
        }
    }

    public void clearTransits() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) transits.get(i)).clear();
            signs[i].setTransitPlanets(null);
        }
    }

    public void clearNatalNavamsas() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) natalNavamsas.get(i)).clear();
            signs[i].setNatalNavamsaPlanets(null);
        }
    }

    public void clearProgNavamsas() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) progNavamsas.get(i)).clear();
            signs[i].setProgNavamsaPlanets(null);
        }
    }

    public void clearTranNavamsas() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) tranNavamsas.get(i)).clear();
            signs[i].setTranNavamsaPlanets(null);
        }
    }

    /**
     * Empties all six bucket sets and resets every panel. The flat natal and progressed copies
     * that paintAspect reads are not touched.
     */
    public void clearPlanets() {
        for (int i = 0; i < 12; i++) {
            ((ArrayList) natals.get(i)).clear();
            ((ArrayList) progressed.get(i)).clear();
            ((ArrayList) transits.get(i)).clear();

            ((ArrayList) natalNavamsas.get(i)).clear();
            ((ArrayList) progNavamsas.get(i)).clear();
            ((ArrayList) tranNavamsas.get(i)).clear();

            signs[i].setNatalPlanets(null);
            signs[i].setProgressedPlanets(null);
            signs[i].setTransitPlanets(null);

            signs[i].setNatalNavamsaPlanets(null);
            signs[i].setProgNavamsaPlanets(null);
            signs[i].setTranNavamsaPlanets(null);
        }
    }

    /**
     * Persists the data entry panel's state, except in navamsa-only mode, where the centre panel
     * was never added to the layout.
     */
    public void close() {
        if (!navamsaOnly) {
            dep.writeData();
        }
    }

    public void setEventsPanel(EventsPanel p) {
        dep.setEventsPanel(p);
    }

    public void selectItem(String name) {
        dep.selectItem(name);
    }

    /**
     * Overrides paint rather than paintComponent, so the lines are drawn on top of the child sign
     * panels after super.paint has drawn them. Each repaint rebuilds the aspect table from
     * scratch.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // With the wide check box off, only the precise collections are used. With it on, the
        // active and influencing collections are used, plus optional midpoints.
        if (!dep.wideAspsCheck.isSelected()) {
            dep.settingsPanel.aspsTable.getEvModel().clear();

            // In each collection the key is the first object and the value is the second. The two
            // booleans say whether each is looked up in the natal (true) or progressed (false)
            // list.
            for (Map.Entry<Integer, Integer> entry : AspectFinder.preciseHouseAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.precisePlanetAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            // For example, a progressed-house-to-natal pair passes false, true, so the key is read
            // from the progressed list and the value from the natal list.
            for (Map.Entry<Integer, Integer> entry : AspectFinder.precise_progHouse_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.precise_progHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.precise_natalHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.precise_progPlnt_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.precise_progPlnt_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

        } else {
            dep.settingsPanel.aspsTable.getEvModel().clear();
            if (dep.wideAspsCheck.isSelected()) {
                dep.settingsPanel.aspsTable.getEvModel().clear();
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.activeHouseAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.activePlanetAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.progHouse_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.progHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.natalHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.progPlnt_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencingHouseAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencingPlanetAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progHouse_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_natalHouse_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), true, false, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_NatalAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, true, false, null, 1);
            }

            for (Map.Entry<Integer, Integer> entry : AspectFinder.influencing_progPlnt_ProgAsps.entries()) {
                paintAspect(g, entry.getKey(), entry.getValue(), false, false, false, null, 1);
            }

            // Midpoint pairs are drawn in light gray. They bypass the selection filter on the two
            // objects, but still need settings item 0 (Sun midpoints) or item 1 (Moon midpoints)
            // to be selected.
            if (dep.settingsPanel.midPoints.isSelected()) {
                if (dep.settingsPanel.isSelected(0)) {
                    for (Map.Entry<Integer, Integer> entry : AspectFinder.houseMps_Sun.entries()) {
                        paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, Color.LIGHT_GRAY, 1, true, true);
                    }

                    for (Map.Entry<Integer, Integer> entry : AspectFinder.planetMps_Sun.entries()) {
                        paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, Color.LIGHT_GRAY, 1, true, true);
                    }
                }

                if (dep.settingsPanel.isSelected(1)) {
                    for (Map.Entry<Integer, Integer> entry : AspectFinder.houseMps_Moon.entries()) {
                        paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, Color.LIGHT_GRAY, 1, true, false);
                    }

                    for (Map.Entry<Integer, Integer> entry : AspectFinder.planetMps_Moon.entries()) {
                        paintAspect(g, entry.getKey(), entry.getValue(), true, true, false, Color.LIGHT_GRAY, 1, true, false);
                    }
                }
            }
        }

        Set<Integer> rlrs1 = new HashSet<>();

        // For the standard sorter, toggling column 0 twice flips its direction twice, so an
        // existing sort on that column keeps its direction while the rows just added are sorted
        // again.
        dep.settingsPanel.aspsTable.getRowSorter().toggleSortOrder(0);
        dep.settingsPanel.aspsTable.getRowSorter().toggleSortOrder(0);
    }

    /**
     * Collects the rulers, with orb, of the natal degree of obj, plus those of its progressed
     * degree when one exists. It then returns the union of every sign each ruler rules. obj must
     * be present in the natal list, since the natal lookup is used without a null check.
     */
    private Set<Integer> getSigns(int obj) {
        PlanetDegree nObj = Util.getPlanet(obj, natalPlanetsAndHouses);
        PlanetDegree pObj = Util.getPlanet(obj, progPlanetsAndHouses);
        Set<Integer> rlrs = Computations.getSignRulersWithOrb(nObj.getDegree());
        if (pObj != null) {
            rlrs.addAll(Computations.getSignRulersWithOrb(pObj.getDegree()));
        }

        Set<Integer> signs = new HashSet<>();

        for (int r : rlrs) {
            for (int s : Computations.getSignsForRuler(r)) {
                signs.add(s);
            }
        }

        return signs;
    }

    /**
     * Convenience form for non-midpoint pairs, with isMidPoint and isSun both false.
     */
    public void paintAspect(Graphics g, int plnt1, int plnt2, boolean p1Natal, boolean p2Natal, boolean forHouse, Color color, int thickness) {
        paintAspect(g, plnt1, plnt2, p1Natal, p2Natal, forHouse, color, thickness, false, false);
    }

    /**
     * Records one aspect pair in the settings table and, when drawing is enabled, draws a line
     * between the two objects' labels. forHouse picks a dashed line instead of a solid one.
     */
    public void paintAspect(Graphics g, int plnt1, int plnt2, boolean p1Natal, boolean p2Natal, boolean forHouse, Color color, int thickness, boolean isMidPoint, boolean isSun) {
        // Natal-to-natal pairs always proceed. Any pair that involves a progressed object proceeds
        // only once progressed data has been set.
        if (p1Natal && p2Natal || !progPlanetsAndHouses.isEmpty()) {
            // A pair is skipped unless at least one of its objects is selected in the settings.
            // Any house in the pair must be selected itself.
            if (!dep.settingsPanel.isSelected(plnt1) && !dep.settingsPanel.isSelected(plnt2) && !isMidPoint) {
                return;
            }
            if (PlanetDegree.isHouse(plnt1) && !dep.settingsPanel.isSelected(plnt1)) {
                return;
            }
            if (PlanetDegree.isHouse(plnt2) && !dep.settingsPanel.isSelected(plnt2)) {
                return;
            }
            Rectangle pos1 = null;
            Rectangle pos2 = null;
            Component comp1 = null;
            Component comp2 = null;

            // Both lookups must succeed, because their results are used without null checks. The
            // ids come from AspectFinder and must exist in the chosen list.
            PlanetDegree pd1 = Util.getPlanet(plnt1, natalPlanetsAndHouses);
            if (!p1Natal) {
                pd1 = Util.getPlanet(plnt1, progPlanetsAndHouses);
            }
            // Labels show the planet string without its pipe characters, so the stripped text is
            // what gets searched for in the label text below.
            String p1Txt = pd1.getPlanetString().replace("|", "");

            PlanetDegree pd2 = Util.getPlanet(plnt2, natalPlanetsAndHouses);
            if (!p2Natal) {
                pd2 = Util.getPlanet(plnt2, progPlanetsAndHouses);
            }
            String p2Txt = pd2.getPlanetString().replace("|", "");

            // Clones go into the event so that setting midpoint flags or the aspect does not
            // change the PlanetDegree objects held in the flat lists.
            AspectEvent e = new AspectEvent((PlanetDegree) pd1.clone(), (PlanetDegree) pd2.clone(), -1);
            // Midpoint events mark only the second object as a Sun or Moon midpoint and get aspect
            // value 19. They are not passed through findAspect.
            if (isMidPoint) {
                if (isSun) {
                    e.getP2().setMidpointWithSun(true);
                } else {
                    e.getP2().setMidpointWithMoon(true);
                }
                e.setAspect(19);
            } else if (dep.wideAspsCheck.isSelected()) {
                Aspect asp = AspectFinder.findAspect(pd1, pd2, 6.1);
                if (asp != null) {
                    e.setAspect(asp.getAspectName());
                }
            } else {
                Aspect asp = AspectFinder.findAspect(pd1, pd2, 1.0);
                if (asp != null) {
                    e.setAspect(asp.getAspectName());
                }
            }
            // The event is added before the draw check, so the table lists every pair that passes
            // the filters even when lines are switched off.
            dep.settingsPanel.aspsTable.getEvModel().addEvent(e);

            if (!dep.settingsPanel.drawCheck.isSelected()) {
                return;
            }

            // Searches the natal or progressed label of each panel in turn and stops at the first
            // panel whose label yields a location.
            for (int i = 0; i < 12; i++) {
                PlanetLabel plntLabel = p1Natal ? signs[i].natalPlanets : signs[i].progressedPlanets;
                // Only the first occurrence in a label is tested, and it must sit at the start of
                // the text or right after a newline. For "Ma 12\nSa 3", searching "Sa" finds index
                // 6 after '\n' and is accepted, while searching "a" finds index 1 after 'M' and
                // skips that panel.
                if (plntLabel.getText().indexOf(p1Txt) > 0) {
                    if (plntLabel.getText().charAt(plntLabel.getText().indexOf(p1Txt) - 1) != '\n') {
                        continue;
                    }
                }
                // When the text is absent, indexOf gives -1 and is still passed to getLoc. The
                // loop only stops when getLoc returns non-null.
                pos1 = plntLabel.getLoc(plntLabel.getText().indexOf(p1Txt));
                comp1 = plntLabel;
                if (pos1 != null) {
                    break;
                }
            }

            for (int i = 0; i < 12; i++) {
                PlanetLabel plntLabel = p2Natal ? signs[i].natalPlanets : signs[i].progressedPlanets;
                if (plntLabel.getText().indexOf(p2Txt) > 0) {
                    if (plntLabel.getText().charAt(plntLabel.getText().indexOf(p2Txt) - 1) != '\n') {
                        continue;
                    }
                }
                pos2 = plntLabel.getLoc(plntLabel.getText().indexOf(p2Txt));
                comp2 = plntLabel;
                if (pos2 != null) {
                    break;
                }
            }

            // If either label is not found in any panel, the event stays in the table but no line
            // is drawn.
            if (pos1 == null || pos2 == null) {
                return;
            }

            Point p1 = null;
            Point p2 = null;

            // Label-local coordinates are converted into this panel's coordinates, so one line can
            // cross between sign panels.
            if (comp1 != null) {
                p1 = SwingUtilities.convertPoint(comp1, pos1.x, pos1.y, this);
            }
            if (comp2 != null) {
                p2 = SwingUtilities.convertPoint(comp2, pos2.x, pos2.y, this);
            }

            if (p1 == null || p2 == null) {
                return;
            }

            // Drawing uses a copy of g, so the colour and stroke changes do not leak into later
            // aspects. A null colour falls back to gray.
            if (!forHouse) {
                Graphics2D g2 = (Graphics2D) g.create();

                if (color != null) {
                    g2.setColor(color);
                } else {
                    g2.setColor(Color.GRAY);
                }

                g2.setStroke(new BasicStroke(thickness));
                // Each end sits at the centre of the matched text rectangle. For example, a
                // location at x 40 with width 20 gives an end x of 50 after the conversion.
                g2.drawLine((int) (p1.getX() + (pos1.width / 2)),
                        (int) (p1.getY() + (pos1.height / 2)),
                        (int) (p2.getX() + (pos2.width / 2)),
                        (int) (p2.getY() + (pos2.height / 2)));
                g2.dispose();
            } else {
                Graphics2D g2d = (Graphics2D) g.create();

                if (color != null) {
                    g2d.setColor(color);
                } else {
                    g2d.setColor(Color.GRAY);
                }

                // Dashed stroke with butt caps, where 9-unit dashes alternate with 9-unit gaps
                // starting at phase 0. paint never sets forHouse, so only other callers get this
                // style.
                Stroke dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0);
                g2d.setStroke(dashed);

                g2d.drawLine((int) (p1.getX() + (pos1.width / 2)),
                        (int) (p1.getY() + (pos1.height / 2)),
                        (int) (p2.getX() + (pos2.width / 2)),
                        (int) (p2.getY() + (pos2.height / 2)));
                g2d.dispose();
            }
        }
    }

}
