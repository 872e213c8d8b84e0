/*
 * Drives the editable bean table on the event thread. A Person model wrapped in a
 * TableSorterForEdit backs a JTableForEdit, and each step of editRowsAndCells starts from the rows
 * the step before it left, so reordering or dropping a step changes every expected name, age and
 * row count after it. Copy, paste and cut go through the static JTableMultipleCellsCopyAdapter
 * methods and the system clipboard, which the two private helpers read and write as tab-separated
 * lines. The keyboard test shows a real frame and posts ENTER to the system event queue, so it
 * needs a display. The mouse test throws exceptions from a listener to see which ones come out of
 * processMouseEvent.
 */
package org.welrito.swing.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.junit.Test;

/** The hour table's jobs: cell errors, add, delete, copy, paste and cut rows */
public class JTableForEditTest {

	@Test
	public void editRowsAndCells() throws Exception {
		// Swing objects are built and used only on the event thread. invokeAndWait wraps a failed
		// assertion in an InvocationTargetException, so the test still fails.
		EventQueue.invokeAndWait(() -> {
			BeanTableModelForEdit<Person> lModel = Person.createModel(new Person("a", 1), new Person("b", 2));
			TableSorterForEdit lSorter = new TableSorterForEdit(lModel);
			JTableForEdit lTable = new JTableForEdit(lSorter);
			// The link is made in this order because the table's constructor needs the sorter, and
			// the sorter can only be given the table once that table exists.
			lSorter.setTable(lTable);
			// With confirmation off, deleteSelectedRows and cut below run without asking the user.
			lTable.setAllowDeleteRowsConfirm(false);
			// The instance is not kept; the copy, paste and cut calls below are static.
			new JTableMultipleCellsCopyAdapter(lTable);

			// a refused value becomes the cell's error, shown with a red border and as tooltip
			lTable.setValueAt(-1, 1, 1);
			// Row 1, column 1 is b's age. Person.setAge throws on -1, so the model is expected to
			// keep the old 2 and store the exception's message as the cell's error.
			assertEquals(2, lModel.getBeanForRow(1).getAge());
			assertEquals("Age can not be negative", lTable.getErrorMessageAt(1, 1));
			// Calls prepareRenderer directly, as painting would, to get the component carrying the
			// error border.
			JComponent lRendered = (JComponent)lTable.prepareRenderer(lTable.getCellRenderer(1, 1), 1, 1);
			assertEquals(java.awt.Color.RED, ((LineBorder)lRendered.getBorder()).getLineColor());
			// The valid 3 clears the error and leaves b's age at 3, which the copied text further
			// down depends on.
			lTable.setValueAt(3, 1, 1);
			assertNull(lTable.getErrorMessageAt(1, 1));

			// insert before the selected row, delete it again
			lTable.changeSelection(0, 0, false, false);
			// With view row 0 selected, the new row is expected at index 0. It is made by
			// createNewBean, so its name is null. Deleting the still-selected new row puts a back
			// at row 0.
			lTable.insertRow();
			assertEquals(3, lModel.getRowCount());
			assertNull(lModel.getBeanForRow(0).getName());
			lTable.deleteSelectedRows();
			assertEquals(2, lModel.getRowCount());
			assertEquals("a", lModel.getBeanForRow(0).getName());

			// under a row sorter the selected view row is the one deleted
			BeanTableModelForEdit<Person> lSortedModel = Person.createModel(new Person("a", 1), new Person("b", 2));
			// A second model on the standard row sorter, so the sort below leaves lTable's rows
			// untouched.
			JTableForEdit lSortedTable = new JTableForEdit(lSortedModel);
			lSortedTable.setAllowDeleteRowsConfirm(false);
			lSortedTable.setAutoCreateRowSorter(true);
			// Toggling the age column twice gives a descending sort, b (2) above a (1). View row 0
			// is then model row 1, so deleting it must leave a.
			lSortedTable.getRowSorter().toggleSortOrder(1);
			lSortedTable.getRowSorter().toggleSortOrder(1);
			lSortedTable.changeSelection(0, 0, false, false);
			lSortedTable.deleteSelectedRows();
			assertEquals("a", lSortedModel.getBeanForRow(0).getName());

			// copy both rows, paste one row over the first
			lTable.getSelectionModel().setSelectionInterval(0, 1);
			// Each row becomes one line with its cells joined by tabs and a newline at the end.
			// After the age edit above, that is a with 1 and b with 3.
			JTableMultipleCellsCopyAdapter.copy(lTable);
			assertEquals("a\t1\nb\t3\n", clipboard());
			setClipboard("x\t7\n");
			lTable.getSelectionModel().setSelectionInterval(0, 0);
			// One pasted line with row 0 selected overwrites row 0's name and age with x and 7.
			JTableMultipleCellsCopyAdapter.paste(lTable);
			assertEquals("x", lModel.getBeanForRow(0).getName());
			assertEquals(7, lModel.getBeanForRow(0).getAge());

			// paste past the last row appends rows
			lTable.getSelectionModel().setSelectionInterval(1, 1);
			setClipboard("c\t4\nd\t5\n");
			JTableMultipleCellsCopyAdapter.paste(lTable);
			assertEquals(3, lModel.getRowCount());
			assertEquals("d", lModel.getBeanForRow(2).getName());

			// cut copies and deletes without asking
			lTable.getSelectionModel().setSelectionInterval(0, 0);
			// Cut is expected to put row 0 (x, 7) on the clipboard and remove it, and to leave
			// checkAllowDeleteRows true.
			JTableMultipleCellsCopyAdapter.cut(lTable);
			assertEquals("x\t7\n", clipboard());
			assertEquals(2, lModel.getRowCount());
			assertTrue(lTable.checkAllowDeleteRows());
		});
	}

