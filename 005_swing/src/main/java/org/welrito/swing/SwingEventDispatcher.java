/*
 * Wires a component's events to public methods of a target object whose names start with the given
 * name and an underscore. wrap scans the target's methods once, adds one listener per matching
 * method and returns the component itself, so the call can wrap a constructor. Each listener later
 * calls invoke with the event and the params map it shares with the others, and invoke trims the
 * arguments to the handler's parameter count.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Connects a component's events to handler methods of a target, found by name:
 * NAME_click for action events, NAME_propertyChange for property changes and
 * NAME_mouseDoubleClicked for double clicks. A handler takes (), (event) or (event, Map params).
 */
public class SwingEventDispatcher {
	static Logger log4j = Log4jUtil.createLogger();

	public static <T extends Component> T wrap(T component, String name, Object target) {
		return wrap(component, name, target, new HashMap<Object, Object>());
	}

	@SuppressWarnings("rawtypes")
	public static <T extends Component> T wrap(T component, String name, Object target, final Map params) {
		for (final Method lMethod : target.getClass().getMethods()) {
			// With the name "ok", "ok_click" matches and its event part is "click", while
			// "okay_click" does not match. getMethods gives no fixed order, so neither is the
			// order of the listeners.
			if (!lMethod.getName().startsWith(name + "_")) continue;
			final Object lTarget = target;
			String lEvent = lMethod.getName().substring(name.length() + 1);
			if ("click".equals(lEvent)) {
				ActionListener lActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						invoke(lTarget, lMethod, e, params);
					}
				};
				// also for components that are no buttons but offer addActionListener
				try {
					// Looked up on the runtime class, so any component with a public
					// addActionListener(ActionListener) works; a missing method or a failing call
					// becomes an IllegalArgumentException.
					component.getClass().getMethod("addActionListener", ActionListener.class).invoke(component, lActionListener);
				}
				catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(component.getClass().getName() + " has no usable addActionListener", e);
				}
			}
			else if ("propertyChange".equals(lEvent)) {
				component.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						invoke(lTarget, lMethod, e, params);
					}
				});
			}
			else if ("mouseDoubleClicked".equals(lEvent)) {
				component.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Only the second click of a sequence calls the handler; a third click has
						// count 3 and is ignored.
						if (e.getClickCount() == 2) invoke(lTarget, lMethod, e, params);
					}
				});
			}
			else {
				log4j.warn("Unknown event in handler " + lMethod.getName());
			}
		}
		return component;
	}

	/** Calls the handler with as many of (event, params) as it takes */
	private static void invoke(Object target, Method method, EventObject event, Map<?, ?> params) {
		Object[] lArguments = new Object[] { event, params };
		// A handler ok_click(ActionEvent) has one parameter, so only the event is passed;
		// ok_click() gets no arguments.
		Object[] lPassed = new Object[method.getParameterTypes().length];
		System.arraycopy(lArguments, 0, lPassed, 0, lPassed.length);
		try {
			// Needed to call public methods declared in non-public classes, such as anonymous
			// targets.
			method.setAccessible(true);
			method.invoke(target, lPassed);
		}
		catch (InvocationTargetException e) {
			// Passes the handler's own exception to ExceptionUtil.throwUnchecked in place of the
			// reflection wrapper.
			ExceptionUtil.throwUnchecked(e.getCause());
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
