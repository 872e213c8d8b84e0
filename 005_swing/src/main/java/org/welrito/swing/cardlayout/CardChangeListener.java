/*
 * cardChanging comes before the switch, and cardChanged comes after any animation.
 */
package org.welrito.swing.cardlayout;

/**
 * Told before and after an AnimatedCardLayout shows another card.
 */
public interface CardChangeListener {
	void cardChanging(CardChangeEvent e);
	void cardChanged(CardChangeEvent e);
}
