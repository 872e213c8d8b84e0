/*
 * Static helpers around a JPA EntityManager. The "Immediately" methods first call
 * EntityManagerExtender.executeNextClearWithoutClearingDelayedActions, then clear the manager,
 * then run one persist, merge or remove in a new transaction. On a RuntimeException they roll back
 * if the transaction is still active and rethrow. The overloads without a manager take one from
 * EntityManagerFinder.find(). The other helpers read a first query result, unwrap a JDBC
 * connection, evict the second-level cache, list the @Entity classes named in a persistence XML
 * stream, and close a manager or factory while ignoring null.
 */
package nl.zenvaro.util.jpa;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.ObjectUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JpaUtil {

    public final static String SOURCECODE_VERSION = "$Revision: 1.10 $";
    private static Logger log4j = Log4jUtil.createLogger();

    /** used to detect if the EntityManager is a proxy that hides the EntityManagerExtender-proxy
     */
    public static EntityManager stripEntityManager(final EntityManager pEntityManager) {
        // If ObjectUtil.stripProxies yields an EntityManagerExtender, the manager that extender
        // wraps is returned. Otherwise the argument is returned unchanged.
        EntityManager entityManager = pEntityManager;
        Object lObject = ObjectUtil.stripProxies(entityManager);
        if (lObject instanceof EntityManagerExtender) {
            entityManager = ((EntityManagerExtender) lObject).getEntityManager();
        }
        return entityManager;
    }

    public static void persistImmediately(final EntityManager entityManager, final Object entity) {
        EntityManagerExtender.executeNextClearWithoutClearingDelayedActions(entityManager);
        // clear detaches every managed entity and drops their unflushed changes, so the commit
        // below writes only what this call does with the given entity.
        entityManager.clear();
        try {
            entityManager.getTransaction().begin();
            // A null entity still begins and commits an empty transaction; the no-entity overloads
            // rely on this.
            if (entity != null) {
                entityManager.persist(entity);
            }
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            // JPA's rollback throws IllegalStateException when no transaction is active, which
            // would hide e; the check avoids that after a failed begin or commit.
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            throw e;
        }
    }

    public static void persistImmediately(final Object entity) {
        EntityManager lEntityManager = EntityManagerFinder.find();
        persistImmediately(lEntityManager, entity);
    }

    public static void persistImmediately(final EntityManager entityManager) {
        persistImmediately(entityManager, null);
    }

    public static void persistImmediately() {
        EntityManager lEntityManager = EntityManagerFinder.find();
        persistImmediately(lEntityManager, null);
    }

    public static Object mergeImmediately(final EntityManager entityManager, final Object pEntity) {
        EntityManagerExtender.executeNextClearWithoutClearingDelayedActions(entityManager);
        entityManager.clear();
        Object entity = pEntity;
        try {
            entityManager.getTransaction().begin();
            if (entity != null) {
                // merge returns a managed copy, and that copy is what the caller gets back; a null
                // argument is returned as null.
                entity = entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
            return entity;
        } catch (RuntimeException e) {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            throw e;
        }
    }

    public static Object mergeImmediately(final Object entity) {
        EntityManager lEntityManager = EntityManagerFinder.find();
        return mergeImmediately(lEntityManager, entity);
    }

    public static void removeImmediately(final EntityManager entityManager, final Object pEntity) {
        EntityManagerExtender.executeNextClearWithoutClearingDelayedActions(entityManager);
        entityManager.clear();
        try {
            entityManager.getTransaction().begin();
            if (pEntity != null) {
                // remove accepts only managed instances, and after the clear above pEntity is
                // detached, so it is merged first and the managed copy is removed.
                entityManager.remove(entityManager.merge(pEntity));
            }
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            throw e;
        }
    }

    public static void removeImmediately(final Object entity) {
        EntityManager lEntityManager = EntityManagerFinder.find();
        removeImmediately(lEntityManager, entity);
    }

    public static void clear(final EntityManager lEntityManager) {
        if (lEntityManager != null) {
            lEntityManager.clear();
            // Besides detaching entities, this resets the pending-change count kept for this
            // manager; a null manager, for example when find() returns none, is a no-op.
            EntityManagerChangeCount.clearPendingChanges(lEntityManager);
        }
    }

    public static void clear() {
        clear(EntityManagerFinder.find());
    }

    public interface JpaEntityInformation {

        Boolean isAlreadyPersisted();
    }

    public static Object getSingleResultOrNull(final Query lQuery) {
        // Unlike getSingleResult, this never throws for zero or several rows: no rows gives null,
        // and several rows give the first one. A first row whose value is null cannot be told
        // apart from an empty result.
        List<Object> lList = lQuery.getResultList();
        if (lList.size() == 0) {
            return null;
        }
        return lList.get(0);
    }

    public static Object getSingleResultOrDefault(final Query lQuery, final Object d) {
        // The default is also returned when the first result itself is null.
        Object o = getSingleResultOrNull(lQuery);
        if (o == null) {
            return d;
        }
        return o;
    }

    public static Connection getJdbcConnection(final EntityManager entityManager) {
        return entityManager.unwrap(Connection.class);
    }

    public static void clear2ndLevelCache(final EntityManagerFactory emf) {
        // Evicts the cached data of every entity class from the factory's shared cache, not just
        // one type.
        emf.getCache().evictAll();
    }

    public static List<Class> collectEntityClasses(final InputStream persistenceXmlInputStream) throws IOException {
        List<Class> lEntityClasses = GenericsUtil.newArrayList();

        try {
            // do not resolve external entities or DTDs
            DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
            // setFeature throws ParserConfigurationException if the parser lacks a feature; the
            // catch below rethrows it unchecked.
            lFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            lFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            lFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            lFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = lFactory.newDocumentBuilder();
            Document doc = builder.parse(persistenceXmlInputStream);
            // Matches every "class" element at any depth, in document order.
            NodeList nodes = doc.getElementsByTagName("class");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element lElement = (Element) nodes.item(i);
                // The element's first child must be text holding exactly a fully qualified class
                // name, for example a.b.Order; surrounding whitespace makes forName throw
                // ClassNotFoundException.
                String lClassname = lElement.getChildNodes().item(0).getNodeValue();
                Class lClass = Class.forName(lClassname);
                for (Annotation lAnnotation : lClass.getAnnotations()) {
                    // Annotation instances are proxies that implement their annotation interface,
                    // so this is true only for @Entity. The break adds a class at most once per
                    // element, but a class listed twice is added twice.
                    if (Entity.class.isAssignableFrom(lAnnotation.getClass())) {
                        lEntityClasses.add(lClass);
                        break;
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // Configuration, parse and class-lookup errors become unchecked. IOException from
            // parse passes through as declared.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        return lEntityClasses;
    }

    public static void close(final EntityManager pEntityManager) {
        if (pEntityManager == null) {
            return;
        }
        pEntityManager.close();
    }

    public static void close(final EntityManagerFactory pEntityManagerFactory) {
        if (pEntityManagerFactory == null) {
            return;
        }
        pEntityManagerFactory.close();
    }
}
