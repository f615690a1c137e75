package telbetor.gui;

import telbetor.PlanetDegree;
import telbetor.analyse.Activation;
import telbetor.analyse.ExtendedFeature;
import telbetor.analyse.Feature;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.ProfileData;
import telbetor.gui.eventstable.EventAnalyzerPanel;
import telbetor.gui.eventstable.Event2;
import telbetor.gui.eventstable.EventsPanel;
import telbetor.gui.featurestable.FeaturesPanelBak;
import telbetor.gui.featurestable.FinalEventsPanel;
import telbetor.gui.featurestable.HighLighter;

import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.joda.time.Interval;

import com.google.common.collect.ArrayListMultimap;

/**
 * The main window: the chart with its data entry panel on the left, the analysis panels in tabs
 * on the right. It wires the panels to the chart and feeds those that no chart listener fills.
 */
public class AnalyserFrame extends JFrame {

	private HoroscopePanel hp;
	private EventsPanel eventsPanel = new EventsPanel();
	private EventAnalyzerPanel eventAnalyzerPanel = new EventAnalyzerPanel();
	private ActivationPanel activationPanel = new ActivationPanel();
	private ShebangPanel shebangPanel = new ShebangPanel();
	private ShebangPanel2 shebangPanel2 = new ShebangPanel2();
	private FinalEventsPanel finalEventsPanel = new FinalEventsPanel();
	private FeaturesPanelBak featuresPanel = new FeaturesPanelBak();
	private HighLighter highLighter = new HighLighter();
	private ActivatorsPanel activatorsPanel = new ActivatorsPanel();
	private ActivePlanetProfilePanel[] activators = {activatorsPanel.activePlanet1Panel,
			activatorsPanel.activePlanet2Panel, activatorsPanel.activePlanet3Panel, activatorsPanel.activePlanet4Panel};

	/**
	 * Saved analysis of the chart on show; a new one per chart, shared by every panel using one.
	 */
	private PDPUtil2 pdpUtil2;

