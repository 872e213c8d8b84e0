package nl.zenvaro.util.jpa;

import java.util.Map;

import javax.persistence.EntityManager;

import nl.zenvaro.util.GenericsUtil;

import org.apache.log4j.Logger;

/**
 *   This class allows a module to find the appropriate 
 * EntityManager without having a dependency for the implementation 
 * that supports it.
 *
 * The generic implementation is able to register a finder and to 
 * keep associations between entity managers and objects.
 */
public abstract class EntityManagerFinder
	{
// Constants -----------------------------------------------------
	private static final long serialVersionUID = 1L;
	private static Logger log4j = Logger.getLogger(EntityManagerFinder.class);

// Public --------------------------------------------------------

	/** Returns the entity manager of the registered implementation. */
	public abstract EntityManager getEntityManager(Object context);
	
	/** 
	  * Call find on the EntityManagerFinder for the registered implementation. 
	  * When a context is given and an entity manager is associated with that 
	  * context, the associated entity manager is returned instead. */
	public static EntityManager find(Object context)
		{
		EntityManagerFinder lEntityManagerFinder = getEntityManagerFinder();
		if (lEntityManagerFinder==null && log4j.isDebugEnabled()) log4j.debug("Didn't find an EntityManager, there is no finder registered.");
		// With no finder registered, every find variant returns null.
		if (lEntityManagerFinder==null) return null;
		
		// The registered finder is asked with the context; the context is also the association
		// key below.
		EntityManager lEntityManager = lEntityManagerFinder.getEntityManager(context);
		if (context!=null)
			{
			Object lAssociation = getEMAssociation(lEntityManager, context);
			// An association replaces the default manager only when the stored value is itself an
			// EntityManager. Other values are ignored.
			if (lAssociation!=null && lAssociation instanceof EntityManager)
				{
				lEntityManager = (EntityManager)lAssociation; 
				}
			}
		return lEntityManager;
		}

	/** 
	  * Call find on the EntityManagerFinder for the registered implementation, 
	  * without a context. */
	public static EntityManager find()
		{
		return find(null);
		}

	/** 
	  * call find on the EntityManagerFinder for the registered implementation 
	  * use find instead of findEntityManager to make the code smaller. */
	public static EntityManager findEntityManager()
		{
		return find(null);
		}

	protected static void setEntityManagerFinder (EntityManagerFinder value)
		{
		cEntityManagerFinder = value;
		if (log4j.isInfoEnabled()) log4j.info("Registered an EntityManagerFinder: "+value);
		}
	public static EntityManagerFinder getEntityManagerFinder()
		{
		return cEntityManagerFinder;
		}

// Attributes ----------------------------------------------------
	static EntityManagerFinder cEntityManagerFinder = null;
	/**
	 * Weak keys let a manager's associations go away once the manager is no longer referenced
	 * elsewhere. The inner maps are weak on their keys as well.
	 */
	private volatile static Map<EntityManager,Map<Object,Object>> cAssociations = GenericsUtil.newWeakHashMap();

// Inheritable methods -------------------------------------------

	/** With this method, you may associate an object with a key for the given entity manager. */
	public static Object setEMAssociation(EntityManager em, Object key, Object o)
		{
		Map<Object,Object> lAssociations = cAssociations.get(em);
		if (lAssociations==null)
			{
			lAssociations = GenericsUtil.newWeakHashMap();
			// The per-manager map is created lazily on the first association.
			cAssociations.put(em,lAssociations);
			}
		lAssociations.put(key, o);
		return o;
		}

	/** With this method, you may associate an object with a key for the current entity manager. 
	  * You can remove the association by sending null values. */
	public static Object setEMAssociation(Object key, Object o)
		{
		// Uses the default manager from find(), without any context lookup.
		return setEMAssociation(find(), key, o);
		}

	/** This method returns the object associated with a key for the given entity manager. */
	public static Object getEMAssociation(EntityManager em, Object key)
		{
		Map<Object,Object> lAssociations = cAssociations.get(em);
		// A manager with no associations yields null, the same as a missing key.
		if (lAssociations==null) return null;
		return lAssociations.get(key);
		}

	/** This method returns the object associated with a key for the current entity manager. */
	public static Object getEMAssociation(Object key)
		{
		return getEMAssociation(find(), key);
		}

	/** With this method, you may remove the association of a key for the given entity manager. */
	public static Object removeEMAssociation(EntityManager em, Object key)
		{
		Map<Object,Object> lAssociations = cAssociations.get(em);
		if (lAssociations==null) return null;
		return lAssociations.remove(key);
		}

	/** With this method, you may remove the association of a key for the current entity manager. */
	public static Object removeAssociation(Object key)
		{
		// Removes from the default manager found without context.
		return removeEMAssociation(find(), key);
		}

	}
