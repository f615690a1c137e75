package telbetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ComputationsTest {

	private static final double LON = 78.46, LAT = 17.35;

	/** J2000.0, 2000-01-01 12:00 UT, as a GMT calendar, which Computations reads as universal time. */
	private static Calendar j2000() {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(2000, Calendar.JANUARY, 1, 12, 0, 0);
		return c;
	}

	private static PlanetDegree find(ArrayList<?> list, int name) {
		for (Object o : list) {
			if (((PlanetDegree) o).getName() == name)
				return (PlanetDegree) o;
		}
		throw new AssertionError("no entry " + name);
	}

	private static double angleDiff(double a, double b) {
		return Math.abs(Computations.convertToCorrectDegree(a - b + 180) - 180);
	}

	@Test
	void planetsAtJ2000MatchKnownPositions() {
		ArrayList<?> planets = Computations.computeAllPlanets(j2000());
		// Apparent geocentric longitudes at J2000.0 (Meeus' series, ch. 25 and 47): Sun 280.37, Moon 223.3.
		assertEquals(280.37, find(planets, 0).getDegree(), 0.01);
		assertEquals(223.32, find(planets, 1).getDegree(), 0.05);
		// Saturn stood retrograde from August 1999 to its station on 2000-01-12; the Sun never does.
		assertTrue(find(planets, 6).isRetrograde());
		assertFalse(find(planets, 0).isRetrograde());
	}

	@Test
	void ascendantAndMidheavenFollowSiderealTime() {
		// Mean sidereal time at Greenwich (Meeus 12.4, T = 0) plus the east longitude gives the RAMC.
		double ramc = Math.toRadians(280.46061837 + LON);
		double eps = Math.toRadians(23.4392911), lat = Math.toRadians(LAT);
		double mc = Computations.convertToCorrectDegree(Math.toDegrees(Math.atan2(Math.sin(ramc), Math.cos(ramc) * Math.cos(eps))));
		double asc = Computations.convertToCorrectDegree(Math.toDegrees(Math.atan2(Math.cos(ramc),
				-(Math.sin(ramc) * Math.cos(eps) + Math.tan(lat) * Math.sin(eps)))));

		ArrayList<?> chart = Computations.computeAllPlanets(j2000(), LON, LAT, 75);
		assertEquals(0, angleDiff(mc, find(chart, 210).getDegree()), 0.01);
		assertEquals(0, angleDiff(asc, find(chart, 201).getDegree()), 0.01);
		double[] cusps = Computations.computeHouses(j2000(), LON, LAT, 75);
		assertEquals(0, angleDiff(asc, cusps[1]), 0.01);
		assertEquals(0, angleDiff(mc, cusps[10]), 0.01);
		assertEquals(0, angleDiff(asc + 180, cusps[7]), 0.01);
		assertEquals(0, angleDiff(mc + 180, cusps[4]), 0.01);
	}

	@Test
	void ketuRetrogradeFollowsTheNode() {
		// The true node turns direct for a few days at a time; in these 20 days it does both.
		Calendar day = j2000();
		boolean sawRetrograde = false, sawDirect = false;
		for (int i = 0; i < 20; i++, day.add(Calendar.DATE, 1)) {
			ArrayList<?> planets = Computations.computeAllPlanets(day);
			boolean rahu = find(planets, 11).isRetrograde();
			assertEquals(rahu, find(planets, 12).isRetrograde(), "day " + i);
			sawRetrograde |= rahu;
			sawDirect |= !rahu;
		}
		assertTrue(sawRetrograde && sawDirect);
	}
	@Test
	void moonCrossingAriesIsNotRetrograde() {
		// The hour in which the Moon crosses 0 Aries, then 59 minutes before that minute: below
		// 359.5, which isRetrograde() does not cover, and past 0 an hour later.
		Calendar t = j2000();
		while (!(Computations.computePlanet(1, t) > 359 && Computations.computePlanet(1, plus(t, 60)) < 1)) {
			t = plus(t, 60);
		}
		while (Computations.computePlanet(1, plus(t, 1)) > 359) {
			t = plus(t, 1);
		}
		t = plus(t, -58);
		PlanetDegree moon = find(Computations.computeAllPlanets(t), 1);
		assertTrue(moon.getDegree() < 359.5, moon.toString());
		assertFalse(moon.isRetrograde(), moon.toString());
	}

	@Test
	void positionReadFromTextPrintsItsMinute() {
		// pSun(23Gem19) is 83.3166..., whose minutes times 60 fall just short of 19.
		assertEquals("23c19", Computations.getDegreeAndMinuteWithSignSymbol(PlanetDegree.resolve("pSun(23Gem19)").getDegree()));
	}

	private static Calendar plus(Calendar c, int minutes) {
		Calendar next = (Calendar) c.clone();
		next.add(Calendar.MINUTE, minutes);
		return next;
	}
}
