/*
 * Paints gauge components and a progress bar UI into off-screen ARGB images and checks them pixel
 * by pixel, through repaint counts and through preferred sizes. The helper paint sizes each
 * component to its preferred size before drawing. Pixel positions such as (41,58) and (68,58) are
 * therefore coordinates at that size. The helpers same, countReddish and count then compare or
 * count the pixels.
 */
package org.welrito.swing.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.junit.Test;
import org.welrito.swing.gauge.dot.DotLTR;
import org.welrito.swing.gauge.stylishblack.StylishBlackAnalogDirection;
import org.welrito.swing.gauge.stylishblack.StylishBlackAnalogLargeDirection;
import org.welrito.swing.gauge.stylishblack.StylishBlackAnalogLTR;
import org.welrito.swing.glasspane.GlassProgressWindowDot;
import org.welrito.swing.ui.ProgressBarLargeGlass1UI;

public class GaugesTest {

    @Test
    public void aValueAtABoundaryShowsARedAlertDot() {
        StylishBlackAnalogLTR lGauge = new StylishBlackAnalogLTR();
        lGauge.setMaxBoundary(90);
        lGauge.setMinBoundary(10);
        // A value of 100 lies above the max boundary of 90, so only the right-hand alert dot at
        // (68,58) turns red.
        lGauge.setValueNotAnimated(100);
        BufferedImage lImage = paint(lGauge);
        assertEquals(Color.RED.getRGB(), lImage.getRGB(68, 58));
        assertTrue(lImage.getRGB(41, 58) != Color.RED.getRGB());
        // A value of 5 lies below the min boundary of 10, so the left-hand dot at (41,58) turns
        // red.
        lGauge.setValueNotAnimated(5);
        lImage = paint(lGauge);
        assertEquals(Color.RED.getRGB(), lImage.getRGB(41, 58));
        // Without animation, the needle angle is set at once to the angle computed for 5.
        assertEquals(lGauge.calculateAngle(5), lGauge.getAngle(), 1e-9);

        // a wider scale keeps the alerts off until boundaries are set
        StylishBlackAnalogLTR lWide = new StylishBlackAnalogLTR();
        lWide.setMinValue(-50);
        lWide.setMaxValue(1000);
        lWide.setValueNotAnimated(-20);
        assertTrue(paint(lWide).getRGB(41, 58) != Color.RED.getRGB());
        lWide.setValueNotAnimated(500);
        assertTrue(paint(lWide).getRGB(68, 58) != Color.RED.getRGB());
    }

    @Test
    public void aMovingNeedleOnABoundaryAsksForItsAlert() throws Exception {
        GaugeNeedleSingle lGauge = new StylishBlackAnalogLTR();
        lGauge.setMaxBoundary(90);
        lGauge.setValueNotAnimated(90);
        paint(lGauge);
        // as if the alert had not been drawn yet
        lGauge.setMaxAlertVisible(false);
        lGauge.setMaxValue(200);
        // Polls up to 20 times, 100 ms apart (about two seconds), instead of checking the flag
        // only once.
        for (int i = 0; i < 20 && !lGauge.iRepaintWholeGauge; i++) Thread.sleep(100);
        assertTrue(lGauge.iRepaintWholeGauge);
    }

    @Test
    public void ticksTitlesAndUnitsShowOnTheDial() {
        List<String> lRepaints = new ArrayList<String>();
        // The override records each repaint call. The list is cleared after construction, so only
        // the calls made by the setters are counted.
        StylishBlackAnalogLTR lTicked = new StylishBlackAnalogLTR() { public void repaint() { lRepaints.add("repaint"); } };
        lRepaints.clear();
        lTicked.setNumberOfTicks(10);
        lTicked.setHighlightTicks(2);
        // One repaint for each of the two setters.
        assertEquals(2, lRepaints.size());
        StylishBlackAnalogDirection lCompass = new StylishBlackAnalogDirection() { public void repaint() { lRepaints.add("repaint"); } };
        StylishBlackAnalogLargeDirection lLargeCompass = new StylishBlackAnalogLargeDirection() { public void repaint() { lRepaints.add("repaint"); } };
        lRepaints.clear();
        lCompass.setNumberOfTicks(10);
        lLargeCompass.setNumberOfTicks(10);
        lLargeCompass.setHighlightTicks(2);
        // Three setter calls after the clear give three repaints; repaints during the constructors
        // at 140 and 141 were discarded.
        assertEquals(3, lRepaints.size());

        StylishBlackAnalogLTR lPlain = new StylishBlackAnalogLTR(), lTitled = new StylishBlackAnalogLTR(), lUnit = new StylishBlackAnalogLTR();
        lPlain.setTitle(null);
        lPlain.setUnit(null);
        lTitled.setUnit(null);
        lUnit.setTitle(null);
        // lPlain has neither title nor unit, while lTitled keeps its default title. A difference
        // between the images shows that the default title is drawn.
        assertFalse(same(paint(lPlain), paint(lTitled)));
        assertFalse(same(paint(lPlain), paint(lUnit)));
        StylishBlackAnalogDirection lDirection = new StylishBlackAnalogDirection(), lDirectionTitled = new StylishBlackAnalogDirection();
        lDirectionTitled.setTitle("FLOW");
        assertFalse(same(paint(lDirection), paint(lDirectionTitled)));
        DotLTR lDot = new DotLTR(), lDotUnit = new DotLTR(), lDotUntitled = new DotLTR();
        lDot.setUnit(null);
        // lDot drops only its unit, so any pixel difference comes from the default unit.
        assertFalse(same(paint(lDot), paint(lDotUnit)));
        lDotUntitled.setTitle(null);
        assertFalse(same(paint(lDotUntitled), paint(lDotUnit)));
    }

