package nl.zenvaro.util.listeners;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.SoftReference;

/**
 * SoftPropertyChangeListener allows for dynamic registration by using a soft reference. 
 * So, register this class (or better: a subclass) as a generic PropertyChangeListener, pass 
 * the actual listener-object to the SoftPropertyChangeListener and of course pass 
 * the unregister-action, which is executed as soon as the actual listener-object 
 * has been removed by the garbage collector.
 */
public class SoftPropertyChangeListener implements PropertyChangeListener {

    /**
     * Only a soft reference to the listener is held, so the listener may be collected once nothing
     * else refers to it.
     */
    public SoftPropertyChangeListener(final PropertyChangeListener actualListener, final UnregisterAction unregister) {
        iReference = new SoftReference<PropertyChangeListener>(actualListener);
        iUnregister = unregister;
    }

    private volatile SoftReference<PropertyChangeListener> iReference = null;
    private volatile UnregisterAction iUnregister = null;

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (iReference == null) {
            unregister();
            return;
        }
        PropertyChangeListener lPropertyChangeListener = iReference.get();
        if (lPropertyChangeListener == null) {
            unregister();
            return;
        }
        lPropertyChangeListener.propertyChange(evt);
    }

    /**
     * The fields are nulled so the unregister action runs at most once per instance.
     */
    private void unregister() {
        if (iUnregister != null) {
            iUnregister.unregister();
        }
        iReference = null;
        iUnregister = null;
    }

    public interface UnregisterAction {

        void unregister();
    }
}
