/*
 * Tests the SwingUtilities helpers. They place windows and hit-test points against a component's
 * screen bounds, and build frames, images, borders and fonts. They also walk and disable component
 * trees, run code on or off the event thread, page a printout, and show exceptions in dialogs or a
 * status bar. Tests that open modal dialogs start closeDialogsSoon first, because the call under
 * test only returns after the dialog is gone; they then read back the messages it recorded.
 * setDefaultFont changes the shared UIManager defaults for the rest of the run.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.junit.Test;

public class SwingUtilitiesTest {

    @Test
    public void windowsArePlacedAtAndBelowAComponent() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // A null layout keeps the button at the bounds set below: 50,30, sized 80 by 20.
            JPanel lJPanel = new JPanel(null);
            JButton lJButton = new JButton("ok");
            lJButton.setBounds(50, 30, 80, 20);
            lJPanel.add(lJButton);
            JFrame lJFrame = new JFrame();
            lJFrame.setContentPane(lJPanel);
            lJFrame.setBounds(100, 100, 300, 200);
            // The frame must be showing, otherwise getLocationOnScreen throws.
            lJFrame.setVisible(true);
            Point lOnScreen = lJButton.getLocationOnScreen();
            JWindow lJWindow = new JWindow(lJFrame);
            SwingUtilities.placeAtComponent(lJWindow, lJButton);
            assertEquals(lOnScreen, lJWindow.getLocation());
            SwingUtilities.placeBelowComponent(lJWindow, lJButton);
            // Placing below moves the window's top down by the button height, 20.
            assertEquals(new Point(lOnScreen.x, lOnScreen.y + 20), lJWindow.getLocation());
            assertTrue(SwingUtilities.pointIsInComponent(lJButton, new Point(lOnScreen.x + 5, lOnScreen.y + 5)));
            assertFalse(SwingUtilities.pointIsInComponent(lJButton, new Point(lOnScreen.x + 90, lOnScreen.y + 5)));
            // The point just past both the width 80 and the height 20 is outside the button.
            assertFalse(SwingUtilities.pointIsInComponent(lJButton, new Point(lOnScreen.x + 80, lOnScreen.y + 20)));
            lJFrame.dispose();
        });
    }

    @Test
    public void framesHoldTheirComponentsSideBySideAndImagesShowThem() throws Exception {
        EventQueue.invokeAndWait(() -> {
            javax.swing.JLabel a = new javax.swing.JLabel("a"), b = new javax.swing.JLabel("b");
            JFrame lJFrame = SwingUtilities.createJFrame("t", a, b);
            assertEquals("t", lJFrame.getTitle());
            assertTrue(lJFrame.isVisible());
            // An equal top and a smaller x for a show that the components are laid out in a row,
            // in argument order.
            assertEquals(a.getY(), b.getY());
            assertTrue(a.getX() < b.getX());
            lJFrame.dispose();

            JPanel lRed = new JPanel();
            lRed.setBackground(Color.RED);
            lRed.setSize(100, 50);
            java.awt.image.BufferedImage lImage = SwingUtilities.createImage(lRed);
            assertEquals(100, lImage.getWidth());
            // The bottom-right pixel (99,49) of the 100 by 50 panel is red, so the image covers
            // the panel's whole size.
            assertEquals(Color.RED.getRGB(), lImage.getRGB(99, 49));
        });
    }

    @Test
    public void theDefaultFontIsReplacedAndScaled() {
        int lSize = javax.swing.UIManager.getFont("Label.font").getSize();
        SwingUtilities.setDefaultFont("DejaVu Sans", 1.5);
        assertEquals("DejaVu Sans", javax.swing.UIManager.getFont("Label.font").getName());
        // The new size is the old size times the factor, truncated: a 13 point font becomes 19,
        // not 19.5.
        assertEquals((int)(lSize * 1.5), javax.swing.UIManager.getFont("Label.font").getSize());
    }

    @Test
    public void componentTreesAreQueriedAndDisabled() {
        JPanel lJPanel = new JPanel();
        JPanel lInner = new JPanel();
        JButton lOk = new JButton("ok");
        lOk.setName("ok");
        JButton lCancel = new JButton("cancel");
        lInner.add(lOk);
        lJPanel.add(lInner);
        lJPanel.add(lCancel);
        JFrame lJFrame = new JFrame();
        lJFrame.add(lJPanel);
        // The description is the class name followed by name=ok.
        assertEquals("javax.swing.JButton,name=ok", SwingUtilities.describe(lOk));
        assertTrue(SwingUtilities.flattenComponentTree(lJPanel).containsAll(Arrays.asList(lInner, lOk, lCancel)));
        assertSame(lJFrame, SwingUtilities.findToplevelContainer(lOk));

        // Components in the exclusion list, and those inside them, keep their state. lOk sits in
        // lInner and stays enabled, while lCancel is disabled.
        SwingUtilities.setEnableAll(lJPanel, Arrays.asList(lInner), false);
        assertFalse(lCancel.isEnabled());
        assertTrue(lOk.isEnabled());
        lJFrame.dispose();
    }

    @Test
    public void bordersAreCompounded() {
        Border a = BorderFactory.createLineBorder(Color.RED), b = BorderFactory.createEmptyBorder(1, 1, 1, 1), c = BorderFactory.createEtchedBorder();
        // The first border is outermost and the rest nest inward in argument order, giving
        // a(b(c)).
        CompoundBorder lBorder = (CompoundBorder)SwingUtilities.createCompoundedBorder(a, b, c);
        assertSame(a, lBorder.getOutsideBorder());
        assertSame(b, ((CompoundBorder)lBorder.getInsideBorder()).getOutsideBorder());
        assertSame(c, ((CompoundBorder)lBorder.getInsideBorder()).getInsideBorder());
        // With no borders, an EmptyBorder with zero insets comes back.
        assertEquals(0, ((EmptyBorder)SwingUtilities.createCompoundedBorder()).getBorderInsets().top);
    }

    @Test
    public void runnablesRunOnTheEdtInlineQueuedOrDelayed() throws Exception {
        final List<String> lRuns = new java.util.concurrent.CopyOnWriteArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            // Called on the event thread, invokeLater runs the runnable at once, so "inline" is
            // recorded before "after".
            SwingUtilities.invokeLater(() -> lRuns.add("inline"));
            lRuns.add("after");
        });
        long lStart = System.currentTimeMillis();
        // The delayed runnable records whether it ran on the event thread and whether at least 300
        // ms had passed.
        SwingUtilities.invokeLater(300, () -> lRuns.add("delayed " + EventQueue.isDispatchThread() + " " + (System.currentTimeMillis() - lStart >= 300)));
        // Called from the test thread, invokeAndWait2 runs the runnable on the event thread and
        // waits, so its entry precedes the delayed one. The 600 ms sleep lets the delay expire.
        SwingUtilities.invokeAndWait2(() -> lRuns.add("waited " + EventQueue.isDispatchThread()));
        Thread.sleep(600);
        assertEquals("[inline, after, waited true, delayed true true]", lRuns.toString());
    }

    @Test
    public void detachFromAwtRunsOnItsOwnThread() throws Exception {
        final Thread[] lThread = new Thread[1];
        // Called on the event thread, detachFromAwt hands the work to a new thread whose name
        // starts with detachedFromAwt-.
        EventQueue.invokeAndWait(() -> lThread[0] = SwingUtilities.detachFromAwt(() -> { }));
        assertTrue(lThread[0].getName().startsWith("detachedFromAwt-"));
        // off the EDT it runs at once, and the thread it returns can be joined
        lThread[0] = SwingUtilities.detachFromAwt(() -> { });
        lThread[0].join(1000);
        assertFalse(lThread[0].isAlive());
    }

    @Test
    public void runnableExceptionsAreShownWithTheirOwnMessageOffTheEdt() throws Exception {
        List<Object> lShown = closeDialogsSoon();
        // The dialog shows only the exception's own message, x, not its class name.
        SwingUtilities.invokeAndWait2ShowExceptions(null, () -> { throw new IllegalStateException("x"); });
        assertEquals("[x]", lShown.toString());
        lShown = closeDialogsSoon();
        SwingUtilities.invokeLaterShowExceptions(null, () -> { throw new IllegalStateException("y"); });
        // invokeLaterShowExceptions returns before the dialog shows, so the test polls for up to
        // five seconds.
        for (int i = 0; i < 50 && lShown.isEmpty(); i++) Thread.sleep(100);
        assertEquals("[y]", lShown.toString());
    }

    @Test
    public void printingEndsAfterTheLastFullPage() throws Exception {
        PageFormat lPageFormat = new PageFormat();
        JPanel lJPanel = new JPanel();
        lJPanel.setSize(100, (int)(2 * lPageFormat.getImageableHeight()));
        java.awt.Graphics lGraphics = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
        // the printable that print(component) hands to the printer job
        for (int i = 1; ; i++) {
            // Tries SwingUtilities$1, $2 and so on, skipping classes that are not Printable.
            // Class.forName throws if the numbers run out before a Printable one is found.
            Class<?> lClass = Class.forName(SwingUtilities.class.getName() + "$" + i);
            if (!Printable.class.isAssignableFrom(lClass)) continue;
            java.lang.reflect.Constructor<?> lConstructor = lClass.getDeclaredConstructors()[0];
            lConstructor.setAccessible(true);
            Printable lPrintable = (Printable)lConstructor.newInstance(lJPanel);
            // The panel is exactly two imageable heights tall, so pages 0 and 1 exist and index 2
            // is past the end.
            assertEquals(Printable.PAGE_EXISTS, lPrintable.print(lGraphics, lPageFormat, 1));
            assertEquals(Printable.NO_SUCH_PAGE, lPrintable.print(lGraphics, lPageFormat, 2));
            return;
        }
    }

    @Test
    public void illegalArgumentsGoToTheStatusBarAndADialogOthersAreRethrown() throws Exception {
        StatusBar lStatusBar = new StatusBar();
        closeDialogsSoon();
        // The IllegalArgumentException is found as the cause of the thrown RuntimeException. Its
        // message goes to the status text and the tooltip, and closeDialogsSoon closes the dialog.
        SwingUtilities.exceptionsAsStatusBarAndJOptionPane(lStatusBar, e -> { throw new RuntimeException(new IllegalArgumentException("bad")); })
            .actionPerformed(new ActionEvent(new JButton(), 0, "x"));
        assertEquals("bad", lStatusBar.getStatus());
        assertTrue(lStatusBar.getToolTipText().contains("bad"));
        try {
            // Any other cause is not handled: the RuntimeException reaches the caller with its
            // cause intact.
            SwingUtilities.exceptionsAsJOptionPane(e -> { throw new RuntimeException(new NullPointerException()); }).actionPerformed(new ActionEvent(this, 0, "x"));
            fail();
        }
        catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    /** closes the modal dialogs that a test opens, once they show; gives the messages they showed */
    static List<Object> closeDialogsSoon() {
        // A thread-safe list is used because the background thread adds to it while the test
        // thread reads it.
        List<Object> lMessages = new java.util.concurrent.CopyOnWriteArrayList<Object>();
        new Thread(() -> {
            // Checks every 100 ms for up to ten seconds, and stops after closing the first showing
            // dialog.
            for (int i = 0; i < 100; i++) {
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                List<Window> lWindows = Arrays.asList(Window.getWindows());
                for (Window lWindow : lWindows) {
                    if (lWindow instanceof JDialog && lWindow.isShowing()) {
                        // Only a JOptionPane's message is recorded; any other dialog is closed
                        // without a record.
                        Object lPane = ((JDialog)lWindow).getContentPane().getComponent(0);
                        if (lPane instanceof javax.swing.JOptionPane) lMessages.add(((javax.swing.JOptionPane)lPane).getMessage());
                        // Disposed on the event thread, where Swing components are to be changed.
                        EventQueue.invokeLater(lWindow::dispose);
                        return;
                    }
                }
            }
        }).start();
        return lMessages;
    }
}
