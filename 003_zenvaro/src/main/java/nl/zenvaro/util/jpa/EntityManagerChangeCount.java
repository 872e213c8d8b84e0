/*
 * Records, for each EntityManager, which entity objects have been marked as changed and which
 * named data sets have changed, and tells two lists of listeners about it. The no-argument methods
 * get the current EntityManager from EntityManagerFinder through findEntityManager, which also
 * makes sure an entity list exists for it. markAsChanged and markAsUnchanged edit that list and
 * send an EntityChangeEvent. The describe methods render sorted summaries of the list.
 * clearPendingChanges empties the list, hands the data-set names collected by addDataChange to
 * DataChangeListeners, then starts a fresh name list. Both maps are WeakHashMaps, so an
 * EntityManager that is no longer strongly referenced loses its entries.
 */
package nl.zenvaro.util.jpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;

import nl.zenvaro.util.ClassUtil;
import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.SoftArrayList;

import org.apache.log4j.Logger;

public class EntityManagerChangeCount {
    
    private static final Logger log4j = Log4jUtil.createLogger();

    /**
     * Throws only when find returns null while a finder is configured; with no finder the null key
     * is used, so all callers share one list under null. Always leaves a list in cChangedEntities
     * for the returned key, so callers can use get without a null check.
     */
    private static synchronized EntityManager findEntityManager() {
        EntityManager lEntityManager = EntityManagerFinder.find();
        if (lEntityManager == null
            && EntityManagerFinder.getEntityManagerFinder() != null) {
            throw new RuntimeException("No EntityManager found!");
        }
        if (cChangedEntities.containsKey(lEntityManager) == false) {
            cChangedEntities.put(lEntityManager, new ArrayList<Object>());
        }
        return lEntityManager;
    }
    
    /**
     * Each EntityManager maps to the entities marked as changed under it, compared with equals;
     * entries go away once the EntityManager itself is weakly reachable.
     */
    private final static WeakHashMap<EntityManager, List<Object>> 
        cChangedEntities = new WeakHashMap<EntityManager, List<Object>>();
    
    /**
     * The contains check keeps each entity in the list once, but the event is fired even when the
     * entity was already present.
     */
    public static synchronized void markAsChanged(
            Object pEntity) {
        EntityManager lEntityManager = findEntityManager();
        if (log4j.isDebugEnabled()) {
            log4j.debug("markAsChanged [EM=" + 
                (lEntityManager == null ? 0 : lEntityManager.hashCode()) + "]: " 
                + pEntity);
        }
        List<Object> lChangedEntities = 
                cChangedEntities.get(lEntityManager);
        if (lChangedEntities.contains(pEntity) == false) {
            lChangedEntities.add(pEntity);
        }
        fireEntityChanges(new EntityChangeEvent(pEntity, true));
    }
    
    /**
     * Loops until no equal element remains, so duplicates added by other code paths are also
     * removed; the event with markedAsChanged false is fired even if the entity was never in the
     * list.
     */
    public static synchronized void markAsUnchanged(Object pEntity) {
        EntityManager lEntityManager = findEntityManager();
        List<Object> lChangedEntities = 
                cChangedEntities.get(lEntityManager);
        while (lChangedEntities.contains(pEntity)) {
            if (lChangedEntities.remove(pEntity) && log4j.isDebugEnabled()) {
                log4j.debug("markAsUnchanged [EM=" + 
                    (lEntityManager == null ? 0 : lEntityManager.hashCode()) 
                    + "]: " + pEntity);
            }
        }
        fireEntityChanges(new EntityChangeEvent(pEntity, false));
    }
    
    public static boolean hasPendingChanges() {
        EntityManager lEntityManager = findEntityManager();
        return hasPendingChanges(lEntityManager);
    }
    
    /**
     * An EntityManager with no entry yields false instead of failing, so this overload accepts any
     * EntityManager.
     */
    public static synchronized boolean hasPendingChanges(EntityManager pEntityManager) {
        List<Object> lListOfChanges = cChangedEntities.get(pEntityManager);
        boolean lHasChanges = lListOfChanges != null && lListOfChanges.size() > 0;
        if (log4j.isDebugEnabled()) {
            log4j.debug("hasPendingChanges [EM=" + 
                (pEntityManager == null ? 0 : pEntityManager.hashCode()) + "]: " 
                + lHasChanges);
        }
        return lHasChanges;
    }

    public static String describePendingChangesSimple() {
        EntityManager lEntityManager = findEntityManager();
        return describePendingChangesSimple(lEntityManager);
    }
    
