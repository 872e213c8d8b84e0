/*
 * JComboBox that remembers the last selection, so every selection change fires a "selectedItem"
 * property change with both old and new value.
 */
package org.welrito.swing;

import javax.swing.ComboBoxModel;

/**
 * JComboBox that fires a "selectedItem" property change on every change of the selection.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JComboBox extends javax.swing.JComboBox {
	private static final long serialVersionUID = 1L;

	public JComboBox() {
		super();
		// Reading the selection after the superclass constructor gives the first event the real
		// starting value as its old value.
		iSelectedItem = getSelectedItem();
	}
	public JComboBox(Object[] items) {
		super(items);
		iSelectedItem = getSelectedItem();
	}
	public JComboBox(ComboBoxModel model) {
		super(model);
		iSelectedItem = getSelectedItem();
	}
	private Object iSelectedItem = null;

	@Override
	protected void selectedItemChanged() {
		super.selectedItemChanged();
		Object lOld = iSelectedItem;
		iSelectedItem = getSelectedItem();
		firePropertyChange("selectedItem", lOld, iSelectedItem);
	}
}
