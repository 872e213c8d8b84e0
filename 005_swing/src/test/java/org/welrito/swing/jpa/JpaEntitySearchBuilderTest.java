package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.zenvaro.util.ValueHolder;

import org.junit.Test;
import org.welrito.swing.JTextField;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponentJComboBoxJTextField;

public class JpaEntitySearchBuilderTest {

	@Test
	public void queryWithWhereclause() {
		Customer.setUp();
		JpaEntitySearchBuilder<Customer> lBuilder = new JpaEntitySearchBuilder<Customer>(Customer.class, null, null);
		lBuilder.appendToWhereclause("<*>.active = :act");
		lBuilder.setWhereclauseParameter("act", true);
		List<Customer> lCustomers = lBuilder.getQuery().getResultList();
		assertEquals(2, lCustomers.size());
		assertTrue(lCustomers.stream().allMatch(c -> c.getId() != 2L));
	}

	@Test
	public void defaultCriterion() {
		Customer.setUp();
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultOperator("Customer.name", "like");
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Customer.name", "NE");
		try {
			JpaEntitySearchBuilder<Customer> lBuilder = new JpaEntitySearchBuilder<Customer>(Customer.class, null, null);
			lBuilder.clearOrDefault();
			List<Customer> lCustomers = lBuilder.getQuery().getResultList();
			assertEquals(1, lCustomers.size());
			assertEquals("one", lCustomers.get(0).getName());
		}
		finally {
			JpaEntitySearchComponentJComboBoxJTextField.setDefaultOperator("Customer.name", null);
			JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Customer.name", null);
		}
	}

	@Test
	public void pagingByOneRecord() throws Exception {
		Customer.setUp();
		SwingUtilities.invokeAndWait(() -> {
			JpaEntitySearchBuilder<Customer> lBuilder = new JpaEntitySearchBuilder<Customer>(Customer.class, null, null);
			ValueHolder<List<Customer>> lFound = new ValueHolder<List<Customer>>(new ArrayList<Customer>());
			JPanel lJPanel = lBuilder.createSearchPanel(new JpaEntitySearchBuilder.SearchFeedbackListenerImpl(), lFound);
			List<AbstractButton> lButtons = new ArrayList<AbstractButton>();
			List<JTextField<Integer>> lFields = new ArrayList<JTextField<Integer>>();
			for (Component lComponent : lJPanel.getComponents()) {
				if (lComponent instanceof AbstractButton) lButtons.add((AbstractButton)lComponent);
				if (lComponent instanceof JTextField) lFields.add((JTextField<Integer>)lComponent);
			}
			AbstractButton lSearch = lButtons.get(0), lPrevious = lButtons.get(3), lNext = lButtons.get(4);
			JTextField<Integer> lCount = lFields.get(1);

			// a count of 0 becomes 1
			lCount.setValue(0);
			lSearch.doClick();
			assertEquals(1, (int)lCount.getValue());
			assertEquals(1L, (long)lFound.get().get(0).getId());
			assertTrue(lNext.isEnabled());

			lNext.doClick();
			assertEquals(2L, (long)lFound.get().get(0).getId());
			assertTrue(lPrevious.isEnabled());
			lPrevious.doClick();
			assertEquals(1L, (long)lFound.get().get(0).getId());
		});
	}
}
