/*
 * Binds one named property of a model object to a Swing component. The full constructor stores
 * component, name and model, then calls validate, connect and copyModelToComponent in that order.
 * Subclasses add listeners in connect and move values in the copy methods. They read and write the
 * property by name through PropertyUtilsBean with getProperty, setProperty and getPropertyType.
 * Reflective failures are logged and rethrown as ConnectorException.
 */
package org.welrito.swing.connector;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import nl.zenvaro.util.reflection.PropertyUtilsBean;

import org.apache.log4j.Logger;

public abstract class AbstractConnector
implements Connector {
	public static final String SOURCECODE_VERSION = "$Revision: 1.6 $";

	// the logger
	Logger iLog4j = Logger.getLogger(AbstractConnector.class.getName());

	//-------------------------------------------------
	
	// constructor sets the logger
    public AbstractConnector(Logger log4j) {
    	// Only sets the logger; nothing is validated or connected here.
    	iLog4j = log4j;
    }
	
	// constructor
    public AbstractConnector(Logger log4j, Component component, String name, Object model) {
    	// The logger must be set first because every setter logs through it; a null logger would
    	// fail in the first setter.
    	iLog4j = log4j;
    	setComponent(component);
    	setName(name);
    	setModel(model);

    	// initialise
    	validate();
    	connect();
    	copyModelToComponent();
    }
    
    //-------------------------------------------------
    
	// Component property
	private Component component;
	public Component getComponent() {
		return this.component;
	}
	public void setComponent(Component value) {
		this.component = value;
		if (iLog4j.isDebugEnabled()) iLog4j.debug("setComponent=" + value);
	}
	
	//-------------------------------------------------
	
	// Property name
	private String name;
	public String getName() {
		return this.name;
	}
	public void setName(String value) {
		this.name = value;
		if (iLog4j.isDebugEnabled()) iLog4j.debug("setName=" + value);	
	}
	
	//-------------------------------------------------
	
	// Model property
	private Object model;
	public Object getModel() {
		return this.model;
	}
	public void setModel(Object value) {
		this.model = value;
		if (iLog4j.isDebugEnabled()) iLog4j.debug("setModel=" + value);	
	}
	
	//-------------------------------------------------
	
	// validate
	public void validate() {
		// The checks run in this order, so the first null among component, name and model decides
		// the message.
		if (getComponent() == null) throw new ConnectorException("component is null, no component specified?");
		if (getName() == null) throw new ConnectorException("property name is null, no property specified?");
		if (getModel() == null) throw new ConnectorException("model is null, no model specified?");
	}
	
	//-------------------------------------------------
	
	// connect
	public abstract void connect();

	// disconnect
	public abstract void disconnect();
	
	//-------------------------------------------------
	
	public abstract void copyModelToComponent();
    public abstract void copyComponentToModel();
	
	//-------------------------------------------------
	
	// helper
	private PropertyUtilsBean propertyUtilsBean = new PropertyUtilsBean();
	/**
	 * Reads the property given by getName from the model through PropertyUtilsBean. Each
	 * reflective failure, and any NullPointerException on the way, is logged and rethrown as
	 * ConnectorException with its cause kept.
	 */
	public Object getProperty() {
		try {
			return propertyUtilsBean.getProperty(getModel(), getName());
		} catch (NoSuchMethodException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (IllegalAccessException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (InvocationTargetException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (NullPointerException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		}
	}	

	// helper
	public void setProperty(Object value) {
		try {
			// Writes value into the named property; failures are logged and wrapped in the same
			// way as in getProperty.
			propertyUtilsBean.setProperty(getModel(), getName(), value);
		} catch (NoSuchMethodException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (IllegalAccessException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (InvocationTargetException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		} catch (NullPointerException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property value '" + getName() + "' in " + getModel().getClass().getName(), e);
		}
	}	
	
	// helper
	public Class getPropertyType() {
		try {
			// The type comes from the property descriptor rather than the current value, so it is
			// known even when the value is null.
			Class lClass = propertyUtilsBean.getPropertyDescriptor(getModel(), getName()).getPropertyType();
			if (iLog4j.isDebugEnabled()) {
				iLog4j.debug("property '" + getName() + "' in " + getModel().getClass().getName() + " has type " + lClass.getName());
			}
			return lClass;
		} catch (NoSuchMethodException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property type", e);
		} catch (IllegalAccessException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property type", e);
		} catch (InvocationTargetException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property type", e);
		} catch (NullPointerException e) {
			iLog4j.error(e);
			throw new ConnectorException("could not read the property type", e);
		}		
	}	
	
	//-------------------------------------------------
	
	protected String generateLogPrefix() {
        // Example: the model class com.x.Person, the name "name" and an unnamed
        // javax.swing.JTextField give "com.x.Person.name/JTextField.<no name>: ". A class name
        // without a dot gives lastIndexOf of -1 and so keeps the whole name.
        return getModel().getClass().getName() + "." + getName() + "/" + getComponent().getClass().getName().substring(getComponent().getClass().getName().lastIndexOf('.') + 1) + "." + (getComponent().getName() == null ? "<no name>" : getComponent().getName()) + ": ";
	}
}
