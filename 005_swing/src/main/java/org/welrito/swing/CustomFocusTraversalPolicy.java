/*
 * Focus moves through an explicit, ordered list of components rather than screen layout, wrapping
 * from the last entry to the first and back. The list is set through a constructor or the setter
 * and reordered with the move, remove and append methods. Every traversal query indexes the list
 * directly, so it needs at least one component.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import nl.zenvaro.util.Slf4jUtil;

import org.slf4j.Logger;

public class CustomFocusTraversalPolicy extends FocusTraversalPolicy {

	    // LOGGER
	    private final Logger logger = Slf4jUtil.createLogger();

	// ------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------

	public CustomFocusTraversalPolicy() {}

	public CustomFocusTraversalPolicy(List<Component> components) {
		// The caller's list is copied, so later changes to it do not alter this order.
		iComponents = new Vector<Component>(components.size()); // vector is synchronized
		iComponents.addAll(components);
	}

	public CustomFocusTraversalPolicy(Component... components) {
		// Arrays.asList is fixed-size, but the copy made by the list constructor can still be
		// edited.
		this(Arrays.asList(components));
	}

	// ------------------------------------------------------------------
	// Property Map
	// ------------------------------------------------------------------

	public List<Component> getComponents() { return iComponents; }

	/**
	 * Unlike the constructor, the given list itself is stored, so the edit methods below change
	 * the caller's list.
	 */
	public void setComponents(List<Component> value) { iComponents = value; }
	
	public CustomFocusTraversalPolicy withComponents(List<Component> value) { setComponents(value); return this; }

	private volatile List<Component> iComponents = new ArrayList<Component>();

	public static final String COMPONENTS_PROPERTY_ID = "components";

	// ------------------------------------------------------------------
	// Component management
	// ------------------------------------------------------------------

	// Returns the Component that should receive the focus after aComponent.
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		// An unknown component has index -1 and so yields entry 0. With three entries, index 2
		// gives (2+1)%3 = 0, wrapping to the first.
		int idx = (iComponents.indexOf(aComponent) + 1) % iComponents.size();
		return iComponents.get(idx);
	}

	// Returns the Component that should receive the focus before
	// aComponent.
	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		// Both the first entry (0-1) and an unknown one (-1-1) fall below zero and wrap to the
		// last entry.
		int idx = iComponents.indexOf(aComponent) - 1;
		if (idx < 0) {
			idx = iComponents.size() - 1;
		}
		return iComponents.get(idx);
	}

	// Returns the default Component to focus.
	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return iComponents.get(0);
	}

	// Returns the Component that should receive the focus when
	// traversing down.
	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		return iComponents.get(iComponents.size()-1);
	}

	// Returns the Component that should receive the focus when
	// traversing up.
	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		return iComponents.get(0);
	}

	/**
	 * Components not in the list are ignored rather than inserted.
	 */
	public void moveToStart(Component value) {
		if (iComponents.contains(value)) {
			iComponents.remove(value);
			iComponents.add(0, value);
		}
	}

	public void moveToEnd(Component value) {
		if (iComponents.contains(value)) {
			iComponents.remove(value);
			iComponents.add(value);
		}
	}

	public void remove(Component value) {
		if (iComponents.contains(value)) {
			iComponents.remove(value);
		}
	}

	public void append(Component value) {
		// Skipping duplicates keeps each component once, so indexOf finds a single position.
		if (!iComponents.contains(value)) {
			iComponents.add(value);
		}
	}
}
