/*
 * Checks that top(5) changes the constraints' own insets and leaves the Insets passed to the
 * constructor at 1, so one Insets object can be shared.
 */
package org.welrito.swing.gridbag;

import static org.junit.Assert.assertEquals;

import java.awt.Insets;

import org.junit.Test;

public class GridBagConstraintsTest {

	@Test
	public void insetsOfTheCallerStay() {
		Insets lShared = new Insets(1, 1, 1, 1);
		GridBagConstraints lGridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, lShared, 0, 0).top(5);
		assertEquals(5, lGridBagConstraints.insets.top);
		assertEquals(1, lShared.top);
	}
}
