/*
 * Delays and merges bursts of action events: each incoming event is stored and restarts a one-shot
 * Swing Timer, and only when the delay passes with no new event does the wrapped listener receive
 * the last stored event, which is then cleared. For example, with a 500 ms delay and events at 0,
 * 200 and 400 ms, the listener is called once at about 900 ms with the 400 ms event.
 */
package org.welrito.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class DelayedActionEvent implements ActionListener {
	
	// ================================================================================
	// 
	// Constructor
	// 
	// --------------------------------------------------------------------------------	
	public DelayedActionEvent(ActionListener aActionListener) {
		this(500, aActionListener);
	}
	public DelayedActionEvent(int aDelay, ActionListener aActionListener) {
		// The timer is created first because setDelay writes to it.
		setupTimer(aDelay);
		setDelay(aDelay);
		setActionListener(aActionListener);
	}
	
	
	// ================================================================================
	// 
	// Property delay
	// 
	// --------------------------------------------------------------------------------	
	public int getDelay() { return iTimer.getDelay(); }
	// restart() waits the initial delay, so both are set
	public void setDelay(int aValue) { iTimer.setDelay(aValue); iTimer.setInitialDelay(aValue); }
	

	// ================================================================================
	// 
	// Property ActionListener
	// 
	// --------------------------------------------------------------------------------	
	public ActionListener getActionListener() { return iActionListener; } 
	public void setActionListener(ActionListener aValue) { iActionListener = aValue; }
	private ActionListener iActionListener = null;
	
	
	// ================================================================================
	// 
	// Property ActionEvent
	// 
	// --------------------------------------------------------------------------------	
	public ActionEvent getActionEvent() { return iActionEvent; } 
	public void setActionEvent(ActionEvent aValue) { iActionEvent = aValue; }
	private ActionEvent iActionEvent = null;
	

	// ================================================================================
	// 
	// ActionListener Methods
	// 
	// --------------------------------------------------------------------------------	
	public void actionPerformed(ActionEvent e) {
		setActionEvent(e);
		// restart() cancels any pending firing and waits the full delay again.
		restartTimer();
	}

	
	// ================================================================================
	// 
	// Timer
	// 
	// --------------------------------------------------------------------------------	
	private void setupTimer(int aInitialDelay) {
		iTimer = new Timer(aInitialDelay, new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) {
			// Skips the call when no listener is set or the event was already delivered; the Swing
			// Timer runs this on the event thread.
			if (getActionListener() != null && getActionEvent() != null) {
				getActionListener().actionPerformed(getActionEvent());
				setActionEvent(null);
			}
		}});
		// One shot, so each burst leads to at most one call.
		iTimer.setRepeats(false);
	}
	private volatile Timer iTimer = null;

    private void restartTimer() {
        iTimer.restart();
    }
    
}
