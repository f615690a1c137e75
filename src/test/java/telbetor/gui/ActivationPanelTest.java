package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import telbetor.analyse.Activation;
import telbetor.analyse.EventInterval;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Interval;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The activation panel as the main window feeds it on each chart from the chart's saved analysis.
 */
class ActivationPanelTest extends SavedChart {

	private static final String CHART2 = "junit-activation2";

	ActivationPanelTest() {
		super("junit-activation");
	}

	@BeforeAll
	void saveChart2() {
		saveSecond(CHART2);
	}

	@AfterAll
	void removeChart2() {
		delete(CHART2);
	}

	private ActivationPanel openFirst() throws Exception {
		ActivationPanel p = show(ActivationPanel.class);
		// Sun in Cancer, Mercury in Virgo and Sun in Leo cut the time axis into five pieces.
		waitUntil(() -> p.intervalListModel.getSize() == 5);
		return p;
	}

	private static String dates(Object intervalOrActivation) {
		Interval i = intervalOrActivation instanceof Activation ? ((Activation) intervalOrActivation).interval : (Interval) intervalOrActivation;
		return EventInterval.getIntervalStr(i);
	}

	@Test
	void controlsShowTheSavedChart() throws Exception {
		ActivationPanel p = openFirst();
		onEdt(() -> {
			// Natal pairs ruling each other: Sun in Gemini with Mercury in a Leo navamsa, Moon in
			// Libra with Venus in Cancer, Mars in its own Scorpio navamsa.
			assertEquals("[A - C, B - D, E]", p.natalActivationsListModel.toString());
			// Progressed planets in their own signs: Mercury in Virgo, then Sun in Leo.
			assertEquals("[C - C, A - A]", p.progOwnershipsListModel.toString());
			assertEquals("01.03.2015 01.01.2040", dates(p.progOwnershipsListModel.get(0)));
			assertEquals("01.06.2021 01.10.2051", dates(p.progOwnershipsListModel.get(1)));

			// Mercury (5Can00) with its Gemini dispositees Sun and Mars, ruled by the Moon; Venus
			// shares the Moon as dispositor, Jupiter, Saturn and Neptune reach it by sign rulers.
			p.planetRulerCombo.setSelectedItem("C {AE} -B");
			assertEquals(new HashSet<>(Arrays.asList("[D ]", "F -->  F D B", "G -->  G D B", "I -->  I F D B")),
					new HashSet<>(items(p.aspectorCombo)));
			p.aspectorCombo.setSelectedItem("[D ]");
			// Houses whose sign Mercury, the Moon, Sun, Mars or Venus rules; of them the ones
			// Mercury joins (Cancer, a Cancer or Leo navamsa) or rules (Gemini, Virgo navamsa).
			assertEquals(Arrays.asList(" II  III  IV  V  VI  VII  VIII  IX "), items(p.ownedHouses));
			assertEquals(Arrays.asList(" II  III  IV  V  VI  VII "), items(p.aspectedHouses));
			// Within 3.5 degrees: Sun sextile II and conjunct IV, Moon opposite II, trine IV and
			// square V, Mercury conjunct Venus.
			assertEquals(new HashSet<>(Arrays.asList("A-II", "B-II", "A-IV", "B-IV", "B-V", "C-D")),
					new HashSet<>(Arrays.asList(p.aspectsLabel.getText().trim().split("\\s+"))));
			// Ingresses of the chosen planets into signs of their rulers among them.
			assertEquals("[01.10.1990 01.03.2015 [A-B], 01.03.2015 01.05.2021 [A-B, C-C], 01.05.2021 01.06.2021 [C-C], "
					+ "01.06.2021 01.01.2040 [A-A, C-C], 01.01.2040 01.10.2051 [A-A]]", p.filteredIntervalListModel.toString());

			assertEquals("01.03.2015 01.05.2021", dates(p.intervalListModel.get(1)));
			p.intervalList.setSelectedIndex(1);
			assertEquals("[A-->{B}, C-->{C}]", p.progActivationsListModel.toString());
			return null;
		});
	}

	@Test
	void secondChartReplacesFirst() throws Exception {
		ActivationPanel p = openFirst();
		List<String> firstAspectors = onEdt(() -> {
			p.planetRulerCombo.setSelectedItem("I -F");
			return items(p.aspectorCombo);
		});
		assertTrue(firstAspectors.contains("B -->  B D F"), firstAspectors.toString());

		enter(frame, CHART2, TEST2);
		Interval venusInTaurus = new Interval(day(2026, 5, 1).getTimeInMillis(), day(2051, 1, 1).getTimeInMillis());
		waitUntil(() -> p.intervalListModel.contains(venusInTaurus));
		onEdt(() -> {
			// test2: Mercury (16Cap56) in its own Gemini navamsa; Venus in Uranus's Aquarius and
			// Uranus (10Sco18) in a Libra navamsa of Venus.
			assertEquals("[C, D - H]", p.natalActivationsListModel.toString());
			assertEquals("[D - D]", p.progOwnershipsListModel.toString());
			assertEquals("01.05.2026 01.01.2051", dates(p.progOwnershipsListModel.get(0)));
			assertEquals(1, p.intervalListModel.getSize());
			p.intervalList.setSelectedIndex(0);
			assertEquals("[D-->{D}]", p.progActivationsListModel.toString());
			// Neptune in Sagittarius has the same entry in both charts; here Sun and Mars share its
			// dispositor Jupiter, and the first chart's Moon is no aspector of it.
			p.planetRulerCombo.setSelectedItem("I -F");
			List<String> aspectors = items(p.aspectorCombo);
			assertTrue(aspectors.contains("[A E ]"), aspectors.toString());
			assertFalse(aspectors.contains("B -->  B D F"), aspectors.toString());
			return null;
		});
	}
}
