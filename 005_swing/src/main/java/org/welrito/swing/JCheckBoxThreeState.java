/*
 * Checkbox holding a Boolean that may also be null (undecided). Each click steps TRUE to FALSE,
 * FALSE to null, and null to TRUE. The plain selected state mirrors only TRUE, and null is drawn
 * as a bar over the box.
 */
package org.welrito.swing;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A checkbox that also knows "undecided": a click cycles true, false, null (shown half checked).
 * Its bound property is "selected3".
 */
public class JCheckBoxThreeState extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public JCheckBoxThreeState() {
		this(null);
	}
	public JCheckBoxThreeState(String aText) {
		super(aText);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelected3(Boolean.TRUE.equals(iSelected3) ? Boolean.FALSE : Boolean.FALSE.equals(iSelected3) ? null : Boolean.TRUE);
			}
		});
	}

	public Boolean getSelected3() { return iSelected3; }
	public void setSelected3(Boolean aValue) {
		Boolean lOld = iSelected3;
		iSelected3 = aValue;
		// The plain checkbox is ticked only for TRUE; FALSE and null both leave it unticked, and
		// paintComponent then draws the bar for null.
		setSelected(Boolean.TRUE.equals(aValue));
		repaint();
		firePropertyChange(PROPERTY_SELECTED3, lOld, aValue);
	}
	/**
	 * Starts at FALSE, so the first click gives null and the second TRUE.
	 */
	private Boolean iSelected3 = Boolean.FALSE;
	public static final String PROPERTY_SELECTED3 = "selected3";

	/** undecided: a bar in the middle of the box */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Icon lIcon = UIManager.getIcon("CheckBox.icon");
		if (iSelected3 == null && lIcon != null) {
			int lX = getInsets().left;
			int lY = (getHeight() - lIcon.getIconHeight()) / 2;
			g.setColor(getForeground());
			// Draws a bar half the icon width and 3 pixels high across the icon's middle. Example:
			// a 16x16 icon gets a bar from x + 4, 8 wide. The icon is assumed to start at the left
			// inset and be centred vertically.
			g.fillRect(lX + lIcon.getIconWidth() / 4, lY + lIcon.getIconHeight() / 2 - 1, lIcon.getIconWidth() / 2, 3);
		}
	}
}
