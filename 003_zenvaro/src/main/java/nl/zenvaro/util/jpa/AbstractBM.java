/*
 * Keeps a list of security-token strings for each EntityManager, reached through
 * EntityManagerFinder.find(), and notifies the registered TokenListeners when a token is added,
 * removed or cleared. The token lists and both username maps are WeakHashMaps keyed by
 * EntityManager or factory, so an entry lives only while its key stays reachable elsewhere. A
 * username lookup returns null when no entry exists.
 */
package nl.zenvaro.util.jpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.WeakArrayList;

import org.apache.log4j.Logger;

public abstract class AbstractBM {
	static Logger log4j=Log4jUtil.createLogger();

	@SuppressWarnings("unchecked")
   protected static Map<EntityManagerFactory, String> iEntityManagerFactoryToUsername=new WeakHashMap();
	private static Map<EntityManager, String> iEntityManagerToUsername=new WeakHashMap();


	public static String getUsernameFor(EntityManager entityManager)
	{ return iEntityManagerToUsername.get(entityManager);
	}

	public static String getUsernameForActiveEntityManager()
	{ return getUsernameFor(EntityManagerFinder.find());
	}


	@SuppressWarnings("unchecked")
   private static synchronized List<String> getSecurityTokenList()
	{
		EntityManager lEntityManager=EntityManagerFinder.find();
		if (lEntityManager==null)
		{ return Collections.EMPTY_LIST;
		}
		List<String> lList=cSecurityTokenStore.get(lEntityManager);
		if (lList==null)
		{ lList=new ArrayList<String>();
		  cSecurityTokenStore.put(lEntityManager, lList);
		}
		return Collections.synchronizedList(lList);
	}

	private static final Map<EntityManager, List<String>> cSecurityTokenStore=Collections.synchronizedMap(new WeakHashMap<EntityManager, List<String>>());



	public static boolean hasSecurityToken(String name)
	{ return getSecurityTokenList().contains(name);
	}

	/**
	 * Returns true when the token was already present, and then fires no event; returns false
	 * after adding the token and notifying listeners.
	 */
	public static boolean setSecurityToken(String securityToken)
	{ boolean lAlreadyHadSecurityToken=hasSecurityToken(securityToken);
	  if (lAlreadyHadSecurityToken==true)
	  { return true;
	  }
	  getSecurityTokenList().add(securityToken);
	  fireTokensChanged();
	  return false;
	}

	/**
	 * Fires the change event even when the token was not in the list.
	 */
	public static void removeSecurityToken(String securityToken)
	{ getSecurityTokenList().remove(securityToken);
	  fireTokensChanged();
	}

	public static void clearAllSecurityTokens()
	{ getSecurityTokenList().clear();
	  fireTokensChanged();
	}

	
	
	public static TokenListener addTokenListener(TokenListener l)
	{ cTokenListeners.add(l);
	  return l;
	}

	public static TokenListener removeTokenListener(TokenListener l)
	{ cTokenListeners.remove(l);
	  return l;
	}



	public static abstract class TokenListener
	{ public abstract void tokensChanged();
	}

   private static List<TokenListener> cTokenListeners=new WeakArrayList<TokenListener>();

   private static void fireTokensChanged()
	{ ((WeakArrayList)cTokenListeners).garbageCollect();
	  for(TokenListener lTokenListener : cTokenListeners)
	  { lTokenListener.tokensChanged();
	  }
	}
}
