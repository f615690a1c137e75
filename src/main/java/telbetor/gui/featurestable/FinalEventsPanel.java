/*
 * Lays out the aspect labels, a profile text area and filter controls on a panel with fixed pixel
 * bounds, and refreshes natal aspect lists when horoscope data arrives. The ten relation
 * checkboxes copy their states into static FT flags. Changes to the checkboxes, the threshold
 * spinner or the Show button all call updateComboModels. That method rescores every FT in
 * FTUtil.ftMap against the stored profile, sorts each house's list and rebuilds the house combo
 * with per-house counts. showFTs then prints the passing FTs for the selected house, or for all
 * houses. The combo listener only re-renders from the scores already computed and does not
 * rescore.
 */
package telbetor.gui.featurestable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.HoroscopeDataChangeListener;
import telbetor.gui.NotesPanel;
import telbetor.gui.eventstable.AstroTextLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FinalEventsPanel extends JPanel implements HoroscopeDataChangeListener {
	
	public 	PDPUtil2        pdpUtil2    = new PDPUtil2();
	private Calendar        birthDate;
	private Calendar        deathDate;
	private String          horoscopeName = "";
	int             mainPlanet;
	JTextPane pane          = new JTextPane();
	JPanel    jp            = new JPanel();
	/**
	 * Stays null until onNatalDataChange stores a profile; updateComboModels passes this value to
	 * every computeNatalScore call.
	 */
	ProfileData pfd = null;		
	
	// Components for main tab on GUI	
	DefaultComboBoxModel planetComboModel = new DefaultComboBoxModel();               // Available planet models
	AstroCellRenderer comboRenderer     = new AstroCellRenderer();
	JPanel LRDataPanel = new JPanel();                                                // Holds data related to LR
	AstroTextLabel potentialLRs = new AstroTextLabel(0);    // LRs are displayed in this label 
	AstroTextLabel profilePanel = new AstroTextLabel(0);    // Profiles are displayed in this label
	JScrollPane profilePane = new JScrollPane(profilePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);    // Profile panel is wrapped in a scroll pane.
	
	AstroTextLabel natalRltdAsps  = new AstroTextLabel(0);               // Related   aspects (natal)
	AstroTextLabel natalUnRltdAsps = new AstroTextLabel(0);              // Unrelated aspects (natal)
	AstroTextLabel natalOrphans = new AstroTextLabel(0);                 // Orphans   aspects (natal)
	AstroTextLabel progRltdAsps  = new AstroTextLabel(1);             // Related   aspects (prog)
	AstroTextLabel progUnRltdAsps = new AstroTextLabel(1);            // Unrelated aspects (prog)
	AstroTextLabel progOrphans = new AstroTextLabel(1);               // Orphans   aspects (prog)
	
	JScrollPane sp            = new JScrollPane(pane); 
	NotesPanel notesPanel = new NotesPanel();
	FinalEventsUtil feUtil = new FinalEventsUtil();
	
	public FinalEventsPanel() {
		// Create and layout components of the GUI
		setLayout(null);		
		// Will hold aspects and other info related to Propitiating/Inimical LR 		
		LRDataPanel.setLayout(null);
		LRDataPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		LRDataPanel.setBounds(0, 0, 291, 190);		
		add(LRDataPanel);
		
		potentialLRs.setBounds(116, 8, 134, 21);
		LRDataPanel.add(potentialLRs);
		potentialLRs.setOpaque(false);
		
		JScrollPane scrollPane1 = new JScrollPane(natalRltdAsps);                   // Related    natal aspects
		scrollPane1.setBounds(10, 3, 125, 60);
		LRDataPanel.add(scrollPane1);
		JScrollPane scrollPane2 = new JScrollPane(natalUnRltdAsps);                 // Unrelated  natal aspects
		scrollPane2.setBounds(10, 65, 125, 60);
		LRDataPanel.add(scrollPane2);
		JScrollPane scrollPane3 = new JScrollPane(natalOrphans);                    // Orphan     natal aspects
		scrollPane3.setBounds(10, 127, 125, 60);
		LRDataPanel.add(scrollPane3);
		JScrollPane scrollPane4 = new JScrollPane(progRltdAsps);                   // Related    prog aspects
		scrollPane4.setBounds(155, 3, 125, 60);
		LRDataPanel.add(scrollPane4);
		JScrollPane scrollPane5 = new JScrollPane(progUnRltdAsps);                 // Unrelated  prog aspects
		scrollPane5.setBounds(155, 65, 125, 60);
		LRDataPanel.add(scrollPane5);
		JScrollPane scrollPane6 = new JScrollPane(progOrphans);                    // Orphan     prog aspects
		scrollPane6.setBounds(155, 127, 125, 60);
		LRDataPanel.add(scrollPane6);
		
		planetComboModel.addElement("");
		for (int p: Util.allPlanets)                                          // Add planet names to combo model
			planetComboModel.addElement(Util.getPlanetSymbol(PlanetDegree.getPlanetNameString(p)));

		JLabel lblThreshold = new JLabel("Threshold >=");
		lblThreshold.setBounds(303, 111, 95, 16);
		add(lblThreshold);
		
		thresholdSpinner.setBounds(395, 110, 52, 20);
		add(thresholdSpinner);
		btnShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateComboModels();
			}
		});
		btnShow.setBounds(459, 108, 68, 22);
		add(btnShow);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel.setBounds(303, 6, 387, 93);
		add(panel);
		panel.setLayout(null);
		
		// These defaults are set before the listeners are attached further down, so they fire no
		// event, and the FT flags are first copied from the boxes only when some box changes.
		hrCb.setSelected(true);
		hrCb.setBounds(11, 6, 58, 23);
		panel.add(hrCb);
		
		hlrCb.setBounds(81, 6, 65, 23);
		panel.add(hlrCb);
		hr1Cb.setSelected(true);
		hr1Cb.setBounds(158, 6, 66, 23);
		panel.add(hr1Cb);
		
		rr1Cb.setSelected(false);
		rr1Cb.setBounds(242, 6, 64, 23);
		panel.add(rr1Cb);
		lrrCb.setBounds(312, 6, 63, 23);
		panel.add(lrrCb);
		
		lrr1Cb.setBounds(11, 34, 71, 23);
		panel.add(lrr1Cb);
		hrxCb.setSelected(true);
		hrxCb.setBounds(81, 34, 66, 23);
		panel.add(hrxCb);
		
		r1rxCb.setSelected(true);
		r1rxCb.setBounds(158, 34, 72, 23);
		panel.add(r1rxCb);
		lrrxCb.setBounds(242, 34, 71, 23);
		panel.add(lrrxCb);
		
		rrxCb.setSelected(true);
		rrxCb.setBounds(311, 34, 64, 23);
		panel.add(rrxCb);
		
		scoringCb.setSelected(true);
		scoringCb.setBounds(121, 64, 141, 23);
		panel.add(scoringCb);

		// Until updateComboModels first runs, the entries are "All" plus bare house names without
		// counts.
		houseComboModel.addElement("All");

		for (String h: Util.houses)
			houseComboModel.addElement(h);
		houseCombo.setModel(houseComboModel);
		houseCombo.setBounds(529, 110, 70, 20);
		add(houseCombo);
		houseCombo.addItemListener(houseComboListener);
		
		// Any spinner change rescores at once, so the Show button repeats the same work for the
		// current value.
		thresholdSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateComboModels();
			}
		});
		
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the text is cleared; the combo counts and FT scores stay, and the next
				// showFTs refills the text.
				profilePanel.setText("");
			}
		});
		btnClear.setBounds(602, 108, 68, 22);
		add(btnClear);
		
		profilePanel.setLineWrap(false);
		profilePane.setBounds(3, 193, 687, 430);
		add(profilePane);
		
		// Add Listeners
		hrCb.addItemListener(checkboxListener);
		hlrCb.addItemListener(checkboxListener);
		hr1Cb.addItemListener(checkboxListener);
		rr1Cb.addItemListener(checkboxListener);
		lrrCb.addItemListener(checkboxListener);
		lrr1Cb.addItemListener(checkboxListener);
		hrxCb.addItemListener(checkboxListener);
		r1rxCb.addItemListener(checkboxListener);
		lrrxCb.addItemListener(checkboxListener);
		rrxCb.addItemListener(checkboxListener);
		scoringCb.addItemListener(checkboxListener);
	}                
		
    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * this listener is already set when the constructor registers it.
     */
    private ItemListener checkboxListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// The state of every box is copied each time any single box changes; the counts and
			// listing are then rebuilt with the new flags.
			FT.H_R_Enabled   = hrCb.isSelected();
			FT.H_LR_Enabled  = hlrCb.isSelected();
			FT.H_R1_Enabled  = hr1Cb.isSelected();
			FT.R_R1_Enabled  = rr1Cb.isSelected();
			FT.LR_R_Enabled  = lrrCb.isSelected();
			FT.LR_R1_Enabled = lrr1Cb.isSelected();
			FT.H_Rx_Enabled  = hrxCb.isSelected();
			FT.R1_Rx_Enabled = r1rxCb.isSelected();
			FT.LR_Rx_Enabled = lrrxCb.isSelected();
			FT.R_Rx_Enabled  = rrxCb.isSelected();
			FT.applyForScoring = scoringCb.isSelected();
			updateComboModels();
		}
	};

    private ItemListener houseComboListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// An ItemListener gets a DESELECTED event and a SELECTED event for one combo change,
			// so filtering on SELECTED renders the list once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				showFTs();
			}
		}
	};
	
	/**
	 * Invoked when birth and death dates and location is available.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude, double latitude, int houseSystem, ProfileData pfd2, ArrayList natalHouses, ArrayList natalPlanets) {
		// When the enclosing horoscope is selected, horoscopeName will receive
		// the name, but when the horoscope is created, this will be blank which 
		// indicates null data and should be ignored.
		if (!this.horoscopeName.equals(horoscopeName)) {
			// Runs only when the passed name differs from the horoscopeName field. It keeps the
			// profile for later scoring and fills the three natal labels, one line per entry, from
			// lists 0, 1 and 2 of identifyNatalAsps, which must therefore return at least three
			// lists.
			this.pfd = pfd2;
			List<List<String>> list = FTUtil.identifyNatalAsps(pfd);
			StringBuffer sbf = new StringBuffer();
			for (String x : list.get(0))
				sbf.append(x).append("\n");
			natalRltdAsps.setText(sbf.toString());
			sbf = new StringBuffer();
			for (String x : list.get(1))
				sbf.append(x).append("\n");
			natalUnRltdAsps.setText(sbf.toString());
			sbf = new StringBuffer();
			for (String x : list.get(2))
				sbf.append(x).append("\n");
			natalOrphans.setText(sbf.toString());
		}
	}

	/**
	 * Progressed data changes are ignored here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onProgressedDataChange(ArrayList natalHouses, ArrayList natalPlanets) {
	}

	/**
	 * The model keeps Integer values from 1 to 999 in steps of 1, so parseInt on the value's
	 * toString always gets a whole number in that range.
	 */
	SpinnerModel value = new SpinnerNumberModel(1, 1, 999, 1);
	JSpinner thresholdSpinner = new JSpinner(value);
	JButton btnShow = new JButton("Show");
	JCheckBox hrCb = new JCheckBox("H-R");
	JCheckBox hlrCb = new JCheckBox("H-LR");
	JCheckBox hr1Cb = new JCheckBox("H-R1");
	JCheckBox rr1Cb = new JCheckBox("R-R1");
	JCheckBox lrrCb = new JCheckBox("LR-R");
	JCheckBox lrr1Cb = new JCheckBox("LR-R1");
	JCheckBox hrxCb = new JCheckBox("H-Rx");
	JCheckBox r1rxCb = new JCheckBox("R1-Rx");
	JCheckBox lrrxCb = new JCheckBox("LR-Rx");
	JCheckBox rrxCb = new JCheckBox("R-Rx");
	DefaultComboBoxModel houseComboModel = new DefaultComboBoxModel();
	JComboBox houseCombo = new JComboBox();
	JButton btnClear = new JButton("Clear");
	JCheckBox scoringCb = new JCheckBox("Apply for scoring");

	private void updateComboModels() {
		// The listener is detached so that removeAllElements, addElement and setSelectedIndex
		// don't each call showFTs; it is attached again at the end and showFTs runs once.
		houseCombo.removeItemListener(houseComboListener);
		int threshold = Integer.parseInt(thresholdSpinner.getValue().toString());
		// The rebuilt model again holds "All" plus one entry per house, so the old index points to
		// the same house; an index of -1 stays -1, which showFTs treats as "All".
		int prevIndex = houseCombo.getSelectedIndex();
		houseComboModel.removeAllElements();
		int total = 0;
		for (int h : Util.allHouses) {
			// Scores are computed here, and getHouseFTs reads them later.
			int count = 0;
			// With threshold 3 and completed circuits scoring 5, 2 and 4, count is 2 and the entry
			// reads the house name followed by " 2".
			for (FT f : FTUtil.ftMap.get(h)) {
				f.computeNatalScore(pfd);
				if ((f.score >= threshold) && f.isCircuitCompleted()) {
					count++;
				}
			}
			// Sorts each house list in place, after the rescoring, so the display follows
			// comparatorFT on the current scores.
			Collections.sort(FTUtil.ftMap.get(h), FTUtil.comparatorFT);
			houseComboModel.addElement(Util.getHouseName(h) + " " + count);
			total = total + count;
		}
		// Putting the total at index 0 shifts the house entries to 1..n, which is the offset that
		// showFTs undoes with index-1.
		houseComboModel.insertElementAt("All " + total, 0);
		houseCombo.setSelectedIndex(prevIndex);
		houseCombo.addItemListener(houseComboListener);
		showFTs();
	}
	
	private void showFTs() {
		StringBuffer sbf = new StringBuffer();
		int threshold = Integer.parseInt(thresholdSpinner.getValue().toString());
		// Index 0 ("All") and -1 (nothing selected) both list every house.
		if (houseCombo.getSelectedIndex() <= 0) {
			for (int house : Computations.houses) {
				sbf.append(getHouseFTs(house, threshold));
			}
		}
		else {
			// Entry i maps to Computations.houses[i-1], so that array must list houses in the same
			// order as Util.allHouses, which built the entries.
			int house = Computations.houses[houseCombo.getSelectedIndex()-1];
			sbf.append(getHouseFTs(house, threshold));
		}
		profilePanel.setText(sbf.toString());
	}
	
	private String getHouseFTs(int house, int threshold) {
		StringBuffer sbf = new StringBuffer();
		// Reads the score left by the last updateComboModels call and prints in the order that
		// call sorted, so changing only the house combo shows the existing scores without
		// recomputing them.
		for (FT f : FTUtil.ftMap.get(house)) {
			if ((f.score >= threshold) && f.isCircuitCompleted())
				sbf.append(f.toString()).append("\n");
		}
		return sbf.toString();
	}

}
