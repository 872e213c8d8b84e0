/*
 * Query and session helpers for EclipseLink on top of JpaUtil. castToJpaEntityManager unwraps an
 * EntityManagerExtender to reach the EclipseLink entity manager, and the session, unit-of-work and
 * sequence helpers all go through it.
 */
package nl.zenvaro.util.jpa;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.ObjectUtil;

import org.apache.log4j.Logger;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class EclipselinkUtil extends JpaUtil {

   /**
    * The CVS/SVN Version
    */
   public static final String SOURCECODE_VERSION = "$Revision: 1.12 $";

   private static Logger log4j = Log4jUtil.createLogger();

   /**
    * Only NoResultException becomes null; NonUniqueResultException and other failures still
    * propagate.
    */
   public static Object getSingleResultOrNull(Query lQuery) {
      try {
         return lQuery.getSingleResult();
      }
      catch (NoResultException e) {
         return null;
      }
   }

   public static Object getSingleResultOrDefault(Query lQuery, Object d) {
      Object o = getSingleResultOrNull(lQuery);
      // A query whose single result is itself null also yields the default, since both cases look
      // the same here.
      if (o == null) {
         return d;
      }
      return o;
   }

   public static JpaEntityManager castToJpaEntityManager(EntityManager entityManager) {
      Object lObject = ObjectUtil.stripProxies(entityManager);
      // When the stripped object is not an extender, the original argument is cast rather than the
      // stripped object, so an entity manager that is not from EclipseLink throws
      // ClassCastException.
      if (lObject instanceof EntityManagerExtender) {
         entityManager = ((EntityManagerExtender) lObject).getEntityManager();
      }
      return (JpaEntityManager) entityManager;
   }

   public static Session getSession(EntityManager entityManager) {
      return castToJpaEntityManager(entityManager).getSession();
   }

   public static UnitOfWork getUnitOfWork(EntityManager entityManager) {
      return castToJpaEntityManager(entityManager).getUnitOfWork();
   }

   public static Number getNextSequenceNumberValue(EntityManager entityManager, Class clazz) {
      return castToJpaEntityManager(entityManager).getActiveSession().getNextSequenceNumberValue(clazz);
   }


   /**
    * Opens a throwaway EntityManager only to reach the session's class descriptors, adds the
    * shared router to each listed class's event manager, then closes it. The factory's managers
    * must be JpaEntityManager instances, since no unwrapping happens here.
    */
   public static void installEventListenerRouter(EntityManagerFactory lEntityManagerFactory, List<Class> entityClasses) {
      EntityManager lEntityManager = lEntityManagerFactory.createEntityManager();
      JpaEntityManager lJpaEntityManager = (JpaEntityManager) lEntityManager;
      for (Class lClass : entityClasses) {
         lJpaEntityManager.getSession().getClassDescriptor(lClass).getEventManager().addListener(cEclipselinkDescriptorEventListenerRouter);
      }
      lEntityManager.close();
   }

   static final EclipselinkDescriptorEventListenerRouter cEclipselinkDescriptorEventListenerRouter = new EclipselinkDescriptorEventListenerRouter();


}
