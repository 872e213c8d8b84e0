package nl.zenvaro.util;

import java.beans.PropertyChangeListener;

/**
 * Handles changes to properties.  A propertychangeprovider should fire a property change event whenever
 * one of its properties changes.
 */

public interface PropertyChangeProvider {

    /**
     * Return the property change listeners for this propertychangeprovider.
     *
     * @return The array of property change listeners, or empty if there are none.
     */
    PropertyChangeListener[] getPropertyChangeListeners();

    /**
     * Add a property change listener.
     *
     * @param listener the new property change listener.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Remove a propertychangelistener.
     *
     * @param listener The property change listener to remove
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Get the current property change listeners to which events
     * will be sent for the property propertyName.
     *
     * @param propertyName The property name to get listeners for
     * @return The array of property change listeners listening for this propertyName
     */
    PropertyChangeListener[] getPropertyChangeListeners(String propertyName);

    /**
     * Add a property change listener for the particular property name specified.
     *
     * @param propertyName The property name to add a listener for
     * @param listener the listener to add
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Remove a propertychange listener for the particular property name specified.
     *
     * @param propertyName The property name to remove a listener for
     * @param listener the listener to remove
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

}
