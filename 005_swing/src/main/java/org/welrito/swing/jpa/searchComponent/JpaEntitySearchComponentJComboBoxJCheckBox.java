/*
 * Offers a boolean search input made of an operator combo box and a checkbox holding the value.
 * The combo lists an empty choice, equality, inequality and the two null tests, and choosing an
 * operator enables the checkbox only when that test needs a value. Starting choices come from
 * static per-path maps, falling back to ConfigurationProperties; construct reads them once, and
 * clearOrDefault and setVisible reuse them. getJPQL turns the current selection into a
 * where-clause fragment with a named parameter, and createLinkedClone builds a second widget pair
 * bound to this one.
 */
package org.welrito.swing.jpa.searchComponent;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.miginfocom.swing.MigLayout;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.JCheckBox;
import org.welrito.swing.JComboBox;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.binding.BindingUtils;
import org.welrito.swing.jpa.JpaEntitySearchBuilder;

public class JpaEntitySearchComponentJComboBoxJCheckBox extends JpaEntitySearchComponent {
	private static final long serialVersionUID = 1L; static Logger log4j = Log4jUtil.createLogger();

	//===============================================================================================================
	// Constructor 
	
	public JpaEntitySearchComponentJComboBoxJCheckBox(JpaEntitySearchBuilder pJpaEntitySearchBuilder, JpaEntitySearchBuilder.SearchableField pSearchableField, String pPath) {
		super(pJpaEntitySearchBuilder, pSearchableField, pPath);
		construct();
	}
	
	private JCheckBox iJCheckBox = null;
	private JComboBox iJComboBoxOperator = null;
	
