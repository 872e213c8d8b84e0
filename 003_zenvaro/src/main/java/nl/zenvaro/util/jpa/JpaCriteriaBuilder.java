package nl.zenvaro.util.jpa;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * This util provides easy access to JPA Criteria Builder objects:
 * <p/>
 * 
 * <pre><code>
 * CriteriaBuilder lCb = cb;
 * CriteriaQuery&lt;Customer&gt; cq = cb.createQuery(Customer.class);
 * Root&lt;Customer&gt; c = cq.from(Customer.class);
 * Join&lt;Customer, Order&gt; o = c.join(Customer_.orders);
 * Join&lt;Order, Item&gt; i = o.join(Order_.items);
 * Join&lt;Item, Product&gt; p = i.join(Item_.product);
 * cq.where(
 *   cb.equal(p.get(Product_.productType), "printer")
 * );
 * List&lt;Customer&gtresults = em.createQuery(cq).getResultList();
 * </code></pre>
 * 
 * <p/>
 * 
 * This would become 
 * 
 * <pre><code>
 * List&gt;Customer&lt; results =
 * <b>new CBQuery(Customer.class) 
 *   .uses().alias("c")
 *         .join(nl.kplaza.ScrumMasterDescription.class).onLeft("id").onRight("objectId")
 *         .as("smd1")
 *         .join("orders").includingSubClasses(nl.kplaza.ClosedOrder.class) // will add it, and the attributes are accessible directly
 *                        .includingSubClasses(nl.kplaza.OpenOrder.class)   // easy.
 *                        .join("items")
 *         .join("product")
 *       .and()
 *         .on("orders", "summary").equals("'BIG_ORDER'")
 *       .and()
 *       .or()
 *         .on("c", "lastName").equals("doe") 
 *         .on("c", "firstName").equals("john")
 *       .end()
 *  .except("20120101 > p.price") // nonterminating
 *  .orderBy("c.name", "p.price")
 *  .getResultList();
 * </code></pre>
 *
 */
