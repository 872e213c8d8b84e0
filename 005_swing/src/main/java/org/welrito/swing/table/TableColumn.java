/*
 * Fixed description of one column, holding its property name, editable flag and header label.
 * setValue is a hook that returns its argument unchanged; a subclass can override it to convert or
 * check a value before it is written.
 */
package org.welrito.swing.table;

/**
 * A column of a BeanTableModelForEdit: the bean property it shows, whether it can be edited, and
 * its header.
 */
public class TableColumn {

	public TableColumn(String property, boolean editable, String label) {
		iProperty = property;
		iEditable = editable;
		iLabel = label;
	}
	private String iProperty;
	private boolean iEditable;
	private String iLabel;

	public String getProperty() {
		return iProperty;
	}
	public boolean isEditable() {
		return iEditable;
	}
	public String getLabel() {
		return iLabel;
	}

	/** Called before a value is written to the bean; returns the value to write */
	public Object setValue(Object value) {
		return value;
	}
}
