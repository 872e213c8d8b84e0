package nl.zenvaro.util.jpa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.persistence.EntityTransaction;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Wraps an {@link EntityTransaction} in a proxy, so that the
 * {@link EntityManagerExtender} events and delayed actions are handled
 * around {@link EntityTransaction#begin()} and {@link EntityTransaction#commit()}.
 */
public class EntityTransactionExtender implements InvocationHandler 
  {
  public final static String SOURCECODE_VERSION = "$Revision: 1.9 $"; 
  /** Local log4j device */
  private static Logger      log4j              = Log4jUtil.createLogger(); 
  
  /** Simple builder */
  private EntityTransactionExtender(EntityTransaction entityTransaction, EntityManagerExtender eme)
    {
    super();
    setEntityTransaction(entityTransaction);
    setEntityManagerExtender(eme);
    }
  
  //============================================================
  // Method: get/setEntityTransaction
  //============================================================
  //------------------------------------------------------------
  // Action: get/set the entity transaction to be wrapped
  //------------------------------------------------------------
  public   EntityTransaction getEntityTransaction()
    {
    return iEntityTransaction;
    }
  private void setEntityTransaction(EntityTransaction value)
    {
    iEntityTransaction = value;
    }
  
  private EntityTransaction iEntityTransaction = null;

  //============================================================
  // Method: get/setEntityManagerExtender
  //============================================================
  //------------------------------------------------------------
  // Action: Extension manager
  //------------------------------------------------------------
  public   EntityManagerExtender getEntityManagerExtender()
    {
    return iEntityManagerExtender;
    }
  private void setEntityManagerExtender(EntityManagerExtender value)
    {
    iEntityManagerExtender = value;
    }

  private EntityManagerExtender iEntityManagerExtender = null;
  
  
  //============================================================
  // Method: invoke
  //============================================================
  //------------------------------------------------------------
  // Action: Handle a method call, 
  //------------------------------------------------------------
  public   Object              invoke(Object    proxy 
                                     ,Method    method
                                     ,Object[]  args) throws Throwable 
    {
    if ((log4j.isDebugEnabled())&&
        (!"hashCode".equals(method.getName())))
      {
      StringBuilder lStringBuilder = new StringBuilder();
      
      lStringBuilder.append("#"+Integer.toHexString(hashCode())+" "+method.getName());
      lStringBuilder.append("(");
      
      if (args!=null)
        {
        for (int i=0; i<args.length; i++)
          {
          if (i>0) 
            {
            lStringBuilder.append(", ");
            }
          lStringBuilder.append(args[i]);
          }
        }
      lStringBuilder.append(")");
      
      log4j.debug(lStringBuilder.toString());
      }
    
    // Call the method
    try 
      {
      try 
        {
        // Fire the before-transaction event
        if ("begin".equals(method.getName()))
          {
          // Before-events fire before the real begin, so listeners run outside the transaction.
          getEntityManagerExtender().fireBeforeTransactionEvents();
          }
        
        // Execute delayed actions if the commit is called
        if ("commit".equals(method.getName()))
          {
          // If a commit is called, then we have to execute
          // actions that had been delayed
          getEntityManagerExtender().executeDelayedActions();
          
          // and then fire the after transaction within calls.
          getEntityManagerExtender().fireInTransactionAfterCallEvents();
          }

        // Delegate to the wrapped transaction
        Object lResult = method.invoke(iEntityTransaction, args);
        
        // Check if we have a begin, then fire the before event
        if ("begin".equals(method.getName()))
          {
          // In-transaction before-events run only after begin succeeded; a failing begin skips
          // them and the hashcode reset.
          getEntityManagerExtender().fireInTransactionBeforeCallEvents();
          
          // Every time we start a transaction, make sure we don't have
          // any extra hashcodes left-over
          getEntityManagerExtender().clearDelayedActionsHashcode();
          }
        
        // Check if we have a commit, then fire the after event
        if ("commit".equals(method.getName()))
          {
          // Fire the after transaction events
          getEntityManagerExtender().fireAfterTransactionEvents();
          
          // And then we can safely clear the stored events
          getEntityManagerExtender().clearDelayedActions();
          }
        
        return lResult;
        } 
      catch (InvocationTargetException e) 
        {
        if (log4j.isInfoEnabled())
          {
          log4j.info("#"+Integer.toHexString(hashCode())+" "+method.getName()+": "
                    +e+"->"+e.getCause());
          }
        if (log4j.isDebugEnabled())
          {
          log4j.debug("#"+Integer.toHexString(hashCode())+" "+method.getName()+": \n"
              +ExceptionUtil.describe(e));
          }
        // Unwraps the reflection exception so callers see the transaction's own exception, as if
        // no proxy were present.
        throw e.getCause();
        } 
      catch (Throwable t) 
        {
        if (log4j.isDebugEnabled())
          {
          log4j.debug("#"+Integer.toHexString(hashCode())+" "+method.getName()+": "
                    +t);
          }
        throw t;
        }
      } 
    finally 
      {
      }
    }

  /**
   * This is the definite method to be called. It 
   * wraps an EntityTransaction, 
   * @param entityTransaction the transaction to wrap
   * @param eme the entity-manager extender for the extra functions
   * @return returns the proxy
   */
  public static EntityTransaction wrap(EntityTransaction entityTransaction, EntityManagerExtender eme) 
    {
    EntityTransactionExtender lWrapper = new EntityTransactionExtender(entityTransaction, eme ); 
    // Only the EntityTransaction interface is proxied, so callers cannot cast the result to a
    // provider-specific class.
    return (EntityTransaction) Proxy.newProxyInstance(EntityTransactionExtender.class.getClassLoader()
                                                     ,new Class[] { EntityTransaction.class }
                                                     ,lWrapper
                                                     );

    }
  }
