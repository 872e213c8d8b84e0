/*
 * Tracks the last reported text in iText and hands it to listeners as the old value, so each
 * "text" event spans the text between two reports.
 */
package org.welrito.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * JTextArea that fires a "text" property change on setText and when focus leaves after an edit.
 */
public class JTextArea extends javax.swing.JTextArea {
	private static final long serialVersionUID = 1L;

	public JTextArea() {
		super();
		iText = getText();
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as to a popup menu, is skipped; leaving the field
				// without an edit fires nothing, since equal old and new values are not reported.
				if (!e.isTemporary()) fireTextChange();
			}
		});
	}
	private String iText;

	@Override
	public void setText(String text) {
		super.setText(text);
		fireTextChange();
	}

	private void fireTextChange() {
		String lOld = iText;
		iText = getText();
		firePropertyChange("text", lOld, iText);
	}
}
