/*
 * Creates MigLayout layouts and LC, AC and CC constraint objects with the library's defaults, and
 * edits the constraints of components already in a MigLayout container. All the newMigLayout
 * variants start from newLCDefault, so a change there reaches every layout. getCC and setCC form a
 * read, change and write pair, which wrap uses.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ConstraintParser;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Factories for the MigLayout constraints that the library uses everywhere.
 */
public class MigLayoutUtils {

	public static MigLayout newMigLayout() {
		return new MigLayout(newLCDefault());
	}
	public static MigLayout newMigLayoutFill() {
		return new MigLayout(newLCDefault().fill());
	}
	public static MigLayout newMigLayoutFillHor() {
		return new MigLayout(newLCDefault().fillX());
	}
	public static MigLayout newMigLayoutFillNoGaps() {
		// Fill with zero gaps between cells; the NoMargin variant keeps the gaps and instead sets
		// the insets, the border around the grid, to zero.
		return new MigLayout(newLCDefault().fill().gridGap("0", "0"));
	}
	public static MigLayout newMigLayoutFillNoMargin() {
		return new MigLayout(newLCDefault().fill().insets("0"));
	}

	public static LC newLCDefault() {
		return new LC();
	}
	public static AC newACColumn() {
		return new AC();
	}
	public static AC newACRow() {
		return new AC();
	}

	public static CC newCC() {
		return new CC();
	}
	/** A label before a field */
	public static CC newCCLabel() {
		return new CC().alignX("left");
	}
	/** A label at the top of a high field */
	public static CC newCCLabelTop() {
		return newCCLabel().alignY("top");
	}
	/** A field that takes the width it gets */
	public static CC newCCField() {
		return new CC().growX().pushX();
	}

	/** Makes the last component added to the container end its row */
	public static void wrap(Container container) {
		// The container must hold at least one component and use a MigLayout; the component added
		// last gets wrap, so the next component starts a new row.
		Component lComponent = container.getComponent(container.getComponentCount() - 1);
		setCC(lComponent, getCC(lComponent).wrap());
	}

	/** The constraints of a component in a MigLayout, parsed when given as a String */
	public static CC getCC(Component component) {
		Object lConstraints = ((MigLayout)component.getParent().getLayout()).getComponentConstraints(component);
		if (lConstraints instanceof CC) return (CC)lConstraints;
		// A String constraint is parsed into a new CC, so changes to it take effect only once
		// setCC stores it.
		if (lConstraints instanceof String) return ConstraintParser.parseComponentConstraint(ConstraintParser.prepare((String)lConstraints));
		return new CC();
	}

	public static void setCC(Component component, CC cc) {
		((MigLayout)component.getParent().getLayout()).setComponentConstraints(component, cc);
		// Invalidated so the next validate lays the parent out again with the new constraints.
		component.getParent().invalidate();
	}
}
