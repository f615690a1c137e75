/*
 * Shows a chart's features, and the events tied to a chosen house and its rulers, in five event
 * tables. The constructor builds the layout and gives two behavior objects a reference to the
 * panel; those behaviors then hear the combo, checkbox and list changes. onNatalDataChange must
 * run before the feature list, house-ruler combo or report hold anything. It resets the shared
 * pdpUtil, fills the feature model and passes features and activations on to pdpUtil2. Clicks on
 * the tables feed the clicked event and the selected feature back into behavior2. The Ignore and
 * Log popup items act on the row that was last right-clicked.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Feature;
import telbetor.analyse.FeatureSign;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.ClipboardUtil;
import telbetor.gui.HoroscopeDataChangeListener;
import telbetor.gui.WhiteCheckBox;
import telbetor.gui.WhitePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EventAnalyzerPanel extends JPanel implements ActionListener,HoroscopeDataChangeListener,MouseListener{

	//natal
	
	public String horoscopeName;
	/**
	 * These natal values are overwritten on every onNatalDataChange call; horoscopeName and pfd
	 * are also copied into the report generator each time Report is pressed.
	 */
	public Calendar birthDate;
	/**
	 * Its houseVsRulersMap supplies the house and ruler pairs listed in houseWithRulerCombo.
	 */
	public ProfileData pfd;
	public double longitude;
	public double latitude;
	
	//UI
	
	public String[] hs ={"-","Asc","II","III","IV","V","VI","VII","VIII","IX","Mc","XI","XII"};
	/**
	 * Keyed by the planet ids in Computations.allPlanets; these boxes start unselected and, like
	 * every box made by createCheckBox, report changes to both behaviors.
	 */
	public HashMap<Integer,JCheckBox> rulerCheckBoxMap=new HashMap<Integer, JCheckBox>();
	/**
	 * Each of the five filter lists gets one box per entry of Computations.allPlanets, in that
	 * order, so index i in any list refers to the same planet; only allPlanetsFilterList starts
	 * with its boxes unselected.
	 */
	public List<WhiteCheckBox> allPlanetsFilterList=new ArrayList<WhiteCheckBox>();
	public List<WhiteCheckBox> houseOccupantFilterList=new ArrayList<WhiteCheckBox>();
	public List<WhiteCheckBox> houseAspectorFilterList=new ArrayList<WhiteCheckBox>();
	public List<WhiteCheckBox> rulerOccupantFilterList=new ArrayList<WhiteCheckBox>();
	public List<WhiteCheckBox> rulerAspectorFilterList=new ArrayList<WhiteCheckBox>();
	public JComboBox featurePlanetCombo=new JComboBox();
	public JComboBox featureHouseCombo=new JComboBox();
	public JCheckBox indirectPlntAspChk=new JCheckBox("IndAsp");
	public JCheckBox indirectHouseAspChk=new JCheckBox("i1");
	/**
	 * Sits in the top row and starts unselected.
	 */
	public JCheckBox indirectHouseJoinAspChk=new JCheckBox("joinedHouses");
	public JButton reportButton=new JButton("Report");
	public JComboBox houseCombo = new JComboBox();
	public JComboBox<String> houseWithRulerCombo=new JComboBox<String>();
	/**
	 * Choices for the match combos beside the house tables; the constructor picks defaults by
	 * index, so reordering this array changes which option each combo starts on.
	 */
	public String[] houseMatchOptions={"Both","House","Plnt","None"};
	/**
	 * Same index rule as the house options: the constructor's setSelectedIndex calls refer to
	 * positions in this array.
	 */
	public String[] planetMatchOptions={"Both","Other","Main","None"};
	public JComboBox houseOccupantMatchComboMain=new JComboBox(houseMatchOptions);
	public JComboBox houseOccupantMatchComboSecond=new JComboBox(houseMatchOptions);
	public JComboBox houseAspectorMatchComboMain=new JComboBox(houseMatchOptions);
	public JComboBox houseAspectorMatchComboSecond=new JComboBox(houseMatchOptions);
	
	public JComboBox planetOccupantMatchComboMain=new JComboBox(planetMatchOptions);
	public JComboBox planetOccupantMatchComboSecond=new JComboBox(planetMatchOptions);
	public JComboBox planetAspectorMatchComboMain=new JComboBox(planetMatchOptions);
	public JComboBox planetAspectorMatchComboSecond=new JComboBox(planetMatchOptions);
	public JPanel topPanel=new JPanel();
	public JPanel rulersPanel=new JPanel();
	public JPanel rulerRulersPanel=new JPanel();
	public JPanel rulerDispositeesPanel=new JPanel();
	public WhitePanel rulersContainer = new WhitePanel(); 
	public JPanel occupantsPanel=new JPanel();
	public JPanel aspectorsPanel=new JPanel();
	public JPanel featuresPanel=new JPanel();
	/**
	 * Filled in onNatalDataChange from pdpUtil.getFeatures(); selecting an entry drives
	 * populateFeature and featureMode.
	 */
	public DefaultListModel<Feature> featureModel = new DefaultListModel<Feature>();
	public JList<Feature> featuresList = new JList<Feature>(featureModel);
    public JScrollPane featuresScrollPane = new JScrollPane(featuresList);
    public DefaultListModel<String> mainHouseSignModel = new DefaultListModel<String>();
	public JList<String> mainHouseSigns = new JList<String>(mainHouseSignModel);
    public JScrollPane mainHouseSignsScrollPane = new JScrollPane(mainHouseSigns);
    public DefaultListModel<String> secondaryHousesSignModel = new DefaultListModel<String>();
	public JList<String> secondaryHouseSigns = new JList<String>(secondaryHousesSignModel);
    public JScrollPane secondaryHouseSignsScrollPane = new JScrollPane(secondaryHouseSigns);
    
    /**
     * Cleared on each natal change; its list allows several signs to be selected at once.
     */
    public DefaultListModel<FeatureSign> featureModel2 = new DefaultListModel<FeatureSign>();
	public JList<FeatureSign> featuresList2 = new JList<FeatureSign>(featureModel2);
    public JScrollPane featuresScrollPane2 = new JScrollPane(featuresList2);
    public JTextPane featureNotesPane = new JTextPane();
    public JScrollPane featureNotesScrollPane = new JScrollPane(featureNotesPane);   
	/**
	 * Passed to createFilterPanel as its JTextPane argument and made read-only there.
	 */
	public AstroTextLabel houseOccupantsNatal=new AstroTextLabel(JLabel.CENTER);	
	public EventsTable3 houseOccupantsTable=new EventsTable3();
	public JScrollPane houseOccupantsJsp=new JScrollPane(houseOccupantsTable);
	public AstroTextLabel houseAspectorsNatal=new AstroTextLabel(JLabel.CENTER);	
	public EventsTable3 houseAspectorsTable=new EventsTable3();
	public JScrollPane houseAspectorsJsp=new JScrollPane(houseAspectorsTable);
	public AstroTextLabel rulerOccupantsNatal=new AstroTextLabel(JLabel.CENTER);
	public EventsTable3 rulerOccupantsTable=new EventsTable3();
	public JScrollPane rulerOccupantsJsp=new JScrollPane(rulerOccupantsTable);
	public AstroTextLabel rulerAspectorsNatal=new AstroTextLabel(JLabel.CENTER);	
	public EventsTable3 rulerAspectorTable=new EventsTable3();
	public JScrollPane rulerAspectorJsp=new JScrollPane(rulerAspectorTable);
	/**
	 * With a feature selected, a click here asks behavior2 for the occupancies and aspects that
	 * match the clicked event.
	 */
	public EventsTable3 featureMatcherTable=new EventsTable3();
	public JScrollPane featureMatcherPane = new JScrollPane(featureMatcherTable);
	
	/**
	 * One popup is shared by all five tables; each right click overwrites its event, source and
	 * feature before it is shown.
	 */
	public MyPopupMenu popupMenu=new MyPopupMenu();
	/**
	 * Reset by clear then init on every natal change and reloaded after an Ignore; its
	 * houseAspectEventsMap feeds the aspector matches computed on clicks in the house occupant
	 * table.
	 */
	public PDPUtil pdpUtil=new PDPUtil();
	/**
	 * Receives the feature list and activations in onNatalDataChange and is handed to the report
	 * generator on each Report press.
	 */
	public PDPUtil2 pdpUtil2;
	/**
	 * True while a feature is selected in featuresList, false once that selection is cleared.
	 */
	public boolean featureMode=false;
	
	/**
	 * Both behaviors exist as soon as the panel does, but they only receive the panel reference
	 * after the layout is built.
	 */
	EventAnalyzerPanelBehavior1 behavior1=new EventAnalyzerPanelBehavior1();
	public EventAnalyzerPanelBehavior2 behavior2 = new EventAnalyzerPanelBehavior2();
	public ReportGenerator reportGenerator=new ReportGenerator();
	
	/**
	 * Builds the layout first, then links the behaviors and registers them on the house combos,
	 * then sets each match combo's default.
	 */
	public EventAnalyzerPanel(){
		this.setBackground(Color.white);
		setSizes();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The Y-axis BoxLayout stacks, from top to bottom, the features row, the house controls,
		// the occupant tables and the aspector tables.
		add(this.featuresPanel);
		add(this.topPanel);
		add(this.occupantsPanel);
		add(this.aspectorsPanel);
	
		behavior1.setEventAnalyzerPanel(this);
		behavior2.setEventAnalyzerPanel(this);
		this.houseCombo.addItemListener(behavior1);
		this.houseCombo.addItemListener(behavior2);
		this.houseWithRulerCombo.addItemListener(behavior2);
		// With the option arrays above, the defaults are Both and House for occupant houses, House
		// and Plnt for aspector houses, None and Main for occupant planets, and Other and Main for
		// aspector planets.
		this.houseOccupantMatchComboMain.setSelectedIndex(0);
		this.houseOccupantMatchComboSecond.setSelectedIndex(1);
		this.houseAspectorMatchComboMain.setSelectedIndex(1);
		this.houseAspectorMatchComboSecond.setSelectedIndex(2);
		this.planetOccupantMatchComboMain.setSelectedIndex(3);
		this.planetOccupantMatchComboSecond.setSelectedIndex(2);
		this.planetAspectorMatchComboMain.setSelectedIndex(1);
		this.planetAspectorMatchComboSecond.setSelectedIndex(2);
	}

	/**
	 * Builds every sub-panel and installs the list renderers. It gives rows a fixed height by
	 * setting equal preferred, minimum and maximum heights. It also registers the listeners on the
	 * lists, tables, buttons and popup items.
	 */
	private void setSizes() {
		
		// Must come first, because the filter panels built below only add the boxes already in the
		// filter lists.
		initCheckboxes();
		topPanel.setBackground(Color.white);
		occupantsPanel.setBackground(Color.white);
		topPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		// Equal minimum, preferred and maximum heights keep BoxLayout from stretching this row
		// vertically, while its width may grow up to 1000.
		topPanel.setPreferredSize(new Dimension(100, 35));
		topPanel.setMaximumSize(new Dimension(1000, 35));
		topPanel.setMinimumSize(new Dimension(100, 35));
		houseCombo.setPreferredSize(new Dimension(70, 25));
		houseCombo.setMaximumSize(new Dimension(70, 25));
		houseCombo.setMinimumSize(new Dimension(70, 25));
		houseWithRulerCombo.setPreferredSize(new Dimension(70, 25));
		houseWithRulerCombo.setMaximumSize(new Dimension(70, 25));
		houseWithRulerCombo.setMinimumSize(new Dimension(70, 25));
		indirectHouseAspChk.setPreferredSize(new Dimension(40, 20));
		indirectHouseAspChk.setMaximumSize(new Dimension(40, 20));
		indirectHouseAspChk.setMinimumSize(new Dimension(40, 20));
		
		indirectHouseJoinAspChk.setPreferredSize(new Dimension(110, 20));
		indirectHouseJoinAspChk.setMaximumSize(new Dimension(110, 20));
		indirectHouseJoinAspChk.setMinimumSize(new Dimension(110, 20));
		indirectHouseJoinAspChk.setSelected(false);
		// Left to right: house combo, house-ruler combo, the joined-houses box and the Report
		// button, with 10-pixel gaps.
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		topPanel.add(houseCombo);
		topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		topPanel.add(houseWithRulerCombo);
		topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		this.topPanel.add(indirectHouseJoinAspChk);
		
		this.topPanel.add(reportButton);
		topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		
		
		JPanel allRulerCheckPanel=createFilterPanel(this.allPlanetsFilterList);
		indirectPlntAspChk.setPreferredSize(new Dimension(80, 20));
		indirectPlntAspChk.setMaximumSize(new Dimension(80, 20));
		indirectPlntAspChk.setMinimumSize(new Dimension(80, 20));
		allRulerCheckPanel.add(indirectPlntAspChk);
		
		rulersContainer.setBorder(BorderFactory.createLineBorder(Color.gray));
		rulersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		rulerRulersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		rulerDispositeesPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		rulersContainer.setLayout(new BoxLayout(rulersContainer, BoxLayout.X_AXIS));
		rulersPanel.setBackground(Color.white);
		rulersPanel.setPreferredSize(new Dimension(100, 35));
		rulersPanel.setMaximumSize(new Dimension(1000, 35));
		rulersPanel.setMinimumSize(new Dimension(100, 35));
		rulerRulersPanel.setBackground(Color.white);
		rulerRulersPanel.setPreferredSize(new Dimension(100, 35));
		rulerRulersPanel.setMaximumSize(new Dimension(1000, 35));
		rulerRulersPanel.setMinimumSize(new Dimension(100, 35));
		rulerDispositeesPanel.setBackground(Color.white);
		rulerDispositeesPanel.setPreferredSize(new Dimension(100, 35));
		rulerDispositeesPanel.setMaximumSize(new Dimension(1000, 35));
		rulerDispositeesPanel.setMinimumSize(new Dimension(100, 35));
		
		// Lines up the rulers, the rulers' rulers and the dispositees panels side by side.
		rulersContainer.add(rulersPanel);
		rulersContainer.add(rulerRulersPanel);
		rulersContainer.add(rulerDispositeesPanel);
		
		occupantsPanel.setPreferredSize(new Dimension(100, 220));
		occupantsPanel.setMaximumSize(new Dimension(1000, 220));
		occupantsPanel.setMinimumSize(new Dimension(100, 220));
		occupantsPanel.setLayout(new BoxLayout(occupantsPanel, BoxLayout.X_AXIS));
		JPanel houseOccupantsPanel=new JPanel();
		JPanel rulerOccupantsPanel=new JPanel();
		
		houseOccupantsPanel.setLayout(new BorderLayout());
		rulerOccupantsPanel.setLayout(new BorderLayout());
		
		houseOccupantsPanel.setPreferredSize(new Dimension(100, 360));
		houseOccupantsPanel.setMaximumSize(new Dimension(1000, 360));
		houseOccupantsPanel.setMinimumSize(new Dimension(100, 360));
	
		rulerOccupantsPanel.setPreferredSize(new Dimension(100, 360));
		rulerOccupantsPanel.setMaximumSize(new Dimension(1000, 360));
		rulerOccupantsPanel.setMinimumSize(new Dimension(100, 360));
		
		// House occupant filters pair with the house match combos, and ruler occupant filters pair
		// with the planet match combos.
		houseOccupantsPanel.add(createFilterPanel(this.houseOccupantFilterList,houseOccupantsNatal,houseOccupantMatchComboMain,houseOccupantMatchComboSecond),BorderLayout.NORTH);
		rulerOccupantsPanel.add(createFilterPanel(this.rulerOccupantFilterList,rulerOccupantsNatal,planetOccupantMatchComboMain,planetOccupantMatchComboSecond),BorderLayout.NORTH);
		houseOccupantsPanel.add(houseOccupantsJsp,BorderLayout.CENTER);
		rulerOccupantsPanel.add(rulerOccupantsJsp,BorderLayout.CENTER);
		
		occupantsPanel.add(houseOccupantsPanel);
		occupantsPanel.add(rulerOccupantsPanel);

		aspectorsPanel.setPreferredSize(new Dimension(100, 220));
		aspectorsPanel.setMaximumSize(new Dimension(1000, 220));
		aspectorsPanel.setMinimumSize(new Dimension(100, 220));
		aspectorsPanel.setLayout(new BoxLayout(aspectorsPanel, BoxLayout.X_AXIS));
		
		JPanel houseAspectorsPanel=new JPanel();
		JPanel rulerAspectorsPanel=new JPanel();
		
		houseAspectorsPanel.setLayout(new BorderLayout());
		rulerAspectorsPanel.setLayout(new BorderLayout());
		
		houseAspectorsPanel.setPreferredSize(new Dimension(100, 360));
		houseAspectorsPanel.setMaximumSize(new Dimension(1000, 360));
		houseAspectorsPanel.setMinimumSize(new Dimension(100, 360));
	
		rulerAspectorsPanel.setPreferredSize(new Dimension(100, 360));
		rulerAspectorsPanel.setMaximumSize(new Dimension(1000, 360));
		rulerAspectorsPanel.setMinimumSize(new Dimension(100, 360));
		
		// Aspector filters follow the same pairing as the occupant row: house combos for the house
		// table, planet combos for the ruler table.
		houseAspectorsPanel.add(createFilterPanel(this.houseAspectorFilterList,houseAspectorsNatal,houseAspectorMatchComboMain,houseAspectorMatchComboSecond),BorderLayout.NORTH);
		rulerAspectorsPanel.add(createFilterPanel(this.rulerAspectorFilterList,rulerAspectorsNatal,planetAspectorMatchComboMain,planetAspectorMatchComboSecond),BorderLayout.NORTH);
		houseAspectorsPanel.add(houseAspectorsJsp,BorderLayout.CENTER);
		rulerAspectorsPanel.add(rulerAspectorJsp,BorderLayout.CENTER);
		
		aspectorsPanel.add(houseAspectorsPanel);
		aspectorsPanel.add(rulerAspectorsPanel);

		
		// featuresList allows one selection at a time, since its listener works with a single
		// selected Feature; featuresList2 allows several.
		featuresList.setFont(Util.astroFont);
		featuresList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		featuresList2.setFont(Util.astroFont);
		featuresList2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		featuresPanel.setPreferredSize(new Dimension(100, 245));
		featuresPanel.setMaximumSize(new Dimension(1000, 245));
		featuresPanel.setMinimumSize(new Dimension(100, 245));
		featuresPanel.setLayout(new BoxLayout(featuresPanel, BoxLayout.X_AXIS));
		
		featuresScrollPane.setPreferredSize(new Dimension(70, 230));
		featuresScrollPane.setMaximumSize(new Dimension(1000, 230));
		featuresScrollPane.setMinimumSize(new Dimension(70, 230));
		featuresScrollPane2.setPreferredSize(new Dimension(130, 80));
		featuresScrollPane2.setMaximumSize(new Dimension(1000, 80));
		featuresScrollPane2.setMinimumSize(new Dimension(130, 80));
		mainHouseSignsScrollPane.setPreferredSize(new Dimension(100, 150));
		mainHouseSignsScrollPane.setMaximumSize(new Dimension(100, 150));
		mainHouseSignsScrollPane.setMinimumSize(new Dimension(100, 150));
		secondaryHouseSignsScrollPane.setPreferredSize(new Dimension(100, 150));
		secondaryHouseSignsScrollPane.setMaximumSize(new Dimension(100, 150));
		secondaryHouseSignsScrollPane.setMinimumSize(new Dimension(100, 150));
		// A column holding the sign list above the main and secondary house sign lists sits to the
		// right of the feature list, followed by featureMatcherPane.
		JPanel featureSignsPanel=new JPanel();
		featureSignsPanel.setLayout(new BoxLayout(featureSignsPanel, BoxLayout.Y_AXIS));
		featureSignsPanel.add(featuresScrollPane2);
		JPanel houseSignsPanel=new JPanel();
		houseSignsPanel.setLayout(new BoxLayout(houseSignsPanel, BoxLayout.X_AXIS));
		houseSignsPanel.add(mainHouseSignsScrollPane);
		houseSignsPanel.add(secondaryHouseSignsScrollPane);
		featureSignsPanel.add(houseSignsPanel);
		featuresPanel.add(featuresScrollPane);
		featuresPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		featuresPanel.add(featureSignsPanel);
		JPanel buttonPanel=new JPanel();
		buttonPanel.setPreferredSize(new Dimension(50, 230));
		buttonPanel.setMaximumSize(new Dimension(50, 230));
		buttonPanel.setMinimumSize(new Dimension(50, 230));
		
		
		featureMatcherPane.setPreferredSize(new Dimension(250, 230));
		featureMatcherPane.setPreferredSize(new Dimension(1000, 230));
		featureMatcherPane.setPreferredSize(new Dimension(250, 230));
		featuresPanel.add(featureMatcherPane);
		
		// These buttons send their labels as action commands to this panel, and actionPerformed
		// acts only on Ignore and Log.
		JButton button=new JButton("X");
		
		buttonPanel.add(button);
		
		JButton s_button=new JButton("S");
		buttonPanel.add(s_button);
		
		button.addActionListener(this);
		s_button.addActionListener(this);
		// A single AstroTextLabel is reused for every cell, so each call must reset its text and
		// background; active features are then drawn bold in blue at size 14.
		ListCellRenderer<Feature> cellRenderer =
	            new ListCellRenderer<Feature>() {

	                private AstroTextLabel ntRenderer =
	                                      new AstroTextLabel(JLabel.CENTER);

	                public Component getListCellRendererComponent(JList list,
	                                              Feature value,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus) {
	                  
	                    // A null value shows as empty text.
	                    String str = "";
	                    if (value != null) {
	                        str = value.toUIString();
	                    }
	                    ntRenderer.setText(str);
	                    
	                    if (isSelected) {
	                        ntRenderer.setBackground(Color.lightGray);
	                    } else {
	                        ntRenderer.setBackground(Color.white);
	                    }
	                    if (value.isActive()){
	                    	ntRenderer.setBold(str, Color.blue, 14);
	                    }
	                    return ntRenderer;
	                }
	            };
	 featuresList.setCellRenderer(cellRenderer);           
	 
	 // Uses the same reuse of one label as above. Here the bold styling comes before the
	 // background, and active signs are drawn bold in black.
	 ListCellRenderer<FeatureSign> cellRenderer2 =
	            new ListCellRenderer<FeatureSign>() {

	                private AstroTextLabel ntRenderer =
	                                      new AstroTextLabel(JLabel.CENTER);

	                public Component getListCellRendererComponent(JList list,
	                                              FeatureSign value,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus) {
	                  
	                   
	                    ntRenderer.setText(value.toString());
	                    if (value.active){
	                    	ntRenderer.setBold(value.toString(), Color.black, 14);
	                    }
	                    if (isSelected) {
	                        ntRenderer.setBackground(Color.lightGray);
	                    } else {
	                        ntRenderer.setBackground(Color.white);
	                    }
	                    return ntRenderer;
	                }
	            };
	 featuresList2.setCellRenderer(cellRenderer2);  
	 // Ignores events that are still adjusting, so one change of selection runs populateFeature
	 // only once.
	 featuresList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
           
        	 if(!e.getValueIsAdjusting()){//not intermediate
        		 Feature selectedValue = featuresList.getSelectedValue();
        		 if (selectedValue!=null){
        			 behavior2.populateFeature(selectedValue);
        			 featureMode=true;
        		 }
        		 else{
        			 featureMode=false;
        		 }
        	 }
         }
	 });  
	 // Plain string renderer shared by the house-ruler combo and the main house sign list;
	 // secondaryHouseSigns keeps the JList default renderer.
	 ListCellRenderer<String> defaultRenderer =
	            new ListCellRenderer<String>() {

	                private AstroTextLabel ntRenderer =
	                                      new AstroTextLabel(JLabel.CENTER);

	                public Component getListCellRendererComponent(JList list,
	                                              String value,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus) {
	                  
	                    String str = "";
	                    if (value != null) {
	                        str = value;
	                    }
	                    ntRenderer.setText(str);
	                    if (isSelected) {
	                        ntRenderer.setBackground(Color.lightGray);
	                    } else {
	                        ntRenderer.setBackground(Color.white);
	                    }
	                    return ntRenderer;
	                }
	            };
	 houseWithRulerCombo.setRenderer(defaultRenderer);
	 this.mainHouseSigns.setCellRenderer(defaultRenderer);
	 
	 featurePlanetCombo.setPreferredSize(new Dimension(45, 30));
	 featurePlanetCombo.setMaximumSize(new Dimension(45, 30));
	 featurePlanetCombo.setMinimumSize(new Dimension(45, 30));

	 buttonPanel.add(featurePlanetCombo);
	 featurePlanetCombo.setFont(telbetor.analyse.Util.astroFont);
	 JButton a_button=new JButton("A");
	 a_button.addActionListener(this);
	 
	 buttonPanel.add(a_button);
	 // Changes in the feature planet combo reach behavior1 only.
	 this.featurePlanetCombo.addItemListener(behavior1);
	 
	 featureHouseCombo.setPreferredSize(new Dimension(55, 30));
	 featureHouseCombo.setMaximumSize(new Dimension(55, 30));
	 featureHouseCombo.setMinimumSize(new Dimension(55, 30));
	 buttonPanel.add(featureHouseCombo);
	 JButton ah_button=new JButton("a");
	 ah_button.addActionListener(this);
	 buttonPanel.add(ah_button);
	 JButton p_button=new JButton("p");
	 p_button.addActionListener(this);
	 buttonPanel.add(p_button);
	 
	 // The panel hears clicks on all five tables and the feature list, and mouseClicked tells them
	 // apart by event source.
	 houseOccupantsTable.addMouseListener(this);
	 this.houseAspectorsTable.addMouseListener(this);
	 this.rulerOccupantsTable.addMouseListener(this);
	 this.rulerAspectorTable.addMouseListener(this);
	 this.featureMatcherTable.addMouseListener(this);
	 featuresList.addMouseListener(this);
     // Both items send their labels as commands, which actionPerformed matches without regard to
     // case.
     JMenuItem addMenuItem = new JMenuItem("Ignore");
     popupMenu.add(addMenuItem);
     JMenuItem logMenuItem = new JMenuItem("Log");
     popupMenu.add(logMenuItem);
     addMenuItem.addActionListener(this);
     logMenuItem.addActionListener(this);
     
	 // Copies the current chart data into the generator on every press, so the report uses the
	 // state left by the latest onNatalDataChange.
	 reportButton.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			reportGenerator.pdpUtil=EventAnalyzerPanel.this.pdpUtil;
			reportGenerator.pdpUtil2=EventAnalyzerPanel.this.pdpUtil2;
			reportGenerator.pfd=EventAnalyzerPanel.this.pfd;
			reportGenerator.horoscopeName=EventAnalyzerPanel.this.horoscopeName;
			reportGenerator.generateReport();
			
		}
	});
	}

	/**
	 * Builds a row with a master checkbox followed by every box in list; the master starts
	 * checked, and toggling it sets each listed box to the master's new state.
	 */
	private WhitePanel createFilterPanel(List<WhiteCheckBox> list) {
		WhitePanel wp=new WhitePanel();
		wp.setBorder(BorderFactory.createLineBorder(Color.gray));
		wp.setPreferredSize(new Dimension(100, 30));
		wp.setMaximumSize(new Dimension(1000, 30));
		wp.setMinimumSize(new Dimension(100, 30));
		WhiteCheckBox cb = new WhiteCheckBox();
		cb.setSelected(true);
		cb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				for (WhiteCheckBox wcb:list){
					// getStateChange() returns ItemEvent.SELECTED, which is 1, when the master is
					// checked; any other change clears the boxes. Each setSelected that changes a
					// box fires that box's own listeners, so the behaviors hear one event per
					// planet that changed.
					if (e.getStateChange() == 1) {
						wcb.setSelected(true);
					} else
						wcb.setSelected(false);
					
				}
			}
		});
		wp.add(cb);
		for(WhiteCheckBox wcb:list){
			wp.add(wcb);
		}
		return wp;
	}
	
	/**
	 * Puts the checkbox row above a second row. That row holds the read-only natal pane, in a
	 * 40-pixel-high scroll pane with a red border, beside the major and minor combos stacked at 65
	 * pixels wide.
	 */
	private WhitePanel createFilterPanel(List<WhiteCheckBox> list, JTextPane natalPane,JComboBox major,JComboBox minor) {
		WhitePanel filterPanel=new WhitePanel();
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
		WhitePanel wp=createFilterPanel(list);
		filterPanel.add(wp);
		natalPane.setEditable(false);
		JScrollPane scroll = new JScrollPane(natalPane);
		scroll.setPreferredSize(new Dimension(100, 40));
		scroll.setMinimumSize(new Dimension(100, 40));
		scroll.setMaximumSize(new Dimension(1000, 40));
		scroll.setBorder(BorderFactory.createLineBorder(Color.red));
				
		WhitePanel naturalPanel=new WhitePanel();
		naturalPanel.setLayout(new BoxLayout(naturalPanel, BoxLayout.X_AXIS));
		naturalPanel.add(scroll);
		major.setPreferredSize(new Dimension(65, 20));
		major.setMinimumSize(new Dimension(65, 10));
		major.setMaximumSize(new Dimension(65, 50));
		minor.setPreferredSize(new Dimension(65, 20));
		minor.setMinimumSize(new Dimension(65, 10));
		minor.setMaximumSize(new Dimension(65, 50));
		WhitePanel main=new WhitePanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		main.add(major);
		main.add(minor);
		naturalPanel.add(main);
		filterPanel.add(naturalPanel);
		
		return filterPanel;
	}
	
	/**
	 * For an allPlanets array of length n, adds n entries to the ruler map and n boxes to each of
	 * the five filter lists, all labelled with the planet name.
	 */
	private void initCheckboxes(){
		for (int i=0;i<Computations.allPlanets.length;i++){
			String planetName = Util.getPlanetName(Computations.allPlanets[i]);
			rulerCheckBoxMap.put(Computations.allPlanets[i],createCheckBox(planetName,false));
			houseOccupantFilterList.add(createCheckBox(planetName,true));
			houseAspectorFilterList.add(createCheckBox(planetName,true));
			rulerOccupantFilterList.add(createCheckBox(planetName,true));
			rulerAspectorFilterList.add(createCheckBox(planetName,true));
			allPlanetsFilterList.add(createCheckBox(planetName,false));
		}
	}
	
	/**
	 * The initial state is set before the listeners are added, so building the boxes sends no item
	 * events to the behaviors.
	 */
	private WhiteCheckBox createCheckBox(String planetName,boolean selected) {
		WhiteCheckBox jcb = new WhiteCheckBox(planetName);
		jcb.setFont(Util.astroFont);
		jcb.setSelected(selected);
		jcb.addItemListener(behavior1);
		jcb.addItemListener(behavior2);
		return jcb;
	}

	
	/**
	 * Stores the chart and resets pdpUtil. Only when saved profile data exists for the name does
	 * it go on to reload the features, the activations and the house-ruler combo.
	 */
	@Override
	public void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude, double latitude,
			int houseSystem, ProfileData pfd, ArrayList<PlanetDegree> houses, ArrayList<PlanetDegree> planets) {
		this.horoscopeName=horoscopeName;
		this.pfd=pfd;
		this.birthDate=birthDate;
		this.longitude=longitude;
		this.latitude=latitude;
		
		// Event2.birthDate is static, so from here on every Event2 sees the new chart's birth
		// date.
		Event2.birthDate=birthDate;
		// clear runs before init so that state from the previous chart is dropped first.
		pdpUtil.clear();
		pdpUtil.init(horoscopeName,birthDate,pfd,longitude,latitude,houseSystem);
		
		// Without profile data the feature lists and the house-ruler combo keep what they held
		// before.
		if (PDPUtil.profileDataExists(horoscopeName)){
			pdpUtil.initMaps();
			this.featureModel.clear();
			this.featureModel2.clear();
			List<Feature> features = pdpUtil.getFeatures();
			for (Feature row:features){
				this.featureModel.addElement(row);
			}
			
			// Activations are computed after the maps are loaded and before pdpUtil2 reads
			// activationsByFeatureId.
			ComputeActivations activationComputer = new ComputeActivations(pdpUtil,pfd);
			pdpUtil.computeActivations(features,activationComputer);
			pdpUtil2.features=features;
			pdpUtil2.processFeatures(features);
			pdpUtil2.processActivations(pdpUtil.activationsByFeatureId);
			ClipboardUtil.setHoroscopeName(horoscopeName);
			// The combo is rebuilt with a leading "-" entry, then one "house - ruler" label for
			// each ruler of each house in houseVsRulersMap; a house with two rulers gives two
			// entries.
			houseWithRulerCombo.removeAllItems();
			houseWithRulerCombo.addItem("-");
			for (PlanetDegree pd:pfd.houseVsRulersMap.keySet()){
				for (PlanetWithRelations pwr:pfd.houseVsRulersMap.get(pd)){
					houseWithRulerCombo.addItem(Util.getPlanetName(pd.getName())+" - "+Util.getPlanetName(pwr.planet.getName()));
				}
			}
		}
		
	}

	@Override
	public void onProgressedDataChange(ArrayList<PlanetDegree> houses, ArrayList<PlanetDegree> planets) {
	}

	/**
	 * Acts only on clicks that report a count of 1, so the second click of a double click does
	 * nothing here.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
		if (e.getClickCount() == 1) {
			if (e.getSource().equals(this.featuresList)){
				Feature selectedValue = this.featuresList.getSelectedValue();
				this.behavior2.applyFilters(selectedValue);
				if (SwingUtilities.isRightMouseButton(e)){
					// A right click also copies the selected feature to the clipboard, after its
					// filters have been applied.
					ClipboardUtil.addToClipboard(selectedValue);
				}
			}else{
				// Every other source this listener is registered on is one of the five
				// EventsTable3 instances, so the cast holds.
				Feature selectedFeature=this.featuresList.getSelectedValue();
				EventsTable3 eventsTable=(EventsTable3)e.getSource();
				
				int row = eventsTable.rowAtPoint( e.getPoint() );
				int col = eventsTable.columnAtPoint( e.getPoint() );
				// The clicked view row is converted to a model index because the table's rows may
				// be sorted, and getData() is indexed by model row.
				int modelRow = eventsTable.convertRowIndexToModel(row);
				Event2 evt = (Event2)eventsTable.getEvModel().getData().get(modelRow);
				
				// The popup's context is set before it is shown, because actionPerformed reads the
				// event, table and feature back from it.
				if (SwingUtilities.isRightMouseButton(e)){
					this.popupMenu.evt=evt;
					this.popupMenu.source=e.getSource();
					this.popupMenu.feature=selectedFeature;
					this.popupMenu.show(eventsTable, e.getX(), e.getY());
				}
				if (col==2){
					evt.getFrom();
				}
				if (col==3){
					evt.getTo();
				}
				// Only the house occupant table gets extra work: it recomputes houseAspectorsTable
				// for the clicked event's interval, the selected feature and the selected signs.
				// Clicks on the ruler tables or the house aspector table do nothing more.
				if (!eventsTable.equals(featureMatcherTable)){
					if (eventsTable.equals(this.houseOccupantsTable)){
						if (evt!=null){
							behavior2.computeMatches(this.houseAspectorsTable,pdpUtil.houseAspectEventsMap,houseAspectorsNatal,houseAspectorFilterList,evt.getInterval(),featuresList.getSelectedValue(),behavior2.getSelectedSigns());
						}
					}
				}else{
					// The matcher table needs a selected feature; with none, the click only serves
					// the popup.
					if (featuresList.getSelectedIndex()!=-1){
						behavior2.computeMatchingOccupanciesAndAspects(evt,featuresList.getSelectedValue());
					}
				}
			}
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * Carries the right-clicked event, its table and the selected feature from mouseClicked to
	 * actionPerformed; the fields keep their values until the next right click.
	 */
	private class MyPopupMenu extends JPopupMenu {

		
		public Event2 evt=null;
		public Object source=null;
		public Feature feature=null;
		
		public MyPopupMenu() {
		
		}

	}

	/**
	 * Handles only the Ignore and Log commands. The menu is reached as the item's parent, which
	 * works because both items were added directly to popupMenu.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equalsIgnoreCase("Ignore")){
			JMenuItem m = (JMenuItem)e.getSource();
			MyPopupMenu menu=(MyPopupMenu)m.getParent();
			EventsTable3 targetTable=(EventsTable3)menu.source;
			// The row is removed from this table's model, PDPUtil.ignoreEvent marks its line in
			// the saved file, and the maps are read again without it.
			targetTable.getEvModel().removeRow(menu.evt);
			PDPUtil.ignoreEvent(menu.evt);
			// Uses the same clear then initMaps order as onNatalDataChange.
			pdpUtil.clear();
			pdpUtil.initMaps();
		}else if (e.getActionCommand().equalsIgnoreCase("Log")){
			JMenuItem m = (JMenuItem)e.getSource();
			MyPopupMenu menu=(MyPopupMenu)m.getParent();
			// Log picks the clipboard entry by the table that was right-clicked; menu.feature is
			// whatever featuresList had selected at that moment and may be null.
			if (menu.source.equals(this.featureMatcherTable)){
				ClipboardUtil.addActivationAndCatchment(menu.feature,menu.evt);
			}
			
			if (menu.source.equals(this.rulerOccupantsTable)){
				ClipboardUtil.addRulerOccupantToClipboard(menu.feature,menu.evt);
			}
			if (menu.source.equals(this.rulerAspectorTable)){
				ClipboardUtil.addRulerAspectToClipboard(menu.feature,menu.evt);
			}
			if (menu.source.equals(this.houseOccupantsTable)){
				ClipboardUtil.addHouseOccupantToClipboard(menu.feature,menu.evt);
			}
			if (menu.source.equals(this.houseAspectorsTable)){
				ClipboardUtil.addHouseAspectToClipboard(menu.feature,menu.evt);
			}
		}
	}
}
