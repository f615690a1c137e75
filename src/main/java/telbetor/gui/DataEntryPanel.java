package telbetor.gui;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.HouseSystem;
import telbetor.MidPoint;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.features.Feature;
import telbetor.features.FeatureUtil;
import telbetor.gui.eventstable.EventsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controls in the middle of HoroscopePanel: the horoscope records, their editing, the house
 * system and the date for progressions and transits. Loading a record computes the chart, fills
 * the HoroscopePanel and tells every registered HoroscopeDataChangeListener.
 */
public class DataEntryPanel extends JPanel implements ActionListener, ItemListener, ChangeListener {

	/**
	 * Swisseph code of the house system used for new charts, Koch by default. Console programs
	 * read it too, so the static part of this class stays free of Swing and files.
	 */
	public static int SELECTED_HOUSE_SYSTEM = HouseSystem.KOCH.getValue();

	/**
	 * One record a line, as databank.ConvertData.getHoroscopeData writes it:
	 * testN,dd-MM-yyyy HH:mm:ss,lngDeg,lngMin,E|W,latDeg,latMin,N|S,GMT+h:mm
	 */
	private static final String DATA_FILE = "resources/databank/horoscopes.txt";

	private static final HouseSystem[] HOUSE_SYSTEMS = {HouseSystem.PLACIDUS, HouseSystem.KOCH,
			HouseSystem.PORPHYRIUS, HouseSystem.REGIOMONTANUS, HouseSystem.CAMPUNUS, HouseSystem.EQUAL1,
			HouseSystem.EQUAL2, HouseSystem.VEHLOW, HouseSystem.AXIAL, HouseSystem.HORIZONTAL,
			HouseSystem.TOPOCENTRIC, HouseSystem.ALCABITIUS};

	/**
	 * Unchecked shows the precise (1 degree) aspects, checked the active and influencing ones.
	 */
	public JCheckBox wideAspsCheck = new JCheckBox("Wide aspects");
	public ChartSettingsPanel settingsPanel;

	private Container parent;
	private HoroscopePanel hp;
	private EventsPanel eventsPanel;
	private List<HoroscopeDataChangeListener> listeners = new ArrayList<HoroscopeDataChangeListener>();

	/**
	 * Records by name in file order, each split into its nine fields.
	 */
	private LinkedHashMap<String, String[]> records = new LinkedHashMap<String, String[]>();

	private JComboBox<String> recordCombo = new JComboBox<String>();
	private JTextField nameField = new JTextField(5);
	private JTextField dateField = new JTextField(12);
	private JTextField lngDegField = new JTextField(3);
	private JTextField lngMinField = new JTextField(2);
	private JComboBox<String> lngDirCombo = new JComboBox<String>(new String[]{"E", "W"});
	private JTextField latDegField = new JTextField(3);
	private JTextField latMinField = new JTextField(2);
	private JComboBox<String> latDirCombo = new JComboBox<String>(new String[]{"N", "S"});
	private JTextField zoneField = new JTextField(6);
	private JButton setButton = new JButton("Set");
	private JComboBox<HouseSystem> houseSystemCombo = new JComboBox<HouseSystem>(HOUSE_SYSTEMS);
	private JSpinner dateSpinner = new JSpinner(new SpinnerDateModel());
	private JToggleButton settingsButton = new JToggleButton("Settings");
	private JDialog settingsDialog;

	// The chart on show; name is null until the first record is loaded.
	private String name;
	private Calendar birthDate;
	private double longitude;
	private double latitude;
	private int houseSystem;
	private ProfileData pfd;
	private ArrayList<PlanetDegree> natalHouses;
	private ArrayList<PlanetDegree> natalPlanets;

