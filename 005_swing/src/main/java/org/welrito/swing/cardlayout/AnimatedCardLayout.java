/*
 * Extends CardLayout with lookup of cards by name, events before and after a change, and an
 * animated switch. iCards holds the real cards by name in the order they were added. show covers
 * the old card with a component made by the Animation. A Runnable stored in iAnimating ends the
 * change: it shows the target card, removes that component and fires cardChanged. It runs when the
 * animation reports it is done, or earlier if another show starts first.
 */
package org.welrito.swing.cardlayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CardLayout that animates the change to another card and tells its listeners before and
 * after. During the animation an extra card with the animation is shown.
 */
public class AnimatedCardLayout extends CardLayout {
	private static final long serialVersionUID = 1L;
	private static final String ANIMATION_CARD = AnimatedCardLayout.class.getName() + ".animation";

	public AnimatedCardLayout(Animation animation) {
		iAnimation = animation;
	}
	private Animation iAnimation;

	public void setAnimationDuration(int duration) {
		iAnimationDuration = duration;
	}
	private int iAnimationDuration = 500;

	public void addCardChangeListener(CardChangeListener listener) {
		iCardChangeListeners.add(listener);
	}
	public void removeCardChangeListener(CardChangeListener listener) {
		iCardChangeListeners.remove(listener);
	}
	private final List<CardChangeListener> iCardChangeListeners = new ArrayList<CardChangeListener>();

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
		// Constraints must be the card's name as a String; the animation card is left out so that
		// lookups, direction and getVisibleComponent see only real cards.
		if (!ANIMATION_CARD.equals(constraints)) iCards.put((String)constraints, comp);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		super.removeLayoutComponent(comp);
		iCards.values().remove(comp);
	}
	private final Map<String, Component> iCards = new LinkedHashMap<String, Component>();

	public Component getComponent(String name) {
		return iCards.get(name);
	}

	public String getName(Component component) {
		for (Map.Entry<String, Component> lEntry : iCards.entrySet()) {
			if (lEntry.getValue() == component) return lEntry.getKey();
		}
		return null;
	}

	/** The card that is visible now, null during an animation */
	public Component getVisibleComponent() {
		for (Component lComponent : iCards.values()) {
			// While the animation card is shown, CardLayout has hidden every other card, so no
			// entry matches.
			if (lComponent.isVisible()) return lComponent;
		}
		return null;
	}

	@Override
	public void show(final Container parent, final String name) {
		finishAnimation();
		Component lOld = getVisibleComponent();
		Component lNew = getComponent(name);
		// An unknown name, or the card already shown, returns without any event.
		if (lNew == null || lNew == lOld) return;
		final CardChangeEvent lCardChangeEvent = new CardChangeEvent(this, lOld, lNew);
		for (CardChangeListener lListener : new ArrayList<CardChangeListener>(iCardChangeListeners)) lListener.cardChanging(lCardChangeEvent);
		// If there is no animation, no visible old card, no showing parent or no sized old card,
		// the switch is immediate but still fires both events.
		if (iAnimation == null || lOld == null || !parent.isShowing() || lOld.getWidth() <= 0 || lOld.getHeight() <= 0) {
			super.show(parent, name);
			fireCardChanged(lCardChangeEvent);
			return;
		}
		// lay the new card out where the old one is, so it can be drawn
		lNew.setBounds(lOld.getBounds());
		lNew.validate();
		List<String> lNames = new ArrayList<String>(iCards.keySet());
		// Direction is true when the target was added later than the old card: with cards a, b and
		// c, going from a to c compares 2 > 0 and gives true.
		iAnimation.setDirection(lNames.indexOf(name) > lNames.indexOf(getName(lOld)));
		iAnimation.setAnimationDuration(iAnimationDuration);
		iAnimating = new Runnable() {
			public void run() {
				// Cleared first, so a show called from a cardChanged listener does not run this
				// again.
				iAnimating = null;
				AnimatedCardLayout.super.show(parent, name);
				parent.remove(iAnimationComponent);
				parent.repaint();
				iAnimationComponent = null;
				fireCardChanged(lCardChangeEvent);
			}
		};
		final Runnable lAnimating = iAnimating;
		iAnimationComponent = iAnimation.animate(lOld, lNew, new AnimationListener() {
			public void animationFinished() {
				// Only the current animation may finish the change; a late report from one already
				// ended by a newer show finds another Runnable or null and does nothing.
				if (iAnimating == lAnimating) lAnimating.run();
			}
		});
		parent.add(iAnimationComponent, ANIMATION_CARD);
		super.show(parent, ANIMATION_CARD);
	}
	private Runnable iAnimating = null;
	private Component iAnimationComponent = null;

	/** Ends a running animation at once */
	private void finishAnimation() {
		if (iAnimating != null) iAnimating.run();
	}

	private void fireCardChanged(CardChangeEvent cardChangeEvent) {
		for (CardChangeListener lListener : new ArrayList<CardChangeListener>(iCardChangeListeners)) lListener.cardChanged(cardChangeEvent);
	}
}
