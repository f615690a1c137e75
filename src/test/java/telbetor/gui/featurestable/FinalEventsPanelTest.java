package telbetor.gui.featurestable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import telbetor.gui.HoroscopePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The final-events panel fed by the chart window's data entry panel, driven through its boxes,
 * threshold spinner and house combo, on record test1.
 */
class FinalEventsPanelTest {

	static List<String> lines(String text) {
		List<String> l = new ArrayList<String>();
		for (String s : text.split("\n"))
			if (!s.isEmpty())
				l.add(s);
		return l;
	}

	/**
	 * The lines the IV house should show: H IV (ruler Mercury), R1 Moon (Mercury is in Cancer),
	 * LR Jupiter or Neptune (Asc in Pisces), Rx any other body, scored with FT's current flags,
	 * highest score first.
	 */
	static List<String> expectedIV(FinalEventsPanel p, int threshold) {
		List<FT> fts = new ArrayList<FT>();
		for (int lr : new int[] { 5, 8 })
			for (int rx : new int[] { 0, 3, 4, 5, 6, 7, 8, 11, 12 })
				if (rx != lr) {
					FT f = new FT(204, 2, 1, lr, rx);
					f.computeNatalScore(p.pfd);
					if (f.score >= threshold && f.isCircuitCompleted())
						fts.add(f);
				}
		fts.sort(FTUtil.comparatorFT);
		List<String> l = new ArrayList<String>();
		for (FT f : fts)
			l.add(f.toString().replace("|", ""));
		return l;
	}

	@Test
	void boxesAndThresholdRescoreTheHousesShownInTheCombo() throws Throwable {
		FinalEventsPanel p = new FinalEventsPanel();
		onEdt(() -> {
			HoroscopePanel hp = new HoroscopePanel();
			hp.dep.addHoroscopeDataChangeListener(p);
			hp.selectItem("test1");
		});

		// Active natal aspects of test1 (orb 3.5°), each in exactly one of the three lists: Sun
		// opposite Neptune, Mercury conjunct Venus, Mercury square Saturn, Mars trine Saturn, Mars
		// sextile the node, Jupiter conjunct Saturn, Jupiter and Saturn sextile the node.
		List<String> shown = new ArrayList<String>();
		shown.addAll(lines(p.natalRltdAsps.getText()));
		shown.addAll(lines(p.natalUnRltdAsps.getText()));
		shown.addAll(lines(p.natalOrphans.getText()));
		Set<String> pairs = new TreeSet<String>();
		// Each "X-Y" line as its two glyph letters in alphabetical order.
		for (String s : shown) {
			char[] c = s.replace("-", "").toCharArray();
			Arrays.sort(c);
			pairs.add(new String(c));
		}
		assertEquals(8, shown.size(), shown.toString());
		assertEquals(new TreeSet<String>(Arrays.asList("AI", "CD", "CG", "EG", "EL", "FG", "FL", "GL")), pairs);

		onEdt(() -> p.hlrCb.doClick());
		assertTrue(FT.H_LR_Enabled && FT.H_R_Enabled && FT.H_R1_Enabled && FT.H_Rx_Enabled && FT.R1_Rx_Enabled
				&& FT.R_Rx_Enabled && FT.applyForScoring);
		assertFalse(FT.R_R1_Enabled || FT.LR_R_Enabled || FT.LR_R1_Enabled || FT.LR_Rx_Enabled);
		int all = checkCombo(p);
		onEdt(() -> p.houseCombo.setSelectedIndex(4));
		List<String> iv = expectedIV(p, 1);
		assertEquals(iv, lines(p.profilePanel.getText()));
		assertEquals("IV " + iv.size(), p.houseCombo.getSelectedItem());

		onEdt(() -> p.thresholdSpinner.setValue(10));
		List<String> iv10 = expectedIV(p, 10);
		assertEquals(iv10, lines(p.profilePanel.getText()));
		assertTrue(iv10.size() < iv.size());
		assertTrue(checkCombo(p) < all);

		onEdt(() -> {
			p.scoringCb.doClick();
			p.houseCombo.setSelectedIndex(4);
		});
		assertFalse(FT.applyForScoring);
		// Scored on all ten pairs, more FTs reach the threshold.
		List<String> ivAll = expectedIV(p, 10);
		assertEquals(ivAll, lines(p.profilePanel.getText()));
		assertEquals("IV " + ivAll.size(), p.houseCombo.getSelectedItem());
		assertTrue(ivAll.size() > iv10.size());

		onEdt(() -> p.btnClear.doClick());
		assertEquals("", p.profilePanel.getText());
	}

	@Test
	void showFillsTheLinesAndCountsOfTheLoadedRecord() throws Throwable {
		FinalEventsPanel p = new FinalEventsPanel();
		HoroscopePanel[] hp = new HoroscopePanel[1];
		String[] shown = new String[2];
		int i = 0;
		for (String record : new String[] { "test1", "test2" }) {
			onEdt(() -> {
				if (hp[0] == null) {
					hp[0] = new HoroscopePanel();
					hp[0].dep.addHoroscopeDataChangeListener(p);
				}
				hp[0].selectItem(record);
				p.btnShow.doClick();
			});
			shown[i++] = p.profilePanel.getText();
			assertFalse(shown[i - 1].isEmpty(), record);
			assertEquals("All " + lines(shown[i - 1]).size(), p.houseCombo.getSelectedItem());
			checkCombo(p);
		}
		assertFalse(shown[0].equals(shown[1]));
	}

	/** Checks "All n" against the house counts and the lines shown for All; returns n. */
	static int checkCombo(FinalEventsPanel p) throws Throwable {
		int[] total = new int[1];
		onEdt(() -> {
			int sum = 0;
			for (int i = 1; i <= 12; i++) {
				String[] item = p.houseComboModel.getElementAt(i).toString().split(" ");
				sum += Integer.parseInt(item[1]);
			}
			assertEquals("All " + sum, p.houseComboModel.getElementAt(0));
			p.houseCombo.setSelectedIndex(0);
			assertEquals(sum, lines(p.profilePanel.getText()).size());
			total[0] = sum;
		});
		return total[0];
	}
}
