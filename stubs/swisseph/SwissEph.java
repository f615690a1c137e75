/*
 * Stand-in for the Swiss Ephemeris Java port, which no registry serves.
 * Only the members this program calls, each handing the work to the Swiss Ephemeris C library
 * (Debian package libswe2.0, libswe.so.2) through JNA. Without ephemeris files in the given
 * path the library falls back to its built-in analytic ephemeris.
 */
package swisseph;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class SwissEph {

	interface Swe extends Library {
		void swe_set_ephe_path(String path);

		int swe_calc_ut(double tjdUt, int ipl, int iflag, double[] xx, byte[] serr);

		int swe_houses_ex(double tjdUt, int iflag, double geolat, double geolon, int hsys,
				double[] cusps, double[] ascmc);

		void swe_set_sid_mode(int sidMode, double t0, double ayanT0);

		double swe_get_ayanamsa_ut(double tjdUt);

		double swe_julday(int year, int month, int day, double hour, int gregflag);
	}

	private static Swe lib;

	static synchronized Swe lib() {
		if (lib == null)
			lib = Native.load("libswe.so.2", Swe.class);
		return lib;
	}

	public SwissEph(String ephePath) {
		lib().swe_set_ephe_path(ephePath);
	}

	/** Fills xx with longitude, latitude, distance and their speeds; errors go to serr. */
	public synchronized int swe_calc_ut(double tjdUt, int ipl, int iflag, double[] xx, StringBuffer serr) {
		double[] out = new double[6];
		byte[] err = new byte[256];
		int rc = lib().swe_calc_ut(tjdUt, ipl, iflag, out, err);
		System.arraycopy(out, 0, xx, 0, Math.min(xx.length, out.length));
		if (rc < 0 && serr != null) {
			serr.setLength(0);
			serr.append(Native.toString(err));
		}
		return rc;
	}

	/** cusp needs 13 entries (cusp[1..12]), ascmc 10. */
	public synchronized int swe_houses(double tjdUt, int iflag, double geolat, double geolon, int hsys,
			double[] cusp, double[] ascmc) {
		double[] c = new double[37];
		double[] a = new double[10];
		int rc = lib().swe_houses_ex(tjdUt, iflag, geolat, geolon, hsys, c, a);
		System.arraycopy(c, 0, cusp, 0, Math.min(cusp.length, 13));
		System.arraycopy(a, 0, ascmc, 0, Math.min(ascmc.length, a.length));
		return rc;
	}

	public synchronized void swe_set_sid_mode(int sidMode, double t0, double ayanT0) {
		lib().swe_set_sid_mode(sidMode, t0, ayanT0);
	}

	public synchronized double swe_get_ayanamsa_ut(double tjdUt) {
		return lib().swe_get_ayanamsa_ut(tjdUt);
	}

	/**
	 * The times between jdStart and jdEnd at which the body's daily speed in longitude comes
	 * into the range [minSpeed, maxSpeed] (in either direction). The range is sampled by the
	 * minute and each entry is bisected to a second.
	 */
	public synchronized double[] getSpeedRangeTransits(int ipl, double minSpeed, double maxSpeed, int iflag,
			double jdStart, double jdEnd) {
		java.util.List<Double> hits = new java.util.ArrayList<>();
		double step = 1.0 / 1440.0;
		boolean was = inRange(ipl, iflag, jdStart, minSpeed, maxSpeed);
		for (double t = jdStart + step; t <= jdEnd + step / 2; t += step) {
			boolean is = inRange(ipl, iflag, t, minSpeed, maxSpeed);
			if (is && !was) {
				double lo = t - step, hi = t;
				while (hi - lo > 1.0 / 86400.0) {
					double mid = (lo + hi) / 2;
					if (inRange(ipl, iflag, mid, minSpeed, maxSpeed))
						hi = mid;
					else
						lo = mid;
				}
				hits.add(hi);
			}
			was = is;
		}
		double[] result = new double[hits.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = hits.get(i);
		return result;
	}

	private boolean inRange(int ipl, int iflag, double t, double minSpeed, double maxSpeed) {
		double[] xx = new double[6];
		lib().swe_calc_ut(t, ipl, iflag | SweConst.SEFLG_SPEED, xx, new byte[256]);
		double speed = Math.abs(xx[3]);
		return speed >= minSpeed && speed <= maxSpeed;
	}
}
