/*
 * EclipseLink-specific subclass of EntityManagerExtender whose constructor and static wrap pass
 * straight through to the superclass.
 */
package nl.zenvaro.util.jpa;

import java.lang.reflect.InvocationHandler;

import javax.persistence.EntityManager;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class EclipselinkEntityManagerExtender extends EntityManagerExtender implements InvocationHandler {

   /**
    * The CVS/SVN Version
    */
   public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

   private static Logger log4j = Log4jUtil.createLogger();


   protected EclipselinkEntityManagerExtender(EntityManager em) {
      super(em);
   }

   /**
    * Calls the superclass's static wrap, so the returned EntityManager is whatever
    * EntityManagerExtender.wrap builds.
    */
   public static EntityManager wrap(EntityManager em) {
      return EntityManagerExtender.wrap(em);
   }


}
