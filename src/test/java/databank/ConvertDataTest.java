package databank;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * ConvertData.getHoroscopeData: a databank record to the store's line
 * testN,dd-MM-yyyy HH:mm:ss,lngDeg,lngMin,E|W,latDeg,latMin,N|S,GMT+h:mm (with a line end).
 */
public class ConvertDataTest {

	@Test
	void monthNamesAndOneDigitDay() throws Exception {
		for (int m = 1; m <= 12; m++) {
			String month = Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
			assertEquals(String.format("test1,05-%02d-2000 10:00:00,1,00,E,2,00,N,GMT+1:00\n", m),
					ConvertData.getHoroscopeData(1, "5 " + month + " 2000 at 10:00", "2n00, 1e00", "CET h1e"), month);
		}
	}

	@Test
	void coordinatesAndLocalMeanTime() throws Exception {
		// East: 4e46 is 16 + (int) 3.07 = 19 minutes ahead of GMT, so 10:00 LMT is 09:41 GMT.
		assertEquals("test3,10-01-1880 09:41:00,4,46,E,52,58,N,GMT+0:00\n",
				ConvertData.getHoroscopeData(3, "10 January 1880 at 10:00", "52n58, 4e46", "LMT m4e46"));
		// West and south: 70w40 is 280 + (int) 2.67 = 282 minutes behind, 21:00 LMT is 01:42 GMT next day.
		assertEquals("test7,21-08-1890 01:42:00,70,40,W,33,52,S,GMT+0:00\n",
				ConvertData.getHoroscopeData(7, "20 August 1890 at 21:00", "33s52, 70w40", "LMT m70w40"));
	}

	@Test
	void zonesGiveGmtOffsets() throws Exception {
		// A zone keeps the local time and only names the offset.
		assertEquals("test4,04-07-1950 14:30:00,73,59,W,40,43,N,GMT-5:00\n",
				ConvertData.getHoroscopeData(4, "04 July 1950 at 14:30", "40n43, 73w59", "EST h5w"));
		assertEquals("test5,12-03-1960 08:00:00,52,43,W,47,34,N,GMT-3:30\n",
				ConvertData.getHoroscopeData(5, "12 March 1960 at 08:00", "47n34, 52w43", "NST h3w30"));
		assertEquals("test6,21-09-1967 16:15:00,17,38,E,59,52,N,GMT+1:00\n",
				ConvertData.getHoroscopeData(6, "21 September 1967 at 16:15", "59n52, 17e38", "CET h1e"));
	}
}
