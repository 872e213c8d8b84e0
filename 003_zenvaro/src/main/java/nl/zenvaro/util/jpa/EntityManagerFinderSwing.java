package nl.zenvaro.util.jpa;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This {@link EntityManagerFinderThread} inheritor can handle Swing classes.
 * It can find the {@link EntityManager} belonging to a Swing {@link Window}.
 */
public class EntityManagerFinderSwing extends EntityManagerFinderThread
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
    // Runnable and thread associations win over any window association, so an explicit thread
    // association overrides the Swing hierarchy.
    EntityManager lEntityManager = super.getEntityManager(value);
    
    // First call the super-class method. We may be able to detect
    // the entitymanager based on other Thread stores
    if (lEntityManager!=null)
      {
      return lEntityManager;
      }
    
    // If we are dealing with a component, then we might be able to
    // detect the entity-manager using the window hierarchy
    if (value instanceof Component)
      {
      // windowForComponent may return null for a component not yet in a window; the helper then
      // walks only the component's parents.
      lEntityManager = this.getEntityManager(SwingUtilities.windowForComponent((Component)value), (Component)value);
      
      if (lEntityManager!=null)
        {
        return lEntityManager;
        }
      }
    
    // If we are on the Event-Dispatch-Thread, we can try to retrieve the entitymanager belonging
    // to the current window.
    if (EventQueue.isDispatchThread())
      {
      // Only consulted on the Event Dispatch Thread, where the focused window reflects the user's
      // current context.
      KeyboardFocusManager lKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      lEntityManager = this.getEntityManager(lKeyboardFocusManager.getActiveWindow(),lKeyboardFocusManager.getFocusOwner());

      if (lEntityManager!=null)
        {
        return lEntityManager;
        }
      }
    return null;
    }
  
  
  //============================================================
  // Method: getEntityManager
  //============================================================
  //------------------------------------------------------------
  // Action: Get the entity manager
  //------------------------------------------------------------
  private EntityManager    getEntityManager(Window  pWindow, Component pComponent)
    {
    EntityManager lEntityManager = null;
    
    if (pWindow!=null)
      {
      // The window's own association is checked first and ends the search when present.
      lEntityManager = this.getAssociation(pWindow);
      
      if (log4j.isDebugEnabled())
        {
        log4j.debug("Finding an EntityManager, window->component ("+pWindow.getClass().getName()+"#"+Integer.toHexString(pWindow.hashCode())+") EM="+lEntityManager);
        }
      
      if (lEntityManager!=null)
        {
        return lEntityManager;
        }
      }
    
    // Check for all components the component associations, provided
    // that the component is different from the window
    Component lComponent = pComponent ;
    // With no component, the walk starts at the window itself, which is then skipped inside the
    // loop because it was already checked.
    if (lComponent==null)
      {
      lComponent = pWindow;
      }

    // Walks up the parent chain from the component, so the nearest associated ancestor wins over
    // ones further up.
    while(lComponent!=null)
      {
      if (lComponent==pWindow)
        {
        // don't check again, we already done that.
        }
      else
        {
        lEntityManager = this.getAssociation(lComponent);
        
        if (log4j.isDebugEnabled())
          {
          log4j.debug("Finding an EntityManager, component ("+lComponent.getClass().getName()+"#"+Integer.toHexString(lComponent.hashCode())+") EM="+lEntityManager);
          }

        if (lEntityManager!=null)
          {
          return lEntityManager;
          }
        }
      // Next loop, we investigate the parent
      lComponent = lComponent.getParent();
      }
    
    // Check the owner of the window, if it has one
    if ((pWindow!=null)&&
        (pWindow.getOwner()!=null))
      {
      if (log4j.isDebugEnabled())
        {
        log4j.debug("Finding an EntityManager, recursing into window->owner ("+pWindow.getOwner().getClass().getName()+"#"+Integer.toHexString(pWindow.getOwner().hashCode())+")");
        }

      // Recurses with the owner as both window and component, so an owned dialog inherits its
      // owner's manager; the chain ends at a window with no owner.
      lEntityManager = this.getEntityManager(pWindow.getOwner(), pWindow.getOwner());
      
      if (log4j.isDebugEnabled())
        {
        log4j.debug("Finding an EntityManager, window->owner ("+pWindow.getOwner().getClass().getName()+"#"+Integer.toHexString(pWindow.getOwner().hashCode())+") EM="+lEntityManager);
        }
      
      if (lEntityManager!=null)
        {
        return lEntityManager;
        }      
      }
    
    
    
    /*
     * Note that this section can DESTROY the identification-process of any
     * desired window-entitymanager. That is because this algorithm can 
     * identify an entity-manager for a child component in a window and then
     * associates that E.M. with the Window. Therefore, if you open of a second
     * window with its own E.M. (for example a wizard) it will nevertheless
     * return the E.M. of the window from which it was steered.
     * 
     * In summary: Once this section is called, there can be no way back.
     * 
     * This also applies for the EntityManaging call in {@link EventQueue}. Once
     * the EntityManager is first detected within a component, which has its
     * own E.M. (from the Window-hierarchy) then no new EntityManager can be
     * obtained for future reference.
     */    
    // Collect all components
    List<Component> lComponents = new ArrayList<Component>();
    // The list is extended while it is iterated, giving a breadth-first scan of the component, the
    // window and all their descendants; contains() keeps a shared child from being queued twice.
    if (pComponent!=null)
      {
      lComponents.add(pComponent);
      }
    if (pWindow!=null)
      {
      lComponents.add(pWindow);
      }
    
    // Resolve all components and detect if one of the component-entitymanagers
    // functions.
    for (int lIdx=0; lIdx<lComponents.size(); lIdx++)
      {
      lComponent = lComponents.get(lIdx);
      
      // Check for all parents and for all children what the entitymanager is
      if (lComponent instanceof Container)
        {
        for (Component lChild : ((Container)lComponent).getComponents())
          {
          if (!lComponents.contains(lChild))
            {
            lComponents.add(lChild);
            }
          }
        }

      // Check for the association of the component with an EntityManager
      lEntityManager = this.getAssociation(lComponent);
      
      if (log4j.isDebugEnabled())
        {
        log4j.debug("Finding an EntityManager, component ("+(pComponent==null?"null":(pComponent.getClass().getName()+"#"+Integer.toHexString(pComponent.hashCode())))+") EM="+lEntityManager);
        }
      
      if (lEntityManager!=null)
        {
        // If we have found the entitymanager, we then re-associate it
        // with the window and the component. This prevents future
        // long searches.
        if (pWindow!=null)
          {
          // Caching the found manager on the window and component makes later lookups stop at the
          // first check, which is why this cannot be undone, as described above.
          associate(pWindow, lEntityManager);
          }
        if (pComponent!=null)
          {
          associate(pComponent, lEntityManager);
          }
        
        // and we return the entity manager
        return lEntityManager;
        }
      }
    
    // Null means no level found a manager; callers must handle that.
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
    setEntityManagerFinder(new EntityManagerFinderSwing());
    }

  // -----------------
  
  private static Map cAssociations = new WeakHashMap();
  
  //============================================================
  // Method: associate
  //============================================================
  //------------------------------------------------------------
  // Action: associate the component and the EntityManager
  //------------------------------------------------------------
  public   static void       associate(Component c, EntityManager em)
    {
    // Weak keys let disposed components be collected without an explicit deassociate, but the map
    // is not synchronized, so calls are expected from one thread, normally the Event Dispatch
    // Thread.
    cAssociations.put(c, em);
    
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Associated component ("+c.getClass().getName()+"#"+Integer.toHexString(c.hashCode())+") with "+em);
      }

    if (log4j.isDebugEnabled())
      {
      listAssociations();
      }
    }

  //============================================================
  // Method: deassociate
  //============================================================
  //------------------------------------------------------------
  // Action: deassociate the component and the EntityManager
  //------------------------------------------------------------
  public   static void       deassociate(Component c)
    {
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Removed association of component ("+c.getClass().getName()+"#"+Integer.toHexString(c.hashCode())+") with "+cAssociations.get(c));
      }
    
    cAssociations.remove(c);
    
    if (log4j.isDebugEnabled())
      {
      listAssociations();
      }
    }
  
  //============================================================
  // Method: getAssociation
  //============================================================
  //------------------------------------------------------------
  // Action: Give the entity manager associated exactly with
  //         this component
  //------------------------------------------------------------
  public   static EntityManager  getAssociation(Component c)
    {
    EntityManager lEntityManager = (EntityManager)cAssociations.get(c);
    
    if (log4j.isDebugEnabled())
      {
      log4j.debug("Get association of component ("+c.getClass().getName()+"#"+Integer.toHexString(c.hashCode())+") => "+cAssociations.get(c));
      }
    
    if (log4j.isDebugEnabled())
      {
      listAssociations();
      }
    return lEntityManager;
    }
  
  //============================================================
  // Method: listAssociations
  //============================================================
  //------------------------------------------------------------
  // Action: List the current associations
  //------------------------------------------------------------
  private static void listAssociations()
    {
    for (Object c : cAssociations.keySet())
      {
      if (log4j.isDebugEnabled())
        {
        // Lists every association at debug level; with many components this runs on every
        // associate, deassociate and lookup.
        log4j.debug("- "+c.getClass().getName()+"#"+Integer.toHexString(c.hashCode())+" <=> "+cAssociations.get(c));
        }
      }
    }
  
  }
