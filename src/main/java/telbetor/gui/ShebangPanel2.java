/*
 * Builds a scrollable Swing panel that lists "shebangs" (activation and feature records), filters
 * them by house, age period and threshold, and shows the joins and aspects of whichever one is
 * clicked. Filter changes in the spinner and combos all go through addShebangs, which rebuilds the
 * top list from a cache filled the first time it runs. Clicking a shebang goes through
 * shebangSelected, which fills the activation-period list and every join list and retitles the
 * bordered panes. Clicking an activation period then narrows the join lists and fills the aspect
 * lists for that interval. Other code must set birthDate, pfd and activationPanel before these
 * events fire.
 */
package telbetor.gui;

import telbetor.PlanetDegree;
import telbetor.analyse.Activation;
import telbetor.analyse.EventInterval;
import telbetor.analyse.ExtendedFeature;
import telbetor.analyse.Feature;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Shebang;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AstroTextLabel;
import telbetor.gui.eventstable.ComputeActivations;

import com.google.common.collect.ArrayListMultimap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.Interval;

/**
 * Every child component sits on one inner JPanel, and this scroll pane is its viewport. Most list,
 * model, pane and border fields come in matched sets, one per pair label, and are linked to each
 * other by object identity.
 */
public class ShebangPanel2 extends JScrollPane {
	
	/**
	 * Renders one string per list cell by reusing a single AstroTextLabel and changing only its
	 * text and background for each call.
	 */
	class CustomRenderer implements ListCellRenderer<String>{

		private AstroTextLabel ntRenderer = new AstroTextLabel(0);

	    @Override
	    public Component getListCellRendererComponent(JList list, String value,
	            int index, boolean isSelected, boolean cellHasFocus){

	        // If the value is null, the label keeps the text from the previous cell it drew.
	        if(value != null)
	        	ntRenderer.setText(value);

	        if(isSelected){
	            ntRenderer.setBackground(java.awt.Color.LIGHT_GRAY);
	        }
	        else{
	        	ntRenderer.setBackground(java.awt.Color.white);
	        }

	        return ntRenderer;
	    }
	}

	JSpinner houseSpinner = new JSpinner();
	JComboBox thresholdCombo = new JComboBox();

	JComboBox relativeHouseCombo = new JComboBox();

	/**
	 * getExclusionInterval parses each "a - b" entry as an age range in years. "Natal" and "All"
	 * have no " - " separator, so they map to the full 80-year interval.
	 */
	String[] periods = {"Natal","All","0 - 10","10 - 20","20 - 30","30 - 40","40 - 50","50 - 60","60 - 70","70 - 80"};
	JComboBox periodCombo = new JComboBox(periods);
	
	/**
	 * Cache of every shebang, keyed by its afr.activationHouse. addShebangs fills it from
	 * activationAndFeatureListModel the first time it runs and later reads only from here.
	 */
	public ArrayListMultimap<Integer, Shebang> allShebangs = ArrayListMultimap.create();
	HashMap<String, Interval> periodsMap = new HashMap();
	
	/**
	 * Read in addShebangs for the selected natal activation and feature, so it must be assigned
	 * before the first filter event.
	 */
	ActivationPanel activationPanel; //handle to activation panel 
	
	/**
	 * When ticked, addShebangs skips the period-overlap test, and shebangSelected uses the full
	 * 80-year interval in place of the shebang's own activation interval.
	 */
	JCheckBox chckbxFullInterval = new JCheckBox("If Natal");
	
	JScrollPane jsp = new JScrollPane();
	
	/**
	 * The list model plays two roles. Before the first addShebangs call, outside code must fill it
	 * with Shebang objects, which seed allShebangs. After that, addShebangs rebuilds it as the
	 * filtered view.
	 */
	public DefaultListModel activationAndFeatureListModel = new DefaultListModel();
	
	/**
	 * Filled in shebangSelected with the selected shebang's enhancedActivations (EventInterval
	 * values). Clicking one of them narrows the join lists and fills the aspect lists.
	 */
	DefaultListModel activationPeriodsListModel = new DefaultListModel();
	/**
	 * One model per join pane. Shebang.computeJoins writes into them, selected by identity of the
	 * owning JList in processInterval.
	 */
	DefaultListModel p1FP0JoinListModel = new DefaultListModel();
	DefaultListModel p1FP1JoinListModel = new DefaultListModel();
	DefaultListModel p1FP2JoinListModel = new DefaultListModel();
	DefaultListModel hP1JoinListModel = new DefaultListModel();
	DefaultListModel hP2JoinListModel = new DefaultListModel();
	DefaultListModel hFP0JoinListModel = new DefaultListModel();
	DefaultListModel hFP1JoinListModel = new DefaultListModel();
	DefaultListModel hFP2JoinListModel = new DefaultListModel();
	DefaultListModel p2FP0JoinListModel = new DefaultListModel();
	DefaultListModel p2FP1JoinListModel = new DefaultListModel();
	DefaultListModel p2FP2JoinListModel = new DefaultListModel();
	
	/**
	 * One model per aspect pane. They are filled only by Shebang.computeAsps, after an activation
	 * period is clicked.
	 */
	DefaultListModel hP1AspListModel = new DefaultListModel();
	DefaultListModel p1FP0AspListModel = new DefaultListModel();	
	DefaultListModel hP2AspListModel = new DefaultListModel();
	DefaultListModel hFP0AspListModel = new DefaultListModel();
	DefaultListModel hFP1AspListModel = new DefaultListModel();
	DefaultListModel hFP2AspListModel = new DefaultListModel();
	DefaultListModel p1FP1AspListModel = new DefaultListModel();
	DefaultListModel p1FP2AspListModel = new DefaultListModel();
	DefaultListModel p2FP0AspListModel = new DefaultListModel();
	DefaultListModel p2FP1AspListModel = new DefaultListModel();
	DefaultListModel p2FP2AspListModel = new DefaultListModel();
	
