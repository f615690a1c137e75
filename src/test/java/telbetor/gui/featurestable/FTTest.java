package telbetor.gui.featurestable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.DataEntryPanel;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * FT's score and circuit rule on the chart of record test1, computed as DataEntryPanel loads it.
 * test1 (Koch, tropical): IV cusp 18°14' Gemini, Sun 20°44' Gemini, Mercury 5°01' and Venus
 * 7°57' Cancer, Moon 16°26' Libra, Jupiter 0°47' Libra, Neptune 23°34' Sagittarius, Asc 13°58'
 * Pisces (rulers Jupiter and Neptune).
 */
class FTTest {

	static final int IV = 204, SUN = 0, MOON = 1, MER = 2, VEN = 3, JUP = 5, NEP = 8;
	static ProfileData pfd;

	@BeforeAll
	static void loadTest1() {
		Calendar birth = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
		ArrayList<PlanetDegree> planets = Computations.computeAllPlanets(birth);
		ArrayList<PlanetDegree> houses = Computations.computeAllHouses(birth, 78 + 27 / 60.0, 17 + 21 / 60.0,
				DataEntryPanel.SELECTED_HOUSE_SYSTEM);
		pfd = Util.computeOrLoadProfileData("test1", houses, planets);
		AspectFinder.findNearestAspectPlanets(planets, houses, AspectFinder.ACTIVE_ASP_ORB);
	}

	@AfterEach
	void defaultFlags() {
		FT.H_R_Enabled = FT.H_R1_Enabled = FT.H_Rx_Enabled = FT.R1_Rx_Enabled = FT.R_Rx_Enabled = true;
		FT.H_LR_Enabled = FT.R_R1_Enabled = FT.LR_R_Enabled = FT.LR_R1_Enabled = FT.LR_Rx_Enabled = false;
		FT.applyForScoring = true;
	}

	/** The ten relation strings of an FT, in the order of FT's flags (H-R, H-LR, H-R1, R-R1, ...). */
	static String[] relations(int h, int r, int r1, int lr, int rx) {
		return new String[] { pfd.getHouseRelationsAsBinraryNumber(h, r), pfd.getHouseRelationsAsBinraryNumber(h, lr),
				pfd.getHouseRelationsAsBinraryNumber(h, r1), pfd.getPlanetRelationsAsBinraryNumber(r, r1),
				pfd.getPlanetRelationsAsBinraryNumber(lr, r), pfd.getPlanetRelationsAsBinraryNumber(lr, r1),
				pfd.getHouseRelationsAsBinraryNumber(h, rx), pfd.getPlanetRelationsAsBinraryNumber(r1, rx),
				pfd.getPlanetRelationsAsBinraryNumber(lr, rx), pfd.getPlanetRelationsAsBinraryNumber(r, rx) };
	}

	static int ones(String[] rel, int... pairs) {
		int n = 0;
		for (int i : pairs)
			n += rel[i].replace("0", "").length();
		return n;
	}

	@Test
	void scoreCountsTheRelationsOfTheFlaggedPairsOrOfAllWithoutApplyForScoring() {
		// H IV, R Mercury (rules Gemini), R1 Moon (rules Mercury's Cancer), LR Jupiter, Rx Sun.
		String[] rel = relations(IV, MER, MOON, JUP, SUN);
		// Mercury rules the IV cusp's sign and stands 17° off it in Cancer: rulership only.
		assertEquals("1000", rel[0]);
		// The Sun is 2°30' past the IV cusp in Gemini: joins, active aspect and aspect, rules neither.
		assertEquals("0111", rel[6]);
		FT ft = new FT(IV, MER, MOON, JUP, SUN);

		ft.computeNatalScore(pfd);
		// Default flags: H-R, H-R1, H-Rx, R1-Rx and R-Rx.
		assertEquals(ones(rel, 0, 2, 6, 7, 9), ft.score);
		assertEquals("|IV| C B F A |" + ft.score + "|", ft.toString());

		FT.H_R_Enabled = false;
		FT.H_LR_Enabled = true;
		FT.LR_R1_Enabled = true;
		ft.computeNatalScore(pfd);
		assertEquals(ones(rel, 1, 2, 5, 6, 7, 9), ft.score);

		FT.applyForScoring = false;
		ft.computeNatalScore(pfd);
		assertEquals(ones(rel, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9), ft.score);
		assertTrue(ft.score > ones(rel, 1, 2, 5, 6, 7, 9));
	}

	@Test
	void circuitIsCompletedOnlyWhenEveryFlaggedPairIsRelated() {
		FT related = new FT(IV, MER, MOON, JUP, SUN);
		related.computeNatalScore(pfd);
		assertTrue(related.isCircuitCompleted());

		// Venus stands 19°43' past the IV cusp, in Cancer, and rules neither the cusp's sign
		// (Gemini) nor its navamsa (Pisces): H-Rx is unrelated.
		String[] rel = relations(IV, MER, MOON, NEP, VEN);
		assertEquals("0000", rel[6]);
		FT broken = new FT(IV, MER, MOON, NEP, VEN);
		broken.computeNatalScore(pfd);
		assertFalse(broken.isCircuitCompleted());
		// Apply-for-scoring changes the score only, not the circuit.
		FT.applyForScoring = false;
		assertFalse(broken.isCircuitCompleted());

		FT.H_Rx_Enabled = false;
		assertTrue(broken.isCircuitCompleted());
		// Neptune and Venus (165°36' apart) are unrelated too, so LR-Rx breaks the circuit again.
		assertEquals("0000", rel[8]);
		FT.LR_Rx_Enabled = true;
		assertFalse(broken.isCircuitCompleted());
	}

	@Test
	void ftMapHoldsOneFTPerHouseRulerRulersRulerLagnaRulerAndFreePlanet() {
		FTUtil.identifyNatalAsps(pfd);
		assertEquals(12, FTUtil.ftMap.keySet().size());
		assertTrue(Util.allHouses.containsAll(FTUtil.ftMap.keySet()));
		// Rulers are taken with a 6° orb. IV: R Mercury only (12°-24° Gemini); R1 Moon (Mercury's
		// window, 29° Gemini to 11° Cancer, also gives Mercury, which must differ from R); LR
		// Jupiter or Neptune; Rx any of the 11 bodies but R, R1 and LR: 1 x 1 x 2 x 8.
		assertEquals(16, FTUtil.ftMap.get(IV).size());
		// Asc (Pisces): R Jupiter (0°47' Libra, so R1 Mercury or Venus) with LR Jupiter (9 Rx) or
		// Neptune (8 Rx) = 34; R Neptune (Sagittarius, R1 Jupiter) with either LR (9 Rx) = 18.
		assertEquals(52, FTUtil.ftMap.get(201).size());
		for (FT f : FTUtil.ftMap.get(IV))
			assertTrue(f.toString().startsWith("|IV| C B "), f.toString());

		// Highest score first.
		FT low = new FT(IV, MER, MOON, NEP, VEN);
		FT high = new FT(IV, MER, MOON, JUP, SUN);
		low.score = 3;
		high.score = 9;
		assertTrue(FTUtil.comparatorFT.compare(high, low) < 0);

		assertEquals(3, FTUtil.identifyNatalAsps(null).size());
		assertTrue(FTUtil.ftMap.isEmpty());
	}
}
