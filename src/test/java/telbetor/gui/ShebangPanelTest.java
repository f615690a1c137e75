package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import telbetor.analyse.ExtendedFeature;
import telbetor.analyse.Shebang;
import telbetor.analyse.Shebang2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ShebangPanel (ruler and feature relations of the chart's houses) as the main window feeds it,
 * on test1 with the saved analysis of SavedChart.saveFirst.
 */
class ShebangPanelTest extends SavedChart {

	private ShebangPanel sp;
	private ShebangPanel2 sp2;
	private ActivationPanel ap;

	ShebangPanelTest() {
		super("junit-shebang");
	}

	@BeforeEach
	void open() throws Exception {
		sp = show(ShebangPanel.class);
		sp2 = panel(ShebangPanel2.class);
		ap = panel(ActivationPanel.class);
	}

	private static <T> List<T> rows(DefaultListModel model, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Object o : Collections.list(model.elements())) {
			out.add(type.cast(o));
		}
		return out;
	}

	/** The ruler and the feature planets of a relation. */
	private static Set<Integer> planets(Shebang2 s) {
		return new HashSet<Integer>(Arrays.asList(s.afr.ruler, s.afr.fp0, s.afr.fp1, s.afr.fp2, s.afr.fp3, s.afr.fp4));
	}

	@Test
	void controlsFilterAndShowTheSavedChart() throws Exception {
		onEdt(() -> {
			List<Shebang2> fed = rows(sp.activationAndFeatureListModel, Shebang2.class);
			// House VI (Leo) with its navamsa ruler the Moon and the Sun aspecting it alone.
			Shebang2 moonSun = null;
			List<Shebang2> houseVI = new ArrayList<Shebang2>();
			for (Shebang2 s : fed) {
				if (s.afr.activationHouse == 206) {
					houseVI.add(s);
					if (s.afr.ruler == 1 && s.afr.fp0 == 0 && s.afr.fp1 == -1) {
						moonSun = s;
					}
				}
			}
			assertTrue(moonSun != null, "VI-Moon with the Sun is listed");
			sp.houseSpinner.setValue("VI");
			assertEquals(houseVI, rows(sp.activationAndFeatureListModel, Shebang2.class));

			// No occupant count: natally the Sun joins neither house VI (Leo, Cancer navamsa) nor
			// the Moon (Libra, Aquarius navamsa), and its later join with VI does not count as it
			// rules VI. A threshold of 1 hides it.
			sp.thresholdSpinner.setValue(1);
			assertFalse(sp.activationAndFeatureListModel.contains(moonSun));
			sp.thresholdSpinner.setValue(0);
			int row = sp.activationAndFeatureListModel.indexOf(moonSun);

			// The Sun in its own Leo is listed whatever the age; its join with house VI from 2030
			// falls outside the first ten years.
			sp.periodCombo.setSelectedItem("0 - 10");
			click(sp.activationAndFeatureList, row);
			assertEquals(Arrays.asList("01.06.2021 01.10.2051"), periods(sp.activationPeriodsList));
			click(sp.activationPeriodsList, 0);
			assertEquals(0, sp.hFP0JoinList.getModel().getSize());

			// Over the whole life: the Sun joins house VI; the Sun in the Moon's Cancer joins the
			// ruler.
			sp.periodCombo.setSelectedItem("All");
			click(sp.activationAndFeatureList, row);
			assertEquals(Arrays.asList("01.06.2021 01.10.2051"), periods(sp.activationPeriodsList));
			assertEquals(Arrays.asList("01.01.2030 01.01.2055"), periods(sp.houseJoinList));
			assertEquals(Arrays.asList("01.10.1990 01.05.2021"), periods(sp.rulerJoinList));

			// The Sun's period: the house join cut to it (red), the Moon's trine to the Sun cut to
			// it (red) beside the whole trine, and the generated transit of the Moon over the
			// natal Sun on 10 June 2021.
			click(sp.activationPeriodsList, 0);
			assertEquals("VI - Moon", sp.hP1JoinBorder.getTitle());
			assertEquals("VI - Sun", sp.hFP0JoinBorder.getTitle());
			assertEquals("Moon - Sun", sp.p1FP0JoinBorder.getTitle());
			assertEquals("Moon - Sun", sp.p1FP0AspBorder.getTitle());
			assertEquals(Arrays.asList("01.01.2030 01.10.2051"), periods(sp.hFP0JoinList));
			assertEquals(Color.red, colour(sp.hFP0JoinList, 0));
			assertEquals(0, sp.hP1JoinList.getModel().getSize());
			assertEquals(Arrays.asList("01.03.2021 01.09.2021", "01.06.2021 01.09.2021", "10.06.2021 10.06.2021"), periods(sp.p1FP0AspList));
			assertEquals(Arrays.asList(Color.black, Color.red, Color.black),
					Arrays.asList(colour(sp.p1FP0AspList, 0), colour(sp.p1FP0AspList, 1), colour(sp.p1FP0AspList, 2)));

			// The house join's years: the Sun's period whole and cut to the join.
			click(sp.houseJoinList, 0);
			assertEquals(Arrays.asList("01.06.2021 01.10.2051", "01.01.2030 01.10.2051"), periods(sp.activationPeriodsList));
			return null;
		});
	}

	@Test
	void blankHouseListsEveryItem() throws Exception {
		onEdt(() -> {
			Set<Shebang2> fed = new HashSet<Shebang2>(rows(sp.activationAndFeatureListModel, Shebang2.class));
			sp.houseSpinner.setValue("VI");
			sp.houseSpinner.setValue("");
			assertEquals(fed.size(), sp.activationAndFeatureListModel.getSize());
			assertEquals(fed, new HashSet<Shebang2>(rows(sp.activationAndFeatureListModel, Shebang2.class)));

			Set<Shebang> fed2 = new HashSet<Shebang>(rows(sp2.activationAndFeatureListModel, Shebang.class));
			sp2.periodCombo.setSelectedItem("All");
			sp2.thresholdCombo.setSelectedItem("0");
			sp2.houseSpinner.setValue("VI");
			sp2.houseSpinner.setValue("");
			assertEquals(fed2.size(), sp2.activationAndFeatureListModel.getSize());
			assertEquals(fed2, new HashSet<Shebang>(rows(sp2.activationAndFeatureListModel, Shebang.class)));
			return null;
		});
	}

	@Test
	void natalActivationAndFeatureFilterBothLists() throws Exception {
		onEdt(() -> {
			List<Shebang2> fed = rows(sp.activationAndFeatureListModel, Shebang2.class);
			List<Shebang> fed2 = rows(sp2.activationAndFeatureListModel, Shebang.class);
			// The natal Sun - Mercury activation (each rules the other).
			assertEquals("A - C", ap.natalActivationsListModel.get(0).toString());
			ap.natalActivationsList.setSelectedIndex(0);

			sp.houseSpinner.setValue("VI");
			List<Shebang2> expected = new ArrayList<Shebang2>();
			for (Shebang2 s : fed) {
				if (s.afr.activationHouse == 206 && planets(s).containsAll(Arrays.asList(0, 2))) {
					expected.add(s);
				}
			}
			List<Shebang2> shown = rows(sp.activationAndFeatureListModel, Shebang2.class);
			assertEquals(expected, shown);
			// VI-Sun with Mercury aspecting it is one of them.
			assertTrue(shown.stream().anyMatch(s -> s.afr.ruler == 0 && s.afr.fp0 == 2 && s.afr.fp1 == -1));

			sp2.periodCombo.setSelectedItem("All");
			sp2.thresholdCombo.setSelectedItem("0");
			Set<Shebang> expected2 = new HashSet<Shebang>();
			for (Shebang s : fed2) {
				if (new HashSet<Integer>(Arrays.asList(s.afr.activationPlanet1, s.afr.activationPlanet2)).equals(new HashSet<Integer>(Arrays.asList(0, 2)))) {
					expected2.add(s);
				}
			}
			assertFalse(expected2.isEmpty());
			assertEquals(expected2, new HashSet<Shebang>(rows(sp2.activationAndFeatureListModel, Shebang.class)));

			// The Moon's feature (Mercury and Venus in Cancer): rows led by the Moon whose other
			// feature planets are among Mercury and Venus.
			ap.natalActivationsList.clearSelection();
			for (int i = 0; i < ap.featuresListModel.getSize(); i++) {
				if (((ExtendedFeature) ap.featuresListModel.get(i)).ruler == 1) {
					ap.featuresList.setSelectedIndex(i);
				}
			}
			sp.houseSpinner.setValue("V");
			for (Shebang2 s : rows(sp.activationAndFeatureListModel, Shebang2.class)) {
				assertEquals(1, s.afr.fp0);
				assertTrue(Arrays.asList(-1, 2, 3).containsAll(Arrays.asList(s.afr.fp1, s.afr.fp2, s.afr.fp3, s.afr.fp4)), s.toString());
			}
			assertTrue(sp.activationAndFeatureListModel.getSize() > 0);
			return null;
		});
	}
}
