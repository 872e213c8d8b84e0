/*
 * Test entity mapped by EclipseLink through AbstractBeanEclipselink that also receives the
 * EntityManagerExtender event callbacks. Only postPersistOutsideTransaction does anything: it
 * raises iPostPersistOutsideTransaction, which JpaTest reads after a commit to see the event fire
 * exactly once. Every other hook is empty.
 */
package nl.zenvaro.util.jpa;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Transient;

/** A test entity that counts the events after a transaction. */
@Entity
public class Customer extends AbstractBeanEclipselink<Customer> implements EntityManagerExtender.EventListener
{
  @Id
  public Long id;
  public String name;
  /**
   * Transient, so the counter is not a column; it lives only on the in-memory instance and starts
   * at 0 again for any instance loaded from the database.
   */
  @Transient
  public int iPostPersistOutsideTransaction = 0;

  /**
   * JPA needs this no-argument constructor to build instances when it reads rows.
   */
  public Customer() { }
  public Customer(long pId, String pName) { id = pId; name = pName; }

  public void prePersistOutsideTransaction(EntityManager pEntityManager) { }
  public void prePersistInsideTransaction(EntityManager pEntityManager) { }
  public void postPersistInsideTransaction(EntityManager pEntityManager) { }
  public void postPersistOutsideTransaction(EntityManager pEntityManager) { iPostPersistOutsideTransaction++; }
  public void preMergeOutsideTransaction(EntityManager pEntityManager) { }
  public void preMergeInsideTransaction(EntityManager pEntityManager) { }
  public void postMergeInsideTransaction(EntityManager pEntityManager) { }
  public void postMergeOutsideTransaction(EntityManager pEntityManager) { }
  public void preRemoveOutsideTransaction(EntityManager pEntityManager) { }
  public void preRemoveInsideTransaction(EntityManager pEntityManager) { }
  public void postRemoveInsideTransaction(EntityManager pEntityManager) { }
  public void postRemoveOutsideTransaction(EntityManager pEntityManager) { }
}
