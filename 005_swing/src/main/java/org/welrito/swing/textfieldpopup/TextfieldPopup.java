package org.welrito.swing.textfieldpopup;

import javax.swing.JComponent;

/**
 * A popup that edits the value of a text field in a larger form (a dialog), for the value classes it accepts.
 */
public interface TextfieldPopup {

	/** True when this popup edits values of the class */
	public boolean isPopupFor(Class pClass);

	/** Shows the popup for the value; returns the new value, or null on cancel */
	public Object showPopup(JComponent pOwner, Object pValue);
}
