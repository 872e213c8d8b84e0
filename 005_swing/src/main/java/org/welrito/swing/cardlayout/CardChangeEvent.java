/*
 * Carries the layout as source and the cards before and after, for both calls of a
 * CardChangeListener.
 */
package org.welrito.swing.cardlayout;

import java.awt.Component;
import java.util.EventObject;

/**
 * A card change of an AnimatedCardLayout.
 */
public class CardChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public CardChangeEvent(AnimatedCardLayout layout, Component previouslyVisibleComponent, Component nowVisibleComponent) {
		super(layout);
		// The previous component is null when no card was visible before the change.
		iPreviouslyVisibleComponent = previouslyVisibleComponent;
		iNowVisibleComponent = nowVisibleComponent;
	}
	private Component iPreviouslyVisibleComponent;
	private Component iNowVisibleComponent;

	public AnimatedCardLayout getLayout() {
		return (AnimatedCardLayout)getSource();
	}
	public Component getPreviouslyVisibleComponent() {
		return iPreviouslyVisibleComponent;
	}
	public Component getNowVisibleComponent() {
		return iNowVisibleComponent;
	}
}
