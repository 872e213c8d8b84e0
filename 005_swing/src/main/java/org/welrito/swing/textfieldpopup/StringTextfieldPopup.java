/*
 * Shows the current text in a scrolled, word-wrapping text area of 10 rows by 40 columns inside an
 * OK/Cancel dialog. It applies only to the exact String class.
 */
package org.welrito.swing.textfieldpopup;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a String in a dialog with a multi-line text area.
 */
public class StringTextfieldPopup
implements TextfieldPopup {

	public boolean isPopupFor(Class pClass) {
		return String.class.equals(pClass);
	}

	public Object showPopup(JComponent pOwner, Object pValue) {
		JTextArea lJTextArea = new JTextArea(pValue == null ? "" : pValue.toString(), 10, 40);
		lJTextArea.setLineWrap(true);
		lJTextArea.setWrapStyleWord(true);
		int lOption = JOptionPane.showConfirmDialog(pOwner, new JScrollPane(lJTextArea), null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Only OK returns the text; Cancel or closing the dialog returns null, meaning no change.
		return lOption == JOptionPane.OK_OPTION ? lJTextArea.getText() : null;
	}
}
