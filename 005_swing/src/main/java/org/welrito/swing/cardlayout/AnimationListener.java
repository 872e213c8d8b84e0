/*
 * Callback through which an Animation ends the card change it animates.
 */
package org.welrito.swing.cardlayout;

/**
 * Told when an Animation is done.
 */
public interface AnimationListener {
	void animationFinished();
}
