/*
 * Adapter that EclipseLink calls as a DescriptorEventListener. It passes each descriptor event on
 * to the entity object that the event carries, through the EclipselinkEntityEventListener
 * interface. It keeps no state, so one instance can serve the descriptors of many entity classes;
 * EclipselinkUtil.installEventListenerRouter registers it per class. Each entity whose descriptor
 * gets this router must implement the interface, or the cast throws ClassCastException.
 */
package nl.zenvaro.util.jpa;

import java.util.Vector;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventListener;
import org.eclipse.persistence.descriptors.DescriptorEventManager;

public class EclipselinkDescriptorEventListenerRouter implements
        DescriptorEventListener {

    /**
     * One no-argument callback per EclipseLink descriptor event. Entities receive only the call,
     * not the DescriptorEvent, so the row, the query and the change set are not available to them.
     */
    public interface EclipselinkEntityEventListener {
        public boolean isOverriddenEvent(Vector arguments);

        public void postBuild();

        public void postClone();

        public void postRefresh();

        public void preInsert();

        public void aboutToInsert();

        public void postInsert();

        public void prePersist();

        public void preUpdate();

        public void preUpdateWithChanges();

        public void aboutToUpdate();

        public void postUpdate();

        public void preWrite();

        public void postWrite();

        public void postMerge();

        public void preDelete();

        public void aboutToDelete();

        public void postDelete();

        public void preRemove();
    }

    public boolean isOverriddenEvent(DescriptorEvent descriptorEvent, Vector arguments) {
        return ((EclipselinkEntityEventListener) descriptorEvent.getObject()).isOverriddenEvent(arguments);
    }

    @Override
    public boolean isOverriddenEvent(DescriptorEvent descriptorEvent, java.util.List<DescriptorEventManager> arguments) {
        return ((EclipselinkEntityEventListener) descriptorEvent.getObject()).isOverriddenEvent(new Vector(arguments));
    }

    /**
     * Raised after EclipseLink builds an object from a database row. AbstractBeanEclipselink
     * reacts by marking itself as read from storage and recording load-time values while its
     * change gate is raised.
     */
    @Override
    public void postBuild(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postBuild();
    }

    @Override
    public void postClone(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postClone();
    }

    @Override
    public void postRefresh(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postRefresh();
    }

    @Override
    public void preInsert(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preInsert();
    }

    @Override
    public void aboutToInsert(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).aboutToInsert();
    }

    @Override
    public void postInsert(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postInsert();
    }

    @Override
    public void prePersist(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).prePersist();
    }

    @Override
    public void preUpdate(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preUpdate();
    }

    /**
     * EclipseLink raises this only for objects that have changes, so the update hooks in
     * AbstractBeanEclipselink run here rather than in preUpdate.
     */
    @Override
    public void preUpdateWithChanges(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preUpdateWithChanges();
    }

    @Override
    public void aboutToUpdate(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).aboutToUpdate();
    }

    /**
     * AbstractBeanEclipselink responds by counting a data change and clearing its dirty flag, as
     * it does for postInsert.
     */
    @Override
    public void postUpdate(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postUpdate();
    }

    @Override
    public void preWrite(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preWrite();
    }

    @Override
    public void postWrite(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postWrite();
    }

    @Override
    public void postMerge(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postMerge();
    }

    @Override
    public void preDelete(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preDelete();
    }

    @Override
    public void aboutToDelete(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).aboutToDelete();
    }

    /**
     * preDelete and postDelete drive the entity's remove hooks. preRemove and the other callbacks
     * that are empty on the entity are still forwarded, so subclasses can override them.
     */
    @Override
    public void postDelete(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).postDelete();
    }

    @Override
    public void preRemove(DescriptorEvent descriptorEvent) {
        ((EclipselinkEntityEventListener) descriptorEvent.getObject()).preRemove();
    }
}
