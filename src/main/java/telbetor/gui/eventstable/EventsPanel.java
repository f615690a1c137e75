/*
 * Hosts the event table with a toolbar for generating, saving, loading, hiding, filtering and
 * clearing the events of one horoscope. Natal data arrives through onNatalDataChange, which fixes
 * the birth date, location, house system and a date window. The generate button hands these and
 * the settings popup's choices to an EventGenerator, which streams batches back through
 * onEventUpdate and ends with onFinish. Filtering marks events as ignored using the settings
 * panel's exclusion lists, and the hide toggle decides whether those rows are shown. A double
 * click analyses the chosen event and moves the linked date spinner to its start date.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.HoroscopeDataChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class EventsPanel extends JPanel implements ItemListener, ActionListener, EventUpdateListener, HoroscopeDataChangeListener{

	ImageIcon img_clean = new ImageIcon("resources/images/icons/clean.png");
	ImageIcon img_check = new ImageIcon("resources/images/icons/check.png");
	
	/**
	 * Twelve house labels in order, with the ascendant first and MC tenth.
	 */
	String[] houses={"ASC","II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "MC", "XI", "XII"};
	
	private JButton generateButton = new JButton(new ImageIcon("resources/images/icons/execute.png"));
	private JButton saveButton = new JButton(new ImageIcon("resources/images/icons/menu-saveall.png"));
	private JButton loadButton = new JButton(new ImageIcon("resources/images/icons/menu-open.png"));
	private JToggleButton hideButton = new JToggleButton(img_clean);
	private JToggleButton settingsButton = new JToggleButton(new ImageIcon("resources/images/icons/settings.png"));
	private JButton clearButton = new JButton(new ImageIcon("resources/images/icons/cancel.png"));
	private JToggleButton filterButton = new JToggleButton(new ImageIcon("resources/images/icons/filter.png"));
	private SettingsPanel settingsPanel = new SettingsPanel();
	private Popup popup;
	private JCheckBox wideAspsCheck = new JCheckBox("wideAsps");
	
	/**
	 * Taken from the data entry panel's static choice when the panel is built, then replaced by
	 * onNatalDataChange or setHouseSystem and passed to each generation run.
	 */
	private int houseSystem = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
	
	private JPanel controlPanel = new JPanel();
	private EventsTable eventsTable = new EventsTable();
	private JTextPane notesPane = new JTextPane();
	
	private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private JSpinner eventDateListener;
	
	private String name;
	private Calendar bdate;
	private Calendar startDate;
	private Calendar endDate;
	private double longitude;
	private double latitude;

	public ProfileData pfd;
		
	public EventsPanel(){
		
		// With a null layout every control needs explicit bounds; they sit on one row at y 28 as
		// 20 by 20 squares, with the check box 100 wide at the right end.
		controlPanel.setLayout(null);
		generateButton.setBounds(3,28,20,20);
		saveButton.setBounds(33,28,20,20);
		loadButton.setBounds(54,28,20,20);
		hideButton.setBounds(76,28,20,20);
		settingsButton.setBounds(98,28,20,20);
		clearButton.setBounds(120,28,20,20);
		filterButton.setBounds(142,28,20,20);
		wideAspsCheck.setBounds(162,28,100,20);
		controlPanel.add(generateButton);
		controlPanel.add(saveButton);
		controlPanel.add(loadButton);
		controlPanel.add(hideButton);
		controlPanel.add(settingsButton);
		controlPanel.add(clearButton);
		controlPanel.add(filterButton);
		controlPanel.add(wideAspsCheck);
		
		settingsButton.setMargin(new Insets(0,0,0,0));
		settingsButton.setFont(new Font("Serif",Font.BOLD,12));
		settingsButton.setForeground(Color.blue);
		
		setLayout(new BorderLayout());
		add(controlPanel,BorderLayout.NORTH);
		
		// Fixes the toolbar height at 55 so the north region is tall enough for the buttons placed
		// at y 28.
		controlPanel.setPreferredSize(new Dimension(70, 55));

		generateButton.setPreferredSize(new Dimension(20, 20));
		saveButton.setPreferredSize(new Dimension(20, 20));
		loadButton.setPreferredSize(new Dimension(20, 20));
		
		JScrollPane jsp = new JScrollPane(eventsTable);
		// The table loads and saves notes for the selected row through this pane.
		eventsTable.setNotesPane(notesPane);
		add(jsp);
		
		hideButton.addItemListener(this);
		settingsButton.addItemListener(this);
		generateButton.addActionListener(this);
		saveButton.addActionListener(this);
		loadButton.addActionListener(this);
		filterButton.addItemListener(this);
		clearButton.addActionListener(this);
		
		eventsTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){
					// The selected row is used directly as a model index, which holds because
					// EventsTable installs no row sorter; the spinner must have been set through
					// setEventDateListener before any double click.
					Event evt = (Event)eventsTable.getEvModel().getData().get(eventsTable.getSelectedRow());
					evt.analyseEvent();
					//update the calendar value
					eventDateListener.setValue(evt.getFrom().getTime());
				}
			}
		});
		
	}
	
	public void itemStateChanged(ItemEvent event){
		
		if(event.getSource().equals(hideButton)){
			if(event.getStateChange()==ItemEvent.SELECTED){
				// Checked means ignored events are hidden, and the icon shows that state.
				hideButton.setIcon(img_check);
				eventsTable.getEvModel().setShowIgnored(false);
			}
			else{	
				hideButton.setIcon(img_clean);
				eventsTable.getEvModel().setShowIgnored(true);
			}
		}
		else if(event.getSource().equals(settingsButton)){
			if(event.getStateChange()==ItemEvent.SELECTED){
				PopupFactory pf = PopupFactory.getSharedInstance();
				// The popup opens 100 pixels left of and 20 pixels below the button's screen
				// position; the field keeps it so the later deselect can hide it.
				popup = pf.getPopup(settingsButton, settingsPanel, settingsButton.getLocationOnScreen().x-100, settingsButton.getLocationOnScreen().y+20);
				popup.show();
			}
			else{
				popup.hide();
				// Closing the settings reapplies an active filter so changed exclusions take
				// effect at once; filter only sets flags, so rows flagged under earlier settings
				// stay ignored until the filter is toggled off.
				if(filterButton.isSelected()){
					filter();
				}
			}
		}
		else if(event.getSource().equals(filterButton)){
			if(event.getStateChange()==ItemEvent.SELECTED){
				filter();
			}
			else{
				unfilter();
			}
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onEventUpdate(ArrayList events, int percentageFinished) {
		// Batches arrive as the generator progresses; empty ones are skipped, and the percentage
		// is not used here.
		if(events.size() > 0)
			eventsTable.getEvModel().addEvents(events);	
	}

	@Override
	public void onFinish() {

		// Progressed events are linked only once the whole set has arrived; the generate button,
		// disabled when the run began, is then re-enabled.
		Util.linkProgressedEvents(eventsTable.getEvModel().getData());
		generateButton.setEnabled(true);
		
	}

	@Override
	public void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude, double latitude, int houseSystem, ProfileData pfd, ArrayList<PlanetDegree> natalHouses, ArrayList<PlanetDegree> natalPlanets) {
		
		// Events from the previous horoscope are dropped first.
		eventsTable.getEvModel().clear();
		name = horoscopeName;
		// Cloning keeps later changes to the caller's calendar from moving these dates; the window
		// runs from one to seventy years after birth, so a 1980 birth gives 1981 to 2050.
		bdate = (Calendar)birthDate.clone();
		startDate = (Calendar)birthDate.clone();
		endDate = (Calendar)birthDate.clone();
		startDate.add(Calendar.YEAR, 1);
		endDate.add(Calendar.YEAR, 70);
		this.longitude = longitude;
		this.latitude = latitude;
		this.houseSystem = houseSystem;
		this.pfd = pfd;
		
	}

	@Override
	public void onProgressedDataChange(ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets) {
		
	}
		
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(generateButton)){
			generateButton.setEnabled(false);
			// Relies on onNatalDataChange having run, since the dates passed here are only set
			// there; results come back through this panel's listener methods.
			EventGenerator eg = new EventGenerator(this);
			eg.findEvents(bdate, longitude, latitude, startDate, endDate, settingsPanel.getHouses(), houseSystem, settingsPanel.getProgPlanets(),
					settingsPanel.getTransitPlanets(), settingsPanel.includeTransits(), settingsPanel.includeProgTrans(),wideAspsCheck.isSelected());
		}
		else if(e.getSource().equals(saveButton)){
			save();
		}
		else if(e.getSource().equals(loadButton)){
			
			load();
		}
		else if(e.getSource().equals(clearButton)){
			eventsTable.getEvModel().clear();
		}
		
	}
	
	private void save2(){
		JFileChooser jfc = new JFileChooser("resources/notes");
		int option = jfc.showSaveDialog(this);
		if(option == JFileChooser.APPROVE_OPTION){
			try {
				PrintWriter pw = new PrintWriter(jfc.getSelectedFile());
				Vector v = eventsTable.getEvModel().getData();
				for(int i=0;i<v.size();i++){
					Event ev = (Event)v.get(i);
					pw.println(ev.toString());
				}
				pw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void save(){
		try{
			Vector<Event> v = eventsTable.getEvModel().getData();
			// With wide aspects on, the profile data first narrows the events relative to the
			// birth date and they are stored as wide aspects; otherwise every row is stored under
			// the horoscope name. Failures are only printed.
			if(wideAspsCheck.isSelected()){
				PDPUtil.addWideAspectsToFileAuto(pfd.filterWideAspects(v,bdate),name); 
			}
			else{
				PDPUtil.addEventsToFileAuto(v,name); 
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void load(){
		JFileChooser jfc = new JFileChooser("resources/notes");
		int option = jfc.showOpenDialog(this);
		if(option == JFileChooser.APPROVE_OPTION){
			BufferedReader bfr = null;
			try {
				bfr = new BufferedReader(new FileReader(jfc.getSelectedFile()));
				
				// The table is cleared only after the file opens, and lines are collected and
				// added in one call after the loop, so a failing line leaves the table empty
				// rather than half loaded.
				eventsTable.getEvModel().clear();
				ArrayList v = new ArrayList();
				String str = bfr.readLine();
				while(str != null){
					// Each line becomes one event through Event.resolve.
					v.add(Event.resolve(str));
					str = bfr.readLine();
				}
				eventsTable.getEvModel().addEvents(v);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(bfr != null){
					try {
						bfr.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void filter(){
		
		ArrayList houseList = settingsPanel.getExcludedHousesList();
		ArrayList progList = settingsPanel.getExcludedProgPlanetsList();
		ArrayList tranList = settingsPanel.getExcludedTransitPlanetsList();
		boolean progTrans = settingsPanel.includeProgTrans();
		Vector data = eventsTable.getEvModel().getData();
		
		for(int i=0;i<data.size();i++){
			Event evt = (Event)data.get(i);
			// Events are only flagged here, never unflagged; unfilter clears the flags.
			if(shouldIgnore(evt.getP1(), evt.getP2(), houseList, progList, tranList,progTrans))
				evt.setIgnore(true);
		}
		
		// With hiding on, setShowIgnored(false) is called again so newly flagged rows drop out;
		// otherwise a data change event repaints the flags.
		if(hideButton.isSelected()){
			eventsTable.getEvModel().setShowIgnored(false);
		}
		else{
			eventsTable.getEvModel().fireTableDataChanged();
		}
	}
	
	// dynamic 1 = progressed planet (4 = its navamsa, in joins), 2 = transit planet
	private boolean shouldIgnore(PlanetDegree p1, PlanetDegree p2,ArrayList houses, ArrayList progs, ArrayList trans, boolean progTran){
		
		// A house name on either side excludes the event. Progressed and transit lists apply only
		// to the side with the matching dynamic. For example, p1 with dynamic 1 or 4 named in
		// progs is ignored.
		if((houses.contains(p1.getName()))||(houses.contains(p2.getName()))){
			return true;
		}
		else if((p1.getDynamic() == 1 || p1.getDynamic() == 4) && progs.contains(p1.getName())){
				return true;
		}
		else if((p2.getDynamic() == 1 || p2.getDynamic() == 4) && progs.contains(p2.getName())){
			return true;
		}
		else if(p1.getDynamic() == 2 && trans.contains(p1.getName())){
			return true;
		}
		else if(p2.getDynamic() == 2 && trans.contains(p2.getName())){
			return true;
		}
		else if(progTran){
			if(progs.contains(p1.getName()) && trans.contains(p2.getName())){
				return true;
			}
			else if(trans.contains(p1.getName()) && progs.contains(p2.getName())){
				return true;
			}
		}
		
		return false;
	}

	private void unfilter(){
		// Clears the ignore flag on every event, then refreshes the view the same way filter does.
		Vector data = eventsTable.getEvModel().getData();
		for(int i=0;i<data.size();i++){
			Event evt = (Event)data.get(i);
			evt.setIgnore(false);
		}
		if(hideButton.isSelected()){
			eventsTable.getEvModel().setShowIgnored(false);
		}
		else{
			eventsTable.getEvModel().fireTableDataChanged();
		}
	}

	public void setEventDateListener(JSpinner eventDateListener) {
		this.eventDateListener = eventDateListener;
	}

	public void setHouseSystem(int houseSystem) {
		this.houseSystem = houseSystem;
	}

}