	JList activationAndFeatureList = new JList(activationAndFeatureListModel);
	
	JList activationPeriodsList = new JList(activationPeriodsListModel);
	JList p1FP0JoinList = new JList(p1FP0JoinListModel);
	JList p1FP1JoinList = new JList(p1FP1JoinListModel);
	JList p1FP2JoinList = new JList(p1FP2JoinListModel);
	JList hP1JoinList = new JList(hP1JoinListModel);
	JList hP2JoinList = new JList(hP2JoinListModel);
	JList hFP0JoinList = new JList(hFP0JoinListModel);
	JList hFP1JoinList = new JList(hFP1JoinListModel);
	JList hFP2JoinList = new JList(hFP2JoinListModel);
	JList p2FP0JoinList = new JList(p2FP0JoinListModel);
	JList p2FP1JoinList = new JList(p2FP1JoinListModel);
	JList p2FP2JoinList = new JList(p2FP2JoinListModel);
	
	JList hP1AspList = new JList(hP1AspListModel);
	JList p1FP0AspList = new JList(p1FP0AspListModel);
	JList hP2AspList = new JList(hP2AspListModel);
	JList p1FP1AspList = new JList(p1FP1AspListModel);
	JList hFP0AspList = new JList(hFP0AspListModel);
	JList hFP1AspList = new JList(hFP1AspListModel);
	JList hFP2AspList = new JList(hFP2AspListModel);
	JList p2FP2AspList = new JList(p2FP2AspListModel);
	JList p2FP1AspList = new JList(p2FP1AspListModel);
	JList p2FP0AspList = new JList(p2FP0AspListModel);
	JList p1FP2AspList = new JList(p1FP2AspListModel);
	
	/**
	 * Age ranges and the 80-year maximum are measured from this value. It must be set before any
	 * period filter or shebang selection, or those calls throw on null.
	 */
	public Calendar birthDate;
	
	Calendar endTime = null;
	
	public ProfileData pfd;
	
	public ComputeActivations computeActivations;
	
	/**
	 * These six panes are created in the constructor, not here. Every other pane is built with its
	 * list in a field initializer.
	 */
	JScrollPane hP1JoinPane,hP2JoinPane,hFP0JoinPane,p1FP1JoinPane,p1FP2JoinPane,p1FP0JoinPane;
	JScrollPane activationPeriodsPane = new JScrollPane(activationPeriodsList);
	JScrollPane hFP1JoinPane = new JScrollPane(hFP1JoinList);
	JScrollPane hFP2JoinPane = new JScrollPane(hFP2JoinList);
	JScrollPane p2FP0JoinPane = new JScrollPane(p2FP0JoinList);
	JScrollPane p2FP1JoinPane = new JScrollPane(p2FP1JoinList);
	JScrollPane p2FP2JoinPane = new JScrollPane(p2FP2JoinList);
	JScrollPane hP1AspPane = new JScrollPane(hP1AspList);	
	JScrollPane p1FP0AspPane = new JScrollPane(p1FP0AspList);
	JScrollPane hP2AspPane = new JScrollPane(hP2AspList);
	JScrollPane p1FP1AspPane = new JScrollPane(p1FP1AspList);
	JScrollPane hFP0AspPane = new JScrollPane(hFP0AspList);
	JScrollPane hFP1AspPane = new JScrollPane(hFP1AspList);
	JScrollPane hFP2AspPane = new JScrollPane(hFP2AspList);
	JScrollPane p2FP2AspPane = new JScrollPane(p2FP2AspList);
	JScrollPane p2FP1AspPane = new JScrollPane(p2FP1AspList);
	JScrollPane p2FP0AspPane = new JScrollPane(p2FP0AspList);
	JScrollPane p1FP2AspPane = new JScrollPane(p1FP2AspList);
	
	TitledBorder hP1JoinBorder = new TitledBorder("H - P1");
	TitledBorder hP2JoinBorder = new TitledBorder("H - P2");
	TitledBorder hFP0JoinBorder = new TitledBorder("H - FP0");
	TitledBorder hFP1JoinBorder = new TitledBorder("H - FP1");
	TitledBorder hFP2JoinBorder = new TitledBorder("H - FP2");
	TitledBorder p1FP0JoinBorder = new TitledBorder("P1 - FP0");
	TitledBorder p1FP1JoinBorder = new TitledBorder("P1 - FP1 ");
	TitledBorder p1FP2JoinBorder = new TitledBorder("P1 - FP2");
	TitledBorder p2FP0JoinpBorder = new TitledBorder("P2 - FP0");
	TitledBorder p2FP1JoinBorder = new TitledBorder("P2 - FP1 ");
	TitledBorder p2FP2JoinBorder = new TitledBorder("P2 - FP2");
	
	TitledBorder hP1AspBorder = new TitledBorder("H - P1");
	TitledBorder hP2AspBorder = new TitledBorder("H - P2");
	TitledBorder hFP0AspBorder = new TitledBorder("H - FP0");
	TitledBorder hFP1AspBorder = new TitledBorder("H - FP1");
	TitledBorder hFP2AspBorder = new TitledBorder("H - FP2");
	TitledBorder p1FP0AspBorder = new TitledBorder("P1 - FP0");
	TitledBorder p1FP1AspBorder = new TitledBorder("P1 - FP1 ");
	TitledBorder p1FP2AspBorder = new TitledBorder("P1 - FP2");
	TitledBorder p2FP0AspBorder = new TitledBorder("P2 - FP0");
	TitledBorder p2FP1AspBorder = new TitledBorder("P2 - FP1 ");
	TitledBorder p2FP2AspBorder = new TitledBorder("P2 - FP2");
	
