/*
 * Stand-in for the Swiss Ephemeris Java port's date class, which no registry serves.
 * Only what this program calls: a Gregorian date with a fractional universal-time hour,
 * turned into a Julian day number by the C library's swe_julday (Debian package libswe2.0).
 */
package swisseph;

public class SweDate {
	private final double julDay;

	public SweDate(int year, int month, int day, double hour) {
		julDay = SwissEph.lib().swe_julday(year, month, day, hour, SweConst.SE_GREG_CAL);
	}

	public double getJulDay() {
		return julDay;
	}
}
