package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.all;
import static telbetor.gui.Swing.onEdt;

import telbetor.analyse.EventInterval;
import telbetor.gui.eventstable.Event2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

/**
 * The four activator panels as the main window feeds them, on test1 with the saved analysis of
 * SavedChart.saveFirst.
 */
class ActivatorsPanelTest extends SavedChart {

	ActivatorsPanelTest() {
		super("junit-activators");
	}

	private static String row(Event2 e) {
		return e.getOriginalP1().getPlanetNameString() + " " + EventInterval.getIntervalStr(new Interval(e.getFrom().getTimeInMillis(), e.getTo().getTimeInMillis()));
	}

	@Test
	void featureShowsItsActivationsAndNatals() throws Exception {
		ActivatorsPanel panel = show(ActivatorsPanel.class);
		onEdt(() -> {
			// Each planet with the planets in its signs, by sign or navamsa: the Sun's Leo holds
			// Mercury (navamsa) and Rahu, the Moon's Cancer Mercury and Venus, Mercury's Gemini the
			// Sun and Mars and its Virgo Venus (navamsa), and so on.
			List<String> expected = Arrays.asList("AeC", "AeL", "BdC", "BdD", "CcA", "CcE", "CfD", "DgB", "DgF", "DgG", "DgM",
					"EaA", "EaL", "EhE", "EhH", "EhI", "FiI", "FlH", "GkB", "GkM", "HkB", "HkM", "IlH");
			for (ActivePlanetProfilePanel p : all(panel, ActivePlanetProfilePanel.class)) {
				List<String> features = new ArrayList<String>();
				for (int i = 0; i < p.featureCombo.getItemCount(); i++) {
					features.add(p.featureCombo.getItemAt(i).toUIString());
				}
				assertEquals(expected, features);
			}

			ActivePlanetProfilePanel p = panel.activePlanet2Panel;
			p.featureCombo.setSelectedIndex(expected.indexOf("AeC"));
			// Sun over Mercury in Leo: the Sun in its own Leo and Mercury in its own Virgo, by
			// start.
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < p.activationsTable.getRowCount(); i++) {
				rows.add(row((Event2) p.activationsTable.getEvModel().getData().get(p.activationsTable.convertRowIndexToModel(i))));
			}
			assertEquals(Arrays.asList("Mer 01.03.2015 01.01.2040", "Sun 01.06.2021 01.10.2051"), rows);
			// The Sun joins Mars (Gemini) and Rahu (Aries navamsa), Mercury joins Venus (Cancer)
			// and Rahu (its Leo navamsa); aspects within 12 degrees, 15 with the Sun: the Sun to
			// Moon, Mercury, Jupiter, Saturn, Neptune, Mercury to Sun, Moon, Venus, Jupiter,
			// Saturn, Neptune.
			assertEquals("AE; AL; CD; CL; ", p.natalOccupants.getText());
			assertEquals("AB; AC; AF; AG; AI; CA; CB; CD; CF; CG; CI; ", p.natalAspects.getText());

			click(p.activationsTable, 1);
			assertEquals("Sun 01.06.2021 01.10.2051", row(p.selectedActivation));
			assertNull(panel.activePlanet1Panel.selectedActivation);
			assertEquals(0, p.planetOccupantsTable.getRowCount());
			assertEquals(0, p.planetAspectorsTable.getRowCount());
			return null;
		});
	}

	@Test
	void relatingTwoPanelsRunsEveryLookup() throws Exception {
		ActivatorsPanel panel = show(ActivatorsPanel.class);
		onEdt(() -> {
			// Panel 1: the Moon over Mercury in Cancer, Mercury's row (2015-2040). Panel 2: the Sun
			// over Mercury in Leo, the Sun's row (2021-2051). Panel 1 looks up Sun-Moon (no joins,
			// aspects saved), then Sun-Mercury (neither saved).
			ActivePlanetProfilePanel p1 = panel.activePlanet1Panel, p2 = panel.activePlanet2Panel;
			p1.featureCombo.setSelectedIndex(2);
			p2.featureCombo.setSelectedIndex(0);
			assertEquals("BdC AeC", p1.featureCombo.getItemAt(2).toUIString() + " " + p2.featureCombo.getItemAt(0).toUIString());
			click(p1.activationsTable, 0);
			click(p2.activationsTable, 1);
			// The Moon-Sun aspects that overlap 1.6.2021-1.1.2040: the transits of 10 June 2021
			// and the trine of 1.3.-1.9.2021.
			List<Event2> rows = p1.planetAspectorsTable.getEvModel().getData();
			assertTrue(rows.size() > 1, rows.toString());
			assertTrue(rows.contains(new Event2(105, null, null, 0, null, null, "")), rows.toString());
			HashSet<Integer> ids = new HashSet<Integer>();
			for (Event2 e : rows) {
				assertTrue(ids.add(e.getId()), "once: " + e);
				// Sun (0) with Moon (1).
				assertEquals(1, e.getOriginalP1().getName() + e.getOriginalP2().getName(), e.toString());
			}
			return null;
		});
	}
}
