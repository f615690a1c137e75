/*
 * Computes twelve house cusps for a date, a decimal hour and a place, and returns them as
 * degree-and-minute strings. calcHouses turns the date into a day number with julianDay and
 * measures time in centuries. It derives the sidereal angle for the place and the ecliptic
 * inclination from that time. It then applies one formula per house, folding angles with Mod360,
 * Mod2PI and Angle. Latitudes beyond 90 degrees minus rAxis give an empty list, and main prints
 * the result next to that of Computations.computeHouses for a fixed date.
 */
package telbetor;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Computation of houses for the classic Koch system.
 */
public class ComputationsClassicKochHouses {
	private final static double PI180 = 180.0 / Math.PI;
	public final static double PI2 = 2.0 * Math.PI;
	protected final static double rAxis = 23.44578889; // Axis inclination
	/**
	 * Latitude range in rad; no houses are computed above or below it
	 */
	private static double[] subRange = { -RFromD(90.0 - rAxis), RFromD(90.0 - rAxis) };

	public static ArrayList<String> calcHouses(int day, int month, int year, double time, double lon, double lat) {
		ArrayList<String> output = new ArrayList<>();
		double lonR = RFromD(lon);
		double latR = RFromD(lat);
		// Outside about ±66.55 degrees, which is ±(90 − rAxis), the list is returned empty with
		// nothing computed.
		if ((latR < subRange[0]) || (latR > subRange[1]))
			return output;
		/* Sidereal offset in rad */
		double w0 = 0.0;
		int julianDay = julianDay(day, month, year);

		/* world time */
		double worldTime = time;

		/* Julian date including the time of day */
		double dd = julianDay - 0.5 + worldTime / 24.0;

		/* Compute the julian century from 1900 */
		double t = (dd - 2415020) / 36525.0;

		/*
		 * En temps sidéral moyen
		 */
		double meanSidTime = 6.6460656 + (2400.0513 + 2.58E-05 * t) * t + worldTime;
		// Hours times 15 give degrees; DFromR(lonR) turns the longitude back into degrees before
		// it is subtracted, and the sum is folded into 0..360.
		meanSidTime = Mod360(meanSidTime * 15.0 - DFromR(lonR));
		meanSidTime = RFromD(meanSidTime);

		/*
		 * Profondeur de l'ecliptique
		 */
		double hProf = 23.452294 - 0.0130125 * t;
		hProf = RFromD(hProf);

		// Calculate Houses
		double ANGLE_HOUSE_R = 2.0 * Math.PI / 12.0;
		double PIH = Math.PI / 2.0;
		double A1 = Math.asin(Math.sin(meanSidTime) * Math.tan(latR) * Math.tan(hProf));
		double Z = Math.cos(hProf);
		double Z2 = Math.sin(hProf) * Math.tan(latR);

		for (int i = 0; i < 12; i++) {
			// D1 steps 30 degrees per house starting from 90 degrees: house 0 gives π/2, house 3
			// gives π and house 6 gives 3π/2.
			double D1 = i * ANGLE_HOUSE_R + PIH;
			D1 = Mod2PI(D1);
			double KN = 1.0;
			double A2 = 0.0;
			// A2 is linear within each half turn: D1 = π/2 gives KN 1 and A2 0, D1 = π gives KN −1
			// and A2 −1, and D1 = 3π/2 gives KN −1 and A2 0.
			if (D1 >= Math.PI) {
				KN = -1.0;
				A2 = (D1 / PIH) - 3.0;
			} else {
				KN = 1.0;
				A2 = (D1 / PIH) - 1.0;
			}

			double A3 = Mod2PI(meanSidTime + D1 + A2 * A1);
			double X = Angle(Math.cos(A3) * Z - KN * Z2, Math.sin(A3));
			if (w0 != 0.0)
				output.add(HMStringFromR(Mod2PI(X + w0)));
			else
				output.add(HMStringFromR(X));
		}
		return output;
	}

	public static String HMStringFromR(double r) {
		double d = DFromR(r);
		return Computations.getDegreeAndMinute(d);
	}

	/**
	 * 
	 * @param ra
	 * @return a value between [0..2PI]
	 */
	public static final double Mod2PI(double ra) {
		// One shift by 2π covers inputs within one turn of the range, and anything further falls
		// through to the floor formula: 5π becomes 3π, then 3π − 2π·1 = π.
		double r = ra;
		if (r >= PI2)
			r = r - PI2;
		else if (r < 0)
			r = r + PI2;

		if ((r >= 0) && (r < PI2))
			return r;
		return r - Math.floor(r / PI2) * PI2;
	}

	public static int julianDay(int day, int month, int year) {
		int im;
		int ia;
		int ib;
		ia = 12 * year + month + 57597;
		im = ia % 12;
		ib = (2 * im + 7 + 365 * ia) / 12;
		ib = ib + day + ia / 48 - 32083;
		if (ib > 2299171) {
			ib += ia / 4800 - ia / 1200 + 38;
		}
		return ib;
	}

	/**
	 * 
	 * @param cd
	 * @return a value between [0..360]
	 */
	public static final double Mod360(double cd) {
		// As in Mod2PI, one shift handles values within one turn, so 370 becomes 10 and −30
		// becomes 330; 800 becomes 440 after the shift, then 80 through the floor formula.
		double d0 = cd;
		if (d0 >= 360.0)
			d0 -= 360.0;
		else if (d0 < 0.0)
			d0 += 360.0;

		if ((d0 >= 0.0) && (d0 < 360.0))
			return d0;
		return d0 - (Math.floor(d0 / 360.0) * 360.0);
	}

	/**
	 * Calculation of the angle of assembled axes. x, y
	 *
	 * @return The angle between [0..2PI]
	 */
	public static final double Angle(double x, double y) {
		double a;
		// atan alone only covers −π/2..π/2, and the two corrections below fold it into 0..2π by
		// quadrant: x = 1, y = −1 gives −π/4, then 3π/4, then 7π/4.
		if (x != 0.0) {
			if (y != 0.0) {
				a = Math.atan(y / x);
			} else {
				a = (x < 0.0) ? Math.PI : 0.0;
			}
		} else {
			a = (y < 0.0) ? -Math.PI / 2.0 : Math.PI / 2.0;
		}
		if (a < 0.0) {
			a += Math.PI;
		}
		if (y < 0.0) {
			a += Math.PI;
		}
		return a;
	}

	public static final double DFromR(double r) {
		return r * PI180;
	}

	public static final double RFromD(double d) {
		return d / PI180;
	}

	public static void main(String[] args) {
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.DATE, 18);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.YEAR, 1976);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 45);

		double[] hss = Computations.computeHouses(cal, 82 + 13 / 60.0, 16 + 56.0 / 60, 75);
		for (double h : hss) {
			if (h != 0)
				System.out.print(Computations.getDegreeAndMinute(h) + ",  ");
		}
		System.out.println();

		System.out.println(cal.get(Calendar.DAY_OF_MONTH) + " " + (cal.get(Calendar.MONTH) + 1) + " "
				+ cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0));
		System.out.println(calcHouses(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.YEAR), cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0, -82.21666666666667,
				16.933333333333334));
	}
}
