package org.welrito.swing;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.ObjectUtil;

import org.apache.log4j.Logger;

/**
 * A set of utilities to be used as auxilary for Swing components
 */
public class SwingUtilities {
	// ==========================================================================
	// Constants
	
	/**
	 * Source code revision marker
	 */
	public static final String SOURCECODE_VERSION = "$Revision: 1.102 $";

	/**
	 * A central Logger for this class. 
	 */
	static Logger log4j = Logger.getLogger(SwingUtilities.class.getName());

	/**
	 * An empty Insets
	 */
	public final static Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
	
    // ==========================================================================
    // Setup
    
    /**
     * Setup some parameters that are typically set on JVM startup.
     */
    public static void setup() {
    	// Fix 1.6 dialog memory leak
      	if ("1.6".equals(System.getProperty("java.specification.version"))) {
      		// Only the exact specification version "1.6" gets this workaround.
      		fix16DialogMemoryLeak();
    	}
 
    	// Do not erase the background before painting
    	// Fails when in unsigned app
    	try {
    		// A SecurityManager may refuse this; the exception is caught so the rest of setup
    		// still runs.
    		System.setProperty("sun.awt.noerasebackground", "true");
    	} catch (AccessControlException e) {
      		log4j.warn("setProperty not allowed in SwingUtilites.setup(), running in unsigned application?\n");
    	}

    	// Standard component popup menu
    	StandardComponentPopupMenu.install();
    }