    /**
     * Expects pEntityManager to already have an entry, as findEntityManager creates; the list is
     * copied so the sort below leaves the stored order untouched.
     */
    public static synchronized String describePendingChangesSimple(
            EntityManager pEntityManager) {
        StringBuffer lStringBuffer = new StringBuffer();
        List<Object> lChangedEntities = new ArrayList<Object>(
                cChangedEntities.get(pEntityManager));
        // Nulls sort first, then entities by fully qualified class name; entities of one class
        // keep their relative order because Collections.sort is stable.
        Collections.sort(lChangedEntities, new Comparator() {
            public int compare(Object pO1, Object pO2) {
                if (pO1 == null && pO2 == null) {
                    return 0;
                }
                if (pO1 != null && pO2 == null) {
                    return 1;
                }
                if (pO1 == null && pO2 != null) {
                    return -1;
                }
                return pO1.getClass().getName().compareTo(pO2.getClass().getName());
            }
        });
        // Counts runs of equal simple names and writes one line per run when the name changes; for
        // two Order and one Customer entities in the same package the result is "1x Customer\n2x
        // Order\n".
        String lClassName = null;
        String lCurrentClassName = null;
        Class lCurrentClass = null;
        int lCnt = 0;
        Internationalization lInternationalization = Internationalization.get();
        for (int i = 0; i < lChangedEntities.size(); i++) {
            Object lEntity = lChangedEntities.get(i);
            lClassName = (lEntity == null ? "null" : 
                ClassUtil.getSimpleName(lEntity.getClass()));
            // lCurrentClassName is null only before the first entity, so the first entity never
            // flushes an empty group.
            if (lCurrentClassName != null &&
                    lClassName.equals(lCurrentClassName) == false) {
                lStringBuffer.append(lCnt);
                lStringBuffer.append("x ");
                // Uses the translated label when one exists for this class and simple name,
                // otherwise the simple name itself; for a null entity the class passed is null and
                // the name is "null".
                if (lInternationalization.translateExists(lCurrentClass, 
                        lCurrentClassName)) {
                    lStringBuffer.append(lInternationalization.
                        translate(lCurrentClass, lCurrentClassName));
                }
                else {
                    lStringBuffer.append(lCurrentClassName);
                }
                lStringBuffer.append("\n");
                lCnt = 0;
            }
            lCnt++;
            lCurrentClassName = lClassName;
            lCurrentClass = (lEntity == null ? null : lEntity.getClass());
        }
        // Flushes the final run, which the loop never writes; an empty list leaves the buffer
        // empty and the method returns "".
        if (lCurrentClassName != null) {
            lStringBuffer.append(lCnt);
            lStringBuffer.append("x ");
            if (lInternationalization.translateExists(
                    lCurrentClass, lCurrentClassName)) {
                lStringBuffer.append(lInternationalization.
                            translate(lCurrentClass, lCurrentClassName));
            }
            else {
                lStringBuffer.append(lCurrentClassName);
            }
            lStringBuffer.append("\n");
        }
        if (log4j.isDebugEnabled()) {
            log4j.debug("describePendingChangesSimple [EM=" + 
                (pEntityManager == null ? 0 : pEntityManager.hashCode()) + "]: " 
                + lStringBuffer);
        }
        return lStringBuffer.toString();
    }

    public static String describePendingChangesDetailed() {
        EntityManager lEntityManager = findEntityManager();
        return describePendingChangesDetailed(lEntityManager);
    }

    /**
     * Same precondition and sorting as describePendingChangesSimple, but grouped by fully
     * qualified class name.
     */
    public static synchronized String describePendingChangesDetailed(
            EntityManager pEntityManager) {
        StringBuffer lStringBuffer = new StringBuffer();
        List<Object> lChangedEntities = new ArrayList<Object>(
                cChangedEntities.get(pEntityManager));
        Collections.sort(lChangedEntities, new Comparator() {
            public int compare(Object pO1, Object pO2) {
                if (pO1 == null && pO2 == null) {
                    return 0;
                }
                if (pO1 != null && pO2 == null) {
                    return 1;
                }
                if (pO1 == null && pO2 != null) {
                    return -1;
                }
                return pO1.getClass().getName().compareTo(pO2.getClass().getName());
            }
        });
        String lCurrentClassName = null;
        for (int i = 0; i < lChangedEntities.size(); i++) {
            Object lEntity = lChangedEntities.get(i);
            String lClassName = 
                (lEntity == null ? "null" : lEntity.getClass().getName());
            // Writes a header line whenever the class changes, then one "- " line per entity using
            // its toString, e.g. "a.Order\n- order1\n- order2\n".
            if (lClassName.equals(lCurrentClassName) == false) {
                lStringBuffer.append(lClassName);
                lStringBuffer.append("\n");
            }
            lStringBuffer.append("- ");
            lStringBuffer.append(lEntity);
            lStringBuffer.append("\n");
            lCurrentClassName = lClassName;
        }
        if (log4j.isDebugEnabled()) {
            log4j.debug("describePendingChangesDetailed [EM=" + 
                (pEntityManager == null ? 0 : pEntityManager.hashCode()) + "]: " 
                + lStringBuffer);
        }
        return lStringBuffer.toString();
    }

    public static void clearPendingChanges() {
        EntityManager lEntityManager = findEntityManager();
        clearPendingChanges(lEntityManager);
    }
    
