/*
 * Drives a record navigator over one entity class. Every action runs inside busy, which marks the
 * model busy and calls permissionsChanged before and after. Every move goes through setEntity,
 * which calls entityChanged. Moves ask allowEntityChange first, while delete asks allowDelete.
 * Without a filter, the steps query the database in primary key order from the current key; with a
 * filter they step through the list by index. Failures inside busy reach the caller as runtime
 * exceptions, except in doSave, which turns them into a status message.
 */
package org.welrito.swing.jpa;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;
import nl.zenvaro.util.jpa.EntityManagerFinder;
import nl.zenvaro.util.jpa.JpaUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.StatusBar;

/**
 * State and actions of a record navigator over one entity class: the current entity; new, load, save and delete;
 * quick search; first, previous, next and last in primary key order, or through a filter list. Each move asks every
 * listener's allowEntityChange first and then tells them entityChanged. The entity manager comes from
 * EntityManagerFinder; the database work runs on the caller's thread.
 */
public class JpaObjectNavigatorModel<T> {
    private static final Logger log4j = Log4jUtil.createLogger();

    public JpaObjectNavigatorModel(Class<T> entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields) {
        iEntityClass = entityClass;
        iPkName = pkName;
        iPkGetMethodName = pkGetMethodName;
        iAlternateQuicksearchFields = (alternateQuicksearchFields == null ? new String[0] : alternateQuicksearchFields);
        Entity lEntity = entityClass.getAnnotation(Entity.class);
        // The @Entity name, when given, is the name JPQL queries must use; otherwise the simple
        // class name is.
        iEntityName = (lEntity != null && lEntity.name().length() > 0 ? lEntity.name() : entityClass.getSimpleName());
    }
    private final Class<T> iEntityClass;
    private final String iEntityName;
    private final String iPkName;
    private final String iPkGetMethodName;
    private final String[] iAlternateQuicksearchFields;
    private T iEntity = null;
    /**
     * null means not filtering; iFilterIndex is the current position in the list, and -1 when none
     * has been chosen.
     */
    private List<T> iFilter = null;
    private int iFilterIndex = -1;
    private boolean iBusy = false;

    public Class getEntityClass() {
        return iEntityClass;
    }

    // *******************************************************************************************
    // ACTIONS
    // *******************************************************************************************

    public void doNew() {
        if (!allowEntityChange()) return;
        // Needs a no-argument constructor; busy wraps the reflective exceptions in a
        // RuntimeException.
        busy(() -> setEntity(iEntityClass.getDeclaredConstructor().newInstance()));
    }

    /** reads the current entity again, discarding its changes */
    public void doLoad() {
        // An unsaved entity has no key to read back, so there is nothing to reload.
        if (iEntity == null || getPk(iEntity) == null) return;
        busy(() -> {
            // Clearing detaches every managed entity, so find reads the row from the database
            // instead of returning the changed instance still held in the persistence context.
            getEntityManager().clear();
            setEntity(getEntityManager().find(iEntityClass, getPk(iEntity)));
        });
    }

    /** persists or merges the current entity; false (and an ERROR status) when that fails */
    public boolean doSave() {
        // There is no allowEntityChange check here; the entity returned by the merge becomes the
        // current one. Runtime exceptions, and checked ones wrapped by busy, both end in the
        // catch.
        try {
            busy(() -> setEntity((T)JpaUtil.mergeImmediately(getEntityManager(), iEntity)));
            return true;
        }
        catch (RuntimeException e) {
            log4j.warn("save failed", e);
            fireStatusMessage(new StatusMessage<T>(StatusMessage.Type.ERROR, e.getLocalizedMessage(), e));
            return false;
        }
    }

