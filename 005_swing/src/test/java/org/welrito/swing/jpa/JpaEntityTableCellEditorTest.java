/*
 * Tests JpaEntityTableCellEditor through CustomerEditor, which looks a customer up by the id typed
 * in the key field and shows its name in the description field. One editor edits a cell holding
 * customer 1, and another acts as renderer through UseTableCellEditorAsTableCellRenderer. The test
 * checks the switch to customer 3, the renderer's read-only panel and hiding the search and link
 * buttons.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import nl.zenvaro.util.jpa.EntityManagerFinder;

import org.junit.Test;
import org.welrito.swing.table.UseTableCellEditorAsTableCellRenderer;

public class JpaEntityTableCellEditorTest {

	static class CustomerEditor extends JpaEntityTableCellEditor<Customer> {
		protected String getEntityName() { return "Customer"; }
		protected Class getEntityClass() { return Customer.class; }
		/**
		 * Long.valueOf throws NumberFormatException on an empty or non-numeric key, and an unknown
		 * id makes find return null.
		 */
		protected Customer findEntity() { return EntityManagerFinder.find().find(Customer.class, Long.valueOf(iKeyTextfield.getText())); }
		/**
		 * A single-element list whose element is null when the key matches nothing.
		 */
		protected List<Customer> findAllPossibleEntities() { return Collections.singletonList(findEntity()); }
		/**
		 * null clears both fields, so an empty cell shows blank.
		 */
		protected void updateFields(Customer pCustomer) {
			iKeyTextfield.setText(pCustomer == null ? "" : String.valueOf(pCustomer.getId()));
			iDescriptionTextfield.setText(pCustomer == null ? "" : pCustomer.getName());
		}
	}

	@Test
	public void keyPicksTheEntityAndRendersIt() throws Exception {
		EntityManager lEntityManager = Customer.setUp();
		SwingUtilities.invokeAndWait(() -> {
			JTable lJTable = new JTable(new DefaultTableModel(new Object[][] {{lEntityManager.find(Customer.class, 1L)}}, new Object[] {"customer"}));
			CustomerEditor lEditor = new CustomerEditor();
			lJTable.getColumnModel().getColumn(0).setCellEditor(lEditor);
			CustomerEditor lRendererEditor = new CustomerEditor();
			lJTable.getColumnModel().getColumn(0).setCellRenderer(new UseTableCellEditorAsTableCellRenderer(lRendererEditor));
			// Starting the edit loads customer 1 into the editor through updateFields.
			assertTrue(lJTable.editCellAt(0, 0));
			assertEquals("one", lEditor.iDescriptionTextfield.getText());
			lEditor.iKeyTextfield.setText("3");
			// Stopping the edit looks up id 3 and writes that customer back into the model.
			assertTrue(lJTable.getCellEditor().stopCellEditing());
			assertEquals("three", ((Customer)lJTable.getValueAt(0, 0)).getName());

			// The renderer returns its editor's own panel, with the key field read-only and filled
			// from the cell's current value, 3.
			assertSame(lRendererEditor.iJPanel, lJTable.prepareRenderer(lJTable.getCellRenderer(0, 0), 0, 0));
			assertFalse(lRendererEditor.iKeyTextfield.isEditable());
			assertEquals("3", lRendererEditor.iKeyTextfield.getText());

			// the buttons can be left out
			lEditor.withShowSearch(false).withShowLink(false);
			assertFalse(lEditor.iSearchButton.isVisible());
			assertFalse(lEditor.iLinkbutton.isVisible());
		});
	}
}
