/*
 * Binds a JTextField to a String property of a model. Construction goes through AbstractConnector:
 * validate also checks that the property type is String, connect adds a focus listener and a
 * document listener, and the model value is copied into the field. When the field loses focus its
 * text is written back to the model. main builds a small frame with a field bound to TestModel's
 * name property.
 */
package org.welrito.swing.connector;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.welrito.swing.SwingEventDispatcher;

public class JTextFieldConnector
extends AbstractConnector {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.8 $";

	// the logger
	static Logger log4j = Logger.getLogger(JTextFieldConnector.class.getName());
	
	// constructor
    public JTextFieldConnector() {
    	// Only the logger is set; the component, name and model must still be given through the
    	// setters.
    	super(log4j);
    }
	
	// constructor
    public JTextFieldConnector(JTextField component, String name, Object model) {
    	// The superclass constructor runs validate, connect and copyModelToComponent before this
    	// constructor's body.
    	super(log4j, component, name, model);
    }
    
    //-------------------------------------------------
    
    public JTextField getJTextField() {
    	return (JTextField)super.getComponent();
    }
    public void setJTextField(JTextField value) {
    	super.setComponent(value);
    }
    
    //-------------------------------------------------
    
	public void validate() {
		super.validate();
		// The type is compared by identity, so any property type other than exactly String fails.
		// This runs inside the superclass constructor, where that class's propertyUtilsBean field
		// is already initialised.
		if (getPropertyType() != String.class) throw new ConnectorException("property '" + getName() + "' in " + getModel().getClass().getName() + " is not of String, as expected by JTextField"); 
	}
	
	//-------------------------------------------------
	
    // connect
	@Override
    public void connect() {
		// The super constructor calls connect before the field initialisers run, so the listeners are made here.
		if (focusListener == null) {
			// These two fields have no initialisers, so the values set during the superclass
			// constructor survive it. Giving them "= null" would wipe the listeners after
			// construction, and disconnect could no longer remove the focus listener.
			documentListener = newDocumentListener();
			focusListener = newFocusListener();
		}

		// focus listener for when the connected field has lost focus
		if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "adding focusListener");
		// connect does not check whether it is already connected, so each call registers the
		// listeners again.
		getJTextField().addFocusListener(focusListener);

		// document listener to detect changes in the field the moment they are made
		if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "adding documentListener");
		// The listener is attached to the field's current Document; a Document set on the field
		// later would not carry it.
		getJTextField().getDocument().addDocumentListener(documentListener);
    }	
    
    private DocumentListener documentListener;
    /**
     * These document callbacks only print the event kind; they don't move any value.
     */
    private DocumentListener newDocumentListener() { return new DocumentListener() {
		public void changedUpdate(DocumentEvent e) { System.err.println("changedUpdate"); }
		public void insertUpdate(DocumentEvent e) { System.err.println("insertUpdate"); }
		public void removeUpdate(DocumentEvent e) { System.err.println("removeUpdate"); }
    }; }
    
    // focus listener
    private FocusListener focusListener;
    private FocusListener newFocusListener() { return new FocusListener() {
		public void focusGained(FocusEvent e) { System.err.println("focusGained"); }
		public void focusLost(FocusEvent e) { 
			System.err.println("focusLost"); 
			if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "connected component has lost focus");
			// Losing focus is the only trigger here that writes the field's text to the model.
			copyComponentToModel();
		}
    }; }
    
    // property change listener
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "model issued a property change");
			getJTextField().setText((String)evt.getNewValue());
		}
    };
    
    //-------------------------------------------------
    
	// disconnect
    @Override
    public void disconnect() {
		// focus listener
		if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "removing focusListener");
		// Removes the focus listener, which stops the write-back on focus loss.
		getJTextField().removeFocusListener(focusListener);
    }	
    
    //-------------------------------------------------

	// do copy
    @Override
	public void copyModelToComponent() {
			// The cast holds because validate has already required a String property.
			String lValue = (String)getProperty();
			if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "copy model to component, value='" + lValue + "'");
			getJTextField().setText(lValue);
	}
	
	//-------------------------------------------------

	// do copy
    @Override
    public void copyComponentToModel() {
    		// The text is written as it stands, without trimming or conversion.
    		String lValue = getJTextField().getText();
			if (log4j.isDebugEnabled()) log4j.debug(generateLogPrefix() + "copy component to model, value='" + lValue + "'");
			setProperty(lValue);
    }
     
	//-------------------------------------------------------------------------------------

	public static void main(String[] args) {
		Test t = new Test();
		t.test();
	}
	
	//-------------------------------------------------------------------------------------

	public static class Test {
		public void test() {
			JFrame lJFrame = new JFrame();
			lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			lJFrame.getRootPane().setLayout(new FlowLayout());
			
			JTextField lJTextField = new JTextField("text assigned when creating the textfield");
			lJFrame.getRootPane().add(lJTextField);
			
			// The connector isn't kept in a variable; the binding lives on through the listeners
			// it added to the field.
			new JTextFieldConnector(lJTextField, "name", new TestModel());
			
			FocusListener focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) { System.err.println("focusGained"); }
				public void focusLost(FocusEvent e) { System.err.println("focusLost"); }
		    };
		    lJTextField.addFocusListener(focusListener);
			
			lJFrame.getRootPane().add(SwingEventDispatcher.wrap(new JButton("change model"), "change", this));
			lJFrame.pack();
			lJFrame.setVisible(true);
		}
		
		// Test
		public void change_click(ActionEvent e, Map v) {
			System.out.println("change_click");
		}
	}
	
	//-------------------------------------------------------------------------------------
	
	public static class TestModel {

		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		public void addPropertyChangeListener(PropertyChangeListener pcl) { pcs.addPropertyChangeListener(pcl); }
		public void removePropertyChangeListener(PropertyChangeListener pcl) { pcs.removePropertyChangeListener(pcl); }
		   
		/**
		 * The getter and setter make "name" a readable and writable String property, so validate
		 * passes and this value shows in the field at start.
		 */
		private String name = "the initial value of the property in the model";
		public String getName() { 
			if (log4j.isDebugEnabled()) log4j.debug("getName=" + name);
			return name;
		}
		public void setName(String value) { 
			name = value; 
			if (log4j.isDebugEnabled()) log4j.debug("setName=" + value);
		}
		
	}
}
