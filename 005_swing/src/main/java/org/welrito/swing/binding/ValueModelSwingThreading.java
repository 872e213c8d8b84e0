package org.welrito.swing.binding;

import com.jgoodies.binding.value.ValueModel;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Invokes the value change listeners on the swing thread
 */
public class ValueModelSwingThreading extends ValueModelWrapper {
    
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
    private static final Logger log4j = Logger.getLogger(ValueModelSwingThreading.class.getName());
    
    public ValueModelSwingThreading(ValueModel valueModel) {
        super(valueModel);
    }
    
    /**
     * Only listeners are moved to the event dispatch thread. setValue and getValue still run on
     * the caller's thread.
     */
    @Override
    public void addValueChangeListener(PropertyChangeListener x) {
        // we to create a wrapper around the property change listener that will take care of executing the property change
        // listener on the Swing thread
        ValueChangeThreader lValueChangeThreader = new ValueChangeThreader(x);
        // Keyed by the caller's listener, so removeValueChangeListener can find the wrapper that
        // was actually registered.
        iValueChangeThreaders.put(x, lValueChangeThreader);
        super.addValueChangeListener(lValueChangeThreader);
    }
    
    @Override
    public void removeValueChangeListener(PropertyChangeListener x) {
        // find the property change listener and remove it instead of the property change listener that was given
        if (iValueChangeThreaders.containsKey(x)) {
            // A listener that was never added here is ignored.
            super.removeValueChangeListener(iValueChangeThreaders.get(x));
        }
        // not needed but lets clean up too
        iValueChangeThreaders.remove(x);
    }
    
    // map between property change listeners and threaders - this is to be able to remove the correct property change listener
    private Map<PropertyChangeListener, ValueChangeThreader> iValueChangeThreaders = new HashMap<PropertyChangeListener, ValueChangeThreader>();
    
    class ValueChangeThreader implements PropertyChangeListener {
        public ValueChangeThreader(PropertyChangeListener propertyChangeListener) {
            iPropertyChangeListener = propertyChangeListener;
        }
        public PropertyChangeListener iPropertyChangeListener = null;        
        public void propertyChange(final PropertyChangeEvent evt) {
            // Off the event dispatch thread, the calling thread blocks until the listener has
            // finished on the event dispatch thread.
            if (EventQueue.isDispatchThread()) {
                // invoke the wrapped listener now
                iPropertyChangeListener.propertyChange(evt);
            } else {
                // invoke the wrapped listener now, but do it on the Swing thread
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            iPropertyChangeListener.propertyChange(evt);
                        }
                    });
                } catch (InvocationTargetException e) {
                    // Checked exceptions from invokeAndWait are rethrown unchecked, so
                    // value-change notification can fail with a RuntimeException.
                    throw new RuntimeException(e);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
