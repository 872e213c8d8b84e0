/*
 * Turns a component's raw focus events into 0 (lost) and 1 (gained) notifications. A loss is
 * ignored when it is temporary, when focus leaves for no window of this application, when it goes
 * to a popup menu, or when it goes to a window owned by the component's own window. Repeated equal
 * states are dropped, so listeners see only alternating changes.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Reports only the real focus changes of a component: a permanent loss to another component gives
 * state 0, a gain state 1. Temporary losses (window deactivation, popups) and repeated equal
 * states are not reported.
 */
public class FocusInterpreter implements FocusListener {

	public FocusInterpreter(Component aComponent) {
		iComponent = aComponent;
		aComponent.addFocusListener(this);
	}
	private Component iComponent = null;
	/**
	 * -1 means nothing has been reported yet, so the first gain or loss is always passed on.
	 */
	private int iState = -1;
	private List<FocusInterpreterListener> iListeners = new ArrayList<FocusInterpreterListener>();

	public void addFocusListener(FocusInterpreterListener aListener) { iListeners.add(aListener); }

	public void focusGained(FocusEvent e) {
		fire(1);
	}

	public void focusLost(FocusEvent e) {
		Component lOpposite = e.getOppositeComponent();
		Window lOwnWindow = javax.swing.SwingUtilities.getWindowAncestor(iComponent);
		// An opposite of null, such as focus going to another application, leaves lOtherWindow
		// null, and the check below then ignores the loss.
		Window lOtherWindow = (lOpposite == null ? null : javax.swing.SwingUtilities.getWindowAncestor(lOpposite));
		// temporary losses, popup menus and popup windows owned by this window are no real loss
		if (e.isTemporary() || lOtherWindow == null || javax.swing.SwingUtilities.getAncestorOfClass(JPopupMenu.class, lOpposite) != null
		 || (lOtherWindow != lOwnWindow && lOtherWindow.getOwner() == lOwnWindow)) {
			return;
		}
		fire(0);
	}

	private void fire(int aState) {
		if (aState == iState) return;
		iState = aState;
		FocusInterpreterEvent lEvent = new FocusInterpreterEvent(aState);
		// Listeners are called on a copy of the list, so one may add another listener during the
		// callback without breaking the loop.
		for (FocusInterpreterListener lListener : new ArrayList<FocusInterpreterListener>(iListeners)) lListener.focusChanged(lEvent);
	}

	public interface FocusInterpreterListener {
		void focusChanged(FocusInterpreterEvent evt);
	}

	public static class FocusInterpreterEvent {
		public FocusInterpreterEvent(int aState) { iState = aState; }
		private int iState;
		/** 0 = lost, 1 = gained */
		public int getState() { return iState; }
	}
}
