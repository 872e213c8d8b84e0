/*
 * Checks on the event dispatch thread that a GlassWindow shown again after being hidden is visible
 * and centred in its frame. It also checks that a GlassFrame keeps its title and repaints when the
 * title changes, that maximizing it fills the frame less a 10-pixel margin, and that it hides on
 * close and shows again.
 */
package org.welrito.swing.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class GlassPanelTest {

    @Test
    public void aHiddenGlassWindowIsShownAgainCentred() throws Exception {
        EventQueue.invokeAndWait(() -> {
            JFrame lJFrame = new JFrame();
            lJFrame.setSize(400, 300);
            GlassWindow lGlassWindow = new GlassWindow(lJFrame);
            lGlassWindow.add(new JLabel("hello"));
            lGlassWindow.show();
            lGlassWindow.setVisible(false);
            lGlassWindow.show();
            assertTrue(lGlassWindow.isVisible());
            // With the frame 400 wide, a window 100 wide is expected at x = (400 - 100) / 2 = 150.
            assertEquals((400 - lGlassWindow.getWidth()) / 2, lGlassWindow.getX());

            GlassFrame lGlassFrame = new GlassFrame(lJFrame, "Hi");
            lGlassFrame.add(new JLabel("framed"));
            lGlassFrame.show();
            assertEquals("Hi", lGlassFrame.getTitle());
            int[] lBefore = pixels(lGlassFrame);
            lGlassFrame.setTitle("Ho");
            assertTrue(!java.util.Arrays.equals(lBefore, pixels(lGlassFrame)));
            lGlassFrame.maximizeIconClicked();
            // 380 by 260 is the frame's 400 by 300 less 10 on every side.
            assertEquals(new java.awt.Rectangle(10, 10, 380, 260), lGlassFrame.getBounds());
            lGlassFrame.closeIconClicked();
            assertTrue(!lGlassFrame.isVisible());
            lGlassFrame.show();
            assertTrue(lGlassFrame.isVisible());
            lJFrame.dispose();
        });
    }

    private static int[] pixels(JComponent aJComponent) {
        // Paints the component off-screen into an ARGB image of its own size, so two paintings can
        // be compared pixel by pixel; a width or height of 0 makes the BufferedImage constructor
        // throw.
        java.awt.image.BufferedImage lImage = new java.awt.image.BufferedImage(aJComponent.getWidth(), aJComponent.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        aJComponent.paint(lImage.getGraphics());
        return lImage.getRGB(0, 0, lImage.getWidth(), lImage.getHeight(), null, 0, lImage.getWidth());
    }
}
