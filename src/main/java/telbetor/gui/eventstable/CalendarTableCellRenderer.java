package telbetor.gui.eventstable;

import telbetor.DateUtil;

import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Calendar cell as "dd-MMM-yyyy H:mm". Other values, such as the "?" of rows out of
 * range, show as their text; null as an empty cell.
 */
public class CalendarTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		if (value instanceof Calendar)
			setText(DateUtil.toDateString((Calendar) value));
		else
			setText(value == null ? "" : value.toString());
	}
}
