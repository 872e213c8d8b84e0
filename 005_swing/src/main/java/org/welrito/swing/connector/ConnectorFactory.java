/*
 * Hands out one shared factory that picks a connector by the component's class. Only JTextField is
 * handled here; for any other component, or null, connect returns null.
 */
package org.welrito.swing.connector;

import java.awt.Component;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ConnectorFactory {
	public static final String SOURCECODE_VERSION = "$Revision: 1.6 $";

	// the logger
	static Logger log4j = Logger.getLogger(ConnectorFactory.class.getName());
	
	// singleton
	private static final ConnectorFactory factory = new ConnectorFactory();
	public static ConnectorFactory getInstance() {
		return factory;
	}

	//-------------------------------------------------------------------------------------
	
	public Connector connect(Component component, Object model) {
		// Uses the component's own name as the property name, so the component must be named after
		// a model property.
		return connect(component, component.getName(), model);
	}
	
	public Connector connect(Component component, String name, Object model) {
	    Connector lConnector = null;
	    // A JTextField gets a JTextFieldConnector, which validates, connects and copies the model
	    // value while it is being constructed.
	    if (component instanceof JTextField)
	    	lConnector = new JTextFieldConnector((JTextField)component, name, model);
	    return lConnector;
	}

	//-------------------------------------------------------------------------------------
	
	public static void main(String[] args) {
	}

}
