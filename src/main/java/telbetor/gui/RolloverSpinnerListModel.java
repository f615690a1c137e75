package telbetor.gui;

import java.util.List;

import javax.swing.SpinnerListModel;

/**
 * List spinner model that wraps around: after the last value comes the first, and before the
 * first comes the last. The list must not be empty.
 */
public class RolloverSpinnerListModel extends SpinnerListModel {

	public RolloverSpinnerListModel(List<?> values) {
		super(values);
	}

	@Override
	public Object getNextValue() {
		Object next = super.getNextValue();
		return next != null ? next : getList().get(0);
	}

	@Override
	public Object getPreviousValue() {
		Object previous = super.getPreviousValue();
		return previous != null ? previous : getList().get(getList().size() - 1);
	}
}
