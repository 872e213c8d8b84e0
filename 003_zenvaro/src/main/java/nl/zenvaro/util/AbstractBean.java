package nl.zenvaro.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import nl.zenvaro.util.property.Property;

/**
 * This class is the abstract root of all our beans.<br/>
 * All beans must have a no argument constructor. To expose properties to end users, all
 * implementing classes will need setters and getters or boolean method. Simple type
 * properties and relationships to one will have these via template setters and getters. 
 */
@MappedSuperclass
public abstract class AbstractBean<T> implements PropertyChangeProvider, Property.PropertyBean, Serializable
{
    // --------------------------------------------------------------------------------------------

    /**
     * Returns true, if this beans has any listener for property change events.
     */
    synchronized public boolean hasPropertyChangeListeners()
    {
        // The support object is created lazily, so null means no listener was ever added and the
        // answer is false.
        return iPropertyChangeSupport != null && iPropertyChangeSupport.getPropertyChangeListeners().length > 0;
    }

    /**
     * Returns true, if this beans has a listener for property change events for a particular property.
     */
    synchronized public boolean hasPropertyChangeListeners(String property)
    {
        return iPropertyChangeSupport != null && iPropertyChangeSupport.hasListeners(property);
    }

    /**
     * Returns all current property change listeners.
     */
    @Override
    public PropertyChangeListener[] getPropertyChangeListeners()
    {
        // Returns an empty array instead of null when no listener was ever added, so callers can
        // iterate without a check.
        if (iPropertyChangeSupport == null)
            return new PropertyChangeListener[] { };
        return iPropertyChangeSupport.getPropertyChangeListeners();
    }

    /**
     * Adds a listener for property change events.
     */
    @Override
    synchronized public void addPropertyChangeListener(PropertyChangeListener o)
    {
        // Lazy creation happens under the bean's lock, so two concurrent first registrations
        // cannot each create their own support object and lose a listener.
        if (iPropertyChangeSupport == null)
            iPropertyChangeSupport = new PropertyChangeSupport(this);

        iPropertyChangeSupport.addPropertyChangeListener(o);
    }

    /**
     * Removes a listener for property change events.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener o)
    {
        // Removing before any add is a no-op; this method is not synchronized, so it relies on the
        // field being volatile to see a support object created by another thread.
        if (iPropertyChangeSupport == null)
            return;

        iPropertyChangeSupport.removePropertyChangeListener(o);
    }

    /**
     * Returns all current property change listeners to a particular property.
     */
    @Override
    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName)
    {
        if (iPropertyChangeSupport == null) 
            return new PropertyChangeListener[] { };
        
        return iPropertyChangeSupport.getPropertyChangeListeners(propertyName);
    }

    /**
     * Adds a listener for property change events for a particular property.
     */
    @Override
    synchronized public void addPropertyChangeListener(String propertyName, PropertyChangeListener o)
    {
        if (iPropertyChangeSupport == null)
            iPropertyChangeSupport = new PropertyChangeSupport(this);

        iPropertyChangeSupport.addPropertyChangeListener(propertyName, o);
    }

    /**
     * Removes a listener for property change events for a particular property.
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener o)
    {
        if (iPropertyChangeSupport == null)
            return;

        iPropertyChangeSupport.removePropertyChangeListener(propertyName, o);
    }

    public void firePropertyChange(String name, Object before, Object after)
    {
        // Equal values, including both null, fire no event. Use firePropertyChangeActual to force
        // a notification regardless.
        if (ObjectUtil.equals(before, after))
            return;

        firePropertyChangeActual(name, before, after);
    }

    protected void firePropertyChangeActual(String name, Object before, Object after)
    {
        // Without listeners no event object is built at all.
        if (iPropertyChangeSupport == null)
            return;

        iPropertyChangeSupport.firePropertyChange(name, before, after);
    }

    /**
     * Transient for both serialization and persistence, so listeners never travel with the bean.
     * After deserialization the field is null and is recreated on the next add.
     */
    @Transient
    private transient volatile PropertyChangeSupport iPropertyChangeSupport = null;

    // ----------------------------------------------------------------------------------------

    /**
     * Returns true, if this beans has any listener for vetoable change events.
     */
    synchronized public boolean hasVetoableChangeListeners()
    {
        return iVetoableChangeSupport != null && iVetoableChangeSupport.getVetoableChangeListeners().length > 0;
    }

    /**
     * Returns true, if this beans has a listener for vetoable change events for a particular property.
     */
    synchronized public boolean hasVetoableChangeListeners(String property)
    {
        return iVetoableChangeSupport != null && iVetoableChangeSupport.hasListeners(property);
    }

    /**
     * Adds a listener for vetoable change events.
     */
    synchronized public void addVetoableChangeListener(VetoableChangeListener o)
    {
        if (iVetoableChangeSupport == null)
            iVetoableChangeSupport = new VetoableChangeSupport(this);

        iVetoableChangeSupport.addVetoableChangeListener(o);
    }

    /**
     * Removes a listener for vetoable change events.
     */
    public void removeVetoableChangeListener(VetoableChangeListener o)
    {
        if (iVetoableChangeSupport == null)
            return;

        iVetoableChangeSupport.removeVetoableChangeListener(o);
    }

    /**
     * Adds a listener for vetoable change events for a particular property.
     */
    synchronized public void addVetoableChangeListener(String property, VetoableChangeListener o)
    {
        if (iVetoableChangeSupport == null)
            iVetoableChangeSupport = new VetoableChangeSupport(this);

        iVetoableChangeSupport.addVetoableChangeListener(property, o);
    }

    /**
     * Removes a listener for vetoable change events for a particular property.
     */
    public void removeVetoableChangeListener(String property, VetoableChangeListener o)
    {
        if (iVetoableChangeSupport == null)
            return;

        iVetoableChangeSupport.removeVetoableChangeListener(property, o);
    }

    /**
     * Calls the listeners for vetoable change, if an only if the
     * property has changed its value.
     * 
     * @param name Name of property.
     * @param before Value before change.
     * @param after Value after change.
     */
    public void fireVetoableChange(String name, Object before, Object after)
    {
        // Both null or equal values skip the veto round entirely.
        if (ObjectUtil.equals(before, after))
            return;

        fireVetoableChangeActual(name, before, after);
    }

    /**
     * Calls the listeners for vetoable change without any checking
     * as to whether something has actually changed.
     * 
     * @param name Name of property.
     * @param before Value before change.
     * @param after Value after change.
     */
    protected void fireVetoableChangeActual(String name, Object before, Object after)
    {
        if (iVetoableChangeSupport == null)
            return;

        try {
            iVetoableChangeSupport.fireVetoableChange(name, before, after);
        } catch (PropertyVetoException e) {
            // The checked veto is rethrown unchecked, so setters calling this need no throws
            // clause. The caller's change should be made only after this call returns.
            throw new IllegalArgumentException("Vetoed:" + e.getMessage(), e);
        }
    }

    @Transient
    private transient volatile VetoableChangeSupport iVetoableChangeSupport = null;

    // ----------------------------------------------------------------------------------------

    @Transient
    private transient volatile List<Property> iProperties = null;
    
    @Override
    public void addProperty(Property p)
    {
        // Created lazily on the first add. Adding and removing are not synchronized, unlike
        // listener registration.
        if (iProperties == null)
            iProperties = new ArrayList<Property>();
        iProperties.add(p);
    }

    @Override
    public void removeProperty(Property p)
    {
        if (iProperties == null)
            return;
        // Removes only the first occurrence if the same property was added twice.
        iProperties.remove(p);
    }
}
