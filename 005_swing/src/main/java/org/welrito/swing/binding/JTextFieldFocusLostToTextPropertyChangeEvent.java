/*
 * Turns focus loss on a JTextField or JTextArea into a bound "text" property change. Constructing
 * the adapter registers it as the component's focus listener. focusGained remembers the text,
 * focusLost fires a change from that snapshot to the current text, and setText fires one right
 * away. Events carry the text component, not this adapter, as their source.
 */
package org.welrito.swing.binding;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

// adapter for JTextField and JTextArea that fires a text property change event on focus lost
public class JTextFieldFocusLostToTextPropertyChangeEvent implements FocusListener {
    // -------------------------------------------------------------------------
	//	Global Fields
	// -------------------------------------------------------------------------
    
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
    private static final Logger log4j = Logger.getLogger(JTextFieldFocusLostToTextPropertyChangeEvent.class.getName());

    // -------------------------------------------------------------------------
	//	Construction
	// -------------------------------------------------------------------------
    
    public JTextFieldFocusLostToTextPropertyChangeEvent(javax.swing.JTextField jtextField) {
		init(jtextField);
    }
    private javax.swing.text.JTextComponent iJTextComponent = null;

    public JTextFieldFocusLostToTextPropertyChangeEvent(javax.swing.JTextArea jtextAera) {
		init(jtextAera);
    }
    
    private void init(javax.swing.text.JTextComponent jtextComponent) {
		iJTextComponent = jtextComponent;
		pcs = new PropertyChangeSupport(iJTextComponent);
		iJTextComponent.addFocusListener(this);
    }

    // -------------------------------------------------------------------------
	//	Accessing
	// -------------------------------------------------------------------------
    
    public String getText() {
        return iJTextComponent.getText();
    }
    
    public void setText(String value) {
        if (log4j.isDebugEnabled()){log4j.debug("setText [" + iJTextComponent.hashCode() + "] " + value);}
		String lOldValue = getText();
        iJTextComponent.setText(value);
		// Old and new values are both read from the component, so listeners see the text exactly
		// as the component holds it after setText.
		firePropertyChange("text", lOldValue, getText());
    }
    
    // -------------------------------------------------------------------------
	//	Business
	// -------------------------------------------------------------------------

    public void focusGained(FocusEvent e) {
		// Snapshot taken on each focus gain; it becomes the old value of the next focus-lost
		// event.
		iText = iJTextComponent.getText();
    }
    private String iText = null;
    
    public void focusLost(FocusEvent e) {
        if (log4j.isDebugEnabled()){log4j.debug("focusLost [" + iJTextComponent.hashCode() + "]");}
		// PropertyChangeSupport fires nothing when old and new text are equal and non-null, so
		// leaving an unedited field is silent; gaining focus on "abc", typing "abd" and leaving
		// fires "abc" -> "abd". Without an earlier focus gain the old value is null, so an event
		// fires.
		firePropertyChange("text", iText, iJTextComponent.getText());
    }

	// -------------------------------------------------------------------------
	//	Property change support
	// -------------------------------------------------------------------------
    
	PropertyChangeSupport pcs = null;
	
	public void addPropertyChangeListener(PropertyChangeListener x) {
		pcs.addPropertyChangeListener(x);
        if (log4j.isDebugEnabled()){log4j.debug("addPropertyChangeListener [" + iJTextComponent.hashCode() + "]=" + x);}
	}
	public void removePropertyChangeListener(PropertyChangeListener x) {
		pcs.removePropertyChangeListener(x);
        if (log4j.isDebugEnabled()){log4j.debug("removePropertyChangeListener [" + iJTextComponent.hashCode() + "]=" + x);}
	}

	public void addPropertyChangeListener(String n, PropertyChangeListener x) {
		pcs.addPropertyChangeListener(n, x);
        if (log4j.isDebugEnabled()){log4j.debug("addPropertyChangeListener2 [" + iJTextComponent.hashCode() + "]=" + x);}
	}
	public void removePropertyChangeListener(String n, PropertyChangeListener x) {
		pcs.removePropertyChangeListener(n, x);
        if (log4j.isDebugEnabled()){log4j.debug("removePropertyChangeListener2 [" + iJTextComponent.hashCode() + "]=" + x);}
	}

	private void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (log4j.isDebugEnabled()){log4j.debug("firePropertyChange [" + iJTextComponent.hashCode() + "] " + name + ": " + oldValue + " -> " + newValue);}
		// Listeners registered for all properties and those registered for "text" both receive
		// this event.
		pcs.firePropertyChange(name, oldValue, newValue);
	}
	
}
