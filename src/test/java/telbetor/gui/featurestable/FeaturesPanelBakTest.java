package telbetor.gui.featurestable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static telbetor.gui.Swing.onEdt;

import telbetor.PlanetDegree;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.ProfileData;
import telbetor.gui.HoroscopeDataChangeListener;
import telbetor.gui.HoroscopePanel;
import telbetor.gui.eventstable.AstroTextLabel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The features panel fed by the chart window's data entry panel, with a fresh saved analysis per
 * chart as AnalyserFrame gives it, on record test1 and then test2.
 */
class FeaturesPanelBakTest {

	/** Registers p on hp's data entry panel the way AnalyserFrame does. */
	static void register(HoroscopePanel hp, FeaturesPanelBak p) {
		hp.dep.addHoroscopeDataChangeListener(new HoroscopeDataChangeListener() {
			public void onNatalDataChange(String name, Calendar birthDate, double longitude, double latitude,
					int houseSystem, ProfileData pfd, ArrayList<PlanetDegree> natalHouses,
					ArrayList<PlanetDegree> natalPlanets) {
				p.pdpUtil2 = new PDPUtil2();
				p.pdpUtil2.init(name, birthDate, pfd, longitude, latitude, houseSystem);
				if (PDPUtil.profileDataExists(name)) {
					try {
						p.pdpUtil2.initMaps();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}

			public void onProgressedDataChange(ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets) {
			}
		});
		hp.dep.addHoroscopeDataChangeListener(p);
	}

	/** What the panel shows for each house: rulers, the six labels, then both tables' cells. */
	static List<String> view(FeaturesPanelBak p) {
		List<String> v = new ArrayList<String>();
		for (int i = 1; i < p.houseComboModel.getSize(); i++) {
			p.houseCombo.setSelectedIndex(i);
			StringBuilder sb = new StringBuilder(p.houseCombo.getSelectedItem() + ": rulers");
			for (int r = 0; r < p.rulerComboModel.getSize(); r++)
				sb.append(" ").append(p.rulerComboModel.getElementAt(r));
			for (AstroTextLabel l : new AstroTextLabel[] { p.houseOccupants, p.houseCloseAspectors, p.houseWideAspectors,
					p.rulerOccupants, p.rulerCloseAspectors, p.rulerWideAspectors })
				sb.append(" | ").append(l.getText());
			v.add(sb.toString());
			v.addAll(cells((JTable) p.jsp.getViewport().getView()));
		}
		// The natal profile rows follow hash order, which differs between two computations.
		List<String> profile = cells((JTable) p.jsp2.getViewport().getView());
		Collections.sort(profile);
		v.addAll(profile);
		return v;
	}

	static List<String> cells(JTable t) {
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < t.getRowCount(); r++) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < t.getColumnCount(); c++)
				sb.append(t.getValueAt(r, c)).append(" | ");
			rows.add(sb.toString());
		}
		return rows;
	}

	static List<Object> rulers(FeaturesPanelBak p, String house) {
		p.houseCombo.setSelectedItem(house);
		List<Object> l = new ArrayList<Object>();
		for (int r = 0; r < p.rulerComboModel.getSize(); r++)
			l.add(p.rulerComboModel.getElementAt(r));
		return l;
	}

	@Test
	void houseAndRulerCombosShowTheChartThenASecondChartAlone() throws Throwable {
		FeaturesPanelBak p = new FeaturesPanelBak();
		HoroscopePanel hp = new HoroscopePanel();
		onEdt(() -> {
			register(hp, p);
			hp.selectItem("test1");
		});
		onEdt(() -> {
			// test1: IV 18°14' Gemini with the Sun 2°30' on it and the Moon 1°48' from its trine,
			// Asc 13°58' Pisces (Jupiter, co-ruler Neptune), XII 11°42' Aquarius (Saturn, co-ruler
			// Uranus).
			assertEquals(List.of("C"), rulers(p, "IV"));
			assertEquals("A B", p.houseCloseAspectors.getText().trim());
			// No body is within 3.5° of an aspect to the Asc.
			assertEquals(List.of("F", "I"), rulers(p, "Asc"));
			assertEquals("", p.houseCloseAspectors.getText().trim());
			// The first ruler's labels: Saturn sextile the node (0°25') and trine the south node.
			assertEquals(List.of("G", "H"), rulers(p, "XII"));
			assertEquals("G", p.rulerCombo.getSelectedItem());
			assertEquals("L M", p.rulerCloseAspectors.getText().trim());
			// Uranus (27°09' Scorpio) is 3.5° or more from every exact aspect.
			p.rulerCombo.setSelectedItem("H");
			assertEquals("", p.rulerCloseAspectors.getText().trim());
			assertEquals(0, ((JTable) p.jsp.getViewport().getView()).getRowCount());
		});

		FeaturesPanelBak fresh = new FeaturesPanelBak();
		List<List<String>> views = new ArrayList<List<String>>();
		onEdt(() -> hp.selectItem("test2"));
		onEdt(() -> {
			// test2: Asc 23°42' Virgo, ruled by Mercury alone; the Sun squares it (3°18'), the Moon
			// sextiles it (0°56') and Jupiter trines it (1°15').
			assertEquals(List.of("C"), rulers(p, "Asc"));
			assertEquals("A B F", p.houseCloseAspectors.getText().trim());
			views.add(view(p));
			HoroscopePanel hp2 = new HoroscopePanel();
			register(hp2, fresh);
			hp2.selectItem("test2");
			views.add(view(fresh));
		});
		assertEquals(views.get(1), views.get(0));
	}

	@Test
	void draggedColumnsKeepTheirRenderers() {
		FeaturesTable features = new FeaturesTable();
		features.moveColumn(0, 4);
		assertSame(features.dateRenderer, features.getCellRenderer(0, 4));
		NatalProfileTable profile = new NatalProfileTable();
		profile.moveColumn(1, 0);
		assertSame(profile.tcr, profile.getCellRenderer(0, 0));
	}
}
