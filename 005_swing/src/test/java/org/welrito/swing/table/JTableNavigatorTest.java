/*
 * Checks that JTableNavigator's > button moves the table's selection down one row and that its
 * label then shows the one-based row and the row count.
 */
package org.welrito.swing.table;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class JTableNavigatorTest {

	@Test
	public void nextSelectsAndCounts() {
		JTable lJTable = new JTable(3, 1);
		JTableNavigator lNavigator = new JTableNavigator(lJTable);
		lJTable.setRowSelectionInterval(0, 0);
		JLabel lJLabel = null;
		// Scans the navigator's own components for the label and for the button with text >, and
		// clicks that button. From row 0 of 3 this should give row 1 and the label 2 / 3.
		for (Component lComponent : lNavigator.getComponents()) {
			if (lComponent instanceof JLabel) lJLabel = (JLabel)lComponent;
			if (lComponent instanceof AbstractButton && ">".equals(((AbstractButton)lComponent).getText())) ((AbstractButton)lComponent).doClick();
		}
		assertEquals(1, lJTable.getSelectedRow());
		assertEquals("2 / 3", lJLabel.getText());
	}
}