    /** removes the current entity when all listeners allow it, then goes to the next, previous or a new one */
    public void doDelete() {
        if (iEntity == null) return;
        for (JpaObjectNavigatorListener<T> lListener : listeners()) {
            if (!lListener.allowDelete(iEntity)) return;
        }
        busy(() -> {
            // The neighbours are found before removing, as both queries compare against the
            // current entity's key. The next record in key order is preferred, and the previous
            // one is used when deleting the last record. An unsaved entity or an active filter
            // skips the queries.
            T lNeighbour = (getPk(iEntity) == null || iFilter != null ? null : neighbour(">", "asc"));
            if (lNeighbour == null && getPk(iEntity) != null && iFilter == null) lNeighbour = neighbour("<", "desc");
            if (getPk(iEntity) != null) JpaUtil.removeImmediately(getEntityManager(), iEntity);
            if (iFilter != null) {
                int lIdx = iFilter.indexOf(iEntity);
                if (lIdx >= 0) iFilter.remove(lIdx);
                // Example: deleting position 2 of a three-entity filter leaves two, and min(2, 1)
                // gives 1, the new last one. Deleting position 0 gives min(0, 1) = 0, the entity
                // that followed. An emptied list gives -1, so there is no neighbour. An entity not
                // in the list keeps the old index, clamped to the new size.
                iFilterIndex = Math.min(lIdx >= 0 ? lIdx : iFilterIndex, iFilter.size() - 1);
                lNeighbour = (iFilterIndex >= 0 ? iFilter.get(iFilterIndex) : null);
            }
            // With no neighbour, a fresh entity is shown rather than none.
            setEntity(lNeighbour != null ? lNeighbour : iEntityClass.getDeclaredConstructor().newInstance());
        });
    }

    /** goes to the entity with the text as primary key, else the first with the text in an alternate field */
    public void doQuickSearch(String text) {
        if (!allowEntityChange()) return;
        busy(() -> {
            T lFound = null;
            // The text is converted to the return type of the key getter; when that gives null,
            // the key lookup is skipped.
            Object lPk = StringUtil.convertStringToStandardTypes(text, iEntityClass.getMethod(iPkGetMethodName).getReturnType());
            if (lPk != null) lFound = getEntityManager().find(iEntityClass, lPk);
            // Each alternate field is tried in order with an equality query on the raw text,
            // stopping at the first hit.
            for (int i = 0; lFound == null && i < iAlternateQuicksearchFields.length; i++) {
                Query lQuery = getEntityManager().createQuery("select e from " + iEntityName + " e where e." + iAlternateQuicksearchFields[i] + " = :v");
                lFound = (T)JpaUtil.getSingleResultOrNull(lQuery.setParameter("v", text));
            }
            // Thrown inside busy, so it reaches the caller after the busy state has been reset.
            if (lFound == null) throw new NoResultException(Internationalization.get().translate(JpaObjectNavigatorModel.class, "NotFound"));
            setEntity(lFound);
        });
    }

    public void doFirst() {
        // First and last pass no comparison, so their query starts at the very beginning or end of
        // the key order.
        step(-2, null, "asc");
    }

    public void doPrevious() {
        step(-1, "<", "desc");
    }

    public void doNext() {
        step(1, ">", "asc");
    }

    public void doLast() {
        step(2, null, "desc");
    }

    public void doGoto(T entity) {
        if (!allowEntityChange()) return;
        // An entity outside the filter leaves the filter index where it was.
        if (iFilter != null && iFilter.contains(entity)) iFilterIndex = iFilter.indexOf(entity);
        setEntity(entity);
    }

    public void doGoto(int filterIndex) {
        // An index out of range, or equal to the current one, returns without asking the listeners
        // or telling the user.
        if (iFilter == null || filterIndex < 0 || filterIndex >= iFilter.size() || filterIndex == iFilterIndex) return;
        if (!allowEntityChange()) return;
        iFilterIndex = filterIndex;
        setEntity(iFilter.get(filterIndex));
    }

    /** navigates through the list from now on, starting at current; null ends the filtering */
    public void doFilter(List<T> filter, T current) {
        boolean lWasFiltering = isFiltering();
        iFilter = filter;
        // The index is reset before filterChanged, so listeners see no current position in the new
        // list.
        iFilterIndex = -1;
        for (JpaObjectNavigatorListener<T> lListener : listeners()) lListener.filterChanged((List<Object>)(List)filter);
        // Goes to the position of current, or to 0 when it is not in the list (indexOf gives -1,
        // which max raises to 0). If a listener refuses the change, the filter stays set with
        // index -1.
        if (filter != null && filter.size() > 0) doGoto(Math.max(0, filter.indexOf(current)));
        // PropertyChangeSupport fires only when the old and new values differ, so switching from
        // one filter to another sends no event.
        iPropertyChangeSupport.firePropertyChange("filtering", lWasFiltering, isFiltering());
        firePermissionsChanged();
    }

