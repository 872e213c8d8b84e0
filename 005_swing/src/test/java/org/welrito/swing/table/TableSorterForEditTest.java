/*
 * Sorts an editable table by clicking its header. It checks that the sorter maps view rows to
 * model rows when reading values and error messages, deleting rows and adding them.
 */
package org.welrito.swing.table;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import org.junit.Test;

/** Sorting by header clicks, with view rows mapped to model rows */
public class TableSorterForEditTest {

	@Test
	public void headerClicksSortAndRowsMapToTheModel() throws Exception {
		EventQueue.invokeAndWait(() -> {
			BeanTableModelForEdit<Person> lModel = Person.createModel(new Person("b", 1), new Person("a", 2), new Person("c", 3));
			TableSorterForEdit lSorter = new TableSorterForEdit(lModel);
			JTableForEdit lTable = new JTableForEdit(lSorter);
			lSorter.setTable(lTable);

			// The first click sorts names ascending, so a (model row 1) comes first. The second
			// click reverses the order.
			click(lTable.getTableHeader(), 0);
			assertEquals("abc", names(lSorter));
			assertEquals(1, lSorter.convertRowIndexToModel(0));
			click(lTable.getTableHeader(), 0);
			assertEquals("cba", names(lSorter));

			// view row 1 is "b", model row 0
			lModel.setErrorMessageAt(0, 1, "wrong");
			assertEquals("wrong", lSorter.getErrorMessageAt(1, 1));
			// Deleting view row 1 removes b. addRowAt(2) is expected to return 2, and the new row
			// has a null name. After one more click the order is expected to be a, c, then the
			// null row.
			lSorter.deleteRowAt(1);
			assertEquals("ca", names(lSorter));
			assertEquals(2, lSorter.addRowAt(2));

			click(lTable.getTableHeader(), 0);
			assertEquals("acnull", names(lSorter));
		});
	}

	private static void click(JTableHeader header, int column) {
		Rectangle lRect = header.getHeaderRect(column);
		// Clicks two pixels inside the column's header rectangle.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, lRect.x + 2, lRect.y + 2, 1, false));
	}

	private static String names(TableSorter sorter) {
		String lNames = "";
		// Joins the column 0 values in view order; a null name adds the text null.
		for (int i = 0; i < sorter.getRowCount(); i++) lNames += sorter.getValueAt(i, 0);
		return lNames;
	}
}
