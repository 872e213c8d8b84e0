/*
 * Base decorator for JGoodies value models: each ValueModel method forwards to the wrapped model,
 * and subclasses override only what they change. The property-listener methods route through
 * addValueChangeListener and removeValueChangeListener, so a subclass that overrides those two
 * handles both kinds of registration.
 */
package org.welrito.swing.binding;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeListener;

public class ValueModelWrapper implements ValueModel {

    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";
    
    // -------------------------------------------------------------------------
	//	construction
	// -------------------------------------------------------------------------

    public ValueModelWrapper(ValueModel valueModel) {
        setValueModel(valueModel);
    }
    
    // -------------------------------------------------------------------------
	//	properties
	// -------------------------------------------------------------------------
    
    public ValueModel getValueModel() {
        return iValueModel;
    }
    
    /**
     * Swapping the inner model does not move listeners already registered on the previous one.
     */
    public void setValueModel(ValueModel value) {
        iValueModel = value;
    }

    private ValueModel iValueModel = null;
    
    // -------------------------------------------------------------------------
	//	forward methods
	// -------------------------------------------------------------------------
    
    public Object getValue() {
        // With a null inner model every forwarding method throws NullPointerException.
        return getValueModel().getValue();
    }

    public void setValue(Object value) {
        getValueModel().setValue(value);
    }

    public void addValueChangeListener(java.beans.PropertyChangeListener x) {
        getValueModel().addValueChangeListener(x);
    }
    
    public void removeValueChangeListener(java.beans.PropertyChangeListener x) {
        getValueModel().removeValueChangeListener(x);
    }
    
    // --------------------------------------------------------------------------------------------
	// Properties changes 
	// --------------------------------------------------------------------------------------------
	public void addPropertyChangeListener(PropertyChangeListener x) {
		addValueChangeListener(x);
	}

	public void removePropertyChangeListener(PropertyChangeListener x) {
		removeValueChangeListener(x);
	}
	
}
