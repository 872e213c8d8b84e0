/*
 * Checks that JTableHelper.getOptimalCellWidth gives the renderer's preferred width plus 10 when
 * the cell has no editor.
 */
package org.welrito.swing.table;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import org.junit.Test;

public class JTableHelperTest {

	@Test
	public void cellWidthWithoutEditor() throws Exception {
		EventQueue.invokeAndWait(() -> {
			javax.swing.JTable lTable = new javax.swing.JTable(new Object[][] {{"12345678901234567890"}}, new Object[] {"Id"});
			// Removing the default editor for Object leaves the cell with no editor, which is the
			// case under test.
			lTable.setDefaultEditor(Object.class, null);
			int lRendered = lTable.prepareRenderer(lTable.getCellRenderer(0, 0), 0, 0).getPreferredSize().width;
			assertEquals(lRendered + 10, JTableHelper.getOptimalCellWidth(lTable, 0, 0));
		});
	}
}
