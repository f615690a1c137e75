/*
 * Turns a birth date, a coordinate pair and a timezone note into one line "testN,dd-MM-yyyy
 * HH:mm:ss,lngDeg,lngMin,E|W,latDeg,latMin,N|S,GMT±h:mm". Local mean time is converted to GMT from
 * the longitude. main runs one sample conversion and opens an AnalyserFrame for "test1".
 */
package databank;

import telbetor.gui.AnalyserFrame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.UIManager;

public class ConvertData {
public static void main(String[] args) throws Exception  {
	System.out.println(getHoroscopeData(3, "10 January 1880 at 10:00", "52n58, 4e46", "LMT m4e46"));
	try {

		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	} catch (Exception e) {
		e.printStackTrace();
	}
	new AnalyserFrame(true,"test1");
	}

public static String getHoroscopeData(int counter,String dateTimeInput, String coordsInput, String tzInput) throws ParseException {
	
	// Example: "10 January 1880 at 10:00" becomes "10-01-1880 10:00:00".
	String datetime = dateTimeInput.replace(" at ", " ").replace(" January ", "-01-")
	.replace(" February ", "-02-").replace(" March ", "-03-").replace(" April ", "-04-")
	.replace(" May ", "-05-").replace(" June ", "-06-").replace(" July ", "-07-")
	.replace(" August ", "-08-").replace(" September ", "-09-").replace(" October ", "-10-")
	.replace(" November ", "-11-").replace(" December ", "-12-").trim().concat(":00");
	// A one-digit day such as "5-03-1900" is padded to "05-03-1900" so it fits the dd pattern.
	if(datetime.indexOf('-')==1)
	datetime="0"+datetime;
	
	String[] coords = coordsInput.trim().split(",");
	// "4e46" splits to ["4","46"]; with no 'e' the split has length 1, so the value is split again
	// on 'w' and marked West.
	String[] lng = coords[1].trim().split("e");	
	String longdirection = "E";
	if(lng.length==1) {
		lng = coords[1].trim().split("w");
		longdirection = "W";
	}
	
	String[] lat = coords[0].trim().split("n");
	String latdirection = "N";
	if(lat.length==1) {
		lat = coords[0].trim().split("s");
		latdirection = "S";
	}
	
	
	String location = lng[0]+","+lng[1]+","+longdirection+","+lat[0]+","+lat[1]+","+latdirection;
	
	String tz=tzInput;
	if(tz.startsWith("LMT")){
		
	
	// Four minutes per degree of longitude; the minute part is cut to whole minutes by the int
	// cast. For 4e46: 16 + (int)3.07 = 19.
	int mins=Integer.parseInt(lng[0])*4;
	mins+=(int)(Double.parseDouble(lng[1])/60*4);
	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	Calendar dt = Calendar.getInstance();
	dt.setTime(format.parse(datetime));
	
	// The direction is taken from the timezone text, not the coordinate, so "LMT m4e46" subtracts:
	// 10:00:00 becomes 09:41:00.
	if(tzInput.contains("w"))
	dt.add(Calendar.MINUTE, mins);
	else dt.add(Calendar.MINUTE, -mins);
	
	datetime = format.format(dt.getTime());
	
	
	
	// After the shift the time is already GMT, so the offset is zero.
	tz="GMT+0:00";
	}else {
	
	// The second space-separated token is used. For example, "h5w" gives "GMT-5:00" and "h5w30"
	// gives "GMT-5:30".
	tz = tz.split(" ")[1];
	String[] hoursMins;
	if(tzInput.contains("w"))
		hoursMins  = tz.split("w");
	else hoursMins  = tz.split("e");
	String hours = hoursMins[0].replace("h", "");
	String mins = hoursMins.length>1?hoursMins[1]:"00";
	
	
	if(tzInput.contains("w"))
	tz = "GMT-"+ hours+":"+mins;
	else tz = "GMT+"+ hours+":"+mins;
	
	
	}
	
	return ("test"+counter+","+datetime+","+location+","+tz+"\n");
	
}
	
}
