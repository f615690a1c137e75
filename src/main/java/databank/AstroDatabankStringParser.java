/*
 * Picks a random online record whose infobox mentions "Rodden Rating AA" and not "UFO", reads
 * name, birth date and time, place, timezone and astrology text from the infobox rows, and only
 * when all five were found stores them under the next "testN" label. The label number comes from
 * counter.txt; the name line and the converted horoscope line from ConvertData.getHoroscopeData
 * are appended to names.txt and horoscopes.txt, the counter is rewritten one higher, and an
 * AnalyserFrame opens for that label. The page address can be overridden through the databank.url
 * system property.
 */
package databank;

import telbetor.gui.AnalyserFrame;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.List;

import javax.swing.UIManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class AstroDatabankStringParser {

	
	public static void main(String[] args) throws ParseException, MalformedURLException, IOException{
		
		BufferedReader bfr = new BufferedReader(new FileReader("resources/databank/counter.txt"));
		// The counter file must hold an integer on its first line; an empty file makes readLine
		// return null and this call throw.
		String txt = bfr.readLine().trim();
		int counter=Integer.parseInt(txt);
		bfr.close();
		
		
		String name=null;
		String datetime=null;
		String place=null;
		String tz=null;
		String sunMoonAscPosition=null;
		Elements table=null;
// Each rejected page sets table back to null, so this keeps fetching with no retry limit until one
// page passes both text checks.
while(table==null)
{
		//// get the random page
		Document doc = Jsoup.connect(System.getProperty("databank.url", "https://www.astro.com/astro-databank/Special:Random")).get();
		
		//// get the horoscope div
		 table = doc.getElementsByClass("infobox toccolours");
		
		if(!table.text().contains("Rodden Rating AA")){
			table=null;
			continue;
		}
		if(table.text().contains("UFO")){
			table=null;
			continue;
		}
}
		// The child nodes of the infobox's first child are the rows scanned below; only Element
		// rows are read.
		List<Node> e = table.first().children().first().childNodes();
		
		for (Node n: e) {
			if( n instanceof Element){
				String text = ((Element)n).text();
				// Offset 5 skips the label and one separator; this throws if the row has no
				// "Gender" text after the name.
				if(text.contains("Name")) name =text.substring(5, text.indexOf("Gender")).trim();
				// Offset 8 skips "born on ", and the value ends just before "(=".
				if(text.contains("born on")) datetime =text.substring(8, text.indexOf("(=")).trim();
				if(text.contains("Place")){
					String[] items = text.split(",");
					// Only the last two comma fields are kept, e.g. "Place Town, Region, 52n58,
					// 4e46" gives "52n58, 4e46", the form ConvertData splits on the comma.
					place=items[items.length-2].trim()+", "+items[items.length-1].trim();
				}
				// Offset 9 skips "Timezone ", and the value ends before the first "(".
				if(text.contains("Timezone")) tz=text.substring(9, text.indexOf("(")).trim();
				if(text.contains("Astrology data")) sunMoonAscPosition=text;
			}
		}
		
		// If any field is missing, nothing is written, the counter stays the same and no frame
		// opens.
		if(name!=null&&datetime!=null&&place!=null&&tz!=null&&sunMoonAscPosition!=null){
			
			String horoscope = ConvertData.getHoroscopeData(counter, datetime, place, tz);
			PrintWriter pw = new PrintWriter(new FileWriter("resources/databank/names.txt",true));
			pw.println("test"+(counter)+" --> "+ name);
			pw.flush();
			pw.close();
			PrintWriter pw2 = new PrintWriter(new FileWriter("resources/databank/horoscopes.txt",true));
			pw2.println(horoscope);
			System.out.println(sunMoonAscPosition);
			pw2.flush();
			pw2.close();
			PrintWriter pwx = new PrintWriter("resources/databank/counter.txt");
			// Pre-increment stores the next free number, so counter-1 below names the record just
			// written.
			pwx.println((++counter));
			pwx.flush();
			pwx.close();
			
			try {

				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			} catch (Exception df) {
				df.printStackTrace();
			}
			new AnalyserFrame(true,"test"+ (counter-1));
		}
		
		
	}
	
	
	
	
}
