package telbetor.gui;

import telbetor.NavamsaSettings;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;
import telbetor.gui.eventstable.AspectsTable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chart drawing settings of the data entry panel: which objects get aspect lines, Sun and Moon
 * midpoints, whether lines are drawn at all, and the table HoroscopePanel fills with the aspects
 * it handles on every paint. The navamsa rule boxes of NavamsaSettings are shown here too; they
 * take effect on the next chart load.
 */
public class ChartSettingsPanel extends JPanel {

	public AspectsTable aspsTable = new AspectsTable();
	public JCheckBox midPoints = new JCheckBox("Midpoints");
	public JCheckBox drawCheck = new JCheckBox("Draw lines", true);

	/**
	 * One box per object code: planets 0-8, 11, 12 and houses 201-212. All start selected.
	 */
	private Map<Integer, JCheckBox> objects = new HashMap<Integer, JCheckBox>();

	/**
	 * The listener is told of every change to the object boxes, midpoints and draw lines.
	 */
	public ChartSettingsPanel(ItemListener changeListener) {
		JPanel planets = new JPanel(new GridLayout(0, 6));
		JPanel houses = new JPanel(new GridLayout(0, 6));
		addObjects(Util.allPlanets, planets, changeListener);
		addObjects(Util.allHouses, houses, changeListener);
		planets.setBorder(BorderFactory.createTitledBorder("Planets"));
		houses.setBorder(BorderFactory.createTitledBorder("Houses"));

		JPanel options = new JPanel();
		options.add(midPoints);
		options.add(drawCheck);
		midPoints.addItemListener(changeListener);
		drawCheck.addItemListener(changeListener);

		JPanel navamsa = new JPanel(new GridLayout(0, 1));
		navamsa.setBorder(BorderFactory.createTitledBorder("Navamsa rules"));
		for (final Map.Entry<JCheckBox, AtomicBoolean> entry : NavamsaSettings.navamsaSettingsMap.entrySet()) {
			// The boxes only hold their initial state; the flag follows the box from here on.
			entry.getKey().addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					entry.getValue().set(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			navamsa.add(entry.getKey());
		}

		JPanel north = new JPanel(new GridLayout(0, 1));
		north.add(planets);
		north.add(houses);
		north.add(options);

		JPanel top = new JPanel(new BorderLayout());
		top.add(north, BorderLayout.NORTH);
		top.add(new JScrollPane(navamsa));

		setLayout(new GridLayout(1, 2));
		add(top);
		add(new JScrollPane(aspsTable));
	}

	private void addObjects(List<Integer> codes, JPanel panel, ItemListener changeListener) {
		for (int code : codes) {
			JCheckBox box = new JCheckBox(PlanetDegree.getPlanetNameString(code), true);
			box.addItemListener(changeListener);
			objects.put(code, box);
			panel.add(box);
		}
	}

	/**
	 * False for a code without a box.
	 */
	public boolean isSelected(int code) {
		JCheckBox box = objects.get(code);
		return box != null && box.isSelected();
	}

}
