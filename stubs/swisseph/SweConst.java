/*
 * Stand-in for the Swiss Ephemeris Java port's constants class, which no registry serves.
 * Only the constants this program uses, with the values of the Swiss Ephemeris C library
 * (Debian package libswe2.0) that SwissEph hands the work to.
 */
package swisseph;

public class SweConst {
	public static final int SE_SUN = 0;
	public static final int SE_MOON = 1;
	public static final int SE_MERCURY = 2;
	public static final int SE_VENUS = 3;
	public static final int SE_MARS = 4;
	public static final int SE_JUPITER = 5;
	public static final int SE_SATURN = 6;
	public static final int SE_URANUS = 7;
	public static final int SE_NEPTUNE = 8;
	public static final int SE_TRUE_NODE = 11;

	public static final int SEFLG_SWIEPH = 2;
	public static final int SEFLG_SPEED = 256;

	public static final int SE_SIDM_USER = 255;
	public static final int SE_GREG_CAL = 1;
}
