/*
 * Static helpers for text fields that have a popup: they paint the marker, set the cursor over the
 * marker area, recognise the popup keys and run a popup, keeping the old value on cancel.
 * hasPopupCursor reads back the cursor set by setCursor, so the cursor also records whether the
 * mouse is over the marker.
 */
package org.welrito.swing.textfieldpopup;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The marker of a text field with a popup: a small triangle at its right edge, a hand cursor above it; F4 or
 * Alt+Down opens the popup too.
 */
public class TextfieldPopupUtil {

	/** width of the marker area at the right edge */
	static final int MARKER = 8;

	public static boolean hasPopupCursor(JComponent pJComponent) {
		// True only after setCursor chose the hand cursor, that is, while the mouse was last seen
		// in the marker area.
		return pJComponent.getCursor().getType() == Cursor.HAND_CURSOR;
	}

	public static void paintPopupMarker(JComponent pJComponent, Graphics pGraphics) {
		int lRight = pJComponent.getWidth() - pJComponent.getInsets().right;
		int lTop = pJComponent.getHeight() / 2 - 2;
		pGraphics.setColor(pJComponent.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		// A downward triangle; e.g. width 100 and right inset 2 give lRight 98 and the points (91,
		// lTop), (97, lTop) and (94, lTop + 4).
		pGraphics.fillPolygon(new int[] {lRight - MARKER + 1, lRight - 1, lRight - MARKER / 2}, new int[] {lTop, lTop, lTop + MARKER / 2}, 3);
	}

	public static void setCursor(JComponent pJComponent, MouseEvent pMouseEvent) {
		// The marker area is MARKER pixels left of the right inset plus the inset itself; e.g.
		// width 100 and right inset 2 react from x 90.
		boolean lOnMarker = pMouseEvent.getX() >= pJComponent.getWidth() - pJComponent.getInsets().right - MARKER;
		pJComponent.setCursor(Cursor.getPredefinedCursor(lOnMarker ? Cursor.HAND_CURSOR : Cursor.TEXT_CURSOR));
	}

	public static boolean isPopupKeyEvent(JComponent pJComponent, KeyEvent pKeyEvent) {
		// Only KEY_PRESSED counts, so the typed and released events of the same key do not open
		// the popup again.
		return pKeyEvent.getID() == KeyEvent.KEY_PRESSED
			&& (pKeyEvent.getKeyCode() == KeyEvent.VK_F4
			|| (pKeyEvent.getKeyCode() == KeyEvent.VK_DOWN && (pKeyEvent.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0));
	}

	/** The value the popup returns, or the value given when it is cancelled */
	public static Object showPopup(JComponent pJComponent, TextfieldPopup pTextfieldPopup, Object pValue) {
		Object lValue = pTextfieldPopup.showPopup(pJComponent, pValue);
		// Null stands for cancel, so a popup cannot set the value to null through this method.
		return lValue == null ? pValue : lValue;
	}
}
