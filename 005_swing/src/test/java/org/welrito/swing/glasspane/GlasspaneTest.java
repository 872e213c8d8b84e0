/*
 * Drives glass panes over a real frame, partly with a Robot clicking at a screen point, so a
 * display is needed. Each test builds the frame through showFrame, whose button counts its clicks
 * in iClicks, and the After method disposes it. The tests check that a blocking pane swallows
 * clicks until detached, and that a GlassDialog raises its pane each time it shows. They also
 * check that a FoggedGlasspane's show returns only after its dialog closes, and that a yes/no
 * option dialog answers through a keystroke.
 */
package org.welrito.swing.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

public class GlasspaneTest {

    /**
     * Set by showFrame inside invokeAndWait, so every test must call showFrame before the After
     * method disposes it.
     */
    private JFrame iJFrame;
    private JButton iJButton = new JButton("below");
    /**
     * Atomic because the button's listener updates it on the event dispatch thread while the test
     * thread reads it after click.
     */
    private AtomicInteger iClicks = new AtomicInteger();

    private void showFrame() throws Exception {
        EventQueue.invokeAndWait(() -> {
            iJFrame = new JFrame();
            iJButton.addActionListener(e -> iClicks.incrementAndGet());
            iJFrame.add(iJButton);
            iJFrame.setBounds(100, 100, 300, 200);
            iJFrame.setVisible(true);
        });
    }

    @After
    public void dispose() throws Exception {
        EventQueue.invokeAndWait(() -> iJFrame.dispose());
    }

    @Test
    public void aBlockingGlassPaneKeepsClicksFromTheFrameUntilDetached() throws Exception {
        showFrame();
        // A one-element array lets the lambda run by invokeAndWait hand the pane back to the test
        // thread.
        final GlassPane[] lGlassPane = new GlassPane[1];
        // true makes the pane blocking, and the next assertion expects a blocking pane to show the
        // wait cursor.
        EventQueue.invokeAndWait(() -> lGlassPane[0] = GlassPane.addToLayer(iJFrame, true));
        assertEquals(Cursor.WAIT_CURSOR, lGlassPane[0].getCursor().getType());
        // The Robot clicks at screen point 250,200, inside the frame spanning 100..400 by 100..300
        // and so over the button that fills it; the pane takes the click, so the count stays 0.
        click();
        assertEquals(0, iClicks.get());
        EventQueue.invokeAndWait(() -> lGlassPane[0].detach());
        click();
        assertEquals(1, iClicks.get());
    }

    @Test
    public void aGlassDialogBlocksTheFrameEachTimeItShowsAndTracksTheMouseOnItsPane() throws Exception {
        showFrame();
        EventQueue.invokeAndWait(() -> {
            GlassDialog lGlassDialog = new GlassDialog(iJFrame, "Q");
            // Two rounds check that the pane is showing on the second show too, not only the
            // first.
            for (int i = 0; i < 2; i++) {
                lGlassDialog.setVisible(true);
                assertTrue("blocked " + i, lGlassDialog.getGlassPane().isShowing());
                lGlassDialog.setVisible(false);
            }

            GlassPane lGlassPane = GlassPane.addToLayer(iJFrame, false);
            lGlassPane.setLocation(0, 30);
            // A mouse move at 5,40 on the button, sent straight to the pane's listener method; the
            // pane sits 30 lower, so the converted point differs from the raw one.
            lGlassPane.eventDispatched(new MouseEvent(iJButton, MouseEvent.MOUSE_MOVED, 0, 0, 5, 40, 0, false));
            try {
                // iPoint is private, so reflection reads it; the checked reflection exception
                // becomes an AssertionError because the lambda can't throw it.
                java.lang.reflect.Field lPoint = GlassPane.class.getDeclaredField("iPoint");
                lPoint.setAccessible(true);
                assertEquals(SwingUtilities.convertPoint(iJButton, 5, 40, lGlassPane), lPoint.get(lGlassPane));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            lGlassPane.detach();
        });
    }

    @Test
    public void aFoggedWindowBlocksTheCallerAndKeepsItsContentEachTime() throws Exception {
        showFrame();
        EventQueue.invokeAndWait(() -> {
            final FoggedGlasspane lFoggedGlasspane = new FoggedGlasspane(iJFrame);
            final DialogWindowForGlasspane lDialog = new DialogWindowForGlasspane();
            lDialog.add(new JLabel("busy"));
            lFoggedGlasspane.add(lDialog);
            assertTrue("content shown before the first fog", iJButton.isShowing());
            for (int i = 0; i < 2; i++) {
                // Written by the timer on the event dispatch thread while setVisible blocks, and
                // read after setVisible returns.
                final boolean[] lShowing = new boolean[1];
                Timer lTimer = new Timer(200, e -> {
                    // the locked layer hides its view while it paints it under the fog
                    lShowing[0] = javax.swing.SwingUtilities.isDescendingFrom(iJButton, lFoggedGlasspane) && lFoggedGlasspane.getFogged();
                    // closing the dialog on the fog unfogs and releases the caller
                    lDialog.close();
                });
                lTimer.setRepeats(false);
                lTimer.start();
                // The timer, started first, can only fire here because setVisible keeps
                // dispatching events while it blocks, as a modal dialog does.
                lFoggedGlasspane.setVisible(true);
                // back here only after the timer unfogged it
                assertTrue("content under fog " + i, lShowing[0]);
                assertFalse(lFoggedGlasspane.getFogged());
                assertTrue(iJButton.isShowing());
            }
        });
    }

    @Test
    public void anOptionDialogWaitsForYesPressedAsY() throws Exception {
        showFrame();
        EventQueue.invokeAndWait(() -> {
            // Fires 200 ms later while showYesNoAndWait blocks, finds the showing Yes button in
            // the frame's layered pane and runs the action bound to the Y key on it.
            Timer lTimer = new Timer(200, e -> {
                JButton lYes = find(iJFrame.getLayeredPane(), "Yes");
                lYes.getActionForKeyStroke(KeyStroke.getKeyStroke('Y', 0)).actionPerformed(null);
            });
            lTimer.setRepeats(false);
            lTimer.start();
            // Returns only once the timer's Y answer has closed the dialog, so isYes and the
            // hidden state can be checked straight after.
            GlassOptionDialog lGlassOptionDialog = GlassOptionDialog.showYesNoAndWait(iJFrame, "Q", null, "Sure?");
            assertTrue(lGlassOptionDialog.isYes());
            assertFalse(lGlassOptionDialog.isVisible());
        });
    }

    /**
     * Depth-first search for a showing JButton with the given text, returning null if there is
     * none; a container holding a match is searched twice, once to test and once to return the
     * match.
     */
    private static JButton find(Container aContainer, String aText) {
        for (Component lComponent : aContainer.getComponents()) {
            if (lComponent instanceof JButton && aText.equals(((JButton)lComponent).getText()) && lComponent.isShowing()) return (JButton)lComponent;
            if (lComponent instanceof Container && find((Container)lComponent, aText) != null) return find((Container)lComponent, aText);
        }
        return null;
    }

    /**
     * waitForIdle before moving lets pending painting and layout settle; the second waitForIdle
     * and the 200 ms sleep give the press and release time to reach the button's listener before
     * the caller reads the count.
     */
    private void click() throws Exception {
        Robot lRobot = new Robot();
        lRobot.waitForIdle();
        lRobot.mouseMove(250, 200);
        lRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        lRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        lRobot.waitForIdle();
        Thread.sleep(200);
    }
}
