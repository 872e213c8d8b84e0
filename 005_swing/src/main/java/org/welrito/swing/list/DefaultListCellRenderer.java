/*
 * Lets the Swing default renderer set the text, colours and border, then replaces text that came
 * out null or empty with a single space.
 */
package org.welrito.swing.list;

import java.awt.Component;

import javax.swing.JList;

/**
 * A DefaultListCellRenderer that renders a null or empty value as a space, so that an empty row keeps its height.
 */
public class DefaultListCellRenderer
extends javax.swing.DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (getText() == null || getText().length() == 0) setText(" ");
		return this;
	}
}