    @Test
    public void dotsAreStampedAlongTheArcUpToTheValue() throws Exception {
        DotLTR lGauge = new DotLTR(Color.RED);
        lGauge.setValueNotAnimated(50);
        int lHalf = countReddish(paint(lGauge));
        lGauge.setValueNotAnimated(100);
        int lFull = countReddish(paint(lGauge));
        // Going from 50 to 100 must add more than 300 reddish pixels. The failure message shows
        // both counts.
        assertTrue(lHalf + " < " + lFull, lHalf > 0 && lFull > lHalf + 300);
        assertEquals(100, lGauge.getPreferredSize().width);

        // The frame and the glass window are created and shown on the event dispatch thread.
        // invokeAndWait blocks until the block has finished, including the dispose.
        EventQueue.invokeAndWait(() -> {
            JFrame lJFrame = new JFrame();
            lJFrame.setSize(400, 300);
            GlassProgressWindowDot lGlassProgressWindowDot = new GlassProgressWindowDot(lJFrame);
            lGlassProgressWindowDot.show();
            lGlassProgressWindowDot.setValue(40);
            assertTrue(lGlassProgressWindowDot.isVisible());
            lJFrame.dispose();
        });
    }

    @Test
    public void theGlassProgressBarIsLarge() {
        JProgressBar lJProgressBar = new JProgressBar();
        lJProgressBar.setUI(new ProgressBarLargeGlass1UI());
        lJProgressBar.setValue(50);
        // The preferred size of 360 by 120 comes from the UI, not from JProgressBar.
        assertEquals(360, lJProgressBar.getPreferredSize().width);
        assertEquals(120, lJProgressBar.getPreferredSize().height);
        assertTrue(count(paint(lJProgressBar), Color.WHITE) > 0);

        // the glow strips stay within the bar, painted here on a wider image
        BufferedImage lWider = new BufferedImage(400, 120, BufferedImage.TYPE_INT_ARGB);
        lJProgressBar.getUI().paint(lWider.getGraphics(), lJProgressBar);
        // The earlier paint sized the bar to 360 pixels wide, so x=380 lies 20 pixels past its
        // right edge. That pixel must stay fully transparent.
        assertEquals(0, new Color(lWider.getRGB(380, 60), true).getAlpha());
        // an indeterminate bar at 0 draws its (blinking) line
        lJProgressBar.setValue(0);
        BufferedImage lEmpty = paint(lJProgressBar);
        lJProgressBar.setIndeterminate(true);
        // The indeterminate bar at value 0 must differ in at least one pixel from the determinate
        // one.
        assertFalse(same(lEmpty, paint(lJProgressBar)));
    }

    /**
     * Returns false at the first differing pixel. aOther must be at least as large as aImage,
     * otherwise getRGB throws for coordinates out of range.
     */
    private static boolean same(BufferedImage aImage, BufferedImage aOther) {
        for (int x = 0; x < aImage.getWidth(); x++) for (int y = 0; y < aImage.getHeight(); y++) if (aImage.getRGB(x, y) != aOther.getRGB(x, y)) return false;
        return true;
    }

    private static BufferedImage paint(JComponent aJComponent) {
        // A component that is not in a container has size 0 by 0. A BufferedImage with width or
        // height 0 throws IllegalArgumentException, so the preferred size is applied first.
        aJComponent.setSize(aJComponent.getPreferredSize());
        // With ARGB, pixels that are never painted keep alpha 0, which the transparency checks
        // rely on.
        BufferedImage lImage = new BufferedImage(aJComponent.getWidth(), aJComponent.getHeight(), BufferedImage.TYPE_INT_ARGB);
        aJComponent.paint(lImage.getGraphics());
        return lImage;
    }

    private static int countReddish(BufferedImage aImage) {
        int lCount = 0;
        for (int x = 0; x < aImage.getWidth(); x++) for (int y = 0; y < aImage.getHeight(); y++) {
            Color lColor = new Color(aImage.getRGB(x, y), true);
            // A pixel counts only if it is not fully transparent and its red exceeds green by more
            // than 50. For example, (200,100,100) counts because 200 > 150, while (180,140,140)
            // does not because 180 < 190.
            if (lColor.getAlpha() > 0 && lColor.getRed() > lColor.getGreen() + 50) lCount++;
        }
        return lCount;
    }

    private static int count(BufferedImage aImage, Color aColor) {
        int lCount = 0;
        // Compares the full ARGB value, so a white pixel counts only when it is fully opaque.
        for (int x = 0; x < aImage.getWidth(); x++) for (int y = 0; y < aImage.getHeight(); y++) if (aImage.getRGB(x, y) == aColor.getRGB()) lCount++;
        return lCount;
    }
}
