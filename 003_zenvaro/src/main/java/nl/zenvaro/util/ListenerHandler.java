/*
 * Keeps listeners of one type in a copy-on-write list and passes an event to each one through the
 * subclass's fire.
 */
package nl.zenvaro.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners of one kind and fires an event to each; a subclass tells how one listener is called.
 */
public abstract class ListenerHandler<L, E> {

    /** Registered listeners; they are added on one thread and fired on another */
    private final CopyOnWriteArrayList<L> iListeners = new CopyOnWriteArrayList<L>();

    public void add(L pListener) {
        // Adding the same listener twice makes it fire twice per event.
        iListeners.add(pListener);
    }

    /** Calls fire for each listener in turn */
    public void fireIndividually(E pEvent) {
        // Listeners are called in the order in which they were added; an exception from one stops
        // the rest.
        for (L lListener : iListeners) {
            fire(lListener, pEvent);
        }
    }

    /** Passes the event to one listener */
    public abstract void fire(L pListener, E pEvent);
}
