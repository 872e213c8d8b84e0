/*
 * Shows a context menu for any component on a popup trigger mouse event, listening across the
 * application once install has registered the singleton with the Toolkit. On each trigger it walks
 * from the clicked component up through its parents and shows the first popup found: the menu
 * stored by setExtendedMenu, or a freshly built edit menu for a text component. Stored menus sit
 * in a WeakHashMap keyed by component, so an entry goes once its component is no longer referenced
 * elsewhere.
 */
package org.welrito.swing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The right-click menu of the application: the extended menu registered for a component, else
 * Cut, Copy, Paste, Delete and Select all on text components.
 */
public class StandardComponentPopupMenu implements AWTEventListener {

	public static synchronized StandardComponentPopupMenu get() {
		if (cInstance == null) cInstance = new StandardComponentPopupMenu();
		return cInstance;
	}
	private static StandardComponentPopupMenu cInstance = null;

	/** Starts listening for popup triggers; calling it again changes nothing */
	public static synchronized void install() {
		if (cInstalled) return;
		Toolkit.getDefaultToolkit().addAWTEventListener(get(), AWTEvent.MOUSE_EVENT_MASK);
		cInstalled = true;
	}
	private static boolean cInstalled = false;

	/**
	 * Adds the menu to the component's popup: as a submenu when the menu has a text, else its
	 * items one by one
	 */
	public void setExtendedMenu(Component component, JMenu menu) {
		JPopupMenu lJPopupMenu = new JPopupMenu();
		if (menu.getText() != null && menu.getText().length() > 0) {
			lJPopupMenu.add(menu);
		}
		else {
			// Adding an item to the popup takes it out of the menu, so the menu is empty
			// afterwards.
			for (Component lItem : menu.getMenuComponents()) lJPopupMenu.add(lItem);
		}
		// A second call for the same component replaces its popup.
		iExtendedMenus.put(component, lJPopupMenu);
	}
	private final Map<Component, JPopupMenu> iExtendedMenus = new WeakHashMap<Component, JPopupMenu>();

	public void eventDispatched(AWTEvent event) {
		// The event mask given in install limits events to mouse events, which this cast relies
		// on.
		MouseEvent lMouseEvent = (MouseEvent)event;
		// A component that handles the trigger itself and consumes it keeps its own menu.
		if (!lMouseEvent.isPopupTrigger() || lMouseEvent.isConsumed()) return;
		for (Component lComponent = lMouseEvent.getComponent(); lComponent != null; lComponent = lComponent.getParent()) {
			JPopupMenu lJPopupMenu = createPopupMenu(lComponent);
			if (lJPopupMenu != null) {
				// The event's coordinates are relative to the clicked component; they are
				// converted to the ancestor so the popup appears at the mouse.
				MouseEvent lConverted = javax.swing.SwingUtilities.convertMouseEvent(lMouseEvent.getComponent(), lMouseEvent, lComponent);
				lJPopupMenu.show(lComponent, lConverted.getX(), lConverted.getY());
				lMouseEvent.consume();
				return;
			}
		}
	}

	/** The popup for the component, or null when it has none */
	protected JPopupMenu createPopupMenu(Component component) {
		JPopupMenu lExtended = iExtendedMenus.get(component);
		// A stored menu wins even on a text component; any other component without one gives null,
		// so the search moves on to its parent.
		if (lExtended != null || !(component instanceof JTextComponent)) return lExtended;
		final JTextComponent lText = (JTextComponent)component;
		// Enabled states follow the selection and editability at the moment of the click: Cut and
		// Delete need both, Copy needs a selection and Paste needs editability.
		boolean lSelection = lText.getSelectionStart() != lText.getSelectionEnd();
		JPopupMenu lJPopupMenu = new JPopupMenu();
		lJPopupMenu.add(new AbstractAction("Cut") {
			public void actionPerformed(ActionEvent e) { lText.cut(); }
		}).setEnabled(lText.isEditable() && lSelection);
		lJPopupMenu.add(new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) { lText.copy(); }
		}).setEnabled(lSelection);
		lJPopupMenu.add(new AbstractAction("Paste") {
			public void actionPerformed(ActionEvent e) { lText.paste(); }
		}).setEnabled(lText.isEditable());
		lJPopupMenu.add(new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent e) { lText.replaceSelection(""); }
		}).setEnabled(lText.isEditable() && lSelection);
		lJPopupMenu.addSeparator();
		lJPopupMenu.add(new AbstractAction("Select all") {
			public void actionPerformed(ActionEvent e) { lText.selectAll(); }
		});
		return lJPopupMenu;
	}
}
