package nl.zenvaro.util.jpa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 *   Use this extender as a wrapper around your own EntityManager.
 *   This extender intercepts persist, merge, and remove calls made outside
 *   an active transaction and collects all entities. The collected actions
 *   can later be executed against the wrapped entity manager, and the
 *   returned transactions are wrapped as well.
 */
public class EntityManagerExtender implements InvocationHandler
	{
// Constants -----------------------------------------------------
	public static final String SOURCECODE_VERSION = "$Revision: 1.16 $";

	private static Logger log4j = Log4jUtil.createLogger();
// Construction --------------------------------------------------

	/*******************************************************//**
	 *
	 * This constructor sets the entity manager that this 
	 * extender will delegate the calls to.
	 *
	 **********************************************************/
	protected EntityManagerExtender (EntityManager em)
		{
		setEntityManager (em);
		}

// Attributes ----------------------------------------------------

	public EntityManager getEntityManager() 
		{
		return iEntityManager;
		}
	private void setEntityManager (EntityManager value) 
		{
		iEntityManager = value;
		}

	private EntityManager iEntityManager = null;

	/** This method returns an unmodifiable list of delayed actions. This list will contain all created, deleted 
	 * or merged entities stored by this extender between clearances of the delayed actions for this extender. */
	public List<Action> getDelayedActions()
		{
		return Collections.unmodifiableList(iDelayedActions);
		}

	/** This method clears the delayed action list. */
	public void clearDelayedActions()
	  {
      // Both collections are cleared together so the list and the per-entity map stay consistent.
      iDelayedActions.clear();
      iEntityToDelayedActionsMap.clear();
	  }

	/** This public class describes what a delayed action is. */
	public class Action
		{
		final ActionType action;
		final Object entity;
		public Action(ActionType action, Object entity)
			{
			this.action = action;
			this.entity = entity;
			}
		/**
		 * Written by the execute methods and reset by clearDelayedActionsHashcode, so it is
		 * declared volatile to make updates visible across threads.
		 */
		volatile int transactionHashcode = 0;
		}

	/** This private enum contains all possible action types for the action class. */
	private enum ActionType {Persist, Merge, Remove};
	/**
	 * Insertion order is kept and decides the order in which the execute and fire methods handle
	 * actions.
	 */
	private final List<Action> iDelayedActions = Collections.synchronizedList(new ArrayList<Action>());
	/**
	 * Keyed by the entity itself, so lookup follows the entity's equals and hashCode.
	 */
	private final Map<Object,List<Action>> iEntityToDelayedActionsMap = Collections.synchronizedMap(new HashMap<Object,List<Action>>());
	
	/** This private method adds a new action to the list of delayed actions. */
	private void addAction(ActionType action, Object entity)
		{
		Action lAction = new Action(action, entity);
		// The same Action instance is stored in both the list and the per-entity map, so
		// removeAction can take it out of both.
		iDelayedActions.add(lAction); 
		if (!iEntityToDelayedActionsMap.containsKey(entity))
			{
			iEntityToDelayedActionsMap.put(entity, new ArrayList<Action>());
			}
		iEntityToDelayedActionsMap.get(entity).add(lAction);
		}

	/** This private method removes an existing action from the list of delayed actions. */
	private void removeAction(Action action)
		{
		iDelayedActions.remove(action); 
		// Assumes the entity has an entry in the map; addAction always creates one.
		iEntityToDelayedActionsMap.get(action.entity).remove(action);
		}

	/** This private method returns the previously stored action for an entity. */
	private Action findActionFor(Object entity)
	  {
      // Matches by identity (==), not equals, so two equal but distinct instances keep separate
      // actions.
      for (Action lAction:iDelayedActions)
          {
          if (lAction.entity==entity)
              {
              return lAction;
              }
          }

      return null;
      }

	/** This private method returns the previously stored action for an entity and its action. */
	private Action findActionFor(String action, Object entity)
  	  {
      for (Action lAction:iDelayedActions)
          {
          if (lAction.action.equals(action) && lAction.entity==entity)
              {
              return lAction;
              }
          }
      return null;
      }

	/** This private method removes all previously stored actions for an entity. */
	private void removeExistingActionsFor(Object entity)
	  {
      Action lAction;
      // Loops until no action for this entity remains, so a new persist, merge or remove replaces
      // every earlier action for the same instance.
      while ((lAction=findActionFor(entity))!=null)
          {
          if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Remove existing action "+lAction.action+" for "+entity);
          iDelayedActions.remove(lAction);
          }
      }

	/** This public method clears the transaction hashcode for each stored entity, so the 
	* actions will be executed again on the next execution. */
	public void clearDelayedActionsHashcode()
		{
		// Resetting to 0 makes every action differ from any transaction hash, so the next execute
		// call runs all of them again.
		for (Action lAction:getDelayedActions())
			{
			lAction.transactionHashcode = 0;
			}
		}

	/** This public method executes all delayed actions. */
	public void executeDelayedActions()
		{
		EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			// Each action stores the hash code of the transaction it last ran in, and it is
			// skipped while that transaction is still current. Running this method twice in one
			// transaction therefore applies each action once. A value of 0 means the action has
			// not run yet.
			if (lAction.action==ActionType.Remove && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Removing entity: "+lAction.entity);
				// The collected entity may be detached, so it is merged first and the managed copy
				// returned by merge is what gets removed.
				lEntityManager.remove(lEntityManager.merge(lAction.entity));
				// Record the transaction so a repeated execution in the same transaction leaves
				// this action alone.
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			// Within one pass, actions run in the order they were collected, not grouped by type.
			if (lAction.action==ActionType.Persist && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Persisting entity: "+lAction.entity);
				lEntityManager.persist(lAction.entity);
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			if (lAction.action==ActionType.Merge && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Merging entity: "+lAction.entity);
				lEntityManager.merge(lAction.entity);
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			}
		}
  
	/** This public method will deal out all persist operations only, leaving all merge or remove 
	* operations as-is. */
  public void executeDelayedPersistActions()
    {
    EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			// Same once-per-transaction rule as executeDelayedActions, restricted to persist
			// actions.
			if (lAction.action==ActionType.Persist && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Persisting entity: "+lAction.entity);
				lEntityManager.persist(lAction.entity);
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			}
    }
  
	/** This public method will deal out all merge operations only, leaving all persist or remove 
	* operations as-is. */
  public void executeDelayedMergeActions()
    {
    EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			// Same once-per-transaction rule, restricted to merge actions.
			if (lAction.action==ActionType.Merge && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Merging entity: "+lAction.entity);
				lEntityManager.merge(lAction.entity);
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			}
    }

	/** This public method will deal out all remove operations only, leaving all persist or merge 
	* operations as-is. */
  public void executeDelayedRemoveActions()
    {
    EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			// Same once-per-transaction rule, restricted to remove actions. The entity is merged
			// first so a detached instance can be removed.
			if (lAction.action==ActionType.Remove && lAction.transactionHashcode!=EntityManagerExtender.this.iEntityManager.getTransaction().hashCode())
				{
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Removing entity: "+lAction.entity);
				lEntityManager.remove(lEntityManager.merge(lAction.entity));
				lAction.transactionHashcode = EntityManagerExtender.this.iEntityManager.getTransaction().hashCode();
				}
			}
    }

// Inner classes -------------------------------------------------
	/** An event listener can be implemented by your objects. If you do so, you 
  * will receive events before and after the delayed persist, merge or remove 
  * of the object, both outside and inside the transaction. */
	public static interface EventListener
		{
	  /** Triggered before the persist, outside the transaction. */
		public void prePersistOutsideTransaction(EntityManager entityManager);
		
	  /** Triggered before the persist and in the persist transaction of this object. */
		public void prePersistInsideTransaction(EntityManager entityManager);
		
	  /** Triggered after the persist, inside the transaction. */
		public void postPersistInsideTransaction(EntityManager entityManager);

	  /** Triggered after the persist, outside the transaction. */
		public void postPersistOutsideTransaction(EntityManager entityManager);
		
	  /** Triggered before the merge, outside the transaction. */
		public void preMergeOutsideTransaction(EntityManager entityManager);
		
	  /** Triggered before the merge and in the merge transaction of this object. */
		public void preMergeInsideTransaction(EntityManager entityManager);
		
	  /** Triggered after the merge, inside the transaction. */
		public void postMergeInsideTransaction(EntityManager entityManager);

	  /** Triggered after the merge, outside the transaction. */
		public void postMergeOutsideTransaction(EntityManager entityManager);
		
	  /** Triggered before the remove, outside the transaction. */
		public void preRemoveOutsideTransaction(EntityManager entityManager);
		
	  /** Triggered before the remove and in the remove transaction of this object. */
		public void preRemoveInsideTransaction(EntityManager entityManager);
		
	  /** Triggered after the remove, inside the transaction. */
		public void postRemoveInsideTransaction(EntityManager entityManager);

	  /** Triggered after the remove, outside the transaction. */
		public void postRemoveOutsideTransaction(EntityManager entityManager);
		
		}

	/** This public inner class allows you to create an event listener without 
	  * overriding all functionality when your object does not need to implement 
	  * the functions. */
	public static class EventListenerImpl implements EventListener
		{
		@Override
		public void prePersistOutsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void prePersistInsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void postPersistInsideTransaction(EntityManager entityManager) {}

		@Override
		public void postPersistOutsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void preMergeOutsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void preMergeInsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void postMergeInsideTransaction(EntityManager entityManager) {}

		@Override
		public void postMergeOutsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void preRemoveOutsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void preRemoveInsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void postRemoveInsideTransaction(EntityManager entityManager) {}
		
		@Override
		public void postRemoveOutsideTransaction(EntityManager entityManager)
			{
			}
		}

	/** This method calls the preOutsideTransaction event in all stored entities. */
	public void fireBeforeTransactionEvents()
		{
		EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			if (lAction.entity instanceof EventListener)
				{
				EventListener lEventListener = (EventListener)lAction.entity;
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" "+lAction.action+" before transaction entity event: "+lAction.entity);
				if (lAction.action==ActionType.Remove) lEventListener.preRemoveOutsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Persist) lEventListener.prePersistOutsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Merge) lEventListener.preMergeOutsideTransaction(lEntityManager);
				}
			}
		}

	/** This method calls the preInsideTransaction event in all stored entities. */
	public void fireInTransactionBeforeCallEvents()
		{
		EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			if (lAction.entity instanceof EventListener)
				{
				EventListener lEventListener = (EventListener)lAction.entity;
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" "+lAction.action+" in transaction before call entity event: "+lAction.entity);
				if (lAction.action==ActionType.Remove) lEventListener.preRemoveInsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Persist) lEventListener.prePersistInsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Merge) lEventListener.preMergeInsideTransaction(lEntityManager);
				}
			}
		}

	/** This method calls the postInsideTransaction event in all stored entities. */
	public void fireInTransactionAfterCallEvents()
		{
		EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			if (lAction.entity instanceof EventListener)
				{
				EventListener lEventListener = (EventListener)lAction.entity;
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" "+lAction.action+" in transaction after call entity event: "+lAction.entity);
				if (lAction.action==ActionType.Remove) lEventListener.postRemoveInsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Persist) lEventListener.postPersistInsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Merge) lEventListener.postMergeInsideTransaction(lEntityManager);
				}
			}
		}

	/** This method calls the postOutsideTransaction event in all stored entities. */
	public void fireAfterTransactionEvents()
		{
		EntityManager lEntityManager = getEntityManager();
		for (Action lAction:getDelayedActions())
			{
			if (lAction.entity instanceof EventListener)
				{
				EventListener lEventListener = (EventListener)lAction.entity;
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" "+lAction.action+" after transaction entity event: "+lAction.entity);
				if (lAction.action==ActionType.Remove) lEventListener.postRemoveOutsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Persist) lEventListener.postPersistOutsideTransaction(lEntityManager);
				if (lAction.action==ActionType.Merge) lEventListener.postMergeOutsideTransaction(lEntityManager);
				}
			}
		}

	// Marker objects passed through lock() to trigger extender operations on the proxy
	public static final Object NO_CLEAR_DELAYED_ACTIONS = new Object();
	public static final Object CLEAR_DELAYED_ACTIONS = new Object();
	public static final Object CLEAR_DELAYED_PERSIST_ACTIONS = new Object();
	public static final Object EXECUTE_DELAYED_ACTIONS = new Object();
	public static final Object EXECUTE_DELAYED_PERSIST_ACTIONS = new Object();
	public static final Object EXECUTE_DELAYED_MERGE_ACTIONS = new Object();
	public static final Object EXECUTE_DELAYED_REMOVE_ACTIONS = new Object();

