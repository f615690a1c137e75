/*
 * Runs each console program's main with no arguments while System.out is redirected to a buffer,
 * then checks the captured text, usually split into lines, against values worked out by hand or
 * recomputed through Computations. run swaps the stream in and puts the saved one back in a
 * finally block, so a main that throws still leaves later tests printing to the real console.
 * Tests that compare angles shift the difference by 180, bring it back into one turn and shift it
 * back, so that two positions on either side of 0 Aries compare by their short distance.
 */
package telbetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import telbetor.analyse.Activation;
import telbetor.analyse.Aggravation;
import telbetor.analyse.ProfileData;
import telbetor.analyse.ProgressedDataProcessor;
import telbetor.analyse.Util;

/**
 * Each console program's main, with what it prints.
 */
class ConsoleProgramsTest {

	private static final String[] NO_ARGS = new String[0];

	/**
	 * The PrintStream flushes on each println and writes UTF-8, and the buffer is decoded as UTF-8
	 * again, so non-ASCII characters in the output come back unchanged.
	 */
	private static String run(Executable main) throws Throwable {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			main.execute();
		} finally {
			System.setOut(saved);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	private static List<String> lines(String out) {
		// \R matches any line break, so output splits the same way on every platform. String.split
		// drops trailing empty strings, so a final line end adds no entry, but empty output still
		// gives a list of one empty string.
		return Arrays.asList(out.split("\\R"));
	}

	@Test
	void profileDataPrintsTheSignsAroundAquarius() throws Throwable {
		// 311 ± 6 degrees stays in Aquarius (10); its co-sign, the other sign of Saturn, is Capricorn (9).
		String out = run(() -> ProfileData.main(NO_ARGS)).trim();
		// Cuts off the first and last character, the brackets of a collection's toString, and
		// splits on commas with optional spaces; the set makes the check blind to order and
		// repeats.
		Set<String> signs = new HashSet<>(Arrays.asList(out.substring(1, out.length() - 1).split(",\\s*")));
		assertEquals(Set.of("9", "10"), signs);
	}

	@Test
	void activationCallsASwappedPairEqual() throws Throwable {
		assertEquals(List.of("true"), lines(run(() -> Activation.main(NO_ARGS))));
	}

	@Test
	void aggravationCallsASwappedPairEqual() throws Throwable {
		assertEquals(List.of("true"), lines(run(() -> Aggravation.main(NO_ARGS))));
	}

	@Test
	void utilPrintsEveryDispositorChain() throws Throwable {
		// Dispositor, planet, dispositee for each planet of the sample maps, worked by hand; a name
		// that repeats prints once, followed by a space.
		List<String> expected = new ArrayList<>(List.of("Jup Sun Sat", "Jup Sun Nep", "Jup Moon ", "Mar Moon Jup",
				"Nep Moon Jup", "Sat Mer ", "Mer ", "Sat Ven Jup", "Sat Ven Mar", "Sat Ven Ura", "Ura Ven Jup",
				"Ura Ven Mar", "Ura Ven ", "Ven Mar Moon", "Ven Mar Ura", "Jup Mar Moon", "Jup Mar Ura", "Moon Jup Sun",
				"Moon Jup ", "Moon Jup Mar", "Moon Jup Nep", "Ven Jup Sun", "Ven Jup Moon", "Ven Jup Mar", "Ven Jup Nep",
				"Sun Sat Mer", "Sun Sat Ven", "Mar Ura Ven", "Ven Ura ", "Sun Nep Moon", "Jup Nep Moon"));
		// Both lists are sorted so the print order does not matter, while each line must still
		// appear as many times as expected.
		List<String> printed = new ArrayList<>(lines(run(() -> Util.main(NO_ARGS))));
		Collections.sort(expected);
		Collections.sort(printed);
		assertEquals(expected, printed);
	}

	@Test
	void progressedDataProcessorStartsSilently() throws Throwable {
		assertEquals("", run(() -> ProgressedDataProcessor.main(NO_ARGS)));
	}

	@Test
	void classicNodeAgreesWithTheEphemeris() throws Throwable {
		List<String> out = lines(run(() -> ComputationsClassicNode.main(NO_ARGS)));
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(2019, Calendar.JANUARY, 11, 21, 19, 0);
		// The last printed line is read back as degrees and minutes and must lie within 0.1 degree
		// of the library's node for 11 January 2019 21:19 GMT.
		assertEquals(Computations.computeNode(c), Computations.resolveDegreeAndMinute(out.get(out.size() - 1)), 0.1);
	}

	@Test
	void classicKochHousesAgreeWithTheEphemeris() throws Throwable {
		// Line 1: the library's Koch cusps, line 2: the date, line 3: the classic algorithm's cusps, for
		// 18-12-1976 23:45 at 82°13' E 16°56' N. Line 1 also carries the current seconds (up to 0.5°).
		List<String> out = lines(run(() -> ComputationsClassicKochHouses.main(NO_ARGS)));
		String[] library = out.get(0).split(",\\s*");
		// The classic cusps print as a bracketed list, so the brackets are removed before
		// splitting.
		String[] classic = out.get(2).replaceAll("[\\[\\]]", "").split(",\\s*");
		assertEquals("18 12 1976 23.75", out.get(1));
		assertEquals(12, classic.length);
		for (int i = 0; i < 12; i++) {
			double d = Computations.resolveDegreeAndMinute(library[i].trim()) - Computations.resolveDegreeAndMinute(classic[i]);
			assertEquals(0, Math.abs(Computations.convertToCorrectDegree(d + 180) - 180), 0.5, "cusp " + (i + 1));
		}
	}

	@Test
	void aspectFinderPrintsTheFirefoxSetting() throws Throwable {
		System.setProperty("CT_FIREFOX_BIN", "/opt/firefox/firefox");
		try {
			// String.valueOf turns an unset environment variable into "null", so the first
			// expected line holds whatever the environment gives and the second the system
			// property set above.
			assertEquals(List.of(String.valueOf(System.getenv("CT_FIREFOX_BIN")), "/opt/firefox/firefox"),
					lines(run(() -> AspectFinder.main(NO_ARGS))));
		} finally {
			// Clearing in finally keeps the property from leaking into other tests that run in the
			// same JVM.
			System.clearProperty("CT_FIREFOX_BIN");
		}
	}

	@Test
	void planetDegreePrintsTheParsedSampleBack() throws Throwable {
		// Natal Jupiter at 22°26' Taurus, retrograde, in the form toString writes.
		assertEquals(List.of("NJup(22Tau26)R"), lines(run(() -> PlanetDegree.main(NO_ARGS))));
	}
}
