package org.welrito.swing;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a dummy class for providing swing style events too a panel, not it is not
 * bound to any component, that must be fired manually. Very simple, but it works.
 */
public class JPanelWithEvent {
    
    // ===========================================================================
    // Event listeners
    // ===========================================================================

    /**
     * Method that interested objects may implement to get notified
     */
    public interface EventListener {
    	
    	/** the event that occured */
    	public void eventOccured();
    }

    /**
     * Registers a listener, unless it is already registered
     */
    public void addEventListener(EventListener e) {
        // Duplicates are detected with equals, so a listener registered twice is still notified
        // only once per fire.
        if (!iEventListeners.contains(e)) {
        	iEventListeners.add(e);
        }
    }

    /**
     * Unregisters a listener
     */
    public void removeEventListener(EventListener e) {
    	// Removing a listener that was never registered has no effect.
    	iEventListeners.remove(e);
    }

	/** list of all event listeners */
	private List iEventListeners = new ArrayList();

	// ===========================================================================
	// Event notification
	// ===========================================================================

    /**
     * Method to fire events
     * @param eventId the id of the event, not passed on to the listeners
     */
    protected void fireEventListeners(int eventId) {
        // call the listeners
        for (int i=0; i<iEventListeners.size(); i++) {
            ((EventListener) iEventListeners.get(i)).eventOccured();
        }
    }

}
