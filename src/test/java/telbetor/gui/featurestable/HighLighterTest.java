package telbetor.gui.featurestable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.all;
import static telbetor.gui.Swing.find;
import static telbetor.gui.Swing.onEdt;

import telbetor.PlanetDegree;
import telbetor.gui.HoroscopePanel;
import telbetor.gui.PlanetLabel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * The highlighter pane wired to the chart window as AnalyserFrame wires it, on record test2.
 */
class HighLighterTest {

	static int highlights(HoroscopePanel hp) {
		int n = 0;
		for (PlanetLabel l : all(hp, PlanetLabel.class))
			n += l.getHighlighter().getHighlights().length;
		return n;
	}

	@Test
	void houseComboShowsThatHousesFeaturesAndADateChangeClearsTheHighlights() throws Throwable {
		HighLighter hl = new HighLighter();
		HoroscopePanel hp = new HoroscopePanel();
		onEdt(() -> {
			hl.hp = hp;
			hl.parentFrame = new JFrame();
			hp.dep.addHoroscopeDataChangeListener(hl);
			hp.selectItem("test2");
		});

		String separator = "------------------\n";
		onEdt(() -> {
			// test2's II cusp is 24°50' Libra: Venus rules it, and within the 6° orb Scorpio's
			// Mars too. Natal features come first, then the separator; no other house shows.
			hl.houseCombo.setSelectedItem("II");
			String text = hl.textPane.getText();
			List<String> features = new ArrayList<String>();
			for (String line : text.split("\n"))
				if (line.matches("N\\S+ - N\\S+.*"))
					features.add(line.split(" \\(")[0]);
			assertEquals(List.of("NII - NVen", "NII - NMar"), features);
			// The aspectors and joiners of each feature are filled when the chart is loaded.
			assertTrue(text.matches("(?s)NII - NVen.*\nHouse aspectors: \\S.*"), text);
			assertEquals(text.indexOf(separator), text.lastIndexOf(separator));
			assertTrue(text.indexOf(separator) > text.indexOf("NII - NMar"));

			hl.houseCombo.setSelectedIndex(0);
			assertEquals(separator, hl.textPane.getText());
		});

		onEdt(() -> {
			PlanetDegree planet = hl.natalPlanets.get(0);
			hp.highlightBackground(planet, Color.green);
			hp.highlightPlanet(planet, Color.red, Color.yellow);
			assertEquals(2, highlights(hp));
			JSpinner date = find(hp.dep, JSpinner.class);
			date.setValue(new GregorianCalendar(2020, 0, 1).getTime());
			assertEquals(0, highlights(hp));
		});
	}
}