public class JpaCriteriaBuilder<T>
  {
  //------------------------------------------------------
  // Constructor
  //------------------------------------------------------
  
  /** Construct. Use the {@link EntityManagerFinder} to retrieve the {@link EntityManager}.
   */
  public JpaCriteriaBuilder(Class<T> pEntityClass)
    {
    setEntityClass(pEntityClass);
    // The manager comes from the registered finder for the current context; if it returns null,
    // construct fails with a NullPointerException.
    setEntityManager(EntityManagerFinder.find());

    construct();
    }

  /** Construct. Use the supplied {@link EntityManager}.
   */
  public JpaCriteriaBuilder(Class<T> pEntityClass, EntityManager pEntityManager)
    {
    setEntityClass(pEntityClass);
    setEntityManager(pEntityManager);

    construct();
    }
  
  private void construct()
    {
    // Called after both setters, because it needs the manager and the entity class; swapping the
    // order gives a NullPointerException.
    setCriteriaBuilder(getEntityManager().getCriteriaBuilder());
    setCriteriaQuery(getCriteriaBuilder().createQuery(getEntityClass()));
    }
  
  
  //------------------------------------------------------
  // EntityClass
  //------------------------------------------------------
  
  /** The entity-class
   */
  private volatile Class<T> iEntityClass = null;
  public   Class<T>         getEntityClass()
    {
    return iEntityClass;
    }
  public   void             setEntityClass(Class<T> value)
    {
    iEntityClass = value;
    }
  public   JpaCriteriaBuilder<T>  withEntityClass(Class<T> value)
    {
    setEntityClass(value);
    return this;
    }
  /** Reference to the property */
  public final static String ENTITYCLASS_PROPERTY_ID = "entityClass";
  
  //------------------------------------------------------
  // EntityManager
  //------------------------------------------------------
  
  /** The entity-manager
   */
  private volatile EntityManager iEntityManager = null;
  public   EntityManager         getEntityManager()
    {
    return iEntityManager;
    }
  public   void             setEntityManager(EntityManager value)
    {
    iEntityManager = value;
    }
  public   JpaCriteriaBuilder<T>  withEntityManager(EntityManager value)
    {
    setEntityManager(value);
    return this;
    }
  /** Reference to the property */
  public final static String ENTITYMANAGER_PROPERTY_ID = "entityManager";
  
  //------------------------------------------------------
  // CriteriaBuilder
  //------------------------------------------------------
  
  /** The CriteriaBuilder
   */
  private volatile CriteriaBuilder iCriteriaBuilder = null;
  public   CriteriaBuilder         getCriteriaBuilder()
    {
    return iCriteriaBuilder;
    }
  public   void             setCriteriaBuilder(CriteriaBuilder value)
    {
    iCriteriaBuilder = value;
    }
  public   JpaCriteriaBuilder<T>  withCriteriaBuilder(CriteriaBuilder value)
    {
    setCriteriaBuilder(value);
    return this;
    }
  /** Reference to the property */
  public final static String CRITERIABUILDER_PROPERTY_ID = "criteriaBuilder";
  
  //------------------------------------------------------
  // CriteriaQuery
  //------------------------------------------------------
  
  /** The query
   */
  private volatile CriteriaQuery<T> iCriteriaQuery = null;
  public   CriteriaQuery<T>       getCriteriaQuery()
    {
    return iCriteriaQuery;
    }
  public   void             setCriteriaQuery(CriteriaQuery<T> value)
    {
    iCriteriaQuery = value;
    }
  public   JpaCriteriaBuilder<T>  withCriteriaQuery(CriteriaQuery<T> value)
    {
    setCriteriaQuery(value);
    return this;
    }
  /** Reference to the property */
  public final static String CRITERIAQUERY_PROPERTY_ID = "criteriaQuery";
  
  //------------------------------------------------------
  // Example
  //------------------------------------------------------

  /**
   * <pre><code>
   *      CriteriaQuery&lt;Pet&gt; query = criteriaBuilder.createQuery(Pet.class);
   *      Root pet = query.from(Pet.class);
   *      query.where(criteriaBuilder.equal(pet.get("type"), "dog"));
   *      query.select(criteriaBuilder.count(pet));
   *      return entityManager.createQuery(query).getSingleResult();
   *      </code>
   * </pre>
   * 
   * translates to:
   * 
   * <pre><code>
   * getRoot(Pet)
   * 
   * where("type", "dog")
   * select("count(id)")
   * 
   * and().orGet(Pet.where("type", "dog"))
   * 
   * alias("p").orderBy("count(p.id)")
   * 
   * .getResultList();
   * </code></pre>
   */
  
  
  //------------------------------------------------------
  // Functions
  //------------------------------------------------------
  
  private Root getRoot(Class clazz)
    {
    // One root per class: repeated calls for one class reuse the root of the from clause.
    for (Root lRoot : getCriteriaQuery().getRoots())
      if (lRoot.getJavaType() == clazz) return lRoot;
    return getCriteriaQuery().from(clazz);
    }
  
  private Path getAttr(Class clazz, String field)
    {
    Root lEntity = getRoot(clazz);
    return lEntity.get(field);
    }
  
  //------------------------------------------------------
  // Select
  //------------------------------------------------------

  public   JpaCriteriaBuilder<T>  select(String... fields)
    {
    return this;
    }

  //------------------------------------------------------
  // Condition
  //------------------------------------------------------

  public   JpaCriteriaBuilder<T>  where()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  and()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  andO()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  andC()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  or()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  orO()
    {
    return this;
    }
  public   JpaCriteriaBuilder<T>  orC()
    {
    return this;
    }

  public   JpaCriteriaBuilder<T>  isEqual(Class clazz, String field, Object value)
    {
    return addCondition(getCriteriaBuilder().equal(getAttr(clazz, field), value));
    }
  public   JpaCriteriaBuilder<T>  isGreater(Class clazz, String field, Object value)
    {
    return addCondition(getCriteriaBuilder().greaterThan(getAttr(clazz, field), (Comparable) value));
    }
  /** The condition is and-ed with the conditions already in the query. */
  private  JpaCriteriaBuilder<T>  addCondition(Predicate pPredicate)
    {
    Predicate lRestriction = getCriteriaQuery().getRestriction();
    getCriteriaQuery().where(lRestriction == null ? pPredicate : getCriteriaBuilder().and(lRestriction, pPredicate));
    return this;
    }
  
  //------------------------------------------------------
  // Final execution
  //------------------------------------------------------

  public   TypedQuery<T>       createQuery()
    {
    // Runs against the manager held by this builder, which may differ from the one the finder
    // currently returns.
    return getEntityManager().createQuery(getCriteriaQuery());
    }
  
  public   T                  getSingleResult()
    {
    // getSingleResult throws when there is no result or more than one.
    return createQuery().getSingleResult();
    }
  
  }