	@Test
	public void typedNumberIsStoredAndEnterGoesOn() throws Exception {
		// The bean is kept so its age can be read directly after the keystroke.
		Person lBob = new Person("bob", 40);
		BeanTableModelForEdit<Person> lModel = Person.createModel(new Person("alice", 30), lBob);
		JTableForEdit lTable = new JTableForEdit(new TableSorterForEdit(lModel));
		JFrame lFrame = new JFrame();
		EventQueue.invokeAndWait(() -> {
			((TableSorterForEdit)lTable.getModel()).setTable(lTable);
			lTable.setAllowInsertRows(true);
			// The final assertion expects ENTER past the last cell to add a row with these two
			// flags on.
			lTable.setAutoAddNewRow(true);
			lFrame.add(lTable);
			lFrame.pack();
			lFrame.setVisible(true);
			// 5 typed into bob's age
			lTable.editCellAt(1, 1);
			((JTextField)lTable.getEditorComponent()).setText("5");
		});
		try {
			// Polls up to 50 times at 100 ms, about five seconds, for the editor to get focus,
			// because keys posted earlier may miss it. The loop ends without failing if focus
			// never comes.
			for (int i = 0; i < 50 && !lTable.getEditorComponent().isFocusOwner(); i++) Thread.sleep(100);
			// and ENTER, from the keyboard
			for (int lId : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED}) {
				// Posts pressed, typed and released, as a real keystroke would. The typed event
				// must carry VK_UNDEFINED, because the KeyEvent constructor rejects any other key
				// code for KEY_TYPED.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(lTable, lId, System.currentTimeMillis(), 0, lId == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_ENTER, '\n'));
			}
			// Gives the event thread time to handle the three events before the check.
			Thread.sleep(500);
			EventQueue.invokeAndWait(() -> {
				// ENTER is expected to stop the edit and store the text 5 as the int 5 in the
				// bean.
				assertEquals(5, lBob.getAge());
				// past the last cell a row is added
				assertEquals(3, lModel.getRowCount());
			});
		}
		finally {
			// Disposing in finally closes the frame even when an assertion fails.
			EventQueue.invokeAndWait(lFrame::dispose);
		}
	}

	@Test
	public void ownMouseExceptionsPassOn() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JTableForEdit lTable = new JTableForEdit(Person.createModel(new Person("a", 1)));
			// This exception's only stack frame claims to come from BasicTableUI's
			// Handler.setValueIsAdjusting. The first press throws it, and processMouseEvent is
			// expected to swallow it.
			NullPointerException lSwings = new NullPointerException();
			lSwings.setStackTrace(new StackTraceElement[] {new StackTraceElement(null, "java.desktop", null, "javax.swing.plaf.basic.BasicTableUI$Handler", "setValueIsAdjusting", "BasicTableUI.java", 1)});
			List<NullPointerException> lThrown = new ArrayList<NullPointerException>(Arrays.asList(lSwings, new NullPointerException("own")));
			// Each press removes and throws the next exception from the list, so the two calls see
			// different exceptions.
			lTable.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent e) { throw lThrown.remove(0); } });
			MouseEvent lPress = new MouseEvent(lTable, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
			lTable.processMouseEvent(lPress);
			try {
				// The second press throws the plain exception with message own, which must reach
				// the caller.
				lTable.processMouseEvent(lPress);
				fail("the table's own exception is swallowed");
			}
			catch (NullPointerException e) {
				assertEquals("own", e.getMessage());
			}
		});
	}

	@Test
	public void plainTableClipboardKeepsEmptyCells() throws Exception {
		EventQueue.invokeAndWait(() -> {
			// A plain JTable with no bean model, whose row 0 holds a null between two values.
			javax.swing.JTable lTable = new javax.swing.JTable(new Object[][] {{"a", null, "b"}, {"c", "d", "e"}, {"f", "g", "h"}}, new Object[] {"1", "2", "3"});
			lTable.setRowSelectionInterval(0, 0);
			JTableMultipleCellsCopyAdapter.copy(lTable);
			// The null cell is copied as an empty field between two tabs.
			assertEquals("a\t\tb\n", clipboard());

			// Three lines: x, an empty field and y; an empty line; and z. Empty fields and the
			// empty line are expected to write "" over the cells they cover, so row 0 column 1 and
			// row 1 column 0 (which held c) both become "".
			setClipboard("x\t\ty\n\nz\n");
			lTable.setRowSelectionInterval(0, 2);
			JTableMultipleCellsCopyAdapter.paste(lTable);
			assertEquals("", lTable.getValueAt(0, 1));
			assertEquals("y", lTable.getValueAt(0, 2));
			assertEquals("", lTable.getValueAt(1, 0));
			assertEquals("z", lTable.getValueAt(2, 0));
		});
	}

	/**
	 * Reads the clipboard as text and turns any failure into an unchecked exception. The callers
	 * run inside Runnable lambdas, which cannot throw checked exceptions.
	 */
	private static String clipboard() {
		try {
			return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setClipboard(String text) {
		StringSelection lStringSelection = new StringSelection(text);
		// The StringSelection is also passed as owner; its lostOwnership does nothing.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(lStringSelection, lStringSelection);
	}
}
