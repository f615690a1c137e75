package telbetor;

/**
 * Identifiers of the planets and of special points like Asc, Mc and the house cusps.
 */
public interface PlanetName {
	public static final int SUN = 0;
	public static final int MOON = 1;
	public static final int MERCURY = 2;
	public static final int VENUS = 3;
	public static final int MARS = 4;
	public static final int JUPITER = 5;
	public static final int SATURN = 6;
	public static final int URANUS = 7;
	public static final int NEPTUNE = 8;
	public static final int RAHU = 11;
	public static final int KETU = 12;

	public static final int NEW_MOON = 214;
	public static final int FULL_MOON = 215;
	public static final int ASC = 201;
	public static final int MC = 210;
	public static final int PLUTO = 9;

	// house cusps
	public static final int II = 202;
	public static final int III = 203;
	public static final int IV = 204;
	public static final int V = 205;
	public static final int VI = 206;
	public static final int VII = 207;
	public static final int VIII = 208;
	public static final int IX = 209;
	public static final int XI = 211;
	public static final int XII = 212;

	public static final int DUMMY = -99;
}
