/*
 * Tests JpaEntitySearchBuilder against the three customers of Customer.setUp. It covers a where
 * clause with a named parameter, default criteria taken from static per-property defaults,
 * one-record paging through the generated panel, the builder pool, a relation panel's clear prompt
 * and a custom search component factory. Defaults and factories are static and keyed by entity and
 * property path, so each test resets them in finally to leave later tests unaffected.
 */
package org.welrito.swing.jpa;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.zenvaro.util.ValueHolder;

import org.junit.Test;
import org.welrito.swing.JTextField;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponent;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponentJComboBoxJTextField;

public class JpaEntitySearchBuilderTest {

	@Test
	public void queryWithWhereclause() {
		Customer.setUp();
		JpaEntitySearchBuilder<Customer> lBuilder = new JpaEntitySearchBuilder<Customer>(Customer.class, null, null);
		// The builder resolves the <*> placeholder; with act bound to true, customers 1 and 3
		// match, so 2 results come back and none has id 2.
		lBuilder.appendToWhereclause("<*>.active = :act");
		lBuilder.setWhereclauseParameter("act", true);
		List<Customer> lCustomers = lBuilder.getQuery().getResultList();
		assertEquals(2, lCustomers.size());
		assertTrue(lCustomers.stream().allMatch(c -> c.getId() != 2L));
	}

	@Test
	public void defaultCriterion() {
		Customer.setUp();
		// Defaults are keyed by entity and property; like with NE has to match one but not two or
		// three, so the value is matched inside the name and regardless of case.
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultOperator("Customer.name", "like");
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Customer.name", "NE");
		try {
			JpaEntitySearchBuilder<Customer> lBuilder = new JpaEntitySearchBuilder<Customer>(Customer.class, null, null);
			// The builder is made after the defaults are set, and clearOrDefault fills its fields
			// from them.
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
			// Buttons and text fields are taken by position: button 0 searches, 3 and 4 page back
			// and forward, and text field 1 holds the page size.
			AbstractButton lSearch = lButtons.get(0), lPrevious = lButtons.get(3), lNext = lButtons.get(4);
			JTextField<Integer> lCount = lFields.get(1);

			// a count of 0 becomes 1
			lCount.setValue(0);
			// Searching with a page size of 1 shows only customer 1 and enables Next because more
			// rows follow.
			lSearch.doClick();
			assertEquals(1, (int)lCount.getValue());
			assertEquals(1L, (long)lFound.get().get(0).getId());
			assertTrue(lNext.isEnabled());

			// Each page step moves one record in id order: 1, then 2, then back to 1.
			lNext.doClick();
			assertEquals(2L, (long)lFound.get().get(0).getId());
			assertTrue(lPrevious.isEnabled());
			lPrevious.doClick();
			assertEquals(1L, (long)lFound.get().get(0).getId());
		});
	}

	/** visits of a customer, for the builder's relation panel */
	static class Visit {
		@Id @Column private Long id;
		@Column(name = "customer_id") private Long customerId;
		/**
		 * The relation shares the customer_id column with customerId, giving the builder both a
		 * plain number and the relation path Visit.Customer.
		 */
		@ManyToOne @JoinColumn(name = "customer_id") private Customer customer;
	}

	@Test
	public void poolAndRelationPanel() throws Exception {
		Customer.setUp();
		// A default on the relation path gives the relation panel criteria, which is why closing
		// it asks first.
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Visit.Customer.name", "o");
		try {
			SwingUtilities.invokeAndWait(() -> {
				// a pooled builder goes only to a caller with its prefix and path
				JpaEntitySearchBuilder.prepareJpaEntitySearchBuilder(Customer.class, null);
				// Asking with prefix x must not hand out the builder prepared without a prefix.
				assertEquals("x", JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(Customer.class, "x").getPrefix());

				// Cancel on closing a relation with criteria keeps it open and ticked
				JpaEntitySearchBuilder<Visit> lBuilder = new JpaEntitySearchBuilder<Visit>(Visit.class, null, null);
				JCheckBox lToggle = null;
				// The loop keeps the last JCheckBox among the builder's children as the relation's
				// toggle.
				for (Component lComponent : lBuilder.getComponents()) if (lComponent instanceof JCheckBox) lToggle = (JCheckBox)lComponent;
				// The first click opens the relation panel; the answerer is armed before the
				// second, closing click because that click's dialog blocks until answered.
				lToggle.doClick();
				StringBuilder lQuestion = Customer.answerNextDialog(JOptionPane.CANCEL_OPTION);
				lToggle.doClick();
				assertEquals("Clear the search fields of this panel?", lQuestion.toString());
				assertTrue(lToggle.isSelected());
			});
		}
		finally {
			JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Visit.Customer.name", null);
		}
	}

	@Test
	public void searchComponentButtonsAndNumericDefault() throws Exception {
		List<JpaEntitySearchComponent> lComponents = new ArrayList<JpaEntitySearchComponent>();
		// The factory records each component it builds and always returns the first, so
		// lComponents.get(0) is the one the builder uses.
		JpaEntitySearchBuilder.setSearchComponentFactory(Visit.class, "customerId", (b, f, p) -> {
			lComponents.add(new JpaEntitySearchComponentJComboBoxJTextField(b, f, p));
			return lComponents.get(0);
		});
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultOperator("Visit.customerId", ">=");
		JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Visit.customerId", "2");
		try {
			SwingUtilities.invokeAndWait(() -> {
				// a configured number is searched for
				new JpaEntitySearchBuilder<Visit>(Visit.class, null, null);
				JpaEntitySearchBuilder.JPQL lJPQL = lComponents.get(0).getJPQL("e_0");
				assertEquals("e_0.customerId >= :e_0_customerId", lJPQL.whereclause);
				// The default string 2 arrives as a Long parameter, typed after customerId.
				assertEquals(2L, lJPQL.parameters.get(0).value);

				// "is null" hides the value's "..." button; a linked clone's second one follows "between"
				JPanel lOriginal = widgets(lComponents.get(0)), lClone = widgets(lComponents.get(0).createLinkedClone());
				((JComboBox)lOriginal.getComponent(0)).setSelectedItem("is null");
				assertFalse(lOriginal.getComponent(2).isVisible());
				((JComboBox)lOriginal.getComponent(0)).setSelectedItem("between");
				assertTrue(lClone.getComponent(5).isVisible());
				assertEquals("Number", ((JComponent)lOriginal.getComponent(3)).getToolTipText());
			});
		}
		finally {
			JpaEntitySearchBuilder.setSearchComponentFactory(Visit.class, "customerId", null);
			JpaEntitySearchComponentJComboBoxJTextField.setDefaultOperator("Visit.customerId", null);
			JpaEntitySearchComponentJComboBoxJTextField.setDefaultValue("Visit.customerId", null);
		}
	}

	/** the search component's widgets, in their order */
	private static JPanel widgets(JpaEntitySearchComponent pComponent) {
		JPanel lJPanel = new JPanel();
		// The empty loop ends when addComponent returns false, once i is past its last widget.
		for (int i = 0; pComponent.addComponent(lJPanel, null, i); i++);
		return lJPanel;
	}
}
