/*
 * Shows one message at a time in a label, colored by its kind, and keeps every message passed to
 * addErrorMessage in an HTML tooltip. getStatus returns the label text, which is a single space
 * after an empty or null message.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A one line status bar: errors in red, warnings in orange, other messages plain.
 * The error messages added are kept as history in the tooltip.
 */
public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	public StatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
		add(iJLabel, BorderLayout.CENTER);
	}
	private final javax.swing.JLabel iJLabel = new javax.swing.JLabel(" ");

	public String getStatus() { return iJLabel.getText(); }
	/**
	 * setStatus and setStatusInfo behave alike and both use the look and feel's label color.
	 */
	public void setStatus(String aText) { showText(aText, UIManager.getColor("Label.foreground")); }
	public void setStatusInfo(String aText) { showText(aText, UIManager.getColor("Label.foreground")); }
	public void setStatusWarning(String aText) { showText(aText, Color.ORANGE.darker()); }
	public void setStatusError(String aText) { showText(aText, Color.RED); }

	/** show the error and add it to the history */
	public void addErrorMessage(String aText) {
		setStatusError(aText);
		iHistory.append("<br>").append(aText);
		// Each message is appended after "<br>", and substring(4) drops the first one: after "A"
		// and "B" the history is "<br>A<br>B" and the tooltip is "<html>A<br>B</html>".
		setToolTipText("<html>" + iHistory.substring(4) + "</html>");
	}
	private final StringBuilder iHistory = new StringBuilder();

	private void showText(String aText, Color aColor) {
		// an empty text would collapse the bar
		iJLabel.setText(aText == null || aText.length() == 0 ? " " : aText);
		iJLabel.setForeground(aColor);
	}
}
