/*
 * The contract an AnimatedCardLayout needs to animate a switch: settings first, then animate,
 * which returns the component to show in the meantime.
 */
package org.welrito.swing.cardlayout;

import java.awt.Component;

/**
 * The animation of a card change in an AnimatedCardLayout.
 */
public interface Animation {

	/** False when the layout must hide the old and new card during the animation */
	boolean handlesVisibility();

	/**
	 * AnimatedCardLayout passes its own duration, 500 by default, before each animate call.
	 */
	void setAnimationDuration(int duration);

	/** True when moving to a card further on */
	void setDirection(boolean direction);

	/** The component that shows the animation; the listener is told on the EDT when it is done */
	Component animate(Component oldComponent, Component newComponent, AnimationListener listener);
}
