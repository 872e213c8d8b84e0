/*
 * Builds a card panel with an animated card layout and a navigator button bar, then clicks the
 * button for the second card and follows the switch. The click fires cardChanging at once and adds
 * a temporary animation component as a third child while both cards are hidden. When the animation
 * ends, the layout shows card B, fires cardChanged and removes the animation component. Setup and
 * checks run on the event thread, while the test thread waits on the latch so that the animation
 * can run.
 */
package org.welrito.swing.cardlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;
import org.welrito.swing.IconButton;

import com.bric.image.transition.spunk.TossTransition2D;

/** A click in the navigator tosses the first card away and shows the second, telling the listeners */
public class AnimatedCardLayoutTest {

	@Test
	public void navigatorClickAnimatesToTheOtherCard() throws Exception {
		final List<String> lEvents = new CopyOnWriteArrayList<String>();
		// Counted down on cardChanged, so the test thread knows when the animation is over.
		final CountDownLatch lChanged = new CountDownLatch(1);
		final JPanel lCards = new JPanel();
		final AnimatedCardLayout lLayout = new AnimatedCardLayout(new Transition2DAnimation(new TossTransition2D()));
		final JFrame[] lJFrame = new JFrame[1];
		final Component[] lAnimationCard = new Component[1];
		EventQueue.invokeAndWait(() -> {
			// A 300 ms animation finishes well within the five-second wait below.
			lLayout.setAnimationDuration(300);
			lLayout.addCardChangeListener(new CardChangeListener() {
				public void cardChanging(CardChangeEvent e) {
					lEvents.add("changing " + e.getLayout().getName(e.getNowVisibleComponent()));
				}
				public void cardChanged(CardChangeEvent e) {
					lEvents.add("changed " + e.getLayout().getName(e.getNowVisibleComponent()));
					lChanged.countDown();
				}
			});
			lCards.setLayout(lLayout);
			CardLayoutNavigator lNavigator = new CardLayoutNavigator(lCards);
			// The compound panel holds the cards with the navigator bar on its east side. The
			// compound panel, not lCards, goes into the frame.
			JPanel lCompound = lNavigator.wrapInCompoundPanel(BorderLayout.EAST);
			lCards.add(new JLabel("first card"), "A");
			lNavigator.setHiddenIcon("A", new ImageIcon(new java.awt.image.BufferedImage(8, 8, 2)));
			lCards.add(new JLabel("second card"), "B");
			lNavigator.setHiddenIcon("B", new ImageIcon(new java.awt.image.BufferedImage(8, 8, 2)));
			lJFrame[0] = new JFrame();
			lJFrame[0].add(lCompound);
			lJFrame[0].setSize(300, 200);
			lJFrame[0].setVisible(true);
		});
		EventQueue.invokeAndWait(() -> {
			// Child 0 of the content pane is the compound panel and its child 1 is the button bar.
			// Button 1 in the bar is the one that leads to card B.
			Container lButtonBar = (Container)((Container)lJFrame[0].getContentPane().getComponent(0)).getComponent(1);
			((IconButton)lButtonBar.getComponent(1)).doClick();
			// during the animation only the animation is shown
			assertEquals("[changing B]", lEvents.toString());
			assertFalse(lLayout.getComponent("A").isVisible());
			assertFalse(lLayout.getComponent("B").isVisible());
			// The animation component is added after the two cards, at index 2.
			lAnimationCard[0] = lCards.getComponent(2);
			assertTrue(lAnimationCard[0].isVisible());
		});
		assertTrue(lChanged.await(5, TimeUnit.SECONDS));
		EventQueue.invokeAndWait(() -> {
			assertEquals("[changing B, changed B]", lEvents.toString());
			assertTrue(lLayout.getComponent("B").isVisible());
			assertEquals(2, lCards.getComponentCount());
			// The child count is back to the two cards, and index 1 no longer holds the animation
			// component.
			assertNotSame(lAnimationCard[0], lCards.getComponent(1));
			lJFrame[0].dispose();
		});
	}
}