    /** pDirection -2 first, -1 previous, 1 next, 2 last; in the filter, or by the primary key */
    private void step(int pDirection, String pCompare, String pOrder) {
        if (iFilter != null) {
            // Example: at index 4 of five, next gives 5, which is outside the list, so the NoMore
            // message follows. First while at 0 gives 0, the current index, which also counts as
            // no move. doGoto asks the listeners itself, so this branch does not.
            int lIdx = (pDirection == -2 ? 0 : pDirection == 2 ? iFilter.size() - 1 : iFilterIndex + pDirection);
            if (lIdx < 0 || lIdx >= iFilter.size() || lIdx == iFilterIndex) fireStatusMessage(new StatusMessage<T>(StatusMessage.Type.INFO, Internationalization.get().translate(JpaObjectNavigatorModel.class, "NoMore"), null));
            else doGoto(lIdx);
            return;
        }
        if (!allowEntityChange()) return;
        busy(() -> {
            // Without a current key there is nothing to compare with, so previous acts as last and
            // next as first.
            T lFound = (pCompare == null || iEntity == null || getPk(iEntity) == null ? neighbour(null, pOrder) : neighbour(pCompare, pOrder));
            if (lFound == null) fireStatusMessage(new StatusMessage<T>(StatusMessage.Type.INFO, Internationalization.get().translate(JpaObjectNavigatorModel.class, "NoMore"), null));
            else setEntity(lFound);
        });
    }

    /** the first entity in the primary key order given, after the current one when a comparison is given */
    private T neighbour(String pCompare, String pOrder) {
        // For next this builds "select e from <entity> e where e.<pk> > :pk order by e.<pk> asc",
        // limited to one result: the smallest key above the current one.
        Query lQuery = getEntityManager().createQuery("select e from " + iEntityName + " e"
            + (pCompare == null ? "" : " where e." + iPkName + " " + pCompare + " :pk") + " order by e." + iPkName + " " + pOrder);
        if (pCompare != null) lQuery.setParameter("pk", getPk(iEntity));
        return (T)JpaUtil.getSingleResultOrNull(lQuery.setMaxResults(1));
    }

