/*
 * A single-selection JTable with its own NatalProfileTableModel, which records the selected row
 * and picks a renderer for each column. Model columns 1 and 4 use a plain default renderer, and
 * all other columns use a renderer with the astro font. Both renderers call identifyRow, which
 * sets the text colour from the row's triple type: orange for CLOSE_ASP, pink for WEAK_ASP, black
 * for anything else.
 */
package telbetor.gui.featurestable;

import telbetor.analyse.Util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class NatalProfileTable extends JTable {

	/**
	 * Index of selected table row
	 */
	int currentSelectedIndex = -1;

	/**
	 * Table model
	 */
	private NatalProfileTableModel profileModel = new NatalProfileTableModel();

	public NatalProfileTable() {
		setModel(profileModel);
		setCellSelectionEnabled(true);
		// Keeps the first column at 15 pixels or wider.
		getTableHeader().getColumnModel().getColumn(0).setMinWidth(15);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				// getSelectedRow gives a view index, or -1 when nothing is selected.
				currentSelectedIndex = getSelectedRow();
			}

		});

		// Field initializers run before the constructor body, so astroRenderer already exists
		// here.
		astroRenderer.setFont(Util.astroFont);
	}

	DefaultTableCellRenderer astroRenderer = new DefaultTableCellRenderer() {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			setText(value.toString());

			if (isSelected) {
				setBackground(UIManager.getColor("Table.selectionBackground"));
			} else {
				setBackground(UIManager.getColor("Table.background"));
			}

			// The foreground is set after the background, and the text comes straight from
			// value.toString() without the superclass formatting, so a null value would fail here.
			identifyRow(this, table.getModel(), row);

			return this;
		}

	};

	TableCellRenderer tcr = new DefaultTableCellRenderer() {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// DefaultTableCellRenderer.setForeground also stores the colour as its unselected
			// foreground. The colour set here therefore survives the super call for unselected
			// rows, while selected rows take the table's selection foreground.
			identifyRow(this, table.getModel(), row);

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	};

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {

		// House columns (1 and 4 of the model) use the default font; all other columns use the
		// astro font.
		column = convertColumnIndexToModel(column);
		if (column==1 || column==4)
			return tcr;
		else
			return astroRenderer;

	}

	/**
	 * @return the table model
	 */
	public NatalProfileTableModel getEvModel() {
		return profileModel;
	}

	/**
	 * A component is supplied, text in component is then formatted according to
	 * row
	 *
	 * @param renderer
	 * @param model
	 * @param row
	 */
	public static void identifyRow(JComponent renderer, TableModel model, int row) {

		// Models of any other type leave the foreground as it was.
		if (model instanceof NatalProfileTableModel) {
			NatalProfileTableModel nptm = (NatalProfileTableModel) model;
			NatalFeatureItem e = nptm.getData().get(row);

			if(e.type == Triple.TripleType.CLOSE_ASP)
				renderer.setForeground(Color.orange);
			else if(e.type == Triple.TripleType.WEAK_ASP)
				renderer.setForeground(Color.pink);
			else
				renderer.setForeground(Color.black);


		}

	}

}
