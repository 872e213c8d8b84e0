package org.welrito.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * Moves the dragged component by the distance the mouse travels over the controlling component.
 */
public class ComponentDragger extends AbstractMouseAdapter {
	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $"; //$NON-NLS-1$
	static Logger log4j = Logger.getLogger(ComponentDragger.class.getName());

	// ====================================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================================

	public ComponentDragger(Component component) {
		// One component both receives the mouse events and is moved.
		this(component, component);
	}

	/**
	 * The listeners go on the controlling component; setControllingComponent moves them.
	 */
	public ComponentDragger(Component controllerComponent, Component draggedComponent) {
		setDraggedComponent(draggedComponent);
		// you probably wish to listen to the parent if you have the label in a panel...
		setControllingComponent(controllerComponent);
	}
			
	// ====================================================================================================================
    // CONTROLLING COMPONENT
    // ====================================================================================================================
	// who starts dragging    

	public Component getControllingComponent() {return iControllingComponent;}
	public void setControllingComponent(Component value) {
		if (iControllingComponent != null) {
			iControllingComponent.removeMouseListener(this);
			iControllingComponent.removeMouseMotionListener(this);
		}
		iControllingComponent = value;
		value.addMouseListener(this);
		value.addMouseMotionListener(this);
	}
	private Component iControllingComponent = null;

	// ====================================================================================================================
    // DRAGGED COMPONENT
    // ====================================================================================================================
	// what component is actually moved

	public Component getDraggedComponent() { return iDraggedComponent; }
	public void setDraggedComponent(Component value) { iDraggedComponent = value; }
	private Component iDraggedComponent = null;
    
	// ====================================================================================================================
    // METHODS
    // ====================================================================================================================

    private Point iStartPoint;
	   
	// when pressed we remember where we started
    public void mousePressed(MouseEvent e) {
    	iStartPoint = e.getPoint();
    	// Screen coordinates are used because the controlling component may be the one moving, and
    	// its local coordinates would shift with every step.
    	javax.swing.SwingUtilities.convertPointToScreen(iStartPoint, (Component)e.getSource());
    }
    
	// when released we restore the cursor
    public void mouseReleased(MouseEvent e) {
    	getDraggedComponent().setCursor(Cursor.getDefaultCursor());
    }          

	// when dragged we move
    public void mouseDragged(MouseEvent e) {
		
    	// get the current position
		Point lPoint = e.getPoint();
    	javax.swing.SwingUtilities.convertPointToScreen(lPoint, (Component)e.getSource());
    	
    	// by which distance did we move
    	int lDistanceX = lPoint.x - iStartPoint.x;
    	// Distances are measured since the previous drag event, not since the press, because
    	// iStartPoint is replaced at the end of each call.
    	int lDdistanceY = lPoint.y - iStartPoint.y;
    	
    	// adjust cursor
    	getDraggedComponent().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR));

    	// adjust location
    	Point lLocation = getDraggedComponent().getLocation();
    	// The old position is kept so the area the component left can be repainted.
    	Point lOldLocation = (Point) lLocation.clone();
    	lLocation.x = lLocation.x+lDistanceX;
    	lLocation.y = lLocation.y+lDdistanceY;
    	getDraggedComponent().setLocation(lLocation);
		
    	// make sure we get a redraw (this ok)
		Rectangle lClip = new Rectangle(lOldLocation.x, lOldLocation.y, getDraggedComponent().getWidth(), getDraggedComponent().getHeight());
		lClip.intersects(new Rectangle(lLocation.x, lLocation.y, getDraggedComponent().getWidth(), getDraggedComponent().getHeight()));
		// The dragged component must have a parent here, since the repaint goes through it.
		getDraggedComponent().getParent().repaint(lClip.x, lClip.y, lClip.width, lClip.height);
		
		// save for next
		iStartPoint = lPoint;
    }
}