    private Object getPk(T pEntity) {
        try {
            // Looks the getter up by name on every call; a missing getter, or one that throws,
            // ends in a RuntimeException.
            return iEntityClass.getMethod(iPkGetMethodName).invoke(pEntity);
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected EntityManager getEntityManager() {
        return EntityManagerFinder.find();
    }

    private interface Work {
        void run() throws Exception;
    }

    /** does the work while busy */
    private void busy(Work pWork) {
        // Permissions are fired on entering and leaving, so listeners read the Enable getters
        // again, and those all test iBusy. The finally block resets the state even when the work
        // fails.
        iBusy = true;
        firePermissionsChanged();
        try {
            pWork.run();
        }
        catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged; only checked ones are wrapped.
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            iBusy = false;
            firePermissionsChanged();
        }
    }

    private void setEntity(T pEntity) {
        // The field is set before notifying, so a listener that calls back into the model sees the
        // new entity. Asking permission is left to the callers.
        iEntity = pEntity;
        EntityChangeEvent<T> lEvent = new EntityChangeEvent<T>(pEntity);
        for (JpaObjectNavigatorListener<T> lListener : listeners()) lListener.entityChanged(lEvent);
    }

    private boolean allowEntityChange() {
        for (JpaObjectNavigatorListener<T> lListener : listeners()) {
            if (!lListener.allowEntityChange()) return false;
        }
        return true;
    }

    // *******************************************************************************************
    // STATE
    // *******************************************************************************************

    public boolean isFiltering() {
        return iFilter != null;
    }

    public int getFilterIndex() {
        return iFilterIndex;
    }

    public boolean isBusy() {
        return iBusy;
    }

    /** false: the work runs on the caller's thread */
    public boolean getAsync() {
        return false;
    }

    // what is shown (override to hide) and what can be used now

    public boolean getAllowNew() { return true; }
    public boolean getAllowSave() { return true; }
    public boolean getAllowDelete() { return true; }
    public boolean getAllowNavigation() { return true; }
    public boolean getAllowSearch() { return true; }
    public boolean getAllowQuicksearch() { return true; }

    /**
     * While busy everything is disabled; save and delete also need a current entity.
     */
    public boolean getEnableNew() { return !iBusy; }
    public boolean getEnableSave() { return !iBusy && iEntity != null; }
    public boolean getEnableDelete() { return !iBusy && iEntity != null; }
    public boolean getEnableNavigation() { return !iBusy; }
    public boolean getEnableSearch() { return !iBusy; }
    public boolean getEnableQuicksearch() { return !iBusy; }

    // *******************************************************************************************
    // LISTENERS
    // *******************************************************************************************

    private final List<JpaObjectNavigatorListener<T>> iListeners = new ArrayList<JpaObjectNavigatorListener<T>>();
    private final PropertyChangeSupport iPropertyChangeSupport = new PropertyChangeSupport(this);

    public void addJpaObjectNavigatorListener(JpaObjectNavigatorListener<T> listener) {
        iListeners.add(listener);
    }

    public void removeJpaObjectNavigatorListener(JpaObjectNavigatorListener<T> listener) {
        iListeners.remove(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        iPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        iPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /** a copy, so that listeners may come and go while they are told */
    private List<JpaObjectNavigatorListener<T>> listeners() {
        return new ArrayList<JpaObjectNavigatorListener<T>>(iListeners);
    }

    private void firePermissionsChanged() {
        for (JpaObjectNavigatorListener<T> lListener : listeners()) lListener.permissionsChanged();
    }

    private void fireStatusMessage(StatusMessage<T> pStatusMessage) {
        for (JpaObjectNavigatorListener<T> lListener : listeners()) lListener.setStatusMessage(pStatusMessage);
    }

    public static interface JpaObjectNavigatorListener<T> {
        boolean allowEntityChange();
        void entityChanged(EntityChangeEvent<T> e);
        boolean allowDelete(T entity);
        void permissionsChanged();
        void filterChanged(List<Object> filter);
        void setStatusMessage(StatusMessage<T> statusMessage);
    }

    /** allows everything and ignores the events; status messages go to the status bar, if one is given */
    public static class JpaObjectNavigatorListenerDefaultImpl<T> implements JpaObjectNavigatorListener<T> {
        public JpaObjectNavigatorListenerDefaultImpl() {
            this(null);
        }
        public JpaObjectNavigatorListenerDefaultImpl(StatusBar statusBar) {
            iStatusBar = statusBar;
        }
        private final StatusBar iStatusBar;

        public boolean allowEntityChange() { return true; }
        public void entityChanged(EntityChangeEvent<T> e) { }
        public boolean allowDelete(T entity) { return true; }
        public void permissionsChanged() { }
        public void filterChanged(List<Object> filter) { }
        public void setStatusMessage(StatusMessage<T> statusMessage) {
            if (iStatusBar == null) return;
            // PLAIN, or any other type, falls through to the plain setStatus.
            if (statusMessage.getType() == StatusMessage.Type.ERROR) iStatusBar.setStatusError(statusMessage.getDisplayMessage());
            else if (statusMessage.getType() == StatusMessage.Type.WARN) iStatusBar.setStatusWarning(statusMessage.getDisplayMessage());
            else if (statusMessage.getType() == StatusMessage.Type.INFO) iStatusBar.setStatusInfo(statusMessage.getDisplayMessage());
            else iStatusBar.setStatus(statusMessage.getDisplayMessage());
        }
    }

    public static class EntityChangeEvent<T> {
        public EntityChangeEvent(T entity) {
            iEntity = entity;
        }
        private final T iEntity;
        public T getEntity() {
            return iEntity;
        }
    }

    public static class StatusMessage<T> {
        public enum Type {ERROR, WARN, INFO, PLAIN}

        /**
         * throwable is null for the INFO messages this model sends.
         */
        public StatusMessage(Type type, String displayMessage, Throwable throwable) {
            iType = type;
            iDisplayMessage = displayMessage;
            iThrowable = throwable;
        }
        private final Type iType;
        private final String iDisplayMessage;
        private final Throwable iThrowable;

        public Type getType() { return iType; }
        public String getDisplayMessage() { return iDisplayMessage; }
        public Throwable getThrowable() { return iThrowable; }
    }
}