    /**
     * Clears the list in place, so the entry stays in the map for this EntityManager.
     */
    public static synchronized void clearPendingChanges(EntityManager pEntityManager) {
        if (log4j.isDebugEnabled()) {
            log4j.debug("clearPendingChanges [EM=" + 
                (pEntityManager == null ? 0 : pEntityManager.hashCode()) + "]: " 
                + pEntityManager);
        }
        List<Object> lChangedEntities = cChangedEntities.get(pEntityManager);
        if(lChangedEntities != null)
         {
            lChangedEntities.clear();
        }
        // Must run before the reset below so listeners get the names collected since the last
        // clear; the view they receive wraps the old list, which addDataChange no longer touches
        // after the swap.
        fireDataChanges(pEntityManager);
        cDataChanges.put(pEntityManager, new ArrayList<String>());
    }
    
    public static void addEntityChangeListener(EntityChangeListener pEntityChangeListener) {
        cEntityChangeListeners.add(pEntityChangeListener);
    }
    
    public static void removeEntityChangeListener(EntityChangeListener pEntityChangeListener) {
        cEntityChangeListeners.remove(pEntityChangeListener);
    }
    
    /**
     * Runs on the calling thread and not under the class lock when called directly; null entries
     * from the soft list are skipped.
     */
    public static void fireEntityChanges(EntityChangeEvent pEntityChangeEvent) {
        cEntityChangeListeners.garbageCollect();
        Iterator lIter = cEntityChangeListeners.iterator();
        while (lIter.hasNext()) {
            EntityChangeListener lEntityChangeListener = 
                    (EntityChangeListener) lIter.next();
            if(lEntityChangeListener != null)
            {
                lEntityChangeListener.entityChanged(pEntityChangeEvent);
            }
        }
    }
    
    /**
     * Raw SoftArrayList, which is why each element is cast to EntityChangeListener in
     * fireEntityChanges.
     */
    private static SoftArrayList cEntityChangeListeners = 
            new SoftArrayList();
    
    public static interface EntityChangeListener {
        public void entityChanged(EntityChangeEvent pEntityChangeEvent);
    }
    
    /**
     * entity is the object passed to markAsChanged or markAsUnchanged; markedAsChanged is true for
     * the first and false for the second and is visible only within this package.
     */
    public static class EntityChangeEvent {
        public Object entity = null;
        boolean markedAsChanged = false;
        private EntityChangeEvent(Object pEntity, boolean pMarkedAsChanged) {
            entity = pEntity;
            markedAsChanged = pMarkedAsChanged;
        }
    }
    
    public static interface DataChangeListener {
        public void dataChanged(List<String> pDataChanges);
    }
    
    public static void addDataChangeListener(DataChangeListener pDataChangeListener) {
        cDataChangeListeners.add(pDataChangeListener);
    }
    
    public static void removeDataChangeListener(DataChangeListener pDataChangeListener) {
        cDataChangeListeners.remove(pDataChangeListener);
    }
    
    /**
     * Uses EntityManagerFinder.find directly, so unlike findEntityManager it never throws and
     * creates no entity list.
     */
    public static void fireDataChanges() {
        fireDataChanges(EntityManagerFinder.find());
    }

    /**
     * getOrDefault does not insert, so an EntityManager without recorded names creates no map
     * entry; an empty list returns before listeners are touched, so listeners are only called with
     * at least one name, through a read-only view.
     */
    public static void fireDataChanges(EntityManager pEntityManager) {
        List<String> lDataChanges = Collections.unmodifiableList(cDataChanges.getOrDefault(pEntityManager, new ArrayList<String>()));
        if (lDataChanges.size() == 0) {
            return;
        }
        cDataChangeListeners.garbageCollect();
        Iterator<DataChangeListener> lIter = cDataChangeListeners.iterator();
        while (lIter.hasNext()) {
            DataChangeListener lDataChangeListener = lIter.next();
            if(lDataChangeListener != null)
            {
                lDataChangeListener.dataChanged(lDataChanges);
            }
        }
    }
    
    private static SoftArrayList<DataChangeListener> cDataChangeListeners = 
            new SoftArrayList<DataChangeListener>();
    
    /**
     * Lazily creates the name list for the current EntityManager; a null result from find simply
     * uses the null key instead of throwing.
     */
    private static List<String> getDataChanges() {
        EntityManager lEntityManager = EntityManagerFinder.find();
        if (cDataChanges.containsKey(lEntityManager) == false) {
            cDataChanges.put(lEntityManager, new ArrayList<String>());
        }
        return cDataChanges.get(lEntityManager);
    }
    
    /**
     * Each EntityManager maps to the data-set names changed since its last clearPendingChanges.
     */
    private static WeakHashMap<EntityManager, List<String>> 
        cDataChanges = new WeakHashMap<EntityManager, List<String>>();
    
    /**
     * Each name is kept once until the next clearPendingChanges; listeners are not notified here
     * but only when fireDataChanges runs.
     */
    public static synchronized void addDataChange(String pDataSetName) {
        List<String> lDataChanges = getDataChanges();
        if (lDataChanges.contains(pDataSetName) == false) {
            lDataChanges.add(pDataSetName);
        }
    }

}
