/*
 * Animates a component's border by cycling through an array of borders on a background thread.
 * start() launches one daemon thread that posts each border to the event thread with
 * SwingUtilities.invokeLater, sleeps the delay, advances the shared index, and repeats until the
 * duration elapses or stop() raises the ThreadUtil stop flag. On exit the index returns to 0 and
 * the first entry is applied again, so the first array entry is the resting look. The alert
 * factories build two-entry arrays of a transparent and a colored line border with a 500 ms delay.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * Note: This class is NOT thread safe; the borders should be
 * started and stopped from the same thread.
 */
public class CyclingBorders {

    /**
     * The version of this sourcecode
     */
    public static final String SOURCECODE_VERSION = "$Revision: 1.13 $";

    /**
     * Logger
     */
    static Logger log4j = Logger.getLogger(CyclingBorders.class.getName());

    // ================================================================================
    //
    // Constructor
    //
    // --------------------------------------------------------------------------------

    public CyclingBorders(final JComponent aJComponent, final Border[] aBorders, final int aDelay, final int aDuration) {
        super();
        
        // The component must be set before the borders, because setBorders applies the first
        // border at once only when a component is already present; swapping these calls would
        // leave the component without its starting border until the thread runs.
        setJComponent(aJComponent);
        setBorders(aBorders);
        setDelay(aDelay);
        setDuration(aDuration);        
    }


    // ================================================================================
    //
    // Property JComponent
    //
    // --------------------------------------------------------------------------------

    /**
     * Property JComponent
     */
	public void setJComponent(final JComponent aArg) {
		iJComponent = aArg;
	}
    public JComponent getJComponent() {
    	return iJComponent;
    }
    private JComponent iJComponent = null;

    
    // ================================================================================
    //
    // Property Borders
    //
    // --------------------------------------------------------------------------------

    /**
     * Property Borders
     */
    public void setBorders(final Border[] aArg) {
    	iBorders = aArg;
    	// Replacing the array restarts the cycle at its first entry; the array needs at least one
    	// entry, since iBorders[0] is read as soon as a component is set.
    	iIndex = 0;
        if (log4j.isDebugEnabled()) log4j.debug("Setting border to " + iIndex);
    	if (iJComponent != null && iBorders != null) iJComponent.setBorder(iBorders[iIndex]);
    }
    public Border[] getBorders() {
    	return iBorders;
    }
    private Border[] iBorders = null;
    /**
     * Position in iBorders of the border being shown; setBorders resets it from the caller's
     * thread while the animator thread advances and resets it.
     */
    private int iIndex;
    

    // ================================================================================
    //
    // Property Delay
    //
    // --------------------------------------------------------------------------------

    /**
     * Property Delay
     */
	public void setDelay(final int aArg) {
		iDelay = aArg;
	}
    public int getDelay() {
    	return iDelay;
    }
    private int iDelay = 0;

    
    // ================================================================================
    //
    // Property Duration
    //
    // --------------------------------------------------------------------------------

    /**
     * Property Duration
     */
	public void setDuration(final int aArg) {
		iDuration = aArg;
	}
    public int getDuration() {
    	return iDuration;
    }
    /**
     * Total run time in milliseconds; 0 means the cycle runs until stop() is called.
     */
    private int iDuration = 0;
    
    
    // ================================================================================
    //
    // Animation
    //
    // --------------------------------------------------------------------------------   
    public CyclingBorders start() {
        // Only one animator thread runs per instance, so calling start() while it runs does
        // nothing. Because run() clears iAnimator on exit, start() can be called again afterwards.
        if (iAnimator != null && iAnimator.isAlive()) return this;
        iAnimator = new Thread(new CyclingBordersThread());
        // Daemon, so a running animation does not keep the JVM alive once the other threads end.
        iAnimator.setDaemon(true);
        iAnimator.start();
        return this;
    }
    public CyclingBorders stop() {
    	// The loop only checks the flag after its sleep, so up to one delay may pass before the
    	// resting border returns.
    	ThreadUtil.setStopFlag(iAnimator, true);
    	return this;
    }
    private class CyclingBordersThread implements Runnable {
        public void run() {
            long lStartTime = System.currentTimeMillis();
            // Example: with delay 500 and duration 2000, borders are posted at about 0, 500, 1000
            // and 1500 ms; a two-entry array thus alternates twice before the exit border.
            while (
            		(ThreadUtil.getStopFlag() == false)
            		&&
	            	(CyclingBorders.this.getDuration() == 0 || (System.currentTimeMillis() - lStartTime) < CyclingBorders.this.getDuration())
                ) {
            	if (log4j.isDebugEnabled()) log4j.debug("Setting border " + iIndex + "(" + ((iBorders == null) ? "null" : "" + iBorders[iIndex]) + ") on " + iJComponent);
            	// Border changes go through invokeLater so that the Swing component is changed on
            	// the event thread; this thread only sleeps and counts.
            	if (iJComponent != null && iBorders != null) SwingUtilities.invokeLater(new Runnable() { public void run() { iJComponent.setBorder(iBorders[iIndex]); } });
                ThreadUtil.sleep(getDelay());
                iIndex++;
                // Wrap around: with two borders the index runs 0, 1, 0, 1; a null array keeps it
                // at 0.
                if (iBorders == null || iIndex >= iBorders.length) iIndex = 0;
                if (log4j.isDebugEnabled()) log4j.debug("Dutation " + (System.currentTimeMillis() - lStartTime) + " > " + getDuration());
            }
        	// The first entry is the border left on the component: alert ends on the transparent
        	// line, alert2 on the colored one.
        	iIndex = 0;
            if (log4j.isDebugEnabled()) log4j.debug("Setting exit border to " + iIndex);
        	if (iJComponent != null && iBorders != null) SwingUtilities.invokeLater(new Runnable() { public void run() { iJComponent.setBorder(iBorders[iIndex]); } });
            // Clearing the reference lets a later start() create a new thread.
            iAnimator = null;
        }
    }
    private Thread iAnimator = null;
    

