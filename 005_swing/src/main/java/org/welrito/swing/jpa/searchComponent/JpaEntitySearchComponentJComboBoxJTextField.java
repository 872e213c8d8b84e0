/*
 * Builds one search criterion row for a single entity field: an operator combo, one or two value
 * fields whose kind follows the field type or a configured contents type, "..." lookup buttons and
 * a gray type icon. construct() reads per-path defaults from static maps, falling back to
 * ConfigurationProperties, and applies them. The operator selection decides which value fields
 * show. getJPQL turns the selected operator and the visible field values into a where-clause
 * fragment with named parameters. The lookup buttons open a modal list of the field's distinct
 * stored values, which is loaded on a background thread.
 */
package org.welrito.swing.jpa.searchComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.ValueHolder;
import nl.zenvaro.util.jpa.EntityManagerFinder;

import org.apache.log4j.Logger;
import org.welrito.swing.AbstractMouseAdapter;
import org.welrito.swing.IconSet;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.JComboBox;
import org.welrito.swing.JLabel;
import org.welrito.swing.JTextField;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.binding.BindingUtils;
import org.welrito.swing.glasspane.RefreshGlasspane;
import org.welrito.swing.jpa.JpaEntitySearchBuilder;
import com.jgoodies.binding.list.ArrayListModel;
import org.welrito.swing.list.DefaultListCellRenderer;

