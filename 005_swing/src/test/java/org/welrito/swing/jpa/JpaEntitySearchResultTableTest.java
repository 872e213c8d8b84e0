/*
 * Checks JpaEntitySearchResultTable over a result model of customers: column names from the
 * entity's fields, read-only cells and header-click sorting through the model's TableSorter. It
 * also checks that the column order is saved to user Preferences under the table's name and
 * applied to the next table with that name. The Preferences node is removed before and after the
 * run, so earlier runs don't affect the result and no node is left behind.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.welrito.swing.table.TableSorter;

public class JpaEntitySearchResultTableTest {

	/** wired as the search dialog does */
	private static JpaEntitySearchResultTable newTable(JpaEntitySearchResultTableModel<Customer> pModel) {
		// The sorter sits between table and model: both are told about the table, and the table
		// shows the sorter, so view rows go back to model rows through convertRowIndexToModel.
		TableSorter lTableSorter = pModel.getTableSorter();
		JpaEntitySearchResultTable lTable = new JpaEntitySearchResultTable();
		lTableSorter.setTable(lTable);
		pModel.setTable(lTable);
		lTable.setModel(lTableSorter);
		// With auto-save on, the column move below is stored without an explicit save.
		lTable.setAutoSavePreferences(true);
		lTable.setNameForPreferences("JpaEntitySearchResultTableTest");
		return lTable;
	}

	@Test
	public void sortedRowsAndSavedColumnOrder() throws Exception {
		Preferences.userNodeForPackage(JpaEntitySearchResultTable.class).node("JpaEntitySearchResultTableTest").removeNode();
		SwingUtilities.invokeAndWait(() -> {
			JpaEntitySearchResultTableModel<Customer> lModel = new JpaEntitySearchResultTableModel<Customer>(Customer.class);
			JpaEntitySearchResultTable lTable = newTable(lModel);
			lModel.setEntities(Arrays.asList(new Customer(1, "one", true), new Customer(2, "two", false), new Customer(3, "three", true)));
			assertEquals("id", lTable.getColumnName(0));
			assertFalse(lTable.isCellEditable(0, 0));
			assertTrue(lTable.prepareRenderer(lTable.getCellRenderer(0, 0), 0, 0).isEnabled());

			// a click on the name header sorts by name
			lTable.setSize(300, 100);
			lTable.getTableHeader().setSize(300, 20);
			int lX = lTable.getTableHeader().getHeaderRect(1).x + 5;
			MouseEvent lClick = new MouseEvent(lTable.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, lX, 5, 1, false);
			lTable.getTableHeader().dispatchEvent(lClick);
			// Sorted by name the rows are one, three, two, so view row 1 shows three, the model
			// row of customer 3.
			assertEquals("three", lTable.getValueAt(1, 1));
			assertEquals(3L, (long)lModel.getEntity(lModel.getTableSorter().convertRowIndexToModel(1)).getId());

			// a moved column stays moved in the next table
			lTable.getColumnModel().moveColumn(2, 0);
			JpaEntitySearchResultTable lNextTable = newTable(new JpaEntitySearchResultTableModel<Customer>(Customer.class));
			assertEquals("active", lNextTable.getColumnName(0));
		});
		Preferences.userNodeForPackage(JpaEntitySearchResultTable.class).node("JpaEntitySearchResultTableTest").removeNode();
	}
}
