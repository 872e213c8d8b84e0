/*
 * Acts as the JPA entity that the jpa tests search, list and edit, and holds two helpers for them.
 * setUp empties and refills the swing-test persistence unit in one transaction and registers the
 * entity manager for lookup, so each test calls it first. answerNextDialog polls on a Swing timer
 * for a showing JOptionPane dialog, records its message and answers it.
 */
package org.welrito.swing.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Persistence;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import nl.zenvaro.util.jpa.EntityManagerFinderSingleton;

/** The tests' entity, in an in-memory H2 database that holds customers 1 (active), 2 and 3 (active) */
@Entity
public class Customer {
	@Id
	private Long id;
	@Column
	private String name;
	@Column
	private Boolean active;

	/**
	 * The no-argument constructor the JPA provider needs to build instances from rows.
	 */
	public Customer() {
	}

	Customer(long pId, String pName, boolean pActive) {
		id = pId;
		name = pName;
		active = pActive;
	}

	public Long getId() { return id; }
	public String getName() { return name; }

	/** a fresh database with the three customers, found through EntityManagerFinder */
	static EntityManager setUp() {
		EntityManager lEntityManager = Persistence.createEntityManagerFactory("swing-test").createEntityManager();
		lEntityManager.getTransaction().begin();
		lEntityManager.createQuery("delete from Customer").executeUpdate();
		lEntityManager.persist(new Customer(1, "one", true));
		lEntityManager.persist(new Customer(2, "two", false));
		lEntityManager.persist(new Customer(3, "three", true));
		lEntityManager.getTransaction().commit();
		// Detaches the just-persisted objects, so later finds read the database instead of
		// returning these instances.
		lEntityManager.clear();
		EntityManagerFinderSingleton.register();
		EntityManagerFinderSingleton.setEntityManager(lEntityManager);
		return lEntityManager;
	}

	/** answers the next option dialog shown with the option, and gives its message */
	static StringBuilder answerNextDialog(int pOption) {
		StringBuilder lMessage = new StringBuilder();
		// The listener stops its own timer, so the timer is made first and the listener added
		// after; a lambda can't refer to the local it initializes.
		Timer lTimer = new Timer(100, null);
		lTimer.addActionListener(e -> {
			for (java.awt.Window lWindow : java.awt.Window.getWindows()) {
				if (lWindow.isShowing() && lWindow instanceof JDialog && ((JDialog)lWindow).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane lJOptionPane = (JOptionPane)((JDialog)lWindow).getContentPane().getComponent(0);
					lMessage.append(lJOptionPane.getMessage());
					// Setting the value closes the dialog that JOptionPane built; until a dialog
					// is found the timer fires again every 100 ms.
					lJOptionPane.setValue(pOption);
					lTimer.stop();
				}
			}
		});
		lTimer.start();
		// The builder is filled only when the timer fires, so the caller reads it after the call
		// that opens the dialog returns.
		return lMessage;
	}
}
