/*
 * Checks that wrapping a component under a name routes its events to the target's methods named
 * name_eventkind. The event and the parameter map are passed where the method takes them. A button
 * click, an action event from a panel with addActionListener, a client property change and a mouse
 * double click are all sent on the event thread. The recorded calls must come back in that order.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

/** Events reach the target's handlers named after the wrapped component */
public class SwingEventDispatcherTest {

	/**
	 * Records one entry per handler call. store_click shows that a handler may take no arguments.
	 */
	public static class Target {
		List<String> iCalls = new ArrayList<String>();
		public void store_click() {
			iCalls.add("store");
		}
		public void reportPopup_click(ActionEvent e, Map<?, ?> params) {
			iCalls.add("report " + e.getActionCommand() + " " + params.get("output"));
		}
		public void calendar_propertyChange(PropertyChangeEvent e, Map<?, ?> params) {
			iCalls.add(e.getPropertyName() + " " + params.size());
		}
		public void project_mouseDoubleClicked(MouseEvent e, Map<?, ?> params) {
			iCalls.add("double " + e.getClickCount());
		}
	}

	/** A panel that fires action events, as DesktopIcon does */
	public static class ActionPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Keeps only the last listener added, which the test then calls directly.
		 */
		ActionListener iActionListener;
		public void addActionListener(ActionListener l) {
			iActionListener = l;
		}
	}

	@Test
	public void eventsCallTheNamedHandlers() throws Exception {
		EventQueue.invokeAndWait(() -> {
			Target lTarget = new Target();
			SwingEventDispatcher.wrap(new JButton("Opslaan"), "store", lTarget).doClick();
			Map<String, String> lParams = new HashMap<String, String>();
			lParams.put("output", "pdf");
			ActionPanel lActionPanel = SwingEventDispatcher.wrap(new ActionPanel(), "reportPopup", lTarget, lParams);
			lActionPanel.iActionListener.actionPerformed(new ActionEvent(lActionPanel, 0, "Report"));
			// Putting a client property fires a property change named after the key. No params
			// were given, so the map size is 0.
			SwingEventDispatcher.wrap(new JPanel(), "calendar", lTarget).putClientProperty("calendar", "x");
			JTree lJTree = SwingEventDispatcher.wrap(new JTree(), "project", lTarget);
			// The single click must not be recorded by project_mouseDoubleClicked; only the event
			// with click count 2 shows up.
			lJTree.dispatchEvent(new MouseEvent(lJTree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			lJTree.dispatchEvent(new MouseEvent(lJTree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			assertEquals("[store, report Report pdf, calendar 0, double 2]", lTarget.iCalls.toString());
		});
	}
}
