/*
 * Animates a card switch with a Transition object. Both components are captured as images, and the
 * returned component's constructor starts a daemon thread. That thread moves a progress value from
 * 0 to 1 over the set duration, queues a repaint about every 20 ms, and finally tells the
 * listener. paintComponent hands both images and the latest progress to the transition.
 */
package org.welrito.swing.cardlayout;

import com.bric.image.transition.Transition;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import nl.zenvaro.util.ThreadUtil;

import org.welrito.swing.SwingUtilities;

public class Transition2DAnimation
implements Animation {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";

	/**
	 * The transition does all the drawing; this class only supplies the images and the progress.
	 */
	public Transition2DAnimation(Transition transition) {
		iTransition = transition;
	}
	private Transition iTransition;

	//------------------------------------------------------------------------
	
	@Override
	public boolean handlesVisibility() {
		return false;
	}

	@Override
	public void setAnimationDuration(int duration) {
		iDuration = duration;
	}
	private int iDuration;

	@Override
	public void setDirection(boolean direction) {
		iDirection = direction;
	}
	private boolean iDirection;

	//------------------------------------------------------------------------
	
	@Override
	public Component animate(Component oldComponent, Component newComponent, AnimationListener listener) {
		this.listener = listener;
		this.firstImage = SwingUtilities.createImageFromComponent(oldComponent);
		this.secondImage = SwingUtilities.createImageFromComponent(newComponent);
		// The panel starts its timing thread as soon as it is constructed, so the transition's
		// clock starts here, not when the panel is first shown.
		return new SpecialPanel();
	}
	private AnimationListener listener = null;
	
	//------------------------------------------------------------------------
	
	// BufferedImages for flipping
	BufferedImage firstImage;
	BufferedImage secondImage;
	
	//------------------------------------------------------------------------
	
	// the component that paints the transition
	class SpecialPanel extends JComponent {

		public SpecialPanel() {
			// repaints the panel
			final Runnable repaint = new Runnable() {
				public void run() {
					SpecialPanel.this.repaint();
					SpecialPanel.this.getToolkit().sync();
				}
			};
			
			Thread lThread = new Thread(new Runnable() {
				public void run() {
					long lStarttime = System.currentTimeMillis();
					float lProgress = 0;
					while(lProgress < 1) {
						long lTimePassed = System.currentTimeMillis() - lStarttime;
						// Progress is elapsed time over duration: with 500 ms, 250 ms gives 0.5,
						// and anything past 500 ms is clamped to 1, which ends the loop after a
						// last repaint. With a duration of 0 the float division gives infinity or
						// NaN, and the loop ends after one pass.
						lProgress = ((float)lTimePassed) / iDuration;
						if (lProgress > 1) {
							lProgress = 1;
						}
						SpecialPanel.this.iProgress = lProgress;
						
						// update GUI
						SwingUtilities.invokeLater(repaint);
						
						// sleep a bit
						ThreadUtil.sleep(20);
					}
					
					// The listener is queued only after the loop ends, which comes after the final
					// repaint request.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							listener.animationFinished();
						}});
				}});
			// The thread name carries the transition's class name, so these threads can be told
			// apart.
			lThread.setName(lThread.getName() + " - CardLayout " + Transition2DAnimation.class.getSimpleName() + ": " + iTransition.getClass().getSimpleName());
			lThread.setPriority(Thread.NORM_PRIORITY + 1);
			// As a daemon thread it can't keep the JVM running.
			lThread.setDaemon(true);
			lThread.start();
		}
		
		// progress
		private float iProgress = 0;
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
	        // The transition receives both snapshots and the progress last written by the timing
	        // thread.
	        iTransition.paint((Graphics2D)g, firstImage, secondImage, iProgress);
		}
	}

}