	/**
	 * Builds, wires and shows the window, then selects the named horoscope record on the event
	 * thread. A standalone frame ends the program when closed.
	 */
	public AnalyserFrame(boolean standalone, final String horoscopeName) {
		super("Analyser");
		hp = new HoroscopePanel(this);

		highLighter.hp = hp;
		highLighter.parentFrame = this;
		shebangPanel.activationPanel = activationPanel;
		shebangPanel2.activationPanel = activationPanel;
		activationPanel.shebangPanel = shebangPanel;
		hp.setEventsPanel(eventsPanel);

		// Order matters: the analysis is loaded before the panels read it, and the activation
		// feed needs the analyser panel's PDPUtil initialised.
		hp.dep.addHoroscopeDataChangeListener(new HoroscopeDataChangeListener() {
			public void onNatalDataChange(String name, Calendar birthDate, double longitude, double latitude, int houseSystem,
					ProfileData pfd, ArrayList<PlanetDegree> natalHouses, ArrayList<PlanetDegree> natalPlanets) {
				loadAnalysis(name, birthDate, longitude, latitude, houseSystem, pfd);
			}

			public void onProgressedDataChange(ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets) {
			}
		});
		hp.dep.addHoroscopeDataChangeListener(eventAnalyzerPanel);
		hp.dep.addHoroscopeDataChangeListener(new HoroscopeDataChangeListener() {
			public void onNatalDataChange(String name, Calendar birthDate, double longitude, double latitude, int houseSystem,
					ProfileData pfd, ArrayList<PlanetDegree> natalHouses, ArrayList<PlanetDegree> natalPlanets) {
				feedActivations(name, birthDate, pfd);
				feedActivators(name, pfd);
			}

			public void onProgressedDataChange(ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets) {
			}
		});
		hp.dep.addHoroscopeDataChangeListener(finalEventsPanel);
		hp.dep.addHoroscopeDataChangeListener(featuresPanel);
		hp.dep.addHoroscopeDataChangeListener(highLighter);

		MouseAdapter activationClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				relateActivations();
			}
		};
		for (ActivePlanetProfilePanel p : activators) {
			// Added after the panel's own listener, so its selected activation is already set.
			p.activationsTable.addMouseListener(activationClick);
		}

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Events", eventsPanel);
		tabs.addTab("Analyser", eventAnalyzerPanel);
		tabs.addTab("Activations", activationPanel);
		tabs.addTab("Shebang", shebangPanel);
		tabs.addTab("Shebang 2", shebangPanel2);
		tabs.addTab("Final", finalEventsPanel);
		tabs.addTab("Features", featuresPanel);
		tabs.addTab("Highlighter", highLighter.jsp);
		tabs.addTab("Activators", activatorsPanel);

		// A set divider keeps the chart's width when the tabs' preferred sizes change.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, hp, tabs);
		split.setResizeWeight(0.5);
		split.setDividerLocation(screen.width / 2);
		add(split);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hp.close();
			}
		});
		setDefaultCloseOperation(standalone ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
		// The whole screen is taken at once: sign panels keep the bounds they have when the first
		// chart is set (SignPanel.reshape), so the window is laid out at its final size and shown
		// before the record is selected.
		setBounds(screen);
		setVisible(true);

		Runnable select = new Runnable() {
			public void run() {
				hp.selectItem(horoscopeName);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			select.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(select);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the chart's saved analysis, when there is one, into a new PDPUtil2 given to every
	 * panel that uses it.
	 */
	private void loadAnalysis(String name, Calendar birthDate, double longitude, double latitude, int houseSystem, ProfileData pfd) {
		pdpUtil2 = new PDPUtil2();
		eventAnalyzerPanel.pdpUtil2 = pdpUtil2;
		finalEventsPanel.pdpUtil2 = pdpUtil2;
		featuresPanel.pdpUtil2 = pdpUtil2;
		pdpUtil2.init(name, birthDate, pfd, longitude, latitude, houseSystem);
		if (PDPUtil.profileDataExists(name)) {
			try {
				pdpUtil2.initMaps();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ActivationPanel gets the activations and features, ShebangPanel the ruler feature relations
	 * (Shebang2) and ShebangPanel2 the activation feature relations (Shebang).
	 */
	private void feedActivations(String name, Calendar birthDate, ProfileData pfd) {
		PDPUtil pdpUtil = eventAnalyzerPanel.pdpUtil;
		shebangPanel.pfd = pfd;
		shebangPanel.birthDate = birthDate;
		shebangPanel.allShebangs.clear();
		shebangPanel.activationAndFeatureListModel.clear();
		shebangPanel.activationPeriodsListModel.clear();
		shebangPanel.houseJoinListModel.clear();
		shebangPanel.rulerJoinListModel.clear();
		shebangPanel2.pfd = pfd;
		shebangPanel2.birthDate = birthDate;
		shebangPanel2.allShebangs.clear();
		shebangPanel2.activationAndFeatureListModel.clear();
		shebangPanel2.activationPeriodsListModel.clear();
		for (DefaultListModel<?> joins : new DefaultListModel<?>[] {shebangPanel2.p1FP0JoinListModel, shebangPanel2.p1FP1JoinListModel,
				shebangPanel2.p1FP2JoinListModel, shebangPanel2.hP1JoinListModel, shebangPanel2.hP2JoinListModel, shebangPanel2.hFP0JoinListModel,
				shebangPanel2.hFP1JoinListModel, shebangPanel2.hFP2JoinListModel, shebangPanel2.p2FP0JoinListModel,
				shebangPanel2.p2FP1JoinListModel, shebangPanel2.p2FP2JoinListModel}) {
			joins.clear();
		}
		try {
			Set<Activation> activations = pdpUtil.getActivations(pdpUtil2);
			Set<ExtendedFeature> features = pdpUtil.getExtendedFeatures(activations);
			activationPanel.init(name, activations, features, pdpUtil, pdpUtil2, pfd);
			ArrayListMultimap<String, Interval> wideAsps = ArrayListMultimap.create();
			// This puts Shebang items into ShebangPanel's list; they belong to ShebangPanel2.
			pdpUtil.computeActivationFeatureRelations(activations, features, pfd, pdpUtil2, wideAsps, birthDate, shebangPanel);
			DefaultListModel model = shebangPanel.activationAndFeatureListModel;
			for (int i = 0; i < model.getSize(); i++) {
				shebangPanel2.activationAndFeatureListModel.addElement(model.get(i));
			}
			model.clear();
			pdpUtil.getAspectBasedFeatures(pfd, pdpUtil2, wideAsps, birthDate, shebangPanel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each activator panel offers the chart's features with their activations, which the analyser
	 * panel computes only for a chart with saved analysis.
	 */
	private void feedActivators(String name, ProfileData pfd) {
		PDPUtil pdpUtil = eventAnalyzerPanel.pdpUtil;
		ArrayListMultimap<Integer, Event2> activations = ArrayListMultimap.create();
		if (PDPUtil.profileDataExists(name)) {
			activations.putAll(pdpUtil.activationsByFeatureId);
		}
		try {
			List<Feature> features = pdpUtil.getFeatures();
			for (ActivePlanetProfilePanel p : activators) {
				p.pdpUtil = pdpUtil2;
				p.pfd = pfd;
				p.activationMap = null;
				p.selectedActivation = null;
				p.planetOccupantsTable.getEvModel().clear();
				p.planetAspectorsTable.getEvModel().clear();
				p.featureCombo.removeAllItems();
				for (Feature f : features) {
					p.featureCombo.addItem(f);
				}
				if (!features.isEmpty()) {
					p.showActivations(activations);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows in each activator panel with a selected activation the occupants and aspects shared
	 * with the activations selected in the other panels, within its own activation's interval.
	 */
	private void relateActivations() {
		for (ActivePlanetProfilePanel p : activators) {
			if (p.selectedActivation == null) {
				continue;
			}
			p.planetOccupantsTable.getEvModel().clear();
			p.planetAspectorsTable.getEvModel().clear();
			try {
				p.interval = new Interval(p.selectedActivation.getFrom().getTimeInMillis(), p.selectedActivation.getTo().getTimeInMillis());
				for (ActivePlanetProfilePanel other : activators) {
					if (other != p && other.selectedActivation != null) {
						p.populateAspectsAndOccupants(other.selectedActivation);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
