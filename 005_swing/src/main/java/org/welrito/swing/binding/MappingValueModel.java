/*
 * Presents a value model that stores map keys as one that holds the mapped values. Reads look the
 * inner key up in the map, writes search the map for the entry holding the given value and store
 * its key. The inner model's change events are translated the same way and re-fired to this
 * wrapper's own listeners. With {1="One", 2="Two"}, an inner change from 1 to 2 reaches listeners
 * as "One" -> "Two", and setValue("Two") stores 2.
 */
package org.welrito.swing.binding;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class MappingValueModel extends ValueModelWrapper {

    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
    private static final Logger log4j = Logger.getLogger(MappingValueModel.class.getName());
	
    // -------------------------------------------------------------------------
	//	construction
	// -------------------------------------------------------------------------

	public MappingValueModel(ValueModel valueModel, Map map) {
		super(valueModel);
		iMap = map;
		
	    // setup our own value change wiring
		valueModel.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Listeners of this wrapper live in iPCS, so they only hear these translated
				// events; a key missing from the map is reported as null.
				Object lOld = iMap.get(evt.getOldValue());
				Object lNew = iMap.get(evt.getNewValue());
				if (log4j.isDebugEnabled()){log4j.debug("Property changed: " + evt.getPropertyName() + "/" + lOld + "->" + lNew);}
				iPCS.firePropertyChange(evt.getPropertyName(), lOld, lNew);
			}
		});
	}
	private Map iMap;
	
    // -------------------------------------------------------------------------
	//	Value repository
	// -------------------------------------------------------------------------
	
	@Override
	public Object getValue() {
		// get the object from the underlying value model
		Object lValue = getValueModel().getValue();
		
		// ask for the value
		Object lValue2 = iMap.get(lValue);
        // A key with no map entry reads as null, just as in the translated events.
        if (log4j.isDebugEnabled()){log4j.debug("getValue: " + lValue + "->" + lValue2);}
        
        // done
        return lValue2;
	}

	@Override
	public void setValue(Object value) {
		// The reverse lookup is a linear scan over the map; a value no entry holds throws
		// IllegalArgumentException before the inner model is touched, which a ValueModelIAEPopup
		// wrapping this model would show as an error dialog.
		Object lKey = findKeyForValue(value);

        // set the value
		if (log4j.isDebugEnabled()){log4j.debug("getValue: " + value + "->" + lKey);}
		getValueModel().setValue(lKey);
	}
	
	// --------------------------------------------------------------------------------------------
	// Properties changes 
	// --------------------------------------------------------------------------------------------
	@Override
	public void addValueChangeListener(PropertyChangeListener x) {
		// Overriding both registration methods also redirects the inherited
		// addPropertyChangeListener and removePropertyChangeListener, since those delegate here.
		iPCS.addPropertyChangeListener(x);
	}

	@Override
	public void removeValueChangeListener(PropertyChangeListener x) {
		iPCS.removePropertyChangeListener(x);
	}

	PropertyChangeSupport iPCS = new PropertyChangeSupport(this);
	
	// --------------------------------------------------------------------------------------------
	//	Support
	// --------------------------------------------------------------------------------------------

	private Object findKeyForValue(Object value)
	{
		// search the key for the value
		Iterator lIter = iMap.entrySet().iterator();
		while (lIter.hasNext())
		{
			Map.Entry lEntry = (Map.Entry)lIter.next();
			if (log4j.isDebugEnabled()){log4j.debug("findKey: " + value + " == " + lEntry.getValue());}
			// A null value matches only a null entry value. When several keys map to equal values,
			// the first one in the map's iteration order wins.
			if (value == null ? lEntry.getValue() == null : value.equals(lEntry.getValue()))
			{
				return lEntry.getKey();
			}
		}
        throw new IllegalArgumentException("value '" + value + "' not found in map");
	}

}
