/*
 * Shows an input dialog prefilled with the current value and converts the entered text back to the
 * class of the given value, or to BigDecimal when the value is null or not a Number. Cancel yields
 * null, which TextfieldPopupUtil.showPopup turns back into the old value.
 */
package org.welrito.swing.textfieldpopup;

import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import nl.zenvaro.util.StringUtil;

/**
 * Edits a Number in an input dialog and returns it in the class of the value given (a BigDecimal when there is none).
 */
public class NumberTextfieldPopup
implements TextfieldPopup {

	public boolean isPopupFor(Class pClass) {
		return pClass != null && Number.class.isAssignableFrom(pClass);
	}

	public Object showPopup(JComponent pOwner, Object pValue) {
		// The class is taken from the value, not from a column, so a Long value comes back as a
		// Long.
		Class lClass = pValue instanceof Number ? pValue.getClass() : BigDecimal.class;
		Object lText = JOptionPane.showInputDialog(pOwner, null, null, JOptionPane.PLAIN_MESSAGE, null, null, pValue);
		return lText == null ? null : StringUtil.convertStringToStandardTypes(lText.toString(), lClass);
	}
}
