package telbetor.gui;

import telbetor.analyse.Feature;
import telbetor.gui.eventstable.Event2;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Objects;

/**
 * Collects "Log" lines for the current horoscope and puts all of them on the system clipboard as
 * plain text after each addition.
 */
public class ClipboardUtil {

	private static String horoscopeName = "";
	private static final StringBuilder log = new StringBuilder();

	/**
	 * A different horoscope starts a new log.
	 */
	public static void setHoroscopeName(String name) {
		if (!horoscopeName.equals(name))
			log.setLength(0);
		horoscopeName = name;
	}

	/**
	 * Does nothing for a null feature (nothing selected).
	 */
	public static void addToClipboard(Feature f) {
		if (f != null)
			add("Feature", f, null);
	}

	public static void addActivationAndCatchment(Feature f, Event2 e) {
		add("Activation and catchment", f, e);
	}

	public static void addRulerOccupantToClipboard(Feature f, Event2 e) {
		add("Ruler occupant", f, e);
	}

	public static void addRulerAspectToClipboard(Feature f, Event2 e) {
		add("Ruler aspect", f, e);
	}

	public static void addHouseOccupantToClipboard(Feature f, Event2 e) {
		add("House occupant", f, e);
	}

	public static void addHouseAspectToClipboard(Feature f, Event2 e) {
		add("House aspect", f, e);
	}

	/**
	 * One line: horoscope name, kind, feature and event, separated by "; ". The feature may be
	 * null when none was selected.
	 */
	private static void add(String kind, Feature f, Event2 e) {
		log.append(horoscopeName).append("; ").append(kind).append("; ").append(Objects.toString(f, ""));
		if (e != null)
			log.append("; ").append(e);
		log.append(System.lineSeparator());
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(log.toString()), null);
		} catch (HeadlessException | IllegalStateException ex) {
			ex.printStackTrace();
		}
	}
}