// Inheritable methods -------------------------------------------

	@Override
	public Object 
	invoke (Object proxy, Method method, Object[] args)
		throws Throwable
		{
		// hashCode calls are not logged.
		if (log4j.isDebugEnabled() && !"hashCode".equals(method.getName()))
			{
			StringBuilder lStringBuilder = new StringBuilder();
			lStringBuilder.append("#"+Integer.toHexString(this.hashCode())+" "+method.getName());
			lStringBuilder.append("(");
			if (args!=null)
				for (int i=0; i<args.length; i++)
					{
					if (i>0) lStringBuilder.append(", ");
					lStringBuilder.append(args[i]);
					}
			lStringBuilder.append(")");
			log4j.debug(lStringBuilder.toString());
			}

		Throwable lAbortThrowable = null;
		try
			{
			// Marker dispatch happens before the transaction check and before delegation, so these
			// lock calls never reach the wrapped manager.
			if ("lock".equals(method.getName()) && args[0]==NO_CLEAR_DELAYED_ACTIONS)
			  {
			  if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Marking the next clear as to NOT clear the remembered entities");
		    // Each marker lets exactly one later clear() keep the delayed actions. For example,
		    // two markers followed by three clears keep the actions twice and wipe them on the
		    // third clear.
		    iClearWithoutClearingRememberedEntities++;
			  return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==EXECUTE_DELAYED_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed actions");
        this.executeDelayedActions();
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed actions done");
        return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==EXECUTE_DELAYED_PERSIST_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed persist actions");
        this.executeDelayedPersistActions();
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed persist actions done");
        return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==EXECUTE_DELAYED_MERGE_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed merge actions");
        this.executeDelayedMergeActions();
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed merge actions done");
        return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==EXECUTE_DELAYED_REMOVE_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed remove actions");
        this.executeDelayedRemoveActions();
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Execute the delayed remove actions done");
        return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==CLEAR_DELAYED_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Clear the delayed actions");
        this.clearDelayedActions();
        return null;
			  }
			if ("lock".equals(method.getName()) && args[0]==CLEAR_DELAYED_PERSIST_ACTIONS)
			  {
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Clear the delayed persist actions");
        for (Action lAction:new ArrayList<Action>(iDelayedActions)) if (lAction.action==ActionType.Persist) removeAction(lAction);
        return null;
			  }

			// Calls are only intercepted while no transaction is active. Inside an active
			// transaction, remove, merge and persist go straight to the wrapped manager.
			if ("remove".equals(method.getName()) && !iEntityManager.getTransaction().isActive())
				{
				// A null entity is rejected here, as the wrapped manager would reject it, instead
				// of being queued.
				if (args[0]==null) throw new NullPointerException();
				removeExistingActionsFor(args[0]);
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Remembering that this entity is removed: "+args[0]);
				addAction(ActionType.Remove, args[0]);
				return null;
				}
			if ("merge".equals(method.getName()) && !iEntityManager.getTransaction().isActive())
				{
				if (args[0]==null) throw new NullPointerException();
				removeExistingActionsFor(args[0]);
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Remembering that this entity is merged: "+args[0]);
				addAction(ActionType.Merge, args[0]);
				// Unlike EntityManager.merge, this returns the argument itself, not a managed
				// copy, because nothing has been merged yet.
				return args[0];
				}
			if ("persist".equals(method.getName()) && !iEntityManager.getTransaction().isActive())
				{
				if (args[0]==null) throw new NullPointerException();
				removeExistingActionsFor(args[0]);
        if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Remembering that this entity is persisted: "+args[0]);
				addAction(ActionType.Persist, args[0]);
				return null;
				}

			// Everything not handled above is forwarded to the wrapped manager.
			Object lResult = method.invoke(iEntityManager, args);

			// The wrapped manager's clear() runs first. The delayed actions are then wiped unless
			// a NO_CLEAR marker is pending.
			if ("clear".equals(method.getName()))
			  {
			  if (iClearWithoutClearingRememberedEntities==0)
			    {
			    if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Clearing all remembered entities");
          this.clearDelayedActions();
			    }
			  else
			    {
          if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Clear without clearing the remembered entities");
          iClearWithoutClearingRememberedEntities--;
			    }
			  }
			if ("getTransaction".equals(method.getName()))
				{
				if (log4j.isDebugEnabled()) log4j.debug("#"+Integer.toHexString(this.hashCode())+" Returning wrapped transaction");
				// Callers get a wrapped transaction linked to this extender instead of the raw
				// one.
				lResult = EntityTransactionExtender.wrap((EntityTransaction)lResult, this);
				}
			return lResult;
			}

		catch (InvocationTargetException e)
			{
			if (log4j.isDebugEnabled()) log4j.debug(method.getName()+": \n"+ExceptionUtil.describe(e));
			if (log4j.isInfoEnabled()) log4j.info(method.getName()+": "+e+"->"+e.getCause());
			// Reflection wraps the delegate's exception, so it is unwrapped and the caller sees
			// the original exception the wrapped manager threw.
			lAbortThrowable = e.getCause();
			}
		catch (Throwable t)
			{
			if (log4j.isDebugEnabled()) log4j.debug(method.getName()+": "+t);
			lAbortThrowable = t;
			}

		// Every failure path ends here and rethrows after logging. Markers and intercepted calls
		// return earlier.
		throw lAbortThrowable;
		}
	
	private int iClearWithoutClearingRememberedEntities = 0;
	
	public static EntityManager wrap(EntityManager em)
		{
		EntityManagerExtender lWrapper = new EntityManagerExtender(em);
		// The proxy implements only EntityManager. The extender itself is reached only through the
		// lock() markers.
		return (EntityManager)Proxy.newProxyInstance(
        EntityManagerExtender.class.getClassLoader(),
        new Class[]{EntityManager.class}, 
        lWrapper);
		}

  public static void executeNextClearWithoutClearingDelayedActions(EntityManager entityManager)
    {
    try 
      {
      // Any failure is swallowed, including the one raised when the manager is not a proxy created
      // by wrap.
      entityManager.lock(NO_CLEAR_DELAYED_ACTIONS, LockModeType.WRITE);
      }
    catch (Throwable e) {}
    }

  public static void clearWithoutClearingDelayedActions(EntityManager entityManager)
    {
    // The marker must be sent before clear(), because the counter is checked during that clear.
    EntityManagerExtender.executeNextClearWithoutClearingDelayedActions(entityManager);
    entityManager.clear();
    }
  
  public static void executeDelayedActions(EntityManager entityManager)
    {
    try 
      {
      entityManager.lock(EXECUTE_DELAYED_ACTIONS, LockModeType.WRITE);
      }
    catch (RuntimeException e)
      {
      if (isExtended(entityManager)) throw e;
      }
    catch (Throwable e) {}
    }

  /** Whether the manager is wrapped by an extender, so a failure of its delayed actions is real. */
  private static boolean isExtended(EntityManager entityManager)
    {
    return Proxy.isProxyClass(entityManager.getClass()) && Proxy.getInvocationHandler(entityManager) instanceof EntityManagerExtender;
    }

  /**
   * This sends CLEAR_DELAYED_PERSIST_ACTIONS, which clears the delayed persist actions only.
   */
  public static void clearDelayedPersistActions(EntityManager entityManager)
    {
    try 
      {
      entityManager.lock(CLEAR_DELAYED_PERSIST_ACTIONS, LockModeType.WRITE);
      }
    catch (Throwable e) {}
    }

  public static void executeDelayedPersistActions(EntityManager entityManager)
    {
    try 
      {
      entityManager.lock(EXECUTE_DELAYED_PERSIST_ACTIONS, LockModeType.WRITE);
      }
    catch (RuntimeException e)
      {
      if (isExtended(entityManager)) throw e;
      }
    catch (Throwable e) {}
    }

  public static void executeDelayedMergeActions(EntityManager entityManager)
    {
    try 
      {
      entityManager.lock(EXECUTE_DELAYED_MERGE_ACTIONS, LockModeType.WRITE);
      }
    catch (RuntimeException e)
      {
      if (isExtended(entityManager)) throw e;
      }
    catch (Throwable e) {}
    }

  public static void executeDelayedRemoveActions(EntityManager entityManager)
    {
    try 
      {
      entityManager.lock(EXECUTE_DELAYED_REMOVE_ACTIONS, LockModeType.WRITE);
      }
    catch (RuntimeException e)
      {
      if (isExtended(entityManager)) throw e;
      }
    catch (Throwable e) {}
    }

  }
