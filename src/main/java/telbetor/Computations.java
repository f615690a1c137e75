/*
 * Turns calendar instants into zodiac longitudes through the Swiss Ephemeris, then reads signs,
 * rulers, navamsas, midpoints and progressions from those longitudes. The Calendar-taking compute
 * methods turn the calendar into a Julian day with convertDate and ask the shared swissEph
 * instance for a body position or house cusps. The list builders wrap each degree in a
 * PlanetDegree and then mark retrograde motion by sampling the same body an hour later.
 * computePlanet and computeNode both write into the one static pos buffer, and getAyanamsa sets
 * the sidereal mode on swissEph before reading it, so each reading must be taken before the next
 * call. Angles are wrapped into [0, 360) by convertToCorrectDegree, and the sign helpers number
 * signs from 0 for Aries to 11 for Pisces.
 */
package telbetor;

import telbetor.analyse.Util;

import com.google.common.collect.ArrayListMultimap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import swisseph.SweConst;
import swisseph.SweDate;
import swisseph.SwissEph;

public class Computations {
	/**
	 * Error-text buffer handed to every swe_calc_ut call; the Swiss Ephemeris writes any warning
	 * or error message into it, and this class never reads or clears it.
	 */
	public static StringBuffer sbr = new StringBuffer();
	/**
	 * Output array of swe_calc_ut, shared by computePlanet and computeNode. Slot 0 holds the
	 * ecliptic longitude that both return, so a result must be read before the next ephemeris call
	 * overwrites it.
	 */
	private static double pos[] = new double[6];

	/**
	 * One ephemeris instance serves the whole class. Its data path is relative to the working
	 * directory, and the sidereal mode that getAyanamsa sets on it stays set for later calls.
	 */
	public static SwissEph swissEph = new SwissEph("../resources/ephe");
	/**
	 * Wraps any angle into [0, 360) by adding or removing whole turns: -30 gives 330, and 725
	 * gives 5. 720 first loops down to 360, which the last check turns into 0. NaN fails every
	 * comparison and comes back unchanged.
	 */
	public static double convertToCorrectDegree(double degree) {
		if (degree < 0) {
			while (degree < 0) {
				degree = degree + 360;
			}
		}

		if (degree > 360) {
			while (degree > 360) {
				degree = degree - 360;
			}
		}

		if (degree == 360)
			degree = 0;

		return degree;
	}

	public static double toRad(double deg) {
		return deg * (Math.PI / 180.0); // convert to radians

	}

	public static double toDeg(double rad) {
		return rad * (180.0 / Math.PI); // convert to degrees

	}

