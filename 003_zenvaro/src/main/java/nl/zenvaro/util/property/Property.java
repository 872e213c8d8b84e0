package nl.zenvaro.util.property;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.persistence.Transient;

import nl.zenvaro.util.ObjectUtil;

/**
* A Property object is a wrapper for a value, having extended capabilities
* like notifications.
*
* @param <T> wrapped type
*/
public class Property<T>  {

	/**
	 * Plain field; set does not fire any change or veto events, so callers must call the fire
	 * methods themselves.
	 */
	private T t;

   	public Property() {
	}

   	public Property(String pName) {
		this.setName(pName);
	}

   	public Property(String pName, PropertyBean pBean) {
		this.setName(pName);
		this.setBean(pBean);
	}

   /* *****************************************************************************
	* Access methods
	*/
	public T get() {
		return this.t;
	}

	public void set(T value) {
		this.t = value;
	}

	/**
 	* <p>Programmatic name of the property. It does not need to be
 	* unique over the whole set of all relevant Properties. Uniqueness
 	* within the containing <code>PropertyBean</code> is sufficient.</p>
	 */
	public String getName() {
		return iName;
	}

	public void setName(String pValue) {
		iName = pValue;
	}

	public Property<T> withName(String pValue) {
		this.setName(pValue);
		return this;
	}



	/** Name of the Property that should preferably be unique over the
	* the whole set of all relevant <code>Property</code> objects.
	* It should be unique within the containing <code>PropertyBean</code>.
	* This property is not flagged as being persistent.
	*/
	private volatile String iName = null;


	/** PropertyBean containing this Property. */
	public PropertyBean getBean() {
		return iBean;
	}

	/**
	 * Deregisters from the old bean before registering with the new one, so the property is never
	 * listed in two beans. Passing the current bean removes and then re-adds it. Passing null only
	 * detaches.
	 */
	public void setBean(PropertyBean pValue) {
		if (iBean != null) {
			iBean.removeProperty(this);
		}
		iBean = pValue;
		if (iBean != null) {
			iBean.addProperty(this);
		}
	}

	public Property<T>  withBean(PropertyBean pValue) {
		this.setBean(pValue);
		return this;
	}

	/** PropertyBean containing this Property. */
	private volatile PropertyBean iBean = null;


	/* *****************************************************************************
	 * Event handling
	 */

	/**
	 * <p>Returns the PropertyChange listeners registered on this Property;
	 * an empty array if none were ever added.</p>
	 *
	 * @return PropertyChangeListeners
	 */
	public PropertyChangeListener[] getPropertyChangeListeners() {
		// Returns an empty array rather than null when no listener was ever added.
		if (iPropertyChangeSupport == null) {
			return new PropertyChangeListener[0];
		} else {
			return iPropertyChangeSupport.getPropertyChangeListeners();
		}
	}

	/*
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener o) {
		// Created lazily. The method is synchronized so two threads adding the first listener do
		// not each create a support object and lose one listener.
		if (iPropertyChangeSupport == null) {
			iPropertyChangeSupport = new PropertyChangeSupport(this);
		}
		iPropertyChangeSupport.addPropertyChangeListener(o);
	}

	/*
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener o) {
		// No support object means no listeners were ever added, so there is nothing to remove.
		if (iPropertyChangeSupport == null) {
			return;
		}
		iPropertyChangeSupport.removePropertyChangeListener(o);
	}

	/*
	 * @see java.beans.PropertyChangeSupport#firePropertyChange(java.lang.String,java.lang.Object,java.lang.Object)
	 */
	public void firePropertyChange(String pPropertyName, Object before, Object after) {
		// Do not notify listeners if there is no real change.
		if (ObjectUtil.equals(before, after))
			return;

		// Without registered listeners there is nobody to notify.
		if (iPropertyChangeSupport == null) {
			return;
		}

		iPropertyChangeSupport.firePropertyChange(pPropertyName, before, after);

	}

	/** This transient data is not a persistent field. */
	@Transient
	transient private volatile PropertyChangeSupport iPropertyChangeSupport = null;

	
	/**
	 * <p>Object to handle event registration and notification of any and all
	 * VetoableChange listeners for this object. All methods should propagate
	 * to this object. This transient data is not a persistent field.</p>
	 */

	/*
	 * @see java.beans.VetoableChangeSupport#addVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public synchronized void addVetoableChangeListener(VetoableChangeListener o) {
		if (iVetoableChangeSupport == null) {
			iVetoableChangeSupport = new VetoableChangeSupport(this);
		}
		iVetoableChangeSupport.addVetoableChangeListener(o);
	}

	/*
	 * @see java.beans.VetoableChangeSupport#removeVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public void removeVetoableChangeListener(VetoableChangeListener o) {
		if (iVetoableChangeSupport == null) {
			return;
		}
		iVetoableChangeSupport.removeVetoableChangeListener(o);
	}

	/*
	 * @see java.beans.VetoableChangeSupport#fireVetoableChange(java.lang.String,java.lang.Object,java.lang.Object)
	 * @throws IllegalArgumentException if the change is rejected
	 */
	public void fireVetoableChange(String pPropertyName, Object before, Object after) {
		// Do not notify listeners if there is no real change.
		if (ObjectUtil.equals(before, after))
			return;

		if (iVetoableChangeSupport == null) {
			return;
		}

		// The checked PropertyVetoException becomes an unchecked IllegalArgumentException, so
		// callers need no throws clause. The original veto is kept as the cause.
		try {
			iVetoableChangeSupport.fireVetoableChange(pPropertyName, before, after);
		}
		catch (PropertyVetoException pve) {
			throw new IllegalArgumentException("Value vetoed: " + pve.getMessage(),pve);
		}
	}

	/** This transient data is not a persistent field. */
	@Transient
	transient private volatile VetoableChangeSupport iVetoableChangeSupport = null;

	/**
	 * Implemented by owners so that setBean can keep the bean's set of properties in step with
	 * each property's bean reference.
	 */
	public interface PropertyBean {
		public void addProperty(Property pProperty);
		public void removeProperty(Property pProperty);
	}
}
