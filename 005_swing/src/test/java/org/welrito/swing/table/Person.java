/*
 * A bean with a name and an age for the table tests, plus a factory for an editable model that
 * shows both properties as columns.
 */
package org.welrito.swing.table;

/** A bean for the table tests; a negative age is refused */
public class Person {
	private String iName;
	private int iAge;

	public Person() {
	}
	public Person(String name, int age) {
		iName = name;
		iAge = age;
	}
	public String getName() {
		return iName;
	}
	public void setName(String name) {
		iName = name;
	}
	public int getAge() {
		return iAge;
	}
	public void setAge(int age) {
		// The table is expected to show this message as the cell error for a refused value.
		if (age < 0) throw new IllegalArgumentException("Age can not be negative");
		iAge = age;
	}

	/**
	 * Adds the beans straight to the model's data list, then fires one data change so any view
	 * sees them. createNewBean gives an empty Person, which is why inserted rows have a null name.
	 */
	static BeanTableModelForEdit<Person> createModel(Person... persons) {
		BeanTableModelForEdit<Person> lModel = new BeanTableModelForEdit<Person>(Person.class, new TableColumn[] {
				new TableColumn("name", true, "Name"), new TableColumn("age", true, "Age") }) {
			private static final long serialVersionUID = 1L;
			@Override
			protected Person createNewBean() {
				return new Person();
			}
		};
		for (Person lPerson : persons) lModel.getData().add(lPerson);
		lModel.fireTableDataChanged();
		return lModel;
	}
}
