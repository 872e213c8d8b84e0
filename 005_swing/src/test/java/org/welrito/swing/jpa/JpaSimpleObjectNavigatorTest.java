/*
 * Tests JpaSimpleObjectNavigator and its JpaObjectNavigatorBar over the three customers. The First
 * and Next buttons and the quick search field walk the records, reporting each shown customer to
 * the UpdateEntityAction, and the status bar says when the end is reached. A filter result limits
 * navigation to a slider over its entities, and a save that fails or lacks an id is reported. A
 * last test checks that a vertical bar stacks its buttons.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.welrito.swing.StatusBar;

public class JpaSimpleObjectNavigatorTest {

	@Test
	public void navigateQuicksearchFilterAndSave() throws Exception {
		EntityManager lEntityManager = Customer.setUp();
		SwingUtilities.invokeAndWait(() -> {
			List<Long> lShown = new ArrayList<Long>();
			// Every customer the navigator shows is appended to lShown, where a null entry means
			// nothing was shown.
			JpaSimpleObjectNavigator<Customer> lNavigator = new JpaSimpleObjectNavigator<Customer>(Customer.class, "id", "getId", new String[] {"name"}, null, new JLabel(),
				(JpaSimpleObjectNavigator.UpdateEntityAction<Customer>)pCustomer -> lShown.add(pCustomer.getId()));
			JpaObjectNavigatorBar<Customer> lBar = lNavigator.getJpaObjectNavigatorBar();
			StatusBar lStatusBar = null;
			for (Component lComponent : lNavigator.getComponents()) if (lComponent instanceof StatusBar) lStatusBar = (StatusBar)lComponent;

			lBar.iFirst.doClick();
			lBar.iNext.doClick();
			// A quick search for 3 finds customer 3 by key; the later search for one finds
			// customer 1 by name, the property given in the constructor.
			lBar.iQuickSearch.setText("3");
			lBar.iQuickSearch.postActionEvent();
			lBar.iNext.doClick();
			assertEquals(Arrays.asList(null, 1L, 2L, 3L), lShown);
			assertEquals("No more records", lStatusBar.getStatus());
			lBar.iQuickSearch.setText("one");
			lBar.iQuickSearch.postActionEvent();
			assertEquals(1L, (long)lShown.get(4));

			// the filter dialog's result
			Customer lCustomer1 = lEntityManager.find(Customer.class, 1L);
			// A filter of customers 1 and 3 starting at 1 hides the filter button and sets the
			// slider to 2 entries; slider value 2 then shows customer 3.
			lBar.getModel().doFilter(new ArrayList<Customer>(Arrays.asList(lCustomer1, lEntityManager.find(Customer.class, 3L))), lCustomer1);
			assertFalse(lBar.iFilterButton.isVisible());
			assertEquals(2, lBar.iFilterSlider.getMaximum());
			lBar.iFilterSlider.setValue(2);
			assertEquals(3L, (long)lShown.get(lShown.size() - 1));

			// a customer without id can't be stored
			lBar.getModel().doFilter(null, null);
			lBar.iNew.doClick();
			assertFalse(lBar.getModel().doSave());
			// The status has moved on from the earlier No more records.
			assertNotEquals("No more records", lStatusBar.getStatus());
		});
	}

	@Test
	public void failingSaveShowsItsError() throws Exception {
		Customer.setUp();
		SwingUtilities.invokeAndWait(() -> {
			JpaObjectNavigatorBar<Customer> lBar = new JpaObjectNavigatorBar<Customer>(new JpaObjectNavigatorModel<Customer>(Customer.class, "id", "getId", null) {
				// doSave throws here, so the test shows the bar turning the exception into a
				// dialog with its message.
				public boolean doSave() { throw new IllegalStateException("disk full"); }
			});
			assertEquals("Save", lBar.iSave.getText());
			lBar.iNew.doClick();
			// Armed before the click because the error dialog blocks the save click until
			// answered.
			StringBuilder lError = Customer.answerNextDialog(JOptionPane.OK_OPTION);
			lBar.iSave.doClick();
			assertEquals("disk full", lError.toString());
		});
	}

	@Test
	public void verticalToolbarStacksItsButtons() throws Exception {
		Customer.setUp();
		SwingUtilities.invokeAndWait(() -> {
			JpaObjectNavigatorBar<Customer> lBar = new JpaObjectNavigatorBar<Customer>(Customer.class, "id", "getId", null);
			lBar.setOrientation(JToolBar.VERTICAL);
			// Laying out at the preferred size places the buttons; in vertical orientation New and
			// Load share an x, and Load comes lower.
			lBar.setSize(lBar.getPreferredSize());
			lBar.doLayout();
			assertEquals(lBar.iNew.getX(), lBar.iLoad.getX());
			assertTrue(lBar.iLoad.getY() > lBar.iNew.getY());
		});
	}
}