    // ================================================================================
    //
    // Static Methods
    //
    // --------------------------------------------------------------------------------
    public static Border TRANSPARENT_LINE_1 = BorderFactory.createLineBorder(new Color(0, 0, 0, 0));
    /**
     * Blinks aColor every 500 ms with no time limit by alternating with TRANSPARENT_LINE_1, a
     * one-pixel line in a fully transparent color, so the insets, and thus the component's size,
     * stay the same.
     */
    public static CyclingBorders alert(JComponent aJComponent, Color aColor) {
    	return new CyclingBorders(aJComponent, new Border[] {TRANSPARENT_LINE_1, BorderFactory.createLineBorder(aColor)}, 500, 0);
    }
    public static CyclingBorders alert(JComponent aJComponent, Color aColor, int aDuration) {
    	return new CyclingBorders(aJComponent, new Border[] {TRANSPARENT_LINE_1, BorderFactory.createLineBorder(aColor)}, 500, aDuration);
    }
    /**
     * Same as alert with a duration, but with the colored line first, so the component keeps the
     * colored line once the duration ends.
     */
    public static CyclingBorders alert2(JComponent aJComponent, Color aColor, int aDuration) {
    	return new CyclingBorders(aJComponent, new Border[] {BorderFactory.createLineBorder(aColor), TRANSPARENT_LINE_1}, 500, aDuration);
    }
    /**
     * Demo: after 5 seconds the endless red alert is stopped, and the 3000 ms cycle, finished by
     * then with iAnimator cleared, is started again.
     */
    public static void main(String[] args) {

        JPanel lContainer = new JPanelWithBackground();
        lContainer.setLayout(new FlowLayout());
        
        JLabel lJLabel = null;
        lJLabel = new JLabel("testing");
        CyclingBorders lCyclingBorders1 = alert(lJLabel, Color.RED).start();
        lContainer.add(lJLabel);

        lJLabel = new JLabel("testing");
        alert(lJLabel, Color.ORANGE).start();
        lContainer.add(lJLabel);

        lJLabel = new JLabel("testing");
        alert(lJLabel, Color.GREEN, 2000).start();
        lContainer.add(lJLabel);

        lJLabel = new JLabel("testing");
        alert2(lJLabel, Color.BLUE, 2000).start();
        lContainer.add(lJLabel);

        lJLabel = new JLabel("testing");
        CyclingBorders lCyclingBorders2 = new CyclingBorders(lJLabel, new Border[] {BorderFactory.createLineBorder(Color.RED), BorderFactory.createLineBorder(new Color(0, 0, 0, 0))}, 100, 3000).start();
        lContainer.add(lJLabel);

        lJLabel = new JLabel("testing");
        new CyclingBorders(lJLabel, new Border[] {BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createBevelBorder(BevelBorder.RAISED)}, 500, 0).start();
        lContainer.add(lJLabel);
        
        // frame containg the construction
        final JFrame lJFrame = new JFrame();
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        lJFrame.getContentPane().setLayout(new FlowLayout());
        lJFrame.getContentPane().add(lContainer, BorderLayout.CENTER);
        lJFrame.pack();
        lJFrame.setLocation(300, 300);
        lJFrame.setVisible(true);
        
        // sleep
        ThreadUtil.sleep(5000);
        
        // stop first
        lCyclingBorders1.stop();
        
        // restart second
        lCyclingBorders2.start();
    }

}