	/**
	 * Runs after the superclass has set field and path, since the default lookups need
	 * getPathForConfig.
	 */
	private void construct() {
		// Insertion order fixes combo indexes: index 0 is the empty operator, which clear and
		// clearOrDefault rely on.
		iOperators.add(OPERATOR_NONE);
		iOperators.add(OPERATOR_EQUALS);
		iOperators.add(OPERATOR_NOTEQUALS);
		iOperators.add(OPERATOR_NULL);
		iOperators.add(OPERATOR_NOTNULL);
		iJComboBoxOperator = new JComboBox(iOperators.toArray());
		// The listener is added before iJCheckBox exists, so it checks for null; selections made
		// in construct() after iJCheckBox is created do reach it.
		iJComboBoxOperator.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("selectedItem".equals(evt.getPropertyName())) {
					final String lOperator = (String)evt.getNewValue();
					if (iJCheckBox != null) {
						// True only if the combo is enabled and the operator is non-empty and is
						// neither null test; for example, "=" enables the box, while "is not null"
						// disables it.
						iJCheckBox.setEnabled(iJComboBoxOperator.isEnabled() && (lOperator != null) && (! lOperator.contains("null")) && (lOperator.length() > 0));
					}
					if (iJComboBoxOperator.getParent() != null) {
						SwingUtilities.forceRefresh(iJComboBoxOperator.getParent());
					}
				}
			}
		});
		iJCheckBox = new JCheckBox();
		// Starts disabled until an operator that takes a value is selected.
		iJCheckBox.setEnabled(false);

		iDefaultOperator = getDefaultOperator();
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + getPath() + "." + getSearchableField().field.getName() + ".operator = " + iDefaultOperator);
		// A configured operator outside the five listed, such as "like", is dropped, so the combo
		// is never asked to select an unknown item.
		if ((iDefaultOperator != null) && (! iOperators.contains(iDefaultOperator))) {
			iDefaultOperator = null;
		}			
		if (iDefaultOperator != null) {
			iJComboBoxOperator.setSelectedItem(iDefaultOperator);
		}
		
		iDefaultValue = getDefaultValue();
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + getPath() + "." + getSearchableField().field.getName() + ".value = " + iDefaultValue);
		if (iDefaultValue != null) {
			// The default text is mapped to checked or unchecked through
			// StringUtil.equalsTrueInSomeForm.
			iJCheckBox.setSelected(StringUtil.equalsTrueInSomeForm(iDefaultValue));
		}
	}
	
	//===============================================================================================================
	// Property: Operators
	
	List<String> iOperators = new ArrayList();
	
	//===============================================================================================================
	// Property: DefaultOperator
	// maybe null
	
	private String iDefaultOperator = null;

	//===============================================================================================================
	// Property: DefaultValue
	// maybe null
	
	private String iDefaultValue = null;

	//===============================================================================================================
	// Static values
	
	public static final String OPERATOR_NONE = "";
	/**
	 * Operators are written verbatim into the where clause; the two containing "null" take no
	 * parameter.
	 */
	public static final String OPERATOR_EQUALS = "=";
	public static final String OPERATOR_NOTEQUALS = "<>";
	public static final String OPERATOR_NULL = "is null";
	public static final String OPERATOR_NOTNULL = "is not null";
	
	//===============================================================================================================
	// Method
	
	@Override
	public boolean addComponent(Container pJPanel, MigLayout pMigLayout, int pComponentNr) {
		// Part 0 is the operator combo in a label cell and part 1 is the checkbox in a growing
		// field cell; any other number returns false, so this component has two parts.
		if (pComponentNr == 0) {
			pJPanel.add(iJComboBoxOperator, MigLayoutUtils.newCCLabel().growX());
		}
		else if (pComponentNr == 1) {
			pJPanel.add(iJCheckBox, MigLayoutUtils.newCCField().growX().pushX());
		}
		else {
			return false;
		}
		return true;
	}
	
	//===============================================================================================================
	// Method: clear
	
	public void clear() {
		// Index 0 is the empty operator, so the enabling expression evaluates to false and the
		// checkbox ends up unchecked and disabled.
		iJComboBoxOperator.setSelectedIndex(0);
		iJCheckBox.setSelected(false);
		iJCheckBox.setEnabled(iJComboBoxOperator.isEnabled() && (((String)iJComboBoxOperator.getSelectedItem()).length() > 0));
	}
	
	/**
	 * Uses the defaults cached in construct, so later calls to setDefaultOperator or
	 * setDefaultValue do not reach an existing component.
	 */
	public void clearOrDefault() {
		// operator
		if (iDefaultOperator != null) {
			iJComboBoxOperator.setSelectedItem(iDefaultOperator);
		}
		else {
			iJComboBoxOperator.setSelectedIndex(0);
		}
		
		// value
		if (iDefaultValue != null) {
			iJCheckBox.setSelected(StringUtil.equalsTrueInSomeForm(iDefaultValue));
		}
		else {
			iJCheckBox.setSelected(false);
		}
		
		// enabled
		iJCheckBox.setEnabled(iJComboBoxOperator.isEnabled() && (((String)iJComboBoxOperator.getSelectedItem()).length() > 0));
	}
	
	//===============================================================================================================
	// Method: JPQL
	
	public JpaEntitySearchBuilder.JPQL getJPQL(String pAlias) {
		JpaEntitySearchBuilder.JPQL lJPQL = new JpaEntitySearchBuilder.JPQL();
		
		String lOperator = (String)iJComboBoxOperator.getSelectedItem();
		// The empty operator means no condition, so null is returned rather than an empty
		// fragment.
		if (lOperator.length() == 0) {
			return null;
		}

		Object lValue = iJCheckBox.isSelected();

		// where clause
		String lFieldName = pAlias+"."+getSearchableField().field.getName();
		// With alias "e", field "paid" and operator "=", this appends "e.paid =", and below "
		// :e_paid" with parameter e_paid set to the checkbox's Boolean; for "is not null" only
		// "e.paid is not null" is added.
		lJPQL.whereclause += lFieldName + " " + lOperator;
		// the null operators take no value
		if (! lOperator.contains("null")) {
			lJPQL.whereclause += " :" + pAlias + "_" + getSearchableField().field.getName();
			lJPQL.parameters.add(new JpaEntitySearchBuilder.Parameter(pAlias + "_" + getSearchableField().field.getName(), lValue));
		}
		
		return lJPQL;
	}
	
	//===============================================================================================================
	// Method: createLinkedClone
	
	@Override
	public JpaEntitySearchComponentJComboBoxJCheckBox createLinkedClone() {
		// The constructor builds its own widgets and reads the defaults; both widgets are then
		// replaced by ones linked to this instance.
		JpaEntitySearchComponentJComboBoxJCheckBox lClone = new JpaEntitySearchComponentJComboBoxJCheckBox(getJpaEntitySearchBuilder(), getSearchableField(), getPath());

		// The new combo shares this combo's model, and its selectedItem is bound to this one
		// through BindingUtils.
		lClone.iJComboBoxOperator = new JComboBox(iJComboBoxOperator.getModel());
		BindingUtils.bindAndUpdate2(iJComboBoxOperator, "selectedItem", lClone.iJComboBoxOperator, "selectedItem");

		lClone.iJCheckBox = new JCheckBox();
		// Both selected and enabled are bound, because enabling is driven by this instance's
		// operator listener, which the new combo does not carry.
		BindingUtils.bindAndUpdate2(iJCheckBox, "selected", lClone.iJCheckBox, "selected");
		BindingUtils.bindAndUpdate2(iJCheckBox, "enabled", lClone.iJCheckBox, "enabled");

		return lClone;
	}

	//===============================================================================================================
	// Method
	
	@Override
	public void setVisible(boolean pValue) {
		iJComboBoxOperator.setVisible(pValue);
		iJCheckBox.setVisible(pValue);
		// Every visibility change also resets the widgets to their defaults.
		clearOrDefault();
	}

	//===============================================================================================================
	// Default operator 

	private static Map<String, String> cDefaultOperator = new HashMap();
	/**
	 * The map is static, so one entry per path serves every instance, and a null operator removes
	 * the entry; set entries before constructing a component, since construct reads them only
	 * once.
	 */
	public static void setDefaultOperator(String pPathToField, String pOperator) {
		if (pOperator == null) {
			cDefaultOperator.remove(pPathToField);
		}
		else {
			cDefaultOperator.put(pPathToField, pOperator);
		}
	}
	/**
	 * The static map wins over configuration; for example, path "Order.paid" is looked up in the
	 * map, then as key "Order.paid.operator" through ConfigurationProperties, and the result may
	 * be null.
	 */
	public String getDefaultOperator() {
		String lPath = getPathForConfig();
		String lDefaultOperator = cDefaultOperator.get(lPath);
		if (lDefaultOperator == null) {
			lDefaultOperator = ConfigurationProperties.get().get2(this, lPath + ".operator");
		}
		return lDefaultOperator;
	}

	//===============================================================================================================
	// Default value

	private static Map<String, String> cDefaultValue = new HashMap();
	/**
	 * Same rules as setDefaultOperator: null removes the entry, and only components constructed
	 * later see the change.
	 */
	public static void setDefaultValue(String pPathToField, String pValue) {
		if (pValue == null) {
			cDefaultValue.remove(pPathToField);
		}
		else {
			cDefaultValue.put(pPathToField, pValue);
		}
	}
	/**
	 * Same lookup order as getDefaultOperator, with the key suffix ".value".
	 */
	public String getDefaultValue() {
		String lPath = getPathForConfig();
		String lDefaultValue = cDefaultValue.get(lPath);
		if (lDefaultValue == null) {
			lDefaultValue = ConfigurationProperties.get().get2(this, lPath + ".value");
		}
		return lDefaultValue;
	}

}
