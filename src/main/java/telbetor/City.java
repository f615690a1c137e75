/*
 * Parses a comma-separated line of decimal longitude, latitude, region, name and an optional time
 * zone into a City with whole degrees and minutes. The static tz holds the last time zone seen, so
 * a line without one inherits the zone of the line parsed before it, and results depend on parse
 * order.
 */
package telbetor;

public class City {
	int longitudeDegree = 0;
	int longitudeMinute = 0;
	String EW = "W"; 
	int latitudeDegree = 0;
	int latitudeMinute = 0;
	String NS = "N";
	String name ;
	String region;
	String timeZone ;
	
	public int getLongitudeDegree() {
		return longitudeDegree;
	}

	public void setLongitudeDegree(int longitudeDegree) {
		this.longitudeDegree = longitudeDegree;
	}

	public int getLongitudeMinute() {
		return longitudeMinute;
	}

	public void setLongitudeMinute(int longitudeMinute) {
		this.longitudeMinute = longitudeMinute;
	}

	public String getEW() {
		return EW;
	}

	public void setEW(String eW) {
		EW = eW;
	}

	public int getLatitudeDegree() {
		return latitudeDegree;
	}

	public void setLatitudeDegree(int latitudeDegree) {
		this.latitudeDegree = latitudeDegree;
	}

	public int getLatitudeMinute() {
		return latitudeMinute;
	}

	public void setLatitudeMinute(int latitudeMinute) {
		this.latitudeMinute = latitudeMinute;
	}

	public String getNS() {
		return NS;
	}

	public void setNS(String nS) {
		NS = nS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public static String tz = "";
	
	public static City parse(String data) {
		City c = new City();
		String [] entries = data.split(",");
		// A leading minus marks east here, and a minus on latitude marks south; an empty field
		// throws StringIndexOutOfBoundsException at charAt.
		if (entries[0].charAt(0) == '-') {
			c.EW = "E";
			entries[0] = entries[0].substring(1);
		}
		// split takes a regex, so the dot is escaped. The fraction becomes whole minutes,
		// truncated: 78.46 gives 78 degrees, and .46 × 60 = 27.6 is stored as 27.
		String [] lng = entries[0].split("\\.");
		c.longitudeDegree = Integer.parseInt(lng[0]);
		if (lng.length == 2) {
			c.longitudeMinute = (int) (Double.parseDouble(new StringBuilder(".").append(lng[1]).toString()) * 60);
		}
		if (entries[1].charAt(0) == '-') {
			c.NS = "S";
			entries[1] = entries[1].substring(1);
		}

		String [] lt = entries[1].split("\\.");
		c.latitudeDegree = Integer.parseInt(lt[0]);
		if (lt.length == 2) {
			c.latitudeMinute = (int) (Double.parseDouble(new StringBuilder(".").append(lt[1]).toString()) * 60);
		}

		c.region = entries[2];
		c.name = entries[3];
		// Fewer than four fields throws ArrayIndexOutOfBoundsException; with exactly four, tz
		// keeps its earlier value, which is its initial value before any zone is seen.
		if (entries.length == 5) {
			tz = entries[4];
		}
		c.timeZone = tz;
		return c;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(name)
				.append(" ")
				.append(region)
				.append(" ")
				.append(timeZone).toString();
	}
	
	
}