	/**
	 * Border-to-pane lookup used by modifyTitles to hide or show a pane by its border's title. It
	 * is filled once, on the first modifyTitles call.
	 */
	Map<TitledBorder,JScrollPane> titledBorderMap = new HashMap<TitledBorder,JScrollPane>(); 
	
	public List<Feature> featureList = null;
	
	public ArrayListMultimap<Integer,String> featureMap = ArrayListMultimap.create();
	public ArrayListMultimap<Integer,String> featureMapAll = ArrayListMultimap.create();
	public ArrayListMultimap<Integer,String> progFeatureMap = ArrayListMultimap.create();

	
	/**
	 * Create the panel.
	 */
	public ShebangPanel2() {

		// A null layout means each child needs explicit bounds. Without setBounds a component has
		// zero size and does not appear.
		JPanel jp = new JPanel();
		jp.setLayout(null);

		//	List of applicable activation period features 
		JScrollPane activationAndFeaturePane = new JScrollPane();
		activationAndFeaturePane.setBorder(new TitledBorder("Activation And Feature"));
		activationAndFeaturePane.setBounds(6, 6, 559, 145);
		jp.add(activationAndFeaturePane);

		activationAndFeaturePane.setViewportView(activationAndFeatureList);

		
		
		hP1JoinPane = new JScrollPane(hP1JoinList);
		hP1JoinPane.setBorder(hP1JoinBorder);
		hP1JoinPane.setBounds(6, 163, 186, 145);
		jp.add(hP1JoinPane);
		
		hP2JoinPane = new JScrollPane(hP2JoinList);
		hP2JoinPane.setBorder(hP2JoinBorder);
		hP2JoinPane.setBounds(193, 163, 186, 145);
		jp.add(hP2JoinPane);
		
		hFP0JoinPane = new JScrollPane(hFP0JoinList);
		hFP0JoinPane.setBorder(hFP0JoinBorder);
		hFP0JoinPane.setBounds(379, 163, 186, 145);
		jp.add(hFP0JoinPane);
		
		p1FP0JoinPane = new JScrollPane(p1FP0JoinList);
		p1FP1JoinPane = new JScrollPane(p1FP1JoinList);
		p1FP2JoinPane = new JScrollPane(p1FP2JoinList);
		
		p1FP0JoinPane.setBorder(p1FP0JoinBorder);
		p1FP0JoinPane.setBounds(6, 309, 186, 145);
		jp.add(p1FP0JoinPane);
		p1FP1JoinPane.setBorder(p1FP1JoinBorder);
		p1FP1JoinPane.setBounds(193, 309, 186, 145);
		jp.add(p1FP1JoinPane);
		p1FP2JoinPane.setBorder(p1FP2JoinBorder);
		p1FP2JoinPane.setBounds(379, 309, 186, 145);
		jp.add(p1FP2JoinPane);
		
		
		activationPeriodsPane.setBorder(new TitledBorder("Activation Periods"));
		activationPeriodsPane.setBounds(656, 6, 388, 145);
		jp.add(activationPeriodsPane);
		
		hFP1JoinPane.setBorder(hFP1JoinBorder);
		hFP1JoinPane.setBounds(566, 163, 186, 144);
		jp.add(hFP1JoinPane);		
		hFP2JoinPane.setBorder(hFP2JoinBorder);
		hFP2JoinPane.setBounds(752, 163, 177, 145);
		jp.add(hFP2JoinPane);
		
		p2FP0JoinPane.setBorder(p2FP0JoinpBorder);
		p2FP0JoinPane.setBounds(568, 309, 184, 145);
		jp.add(p2FP0JoinPane);
		p2FP1JoinPane.setBorder(p2FP1JoinBorder);
		p2FP1JoinPane.setBounds(752, 309, 177, 145);
		jp.add(p2FP1JoinPane);
		p2FP2JoinPane.setBorder(p2FP2JoinBorder);
		p2FP2JoinPane.setBounds(928, 309, 177, 145);
		jp.add(p2FP2JoinPane);
		
		hP1AspPane.setBorder(hP1AspBorder);
		hP1AspPane.setBounds(6, 480, 186, 145);
		jp.add(hP1AspPane);
		
		p1FP0AspPane.setBorder(p1FP0AspBorder);
		p1FP0AspPane.setBounds(6, 626, 186, 145);
		jp.add(p1FP0AspPane);
		hP2AspPane.setBorder(hP2AspBorder);
		hP2AspPane.setBounds(193, 480, 186, 145);
		jp.add(hP2AspPane);
		p1FP1AspPane.setBorder(p1FP1AspBorder);
		p1FP1AspPane.setBounds(193, 626, 186, 145);
		jp.add(p1FP1AspPane);
		hFP0AspPane.setBorder(hFP0AspBorder);
		hFP0AspPane.setBounds(379, 480, 186, 145);
		jp.add(hFP0AspPane);
		hFP1AspPane.setBorder(hFP1AspBorder);
		hFP1AspPane.setBounds(566, 480, 186, 145);
		jp.add(hFP1AspPane);
		hFP2AspPane.setBorder(hFP2AspBorder);
		hFP2AspPane.setBounds(752, 480, 177, 145);
		jp.add(hFP2AspPane);
		p2FP2AspPane.setBorder(p2FP2AspBorder);
		p2FP2AspPane.setBounds(928, 626, 177, 145);
		jp.add(p2FP2AspPane);
		p2FP1AspPane.setBorder(p2FP1AspBorder);
		p2FP1AspPane.setBounds(752, 626, 177, 145);
		jp.add(p2FP1AspPane);
		p2FP0AspPane.setBorder(p2FP0AspBorder);
		p2FP0AspPane.setBounds(566, 626, 186, 145);
		jp.add(p2FP0AspPane);
		p1FP2AspPane.setBorder(p1FP2AspBorder);
		p1FP2AspPane.setBounds(379, 626, 186, 145);
		jp.add(p1FP2AspPane);
		
		JLabel lblAspects = new JLabel("Aspects");
		lblAspects.setBounds(6, 460, 105, 16);
		jp.add(lblAspects);
		

		// A null layout reports no size of its own, so this preferred size is what lets the outer
		// scroll pane scroll over the full 1105 by 780 area.
		jp.setPreferredSize(new Dimension(1105, 780));
		
		
		setViewportView(jp);
		
		// ma and intervalRenderer are declared further down, but all field initializers run before
		// the constructor body, so both are already non-null here.
		activationAndFeatureList.addMouseListener(ma);
		activationPeriodsList.addMouseListener(ma);
		
		// Each join and aspect list gets the shared click handler and the date-range renderer,
		// since they hold EventInterval values.
		addObjects(p1FP0JoinList);
		addObjects(p1FP1JoinList);
		addObjects(p1FP2JoinList);
		addObjects(hP1JoinList);
		addObjects(hP2JoinList);
		addObjects(hFP0JoinList);
		addObjects(hFP1JoinList);
		addObjects(hFP2JoinList);
		addObjects(p2FP0JoinList);
		addObjects(p2FP1JoinList);
		addObjects(p2FP2JoinList);
		
		
		addObjects(hP1AspList);
		addObjects(p1FP0AspList);
		addObjects(hP2AspList);
		addObjects(p1FP1AspList);
		addObjects(hFP0AspList);
		addObjects(hFP1AspList);
		addObjects(hFP2AspList);
		addObjects(p2FP2AspList);
		addObjects(p2FP1AspList);
		addObjects(p2FP0AspList);
		addObjects(p1FP2AspList);
		
		houseSpinner.setBounds(570, 6, 76, 20);
		
		jp.add(houseSpinner);
		
		periodCombo.setBounds(570, 32, 76, 20);
		jp.add(periodCombo);
		
		relativeHouseCombo.addItem("");
		relativeHouseCombo.setBounds(570, 73, 76, 20);
		jp.add(thresholdCombo);
		
		JLabel lblNewLabel = new JLabel("Relative To");
		lblNewLabel.setBounds(566, 59, 80, 14);
		
		thresholdCombo.setBounds(600, 116, 46, 20);
		JLabel lblNewLabel_1 = new JLabel("Threshold");
		lblNewLabel_1.setBounds(575, 97, 69, 20);
		jp.add(lblNewLabel_1);
		// The leading "" entry is the spinner's first value. addShebangs treats a house name that
		// Util.getHouseName maps to -1 as "all houses".
		List<String> houseList = new ArrayList<String>();
		houseList.add("");
		for(String h : Util.houses)
		{
			houseList.add(h);
			relativeHouseCombo.addItem(h);
		}
		// The spinner steps through "" followed by every entry of Util.houses.
		RolloverSpinnerListModel spinnerModel = new RolloverSpinnerListModel(houseList);
		
		houseSpinner.setModel(spinnerModel);
		thresholdCombo.addItem("0");
		thresholdCombo.addItem("1");
		thresholdCombo.addItem("2");
		thresholdCombo.addItem("3");
		thresholdCombo.addItem("4");
		thresholdCombo.addItem("5");
		// Selecting "2" here happens before the item listener is attached below, so it does not
		// trigger addShebangs during construction.
		thresholdCombo.setSelectedItem("2");
		
		chckbxFullInterval.setBounds(566, 62, 85, 23);
		
		jp.add(chckbxFullInterval);
		

	
		
		// Every filter control re-runs addShebangs with the current values of all four controls.
		// Each one substitutes its own new value from the event.
		houseSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				
				addShebangs(houseSpinner.getValue().toString(),periodCombo.getSelectedItem().toString()
						,relativeHouseCombo.getSelectedItem().toString(),thresholdCombo.getSelectedItem().toString());
				
			}
		});
		
		relativeHouseCombo.addItemListener
		(
			new ItemListener() {
						
				// e.getItem() is used for the combo that fired, so its value comes from the event,
				// not from a separate getSelectedItem call.
				public void itemStateChanged(ItemEvent e) {

					addShebangs(houseSpinner.getValue().toString(),periodCombo.getSelectedItem().toString()
							,e.getItem().toString()
							,thresholdCombo.getSelectedItem().toString());
				}
			}
		);			
		
		
		periodCombo.addItemListener
		(
			new ItemListener() {
						
				public void itemStateChanged(ItemEvent e) {

					addShebangs(houseSpinner.getValue().toString(),e.getItem().toString()
							,relativeHouseCombo.getSelectedItem().toString()
							,thresholdCombo.getSelectedItem().toString());
				}
			}
		);			
		
		
		
		thresholdCombo.addItemListener
			(
				new ItemListener() {
							
					public void itemStateChanged(ItemEvent e) {

						addShebangs(houseSpinner.getValue().toString(),periodCombo.getSelectedItem().toString()
								,relativeHouseCombo.getSelectedItem().toString(),e.getItem().toString());
					}
				}
			);		

		// Title colours group the panes by pair type: orange, dark orange and green for the house,
		// P1 and P2 joins, and magenta, red and blue for the matching aspect panes.
		hFP0JoinBorder.setTitleColor(Color.orange);
		hFP0JoinBorder.setTitleFont(new Font("Arial",Font.BOLD,14));
		hFP1JoinBorder.setTitleColor(Color.orange);
		hFP2JoinBorder.setTitleColor(Color.orange);

		p1FP0JoinBorder.setTitleColor(new Color(204,102,0));
		p1FP1JoinBorder.setTitleColor(new Color(204,102,0));
		p1FP2JoinBorder.setTitleColor(new Color(204,102,0));
		p2FP0JoinpBorder.setTitleColor(Color.green);
		p2FP1JoinBorder.setTitleColor(Color.green);
		p2FP2JoinBorder.setTitleColor(Color.green);
		
		
		hFP0AspBorder.setTitleColor(Color.magenta);
		hFP1AspBorder.setTitleColor(Color.magenta);
		hFP2AspBorder.setTitleColor(Color.magenta);

		p1FP0AspBorder.setTitleColor(Color.red);
		p1FP1AspBorder.setTitleColor(Color.red);
		p1FP2AspBorder.setTitleColor(Color.red);
		p2FP0AspBorder.setTitleColor(Color.blue);
		p2FP1AspBorder.setTitleColor(Color.blue);
		p2FP2AspBorder.setTitleColor(Color.blue);


	}
	
	/**
	 * Attaches the shared click handler and the date-range renderer to one list.
	 */
	private void addObjects(JList list)
	{
		list.addMouseListener(ma);
		list.setCellRenderer(intervalRenderer);
	}
	
	/**
	 * Add the Shebangs for this filter
	 */
	public void addShebangs(String house,String period,String relativeHouse,String threshold)
	{
		// Throws NumberFormatException on non-numeric text. The threshold combo only offers "0" to
		// "5".
		int thresholdInt = Integer.parseInt(threshold);
		
		Set<Integer> relativeHouseRulers = new HashSet<Integer>();
		
		// When a relative house is chosen, this gathers the names of its rulers from
		// pfd.houseVsRulersMap, so pfd must be set in that case. A house that pfd cannot find
		// leaves the set empty.
		if(!relativeHouse.equals(""))
		{
			PlanetDegree pd = pfd.getHouseByName(PlanetDegree.getPlanetForString(relativeHouse));
			if(pd != null)
			{
				for(PlanetWithRelations pwr : pfd.houseVsRulersMap.get(pd))
					relativeHouseRulers.add(pwr.planet.getName());
			}			
		}

		// -1 stands for "no natal activation selected" and is passed through to
		// Shebang.matchesActivationPlanets unchanged.
		int selectedActivationP1 = -1;
		int selectedActivationP2 = -1;
		
		int activationIndex = activationPanel.natalActivationsList.getSelectedIndex();
		if(activationIndex != -1)
		{
			Activation selectedActivation = (Activation)activationPanel.natalActivationsListModel.getElementAt(activationIndex);
			selectedActivationP1 = selectedActivation.planet1;
			selectedActivationP2 = selectedActivation.planet2;
		}
		
		// ef stays null when no feature is selected. That null is handed to Shebang.matchesFeature
		// as is.
		int featureIndex = activationPanel.featuresList.getSelectedIndex();
		ExtendedFeature ef = null;
		if(featureIndex != -1)
			ef = (ExtendedFeature)activationPanel.featuresListModel.getElementAt(featureIndex);

		// Runs only while the cache is empty: each shebang in the list model gets its interval
		// calculated once and is filed under its activation house. Later calls skip this, because
		// the model is cleared below.
		if(allShebangs.isEmpty())
		{
			for(int i=0;i<activationAndFeatureListModel.getSize();i++)
			{
				Shebang she = (Shebang)activationAndFeatureListModel.get(i);
				she.calculateInterval();
				allShebangs.put(she.afr.activationHouse, she);
			}
		}
		
		//get the interval for exclusion using period
		Interval exclusionInterval = getExclusionInterval(period);

		
		// Clearing must come after the cache fill above, since that fill reads from this same
		// model.
		activationAndFeatureListModel.removeAllElements();
		// For a real house this is the multimap's list view for that key. A name that maps to -1
		// replaces it with a copy of every cached shebang, across all houses.
		List<Shebang> list = allShebangs.get(Util.getHouseName(house));
		if(Util.getHouseName(house) == -1)
			list = new ArrayList<Shebang>(allShebangs.values());

		// Sorting a Guava list view reorders the cached entries for that house in place. This is
		// harmless, because the cache is only read, never indexed by position.
		Collections.sort(list, Shebang.intervalComparator);

		// "Natal" keeps only natal activations. Every other period keeps shebangs whose activation
		// interval overlaps the period, for example ages 10 to 20, or all of them when the
		// checkbox is ticked.
		if(!period.equalsIgnoreCase("Natal"))
		{
			for(Shebang bang : list )
			{
				// Joda overlaps is false for intervals that only touch at an end point, so a
				// shebang ending exactly at the period start is left out.
				if(bang.activationInterval.overlaps(exclusionInterval) || chckbxFullInterval.isSelected())
				{
					// A shebang passes only if its count clears the threshold and it matches both
					// the selected activation planets and the selected feature. Failing either
					// match skips it without adding it.
					if(bang.afr.countValid(thresholdInt))
					{
						if(!bang.matchesActivationPlanets(selectedActivationP1, selectedActivationP2))
							continue;
						
						if(!bang.matchesFeature(ef))
							continue;
						
						activationAndFeatureListModel.addElement(bang);
					}

				}
			}
		}
		else
		{
			for(Shebang bang : list )
			{
				// The period interval is not used in this branch. Only the natalActivation flag
				// and the same three filters decide.
				if(bang.afr.natalActivation)
				{
					if(bang.afr.countValid(thresholdInt))
					{
						if(!bang.matchesActivationPlanets(selectedActivationP1, selectedActivationP2))
							continue;
						
						if(!bang.matchesFeature(ef))
							continue;
						
						activationAndFeatureListModel.addElement(bang);
					}
				}
			}
		}

		
	}
	
	/**
	 * Shared click handler for every list. It acts on the clicked list's current selection: a
	 * Shebang selects it, and an EventInterval from the activation-period list narrows the join
	 * and aspect panes.
	 */
	MouseAdapter ma = new MouseAdapter() {

		@Override
		   public void mouseClicked(MouseEvent e) {

			Object obj = (((JList) e.getSource()).getSelectedValue());

			if(obj instanceof EventInterval)
			{		
				EventInterval i = (EventInterval) obj;
				
				if( i != null)
				{
					// EventInterval clicks in the join or aspect lists are ignored. Only the
					// activation-period list drives recomputation.
					if(e.getSource() == activationPeriodsList)
					{
						Interval ix = getExclusionInterval();
						
						// Joins use the period's exclusion interval, while aspects below use only
						// the clicked interval.
						processInterval(i.interval, (JList) e.getSource(),ix);

						processIntervalForAsp(i.interval, (JList) e.getSource());
					}
					
				}
						
			}
			
			else if(obj instanceof Shebang)
			{
				// Stored in a field, because modifyTitles, processInterval and
				// processIntervalForAsp all read the current shebang from here.
				shebang = (Shebang) obj;
				
				shebangSelected();
			}
				
			
	      }
	};
	
	/**
	 * Set only by clicking a shebang. The activation-period list is filled only after this is set,
	 * so interval clicks never reach a null shebang.
	 */
	private Shebang shebang;

	/**
	 * Redraws every detail pane for the current shebang. It computes its enhanced activations,
	 * retitles and shows or hides panes, lists the activation periods, and recomputes all join
	 * lists. The aspect lists are left as they were until a period is clicked.
	 */
	private void shebangSelected() {
		
		if(shebang == null)
			return;
	
		Interval exclusionInterval = getExclusionInterval();
				
		Interval activationInterval = shebang.activationInterval; 
		
		// With the checkbox ticked, the joins cover birth to age 80 rather than the shebang's own
		// activation interval.
		if(chckbxFullInterval.isSelected())
		{
			activationInterval = getMaxInterval();
		}
		
		//compute the enhanced activations for this interval
		
		shebang.computeEnhancedActivations(activationInterval,exclusionInterval);
		
		modifyTitles();
		
		// The list is rebuilt from enhancedActivations, so it depends on
		// computeEnhancedActivations having just run for this interval.
		activationPeriodsListModel.removeAllElements();
		
		for(EventInterval ei: shebang.enhancedActivations)
			activationPeriodsListModel.addElement(ei);
			
			
		// Each call dispatches on the list's identity to the matching join collection of the
		// shebang.
		processInterval(activationInterval, p1FP0JoinList,exclusionInterval);
		processInterval(activationInterval, p1FP1JoinList,exclusionInterval);
		processInterval(activationInterval, p1FP2JoinList,exclusionInterval);
		
		processInterval(activationInterval, hP1JoinList,exclusionInterval);
		processInterval(activationInterval, hP2JoinList,exclusionInterval);
		
		processInterval(activationInterval, hFP0JoinList,exclusionInterval);
		processInterval(activationInterval, hFP1JoinList,exclusionInterval);
		processInterval(activationInterval, hFP2JoinList,exclusionInterval);
		
		processInterval(activationInterval, p2FP0JoinList,exclusionInterval);
		processInterval(activationInterval, p2FP1JoinList,exclusionInterval);
		processInterval(activationInterval, p2FP2JoinList,exclusionInterval);
		
		// Diagnostic dump of the wide-aspect and occupant values to standard output. It does not
		// affect the panel.
		System.out.println("House Wide Aspects = " +  shebang.afr.houseFPWideAspects + "  " + shebang.afr.houseFPxWideAspects);
		System.out.println("House Occupants = " +  shebang.afr.houseFPOccupants + "  " + shebang.afr.houseFPxOccupants);

		System.out.println("P1 Wide Aspects = " +  shebang.afr.p1FPWideAspects + "  " + shebang.afr.p1FPxWideAspects);
		System.out.println("P1 Occupants = " +  shebang.afr.p1FPOccupants + "  " + shebang.afr.p1FPxOccupants);
		
		System.out.println("P2 Wide Aspects = " +  shebang.afr.p2FPWideAspects + "  " + shebang.afr.p2FPxWideAspects);
		System.out.println("P2 Occupants = " +  shebang.afr.p2FPOccupants + "  " + shebang.afr.p2FPxOccupants);
		
	}

	/**
	 * Uses whatever period the combo currently shows, so clicks use the same period as the last
	 * filter.
	 */
	private Interval getExclusionInterval() {
		String period = periodCombo.getSelectedItem().toString();
		return getExclusionInterval(period);
	}
	
	/**
	 * Lazily built and then reused. Changing birthDate after the first call does not update it.
	 */
	private Interval maxInterval = null;

	/**
	 * Returns the interval from birthDate to birthDate plus 80 years. For a birth on 1 March 1980
	 * that is 1 March 1980 to 1 March 2060.
	 */
	private Interval getMaxInterval()
	{
		if(maxInterval == null)
		{
			//get the active interval
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(birthDate.getTimeInMillis());
			c.add(Calendar.YEAR,80);
			maxInterval = new Interval(birthDate.getTimeInMillis(), c.getTimeInMillis());			
		}
	
		return maxInterval;
	}
	
	/**
	 * Converts an age range into a time interval. "10 - 20" splits into 10 and 20, giving
	 * birthDate plus 10 years to birthDate plus 20 years. Text without " - " returns
	 * getMaxInterval.
	 */
	private Interval getExclusionInterval(String period)
	{
		if(!period.contains(" - "))
			return getMaxInterval();

		String[] periods = period.split(" - ");
		
		int first = Integer.parseInt(periods[0]);
		int second = Integer.parseInt(periods[1]);
		
		// Cloning keeps birthDate itself unchanged while the two copies are moved forward by the
		// start and end ages.
		Calendar c1 = (Calendar) birthDate.clone();
		Calendar c2 = (Calendar) birthDate.clone();
		
		c1.add(Calendar.YEAR, first);
		c2.add(Calendar.YEAR,second);
		
		return new Interval(c1.getTimeInMillis(), c2.getTimeInMillis());
	}

	/**
	 * Sets each border's title from shebang.getTitle using the pane's fixed label, then hides any
	 * pane whose new title shows a blank side.
	 */
	private void modifyTitles() {
		
		// Filled on first use, when all panes, including the six created in the constructor,
		// already exist.
		if(titledBorderMap.isEmpty())
		{
			titledBorderMap.put(hP1JoinBorder,hP1JoinPane);
			titledBorderMap.put(hP2JoinBorder,hP2JoinPane);
			titledBorderMap.put(hFP0JoinBorder,hFP0JoinPane);
			titledBorderMap.put(p1FP0JoinBorder,p1FP0JoinPane);
			titledBorderMap.put(p1FP1JoinBorder,p1FP1JoinPane);
			titledBorderMap.put(p1FP2JoinBorder,p1FP2JoinPane);
			titledBorderMap.put(hFP1JoinBorder,hFP1JoinPane);
			titledBorderMap.put(hFP2JoinBorder,hFP2JoinPane);
			titledBorderMap.put( p2FP0JoinpBorder,p2FP0JoinPane);
			titledBorderMap.put(p2FP1JoinBorder,p2FP1JoinPane);
			titledBorderMap.put(p2FP2JoinBorder,p2FP2JoinPane);
			
			titledBorderMap.put(hP1AspBorder,hP1AspPane);
			titledBorderMap.put(hP2AspBorder,hP2AspPane);
			titledBorderMap.put(hFP0AspBorder,hFP0AspPane);
			titledBorderMap.put(hFP1AspBorder,hFP1AspPane);
			titledBorderMap.put(hFP2AspBorder,hFP2AspPane);
			titledBorderMap.put(p1FP0AspBorder,p1FP0AspPane);
			titledBorderMap.put(p1FP1AspBorder,p1FP1AspPane);
			titledBorderMap.put(p1FP2AspBorder,p1FP2AspPane);
			titledBorderMap.put( p2FP0AspBorder,p2FP0AspPane);
			titledBorderMap.put(p2FP1AspBorder,p2FP1AspPane);
			titledBorderMap.put(p2FP2AspBorder,p2FP2AspPane);
		}
		
		// The labels must match the strings Shebang.getTitle expects, including the trailing space
		// in "P1 - FP1 " and "P2 - FP1 ".
		hP1JoinBorder.setTitle(shebang.getTitle("H - P1"));
		hP2JoinBorder.setTitle(shebang.getTitle("H - P2"));
		hFP0JoinBorder.setTitle(shebang.getTitle("H - FP0"));
		hFP1JoinBorder.setTitle(shebang.getTitle("H - FP1"));
		hFP2JoinBorder.setTitle(shebang.getTitle("H - FP2"));
		p1FP0JoinBorder.setTitle(shebang.getTitle("P1 - FP0"));
		p1FP1JoinBorder.setTitle(shebang.getTitle("P1 - FP1 "));
		p1FP2JoinBorder.setTitle(shebang.getTitle("P1 - FP2"));
		p2FP0JoinpBorder.setTitle(shebang.getTitle("P2 - FP0"));
		p2FP1JoinBorder.setTitle(shebang.getTitle("P2 - FP1 "));
		p2FP2JoinBorder.setTitle(shebang.getTitle("P2 - FP2"));
		
		hP1AspBorder.setTitle(shebang.getTitle("H - P1"));
		hP2AspBorder.setTitle(shebang.getTitle("H - P2"));
		hFP0AspBorder.setTitle(shebang.getTitle("H - FP0"));
		hFP1AspBorder.setTitle(shebang.getTitle("H - FP1"));
		hFP2AspBorder.setTitle(shebang.getTitle("H - FP2"));
		p1FP0AspBorder.setTitle(shebang.getTitle("P1 - FP0"));
		p1FP1AspBorder.setTitle(shebang.getTitle("P1 - FP1 "));
		p1FP2AspBorder.setTitle(shebang.getTitle("P1 - FP2"));
		p2FP0AspBorder.setTitle(shebang.getTitle("P2 - FP0"));
		p2FP1AspBorder.setTitle(shebang.getTitle("P2 - FP1 "));
		p2FP2AspBorder.setTitle(shebang.getTitle("P2 - FP2"));
		
		for(TitledBorder t : titledBorderMap.keySet())
		{
			JScrollPane p = titledBorderMap.get(t);
			
			// A title ending in "- " or starting with " -" means one side of the pair is empty, so
			// the pane is hidden. Any other title makes it visible again.
			if(t.getTitle().endsWith("- ") || t.getTitle().startsWith(" -"))
				p.setVisible(false);
			else
				p.setVisible(true);
			
			// Repainting makes a changed border title show even when the pane's visibility did not
			// change.
			p.repaint();
		}
	}

	/**
	 * Fills one join list for interval i, with ix as the exclusion interval. When the source is
	 * the activation-period list, it recurses into all eleven join lists with the same arguments.
	 * That list has no join collection of its own.
	 */
	private void processInterval(Interval i, JList source,Interval ix)
	{
		
		EventInterval activationEvt = (EventInterval)activationPeriodsList.getSelectedValue();
	
		DefaultListModel dlm = (DefaultListModel) source.getModel();
		
		// The activation-period list's model is also a DefaultListModel, so the cast above
		// succeeds for that case too.
		if(source == activationPeriodsList)
		{
		
			processInterval(i, p1FP0JoinList,ix);
			processInterval(i, p1FP1JoinList,ix);
			processInterval(i, p1FP2JoinList,ix);

			processInterval(i, hP1JoinList,ix);
			processInterval(i, hP2JoinList,ix);

			processInterval(i, hFP0JoinList,ix);
			processInterval(i, hFP1JoinList,ix);
			processInterval(i, hFP2JoinList,ix);

			processInterval(i, p2FP0JoinList,ix);
			processInterval(i, p2FP1JoinList,ix);
			processInterval(i, p2FP2JoinList,ix);
		}
		
		// These checks compare list identity, so at most one of them matches a given join list.
		if(source == p1FP0JoinList)
		{
			shebang.computeJoins(shebang.p1FP0Joins,i,dlm,ix);
		}

		if(source == p1FP1JoinList)
		{
			shebang.computeJoins(shebang.p1FP1Joins, i, dlm,ix);
		}
		
		if(source == p1FP2JoinList)
		{
			shebang.computeJoins(shebang.p1FP2Joins, i, dlm,ix);
		}
		

		if(source == hP1JoinList)
		{
			shebang.computeJoins(shebang.houseP1Joins, i, dlm,ix);		
		}
		
		if(source == hP2JoinList)
		{
			shebang.computeJoins(shebang.houseP2Joins,i,dlm,ix);
		}
		
		if(source == hFP0JoinList)
		{
			shebang.computeJoins(shebang.houseFP0Joins, i, dlm,ix);		
		}
		
		if(source == hFP1JoinList)
		{
			shebang.computeJoins(shebang.houseFP1Joins, i, dlm,ix);
		}
		
		if(source == hFP2JoinList)
		{
			shebang.computeJoins(shebang.houseFP2Joins, i, dlm,ix);
		}

		if(source == p2FP0JoinList)
		{
			shebang.computeJoins(shebang.p2FP0Joins, i, dlm,ix);		
		}
		
		if(source == p2FP1JoinList)
		{
			shebang.computeJoins(shebang.p2FP1Joins, i, dlm,ix);
		}
		
		if(source == p2FP2JoinList)
		{
			shebang.computeJoins(shebang.p2FP2Joins, i, dlm,ix);
		}
		
	}
	
	/**
	 * Aspect counterpart of processInterval. The activation-period list fans out to all eleven
	 * aspect lists, and each aspect list is filled by computeAsps from its own collection, with no
	 * exclusion interval.
	 */
	private void processIntervalForAsp(Interval i, JList source) {
		EventInterval activationEvt = (EventInterval)activationPeriodsList.getSelectedValue();
		
		
		DefaultListModel dlm = (DefaultListModel) source.getModel();
		
		if(source == activationPeriodsList)
		{
			processIntervalForAsp(i, hP1AspList);
			processIntervalForAsp(i, hP2AspList);
			processIntervalForAsp(i, hFP0AspList);
			processIntervalForAsp(i, hFP1AspList);
			processIntervalForAsp(i, hFP2AspList);
			processIntervalForAsp(i, p1FP0AspList);
			processIntervalForAsp(i, p1FP1AspList);
			processIntervalForAsp(i, p1FP2AspList);
			processIntervalForAsp(i, p2FP0AspList);
			processIntervalForAsp(i, p2FP1AspList);
			processIntervalForAsp(i, p2FP2AspList);		
		}
		

		// Each aspect list maps to its own aspect collection on the current shebang, matched by
		// list identity.
		if(source == hP1AspList)
			shebang.computeAsps(shebang.houseP1Asps,i,dlm);
		
		if(source == hP2AspList)
			shebang.computeAsps(shebang.houseP2Asps,i,dlm);

		if(source == hFP0AspList)
			shebang.computeAsps(shebang.houseFP0Asps,i,dlm);

		if(source == hFP1AspList)
			shebang.computeAsps(shebang.houseFP1Asps,i,dlm);

		if(source == hFP2AspList)
			shebang.computeAsps(shebang.houseFP2Asps,i,dlm);

		if(source == p1FP0AspList)
			shebang.computeAsps(shebang.p1FP0Aspects,i,dlm);

		if(source == p1FP1AspList)
			shebang.computeAsps(shebang.p1FP1Aspects,i,dlm);
		
		if(source == p1FP2AspList)
			shebang.computeAsps(shebang.p1FP2Aspects,i,dlm);
		
		if(source == p2FP0AspList)
			shebang.computeAsps(shebang.p2FP0Aspects,i,dlm);

		if(source == p2FP1AspList)
			shebang.computeAsps(shebang.p2FP1Aspects,i,dlm);
		
		if(source == p2FP2AspList)
			shebang.computeAsps(shebang.p2FP2Aspects,i,dlm);
		
	}	
	
	/**
	 * Day.month.year pattern used for both ends of each displayed interval, for example 01.03.1990
	 * 01.03.2000.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	
	/**
	 * Renders each EventInterval as "start end" dates. Truncated intervals are shown in red and
	 * all others in black.
	 */
	ListCellRenderer<EventInterval> intervalRenderer = new ListCellRenderer<EventInterval>() {
		
		JLabel l = new JLabel();

		@Override
		public Component getListCellRendererComponent(JList list, EventInterval value, int index, boolean isSelected,
				boolean cellHasFocus) {

			if(value != null)
			{
				// A null value keeps the previous text and foreground, because the same JLabel is
				// reused for every cell.
				l.setText(format.format(value.interval.getStartMillis()) + " " + format.format(value.interval.getEndMillis()));	
				if(value.intervalTruncated)
					l.setForeground(java.awt.Color.red);
				else
					l.setForeground(java.awt.Color.black);
			}
			
			if(isSelected){
	            l.setBackground(java.awt.Color.LIGHT_GRAY);
	        }
	        else{
	        	l.setBackground(java.awt.Color.white);
	        }				
			// A JLabel is not opaque by default. Without this, the selection and white backgrounds
			// set above would not be painted.
			l.setOpaque(true);
			
			return l;
		}
	};
    
}
