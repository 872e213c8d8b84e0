/*
 * Keeps a bar of buttons in step with a card container. Each button shows its card through the
 * AnimatedCardLayout, and a cardChanged listener calls updateIcons after every change. Buttons and
 * the two icon maps are keyed by card name. wrapInCompoundPanel is the usual way to place the bar
 * and the cards on screen together.
 */
package org.welrito.swing.cardlayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.welrito.swing.IconButton;

/**
 * A strip of icon buttons, one per card of a container with an AnimatedCardLayout; a click shows
 * that card. The visible card's button shows its visible icon, the others their hidden icon.
 */
public class CardLayoutNavigator {

	public CardLayoutNavigator(Container cards) {
		iCards = cards;
		// The container's layout must be an AnimatedCardLayout, since getLayout casts it.
		getLayout().addCardChangeListener(new CardChangeListener() {
			public void cardChanging(CardChangeEvent e) {
			}
			public void cardChanged(CardChangeEvent e) {
				updateIcons();
			}
		});
		iButtonBar.setOpaque(false);
	}
	private Container iCards;
	private JPanel iButtonBar = new JPanel();

	private AnimatedCardLayout getLayout() {
		return (AnimatedCardLayout)iCards.getLayout();
	}

	/** A panel with the cards in the center and the buttons on the side given (a BorderLayout position) */
	public JPanel wrapInCompoundPanel(String borderLayoutSide) {
		boolean lVertical = BorderLayout.EAST.equals(borderLayoutSide) || BorderLayout.WEST.equals(borderLayoutSide);
		// East or west gives a column of buttons and any other side a row; until this runs, the
		// bar keeps the default FlowLayout of a JPanel.
		iButtonBar.setLayout(new BoxLayout(iButtonBar, lVertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		JPanel lJPanel = new JPanel(new BorderLayout());
		lJPanel.setOpaque(false);
		lJPanel.add(iCards, BorderLayout.CENTER);
		lJPanel.add(iButtonBar, borderLayoutSide);
		return lJPanel;
	}

	public void setHiddenIcon(String card, Icon icon) {
		// Creates the card's button on first use, so buttons exist only for cards that got an
		// icon, in the order of those first calls.
		getButton(card);
		iHiddenIcons.put(card, icon);
		updateIcons();
	}
	private Map<String, Icon> iHiddenIcons = new HashMap<String, Icon>();

	public void setVisibleIcon(String card, Icon icon) {
		getButton(card);
		iVisibleIcons.put(card, icon);
		updateIcons();
	}
	private Map<String, Icon> iVisibleIcons = new HashMap<String, Icon>();

	private IconButton getButton(final String card) {
		IconButton lIconButton = iButtons.get(card);
		if (lIconButton == null) {
			lIconButton = new IconButton(null);
			lIconButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getLayout().show(iCards, card);
				}
			});
			iButtons.put(card, lIconButton);
			iButtonBar.add(lIconButton);
		}
		return lIconButton;
	}
	private Map<String, IconButton> iButtons = new LinkedHashMap<String, IconButton>();

	private void updateIcons() {
		Component lVisible = getLayout().getVisibleComponent();
		for (Map.Entry<String, IconButton> lEntry : iButtons.entrySet()) {
			// During an animation no card is visible, so every button shows its hidden icon; a
			// card with no icon of the needed kind gets null.
			boolean lShown = lVisible != null && lVisible == getLayout().getComponent(lEntry.getKey());
			lEntry.getValue().setIcon((lShown ? iVisibleIcons : iHiddenIcons).get(lEntry.getKey()));
		}
	}
}
