package nl.zenvaro.util.jpa;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/**
 * This {@link EntityManagerFinder} returns a singleton entity manager bound by the
 * {@link #setEntityManager(EntityManager)} method. Be sure to not use this for multiuser
 * cases. 
 */
public class EntityManagerFinderSingleton extends EntityManagerFinder
  {
  /** Generated serial UID */
  private static final long serialVersionUID = 1L;
  /** Logging device */                                           
  private static Logger    log4j    = Logger.getLogger(EntityManagerFinder.class);

  //============================================================
  // Method: getEntityManager
  //============================================================
  //------------------------------------------------------------
  // Action: Get the entity manager
  //------------------------------------------------------------
  public   EntityManager    getEntityManager(Object value)
    {
    // The argument is ignored; every caller gets the same manager, which is null until
    // setEntityManager has been called.
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Found an EntityManager: "+cEntityManager);
      }
    return cEntityManager;
    }
    
  //============================================================
  // Method: register
  //============================================================
  //------------------------------------------------------------
  // Action: register this singleton entity-manager finder
  //------------------------------------------------------------
  public   static void       register()
    {
    // Replaces whatever finder was registered before, so the last register call wins.
    setEntityManagerFinder(new EntityManagerFinderSingleton());
    }

  //============================================================
  // Method: set/getEntityManager
  //============================================================
  //------------------------------------------------------------
  // Action: Set the singleton EntityManager
  //------------------------------------------------------------
  public   static void      setEntityManager(EntityManager value)
    {
    // Static, so one manager is shared by every thread and every caller; setting it again replaces
    // it for all of them.
    cEntityManager = value;
    
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Setted the singleton EntityManager: "+cEntityManager);
      }
    }
  /** The entity-manager */
  private static EntityManager cEntityManager = null;
  
  }
