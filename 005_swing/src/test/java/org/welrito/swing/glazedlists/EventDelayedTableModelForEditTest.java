/*
 * Exercises the editable table models over a Glazed Lists EventList of Person beans, whose setName
 * fires a property change the models can listen to. The first test inserts a row through
 * EventTableModelForEdit and checks that an error set on an entity follows it when an earlier row
 * is deleted. The second shows that EventDelayedTableModelForEdit keeps a new row outside the list
 * until its first cell edit. After that edit it hands the entity over through
 * delayedEntityIsAccepted or, without an override, adds it to the list itself. Both run on the
 * event dispatch thread.
 */
package org.welrito.swing.glazedlists;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.Test;
import org.welrito.swing.table.JTableForEdit;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

public class EventDelayedTableModelForEditTest {

	public static class Person {
		private final PropertyChangeSupport iPropertyChangeSupport = new PropertyChangeSupport(this);
		private String iName;
		public Person(String pName) { iName = pName; }
		public String getName() { return iName; }
		/**
		 * Fires only after the field holds the new value, so a listener reading getName sees it;
		 * PropertyChangeSupport fires nothing when old and new values are equal and non-null.
		 */
		public void setName(String pName) { String lOld = iName; iName = pName; iPropertyChangeSupport.firePropertyChange("name", lOld, pName); }
		public void addPropertyChangeListener(PropertyChangeListener pListener) { iPropertyChangeSupport.addPropertyChangeListener(pListener); }
		public void removePropertyChangeListener(PropertyChangeListener pListener) { iPropertyChangeSupport.removePropertyChangeListener(pListener); }
	}

	@Test
	public void addedRowAndCellMessages() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EventList<Person> lPersons = new BasicEventList<Person>();
			lPersons.add(new Person("a"));
			lPersons.add(new Person("b"));
			EventTableModelForEdit<Person> lModel = new EventTableModelForEdit<Person>(lPersons, new String[] {"name"}, new String[] {"Name"}, new boolean[] {true}) {
				public Person newEntity() { return new Person("new"); }
			};
			// The returned index is where the row went, here 1, between a and b.
			assertEquals(1, lModel.addRowAt(1));
			assertEquals(3, lModel.getRowCount());
			assertEquals("new", lModel.getValueAt(1, 0));
			// lPersons.get(1) is the inserted entity; deleting row 0 moves it to row 0, where its
			// error is then found, so errors stay with the entity rather than the row index.
			lModel.setErrorFor(lPersons.get(1), 0, "bad");
			lModel.deleteRowAt(0);
			assertEquals("bad", lModel.getErrorMessageAt(0, 0));
			assertNull(lModel.getWarnMessageAt(0, 0));
		});
	}

	@Test
	public void pendingRowIsShownUntilItsFirstChange() throws Exception {
		// the model shows its list on the event dispatch thread
		SwingUtilities.invokeAndWait(this::pendingRow);
	}

	private void pendingRow() {
		final EventList<Person> lPersons = new BasicEventList<Person>();
		lPersons.add(new Person("a"));
		lPersons.add(new Person("b"));
		EventDelayedTableModelForEdit<Person> lModel = new EventDelayedTableModelForEdit<Person>(lPersons, new String[] {"name"}, new String[] {"Name"}, new boolean[] {true}) {
			public Person newEntity() { return new Person(null); }
			protected void delayedEntityIsAccepted(Person pPerson) { lPersons.add(pPerson); }
		};
		JTableForEdit lTable = new JTableForEdit(lModel);
		List<Integer> lEvents = new ArrayList<Integer>();
		lModel.addTableModelListener(e -> lEvents.add(e.getType()));

		// The pending row is placed after the two list rows at index 2 although index 0 was asked
		// for, and an INSERT event goes out while the list still holds 2.
		assertEquals(2, lModel.addRowAt(0));
		assertEquals(3, lTable.getRowCount());
		assertEquals(TableModelEvent.INSERT, (int)lEvents.get(0));
		// Rendering the pending row must not add it to the list.
		lTable.prepareRenderer(lTable.getCellRenderer(2, 0), 2, 0);
		assertEquals(2, lPersons.size());

		// The first edit accepts the entity: the overridden hook appends it as list row 2, and the
		// table keeps 3 rows because the pending row has become that list row.
		lModel.setValueAt("c", 2, 0);
		assertEquals(3, lPersons.size());
		assertEquals("c", lPersons.get(2).getName());
		assertEquals(3, lTable.getRowCount());
		assertEquals("c", lTable.getValueAt(2, 0));

		// without a hook of its own the accepted entity is added to the list
		EventDelayedTableModelForEdit<Person> lDefault = new EventDelayedTableModelForEdit<Person>(lPersons, new String[] {"name"}, new String[] {"Name"}, new boolean[] {true}) {
			public Person newEntity() { return new Person(null); }
		};
		// addRowAt returns the pending row's index, here 3, which the edit then targets; the
		// default acceptance appends d as the fourth list entry.
		lDefault.setValueAt("d", lDefault.addRowAt(0), 0);
		assertEquals("d", lPersons.get(3).getName());
		assertEquals(4, lDefault.getRowCount());
	}
}
