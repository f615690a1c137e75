/*
 * Computes the longitude of the lunar node in rad for a date and decimal hour, printing
 * intermediate values to standard output along the way. computeNode gets the day number from
 * julianDay and expresses the time in centuries. It evaluates polynomial terms, adds periodic sine
 * corrections and wraps the result into 0..2π with Mod2PI.
 */
package telbetor;

import java.util.Calendar;

public class ComputationsClassicNode {
	private final static double PI180 = 180.0 / Math.PI;
	public final static double PI2 = 2.0 * Math.PI;

	/**
	 * Computes the longitude of the lunar node in rad for the given date and time.
	 */
	public static double computeNode(int day, int month, int year, double time) {
		int julianDay = julianDay(day, month, year);

		/* world time */
		double worldTime = time;
		double w0 = 0.0;

		double Julian_Day = julianDay - 0.5 + worldTime / 24.0;

		double T0, T2, M, LL, G, N, G1, D, L, L1, T1, Y, N_;

		T0 = (Julian_Day - 2415020) / 36525;
		T2 = T0 * T0;
		M = 3600;
		// These polynomials are in units M times smaller than degrees, so L, L1, T1 and D are
		// divided by M before they go to RSinD, which expects degrees.
		LL = 973563 + 1732564379 * T0 - 4 * T2;
		D = 1262655 + 1602961611 * T0 - 5 * T2;
		G = 1012395 + 6189 * T0;
		N = 933060 - 6962911 * T0 + 7.5 * T2;
		G1 = 1203586 + 14648523 * T0 - 37 * T2;

		L = (LL - G1) / M;
		L1 = (LL - D - G) / M;
		T1 = (LL - N) / M;
		D = D / M;
		Y = 2 * D;

		System.out.println("2 N = " + N);
		System.out.println("2 T1 = " + T1);
		System.out.println("2 Y = " + Y);
		System.out.println("2 L1 = " + L1);
		System.out.println("2 M = " + M);

		System.out.println("2 siderealOffset = " + w0);

		// N itself stays unscaled, so the corrections are added in the same small units and the
		// sum is divided by M only once, below, before conversion to rad.
		N_ = N + 5392 * RSinD(2 * T1 - Y) - 541 * RSinD(L1) - 442 * RSinD(Y) + 423 * RSinD(2 * T1)
				- 291 * RSinD(2 * L - 2 * T1);
		System.out.println("2 N_ = " + N_);
		double dd = RFromD(N_ / M);
		dd += w0;
		dd = Mod2PI(dd);
		System.out.println("2 FinalValue = " + dd);
		return dd;
	}

	public static final double DFromR(double rf) {
		return rf * PI180;
	}

	public static String HMStringFromR(double r) {
		// convert to degree
		double d = DFromR(r);
		// convert to degree:minutes
		return Computations.getDegreeAndMinute(d);
	}
	
	/**
	 * Takes an angle in degrees and returns its sine, so callers need not convert to rad first.
	 */
	public static final double RSinD(double a)
	{
		return Math.sin(a / PI180);
	}

	/**
	 * 
	 * @param ra
	 * @return a value between 0..[2*Math.PI]
	 */
	public static final double Mod2PI(double ra) {
		double r = ra;
		if (r >= PI2)
			r = r - PI2;
		else if (r < 0)
			r = r + PI2;

		if ((r >= 0) && (r < PI2))
			return r;
		return r - Math.floor(r / PI2) * PI2;
	}

	public static final double RFromD(double d) {
		return d / PI180;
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

	public static void main(String[] args) {
		Calendar.getInstance();
		System.out.println(ComputationsClassicNode.HMStringFromR(ComputationsClassicNode.computeNode(11, 1, 2019, 21.316666666666666)));
	}
}