public class JpaEntitySearchComponentJComboBoxJTextField
extends JpaEntitySearchComponent {
	private static final long serialVersionUID = 1L;
	static Logger log4j = Log4jUtil.createLogger();

	// components
	private JComboBox iJComboBoxOperator = null;
	/**
	 * Holds the first or only comparison value, and the lower bound for the between operators.
	 */
	private JTextField iJTextField = null;
	/**
	 * Holds the upper bound, used only by "between" and "not between".
	 */
	private JTextField iJTextField2 = null;
	private JButton iSelectButton = null;
	private JButton iSelectButton2 = null;
	/**
	 * Taken from the first value field so that the lookup list renders values as that field would
	 * show them.
	 */
	private Format iListFormat = null;
	private JLabel iPostfixLabel = null;
	
	// constructor
	public JpaEntitySearchComponentJComboBoxJTextField(JpaEntitySearchBuilder pJpaEntitySearchBuilder, JpaEntitySearchBuilder.SearchableField pSearchableField, String pPath) {
		// The base constructor must run first, because construct() reads the searchable field, the
		// path and the config path from it.
		super(pJpaEntitySearchBuilder, pSearchableField, pPath);
		
		// create graphical components
		// ---------------------------------------------------------------------
		construct();
	}
	/**
	 * Order matters here: the value fields must exist before their format is copied, and the combo
	 * listener is registered before the default operator is selected.
	 */
	private void construct() {
		// create graphical components
		// ---------------------------------------------------------------------
		List<String> lOperators = new ArrayList<String>();

		// help buttons
		iSelectButton = new JButton("...");
		// Zero insets keep the "..." button no wider than its text.
		iSelectButton.setMargin(new Insets(0, 0, 0, 0));
		iSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Blocks until the dialog closes and returns null unless a value was
				// double-clicked. If setValue rejects the value's type, the value's toString is
				// set as text instead; if that also fails, the first exception is logged.
				Object lValue = openSelectDialog();
				try {iJTextField.setValue(lValue);}
				catch (RuntimeException e1) {
					try {if (lValue != null) iJTextField.setText(lValue.toString());}
					catch (RuntimeException e2) {log4j.error(ExceptionUtil.describe(e1));}
				}
			}
		});
		iSelectButton2 = new JButton("...");
		iSelectButton2.setMargin(new Insets(0, 0, 0, 0));
		iSelectButton2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same flow as the first button, but it fills the upper-bound field.
				Object lValue = openSelectDialog();
				try {iJTextField2.setValue(lValue);}
				catch (RuntimeException e1) {
					try {if (lValue != null) iJTextField2.setText(lValue.toString());}
					catch (RuntimeException e2) {log4j.error(ExceptionUtil.describe(e1));}
				}
			}
		});
		
		// create the content fields
		String lType = getContentsType();
		// A configured "percent" type is checked first, matched case-insensitively, so it wins
		// over the field's Java type. Otherwise the order is Number, Date, Calendar, then plain
		// text. For example, an Integer field with no config gets number fields typed as Integer.
		if (TYPE_PERCENT.equalsIgnoreCase(lType)) {
			iJTextField = JTextField.createPercentJTextField(50);
			iJTextField2 = JTextField.createPercentJTextField(50);
			iPostfixLabel = new JLabel(cImageIconPercent);
			iPostfixLabel.setToolTipText(Internationalization.get().translate(this, "percent"));
		}
		else if (Number.class.isAssignableFrom(getSearchableField().field.getType())) {
			iJTextField = JTextField.createNumberJTextField(50, getSearchableField().field.getType());
			iJTextField2 = JTextField.createNumberJTextField(50, getSearchableField().field.getType());
			iPostfixLabel = new JLabel(cImageIconNumber);
			iPostfixLabel.setToolTipText(Internationalization.get().translate(this, "number"));
		}
		else if (Date.class.isAssignableFrom(getSearchableField().field.getType())) {
			iJTextField = JTextField.createDateJTextField(50);
			iJTextField2 = JTextField.createDateJTextField(50);
			iPostfixLabel = new JLabel(cImageIconDate);
			iPostfixLabel.setToolTipText(Internationalization.get().translate(this, "date"));
		}
		else if (Calendar.class.isAssignableFrom(getSearchableField().field.getType())) {
			iJTextField = JTextField.createGregorianCalendarJTextField(50);
			iJTextField2 = JTextField.createGregorianCalendarJTextField(50);
			iPostfixLabel = new JLabel(cImageIconDate);
			iPostfixLabel.setToolTipText(Internationalization.get().translate(this, "date"));
		}
		else {
			iJTextField = new JTextField<String>(50);
			iJTextField2 = new JTextField<String>(50);
			iPostfixLabel = new JLabel(cImageIconText);
			iPostfixLabel.setToolTipText(Internationalization.get().translate(this, "text"));
		}
		iJTextField.setHorizontalAlignment(SwingConstants.LEFT);
		iJTextField2.setHorizontalAlignment(SwingConstants.LEFT);
		// The renderer in openSelectDialog checks this for null before formatting.
		iListFormat = iJTextField.getFormat();
		
		
		// operators
		if (String.class.isAssignableFrom(getType()))
			lOperators.add("like");
		// The list order fixes index 0: "like" for String fields, "=" for others. clear() and
		// clearOrDefault() rely on index 0 as the reset state.
		lOperators.add("=");
		lOperators.add("<>");
		lOperators.add(">=");
		lOperators.add("<=");
		lOperators.add(">");
		lOperators.add("<");
		lOperators.add("is null");
		lOperators.add("is not null");
		lOperators.add("between");
		lOperators.add("not between");
		// The combo gets its items from this array, so the operator strings later compared in
		// getJPQL and showValueFields are exactly these literals.
		iJComboBoxOperator = new JComboBox(lOperators.toArray());
		iJComboBoxOperator.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Other property changes are ignored; only a selection change re-evaluates which
				// value fields are visible.
				if ("selectedItem".equals(evt.getPropertyName())) {
					showValueFields((String)evt.getNewValue());
					
					// refresh
					if (iJComboBoxOperator.getParent() != null) // dialog has been built
						SwingUtilities.forceRefresh(iJComboBoxOperator.getParent());
				}
			}
		});
		// At this point index 0 ("like" or "=") is selected, so this starts the second field and
		// its button hidden.
		iJTextField2.setVisible(iJComboBoxOperator.isVisible() && iJComboBoxOperator.getSelectedItem() != null && ((String)iJComboBoxOperator.getSelectedItem()).contains("between"));
		iSelectButton2.setVisible(iJTextField2.isVisible());
		

		// defaults
		iDefaultOperator = getDefaultOperator();
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + getPath() + "." + getSearchableField().field.getName() + ".operator = " + iDefaultOperator);
		// A configured operator not in this field's list, such as "like" for a number field, is
		// dropped and the combo keeps index 0.
		if (iDefaultOperator != null && !lOperators.contains(iDefaultOperator))
			iDefaultOperator = null;
		if (iDefaultOperator != null)
			iJComboBoxOperator.setSelectedItem(iDefaultOperator);

		iDefaultValue = getDefaultValue();
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + getPath() + "." + getSearchableField().field.getName() + ".value = " + iDefaultValue);
		// Only the text is set. getJPQL commits it before reading the value.
		if (iDefaultValue != null)
			iJTextField.setText(iDefaultValue);

		iDefaultValue2 = getDefaultValue2();
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + getPath() + "." + getSearchableField().field.getName() + ".value2 = " + iDefaultValue2);
		if (iDefaultValue2 != null)
			iJTextField2.setText(iDefaultValue2);
	}
	/**
	 * These are read once in construct(), so later calls to the static setters do not change an
	 * existing instance.
	 */
	private String iDefaultOperator = null;
	private String iDefaultValue = null;
	private String iDefaultValue2 = null;
	/**
	 * Gray icons built once at class load and shared by every instance.
	 */
	private static final Icon cImageIconPercent = new ImageIcon(org.welrito.swing.ImageUtils.makeGray(ImageUtils.createImageFromIcon(IconSet.get("type_percent", IconSet.Type.MENU))));
	private static final Icon cImageIconNumber = new ImageIcon(org.welrito.swing.ImageUtils.makeGray(ImageUtils.createImageFromIcon(IconSet.get("type_number", IconSet.Type.MENU))));
	private static final Icon cImageIconDate = new ImageIcon(org.welrito.swing.ImageUtils.makeGray(ImageUtils.createImageFromIcon(IconSet.get("type_date",   IconSet.Type.MENU))));
	private static final Icon cImageIconText = new ImageIcon(org.welrito.swing.ImageUtils.makeGray(ImageUtils.createImageFromIcon(IconSet.get("type_text",   IconSet.Type.MENU))));
	
	// extra
	@Override
	public boolean addComponent(Container c, MigLayout migLayout, int i) {
		// Each index adds one slot, and false marks the end. With the type icon the order is
		// combo, field, button, icon, field2, button2, and index 6 returns false. Without the
		// icon, field2 moves to index 3.
		if (i == 0) { c.add(iJComboBoxOperator,   MigLayoutUtils.newCCLabel().growX()); return true; }
		if (i == 1) { c.add(iJTextField,          MigLayoutUtils.newCCField().growX().pushX()); return true; }
		if (i == 2) { c.add(iSelectButton,        MigLayoutUtils.newCCField()); return true; }
		if (iPostfixLabel != null) {
			if (i == 3) { c.add(iPostfixLabel,    MigLayoutUtils.newCCField()); return true; }
			if (i == 4) { c.add(iJTextField2,     MigLayoutUtils.newCCField().growX().pushX()); return true; }
			if (i == 5) { c.add(iSelectButton2,   MigLayoutUtils.newCCField()); return true; }
		}
		else {
			if (i == 3) { c.add(iJTextField2,     MigLayoutUtils.newCCField().growX().pushX()); return true; }
			if (i == 4) { c.add(iSelectButton2,   MigLayoutUtils.newCCField()); return true; }
		}
		return false;
	}

	// implementations
	@Override
    public void clear() {
    	// Resets to "like" for String fields, or "=" otherwise.
    	iJComboBoxOperator.setSelectedIndex(0); // original state
    	iJTextField.setText("");
    	iJTextField2.setText("");
    }
	
    /**
     * Same as clear() but restores the operator and texts captured in construct() where they
     * exist.
     */
    @Override
    public void clearOrDefault() {
    	// operator
    	if (iDefaultOperator != null)
    		iJComboBoxOperator.setSelectedItem(iDefaultOperator);
    	else
	    	iJComboBoxOperator.setSelectedIndex(0); // original state

    	// default
    	if (iDefaultValue != null)
    		iJTextField.setText(iDefaultValue);
    	else
	    	iJTextField.setText(""); // original state
    	
    	// default2
    	if (iDefaultValue2 != null)
    		iJTextField2.setText(iDefaultValue2);
    	else
	    	iJTextField2.setText(""); // original state
    }
    
    @Override
    public JpaEntitySearchBuilder.JPQL getJPQL(String entityAlias) {
    	JpaEntitySearchBuilder.JPQL lJPQL = new JpaEntitySearchBuilder.JPQL();

    	// get data
    	String lOperator = (String)iJComboBoxOperator.getSelectedItem();
    	if (lOperator.length() == 0)
    		return null;
    	// An empty visible field means the criterion is unused, so null is returned. Fields hidden
    	// by an "is null" operator skip this check.
    	if (iJTextField.isVisible())
    		if (iJTextField.getText().length() == 0)
    			return null;
    	if (iJTextField2.isVisible())
    		if (iJTextField2.getText().length() == 0)
    			return null;
    	// Text set by code (a configured default) is not committed yet: commit what is read below.
    	try {if (iJTextField.isVisible()) iJTextField.commitEdit(); if (iJTextField2.isVisible()) iJTextField2.commitEdit();}
    	catch (java.text.ParseException e) {log4j.error(ExceptionUtil.describe(e)); return null;}
    	// Hidden fields contribute no value, so no parameter is bound for them below.
    	Object lValue = (iJTextField.isVisible()) ? iJTextField.getValue() : null;
    	Object lValue2 = (iJTextField2.isVisible()) ? iJTextField2.getValue() : null;
    	
    	// build path
    	String lFieldName = entityAlias + "." + getSearchableField().field.getName();
    	
    	// case insensitive for strings
    	if (String.class.isAssignableFrom(getType())) {
    		String lString = (String)lValue;
    		String lString2 = (String)lValue2;
    		if (lOperator.contains("like") && lString != null && !lString.contains("%"))
    			lString = "%" + lString + "%";
    		// The null operators take no value, so the column stays unwrapped, giving "e.name is
    		// null".
    		if (!lOperator.contains("null"))
    			lFieldName = "lower(" + lFieldName + ")";
    		if (lString != null)
    			lString = lString.toLowerCase();
    		if (lString2 != null)
    			lString2 = lString2.toLowerCase();
    		lValue = lString;
    		lValue2 = lString2;
    	}

    	// generate query
    	lJPQL.whereclause += lFieldName + " " + lOperator;
 	   	if (lValue != null) {
 	   		lJPQL.whereclause += " :" + entityAlias + "_" + getSearchableField().field.getName();
 	   		lJPQL.parameters.add(new JpaEntitySearchBuilder.Parameter(entityAlias + "_" + getSearchableField().field.getName(), lValue));
 	   	}
	   	if (lValue2 != null) {
 	   		lJPQL.whereclause += " and :" + entityAlias + "_" + getSearchableField().field.getName() + "2";
 	   		lJPQL.parameters.add(new JpaEntitySearchBuilder.Parameter(entityAlias + "_" + getSearchableField().field.getName() + "2", lValue2));
 	   	}
 	   	
    	// done
    	return lJPQL;
    }

	@Override
	public JpaEntitySearchComponentJComboBoxJTextField createLinkedClone(){
		// The clone runs its own construct(), then its combo and value fields are replaced by new
		// ones. The new combo shares this combo's model, and the new fields are plain String
		// fields tied to this instance's text and visibility through BindingUtils. The clone's
		// second lookup button follows this instance's second field visibility.
		JpaEntitySearchComponentJComboBoxJTextField lClone = new JpaEntitySearchComponentJComboBoxJTextField(getJpaEntitySearchBuilder(), getSearchableField(), getPath());
		lClone.iJComboBoxOperator = new JComboBox();
		lClone.iJComboBoxOperator.setModel(iJComboBoxOperator.getModel());
		BindingUtils.bindAndUpdate2(this.iJComboBoxOperator, "selectedItem", lClone.iJComboBoxOperator, "selectedItem");
		lClone.iJTextField = new JTextField<String>(50);
		BindingUtils.bindAndUpdate2(this.iJTextField, "text", lClone.iJTextField, "text");
		BindingUtils.bindAndUpdate2(this.iJTextField, "visible", lClone.iJTextField, "visible");
		lClone.iJTextField2 = new JTextField<String>(50);
		BindingUtils.bindAndUpdate2(this.iJTextField2, "text", lClone.iJTextField2, "text");
		BindingUtils.bindAndUpdate2(this.iJTextField2, "visible", lClone.iJTextField2, "visible");
		BindingUtils.bindAndUpdate2(this.iJTextField2, "visible", lClone.iSelectButton2, "visible");
		return lClone;
	}
	
	@Override
    public void setVisible(boolean pTruth) {
		// Combo visibility comes first, because showValueFields only shows value fields while the
		// combo is visible.
		iJComboBoxOperator.setVisible(pTruth);
		clearOrDefault();
		// clearOrDefault fires no selection event when the operator was already the default
		showValueFields((String)iJComboBoxOperator.getSelectedItem());
    }

	/**
	 * The first value field and its button are hidden only for the two null operators. The second
	 * field and its button show only for "between" and "not between". Both stay hidden while the
	 * operator combo itself is hidden.
	 */
	private void showValueFields(String pOperator) {
		iJTextField.setVisible(iJComboBoxOperator.isVisible() && pOperator != null && !pOperator.contains("null"));
		iSelectButton.setVisible(iJTextField.isVisible());
		iJTextField2.setVisible(iJComboBoxOperator.isVisible() && pOperator != null && pOperator.contains("between"));
		iSelectButton2.setVisible(iJTextField2.isVisible());
	}

	/**
	 * Opens a document-modal dialog titled with the field's label. A double-click stores the
	 * clicked value and hides the dialog. The value is then returned, or null if the dialog was
	 * closed another way.
	 */
	private Object openSelectDialog() {
		final ValueHolder lValueHolder = new ValueHolder();
		final JDialog lJDialog = new JDialog(javax.swing.SwingUtilities.windowForComponent(iSelectButton), getSearchableField().label.getText(), Dialog.ModalityType.DOCUMENT_MODAL);
		lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final JList lJList = new JList<String>();
		lJList.setVisibleRowCount(10);
		lJList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				javax.swing.JLabel lJLabel = (javax.swing.JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Dates and numbers are shown in the same format as the value field. A null value
				// renders as empty text.
				if (iListFormat != null)
					lJLabel.setText(value == null ? "" : iListFormat.format(value));
				return lJLabel;
			}
		});
		lJList.addMouseListener(new AbstractMouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A single click only selects; a double-click picks the value and closes the
				// dialog.
				if (e.getClickCount() > 1) {
					Object lValue = lJList.getSelectedValue();
					lValueHolder.set(lValue);
					lJDialog.setVisible(false);
				}
			}
		});
		final RefreshGlasspane lRefreshGlasspane = new RefreshGlasspane(new JScrollPane(lJList));
		lJDialog.add(lRefreshGlasspane);
		lJDialog.pack();
		lJDialog.setLocationRelativeTo(iSelectButton);

		// Load the list in the background, with a glasspane shown meanwhile
		lRefreshGlasspane.setRefreshingBalanced(true);
		new Thread(new Runnable(){
			@Override
			public void run(){
				// Runs off the event thread, so the modal dialog can open while the query runs.
				// For a field "amount" in an entity class "Invoice", the query is "select distinct
				// e.amount from Invoice e  order by e.amount".
				EntityManager lEntityManager = EntityManagerFinder.find();
				Query lQuery = lEntityManager.createQuery("select distinct e." + getSearchableField().field.getName() + " from " + getSearchableField().clazz.getSimpleName() + " e " + " order by e." + getSearchableField().field.getName());
				final List lValues = lQuery.getResultList();
				// The model is swapped on the event thread, because Swing components must not be
				// changed from the loader thread.
				SwingUtilities.invokeLater(new Runnable(){
					@SuppressWarnings("unchecked")
					@Override
					public void run(){
						lRefreshGlasspane.setRefreshingBalanced(false);
						lJList.setModel(new ArrayListModel<Object>(lValues));
					}
				});
			}
		}).start();

		// The call returns only after the dialog is hidden by a double-click or disposed by
		// closing it.
		lJDialog.setVisible(true); // blocking
		return lValueHolder.get();
	}

	// contents type
	public static void setContentsType(String pathToField, String pType) {
		if (pType == null)
			cContentsType.remove(pathToField);
		else
			cContentsType.put(pathToField, pType);
	}
	/**
	 * A programmatic override from setContentsType wins over the "<path>.type" configuration
	 * property.
	 */
	public String getContentsType() {
		String lPath = getPathForConfig();
		String lContentsType = cContentsType.get(lPath);
		if (lContentsType == null)
			lContentsType = ConfigurationProperties.get().get2(this, lPath + ".type");
		return lContentsType;
	}
	/**
	 * Static, so every instance with the same config path sees the same entry.
	 */
	private static Map<String, String> cContentsType = new HashMap<String, String>();
	/**
	 * Compared case-insensitively in construct(), so "Percent" also selects percent fields.
	 */
	public static final String TYPE_PERCENT = "percent";
	
	// defaults
	public static void setDefaultOperator(String pathToField, String pValue) {
		if (pValue == null)
			cDefaultOperator.remove(pathToField);
		else
			cDefaultOperator.put(pathToField, pValue);
	}
	/**
	 * Returns the override or the configured operator, which construct() still checks against this
	 * field's operator list.
	 */
	public String getDefaultOperator() {
		String lPath = getPathForConfig();
		String lDefaultOperator = cDefaultOperator.get(lPath);
		if (lDefaultOperator == null)
			lDefaultOperator = ConfigurationProperties.get().get2(this, lPath + ".operator");
		return lDefaultOperator;
	}
	private static Map<String, String> cDefaultOperator = new HashMap<String, String>();
	/**
	 * Overrides the "<path>.value" property. The text is parsed only when getJPQL commits it.
	 */
	public static void setDefaultValue(String pathToField, String pValue) {
		if (pValue == null)
			cDefaultValue.remove(pathToField);
		else
			cDefaultValue.put(pathToField, pValue);
	}
	/**
	 * Returns the override, or the configured first value, as raw text.
	 */
	public String getDefaultValue() {
		String lPath = getPathForConfig();
		String lDefaultValue = cDefaultValue.get(lPath);
		if (lDefaultValue == null)
			lDefaultValue = ConfigurationProperties.get().get2(this, lPath + ".value");
		return lDefaultValue;
	}
	private static Map<String, String> cDefaultValue = new HashMap<String, String>();
	/**
	 * Overrides the "<path>.value2" property, used as the upper bound for between operators.
	 */
	public static void setDefaultValue2(String pathToField, String pValue) {
		if (pValue == null)
			cDefaultValue2.remove(pathToField);
		else
			cDefaultValue2.put(pathToField, pValue);
	}
	/**
	 * Returns the override, or the configured second value, as raw text.
	 */
	public String getDefaultValue2() {
		String lPath = getPathForConfig();
		String lDefaultValue2 = cDefaultValue2.get(lPath);
		if (lDefaultValue2 == null)
			lDefaultValue2 = ConfigurationProperties.get().get2(this, lPath + ".value2");
		return lDefaultValue2;
	}
	private static Map<String, String> cDefaultValue2 = new HashMap<String, String>();

}
