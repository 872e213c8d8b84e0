/*
 * Checks that an element added through a DelayedEventList lands in the wrapped BasicEventList and
 * is counted in the wrapper's size.
 */
package org.welrito.swing.glazedlists;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ca.odell.glazedlists.BasicEventList;

public class DelayedEventListTest {

	@Test
	public void delegatesToItsList() {
		BasicEventList<String> lList = new BasicEventList<String>();
		DelayedEventList<String> lDelayedEventList = new DelayedEventList<String>(lList);
		lDelayedEventList.add("a");
		assertEquals("a", lList.get(0));
		assertEquals(1, lDelayedEventList.size());
	}
}
