/*
 * Lets the user pick a feature and see its activations, the natal occupants and aspectors of its
 * planet and dispositee, and the occupants and aspectors that fall within an external event.
 * Selecting a feature reloads the activations table from activationMap and rewrites both natal
 * labels from pfd. A click on an activation records it and empties the two lower tables, which
 * populateAspectsAndOccupants then fills from pdpUtil's interval trees. pdpUtil, pfd, interval and
 * activationMap are set from outside and must be in place first.
 */
package telbetor.gui;

import telbetor.IntervalData;
import telbetor.IntervalTree;
import telbetor.PlanetDegree;
import telbetor.analyse.EventInterval;
import telbetor.analyse.Feature;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AstroTextLabel;
import telbetor.gui.eventstable.Event2;
import telbetor.gui.eventstable.EventsTable3;

import com.google.common.collect.ArrayListMultimap;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.joda.time.Interval;

public class ActivePlanetProfilePanel extends JPanel implements MouseListener {

    public PDPUtil2 pdpUtil;
    public ProfileData pfd;

    public JComboBox<Feature> featureCombo;

    public AstroTextLabel natalOccupants;

    public AstroTextLabel natalAspects;
    public EventsTable3 activationsTable;
    public JScrollPane activationsJSP;
    public EventsTable3 planetOccupantsTable;
    public JScrollPane planetOccupantsJsp;

    public EventsTable3 planetAspectorsTable;
    public JScrollPane planetAspectorsJsp;

    /**
     * Activation events keyed by feature id; null until showActivations is called.
     */
    public ArrayListMultimap<Integer, Event2> activationMap;
    /**
     * Outer time window, which populateAspectsAndOccupants narrows to each external event.
     */
    public Interval interval;

