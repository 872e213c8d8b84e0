package nl.zenvaro.util.jpa;

import java.util.Stack;

import javax.persistence.EntityManager;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * This {@link EntityManagerFinder} inheritor event creates an
 * association of thread and {@link EntityManager}. The EntityManager 
 * associated with the current thread is then returned. 
 */
public class EntityManagerFinderThread extends EntityManagerFinder
  {
  /** Generated serial UID */
  private static final long   serialVersionUID = 1L;
  /** Logging device */                                           
  private static Logger       log4j            = Logger.getLogger(EntityManagerFinder.class);
  /** Identifier for the {@link EntityManager} within the thread/runnable store */
  private static final String ID_ENTITY_MANAGER = "EntityManager";
  /** Identifier for an internal stack in the runnable store */
  private static final String ID_ENTITY_MANAGER_STACK = "EntityManagerStack";
  
  //============================================================
  // Method: getEntityManager
  //============================================================
  //------------------------------------------------------------
  // Action: Get the entity manager
  //------------------------------------------------------------
  public   EntityManager    getEntityManager(Object pObject)
    {
    EntityManager lEntityManager = null; 
      
    if (pObject instanceof Runnable)
      {
      // A manager stored on the Runnable itself takes precedence over the one on the current
      // thread.
      lEntityManager = (EntityManager)ThreadUtil.get((Runnable)pObject, ID_ENTITY_MANAGER);
      
      if (log4j.isDebugEnabled())
        {
        log4j.debug("Finding an EntityManager, context-Runnable ("+pObject+") based = "+lEntityManager);
        }

      if (lEntityManager!=null)
        {
        return lEntityManager;
        }
      
      }

    lEntityManager = (EntityManager)ThreadUtil.get(Thread.currentThread(), ID_ENTITY_MANAGER);
    
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Finding an EntityManager, Thread ("+Thread.currentThread()+") based = "+lEntityManager);
      }

    if (lEntityManager!=null)
      {
      return lEntityManager;
      }

    return null;
    }
    
  //============================================================
  // Method: register
  //============================================================
  //------------------------------------------------------------
  // Action: register this singleton entity-manager finder
  //------------------------------------------------------------
  public   static void       register()
    {
    setEntityManagerFinder(new EntityManagerFinderThread());
    }

  //============================================================
  // Method: associate
  //============================================================
  //------------------------------------------------------------
  // Action: associate the thread and the EntityManager
  //------------------------------------------------------------
  public   static synchronized void       associate(EntityManager  pEntityManager
                                                   , Thread                 pThread)
    {
    // Associations nest: an existing manager is pushed, not overwritten, so a matching deassociate
    // restores it.
    EntityManager lEntityManager = (EntityManager)ThreadUtil.get(pThread, ID_ENTITY_MANAGER);
    
    if (lEntityManager!=null)
      {
      // There already is an entitymanager. We
      // need to copy that value to another key-value
      // in the stack, to make the deassociate method
      // work
      Stack<EntityManager>  lStack = (Stack<EntityManager>)ThreadUtil.get(pThread, ID_ENTITY_MANAGER_STACK);
      
      if (lStack==null)
        {
        lStack = new Stack<EntityManager>();
        // The stack is created lazily on the first nested association and stays in the thread
        // store afterwards.
        ThreadUtil.store(pThread, ID_ENTITY_MANAGER_STACK, lStack);
        }

      // We add the existing entity manager to the stack-top
      // This entitymanager will be restored if the new entitymanager 
      // is deassociated
      lStack.push(lEntityManager);
      }
    
    // We store the EM in the top-layer in the map.
    ThreadUtil.store(pThread, ID_ENTITY_MANAGER, pEntityManager);

    if (log4j.isDebugEnabled())
      {
      log4j.debug("Associated thread ("+pThread+") with "+pEntityManager);
      }

    }
  
  //============================================================
  // Method: associateWithCurrentThread
  //============================================================
  //------------------------------------------------------------
  // Action: associate the current thread and the EntityManager
  //------------------------------------------------------------
  public   static void       associateWithCurrentThread(EntityManager pEntityManager)
    {
    associate(pEntityManager, Thread.currentThread());
    }

  //============================================================
  // Method: deassociate
  //============================================================
  //------------------------------------------------------------
  // Action: deassociate the thread and the EntityManager
  //------------------------------------------------------------
  public   static synchronized void       deassociate(Thread     pThread
                                                     ,EntityManager pCurrentEntityManager)
    {
    if (pCurrentEntityManager!=null)
      {
      // Check if we are in line. If the current 
      // EntityManager for some reason is different
      // then it was expected, then we have a 
      // critical failure.
      EntityManager lCurrentEntityManager = (EntityManager)ThreadUtil.get(pThread, ID_ENTITY_MANAGER);
      // Compared by identity; passing null skips the check, so the overloads without a manager pop
      // whatever is on top.
      if (pCurrentEntityManager!=lCurrentEntityManager)
        {
        throw new IllegalStateException("The current EntityManager is not the expected one "+pCurrentEntityManager+" != "+lCurrentEntityManager);
        }
      }

    if (log4j.isDebugEnabled())
      {
      log4j.debug("Removed association of thread ("+pThread+") with "+ThreadUtil.get(pThread, ID_ENTITY_MANAGER));
      }
    
    // Now we remove the top-layer
    ThreadUtil.remove(pThread, ID_ENTITY_MANAGER);

    // We redetermine the stack EntityManagers
    Stack<EntityManager>  lStack = (Stack<EntityManager>)ThreadUtil.get(pThread, ID_ENTITY_MANAGER_STACK);
    // With an empty stack the thread is left with no manager; an extra deassociate does nothing
    // more.
    if ((lStack!=null)&&
        (lStack.size()>0))
      {
      EntityManager lEntityManager = lStack.pop();
      ThreadUtil.store(pThread, ID_ENTITY_MANAGER, lEntityManager);
      }
    }
  
  //============================================================
  // Method: deassociate
  //============================================================
  //------------------------------------------------------------
  // Action: deassociate the thread and the EntityManager
  //------------------------------------------------------------
  public   static synchronized void       deassociate(Thread     pThread)
    {
    deassociate(pThread, null);
    }
  
  //============================================================
  // Method: deassociateFromCurrentThread
  //============================================================
  //------------------------------------------------------------
  // Action: remove the association of an entity-manager with a thread
  //------------------------------------------------------------
  public   static void       deassociateFromCurrentThread()
    {
    deassociate(Thread.currentThread());
    }

  //============================================================
  // Method: deassociateFromCurrentThread
  //============================================================
  //------------------------------------------------------------
  // Action: remove the association of an entity-manager with a thread
  //------------------------------------------------------------
  public   static void       deassociateFromCurrentThread(EntityManager pCurrentEntityManager)
    {
    deassociate(Thread.currentThread(), pCurrentEntityManager);
    }

  //============================================================
  // Method: runAssociatedWithCurrentThread
  //============================================================
  //------------------------------------------------------------
  // Action: execute the runner on the current thread and associate
  //         this thread and the entity manager
  //------------------------------------------------------------
  public   static void       runAssociatedWithCurrentThread(EntityManager pEntityManager
                                                           ,Runnable       pRunnable)
    {
    // Associate the entity manager
    associateWithCurrentThread(pEntityManager);
    
    // The finally ensures the association is unwound even when run throws, keeping associate and
    // deassociate paired.
    try
      {
      // Execute the runnable
      pRunnable.run();
      }
    finally
      {
      // Remove the association again
      deassociateFromCurrentThread();
      }
    }
  
  }
