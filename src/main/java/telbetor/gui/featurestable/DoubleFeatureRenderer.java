package telbetor.gui.featurestable;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a "signList|extraNavamsa" cell as two lists side by side: the sign part, then the
 * navamsa part in pink. The '|' itself is not shown.
 */
public class DoubleFeatureRenderer extends JPanel implements TableCellRenderer {

	private NatalFeatureRenderer signRenderer = new NatalFeatureRenderer();
	private NatalFeatureRenderer navamsaRenderer = new NatalFeatureRenderer();

	public DoubleFeatureRenderer() {
		super(new GridLayout(1, 2));
		navamsaRenderer.setForeground(Color.pink);
		add(signRenderer);
		add(navamsaRenderer);
	}

	/**
	 * Each part sets its own background and grows the row to fit its lines.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String str = value == null ? "" : value.toString();
		int bar = str.indexOf('|');
		String signs = bar < 0 ? str : str.substring(0, bar);
		String navamsas = bar < 0 ? "" : str.substring(bar + 1);
		signRenderer.getTableCellRendererComponent(table, signs, isSelected, hasFocus, row, column);
		navamsaRenderer.getTableCellRendererComponent(table, navamsas, isSelected, hasFocus, row, column);
		setBackground(signRenderer.getBackground());
		return this;
	}
}