    public ActivePlanetProfilePanel() {
        featureCombo = new JComboBox<>();

        natalOccupants = new AstroTextLabel(0);
        natalAspects = new AstroTextLabel(0);

        activationsTable = new EventsTable3();
        activationsJSP = new JScrollPane(activationsTable);

        planetOccupantsTable = new EventsTable3();
        planetOccupantsJsp = new JScrollPane(planetOccupantsTable);

        planetAspectorsTable = new EventsTable3();
        planetAspectorsJsp = new JScrollPane(planetAspectorsTable);

        GroupLayout groupLayout1 = new GroupLayout(this);
        // Top row: the feature combo at 72 px, then the two natal labels sharing the rest. Below
        // it, the activations table sits on the left and the occupant and aspector tables are
        // stacked on the right.
        groupLayout1.setHorizontalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.TRAILING).
                addGroup(groupLayout1.createSequentialGroup().addGap(1)
                        .addGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(groupLayout1.createSequentialGroup()
                                        .addComponent(featureCombo, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                        .addGap(1).addComponent(natalOccupants, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
                                        .addGap(1).addComponent(natalAspects, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE))
                                .addGroup(groupLayout1.createSequentialGroup()
                                        .addGap(1).addComponent(activationsJSP, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addGap(1)
                                        .addGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(planetAspectorsJsp, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                                .addComponent(planetOccupantsJsp, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                                )).addGap(1)));

        groupLayout1.setVerticalGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout1.createSequentialGroup().addGap(1)
                        .addGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(featureCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(natalOccupants, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addComponent(natalAspects, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(groupLayout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(groupLayout1.createSequentialGroup()
                                        .addComponent(planetOccupantsJsp, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE).addGap(1)
                                        .addComponent(planetAspectorsJsp, GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE))
                                .addComponent(activationsJSP, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)).addGap(1)));

        // Keeps both natal labels the same height.
        groupLayout1.linkSize(SwingConstants.VERTICAL, new Component[]{natalOccupants, natalAspects});
        this.setLayout(groupLayout1);
        ListCellRenderer<Feature> cellRenderer = new ListCellRenderer<Feature>() {

            private AstroTextLabel ntRenderer = new AstroTextLabel(0);

            @Override
            public Component getListCellRendererComponent(JList<? extends Feature> list, Feature value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // A null item renders as an empty cell.
                String str = "";

                if (value != null) {
                    str = value.toUIString();
                }
                ntRenderer.setText(str);
                return ntRenderer;
            }
        };

        featureCombo.setRenderer(cellRenderer);
        featureCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Picking a new item also fires a DESELECTED event for the old one; only the
                // SELECTED event reloads, so each change runs once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    showSelectedActivations(((Feature) e.getItem()).id);
                    populateNatals((Feature)e.getItem());
                }
            }
        });
        // Only this table gets the listener, so mouseClicked can cast its source to EventsTable3.
        activationsTable.addMouseListener(this);
    }

    /**
     * Always clears the table and the chosen activation first, so with no map yet the table is
     * left empty. The events are copied into a new list before being added.
     */
    private void showSelectedActivations(int id) {
        activationsTable.getEvModel().clear();
        selectedActivation = null;
        if (activationMap != null) {
            ArrayList<Event2> evts = new ArrayList<>(activationMap.get(id));
            activationsTable.getEvModel().addEvents(evts);
        }
    }

    /**
     * Needs an item selected in featureCombo; its id picks which events to show.
     */
    public void showActivations(ArrayListMultimap<Integer, Event2> map) {
        this.activationMap = map;
        showSelectedActivations(((Feature) featureCombo.getSelectedItem()).id);
    }

    /**
     * Set by a click in activationsTable and reset whenever the activations list reloads; while
     * null, populateAspectsAndOccupants does nothing.
     */
    public Event2 selectedActivation = null;

    @Override
    public void mouseClicked(MouseEvent Event) {
        // Single clicks only; the second event of a double click has click count 2 and is ignored.
        if (Event.getClickCount() == 1) {
            EventsTable3 eventsTable = (EventsTable3) Event.getSource();
            if (eventsTable == activationsTable) {
                planetOccupantsTable.getEvModel().clear();
                planetAspectorsTable.getEvModel().clear();

                int row = eventsTable.rowAtPoint(Event.getPoint());
                int col = eventsTable.columnAtPoint(Event.getPoint());
                // Maps the view row to the model row so the right event is picked when the table
                // is sorted or filtered.
                int modelRow = eventsTable.convertRowIndexToModel(row);
                selectedActivation = (Event2) eventsTable.getEvModel().getData().get(modelRow);
            }
        }
    }

    public void populateAspectsAndOccupants(Event2 externalEvt) {
        // Without a chosen activation nothing is added; otherwise the interval field and pdpUtil
        // must already be set.
        if (selectedActivation == null) {
            return;
        }
        // The external event's two planets are each paired with the feature's planet and with its
        // dispositee, giving four lookups.
        int planet1 = externalEvt.getP1().getName();
        int planet2 = externalEvt.getP2().getName();

        Feature f = (Feature) featureCombo.getSelectedItem();
        int active1 = f.planet.getName();
        int active2 = f.dispositee.getName();

        // Clips the window to the event's span: with interval 100 to 500 ms and an event from 200
        // to 400, intvl becomes 200 to 400, while an event from 50 to 600 leaves it at 100 to 500.
        Interval intvl = new Interval(interval.getStartMillis(), interval.getEndMillis());

        if (interval.getStartMillis() < externalEvt.getFrom().getTimeInMillis()) {
            intvl = new Interval(externalEvt.getFrom().getTimeInMillis(), interval.getEndMillis());
        }

        if (interval.getEndMillis() > externalEvt.getTo().getTimeInMillis()) {
            intvl = new Interval(intvl.getStartMillis(), externalEvt.getTo().getTimeInMillis());
        }

        // Results are appended without repeats (an ingress has the same planet twice); the tables
        // are only cleared by a click in activationsTable.
        addEvents(planet1, active1, intvl);
        addEvents(planet1, active2, intvl);
        addEvents(planet2, active1, intvl);
        addEvents(planet2, active2, intvl);
    }

    
    /**
     * Looks up the interval tree for the ordered planet pair in pdpUtil's occupancy and aspect
     * tables and queries it over intvl's millisecond range. Occupant results are converted with
     * intvl passed along, aspect results without it.
     */
    private void addEvents(int plnt1, int plnt2, Interval intvl) {
        //Occupants
        IntervalTree<EventInterval> occupantTree = (IntervalTree) pdpUtil.occupancyTable.get(plnt1, plnt2);
        IntervalData<EventInterval> occupantData = occupantTree == null ? null : occupantTree.query(intvl.getStartMillis(), intvl.getEndMillis());

        // A pair with no tree, or a null result, adds nothing.
        if (occupantData != null) {
            planetOccupantsTable.getEvModel().addEventsNoDuplicates(pdpUtil.convertToEvents(occupantData.getData(), intvl));
        }

        //Aspectors
        IntervalTree<EventInterval> aspectTree = (IntervalTree) pdpUtil.aspectTable.get(plnt1, plnt2);
        IntervalData<EventInterval> aspectData = aspectTree == null ? null : aspectTree.query(intvl.getStartMillis(), intvl.getEndMillis());

        if (aspectData != null) {
            planetAspectorsTable.getEvModel().addEventsNoDuplicates(pdpUtil.convertToEvents(aspectData.getData()));
        }
    }

    @Override
    public void mousePressed(MouseEvent Event) {
    }

    @Override
    public void mouseReleased(MouseEvent Event) {
    }

    @Override
    public void mouseEntered(MouseEvent Event) {
    }

    @Override
    public void mouseExited(MouseEvent Event) {
    }

    /**
     * Clears both labels, then appends the natal entries for the feature's planet followed by
     * those for its dispositee.
     */
    private void populateNatals(Feature feature) {
        natalOccupants.setText("");
        natalAspects.setText("");
        populateNatals(feature.planet.getName());
        populateNatals(feature.dispositee.getName());
    }

    private void populateNatals(int ruler) {
        PlanetDegree plnt = pfd.getPlanetByName(ruler);
        showNatals(ruler, pfd.planetVsOccupantsMap.get(plnt), natalOccupants);
        showNatals(ruler, pfd.planetVsAspectorsMap.get(plnt), natalAspects);
    }

    /**
     * Each entry is the ruler's name, then the related planet's name, then "; ", appended to the
     * label's current text; an empty list adds nothing.
     */
    private void showNatals(int plnt, ArrayList<PlanetWithRelations> natals, AstroTextLabel label) {
        String str="";
        for (PlanetWithRelations pwr : natals) {
            str += Util.getPlanetName(plnt) + Util.getPlanetName(pwr.planet.getName()) +"; ";            
        }
        label.setText(label.getText()+ str);
    }

}