	/**
	 * Reads the records and builds the controls; nothing is computed until a record is selected.
	 * The parent owns the settings dialog.
	 */
	public DataEntryPanel(Container parent) {
		this.parent = parent;
		settingsPanel = new ChartSettingsPanel(this);
		readData();
		for (String key : records.keySet()) {
			recordCombo.addItem(key);
		}
		for (HouseSystem hs : HOUSE_SYSTEMS) {
			if (hs.getValue() == SELECTED_HOUSE_SYSTEM) {
				houseSystemCombo.setSelectedItem(hs);
			}
		}
		dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "dd-MM-yyyy HH:mm"));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(row(recordCombo, settingsButton));
		add(row(new JLabel("Name"), nameField, new JLabel("Born"), dateField));
		add(row(new JLabel("Lng"), lngDegField, lngMinField, lngDirCombo, new JLabel("Lat"), latDegField, latMinField, latDirCombo));
		add(row(new JLabel("Zone"), zoneField, setButton));
		add(row(new JLabel("Houses"), houseSystemCombo));
		add(row(new JLabel("Date"), dateSpinner));
		add(row(wideAspsCheck));

		// Registered after the combos are filled, so filling them loads nothing.
		recordCombo.addActionListener(this);
		setButton.addActionListener(this);
		houseSystemCombo.addItemListener(this);
		settingsButton.addItemListener(this);
		wideAspsCheck.addItemListener(this);
		dateSpinner.addChangeListener(this);
	}

	private static JPanel row(Component... comps) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		for (Component c : comps) {
			row.add(c);
		}
		return row;
	}

	/**
	 * Parses dd-MM-yyyy HH:mm:ss in the given zone (e.g. "GMT+5:30") and returns that instant in
	 * a GMT calendar, as Computations expects.
	 */
	public static Calendar getBirthDate(String dateTime, String zone) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ROOT);
		format.setLenient(false);
		TimeZone tz = TimeZone.getTimeZone(zone);
		// An unknown id comes back as GMT; only GMT itself or a zero offset may do so.
		if (tz.getID().equals("GMT") && !zone.equals("GMT") && !zone.matches("GMT[+-]0+(:?0+)?")) {
			throw new IllegalArgumentException("Unknown time zone: " + zone);
		}
		format.setTimeZone(tz);
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		try {
			cal.setTime(format.parse(dateTime));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a dd-MM-yyyy HH:mm:ss date: " + dateTime, e);
		}
		return cal;
	}

	private static double toDegrees(String deg, String min, boolean negative) {
		double value = Integer.parseInt(deg) + Integer.parseInt(min) / 60.0;
		return negative ? -value : value;
	}

	public void setHoroscopePanel(HoroscopePanel hp) {
		this.hp = hp;
	}

	/**
	 * The events panel is told of every chart, moves the date spinner on a double-click and uses
	 * the selected house system.
	 */
	public void setEventsPanel(EventsPanel p) {
		eventsPanel = p;
		p.setEventDateListener(dateSpinner);
		p.setHouseSystem(SELECTED_HOUSE_SYSTEM);
		addHoroscopeDataChangeListener(p);
		if (name != null) {
			fireNatalDataChange(p);
		}
	}

	/**
	 * Listeners are told in the order they were added.
	 */
	public void addHoroscopeDataChangeListener(HoroscopeDataChangeListener l) {
		listeners.add(l);
	}

	/**
	 * Selects and loads the record of that name; an unknown name changes nothing.
	 */
	public void selectItem(String name) {
		if (!records.containsKey(name)) {
			System.err.println("No horoscope record named " + name);
			return;
		}
		recordCombo.setSelectedItem(name);
	}

	private void readData() {
		try (BufferedReader reader = new BufferedReader(new FileReader(DATA_FILE))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines (the databank tools append one after each record) give one field.
				String[] fields = line.trim().split("\\s*,\\s*");
				if (fields.length == 9) {
					records.put(fields[0], fields);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all records, edited and added ones included, back to the record file, one a line.
	 */
	public void writeData() {
		if (records.isEmpty()) {
			return;
		}
		try (PrintWriter pw = new PrintWriter(new FileWriter(DATA_FILE))) {
			for (String[] r : records.values()) {
				pw.println(String.join(",", r));
			}
			if (pw.checkError()) {
				throw new IOException("error writing " + DATA_FILE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent, "Could not save records: " + e.getMessage());
		}
	}

	private void showRecord(String[] r) {
		nameField.setText(r[0]);
		dateField.setText(r[1]);
		lngDegField.setText(r[2]);
		lngMinField.setText(r[3]);
		lngDirCombo.setSelectedItem(r[4].toUpperCase());
		latDegField.setText(r[5]);
		latMinField.setText(r[6]);
		latDirCombo.setSelectedItem(r[7].toUpperCase());
		zoneField.setText(r[8]);
	}

	/**
	 * Stores the edited fields under their name, replacing or adding a record, and loads it.
	 */
	private void setRecord() {
		String[] r = {nameField.getText().trim(), dateField.getText().trim(), lngDegField.getText().trim(),
				lngMinField.getText().trim(), (String) lngDirCombo.getSelectedItem(), latDegField.getText().trim(),
				latMinField.getText().trim(), (String) latDirCombo.getSelectedItem(), zoneField.getText().trim()};
		try {
			for (String field : r) {
				if (field.isEmpty() || field.contains(",")) {
					throw new IllegalArgumentException("empty field or comma");
				}
			}
			getBirthDate(r[1], r[8]);
			toDegrees(r[2], r[3], false);
			toDegrees(r[5], r[6], false);
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(parent, "Invalid record: " + e.getMessage());
			return;
		}
		boolean added = !records.containsKey(r[0]);
		records.put(r[0], r);
		if (added) {
			recordCombo.addItem(r[0]);
		}
		recordCombo.setSelectedItem(r[0]);
	}

	/**
	 * Computes the natal chart of the record, shows it, tells the listeners and goes on with the
	 * progressions and transits for the spinner date.
	 */
	@SuppressWarnings("unchecked")
	private void load(String[] r) {
		showRecord(r);
		Calendar birth = getBirthDate(r[1], r[8]);
		longitude = toDegrees(r[2], r[3], r[4].equalsIgnoreCase("W"));
		latitude = toDegrees(r[5], r[6], r[7].equalsIgnoreCase("S"));
		name = r[0];
		birthDate = birth;
		houseSystem = SELECTED_HOUSE_SYSTEM;

		natalPlanets = Computations.computeAllPlanets(birthDate);
		natalHouses = Computations.computeAllHouses(birthDate, longitude, latitude, houseSystem);
		pfd = Util.computeOrLoadProfileData(name, natalHouses, natalPlanets);
		AspectFinder.findNearestAspectPlanets(natalPlanets, natalHouses, AspectFinder.ACTIVE_ASP_ORB);
		computeMidPoints();

		hp.clearPlanets();
		ArrayList all = new ArrayList(natalPlanets);
		all.addAll(natalHouses);
		hp.setNatals(all);
		hp.setNatalNavamsas(Computations.computeNavamsas(natalPlanets));

		for (HoroscopeDataChangeListener l : listeners) {
			fireNatalDataChange(l);
		}
		updateProgressions();
	}

	/**
	 * A failing listener is reported and the others are still told, so the chart always shows.
	 */
	private void fireNatalDataChange(HoroscopeDataChangeListener l) {
		try {
			l.onNatalDataChange(name, birthDate, longitude, latitude, houseSystem, pfd, natalHouses, natalPlanets);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the Sun and Moon midpoint maps: object code to the planet whose midpoint with the Sun
	 * (or Moon) lies within 3 degrees of that natal planet or cusp.
	 */
	private void computeMidPoints() {
		AspectFinder.houseMps_Sun.clear();
		AspectFinder.houseMps_Moon.clear();
		AspectFinder.planetMps_Sun.clear();
		AspectFinder.planetMps_Moon.clear();
		ArrayList<MidPoint> mps = Computations.getMidPoints(natalPlanets);
		ArrayList<PlanetDegree> objects = new ArrayList<PlanetDegree>(natalPlanets);
		objects.addAll(natalHouses);
		for (PlanetDegree pd : objects) {
			for (MidPoint mp : Computations.filterMidPoints(mps, pd)) {
				if (mp.containsPlanet(pd.getName())) {
					continue;
				}
				if (mp.containsPlanet(0)) {
					int other = mp.pd1.getName() == 0 ? mp.pd2.getName() : mp.pd1.getName();
					(pd.isHouse() ? AspectFinder.houseMps_Sun : AspectFinder.planetMps_Sun).put(pd.getName(), other);
				}
				if (mp.containsPlanet(1)) {
					int other = mp.pd1.getName() == 1 ? mp.pd2.getName() : mp.pd1.getName();
					(pd.isHouse() ? AspectFinder.houseMps_Moon : AspectFinder.planetMps_Moon).put(pd.getName(), other);
				}
			}
		}
	}

	/**
	 * Secondary progressions and transits for the spinner date. A date before the birth leaves
	 * no progressed positions.
	 */
	@SuppressWarnings("unchecked")
	private void updateProgressions() {
		Calendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		date.setTime((Date) dateSpinner.getValue());
		ArrayList<PlanetDegree> progPlanets = new ArrayList<PlanetDegree>();
		ArrayList<PlanetDegree> progHouses = new ArrayList<PlanetDegree>();

		hp.clearProgressed();
		hp.clearTransits();
		hp.clearProgNavamsas();
		hp.clearTranNavamsas();

		// The ephemeris date whose positions stand for the date: one day after birth a year.
		Calendar progDate = Computations.reverseProgressedDate(birthDate, date);
		if (progDate != null) {
			progPlanets = Computations.computeAllPlanets(progDate, 1);
			progHouses = Computations.computeProgressedHousesAsList(birthDate, progDate, longitude, latitude, houseSystem);
			Util.setProgressedPlanetsIndependentStatus(natalPlanets, progPlanets);
			AspectFinder.findNearestProgAspectPlanets(natalPlanets, natalHouses, progPlanets, progHouses, AspectFinder.ACTIVE_ASP_ORB);
			ArrayList all = new ArrayList(progPlanets);
			all.addAll(progHouses);
			hp.setProgressed(all);
			hp.setProgNavamsas(Computations.computeNavamsas(progPlanets));
		} else {
			AspectFinder.clearProgPreciseAsps();
		}
		FeatureUtil.init(natalHouses, natalPlanets, progHouses, progPlanets, pfd);
		FeatureUtil.computeFeatures2();
		List<Feature> features = new ArrayList<Feature>(FeatureUtil.natalFeatures.values());
		features.addAll(FeatureUtil.progFeatures.values());
		for (Feature f : features) {
			FeatureUtil.addAspectors(f);
			FeatureUtil.addJoiners(f);
		}

		ArrayList transits = Computations.computeAllPlanets(date, 2);
		hp.setTransits(transits);
		hp.setTranNavamsas(Computations.computeNavamsas(transits));

		for (HoroscopeDataChangeListener l : listeners) {
			try {
				l.onProgressedDataChange(progHouses, progPlanets);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		hp.repaint();
	}

	private void showSettings(boolean show) {
		if (settingsDialog == null) {
			Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
			settingsDialog = new JDialog(owner, "Settings");
			settingsDialog.add(settingsPanel);
			settingsDialog.setSize(750, 500);
			settingsDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					settingsButton.setSelected(false);
				}
			});
		}
		settingsDialog.setVisible(show);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(recordCombo)) {
			// Fired on every selection, also of the record already selected.
			String selected = (String) recordCombo.getSelectedItem();
			if (selected != null) {
				load(records.get(selected));
			}
		} else if (e.getSource().equals(setButton)) {
			setRecord();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(houseSystemCombo)) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				SELECTED_HOUSE_SYSTEM = ((HouseSystem) e.getItem()).getValue();
				if (eventsPanel != null) {
					eventsPanel.setHouseSystem(SELECTED_HOUSE_SYSTEM);
				}
				if (name != null) {
					load(records.get(name));
				}
			}
		} else if (e.getSource().equals(settingsButton)) {
			showSettings(e.getStateChange() == ItemEvent.SELECTED);
		} else if (hp != null) {
			// Wide aspects and the drawing settings only change what paint shows.
			hp.repaint();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (name != null) {
			updateProgressions();
		}
	}

}