	/**
	 * Signs numbered 1 to 12, unlike getSign, which returns 0 to 11.
	 */
	public
	final static int[] allSigns = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12 };
	/**
	 * Sun to Neptune, the same bodies and order that computeAllPlanets asks the ephemeris for
	 * before it adds the nodes.
	 */
	public final static int[] allPlanets = new int[] {  SweConst.SE_SUN,SweConst.SE_MOON, SweConst.SE_MERCURY,
            SweConst.SE_VENUS, SweConst.SE_MARS, SweConst.SE_JUPITER,
            SweConst.SE_SATURN,
            SweConst.SE_URANUS,
            SweConst.SE_NEPTUNE, };
	// the last entry (12) is the south node
	public final static int[] allPlanetsWithNode = new int[] {  SweConst.SE_SUN,SweConst.SE_MOON, SweConst.SE_MERCURY,
        SweConst.SE_VENUS, SweConst.SE_MARS, SweConst.SE_JUPITER,
        SweConst.SE_SATURN,
        SweConst.SE_URANUS,
        SweConst.SE_NEPTUNE,SweConst.SE_TRUE_NODE,12 };
	/**
	 * Sun and Mercury to Neptune, skipping only the Moon.
	 */
	public final static int[] planetsWithoutMoon = new int[] {  SweConst.SE_SUN, SweConst.SE_MERCURY,
        SweConst.SE_VENUS, SweConst.SE_MARS, SweConst.SE_JUPITER,
        SweConst.SE_SATURN,
        SweConst.SE_URANUS,
        SweConst.SE_NEPTUNE, };
	public final static int[] planetsFromMars = new int[] { SweConst.SE_MARS,  SweConst.SE_JUPITER,
        SweConst.SE_SATURN, SweConst.SE_URANUS, SweConst.SE_NEPTUNE};
	

	/**
	 * House-cusp ids are 200 plus the cusp number, the scheme used by computeAllHouses,
	 * computeHouses and the progressed-house lists: 201 is the first cusp and 210 the tenth.
	 */
	public final static int[] houses = new int[] {201,202,203,204,205,206,207,208,209,210,211,212}; 
	/**
	 * Builds a Julian day from civil time. Seconds fold into minutes and minutes into hours, so
	 * 10:30:30 becomes hour 10.508333. The fields get no time-zone shift, so they must already be
	 * universal time for swe_calc_ut and swe_houses.
	 */
	public static double convertDate(int year, int month, int day, int hour,
			int minute, int second) {
		double _minute = minute + (double) (second) / 60.0;
		double _hour = hour + (double) (_minute) / 60.0;
		SweDate date = new SweDate(year, month, day, _hour);
		return date.getJulDay();
	}

	/**
	 * Reads the fields in the calendar's own time zone, so the calendar should be in GMT, as
	 * getBirthDate returns, for them to be universal time. Calendar months start at 0, hence the
	 * +1.
	 */
	public static double convertDate(Calendar cal) {
		return convertDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal
						.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	/**
	 * Tropical longitudes of Sun to Neptune, then the true node and its opposite point: eleven
	 * entries in this fixed order. Each entry is then checked for retrograde motion.
	 */
	public static ArrayList computeAllPlanets(Calendar cal) {
		ArrayList planets = new ArrayList();
		planets.add(new PlanetDegree(SweConst.SE_SUN, computePlanet(SweConst.SE_SUN, cal)));
		planets.add(new PlanetDegree(SweConst.SE_MOON, computePlanet(SweConst.SE_MOON, cal)));
		planets.add(new PlanetDegree(SweConst.SE_MERCURY, computePlanet(SweConst.SE_MERCURY, cal)));
		planets.add(new PlanetDegree(SweConst.SE_VENUS, computePlanet(SweConst.SE_VENUS, cal)));
		planets.add(new PlanetDegree(SweConst.SE_MARS, computePlanet(SweConst.SE_MARS, cal)));
		planets.add(new PlanetDegree(SweConst.SE_JUPITER, computePlanet(SweConst.SE_JUPITER, cal)));
		planets.add(new PlanetDegree(SweConst.SE_SATURN, computePlanet(SweConst.SE_SATURN, cal)));
		planets.add(new PlanetDegree(SweConst.SE_URANUS, computePlanet(SweConst.SE_URANUS, cal)));
		planets.add(new PlanetDegree(SweConst.SE_NEPTUNE, computePlanet(SweConst.SE_NEPTUNE, cal)));

		PlanetDegree rahu = new PlanetDegree(SweConst.SE_TRUE_NODE, computeNode(cal));
		// The point opposite the true node gets id 12 and the longitude half a turn away: a true
		// node at 350 gives 530, which wraps to 170.
		PlanetDegree ketu = new PlanetDegree(12,
				convertToCorrectDegree(rahu.getDegree() + 180));

		planets.add(rahu);
		planets.add(ketu);

		setRetrograde(planets, cal);
		return planets;

	}
	/**
	 * Sidereal version of computeAllPlanets(Calendar). The ayanamsa for this instant is subtracted
	 * from each tropical longitude and the result rewrapped, so tropical 10 with an ayanamsa of 24
	 * becomes 346. The ayanamsa is computed once, up front, and that call also sets the sidereal
	 * mode on swissEph.
	 */
	public static ArrayList computeAllPlanetsWithAyanamsa(Calendar cal,int ayanamsaType) {
		ArrayList planets = new ArrayList();
		double ayanamsa = getAyanamsa(cal,ayanamsaType);
		planets.add(new PlanetDegree(SweConst.SE_SUN,convertToCorrectDegree(computePlanet(SweConst.SE_SUN, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_MOON, convertToCorrectDegree(computePlanet(SweConst.SE_MOON, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_MERCURY, convertToCorrectDegree(computePlanet(SweConst.SE_MERCURY, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_VENUS, convertToCorrectDegree(computePlanet(SweConst.SE_VENUS, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_MARS, convertToCorrectDegree(computePlanet(SweConst.SE_MARS, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_JUPITER, convertToCorrectDegree(computePlanet(SweConst.SE_JUPITER, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_SATURN, convertToCorrectDegree(computePlanet(SweConst.SE_SATURN, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_URANUS, convertToCorrectDegree(computePlanet(SweConst.SE_URANUS, cal)-ayanamsa)));
		planets.add(new PlanetDegree(SweConst.SE_NEPTUNE, convertToCorrectDegree(computePlanet(SweConst.SE_NEPTUNE, cal)-ayanamsa)));
	
		PlanetDegree rahu = new PlanetDegree(SweConst.SE_TRUE_NODE, convertToCorrectDegree(computeNode(cal)-ayanamsa));
		// The opposite node comes from the node that is already sidereal, so it needs no second
		// subtraction.
		PlanetDegree ketu = new PlanetDegree(12,
				convertToCorrectDegree(rahu.getDegree() + 180));
	
		planets.add(rahu);
		planets.add(ketu);
	
		// The sidereal retrograde check adds the ayanamsa back before comparing, because the
		// ephemeris still returns tropical positions.
		setSiderealRetrograde(planets, cal, ayanamsa);
		return planets;
	
	}	

	/**
	 * Same eleven bodies and order as computeAllPlanets(Calendar), with the extra dynamic value
	 * passed unchanged to every PlanetDegree.
	 */
	public static ArrayList computeAllPlanets(Calendar cal, int dynamic) {
		ArrayList planets = new ArrayList();
		planets.add(new PlanetDegree(SweConst.SE_SUN, computePlanet(SweConst.SE_SUN, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MOON, computePlanet(SweConst.SE_MOON, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MERCURY, computePlanet(SweConst.SE_MERCURY, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_VENUS, computePlanet(SweConst.SE_VENUS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MARS, computePlanet(SweConst.SE_MARS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_JUPITER, computePlanet(SweConst.SE_JUPITER, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_SATURN, computePlanet(SweConst.SE_SATURN, cal), dynamic));
		planets
				.add(new PlanetDegree(SweConst.SE_URANUS, computePlanet(SweConst.SE_URANUS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_NEPTUNE, computePlanet(SweConst.SE_NEPTUNE, cal), dynamic));

		PlanetDegree rahu = new PlanetDegree(SweConst.SE_TRUE_NODE, computeNode(cal), dynamic);
		PlanetDegree ketu = new PlanetDegree(12,
				convertToCorrectDegree(rahu.getDegree() + 180), dynamic);

		planets.add(rahu);
		planets.add(ketu);

		setRetrograde(planets, cal);

		return planets;

	}
	
	/**
	 * Nine bodies, Sun to Neptune, with no nodes. The seven-argument computeAllPlanets adds the
	 * nodes itself when asked to.
	 */
	public static ArrayList computeAllPlanetsWithoutRahuKetu(Calendar cal, int dynamic) {
		ArrayList planets = new ArrayList();
		planets.add(new PlanetDegree(SweConst.SE_SUN, computePlanet(SweConst.SE_SUN, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MOON, computePlanet(SweConst.SE_MOON, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MERCURY, computePlanet(SweConst.SE_MERCURY, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_VENUS, computePlanet(SweConst.SE_VENUS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MARS, computePlanet(SweConst.SE_MARS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_JUPITER, computePlanet(SweConst.SE_JUPITER, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_SATURN, computePlanet(SweConst.SE_SATURN, cal), dynamic));
		planets
				.add(new PlanetDegree(SweConst.SE_URANUS, computePlanet(SweConst.SE_URANUS, cal), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_NEPTUNE, computePlanet(SweConst.SE_NEPTUNE, cal), dynamic));

		setRetrograde(planets, cal);

		return planets;

	}


	/**
	 * Sidereal counterpart of computeAllPlanets(Calendar, int): one ayanamsa is subtracted from
	 * every body and from the node.
	 */
	public static ArrayList computeAllPlanetsWithAyanamsa(Calendar cal, int dynamic,int ayanamsaType) {
		ArrayList planets = new ArrayList();
		double ayanamsa = getAyanamsa(cal,ayanamsaType);
		planets.add(new PlanetDegree(SweConst.SE_SUN, convertToCorrectDegree(computePlanet(SweConst.SE_SUN, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MOON, convertToCorrectDegree(computePlanet(SweConst.SE_MOON, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MERCURY, convertToCorrectDegree(computePlanet(SweConst.SE_MERCURY, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_VENUS,convertToCorrectDegree( computePlanet(SweConst.SE_VENUS, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_MARS, convertToCorrectDegree(computePlanet(SweConst.SE_MARS, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_JUPITER, convertToCorrectDegree(computePlanet(SweConst.SE_JUPITER, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_SATURN, convertToCorrectDegree(computePlanet(SweConst.SE_SATURN, cal)-ayanamsa), dynamic));
		planets
				.add(new PlanetDegree(SweConst.SE_URANUS, convertToCorrectDegree(computePlanet(SweConst.SE_URANUS, cal)-ayanamsa), dynamic));
		planets.add(new PlanetDegree(SweConst.SE_NEPTUNE,convertToCorrectDegree( computePlanet(SweConst.SE_NEPTUNE, cal)-ayanamsa), dynamic));

		PlanetDegree rahu = new PlanetDegree(SweConst.SE_TRUE_NODE, convertToCorrectDegree(computeNode(cal)-ayanamsa), dynamic);
		PlanetDegree ketu = new PlanetDegree(12,
				convertToCorrectDegree(rahu.getDegree() + 180), dynamic);

		planets.add(rahu);
		planets.add(ketu);

		setSiderealRetrograde(planets, cal, ayanamsa);

		return planets;

	}
	
	
	/**
	 * Appends the ascendant as id 201 and the midheaven as id 210 after the eleven bodies, for
	 * thirteen entries. Each angle comes from its own swe_houses call.
	 */
	public static ArrayList computeAllPlanets(Calendar cal,double longitude,double latitude,int houseSystem) {
		ArrayList planets = computeAllPlanets(cal);
		planets.add(new PlanetDegree(201,computeASC(cal,longitude,latitude,houseSystem)));
		planets.add(new PlanetDegree(210,computeMC(cal,longitude,latitude,houseSystem)));
		return planets;
	}
	
	/**
	 * As the four-argument form, with dynamic carried on every entry. The angles are added after
	 * the retrograde pass, so they are not run through that check.
	 */
	public static ArrayList computeAllPlanets(Calendar cal, double longitude,
			double latitude, int houseSystem, int dynamic) {
		ArrayList planets = computeAllPlanets(cal, dynamic);
		planets.add(new PlanetDegree(201, computeASC(cal,longitude, latitude,
				houseSystem), dynamic));
		planets.add(new PlanetDegree(210, computeMC(cal,longitude, latitude,
				houseSystem), dynamic));
		return planets;
	}

	/**
	 * Builds a chart from a single swe_houses call. Cusp 1 is added as id 201 and cusp 10 as id
	 * 210; cusps 2, 3, 5 and 6 are added only when allHouses is set, and the two nodes only when
	 * node is set. Entries therefore come in the order planets, angles, optional cusps, optional
	 * nodes. houseSystem is the last parameter here, unlike in the other overloads.
	 */
	public static ArrayList computeAllPlanets(Calendar cal, double longitude,
			double latitude, int dynamic, boolean allHouses, boolean node,
			int houseSystem) {
		
		ArrayList planets = computeAllPlanetsWithoutRahuKetu(cal, dynamic);
		double[] houses = computeHouses(cal, longitude,latitude,houseSystem);
		planets.add(new PlanetDegree(201, houses[1], dynamic));
		planets.add(new PlanetDegree(210, houses[10], dynamic));
		if(allHouses) {
			planets.add(new PlanetDegree(202, houses[2], dynamic));
			planets.add(new PlanetDegree(203, houses[3], dynamic));
			planets.add(new PlanetDegree(205, houses[5], dynamic));
			planets.add(new PlanetDegree(206, houses[6], dynamic));
		}
		
		if (node) {
			PlanetDegree rahu = new PlanetDegree(SweConst.SE_TRUE_NODE, computeNode(cal), dynamic);
			PlanetDegree ketu = new PlanetDegree(12,
					convertToCorrectDegree(rahu.getDegree() + 180), dynamic);

			// The nodes are built after the planet list has been checked, so each one gets its own
			// retrograde test.
			setRetrograde(cal, rahu);
			setRetrograde(cal, ketu);
			planets.add(rahu);
			planets.add(ketu);

		}

		return planets;

	}

	public static double computeNode(Calendar cal) {
		return computeNode(convertDate(cal));
	}


	/**
	 * Returns the longitude of the body at the calendar's instant, wrapped to [0, 360). The id
	 * goes straight to swe_calc_ut, so it must be a Swiss Ephemeris body id. setRetrograde and the
	 * list builders take the opposite node (12) from computeNode instead of passing it here.
	 */
	public static double computePlanet(int planetName, Calendar cal) {
		swissEph.swe_calc_ut(convertDate(cal), planetName,
				SweConst.SEFLG_SWIEPH, pos, sbr);
		return convertToCorrectDegree(pos[0]);
	}

	/**
	 * Positions for the given ids, in the given order, each passed straight to computePlanet and
	 * then checked for retrograde motion. An empty array gives an empty list.
	 */
	public static ArrayList computePlanets(int[] planetNames, Calendar cal) {
		ArrayList planets = new ArrayList();
		for (int i = 0; i < planetNames.length; i++) {
			planets
					.add(new PlanetDegree(planetNames[i], computePlanet(planetNames[i], cal)));
		}
		setRetrograde(planets, cal);
		return planets;
	}

	/**
	 * As above, with dynamic carried on every entry.
	 */
	public static ArrayList computePlanets(int[] planetNames, Calendar cal, int dynamic) {
		ArrayList planets = new ArrayList();
		for (int i = 0; i < planetNames.length; i++) {
			planets
					.add(new PlanetDegree(planetNames[i], computePlanet(planetNames[i], cal), dynamic));
		}
		setRetrograde(planets, cal);
		return planets;
	}

	/**
	 * Converts the calendar with convertDate, then delegates to the Julian-day form.
	 */
	public static double computeASC(Calendar cal, double longitude,
			double latitude, int houseSystem) {
		double day = convertDate(cal);
		return computeASC(day, longitude, latitude, houseSystem);
	}

	public static double computeMC(Calendar cal, double longitude,
			double latitude, int houseSystem) {
		double day = convertDate(cal);
		return computeMC(day, longitude, latitude, houseSystem);
	}

	/**
	 * Reuses the shared pos buffer with SE_TRUE_NODE; d is a Julian day in universal time.
	 */
	public static double computeNode(double d) {
		swissEph
				.swe_calc_ut(d, SweConst.SE_TRUE_NODE, SweConst.SEFLG_SWIEPH, pos, sbr);
		return convertToCorrectDegree(pos[0]);
	}

	/**
	 * swe_houses takes latitude before longitude, the reverse of this method's parameters, and
	 * fills ascmc with the angles; index 0 is the ascendant. The zero flag asks for tropical
	 * positions, and the cusp array is discarded.
	 */
	public static double computeASC(double day, double longitude,
			double latitude, int houseSystem) {
		double[] ascmc = new double[10];
		swissEph.swe_houses(day, 0, latitude, longitude,
				houseSystem, new double[13], ascmc);
		return ascmc[0];
	}

	/**
	 * Same call as computeASC, but it reads index 1 of ascmc, the midheaven. Getting both angles
	 * this way runs swe_houses twice.
	 */
	public static double computeMC(double day, double longitude,
			double latitude, int houseSystem) {
		double[] ascmc = new double[10];
		swissEph.swe_houses(day, 0, latitude, longitude,
				houseSystem, new double[13], ascmc);
		return ascmc[1];
	}

	public static double[] computeHouses(Calendar cal, double longitude,
			double latitude, int houseSystem) {
		double day = convertDate(cal);
		return computeHouses(day, longitude, latitude, houseSystem);
	}

	/**
	 * Returns the 13-slot cusp array from swe_houses. Cusps are read from index 1 for the first to
	 * index 12 for the twelfth; index 0 is not a cusp. houseSystem is the Swiss Ephemeris
	 * house-system code.
	 */
	public static double[] computeHouses(double day, double longitude,
			double latitude, int houseSystem) {
		double[] houses = new double[13];
		swissEph.swe_houses(day, 0, latitude, longitude,
				houseSystem, houses, new double[10]);
		return houses;
	}

	/**
	 * Computes all twelve cusps and keeps one. house must be 1 to 12 to name a cusp, and any value
	 * outside 0 to 12 throws ArrayIndexOutOfBoundsException.
	 */
	public static double computeHouse(Calendar cal, int house, double longitude,
			double latitude, int houseSystem) {
		double day = convertDate(cal);
		double[] houses = new double[13];
		swissEph.swe_houses(day, 0, latitude, longitude,
				houseSystem, houses, new double[10]);
		return houses[house];
	}

	/**
	 * Sets swissEph's sidereal mode to type, then reads the ayanamsa for the instant; the mode
	 * stays set for later calls. User mode is refused with a RuntimeException. For the other modes
	 * the library ignores the two -1 arguments.
	 */
	public static double getAyanamsa(Calendar date, int type) {
		if (type == SweConst.SE_SIDM_USER)
			throw new RuntimeException(
					"The option SweConst.SE_SIDM_USER is not supported by the function Computations.getAyanamsa(Calendar date, int type)");
		swissEph.swe_set_sid_mode(type, -1, -1);
		return swissEph.swe_get_ayanamsa_ut(convertDate(date));

	}

	/**
	 * Accepts either cusp ids above 200 or plain cusp numbers: 205 and 5 both give id 205 with
	 * cusp 5's longitude. Every entry must map to an index no higher than 12, or the read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList computeHouses(int[] houseNames, Calendar cal,
			double longitude, double latitude, int houseSystem) {
		double[] houses = computeHouses(cal, longitude, latitude, houseSystem);
		ArrayList housesList = new ArrayList();
		for (int i = 0; i < houseNames.length; i++) {
			PlanetDegree house = null;
			if (houseNames[i] > 200) {
				house = new PlanetDegree(houseNames[i], houses[houseNames[i] - 200]);
			} else {

				house = new PlanetDegree(houseNames[i] + 200, houses[houseNames[i]]);
			}
			housesList.add(house);
		}
		return housesList;
	}

	/**
	 * Same id mapping as computeHouses(int[], ...). The cusps come from the tropical swe_houses
	 * call, and the ayanamsa for the same instant is subtracted from each one before rewrapping.
	 */
	public static ArrayList computeHousesWithAyanamsa(int[] houseNames, Calendar cal,
			double longitude, double latitude, int houseSystem, int ayanamsaType) {
		double[] houses = computeHouses(cal, longitude, latitude, houseSystem);
		double ayanamsa = getAyanamsa(cal,ayanamsaType);
		ArrayList housesList = new ArrayList();
		for (int i = 0; i < houseNames.length; i++) {
			PlanetDegree house = null;
			if (houseNames[i] > 200) {
				house = new PlanetDegree(houseNames[i], convertToCorrectDegree(houses[houseNames[i] - 200]-ayanamsa));
			} else {

				house = new PlanetDegree(houseNames[i] + 200, convertToCorrectDegree(houses[houseNames[i]]-ayanamsa));
			}
			housesList.add(house);
		}
		return housesList;
	}

	/**
	 * All twelve cusps in order, as ids 201 to 212.
	 */
	public static ArrayList computeAllHouses(Calendar cal, double longitude,
			double latitude, int houseSystem) {
		double[] houses = computeHouses(cal, longitude, latitude, houseSystem);
		ArrayList housesList = new ArrayList();
		for (int i = 1; i < 13; i++) {
			housesList.add(new PlanetDegree(i + 200, houses[i]));
		}
		return housesList;
	}

	/**
	 * houseNames here are plain cusp numbers 1 to 12, turned into ids by adding 200; an id such as
	 * 201 would index past the array. Every entry carries dynamic 1.
	 */
	public static ArrayList computeProgressedHouses(int[] houseNames,
			Calendar birthDate, Calendar progDate, double longitude,
			double latitude, int houseSystem) {
		
		double[] houses = computeProgressedHouses(birthDate, progDate, longitude,
				latitude, houseSystem);
		ArrayList housesList = new ArrayList();
		for(int i=0;i<houseNames.length;i++) {
			housesList.add(new PlanetDegree(houseNames[i]+200, houses[houseNames[i]],1));	
		}
		return housesList;
	}

	/**
	 * Counts whole days from birth to progDate and interpolates the ascendant across the next day.
	 * prev is birth plus those whole days and next is one day later; the angle's motion over that
	 * day is spread linearly by elapsed time. With birth at midnight and progDate ten days and six
	 * hours later, prev is day ten and the fraction is 0.25, so an ascendant moving from 100 to
	 * 101 gives 100.25.
	 */
	public static double computeProgressedASC(Calendar birthDate,
			Calendar progDate, double longitude, double latitude,
			int houseSystem) {
		int diffdays = calendarDiffDays(birthDate, progDate);
		Calendar prev = (Calendar) birthDate.clone();
		prev.add(Calendar.DATE, diffdays);
		Calendar next = (Calendar) prev.clone();
		next.add(Calendar.DATE, 1);
		double asc1 = computeASC(prev, longitude, latitude, houseSystem);
		double asc2 = computeASC(next, longitude, latitude, houseSystem);
		// Wrapping the difference keeps motion across 0 Aries forward: 359.5 to 0.5 gives 1, not
		// -359. The angle must advance less than a full turn in that day.
		double diff = convertToCorrectDegree(asc2 - asc1);
		long diffTime = progDate.getTime().getTime()
				- prev.getTime().getTime();
		// The day length is measured between the two instants rather than taken as a constant, so
		// a day stretched or shortened by a zone change in the calendar still scales the fraction
		// by its real length.
		long day = next.getTime().getTime() - prev.getTime().getTime();
		double adjust = (double) diffTime / (double) day * diff;
		return convertToCorrectDegree(asc1 + adjust);

	}

	/**
	 * Same interpolation as computeProgressedASC, applied to the midheaven.
	 */
	public static double computeProgressedMC(Calendar birthDate,
			Calendar progDate, double longitude, double latitude,
			int houseSystem) {
		int diffdays = calendarDiffDays(birthDate, progDate);
		Calendar prev = (Calendar) birthDate.clone();
		prev.add(Calendar.DATE, diffdays);
		Calendar next = (Calendar) prev.clone();
		next.add(Calendar.DATE, 1);
		double mc1 = computeMC(prev, longitude, latitude, houseSystem);
		double mc2 = computeMC(next, longitude, latitude, houseSystem);
		double diff = convertToCorrectDegree(mc2 - mc1);
		long diffTime = progDate.getTime().getTime()
				- prev.getTime().getTime();
		long day = next.getTime().getTime() - prev.getTime().getTime();
		double adjust = (double) diffTime / (double) day * diff;
		return convertToCorrectDegree(mc1 + adjust);

	}
	
	/**
	 * Interpolates all twelve cusps the same way, one at a time, and returns the first day's array
	 * updated in place. Index 0 keeps whatever swe_houses left there.
	 */
	public static double[] computeProgressedHouses(Calendar birthDate,
			Calendar progDate, double longitude, double latitude,
			int houseSystem) {
		int diffdays = calendarDiffDays(birthDate, progDate);
		Calendar prev = (Calendar) birthDate.clone();
		prev.add(Calendar.DATE, diffdays);
		Calendar next = (Calendar) prev.clone();
		next.add(Calendar.DATE, 1);
		double[] houses1 = computeHouses(prev, longitude, latitude, houseSystem);
		double[] houses2 = computeHouses(next, longitude, latitude, houseSystem);
		// The elapsed-time fraction is the same for every cusp; only each cusp's daily motion
		// differs.
		for (int i = 1; i <= 12; i++) {
			double diff = convertToCorrectDegree(houses2[i]
					- houses1[i]);
			long diffTime = progDate.getTime().getTime()
					- prev.getTime().getTime();
			long day = next.getTime().getTime() - prev.getTime().getTime();
			double adjust = (double) diffTime / (double) day * diff;
			houses1[i] = convertToCorrectDegree(houses1[i] + adjust);
		}
		return houses1;
	}

	/**
	 * Single-cusp form. Each of the two days runs a full swe_houses call and keeps one cusp.
	 */
	public static double computeProgressedHouse(Calendar birthDate,
			Calendar progDate, int house, double longitude, double latitude,
			int houseSystem) {
		int diffdays = calendarDiffDays(birthDate, progDate);
		Calendar prev = (Calendar) birthDate.clone();
		prev.add(Calendar.DATE, diffdays);
		Calendar next = (Calendar) prev.clone();
		next.add(Calendar.DATE, 1);
		double house1 = computeHouse(prev, house, longitude, latitude, houseSystem);
		double house2 = computeHouse(next, house, longitude, latitude, houseSystem);
		double diff = convertToCorrectDegree(house2
				- house1);
		long diffTime = progDate.getTime().getTime()
				- prev.getTime().getTime();
		long day = next.getTime().getTime() - prev.getTime().getTime();
		double adjust = (double) diffTime / (double) day * diff;
		house1 = convertToCorrectDegree(house1 + adjust);
		return house1;
	}

	/**
	 * Progressed cusps as ids 201 to 212, each carrying dynamic 1.
	 */
	public static ArrayList<PlanetDegree> computeProgressedHousesAsList(Calendar birthDate, Calendar progDate,
		double longitude, double latitude, int houseSystem) {
		double[] houses = 
			computeProgressedHouses(birthDate, progDate, longitude, latitude, houseSystem);
		ArrayList<PlanetDegree> houseList = new ArrayList<PlanetDegree>();
		for (int i = 1; i <= 12; i++) {
			houseList.add(new PlanetDegree(i+200, houses[i],1));
		}
		return houseList;
	}
	
	/**
	 * The ayanamsa is taken at progDate, not at the day the cusps were interpolated from, and is
	 * then subtracted from every progressed cusp.
	 */
	public static ArrayList computeProgressedHousesWithAyanamsa(Calendar birthDate,
			Calendar progDate, double longitude, double latitude,
			int houseSystem, int ayanamsaType) {
		double ayanamsa = getAyanamsa(progDate,ayanamsaType);
		double[] houses = 
			computeProgressedHouses(birthDate, progDate, longitude, latitude, houseSystem);
		ArrayList houseList = new ArrayList();
		for (int i = 1; i <= 12; i++) {
			houseList.add(new PlanetDegree(i+200, convertToCorrectDegree(houses[i]-ayanamsa)));
		}
		return houseList;
	}

	/**
	 * Formats as the degree within the sign, a three-letter sign, then two-digit minutes: 45.5
	 * gives "15Tau30". Minutes are truncated, not rounded, past a 1e-9 allowance for float error,
	 * so text read by resolveDegreeAndMinute prints back the same. Degrees of 360 or more, or of
	 * -30 or less, give the sign text "OOO" and a stack dump.
	 */
	public static String getDegreeAndMinute(double degree) {
		int integerPart = 0;
		double decimalPart = 0;
		integerPart = (int) degree;
		decimalPart = degree - integerPart;
		int minute = (int) (decimalPart * 60 + 1e-9);
		String minuteStr = "" + minute;
		if (minute < 10)
			minuteStr = "0" + minute;
		int signDeg = integerPart % 30;
		int signNum = integerPart / 30;
		String str = getSignName(signNum);
		if (str.equalsIgnoreCase("OOO")) {
			System.out.println("degree = " + degree);
			Thread.dumpStack();
		}
		return signDeg + str + minuteStr;
	}

	/**
	 * Gives the degree within the sign and two-digit minutes, joined by a dot: 45.5 gives "15.30".
	 * Minutes are truncated with no 1e-9 allowance, and the sign is dropped, so
	 * resolveDegreeAndMinute cannot read this text back.
	 */
	public static String getDegreeAndMinuteWithoutSign(double degree) {
		int integerPart = 0;
		double decimalPart = 0;
		integerPart = (int) degree;
		decimalPart = degree - integerPart;
		int minute = (int) (decimalPart * 60);
		int signDeg = integerPart % 30;
		String minuteStr = "" + minute;
		if (minute < 10)
			minuteStr = "0" + minute;
		return signDeg + "." + minuteStr;
	}

	/**
	 * Like getDegreeAndMinute, but uses the one-letter string from getSignFontSymbol in place of
	 * the sign name. Any negative degree gives an empty string.
	 */
	public static String getDegreeAndMinuteWithSignSymbol(double degree) {
		if (degree < 0)
			return "";
		int integerPart = 0;
		double decimalPart = 0;
		integerPart = (int) degree;
		decimalPart = degree - integerPart;
		int minute = (int) (decimalPart * 60 + 1e-9);
		String minuteStr = "" + minute;
		if (minute < 10)
			minuteStr = "0" + minute;
		int signDeg = integerPart % 30;
		int signNum = integerPart / 30;
		String str = getSignFontSymbol(signNum);
		if (str.equalsIgnoreCase("OOO")) {
			System.out.println("degree = " + degree);
			Thread.dumpStack();
		}
		return signDeg + str + minuteStr;
	}
	
	/**
	 * Parses the text getDegreeAndMinute writes: one or two degree digits, a three-letter sign
	 * name, then minutes. "15Tau30" gives 1 x 30 + 15 + 30/60 = 45.5. "5Ari07" takes a single
	 * digit because its second character is a letter. An unknown sign name counts as sign -1, and
	 * minutes go through parseDouble, so they may be fractional.
	 */
	public static double resolveDegreeAndMinute(String txt) {
		String signDegTxt = "";
		if (Character.isDigit(txt.charAt(1))) {
			signDegTxt = txt.substring(0, 2);

		} else {
			signDegTxt = txt.substring(0, 1);

		}
		int signDeg = Integer.parseInt(signDegTxt);
		String signTxt = txt.substring(signDegTxt.length(), signDegTxt.length()+3);
		int signNum = getSignNumber(signTxt);
		String minuteTxt = txt.substring(signDegTxt.length()+3);
		double minute = Double.parseDouble(minuteTxt);
		double degree = signNum * 30 + signDeg + (double) minute / 60;

		return degree;
	}

	/**
	 * The cast applies to degree before the division, so 45.7 becomes 45 and then sign 1. Input
	 * should lie in [0, 360). A value of 360 or more gives 12 or higher, and 12 prints the degree
	 * and a stack trace but is still returned.
	 */
	public static int getSign(double degree) {

		int sign = (int) degree / 30;
		if (sign == 12) {
			System.err.println("Degree " + degree);
			Thread.dumpStack();
		}

		return sign ;
	}
	
	/**
	 * Sign and navamsa sign of one longitude, in that order.
	 */
	public static int[] getSigns(double degree) {
		
		int[] signs = new int[]{getSign(degree),getNavamsa(degree)};
		
		return signs;
	}

	/**
	 * Fills four slots in order: sign ruler, navamsa ruler, alternate sign ruler, alternate
	 * navamsa ruler. A slot stays -1 when that ruler is absent or repeats an earlier slot. At 310
	 * the sign is 10 and the navamsa sign is 9, giving Saturn, -1, Uranus, -1: the navamsa's ruler
	 * is Saturn again, and sign 9 has no alternate.
	 */
	public static int[] getRulers(double degree) {
		int[] rulers = new int[] { -1, -1, -1, -1 };
		int sign = getSign(degree);
		int nvmsa = getNavamsa(degree);
		int signRuler = getSignRuler(sign);
		int alternateSignRuler = getAlternateRuler(sign);
		int nvmsaRuler = getSignRuler(nvmsa);
		int alternateNvmsaRuler = getAlternateRuler(nvmsa);
		rulers[0] = signRuler;
		if (signRuler != nvmsaRuler)
			rulers[1] = nvmsaRuler;
		if (alternateSignRuler != -1 && (alternateSignRuler != rulers[0])
				&& (alternateSignRuler != rulers[1]))
			rulers[2] = alternateSignRuler;
		if (alternateNvmsaRuler != -1 && (alternateNvmsaRuler != rulers[0])
				&& (alternateNvmsaRuler != rulers[1])
				&& (alternateNvmsaRuler != rulers[2]))
			rulers[3] = alternateNvmsaRuler;
		return rulers;
	}

	/**
	 * Same rulers and order as getRulers, without the -1 gaps or repeats, so 310 gives Saturn then
	 * Uranus.
	 */
	public static List<Integer> getRulersList(double degree) {
		List<Integer> list = new ArrayList<Integer>();
		int sign = getSign(degree);
		int nvmsa = getNavamsa(degree);
		int signRuler = getSignRuler(sign);
		int alternateSignRuler = getAlternateRuler(sign);
		int nvmsaRuler = getSignRuler(nvmsa);
		int alternateNvmsaRuler = getAlternateRuler(nvmsa);
		list.add(signRuler);
		if (signRuler != nvmsaRuler)
			list.add(nvmsaRuler);
		if (alternateSignRuler != -1 && (!list.contains(alternateSignRuler)))
			list.add(alternateSignRuler);
		if (alternateNvmsaRuler != -1 && (!list.contains(alternateNvmsaRuler)))
			list.add(alternateNvmsaRuler);
		return list;
	}
	
	/**
	 * Collects the rulers of the sign at the degree and of the signs 6 degrees either side, so a
	 * point near a sign boundary also gets the neighbouring sign's rulers. At 28 the checks reach
	 * 22 and 34, giving Mars and Venus. The set has no order.
	 */
	public static Set<Integer> getSignRulersWithOrb(double degree) {
		HashSet<Integer> rlrs = new HashSet<Integer>();
		rlrs.addAll(getSignRulersList(degree));
		rlrs.addAll(getSignRulersList(convertToCorrectDegree(degree-6)));
		rlrs.addAll(getSignRulersList(convertToCorrectDegree(degree+6)));
		return rlrs;
	}
	

	/**
	 * Signs at the degree and 6 degrees either side, wrapped around 0: 2 gives 11 (from 356) and
	 * 0. The 12-degree span means one or two entries.
	 */
	public static Set<Integer> getSignsWithOrb(double degree) {
		HashSet<Integer> signs = new HashSet<Integer>();
		
		signs.add(getSign(degree));
		signs.add(getSign(convertToCorrectDegree(degree-6)));
		signs.add(getSign(convertToCorrectDegree(degree+6)));
		return signs;
	}
	
	/**
	 * Two slots: the traditional ruler, then the alternate ruler or -1. Only signs 10 and 11 fill
	 * the second slot.
	 */
	public static int[] getSignRulers(double degree) {
		int[] rulers = new int[] { -1, -1};
		int sign = getSign(degree);
		int signRuler = getSignRuler(sign);
		int alternateSignRuler = getAlternateRuler(sign);
		rulers[0] = signRuler;
		if (alternateSignRuler != -1)
			rulers[1] = alternateSignRuler;
		return rulers;
	}

	
	/**
	 * getSignRulers without the -1 placeholder.
	 */
	public static Set<Integer> getSignRulersAsSet(double degree) {
		int[] rlrs =getSignRulers(degree);
		Set<Integer> set=new HashSet<Integer>();
		for (int rlr : rlrs) {
			if(rlr!=-1)
				set.add(rlr);
		}
		return set;
	}

	public static int getRuler(double degree) {
		int sign = getSign(degree);

		return getSignRuler(sign);
	}
	
	/**
	 * Traditional ruler first, then the alternate ruler if the sign has one, so the list has one
	 * or two entries.
	 */
	public static List<Integer> getSignRulersList(double degree) {
		List<Integer> list = new ArrayList<Integer>();
		int sign = getSign(degree);
		int signRuler = getSignRuler(sign);
		int alternateSignRuler = getAlternateRuler(sign);
		list.add(signRuler);
		if (alternateSignRuler != -1)
			list.add(alternateSignRuler);
		return list;

	}



	/**
	 * Ruler of the navamsa sign, then its alternate, or -1 when the navamsa sign has none.
	 */
	public static int[] getNavamsaRulers(double degree) {
		int[] rulers = new int[] { -1, -1 };
		int navamsa = getNavamsa(degree);
		int navamsaRuler = getNavamsaRuler(degree);
		int alternateNavamsaRuler = getAlternateRuler(navamsa);
		rulers[0] = navamsaRuler;
		if (alternateNavamsaRuler != -1)
			rulers[1] = alternateNavamsaRuler;
		return rulers;

	}

	/**
	 * An int argument picks the int overload below, which takes a sign number. getSignRuler(4) is
	 * therefore Leo's ruler, while getSignRuler(4.0) is the ruler of 4 degrees Aries.
	 */
	public static int getSignRuler(double degree) {
		return getSignRuler(getSign(degree));

	}

	/**
	 * Second ruler for the two signs that have one; every other sign, and any out-of-range value,
	 * gives -1.
	 */
	public static int getAlternateRuler(int sign) {
		//Aquarius
		if (sign == 10)
			return SweConst.SE_URANUS;
		//Pisces
		if (sign == 11)
			return SweConst.SE_NEPTUNE;
		return -1;

	}

	/**
	 * 
	 * @param sign
	 *            - 0 to 11, 0 being aries
	 * @return the traditional ruler of the sign, or -1000 for an unknown sign
	 */
	public static int getSignRuler(int sign) {
		// The checks cover each of 0 to 11 once. Any other value prints a message to standard
		// error before returning.
		if (sign == 0 || sign == 7)
			return SweConst.SE_MARS;
		if (sign == 1 || sign == 6)
			return SweConst.SE_VENUS;
		if (sign == 2 || sign == 5)
			return SweConst.SE_MERCURY;
		if (sign == 3)
			return SweConst.SE_MOON;
		if (sign == 4)
			return SweConst.SE_SUN;
		//Sagittarius,Pisces
		if (sign == 8 || sign == 11)
			return SweConst.SE_JUPITER;
		if (sign == 9 || sign == 10)
			return SweConst.SE_SATURN;
		System.err.println("Unknown sign " + sign);
		return -1000;
	}
	
	
	/**
	 * Any id other than Sun to Neptune rules no sign and gives an empty set.
	 */
	public static Set<Integer> getSignsForRulerAsSet(int planet) {
		HashSet<Integer> set = new HashSet<Integer>();
		for (int p : getSignsForRuler(planet)) {
			set.add(p);
		}
		return set;
	}

	/**
	 * Each pair below shares one ruler in getSignRuler. Values outside 0 to 11 also fall through
	 * to -1.
	 */
	public static int getCoSign(int sign) {
//		0 - Zodiacal Aries.
//		1 - Taurus.
//		2 - Gemini.
//		3 - Cancer.
//		4 - Leo.
//		5 - Virgo.
//		6 - Libra.
//		7 - Scorpio.
//		8 - Sagittarius.
//		9 - Capricorn.
//		10 - Aquarius.
//		11 - Pisces

		switch (sign) {
		case 0: return 7;
		case 7: return 0;
		case 1: return 6;
		case 6: return 1;
		case 2: return 5;
		case 5: return 2;
		case 8: return 11;
		case 11: return 8;
		case 9: return 10;
		case 10: return 9;
		}
		//Cancer and Leo have no co-sign
		
		return -1;
	}
	/**
	 * 
	 * @param planet
	 *            - the ruling planet
	 * @return the signs (0 to 11) ruled by the planet, empty for any other id
	 */
	public static int[] getSignsForRuler(int planet) {
		
		// Fresh arrays are built on every call, so a caller can change the result without
		// affecting later calls. Signs 10 and 11 appear under both their traditional and their
		// alternate ruler, matching getSignRuler together with getAlternateRuler.
		int[] marsSigns = new int[] { 0, 7 };
		int[] venusSigns = new int[] { 1, 6 };
		int[] mercurySigns = new int[] { 2, 5 };
		int[] moonSign = new int[] { 3 };
		int[] sunSign = new int[] { 4 };
		//Sagittarius,Pisces
		int[] jupiterSigns = new int[] { 8, 11 };
		int[] saturnSigns = new int[] { 9, 10 };
		int[] uranusSign = new int[] { 10 };
		int[] neptuneSign = new int[] { 11 };
		switch (planet) {
		case SweConst.SE_SUN:
			return sunSign;
		case SweConst.SE_MOON:
			return moonSign;
		case SweConst.SE_MERCURY:
			return mercurySigns;
		case SweConst.SE_VENUS:
			return venusSigns;
		case SweConst.SE_MARS:
			return marsSigns;
		case SweConst.SE_JUPITER:
			return jupiterSigns;
		case SweConst.SE_SATURN:
			return saturnSigns;
		case SweConst.SE_URANUS:
			return uranusSign;
		case SweConst.SE_NEPTUNE:
			return neptuneSign;
		
		}

		
		return new int[0];
	}
	
	

	/**
	 * Traditional ruler of the navamsa sign; no alternate is considered.
	 */
	public static int getNavamsaRuler(double degree) {

		return getSignRuler(getNavamsa(degree));
	}
	
	/**
	 * Moves each body to the first degree of its navamsa sign, keeping its name and mapping
	 * dynamic through getNavamsaDynamic: a body at 45.5, whose navamsa sign is 1, becomes 30.
	 * Input order is kept and the input list is not changed.
	 */
	public static ArrayList computeNavamsas(ArrayList plnts) {
		ArrayList navamsas = new ArrayList();
		for (Iterator ite = plnts.iterator(); ite.hasNext();) {
			PlanetDegree pd = (PlanetDegree) ite.next();
			int navamsa = getNavamsa(pd.getDegree());
			navamsas.add(new PlanetDegree(pd.getName(), navamsa*30,
					getNavamsaDynamic(pd.getDynamic())));
		}
		return navamsas;
	}

	/**
	 * 0, 1 and 2 map to 3, 4 and 5; any other value gives -1.
	 */
	public static int getNavamsaDynamic(int dynamic) {
		if (dynamic == 0)
			return 3;
		if (dynamic == 1)
			return 4;
		if (dynamic == 2)
			return 5;

		return -1;
	}

	/**
	 * Splits each sign into nine parts of 3 degrees 20 minutes, counted from a start sign set by
	 * the sign. Signs 0, 4 and 8 start at 0; signs 1, 5 and 9 at 9; signs 2, 6 and 10 at 6; signs
	 * 3, 7 and 11 at 3; counts past 11 wrap. At 45.5 the sign is 1 and the remainder 15.5 falls in
	 * part 4, so 4 + 9 = 13 wraps to 1.
	 */
	public static int getNavamsa(double degree) {
		int sign = getSign(degree);
		degree = degree % 30;
		// The 1e-9 keeps a boundary read back in whole minutes (93°20' is 93.3333..., whose
		// remainder falls a hair short of 3°20') in the navamsa it starts.
		int navamsa_no = (int) (degree / (10.0 / 3) + 1e-9);
		if (sign == 1 || sign == 5 || sign == 9)
			navamsa_no += 9;
		if (sign == 2 || sign == 6 || sign == 10)
			navamsa_no += 6;
		if (sign == 3 || sign == 7 || sign == 11)
			navamsa_no += 3;
		if (navamsa_no > 11)
			navamsa_no = navamsa_no % 12;
		return navamsa_no;
	}

	/**
	 * Splits each sign into 150 parts of 12 minutes, numbered from 1, with signs counted from 1
	 * here. Signs 1, 4, 7 and 10 count forward, signs 2, 5, 8 and 11 count back from 150, and
	 * signs 3, 6, 9 and 12 start at part 76 and wrap to 1 after 150. At 45.5 the sign is 2 and the
	 * remainder is 930 minutes: 930 / 12 is 77, plus one gives 78, and the backward count gives
	 * 73.
	 */
	public static int getNadyamsa(double degree) {
		int sign = getSign(degree) + 1;
		degree = degree % 30;
		int integerPart = 0;
		double decimalPart = 0;
		integerPart = (int) degree;
		decimalPart = degree - integerPart;
		int minute = (int) (decimalPart * 60);
		int minutes = integerPart * 60 + minute;
		int nadyamsa = (int) (minutes / 12);
		if (minutes % 12 >= 0)
			nadyamsa++;
		// A sign outside 1 to 12, which a degree of 360 or more produces, gives -1.
		if (!(sign == 1 || sign == 4 || sign == 10|| sign == 7) && !(sign == 2 || sign == 5 || sign == 8 || sign == 11)
				&& !(sign == 3 || sign == 6 || sign == 9 || sign == 12))
			return -1;
		if (sign == 1 || sign == 4 || sign == 10|| sign == 7) {
			return nadyamsa;
		} else if (sign == 2 || sign == 5 || sign == 8 || sign == 11) {
			return 151 - nadyamsa;
		} else if (sign == 3 || sign == 6 || sign == 9 || sign == 12) {
			if (nadyamsa <= 75)
				return 75 + nadyamsa;
			else
				return nadyamsa - 75;
		}
		return -1;

	}

	/**
	 * degree1 comes before degree2 when degree2 lies less than half a turn ahead of it:
	 * isBefore(350, 10) is true because 10 is 20 ahead. Points exactly opposite are neither before
	 * nor after.
	 */
	public static boolean isBefore(double degree1, double degree2) {
		if (degree1 == degree2)
			return false;
		double diff = convertToCorrectDegree(degree2 - degree1);
		if (diff < 180)
			return true;
		return false;

	}

	/**
	 * True when degree2 lies more than half a turn ahead, that is, behind degree1 by less than
	 * half a turn: isAfter(10, 350) is true.
	 */
	public static boolean isAfter(double degree1, double degree2) {
		if (degree1 == degree2)
			return false;
		double diff = convertToCorrectDegree(degree2 - degree1);
		if (diff > 180)
			return true;
		return false;

	}

	/**
	 * As isBefore, but equal degrees count as before.
	 */
	public static boolean isBeforeOrEqual(double degree1, double degree2) {
		if (degree1 == degree2)
			return true;
		double diff = convertToCorrectDegree(degree2 - degree1);
		if (diff < 180)
			return true;
		return false;

	}

	/**
	 * As isAfter, but equal degrees count as after.
	 */
	public static boolean isAfterOrEqual(double degree1, double degree2) {
		if (degree1 == degree2)
			return true;
		double diff = convertToCorrectDegree(degree2 - degree1);
		if (diff > 180)
			return true;
		return false;

	}

	/**
	 * Takes the plain average and switches to the opposite point when the average is not on the
	 * short arc from deg1 to deg2. For 350 and 10 the average is 180, which is not between them,
	 * so the result is 0, printed as "0Ari00".
	 */
	public static String getMidPoint(double deg1, double deg2) {
		double deg = (deg1 + deg2) / 2;
		if (!isBetween(deg1, deg2, deg))
			deg += 180;
		return getDegreeAndMinute(convertToCorrectDegree(deg));
	}

	/**
	 * Returns both candidate midpoints without choosing: the wrapped average first and its
	 * opposite second, so 350 and 10 give 180 and 0.
	 */
	public static double[] getBothMidPoints(double deg1, double deg2) {
		double deg = (deg1 + deg2) / 2;

		deg = convertToCorrectDegree(deg);

		double deg_opp = deg + 180;

		deg_opp = convertToCorrectDegree(deg_opp);
		double[] x = new double[] { deg, deg_opp };
		return x;

	}

	/**
	 * True when degree lies at or after degree1 and at or before degree2, each within half a turn,
	 * so the arc runs forward from degree1 to degree2. isBetween(350, 10, 5) is true.
	 */
	public static boolean isBetween(double degree1, double degree2,
			double degree) {
		if (isBeforeOrEqual(degree1, degree)
				&& isAfterOrEqual(degree2, degree))
			return true;
		return false;

	}

	/**
	 * Three-letter names in sign order, the same list getSignNumber reads. A number outside 0 to
	 * 11 is printed and gives "OOO".
	 */
	public static String getSignName(int num) {
		String[] signs = new String[] { "Ari", "Tau", "Gem", "Can", "Leo",
				"Vir", "Lib", "Sco", "Sag", "Cap", "Aqu", "Pis" };
		if (num < 0 || num > 11) {
			System.out.println("num = " + num);
			return "OOO";
		}
		return signs[num];
	}

	/**
	 * One letter per sign, in sign order, with the same out-of-range handling as getSignName.
	 */
	public static String getSignFontSymbol(int num) {
		String[] signs = new String[] { "a", "b", "c", "d", "e", "f", "g", "h",
				"i", "j", "k", "l" };
		if (num < 0 || num > 11) {
			System.out.println("num = " + num);
			return "OOO";
		}
		return signs[num];
	}

	/**
	 * Same range handling as getSignName.
	 */
	public static String getSignUnicodeSymbol(int num) {
		String[] signs = new String[] { " &#2648; ", " &#; ",
				" &#; ", " &#; ", " &#; ", " &#; ",
				" &#; ", " &#; ", " &#; ", " &#; ",
				" &#; ", " &#; " };
		if (num < 0 || num > 11) {
			System.out.println("num = " + num);
			return "OOO";
		}
		return signs[num];
	}

	/**
	 * Case-insensitive lookup of a three-letter name; returns -1 when no name matches. It is the
	 * inverse of getSignName.
	 */
	public static int getSignNumber(String txt) {
		String[] signs = new String[] { "Ari", "Tau", "Gem", "Can", "Leo",
				"Vir", "Lib", "Sco", "Sag", "Cap", "Aqu", "Pis" };
		for (int i = 0; i < signs.length; i++) {
			if (signs[i].equalsIgnoreCase(txt))
				return i;
		}
		return -1;
	}
	
	/**
	 * Shared formatters built with the default locale and time zone. Formatting a Calendar through
	 * getTime prints the instant in the default zone, not in the calendar's own zone, and month
	 * abbreviations follow the default locale.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MMM-dd");
	
	private static SimpleDateFormat format2 = new SimpleDateFormat(
	"yy-MMM");
	
	
	

	/**
	 * Space-separated fields with a 1-based month and a 24-hour clock, read in the calendar's own
	 * zone and not zero-padded.
	 */
	public static String getCalendarString(Calendar gc) {
		if (gc == null)
			return "null";
		return gc.get(Calendar.YEAR) + " " + (gc.get(Calendar.MONTH) + 1) + " "
				+ gc.get(Calendar.DATE) + " " + gc.get(Calendar.HOUR_OF_DAY)
				+ " " + gc.get(Calendar.MINUTE) + " "
				+ gc.get(Calendar.SECOND);
	}
	
	public static String getCalendarStringShort(Calendar gc) {
		if (gc == null)
			return "null";
		return format.format(gc.getTime());
	}
	
	public static String getCalendarStringShorter(Calendar gc) {
		if (gc == null)
			return "null";
		return format2.format(gc.getTime());
	}
	
	/**
	 * Reads the yyyy-MMM-dd form that getCalendarStringShort writes, in the default zone and
	 * locale. Text that does not match throws ParseException.
	 */
	public static Date getCalendarFromShortString(String str) throws ParseException {
			return format.parse(str);	
	}
	
	
	/**
	 * Whole days between the two instants, truncated toward zero: 1.9 days gives 1 and -1.5 gives
	 * -1, so a later before gives a negative count.
	 */
	public static int calendarDiffDays(Calendar before,Calendar after) {
		long diff = after.getTime().getTime()-before.getTime().getTime();
		diff = diff/(1000l*3600l*24l);
		return (int)diff;
	}

	/**
	 * Maps each elapsed day to a year. Whole days are added as years, and the fractional day times
	 * 365.25 is added as days, hours and minutes; seconds are dropped. If date is 10.5 days after
	 * birth, the result is birth plus 10 years plus 182.625 days, that is 182 days and 15 hours. A
	 * date before birth gives null, and birthDate itself is cloned, not changed.
	 */
	public static Calendar getProgressedDate(Calendar birthDate, Calendar date) {
		if (date.before(birthDate))
			return null;
		Calendar progressedDt = (Calendar) birthDate.clone();
		long diff = date.getTime().getTime()
				- birthDate.getTime().getTime();
		

		double diffDouble = diff / (double) (1000 * 3600 * 24);
		 
		 
		int diffYears = (int) diffDouble;

		double diffDaysDouble = (diffDouble - diffYears) * 365.25;
		int diffDays = (int) diffDaysDouble;

		double diffHoursDouble = (diffDaysDouble - diffDays) * 24;
		int diffHours = (int) diffHoursDouble;
		
		double diffMinutesDouble = (diffHoursDouble - diffHours) * 60;
		int diffMinutes = (int) diffMinutesDouble;

		progressedDt.add(Calendar.YEAR, diffYears);
		progressedDt.add(Calendar.DATE, diffDays);

		progressedDt.add(Calendar.HOUR, diffHours);
		progressedDt.add(Calendar.MINUTE, diffMinutes);

		return progressedDt;
	}
	
	/**
	 * The inverse scale: elapsed days divided by 365.25 are added as days, hours and minutes after
	 * birth, so 3652.5 elapsed days give 10 days. A date before birth gives null.
	 */
	public static Calendar reverseProgressedDate(Calendar birthDate, Calendar date) {
		if (date.before(birthDate))
			return null;
		Calendar progressedDt = (Calendar) birthDate.clone();
		long diff = date.getTime().getTime()
				- birthDate.getTime().getTime();
		

		double diffDouble = diff / (double) (1000 * 3600 * 24);
		diffDouble = diffDouble / (365.25);

		 
		int diffDays = (int) diffDouble;

		double diffHoursDouble = (diffDouble - diffDays) * 24;
		int diffHours = (int) diffHoursDouble;
		
		double diffMinuteDouble = (diffHoursDouble - diffHours) * 60;
		int diffMinutes = (int) diffMinuteDouble;

		progressedDt.add(Calendar.DATE, diffDays);

		progressedDt.add(Calendar.HOUR, diffHours);
		progressedDt.add(Calendar.MINUTE, diffMinutes);

		return progressedDt;
	}
	
	
	
	/**
	 * Returns a new list sorted by start time and leaves the input list in its order. Arrays.sort
	 * on objects is stable, so aspects with equal start times keep their relative order. Every
	 * element must be a TransitAspect, or the comparator's cast throws.
	 */
	public static ArrayList sortAspectsByTime(ArrayList transitAspects) {
		Object[] obj = transitAspects.toArray();
		Arrays.sort(obj, new TimeComparator());
		ArrayList list = new ArrayList();
		for(int i = 0;i < obj.length; i++)
			list.add(obj[i]);
		return list;
	}

	/**
	 * As sortAspectsByTime, but ordered by the transiting planet's id.
	 */
	public static ArrayList sortAspectsByPlanet(ArrayList transitAspects) {
		Object[] obj = transitAspects.toArray();
		Arrays.sort(obj, new PlanetComparator());
		ArrayList list = new ArrayList();
		for(int i = 0;i < obj.length; i++)
			list.add(obj[i]);
		return list;
	}
	
	/**
	 * Compares start-date milliseconds with explicit branches rather than subtraction, so a large
	 * gap cannot overflow an int result.
	 */
	private static class TimeComparator implements Comparator {

		
		public int compare(Object o, Object o1) {
			long time1 = ((TransitAspect)o).getStartDate().getTime().getTime();
			long time2 = ((TransitAspect)o1).getStartDate().getTime().getTime();
			if(time1 > time2) return 1;
			else if(time1 == time2) return 0;
			else return -1;
		}
		
	}
	
	/**
	 * Ascending by the transiting planet's numeric id.
	 */
	private static class PlanetComparator implements Comparator {

		
		public int compare(Object o, Object o1) {
			int planet1 = ((TransitAspect)o).getTransitingPlanet().getName();
			int planet2 = ((TransitAspect)o1).getTransitingPlanet().getName();
			if(planet1 > planet2) return 1;
			else if(planet1 == planet2) return 0;
			else return -1;
		}	
	}
	
	/**
	 * Marks the planet retrograde when its longitude one hour later lies behind, taken the shorter
	 * way round the circle, so a step across 0 Aries counts as forward motion. Ketu (12) is taken
	 * opposite the true node, as in computeAllPlanets; any other name must be an id computePlanet
	 * accepts. Equal readings only print the speed-range results and leave the flag alone.
	 */
	public static void setRetrograde(Calendar date, PlanetDegree pd) {
		setRetrograde(date, pd, 0);
	}

	/**
	 * pd's degree is sidereal by ayanamsa (0 for a tropical degree), and the ephemeris gives the
	 * tropical position an hour later.
	 */
	private static void setRetrograde(Calendar date, PlanetDegree pd, double ayanamsa) {
		double minSpeed = 0.0001;
		double maxSpeed = 0.001;
		Calendar startDate = date;
		// The later sample uses a clone, so the caller's calendar is not moved.
		Calendar endDate = (Calendar)date.clone();
		endDate.add(Calendar.HOUR, 1);
		// Adding the ayanamsa back puts a sidereal degree into the tropical frame the ephemeris
		// uses, so both samples are compared in the same frame.
		double pos = pd.getDegree() + ayanamsa;
		double nextPos = pd.getName() == 12 ? convertToCorrectDegree(computeNode(endDate) + 180) : computePlanet(pd.getName(), endDate);
		// IEEEremainder folds the change into [-180, 180]: 359.9 to 0.1 gives 0.2, forward, while
		// 0.1 to 359.9 gives -0.2, retrograde. The flag is only ever set here, never cleared, so a
		// PlanetDegree already marked stays marked.
		if(Math.IEEEremainder(nextPos - pos, 360) < 0) {
			pd.setRetrograde(true);
		}
		if(nextPos == pos) {
			double[] d = swissEph.getSpeedRangeTransits(pd.getName(), minSpeed, maxSpeed , 0, convertDate(startDate),convertDate(endDate));
			for(int i = 0;i < d.length; i++) {
				System.out.println("d = "+d[i]);
			}
		}

	}
	
	/**
	 * Runs the check on each entry, using the same ayanamsa for all of them.
	 */
	private static void setSiderealRetrograde(ArrayList planets, Calendar date, double ayanamsa) {
		for (Iterator ite = planets.iterator(); ite.hasNext();) {
			setRetrograde(date, (PlanetDegree) ite.next(), ayanamsa);
		}
	}

	/**
	 * Checks each entry in list order; every name must be a body id computePlanet accepts or 12.
	 */
	public static void setRetrograde(ArrayList planets, Calendar date) {
		for(Iterator ite = planets.iterator();ite.hasNext();) {
			PlanetDegree pd = (PlanetDegree) ite.next();
			setRetrograde(date, pd);
		}

		
	}
	


	/**
	 * Parses text with the given pattern and zone and returns the same instant in a GMT calendar.
	 * On a parse failure the stack trace is printed and the calendar keeps its initial value, the
	 * current instant. An unknown zone id makes TimeZone.getTimeZone fall back to GMT. Unlike the
	 * rest of the class, this is an instance method.
	 */
	public Calendar getGMTDate(String dateTimeStr,String formatStr, String timeZoneStr) {

	    SimpleDateFormat format = new SimpleDateFormat(formatStr);
	    format.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
	    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneStr));
	    try {
	        c.setTime(format.parse(dateTimeStr));
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    Date dt2 = (c.getTime());

	    Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
	    cal.setTime(dt2);
	    return cal;
	}
	
	/**
	 * Builds unpadded local time text from the numbers, parses it in zone tz, and returns the
	 * instant as a GMT calendar that convertDate can read as universal time. month is 1-based
	 * here. The default lenient parser accepts the unpadded fields and rolls out-of-range values,
	 * such as minute 75, into the next unit. A parse failure leaves the current instant.
	 */
	public static Calendar getBirthDate(int date,int month, int year, int hour, int minute, int second,String tz) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String localTimeString = ""+date+"-"+month+"-"+
			year+" "+hour+":"+minute+":"+second;

		format.setTimeZone(TimeZone.getTimeZone(tz));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tz));

		try {
			c.setTime(format.parse(localTimeString));
		} catch (final ParseException e) {
			e.printStackTrace();
		}

		final Date dt2 = (c.getTime());

		final Calendar cal = Calendar.getInstance(TimeZone
		        .getTimeZone("GMT+00:00"));
		cal.setTime(dt2);
		return cal;
	}
	
	/**
	 * Pairs each body with every later body in the list and keeps one midpoint per pair of name
	 * strings. It keeps the first value from getBothMidPoints, the wrapped plain average, because
	 * that value's key then blocks the opposite point. A pair whose names repeat an earlier pair,
	 * in either order, is skipped.
	 */
	public static ArrayList<MidPoint> getMidPoints(ArrayList<PlanetDegree> planets) {
		ArrayList<MidPoint> midPoints = new ArrayList<MidPoint>();
		ArrayListMultimap<Integer,String> output = ArrayListMultimap.create();
		for(int x: allPlanets)
			output.put(x,"");
		for(int x: Util.allHouses)
			output.put(x,"");
		Set<String> keys = new HashSet<String>();
		for(int i = 0;i < planets.size();i++) {
			for(int j = i+1;j < planets.size();j++) {
				PlanetDegree pd1 = planets.get(i);
				PlanetDegree pd2 = planets.get(j);
				double[] mps = Computations.getBothMidPoints(pd1.getDegree(), pd2.getDegree());
				for (double mp : mps) {
				  String mpstr1 = pd1.getPlanetNameString()+"-"+pd2.getPlanetNameString();
				  String mpstr2 = pd2.getPlanetNameString()+"-"+pd1.getPlanetNameString();
				  if(!keys.contains(mpstr1) && !keys.contains(mpstr2)) {
				    midPoints.add(new MidPoint(pd1,pd2,mp)); 
				    keys.add(mpstr1);
				  }
				  
				}
			}
		}
		
		for(int x: output.keySet()) {
			List<String> str = output.get(x);
			str.size();
		}
		
		return midPoints;
	}
	
	/**
	 * Pairs every body of the first list with every body of the second, keyed by numeric ids in
	 * both orders, so (Sun, Moon) and a later (Moon, Sun) count once. Each new pair adds both the
	 * average and its opposite point.
	 */
	public static ArrayList<MidPoint> getMidPoints(List<PlanetDegree> planets,ArrayList<PlanetDegree> planets2) {
		ArrayList<MidPoint> midPoints = new ArrayList<MidPoint>();

		HashSet<String> mpSet = new HashSet<String>();
		for(int i = 0;i < planets.size();i++) {
			for(int j = 0;j < planets2.size();j++) {
				PlanetDegree pd1 = planets.get(i);
				PlanetDegree pd2 = planets2.get(j);
				String pair1 = pd1.getName()+"-"+pd2.getName();
				String pair2 = pd2.getName()+"-"+pd1.getName();
				if(mpSet.contains(pair1) || mpSet.contains(pair2))
					continue;
				mpSet.add(pair1);
				mpSet.add(pair2);
				double[] mps = Computations.getBothMidPoints(pd1.getDegree(), pd2.getDegree());
				for (double mp : mps) {
				  midPoints.add(new MidPoint(pd1,pd2,mp)); 
				}
			}
		}
		
		return midPoints;
	}
	
	/**
	 * Keeps only midpoints that involve the Sun or the Moon and whose degree differs from px by at
	 * most 3. The difference is measured the shorter way round the circle.
	 */
	public static ArrayList<MidPoint> filterMidPoints(ArrayList<MidPoint> mps
			,PlanetDegree px) {
		ArrayList<MidPoint> filteredMPs = new ArrayList<MidPoint>();
		for(MidPoint mp: mps) {
			if(!mp.containsPlanet(SweConst.SE_SUN) && !mp.containsPlanet(SweConst.SE_MOON))
				continue;
			double diff1 = convertToCorrectDegree(px.getDegree()-
					(mp.getDegree()));
			// A wrapped difference of 3 or less, or of 357 or more, is within 3 degrees either
			// way: px at 1 and a midpoint at 359 give 2.
			if(diff1 <= 3 || diff1 >= 357)
				filteredMPs.add(mp);
		}
		return filteredMPs;
	}
	
	
	/**
	 * Splits mps into two lists. The first holds midpoints involving a ruler of the natal house's
	 * sign, a ruler of the sign that ruler stands in, or a body standing in a sign that ruler
	 * rules; the second holds all the others. With nearestOnly, only the matched midpoint closest
	 * to progHouse, or to natalHouse when progHouse is null, stays matched. The matched list is
	 * index 0 and the unmatched list index 1.
	 */
	public static List<List<MidPoint>> filterMidPointsByRulership(ArrayList<MidPoint> mps
			,List<PlanetDegree> planets
			,PlanetDegree natalHouse, PlanetDegree progHouse,boolean nearestOnly) {
		ArrayList<MidPoint> filteredMPs = new ArrayList<MidPoint>();
		ArrayList<MidPoint> notMatchedMPs = new ArrayList<MidPoint>();
		
		// Rulers come from the natal house even when a progressed house is given.
		int[] houseRulers = getSignRulers(natalHouse.getDegree()); 
		for(int r: houseRulers) {
			if(r == -1)
				continue;
			for(MidPoint mpx: filterByDispositors(r, planets, mps)) {
				// contains relies on MidPoint.equals, so a midpoint reached through both routes
				// appears once, in first-found order.
				if(!filteredMPs.contains(mpx))
					filteredMPs.add(mpx);
			}
			ArrayList<MidPoint> filteredMPs3 = filterByDispositees(r, planets, mps);
			for(MidPoint mpx: filteredMPs3) {
				if(!filteredMPs.contains(mpx))
					filteredMPs.add(mpx);
			}
		}
		
		for(MidPoint mp: mps) {
			if(!filteredMPs.contains(mp))
				notMatchedMPs.add(mp);
		}
		
		if(nearestOnly && !filteredMPs.isEmpty()) {
			PlanetDegree house = progHouse == null ? natalHouse : progHouse;
			double diff = 0; MidPoint chosen = null;
			for(MidPoint mp: filteredMPs) {
				double d1 = convertToCorrectDegree(mp.getDegree() - house.getDegree());
				double d2 = convertToCorrectDegree(house.getDegree() - mp.getDegree());
				double d = d1 < d2 ? d1 : d2;
				// Ties keep the earlier midpoint. The distance is the shorter of the two wrapped
				// differences, so it is at most 180.
				if(chosen==null || d < diff) {
					diff = d;
					chosen = mp;
				}
			}
			// All matched midpoints move to the unmatched list first, and then the chosen one is
			// taken out again, so the two lists still split mps between them.
			notMatchedMPs.addAll(filteredMPs);
			filteredMPs.clear();
			filteredMPs.add(chosen);
			notMatchedMPs.remove(chosen);
		
			
		}
		
		List<List<MidPoint>> seggregated = new ArrayList<List<MidPoint>>();
	
		seggregated.add(filteredMPs);
		seggregated.add(notMatchedMPs);
		

		return seggregated;
		
	}
	
	/**
	 * Collects midpoints that contain r, then midpoints that contain either ruler of the sign r
	 * stands in. planets must hold an entry for r, because its degree is read.
	 */
	public static ArrayList<MidPoint> filterByDispositors(int r,
			List<PlanetDegree> planets, ArrayList<MidPoint> mps) {
		ArrayList<MidPoint> filteredMPs = new ArrayList<MidPoint>();
		PlanetDegree ruler = Util.getPlanet(r, planets);
		if(ruler==null){ System.out.println(r);}
		for(MidPoint mp: mps) {
			if(mp.containsPlanet(r) && !filteredMPs.contains(mp))
				filteredMPs.add(mp);
		}
		int[] rRulers = Computations.getSignRulers(ruler.getDegree());
		for(int rr: rRulers) {
			if(rr==-1)
				continue;
			Util.getPlanet(rr, planets);
			for(MidPoint mp: mps) {
				if(mp.containsPlanet(rr) && !filteredMPs.contains(mp))
					filteredMPs.add(mp);
			}

		}
		return filteredMPs;
	}
	
	/**
	 * Midpoints containing any body for which AspectFinder.activeAspect(house, pd, 5) is true,
	 * without repeats, grouped by body in planets order.
	 */
	public static ArrayList<MidPoint> filterByAspectors(PlanetDegree house,
			List<PlanetDegree> planets, ArrayList<MidPoint> mps) {
		ArrayList<MidPoint> filteredMPs = new ArrayList<MidPoint>();
		for(PlanetDegree pd: planets) {
			if(AspectFinder.activeAspect(house, pd, 5)) {
				for(MidPoint mp: mps) {
					if(mp.pd1.getName() == pd.getName() || mp.pd2.getName() == pd.getName()) {
						if(!filteredMPs.contains(mp))
							filteredMPs.add(mp);
					}
				}
			}
		}

		return filteredMPs;
	}
	
	/**
	 * Midpoints containing any body that stands in a sign the ruler rules, per getSignsForRuler.
	 * Uranus and Neptune each count one sign, and an id that rules no sign matches nothing.
	 */
	public static ArrayList<MidPoint> filterByDispositees(int ruler, 
			List<PlanetDegree> planets, ArrayList<MidPoint> mps) {
		ArrayList<MidPoint> filteredMPs = new ArrayList<MidPoint>();

		Set<Integer> rSigns = getSignsForRulerAsSet(ruler);
		for(PlanetDegree dispositee: planets) {
			int sign = getSign(dispositee.getDegree());
			if(rSigns.contains(sign)) {
				for(MidPoint mp: mps) {
					if(mp.containsPlanet(dispositee.getName()) && !filteredMPs.contains(mp))
						filteredMPs.add(mp);
				}
			}
		}

		return filteredMPs;
	}
	



}
