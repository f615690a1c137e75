package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static telbetor.gui.Swing.all;
import static telbetor.gui.Swing.find;
import static telbetor.gui.Swing.onEdt;

import telbetor.AspectName;
import telbetor.PlanetName;
import telbetor.analyse.PDPUtil;
import telbetor.gui.eventstable.AstroTextLabel;
import telbetor.gui.featurestable.FeaturesPanelBak;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.joda.time.Interval;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The analysis tabs, as the main window joins them, after another record is entered and the first
 * entered again: test1 with the saved analysis of SavedChart.saveFirst, then test2.
 */
class RecordSwitchTest extends SavedChart {

	private static final String CHART2 = "junit-switch2";

	private FeaturesPanelBak features;
	private Container highlighter;
	private ActivatorsPanel activators;
	private ShebangPanel shebang;
	private ShebangPanel2 shebang2;
	private ActivationPanel activation;

	RecordSwitchTest() {
		super("junit-switch");
	}

	/** Made up: Mercury joins the Sun in 2025 and sextiles it in 2030, within both their activations. */
	@BeforeAll
	void saveMore() {
		PDPUtil.addEventsToFileAuto(Arrays.asList(
				event(301, PlanetName.MERCURY, 160.0, AspectName.SIGN_JOIN, PlanetName.SUN, 130.0, day(2025, 1, 1), day(2026, 1, 1), -1),
				event(302, PlanetName.MERCURY, 170.0, AspectName.SEXTILE, PlanetName.SUN, 140.0, day(2030, 1, 1), day(2031, 1, 1), -1)), chart);
		saveSecond(CHART2);
	}

	@AfterAll
	void removeChart2() {
		delete(CHART2);
	}

	/** The features labels and rows, the highlighter text, the activators' rows, the shebang lists, the filtered intervals. */
	private List<Object> views() throws Exception {
		return onEdt(() -> {
			List<Object> labels = new ArrayList<Object>();
			for (AstroTextLabel l : all(features, AstroTextLabel.class)) {
				labels.add(l.getText());
			}
			labels.add(find(features, JTable.class).getRowCount());
			List<Object> tables = new ArrayList<Object>();
			for (ActivePlanetProfilePanel p : all(activators, ActivePlanetProfilePanel.class)) {
				tables.add(Arrays.asList(p.planetOccupantsTable.getRowCount(), p.planetAspectorsTable.getRowCount()));
			}
			return Arrays.asList(labels, find(highlighter, JTextPane.class).getText(), tables,
					Arrays.asList(periods(shebang.activationPeriodsList), periods(shebang.houseJoinList), periods(shebang.rulerJoinList),
							periods(shebang2.activationPeriodsList), periods(shebang2.p1FP0JoinList), periods(shebang2.p2FP1JoinList)),
					activation.filteredIntervalListModel.toString());
		});
	}

	@Test
	void anotherRecordLeavesNoRowsOfTheFirst() throws Exception {
		features = show(FeaturesPanelBak.class);
		highlighter = onEdt(() -> {
			JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class);
			return (Container) tabs.getComponentAt(tabs.indexOfTab("Highlighter"));
		});
		activators = panel(ActivatorsPanel.class);
		shebang = panel(ShebangPanel.class);
		shebang2 = panel(ShebangPanel2.class);
		activation = panel(ActivationPanel.class);
		waitUntil(() -> activation.intervalListModel.getSize() == 5);
		List<Object> opened = views();

		onEdt(() -> {
			all(features, JComboBox.class).get(0).setSelectedItem("Asc");
			find(highlighter, JComboBox.class).setSelectedItem("II");
			// The Sun over Mercury in Leo in both panels: the Sun's activation in the first, Mercury's
			// in the second; the first gets their join and sextile.
			click(activators.activePlanet1Panel.activationsTable, 1);
			click(activators.activePlanet2Panel.activationsTable, 0);
			for (int i = 0; shebang.houseJoinListModel.isEmpty() || shebang.rulerJoinListModel.isEmpty(); i++) {
				click(shebang.activationAndFeatureList, i);
			}
			// IV-Mer with Moon over Mercury and Venus: its P1 - FP0 and P2 - FP1 joins fill.
			click(shebang2.activationAndFeatureList, 24);
			activation.planetRulerCombo.setSelectedItem("C {AE} -B");
			activation.aspectorCombo.setSelectedItem("[D ]");
		});
		List<Object> used = views();

		enter(frame, CHART2, TEST2);
		Interval venusInTaurus = new Interval(day(2026, 5, 1).getTimeInMillis(), day(2051, 1, 1).getTimeInMillis());
		waitUntil(() -> activation.intervalListModel.contains(venusInTaurus));
		List<Object> second = views();
		for (int i = 0; i < used.size(); i++) {
			assertNotEquals(used.get(i), second.get(i), "view " + i + " on test2");
		}

		enter(frame, chart, TEST1);
		waitUntil(() -> activation.intervalListModel.getSize() == 5);
		// The house picked in the features and highlighter tabs stays picked; the rest is as opened.
		assertEquals(Arrays.asList(used.get(0), used.get(1), opened.get(2), opened.get(3), opened.get(4)), views());

		onEdt(() -> {
			JTextPane text = find(highlighter, JTextPane.class);
			find(find(frame.getContentPane(), DataEntryPanel.class), JSpinner.class).setValue(new GregorianCalendar(1995, 0, 1).getTime());
			String shown = text.getText();
			JComboBox<?> house = find(highlighter, JComboBox.class);
			house.setSelectedIndex(0);
			house.setSelectedItem("II");
			assertEquals(text.getText(), shown);

			// Venus with its dispositees, ruled by the Moon, and Mercury, its only aspector, in Virgo.
			activation.planetRulerCombo.setSelectedItem("D {BFG} -B");
			assertEquals("[01.10.1990 01.03.2015 [], 01.03.2015 01.05.2021 [C-C], 01.05.2021 01.06.2021 [C-C], "
					+ "01.06.2021 01.01.2040 [C-C], 01.01.2040 01.10.2051 []]", activation.filteredIntervalListModel.toString());
		});
	}
}
