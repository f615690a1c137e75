package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import telbetor.analyse.Shebang;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * ShebangPanel2 (the chart's activations against its features) as the main window feeds it, on
 * test1 with the saved analysis of SavedChart.saveFirst.
 */
class ShebangPanel2Test extends SavedChart {

	ShebangPanel2Test() {
		super("junit-shebang2");
	}

	private static Set<Shebang> rows(ShebangPanel2 sp) {
		Set<Shebang> out = new HashSet<Shebang>();
		for (int i = 0; i < sp.activationAndFeatureListModel.getSize(); i++) {
			out.add((Shebang) sp.activationAndFeatureListModel.get(i));
		}
		return out;
	}

	private static Set<Shebang> where(Set<Shebang> all, Predicate<Shebang> test) {
		Set<Shebang> out = new HashSet<Shebang>();
		for (Shebang s : all) {
			if (test.test(s)) {
				out.add(s);
			}
		}
		return out;
	}

	private static boolean activation(Shebang s, int planet) {
		return s.afr.activationPlanet1 == planet && s.afr.activationPlanet2 == planet;
	}

	@Test
	void controlsFilterAndShowTheSavedChart() throws Exception {
		ShebangPanel2 sp = show(ShebangPanel2.class);
		onEdt(() -> {
			Set<Shebang> fed = rows(sp);
			// Progressed: Mercury in its own Virgo 2015-2040 and the Sun in its own Leo 2021-2051.
			Set<Shebang> natal = where(fed, s -> s.afr.natalActivation);
			Set<Shebang> sun = where(fed, s -> activation(s, 0));
			assertEquals(fed, union(natal, sun, where(fed, s -> activation(s, 2))));
			assertFalse(sun.isEmpty());

			sp.periodCombo.setSelectedItem("All");
			sp.thresholdCombo.setSelectedItem("0");
			assertEquals(fed, rows(sp));
			sp.periodCombo.setSelectedItem("Natal");
			assertEquals(natal, rows(sp));
			// Ages 60 to 70 (June 2041 - June 2051): the Sun's years, after Mercury's.
			sp.periodCombo.setSelectedItem("60 - 70");
			assertEquals(union(natal, sun), rows(sp));
			sp.periodCombo.setSelectedItem("0 - 10");
			assertEquals(natal, rows(sp));
			// "If Natal" drops the age test: house VI (Leo) gets the Sun's activation too.
			sp.chckbxFullInterval.setSelected(true);
			sp.houseSpinner.setValue("VI");
			assertEquals(where(fed, s -> s.afr.activationHouse == 206), rows(sp));
			assertTrue(rows(sp).containsAll(where(sun, s -> s.afr.activationHouse == 206)));
			sp.chckbxFullInterval.setSelected(false);

			// The Sun's activation in house VI against the Moon's feature (Mercury, Venus).
			sp.periodCombo.setSelectedItem("All");
			Shebang sunMoon = where(rows(sp), s -> activation(s, 0) && s.afr.fp0 == 1).iterator().next();
			click(sp.activationAndFeatureList, sp.activationAndFeatureListModel.indexOf(sunMoon));
			// Mercury's Virgo years whole and cut to the Sun's years, and the Sun's Leo years.
			assertEquals(Arrays.asList("01.03.2015 01.01.2040", "01.06.2021 01.01.2040", "01.06.2021 01.10.2051"),
					periods(sp.activationPeriodsList));
			assertEquals("VI - Sun", sp.hP1JoinBorder.getTitle());
			assertEquals("VI - Moon", sp.hFP0JoinBorder.getTitle());
			assertEquals("Sun - Moon", sp.p1FP0AspBorder.getTitle());
			// The Sun's join with house VI (2030-2055) cut to the Sun's years (red), and whole.
			assertEquals(Arrays.asList("01.01.2030 01.10.2051", "01.01.2030 01.01.2055"), periods(sp.hP1JoinList));
			assertEquals(Arrays.asList(Color.red, Color.black), Arrays.asList(colour(sp.hP1JoinList, 0), colour(sp.hP1JoinList, 1)));

			// The Sun's period: the Moon's trine to the Sun whole and cut (red), and the
			// generated transit of the Moon over the natal Sun on 10 June 2021.
			click(sp.activationPeriodsList, 2);
			assertEquals(Arrays.asList("01.03.2021 01.09.2021", "01.06.2021 01.09.2021", "10.06.2021 10.06.2021"), periods(sp.p1FP0AspList));
			assertEquals(Arrays.asList(Color.black, Color.red, Color.black),
					Arrays.asList(colour(sp.p1FP0AspList, 0), colour(sp.p1FP0AspList, 1), colour(sp.p1FP0AspList, 2)));
			return null;
		});
	}

	@SafeVarargs
	private static Set<Shebang> union(Set<Shebang>... sets) {
		Set<Shebang> out = new HashSet<Shebang>();
		for (Set<Shebang> s : sets) {
			out.addAll(s);
		}
		return out;
	}
}
