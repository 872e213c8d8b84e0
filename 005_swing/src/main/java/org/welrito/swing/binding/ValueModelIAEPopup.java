/*
 * Decorates a value model so that an IllegalArgumentException raised while setting a value is
 * shown to the user in an error dialog instead of propagating. Reads and listener registration
 * pass straight to the inner model; only setValue changes behavior.
 */
package org.welrito.swing.binding;

import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

// bindings, that shows JOPtionPane with the message of the IllegalArgumentException if one occurs
public class ValueModelIAEPopup extends ValueModelWrapper {

    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.8 $";
    private static final Logger log4j = Logger.getLogger(ValueModelIAEPopup.class.getName());
    
    // -------------------------------------------------------------------------
	//	construction
	// -------------------------------------------------------------------------

    public ValueModelIAEPopup(ValueModel valueModel, Component component) {
        super(valueModel);
        setComponent(component);
    }
    
    // -------------------------------------------------------------------------
	//	properties
	// -------------------------------------------------------------------------
    
    public Component getComponent() {
        return iComponent;
    }
    
    public void setComponent(Component value) {
        // May be null; a dialog then falls back to whichever component holds keyboard focus.
        iComponent = value;
    }

    private Component iComponent = null;
    
    // -------------------------------------------------------------------------
	//	setValue override
	// -------------------------------------------------------------------------
    
    @Override
    public void setValue(Object value) {
        try {
        	if (log4j.isDebugEnabled()){log4j.debug("setValue=" + value);}
            getValueModel().setValue(value);
        } catch (RuntimeException e) {
            // take the deepest cause and only handle it if it is an IAE
            Throwable t = e;
            // Only the deepest cause decides: a RuntimeException wrapping an
            // IllegalArgumentException shows a dialog, and so does a NumberFormatException, which
            // is a subclass, while an IllegalArgumentException caused by a NullPointerException is
            // rethrown.
            while (t.getCause() != null) {
                t = t.getCause();
            }
            if (t instanceof IllegalArgumentException) {
                if (log4j.isDebugEnabled()){log4j.debug(ExceptionUtil.describe(t));} 
                Component lComponent = getComponent();
                if (lComponent == null) {
                    lComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();                
                }
                // The modal dialog is shown on the calling thread, and afterwards the caller
                // returns normally, with no sign that the value was rejected.
                JOptionPane.showMessageDialog(lComponent, 
                    ExceptionUtil.determineDisplayableMessage(t),  
                    "ERROR", 
                    JOptionPane.ERROR_MESSAGE);
            } else {
                // we don't catch that
                throw e;
            }
        }
    }
    
}