	/**
	 * Install a workaround for the dialog memory leak: whenever a dialog is closed, 
	 * any references to it that remain in Dialog's internal modalDialogs list are removed.
	 */
	public static void fix16DialogMemoryLeak() {
	    try {
	    	log4j.info("Installing the dialog memory leak workaround (http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6497929)");
	        // getDeclaredField throws when the running JVM has no such private field; the outer
	        // catch then only logs, and setup carries on without the workaround.
	        final Field field = Dialog.class.getDeclaredField("modalDialogs");
	        field.setAccessible(true);

	        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
	            @Override public void eventDispatched(AWTEvent event) {
	                // Only WINDOW_CLOSED is handled. It arrives after dispose, and dialogs built
	                // by the createJDialog methods use DISPOSE_ON_CLOSE, so closing them reaches
	                // this cleanup.
	                if (event.getID() == WindowEvent.WINDOW_CLOSED) {
	                    Object source = event.getSource();
	                    if (source instanceof Dialog) {
	                        Dialog dialog = (Dialog) source;
	                        try {
	                            @SuppressWarnings("unchecked")
								List<Dialog> modalDialogs = (List<Dialog>) field.get(dialog);
	                            synchronized (dialog.getTreeLock()) {
	                                // A dialog can appear in the list more than once, and
	                                // List.remove drops only the first match per call, so the loop
	                                // repeats until remove reports false.
	                                while (modalDialogs.remove(dialog)) {
	                                	log4j.debug("Cleaned up leaked dialog reference");
	                                }
	                            }
	                        } catch (Exception e) {
	                        	// Failures are caught per event, so one bad close cannot remove
	                        	// this listener or break later events.
	                        	log4j.warn("Failed to clean up leaked dialog references", e);
	                        }
	                    }
	                }
	            }
	        }, AWTEvent.WINDOW_EVENT_MASK);
	    } catch (Exception e) {
	    	log4j.warn("Failed to initialize dialog memory leak workaround", e);
	    }
	}
	
	/**
	 * Turn on look-and-feel decorations for frames and dialogs.
	 */
	public static void setupLAF() {
		// Affects only frames and dialogs created after this call.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
	}

    // ============================================================
    // LookAndFeel configuration
    
    /**
     * Turn on or off the anti-aliased painting
     */
    public static void setAntiAlias(boolean value) {
        System.setProperty("swing.aatext", (value ? "true" : "false"));
    }
    
    /**
     * Set a fixed font name for all fonts in the UIManager defaults.
     * 
     * @param fontname
     * The desired new Font name. Sample: "Lucida Grande".
     * 
     * Font size will remain the same.
     */
    public static void setDefaultFont(String fontname) {
       	// Scale 1 keeps every size unchanged, since a whole number survives the int cast.
       	setDefaultFont(fontname, 1);
    }
    
    /**
     * Set a fixed font name for all fonts in the UIManager defaults.
     * @param fontname
     * The desired new Font name. Sample: "Lucida Grande".
     * @param scale
     * fontSize will be propertionaly scaled with this factor, use 1 for same size, 
     * use 1.5 for a font 150% larger.
     */
    public static void setDefaultFont(String fontname, double scale) {
        // Only FontUIResource values are replaced, so fonts set explicitly by the application are
        // kept. The size is truncated: 13 * 1.5 = 19.5 becomes 19.
        for (Enumeration<?> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();){
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource lFontUIResource = (FontUIResource) value;
                lFontUIResource = new FontUIResource(fontname, lFontUIResource.getStyle(), (int) (scale * lFontUIResource.getSize()));
                UIManager.put(key, lFontUIResource);
            }
        }    	
    }
        
    // ============================================================
    // Execution on AWT thread
    
    /**
     * Detect if we are are running on the AWT thread. If so, run the Runnable
     * directly, otherwise perform an invokeLater.
     */
    public static void invokeLater(Runnable runnable) {
    	// On the EDT the runnable runs synchronously, so its effects are visible and its
    	// exceptions reach the caller at once.
    	if (java.awt.EventQueue.isDispatchThread()) {
    		runnable.run();
    	}
    	else {
    		javax.swing.SwingUtilities.invokeLater(runnable);
    	}
    }
    
    /**
     * Display possible exceptions in the exception message box.
     */
    public static void invokeLaterShowExceptions(final Component c, final Runnable runnable) {
		try {
			// The runnable is wrapped, so its exception is shown also when it is queued and runs
			// later on the EDT, outside this try.
			invokeLater(showExceptions(c, runnable));
		}
        // report exception
    	catch (Throwable t) {
			JOptionPane.showErrorMessageDialog(c, ExceptionUtil.determineDisplayableMessage(t));
		}
    }

	/**
	 * Run the Runnable once on the AWT thread after the given delay
	 */
    public static void invokeLater(int milliseconds, final Runnable runnable) {
    	// A Swing Timer fires on the EDT. setRepeats(false) makes it run only once.
    	Timer lTimer = new Timer(milliseconds, 
    			new ActionListener() {
					@Override
	                public void actionPerformed(ActionEvent e) {
						runnable.run();
	                }});
    	lTimer.setInitialDelay(milliseconds);
    	lTimer.setRepeats(false);
    	lTimer.start();
    }
	
	/**
	 * Detect if we are are running on the AWT thread. If so, run the Runnable
	 * directly, otherwise perform an invokeAndWait.
	 */
	public static void invokeAndWait(Runnable runnable) 
	throws InvocationTargetException, InterruptedException {
		// javax.swing invokeAndWait throws an Error when called on the EDT, so the runnable is run
		// inline there.
		if (java.awt.EventQueue.isDispatchThread()) {
			runnable.run();
		}
		else {
			javax.swing.SwingUtilities.invokeAndWait(runnable);
		}
	}

	/**
	 * Offload Runnable to AWT thread, and wait
	 */
	public static void invokeAndWait2(Runnable runnable) {
		try {
			// Checked exceptions become RuntimeException. For InvocationTargetException, the
			// runnable's own exception is its cause.
			invokeAndWait(runnable);
			return;
		}
		// error handling
		catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Display possible exceptions in the exception message box. 
     */
    public static void invokeAndWait2ShowExceptions(final Component c, final Runnable runnable) {
		try {
			// The runnable is wrapped, so its own exception is shown; off the EDT it would
			// otherwise arrive wrapped as RuntimeException around InvocationTargetException.
			invokeAndWait2(showExceptions(c, runnable));
		}
        // report exception
    	catch (Throwable t) {
			JOptionPane.showErrorMessageDialog(c, ExceptionUtil.determineDisplayableMessage(t));
		}
    }

    /**
     * Create a new thread, detached from the AWT thread. This is best used/only needed when an (esp. modal)
     * dialog is opened from within the AWT thread.
     * 
     * If not on the AWT thread, do execute the runnable on the current thread.
     * 
     * The result is a thread running detached from the AWT thread. This can be used to do longer
     * lasting operations while making short invokeAndWait calls.
     */
    public static Thread detachFromAwt(Runnable runnable) {
    	// Off the EDT the runnable runs synchronously and has finished when this returns. The
    	// returned thread never runs, so a join() on it returns at once.
    	if (!java.awt.EventQueue.isDispatchThread()) {
    		runnable.run();
    		return new Thread();
    	}
    	
    	Thread lThread = new Thread(runnable);
    	// The prefix makes these threads recognisable in thread dumps.
    	lThread.setName("detachedFromAwt-" + lThread.getName());
    	lThread.start();
    	return lThread;
    }

    /**
     * Display possible exceptions in the exception message box. 
     */
    public static Thread detachFromAwtShowExceptions(final Component c, final Runnable runnable) {
    	Runnable lRunnable = new Runnable() {
			@Override
            public void run() {
				try {
					runnable.run();
				}
		        // report exception
		    	catch (Throwable t) {
					JOptionPane.showErrorMessageDialog(c, ExceptionUtil.determineDisplayableMessage(t));
				}
            }};
    	return detachFromAwt(lRunnable);
    }

    /**
     * Display possible exceptions in the exception message box.
     */
    public static Runnable showExceptions(final Component c, final Runnable runnable) {
    	return new Runnable() {
			@Override
            public void run() {
				try {
					runnable.run();
				}
		        // report exception
		    	catch (Throwable t) {
					JOptionPane.showErrorMessageDialog(c, ExceptionUtil.determineDisplayableMessage(t));
				}
            }};
    }
    
    // ============================================================
    // Generic
    
    /**
     * Return the default screen size minus the screen insets (Mac menu, Windows toolbar, etc.)
     * of the screen the window is on.
     */
    public static Dimension getScreenSize(Window window) {
    	// The width and height come from the default screen; only the insets come from the
    	// window's graphics configuration. Example: 1920x1080 with a 40 pixel bottom inset gives
    	// 1920x1040.
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        screenSize.width = screenSize.width - insets.left - insets.right;
        screenSize.height = screenSize.height - insets.top - insets.bottom;
    	return screenSize;
    }
    
    /**
     * Shrink the window to the screen dimension when it is too large.
     */
    public static void fitInScreen(Window window) {
    	Dimension lScreenDimension = getScreenSize(window);
    	// Width and height are clamped separately. The height check reads the size after any width
    	// change.
    	if (window.getSize().getWidth() > lScreenDimension.getWidth()) {
    		window.setSize(lScreenDimension.width, window.getSize().height);
    	}
    	if (window.getSize().getHeight() > lScreenDimension.getHeight()) {
    		window.setSize(window.getSize().width, lScreenDimension.height);
    	}
    }

    /**
     * Search up in the component stack till a Container is found that is toplevel
     */
    public static Container findToplevelContainer(Component c) {
    	if (c == null) {
    		return null;
    	}
        // Climbs to the root even when it is not a Window. A parentless non-Container yields null.
        while (c.getParent() != null) {
        	c = c.getParent();
        }
        return (c instanceof Container ? (Container)c : null);
    }

    /**
     * Find a container of the given type counting up from the component
     */
    public static Container findContainer(Component c, Class containerClass) {
        while (c != null) {
            // isAssignableFrom also matches subclasses, and the search starts with c itself.
            if (containerClass.isAssignableFrom(c.getClass())) {
                return (Container)c;
            }
        	c = c.getParent();
        }
        return null;
    }
    
    /**
     * Is the component visible? Or is it not because it is hidden or disconnected from the containment hierarchy.
     * At the end of the chain, the component has to be attached to a Window or Applet for visibility determination.
     */
    public static boolean isComponentVisibleToUser(Component c) {
    	if (c == null) {
    		return false;
    	}
    	// Every component up to the first Window or Applet must be visible; after that, only that
    	// top level's own visibility decides.
    	while (!(c instanceof Window) && !(c instanceof Applet)) {
	    	if (!c.isVisible()) {
	    		return false;
	    	}
	    	c = c.getParent();
	    	// null means this component is not connected to any hierarchi
	    	if (c == null) {
	    		return false;
	    	}
    	}
    	return c.isVisible();
    }

	/**
	 * Return a flat tree of components, basically this flattens the component tree of the JComponent
	 */
	public static List<Component> flattenComponentTree(JComponent c) {
		List<Component> lList = new ArrayList<Component>();
		flattenComponentTree(c, lList);
		return lList;
	}
    private static List<Component> flattenComponentTree(JComponent c, List<Component> list) {
		list.add(c);
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component lComponent = c.getComponent(i);
			// The contains check keeps a component from being added twice. It is a linear search,
			// so the cost grows quadratically with the tree size.
			if (!list.contains(lComponent)) {
				if (lComponent instanceof JComponent) {
					flattenComponentTree((JComponent)lComponent,list);
				}
				else {
					// Non-JComponent children are added but not descended into, so their own
					// children are not listed.
					list.add(lComponent);
				}
			}
		}
		return list;
	}

    // ============================================================
    // Generic - force layout & refresh
    
    /**
     * Force the component to relayout.
     */
    public static Component forceRelayout(Component c) {
        if (c == null) return c;
        // Hiding and re-showing forces invalidation and repaint. Showing once before restoring the
        // old state makes the toggle happen even for a hidden component.
        boolean lWasVisible = c.isVisible();
        c.setVisible(false);
        c.doLayout();
        c.setVisible(true);
        c.setVisible(lWasVisible);
        return c;
    }
    
    /**
     * Repaint the component, not very smart, but it works.
     */
    public static Component forceRefresh(Component c) {
        // Same hide/show toggle as forceRelayout, but without doLayout; the net visibility is
        // unchanged.
        if (c == null) return c;
        boolean lWasVisible = c.isVisible();
        c.setVisible(false);
        c.setVisible(true);
        c.setVisible(lWasVisible);
        return c;
    }
    
    // ==========================================================================
    // Relative positioning
    
    /**
     * Position the window at the center of the screen
     */
    public static void centerOnScreen(Window jwindow) {
    	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    	// Centers on the default screen. Example: screen width 1920 and window width 800 give x =
    	// 560. A window larger than the screen gets a negative position.
    	int lx = (int)(screen.getWidth() - jwindow.getWidth()) / 2;
    	int ly = (int)(screen.getHeight() - jwindow.getHeight()) / 2;
    	jwindow.setLocation(lx, ly);
    }

    /**
     * Move the window to position of the component on the screen
     */
    public static void placeAtComponent(Window window, Component component) {
        Point lPoint = new Point(0, 0);
        javax.swing.SwingUtilities.convertPointToScreen(lPoint, component);
        window.setLocation(lPoint);
    }

    /**
     * Move the window lower than (based on) the position of the component on screen
     */
    public static void placeBelowComponent(Window window, Component component) {
        Point lPoint = new Point(0, 0);
        Dimension lDimension = component.getSize();
        lPoint.y += lDimension.height;
        javax.swing.SwingUtilities.convertPointToScreen(lPoint, component);
        window.setLocation(lPoint);
    }
    
    /**
     * Make sure the window is as least as wide as the component
     */
    public static void makeWindowAtLeastTheWidthOfComponent(Window window, Component component) {
    	Dimension lDimension = window.getSize();
    	// Only the width can grow; the height is kept.
    	if (lDimension.width < component.getSize().width) {
    		lDimension.width = component.getSize().width;
    	}
    	window.setSize(lDimension);
    }

    // ==========================================================================
    // Specific window types
    
    /** 
     * Limit the maximized bounds of the frame to the usable screen area,
     * so a maximized frame does not cover the taskbar.
     */ 
    public static JFrame fixDecoratedJFrameProblem(JFrame frame) {
    	// The usable area of the local graphics environment leaves out the taskbar and similar
    	// screen insets.
    	frame.setMaximizedBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    	return frame;
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame() {
    	return fixDecoratedJFrameProblem(new JFrame());
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(Container container) {
    	return createJFrame(null, container);
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(String name, Container container) {
    	JFrame lJFrame = fixDecoratedJFrameProblem(new JFrame(name));
    	// Closing this frame exits the JVM.
    	lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	// pack makes the frame displayable. The second pack sizes it to the new content pane.
    	lJFrame.pack();
    	lJFrame.setContentPane(container);
    	lJFrame.pack();
    	centerOnScreen(lJFrame);
    	// The frame is already shown here, so overloads that resize it afterwards call
    	// forceRelayout.
    	lJFrame.setVisible(true);
    	return lJFrame;    	
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(String name, Container container, int width, int height) {
    	JFrame lJFrame = createJFrame(name, container);
    	lJFrame.setSize(width, height);
    	forceRelayout(lJFrame);
    	return lJFrame;    	
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(Container container, int width, int height) {
    	return createJFrame(null, container, width, height);    	
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(String name, Component... component) {
    	// Zero or one component goes into a border-layout panel, more than one into a horizontal
    	// panel.
    	JPanel lJPanel = (component.length <= 1 ? JPanelUtils.createBorderLayoutPanel() : JPanelUtils.createHorizontalPanel());
    	for (Component lComponent : component) {
    		lJPanel.add(lComponent);
    	}
    	return createJFrame(name, lJPanel);
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(Component... component) {
    	return createJFrame(null, component);
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(String name, Component component, int width, int height) {
    	JFrame lJFrame = createJFrame(name, component);
    	lJFrame.setSize(width, height);
    	forceRelayout(lJFrame);
    	return lJFrame;    	
    }
    
    /**
     * Create a generic JFrame
     */
    public static JFrame createJFrame(Component component, int width, int height) {
    	return createJFrame(null, component, width, height);    	
    }
    
    // ---------------------------------------------------
    // JDialog
    // ---------------------------------------------------
    
    /** 
     * Limit the maximum size of the dialog to the usable screen area. 
     */ 
    public static JDialog fixDecoratedJDialogProblem(JDialog dialog) {
    	Rectangle lRectangle = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    	dialog.setMaximumSize(new Dimension(lRectangle.width, lRectangle.height));
    	return dialog;
    }
    
    /**
     * Create a new JDialog with the parent being taken from the component
     */
    public static JDialog createJDialog(Component owner) {
    	// A null owner, or a top level that is neither JFrame nor JDialog, gives an ownerless
    	// dialog.
    	Container lContainer = findToplevelContainer(owner);
    	if (lContainer instanceof JFrame) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)lContainer)));
    	}
    	if (lContainer instanceof JDialog) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JDialog)lContainer)));
    	}
    	// The cast on null chooses the Frame constructor among the overloads.
    	return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)null)));
    }
    
    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, Container container) {
    	return setContentPane(createJDialog(owner), container);
    }

    /**
     * Create a new JDialog with the parent being taken from the component
     */
    public static JDialog createJDialog(Component owner, boolean modal) {
    	Container lContainer = findToplevelContainer(owner);
    	if (lContainer instanceof JFrame) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)lContainer, modal)));
    	}
    	if (lContainer instanceof JDialog) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JDialog)lContainer, modal)));
    	}
    	return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)null, modal)));
    }

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, java.awt.Dialog.ModalityType modal) {
    	Container lContainer = findToplevelContainer(owner);
    	if (lContainer instanceof JFrame) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)lContainer, modal)));
    	}
    	if (lContainer instanceof JDialog) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JDialog)lContainer, modal)));
    	}
    	return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)null, modal)));
    }

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, boolean modal, Container container) {
    	return setContentPane(createJDialog(owner, modal), container); 
    }

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, String title) {
    	Container lContainer = findToplevelContainer(owner);
    	if (lContainer instanceof JFrame) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)lContainer, title)));
    	}
    	if (lContainer instanceof JDialog) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JDialog)lContainer, title)));
    	}
    	return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)null, title)));
    }

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, String title, Container container) {
    	return setContentPane(createJDialog(owner, title), container); 
    }

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, String title, boolean modal) {
    	Container lContainer = findToplevelContainer(owner);
    	if (lContainer instanceof JFrame) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)lContainer, title, modal)));
    	}
    	if (lContainer instanceof JDialog) {
    		return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JDialog)lContainer, title, modal)));
    	}
    	return setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog((JFrame)null, title, modal)));
    }

    public static JDialog createJDialog(Component owner, String title, boolean modal, Container container) {
    	return setContentPane(createJDialog(owner, title, modal), container);
    }

    public static JDialog createJDialog(Component owner, String title, java.awt.Dialog.ModalityType modal, Container container) {
    	return setContentPane(createJDialog(owner, title, modal), container); 
    }

    public static JDialog createJDialog(Component owner, String title, java.awt.Dialog.ModalityType modality, boolean maximize) {
    	// Here any Window can be the owner; it is null when the owner is not in a window.
    	Window lWindow = javax.swing.SwingUtilities.windowForComponent(owner);
    	
    	JDialog lJDialog = setDefaultCloseOperation(fixDecoratedJDialogProblem(new JDialog(lWindow, title, modality))); 
      	if (maximize) {
      		// briefly show a maximized frame to determine the maximized location and size
        	cMaximizeBitch.setExtendedState(JFrame.MAXIMIZED_BOTH);
        	cMaximizeBitch.setVisible(true);
        	lJDialog.setLocation(cMaximizeBitch.getLocation());
        	// The preferred size is set as well as the size, so a later pack keeps the maximized
        	// size.
        	lJDialog.setPreferredSize(cMaximizeBitch.getSize());
        	lJDialog.setSize(lJDialog.getPreferredSize());
        	cMaximizeBitch.setVisible(false);
    	}
    	return lJDialog;
    }
    /**
     * Built once when the class loads and shared by all maximize calls. JFrame construction throws
     * HeadlessException in a headless environment, so loading this class then fails.
     */
    private static JFrame cMaximizeBitch = new JFrame();

    /**
     * JDialog creation with flexible parent
     */
    public static JDialog createJDialog(Component owner, String title, java.awt.Dialog.ModalityType modality) {
    	return createJDialog(owner, title, modality, false);
    }
    
    // ================================
    // helper methods
    
    private static JDialog setDefaultCloseOperation(JDialog dialog) {
    	// DISPOSE_ON_CLOSE frees the dialog on close and raises WINDOW_CLOSED, which the dialog
    	// leak cleanup listens for.
    	dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    	return dialog;
    }

    private static JDialog setContentPane(JDialog dialog, Container container) {
    	dialog.setContentPane(container);
    	return dialog;
    }
    
    // ==========================================================================
    // JPopupMenu
    
    /**
     * Show the popup menu when the popup trigger occurs, on both the pressed and the released event.
     */
    static void addJPopupMenu(final Component component, final JPopupMenu popup) {
        // Whether an event is the popup trigger depends on the platform: on some it is the press,
        // on others the release, so both are checked.
        component.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mousePressed(MouseEvent e) {
	            if (e.isPopupTrigger()) {
	            	showMenu(e);
	            }
            }
        	@Override
        	public void mouseReleased(MouseEvent e) {
	            if (e.isPopupTrigger()) {
	            	showMenu(e);
	            }
            }

        	private void showMenu(MouseEvent e) {
        		popup.show(component, e.getX(), e.getY());
            }
        });
    }

    // ==========================================================================
    // Border
    
    public static int getBorderSizeTop(JComponent c) {
    	// No border counts as size 0.
    	return (c.getBorder() == null ? 0 : c.getBorder().getBorderInsets(c).top);
    }
    public static int getBorderSizeLeft(JComponent c) {
    	return (c.getBorder() == null ? 0 : c.getBorder().getBorderInsets(c).left);
    }
    public static int getBorderSizeRight(JComponent c) {
    	return (c.getBorder() == null ? 0 : c.getBorder().getBorderInsets(c).right);
    }
    public static int getBorderSizeBottom(JComponent c) {
    	return (c.getBorder() == null ? 0 : c.getBorder().getBorderInsets(c).bottom);
    }

	/**
	 * The first border is the outermost. Example: (a, b, c) gives Compound(a, Compound(b, c)). A
	 * single border is returned as is, and no borders give a zero EmptyBorder.
	 */
	public static Border createCompoundedBorder(Border... borders) {
		if (borders.length == 0) {
			return new EmptyBorder(0,0,0,0);
		}
		Border border = borders[borders.length - 1];
		for (int i = borders.length - 2; i >= 0; i--) {
			border = new CompoundBorder(borders[i], border);
		}
		return border;
	}

	// ==========================================================================
    // Specials
    
    /**
     * Synchronize the scrollbars
     */
    public static void synchronizeTwoScrollbars(JScrollBar sb1, JScrollBar sb2) {
    	// Both scrollbars then share sb2's model, so sb1's own values are lost and the two move
    	// together.
    	sb1.setModel(sb2.getModel());
    }
    
    /**
     * Create a transparent scrollpane
     */
    public static JScrollPane createTransparentJScrollpane() {
    	JScrollPane lJScrollPane = new JScrollPane();
    	// The viewport paints its own background unless it is also made non-opaque.
    	lJScrollPane.setOpaque(false);
    	lJScrollPane.getViewport().setOpaque(false);
    	return lJScrollPane;
    }
    
    /**
     * Create a transparent scrollpane
     */
    public static JScrollPane createTransparentJScrollpane(Component c) {
    	JScrollPane lJScrollPane = new JScrollPane(c);
    	lJScrollPane.setOpaque(false);
    	lJScrollPane.getViewport().setOpaque(false);
    	return lJScrollPane;
    }
    
    /**
     * Find the parent Scrollpane and jump to the indicated component
     */
    public static void jumpToComponentInScrollpane(JComponent component) {
		// Because the search includes the component itself, a JScrollPane passed in finds itself.
		JScrollPane lJScrollPane = (JScrollPane)findContainer(component, JScrollPane.class);
    	if (lJScrollPane == null) {
    		throw new IllegalArgumentException("This component is not in a JScrollPane");
    	}
    	jumpTo(component, lJScrollPane);
	}
    
    /**
     * jump to a child component of a JScrollpane
     */
    public static void jumpTo(
        final JComponent component,
        final JScrollPane jscrollpane) {
    	Rectangle lRectangle = javax.swing.SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), jscrollpane);
        jscrollpane.getViewport().scrollRectToVisible(lRectangle);
    }

    /**
     * Describe the component, used in the logging system
     */
    public static String describe(Component c) {
    	StringBuffer lStringBuffer = new StringBuffer();
    	
    	lStringBuffer.append(c.getClass().getName());
    	// The name is appended only when it is non-empty, giving for example
    	// "javax.swing.JButton,name=ok".
    	if ((c.getName() != null) && (c.getName().length() > 0)) {
    		lStringBuffer.append(",");
    		lStringBuffer.append("name=" + c.getName());
    	}
    	return lStringBuffer.toString();
    }
    
    /**
     * Convert JComponent to an image
     */
	public static BufferedImage createImageFromComponent(Component comp) {
		BufferedImage retImage = null;

		if (comp == null) {
			return retImage;
		}

		GraphicsEnvironment genv = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice gd = genv.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		ColorModel cm = gc.getColorModel();
		boolean hasAlpha = cm.hasAlpha();

		// A zero width or height makes the BufferedImage constructor throw
		// IllegalArgumentException.
		int cw = comp.getSize().width;
		int ch = comp.getSize().height;
		if (hasAlpha) {
			// Create an image compatible with the screen configuration
			retImage = gc.createCompatibleImage(cw, ch);
		} else {
			// Create an image with an alpha channel
			retImage = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_ARGB);
		}

		if (retImage == null) {
			return retImage;
		}

		// Render image
		Graphics og = retImage.getGraphics();
		comp.paint(og);
		og.dispose();

		return retImage;
	}
    
    /**
     * Create a graphics image of the JComponent
     * 
     * This method makes use of the Component.paint method.
     */
    public static BufferedImage createImage(JComponent component) {
    	Dimension d = component.getSize();
        Rectangle region = new Rectangle(0, 0, d.width, d.height);        
    	return createImage(component, region);
    }

    /**
     * Create a graphics image of a region of the JComponent
     * 
     * This method makes use of the Component.paint method.
     */
    public static BufferedImage createImage(JComponent component, Rectangle region) {
    	// Temporarily make the component opaque
    	boolean lOpaqueValue = component.isOpaque();
        // Forced opaque so the component fills the image with its background. The old value is put
        // back after painting.
        component.setOpaque(true);
    	
    	// Create the image
        BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.translate(-region.x, -region.y);
        g2d.setClip(region);
        component.paint(g2d);
        g2d.dispose();
        
    	// Restore the opacity
        component.setOpaque(lOpaqueValue);
        
        // result
        return image;
    }

    /**
     * Create a screen capture of the component. Include any other components that happen to overlay the 
     * component as well.
     * 
     * This method makes use of the Robot class.
     * @throws AWTException 
     */
    public static BufferedImage createImage(Component component) 
    throws AWTException {
    	// The component's origin in screen coordinates replaces the bounds' position; the width
    	// and height are kept.
    	Point p = new Point(0, 0);
    	javax.swing.SwingUtilities.convertPointToScreen(p, component);
    	Rectangle region = component.getBounds();
    	region.x = p.x;
    	region.y = p.y;
    	return createImage(region);
    }

    
    /**
     * Create a screen capture of the region. Include any components that happen to overlay the 
     * region as well.
     * 
     * This method makes use of the Robot class.
     * @throws AWTException 
     */
    public static BufferedImage createImage(Rectangle region) 
    throws AWTException {
    	// The Robot constructor throws AWTException in a headless environment. The capture shows
    	// whatever is on screen, including overlapping windows.
    	Robot lRobot = new Robot();
        return lRobot.createScreenCapture(region);
    }
    
    /** 
     * Create a screen capture of the whole default screen
     */ 
    public static BufferedImage createDesktopImage() 
    throws AWTException {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); 
        Rectangle region = new Rectangle(0, 0, d.width, d.height);        
    	return createImage(region);
    }
    
    /**
     * Fix of misbehaving LAFs where the button does not respond unless clicked a second time.
     * 
     * If the button does not have focus, focus is requested and the click is replayed 
     * through the EventQueue from a separate thread; false is returned.
     * true is returned when the button already had focus.
     */
    public static boolean hasFocusElseRequestAndReclick(final javax.swing.JButton button) {
    	// requestFocus is asynchronous. The click is replayed from a new thread through
    	// invokeAndWait2, so it is queued on the EventQueue behind the focus events already
    	// posted. Calling it on the EDT would run the click at once, before focus moves.
    	if (!button.hasFocus()) {
		    button.requestFocus();
		    new Thread() {
		    	@Override
		    	public void run() {
		    		invokeAndWait2(new Runnable() {
		    			@Override
		    			public void run() {
		    		    	button.doClick();
		    			}});
		    	}
		    }.start();
		    // false tells the caller focus was missing and a second click is on its way, so it
		    // should not act on this click itself.
		    return false;
    	}
    	return true;
    }
    
    /**
     * Create a deep clone of this Component
     */
    public static Component cloneComponent(Component component) {
		Component lSourceComponent = component;
		Component lClonedComponent = (Component)ObjectUtil.deepClone(lSourceComponent);
		// action listeners of menu items are copied as well
		if (lSourceComponent instanceof javax.swing.JMenuItem) {
			// The clone gets the same listener instances as the source, so both items trigger the
			// same actions.
			ActionListener[] lActionListeners = ((javax.swing.JMenuItem)lSourceComponent).getActionListeners();
			for (int j=0; j<lActionListeners.length; j++) {
				((javax.swing.JMenuItem)lClonedComponent).addActionListener(lActionListeners[j]);
			}
		}
		return lClonedComponent;
    }

    /**
     * Add the Enter key to the default forward focus traversal keys,
     * so Enter moves the focus to the next field like the Tab key does.
     */
    public static void registerEnterAsFocusTravelsalKey() {
    	@SuppressWarnings("unchecked")
		Set checkSet = new HashSet(KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
    	checkSet.add(KeyStroke.getKeyStroke("ENTER"));
    	KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, checkSet);
    }
  
    /**
     * Ask the component to be redrawn immediately.
     * 
     * But remember that 'immediately' is dependent on the thread calling this method...
     */
    public static void paintImmediately(JComponent c) {
    	// Paints synchronously on the calling thread, unlike repaint, which only queues a request.
    	c.paintImmediately(0, 0, c.getSize().width, c.getSize().height);
    }
  
    // ==========================================================================  
    // Disable / enable all components below a container
    
    /**
     * Disable all components
     */
    public static void disableAllComponents(Container container) {
    	setEnableAll(container, null, false);
    }
    
    /**
     * Set the components to a certain enabled status
     */
    public static void setEnableAll(Container container, List ignoredComponents, boolean enable) {
    	for (int i = 0; i < container.getComponentCount(); i++) {
    		Component lComponent = container.getComponent(i);
    		// An ignored component is skipped together with its whole subtree. A null list means
    		// nothing is ignored, and every Container is recursed into.
    		if (ignoredComponents == null || !ignoredComponents.contains(lComponent)) {
	    		lComponent.setEnabled(enable);
	    		if (lComponent instanceof Container) {
	    			setEnableAll((Container)lComponent, ignoredComponents, enable);
	    		}
    		}
    	}
    }
    
    // ==========================================================================  
    // Printing
    
    /**
     * Wrapper class to print the content of the passed component
     */
    public static boolean print(final Component component) {
    	// create and configure a job
        PrinterJob job = PrinterJob.getPrinterJob();
    	
    	job.setPrintable(new Printable() {
			@Override
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                // Page n starts n imageable heights down the component. Example: height 1500 and
                // imageable height 648 give pages 0, 1 and 2 (starting at 0, 648, 1296); page 3
                // would start at 1944 >= 1500 and ends the job.
                if (pageIndex * pageFormat.getImageableHeight() >= component.getHeight())
                    return Printable.NO_SUCH_PAGE;

                Graphics2D g2d = (Graphics2D) graphics;
                // Shifting up by the page offset brings this page's strip of the component into
                // the imageable area.
                g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY() - pageIndex * pageFormat.getImageableHeight());
                
                component.printAll(graphics);
                
                return Printable.PAGE_EXISTS;
            }}
    	);
        
        // invoke the printer dialog
        boolean ok = job.printDialog();
        if (ok) {
        	// get the current Repaint Manager
        	RepaintManager lRepaintManager = RepaintManager.currentManager(component);

        	// disable double buffering 
        	boolean lOldDoubleBufferingEnabled = lRepaintManager.isDoubleBufferingEnabled();
        	// Double buffering is off while printing, so painting goes to the printer graphics;
        	// the finally block restores the old setting on both success and failure.
        	lRepaintManager.setDoubleBufferingEnabled(false);
        	
        	// print the job
            try {
            	job.print();

            	// The finally block still runs before this return.
            	return true;
            }
            catch (PrinterException ex) {
            	log4j.error(ExceptionUtil.describe(ex));
            }
            finally {
                lRepaintManager.setDoubleBufferingEnabled(lOldDoubleBufferingEnabled);
            }
        }
        
        // Reached when the print dialog is cancelled or printing threw a PrinterException.
        return false;
    }
    
    // ==========================================================================  
    // Error handling
    
    /**
     * Wrap the ActionListener in a 'exceptions as JOptionPanes' ActionListener.
     * IllegalArgumentExceptions and IllegalStateExceptions are shown, other exceptions are rethrown.
     */
    static public ActionListener exceptionsAsJOptionPane(ActionListener actionListener) {
    	return exceptionsAsStatusBarAndJOptionPane(null, actionListener);
    }

    /**
     * Wrap the ActionListener in a 'exceptions as JOptionPanes' ActionListener.
     * Exceptions that still get thrown but that are of certain type get also logged to the provided StatusBar
     */
    static public ActionListener exceptionsAsStatusBarAndJOptionPane(final StatusBar statusBar, final ActionListener actionListener) {
    	return new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent actionEvent) {
				try {
					actionListener.actionPerformed(actionEvent);
				} catch (RuntimeException e) {
					// Every RuntimeException is logged here, including those rethrown below.
					log4j.warn(ExceptionUtil.describe(e));

					//  unwrap the real going on 
					Throwable t;
					// Walks to the deepest cause; only the type of that root cause decides whether
					// it is shown or rethrown.
					for (t = e; t.getCause() != null; t = t.getCause()) { }
					
					if (t instanceof IllegalArgumentException || t instanceof IllegalStateException) {
						if (log4j.isDebugEnabled()) log4j.debug(e.getMessage());
						if (statusBar != null) statusBar.addErrorMessage(t.getMessage());
						// The event source is the dialog parent only when it is a Component;
						// otherwise the dialog has no parent.
						JOptionPane.showErrorMessageDialog(actionEvent.getSource() instanceof Component ? (Component)actionEvent.getSource() : null, t.getMessage());
					}
					else {
						// The original wrapper is rethrown, not the root cause.
						throw e;
					}
				}
			}
		
		};
    }

    // =================================================
    // Others

    /**
     * Bind a keystroke to an action, active whenever the component is in the focused window
     */
    public static void quickKeybind(JComponent c, KeyStroke k, Action a) {
        // A random long is prefixed so each call gets its own ActionMap key, even for the same
        // keystroke. InputMap.put still replaces the earlier binding of that keystroke.
        String lId = "" + new Random().nextLong() + " / " + k.toString();
        c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, lId);
        c.getActionMap().put(lId, a);
    }

    /**
     * Check if the point is within this component
     */
    public static boolean pointIsInComponent(Component c, Point p)
    {
    	Dimension lComponentSize = c.getSize();
        Point lComponentLocation = new Point(0, 0);
        javax.swing.SwingUtilities.convertPointToScreen(lComponentLocation, c);
        
        // The left and top edges count as inside. Example: location (100,50) and size 20x10
        // accept x from 100 to 119 inclusive. p is compared to a screen location.
        if (lComponentLocation.x <= p.x && lComponentLocation.y <= p.y &&
        	lComponentLocation.x + lComponentSize.width > p.x && lComponentLocation.y + lComponentSize.height > p.y) {
        	return true;
        }
        return false;
    }

    /**
     * Change the horizontal aligment of the spinner
     */
	public static void setHorizontalAlignment(javax.swing.JSpinner spinner, int aligment) {
		// Throws ClassCastException when the spinner's editor is not a DefaultEditor.
		javax.swing.JTextField tf = ((javax.swing.JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		tf.setHorizontalAlignment(aligment);
	}

    /**
     * Work around the difficulty that the progress monitor is not shown when the task that
     * it is listening to is really fast.
     */
	public static javax.swing.ProgressMonitor showProgressMonitorImmediately(javax.swing.ProgressMonitor progressMonitor) {
     	// With both delays at zero, the popup decision is made at the first progress update.
     	progressMonitor.setMillisToDecideToPopup(0);
      	progressMonitor.setMillisToPopup(0);         	
		return progressMonitor;
	}

    // ==========================================================================  
}
