/*
 * Converts between Calendar values and text in one shared day-month-year hour:minute pattern. A
 * null Calendar gives an empty string, and text under 11 trimmed characters or failing to parse
 * gives null, after a printed stack trace.
 */
package telbetor;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy H:mm");

	public static Calendar toDate(String txt) {
		if (txt.trim().length() < 11)
			return null;
		try {
			Date dt = format.parse(txt);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			return cal;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toDateString(Calendar cal) {
		if (cal != null) {
			StringBuffer buff = format.format(cal.getTime(), new StringBuffer(), new FieldPosition(0));
			return buff.toString();
		} else
			return "";
	}

}
