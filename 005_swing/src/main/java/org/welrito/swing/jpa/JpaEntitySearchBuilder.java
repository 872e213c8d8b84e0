/*
 * Builds a Swing search form for a JPA entity class by reflecting over the class and its
 * superclasses, and turns what the user enters into a JPQL query. @Column fields become rows with
 * search components; @OneToMany and @ManyToOne fields become checkboxes that, on first use, create
 * a nested builder for the related class. The constructor runs a fixed pipeline in order: field
 * discovery, property names, linked fields, labels and sorting, then layout. buildQuery walks the
 * tree of builders and nests each child's conditions as an IN subquery, with aliases e_0, e_1 and
 * so on taken from one shared counter. Static maps hold pooled builders, custom builder classes,
 * per-field component factories and linked, move-to-top and unfold lists; searchDialog and
 * createSearchPanel wrap the form with search, paging and result-merging controls.
 */
package org.welrito.swing.jpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;
import nl.zenvaro.util.ValueHolder;
import nl.zenvaro.util.jpa.EntityManagerFinder;
import nl.zenvaro.util.jpa.EntityManagerFinderSwing;

import org.apache.log4j.Logger;
import org.welrito.swing.AbstractMouseAdapter;
import org.welrito.swing.ButtonBarLayout;
import org.welrito.swing.CyclingBorders;
import org.welrito.swing.FoxtrotUtils;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageButton;
import org.welrito.swing.JComboBox;
import org.welrito.swing.JLabel;
import org.welrito.swing.JOptionPane;
import org.welrito.swing.JPanelUtils;
import org.welrito.swing.JTextField;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.StatusBar;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.binding.BindingUtils;
import org.welrito.swing.glasspane.RefreshGlasspane;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponent;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponentFactory;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponentJComboBoxJCheckBox;
import org.welrito.swing.jpa.searchComponent.JpaEntitySearchComponentJComboBoxJTextField;
import org.welrito.swing.list.DefaultListCellRenderer;
import org.welrito.swing.table.JTableNavigator;
import org.welrito.swing.table.TableSorter;

/**
 * This class creates a search panel for entities using JPA
 * There is also a convenience method to perform querying, similar to the search component
 *
 * It will generate a simple field for searchable fields
 * It will generate a sub search builder for searchable fields related fields (*ToMany)
 *
 */
public class JpaEntitySearchBuilder<T> extends JPanel {
    /**
     * Holds a Logger built by Log4jUtil.createLogger; it takes the debug traces and the logged
     * reflection and query errors.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger log4j = Log4jUtil.createLogger();
    /**
     * A separate logger named after this class plus ".jpql", so the generated query text and its
     * parameters can be switched on apart from the general debug output.
     */
    private static final Logger log4jJPQL = Logger.getLogger(JpaEntitySearchBuilder.class.getName() + ".jpql");


    // *****************************************************************************************************************
    // Static per Class factory
    // *****************************************************************************************************************

    public static JpaEntitySearchBuilder obtainJpaEntitySearchBuilder(Class c, String prefix, String path) {
        // A pooled builder is removed, not fetched, so one instance is never handed out twice at
        // once. It goes back into the pool only through returnJpaEntitySearchBuilder. The pool
        // holds one builder per entity class; it is only handed out for the same prefix and path.
        JpaEntitySearchBuilder lJpaEntitySearchBuilder = cBuilders.get(c);
        // Objects.equals treats two nulls as equal, so a builder prepared with a null path matches
        // a request with a null path. The two-argument remove succeeds only while the map still
        // holds this exact builder; if another caller took it first, this test fails and a fresh
        // builder is made instead.
        if (lJpaEntitySearchBuilder != null && Objects.equals(prefix, lJpaEntitySearchBuilder.getPrefix()) && Objects.equals(path, lJpaEntitySearchBuilder.getPath()) && cBuilders.remove(c, lJpaEntitySearchBuilder)) {
            return lJpaEntitySearchBuilder;
        }
        // A newly made builder is not put in the pool here; it gets there only when the caller
        // hands it back through returnJpaEntitySearchBuilder.
        return newJpaEntitySearchBuilder(c, prefix, path);
    }
    public static JpaEntitySearchBuilder obtainJpaEntitySearchBuilder(Class c, String prefix) {
        return obtainJpaEntitySearchBuilder(c, prefix, null);
    }

    /**
     * Clearing drops the fixed where clause, its parameters and every field value, including those
     * of child builders, so the next caller starts empty. put replaces any builder already pooled
     * for that class, so at most one builder per entity class is kept. The builder keeps its
     * prefix and path, and obtain hands it out only for those same values.
     */
    public static void returnJpaEntitySearchBuilder(JpaEntitySearchBuilder jpaEntitySearchBuilder) {
        jpaEntitySearchBuilder.clear();
        cBuilders.put(jpaEntitySearchBuilder.getEntityClass(), jpaEntitySearchBuilder);
    }

    public static void prepareJpaEntitySearchBuilder(Class c, String prefix, String path) {
        // If any builder is already pooled for the class, nothing happens, even when its prefix or
        // path differ; a later obtain with the new values then builds a fresh instance.
        if (cBuilders.containsKey(c)) {
            return;
        }

        JpaEntitySearchBuilder lJpaEntitySearchBuilder = newJpaEntitySearchBuilder(c, prefix, path);
        cBuilders.put(c, lJpaEntitySearchBuilder);
    }

    public static void prepareJpaEntitySearchBuilder(Class c, String prefix) {
        prepareJpaEntitySearchBuilder(c, prefix, null);
    }

    /**
     * Pool of idle builders keyed by entity class, one per class; the map is synchronized so
     * concurrent obtain and return calls see a consistent map.
     */
    private static final Map<Class, JpaEntitySearchBuilder> cBuilders = Collections.synchronizedMap(new HashMap<Class, JpaEntitySearchBuilder>());



    // *****************************************************************************************************************
    // Static per Class Custom factory
    // *****************************************************************************************************************

    public static void setCustomBuilder(Class entityClass, Class searchClass) {
        // A null search class removes the mapping. A null entity class is a valid key here because
        // the map wraps a HashMap; newJpaEntitySearchBuilder uses that entry as the default
        // builder class for every entity without an entry of its own.
        if (searchClass == null) {
            cCustomBuilders.remove(entityClass);
            return;
        }
        cCustomBuilders.put(entityClass, searchClass);
    }

    public static Class getCustomBuilder(Class entityClass) {
        return cCustomBuilders.get(entityClass);
    }

    /**
     * Maps an entity class, or null for the default, to the JpaEntitySearchBuilder subclass that
     * newJpaEntitySearchBuilder instantiates for it.
     */
    private static Map<Class, Class> cCustomBuilders = Collections.synchronizedMap(new HashMap<Class, Class>());



    // *****************************************************************************************************************
    // Instantiation
    // *****************************************************************************************************************

    protected static JpaEntitySearchBuilder newJpaEntitySearchBuilder(Class c, String prefix, String path) {
        // custom builder for this class, else the default custom builder, else this class
        Class lBuilderClass = getCustomBuilder(c);
        // The lookup falls back in three steps: the class's own entry, then the null-keyed
        // default, then this class itself.
        if (lBuilderClass == null) {
            lBuilderClass = getCustomBuilder(null);
            if (lBuilderClass == null) {
                lBuilderClass = JpaEntitySearchBuilder.class;
            }
        }
        // create via constructor
        try {
            // getConstructor finds only public constructors, so a custom builder class must
            // declare a public (Class, String, String) constructor; otherwise
            // NoSuchMethodException is logged and null is returned.
            Constructor lConstructor = lBuilderClass.getConstructor(new Class[]{Class.class, String.class, String.class});
            JpaEntitySearchBuilder lBuilder = (JpaEntitySearchBuilder)lConstructor.newInstance(new Object[]{c, prefix, path});
            if (lBuilder != null) {
                return lBuilder;
            }
            throw new NullPointerException("This should have created a new instance! " + lBuilderClass.getName());
        } catch (NoSuchMethodException e) {
            // Every reflection failure is only logged and falls through to return null. An
            // exception thrown inside the constructor, for example an unresolved linked field or
            // unfold path, arrives here wrapped in InvocationTargetException.
            log4j.error(ExceptionUtil.describe(e));
        } catch (InvocationTargetException e) {
            log4j.error(ExceptionUtil.describe(e));
        } catch (IllegalAccessException e) {
            log4j.error(ExceptionUtil.describe(e));
        } catch (InstantiationException e) {
            log4j.error(ExceptionUtil.describe(e));
        }
        return null;
    }

    /**
     * Same as the three-argument form with a null path, which makes the builder a top-level one
     * whose configuration path is just the entity's simple class name.
     */
    public static JpaEntitySearchBuilder newJpaEntitySearchBuilder(Class c, String prefix) {
        return newJpaEntitySearchBuilder(c, prefix, null);
    }



    // *****************************************************************************************************************
    // Constructor
    // *****************************************************************************************************************

    public JpaEntitySearchBuilder(Class entityClass, String prefix, String path) {
        // The entity class must be set first, because setEntityClass, setPrefix and setPath all
        // call getEntityClass().getName() in their debug logging.
        setEntityClass(entityClass);
        setPrefix(prefix);
        setPath(path);

        construct();

        // The order matters: property names must exist before determineLinkedFields, since
        // createLinkedField matches on propertyName. Labels are set and lists sorted after the
        // linked clones are added, so the clones are sorted too. setupGui last lays out the sorted
        // lists and runs the configured unfolds.
        determineSearchableFields();
        determinePropertyNames();
        determineLinkedFields();
        determineLabels();
        setupGui();
    }

    private void construct() {
        // do nothing
    }



    // *****************************************************************************************************************
    // Configuration
    // *****************************************************************************************************************

    public static void setLinkedFields(Class entityClass, String... propertyNames) {
        // A null array removes the entry so configuration is read again. An empty array stores an
        // empty list, which is non-null and so hides any configured value in getLinkedFields.
        if (propertyNames == null) {
            cLinkedFields.remove(entityClass);
        }
        else {
            cLinkedFields.put(entityClass, Arrays.asList(propertyNames));
        }
    }

    public static List<String> getLinkedFields(Class entityClass) {
        List<String> lLinkedFields = cLinkedFields.get(entityClass);
        if (lLinkedFields == null) {
            // Configuration is used only when nothing was set in code. The key is the simple class
            // name plus ".linkedFields". Spaces are removed before the value is split on commas,
            // so "lines.product.name, code" gives ["lines.product.name", "code"].
            String lLinkedFieldsConfiged = ConfigurationProperties.get().get2(JpaEntitySearchBuilder.class, entityClass.getSimpleName() + ".linkedFields");
            if (lLinkedFieldsConfiged != null  &&  lLinkedFieldsConfiged.length() > 0) {
                lLinkedFields = Arrays.asList(StringUtil.tokenizeDelimitedToArray(lLinkedFieldsConfiged.replace(" ", ""), ","));
            }
        }
        // The result is never null; a list from Arrays.asList is fixed size, so callers must not
        // add to or remove from it.
        if (lLinkedFields == null) {
            lLinkedFields = new ArrayList<String>();
        }
        return lLinkedFields;
    }
    /**
     * Explicitly set linked-field paths per entity class; entries here take precedence over
     * configuration.
     */
    private static Map<Class, List<String>> cLinkedFields = new HashMap<Class, List<String>>();



    public static void setMoveToTop(Class entityClass, String... propertyNames) {
        // Keys by simple class name, which matches the configuration path of a top-level builder
        // (null path); a nested builder's path has its parents in front.
        setMoveToTop(entityClass.getSimpleName(), propertyNames);
    }
    public static void setMoveToTop(String path, String... propertyNames) {
        if (propertyNames == null) {
            cMoveToTop.remove(path);
        }
        else {
            // As with linked fields, an empty array stores an empty list that hides configuration,
            // while null removes the entry.
            cMoveToTop.put(path, Arrays.asList(propertyNames));
        }
    }

    public static List<String> getMoveToTop(String path) {
        List<String> lMoveToTop = cMoveToTop.get(path);
        if (lMoveToTop == null) {
            // Lookup order is the code map for the full path, then configuration under path +
            // ".moveToTop". If the configuration has no value at all and the path has a dot, it
            // retries with only the last segment, so "Order.Line" falls back to the settings for
            // "Line". A configured empty string stops that fallback and yields an empty list.
            String lMoveToTopConfiged = ConfigurationProperties.get().get2(JpaEntitySearchBuilder.class, path + ".moveToTop");
            if (lMoveToTopConfiged != null  &&  lMoveToTopConfiged.length() > 0) {
                // The configured value has its spaces removed and is split on commas, as for
                // linked fields.
                lMoveToTop = Arrays.asList(StringUtil.tokenizeDelimitedToArray(lMoveToTopConfiged.replace(" ", ""), ","));
            }
            else if (lMoveToTopConfiged == null  &&  path.contains(".")) {
                // recurse back in path
                lMoveToTop = getMoveToTop(path.substring(path.lastIndexOf(".") + 1));
            }
        }
        // Never null, so the sort comparators in determineLabels can call indexOf on it without a
        // check.
        if (lMoveToTop == null) {
            lMoveToTop = new ArrayList<String>();
        }
        return lMoveToTop;
    }
    /**
     * Move-to-top property names per configuration path; their order in the list is the display
     * order.
     */
    private static Map<String, List<String>> cMoveToTop = new HashMap<String, List<String>>();



    public static void setUnfold(String path, String... propertyNames) {
        // Null removes the entry; an empty array stores an empty list that hides configuration.
        if (propertyNames == null) {
            cUnfold.remove(path);
        }
        else {
            cUnfold.put(path, Arrays.asList(propertyNames));
        }
    }

    /**
     * Keys by simple class name. Unlike getMoveToTop, getUnfold has no fallback to the last path
     * segment, so this reaches only a top-level builder of that class.
     */
    public static void setUnfold(Class clazz, String... propertyNames) {
        setUnfold(clazz.getSimpleName(), propertyNames);
    }

    public static List<String> getUnfold(String path) {
        List<String> lUnfold = cUnfold.get(path);
        if (lUnfold == null) {
            // Configuration key is path + ".unfold"; entries are dotted relation paths handed to
            // unfold in setupGui.
            String lUnfoldConfiged = ConfigurationProperties.get().get2(JpaEntitySearchBuilder.class, path + ".unfold");
            if (lUnfoldConfiged != null  &&  lUnfoldConfiged.length() > 0) {
                lUnfold = Arrays.asList(StringUtil.tokenizeDelimitedToArray(lUnfoldConfiged.replace(" ", ""), ","));
            }
        }
        // Never null; an empty list simply means nothing is opened at start.
        if (lUnfold == null) {
            lUnfold = new ArrayList<String>();
        }
        return lUnfold;
    }
    /**
     * Unfold paths per configuration path, as set in code.
     */
    private static Map<String, List<String>> cUnfold = new HashMap<String, List<String>>();



    // *****************************************************************************************************************
    // Entity
    // *****************************************************************************************************************

    public Class getEntityClass() {
        return iEntityClass;
    }
    public void setEntityClass(Class value) {
        iEntityClass = value;
        // Because the message reads getEntityClass() after the assignment, a null value fails here
        // when debug logging is on.
        if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": setEntityClass=" + value);
    }
    private Class iEntityClass = null;



    // *****************************************************************************************************************
    // Prefix
    // *****************************************************************************************************************

    public String getPrefix() {
        return iPrefix;
    }
    public void setPrefix(String value) {
        iPrefix = value;
        // The prefix is stripped from the start of field names to form property names and labels,
        // see determinePropertyNames.
        if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": setPrefix=" + value);
    }
    private String iPrefix = null;



    // *****************************************************************************************************************
    // field path (for configuration)
    // *****************************************************************************************************************

    public String getPath() {
        return iPath;
    }
    protected void setPath(String value) {
        // Child builders receive their parent's getPathForConfig() here, so the path records where
        // in the relation tree the builder sits.
        iPath = value;
        if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": setPath=" + value);
    }
    /**
     * Null for a top-level builder; otherwise the dotted configuration path of the parent builder.
     */
    private String iPath = null;
    public String getPathForConfig() {
        // Example: a top-level builder for Order gives "Order"; its child for Line, created with
        // path "Order", gives "Order.Line". This key is used for move-to-top, unfold and the
        // search components' configuration.
        return (getPath() == null ? "" : getPath() + ".") + getEntityClass().getSimpleName();
    }



    // *****************************************************************************************************************
    // Where Clauses
    // *****************************************************************************************************************

    public String getWhereclause() {
        // A fixed condition added by code rather than the user; buildQuery appends it last, with
        // each "<*>" replaced by this builder's alias.
        return iWhereclause;
    }
    public void setWhereclause(String value) {
        iWhereclause = value;
    }
    /**
     * Starts as the empty string, which buildQuery treats as no fixed condition.
     */
    private String iWhereclause = "";

    public void appendToWhereclause(String value) {
        // The first value becomes the whole clause; later values are joined with " and ". Example:
        // "" then "<*>.a = :a" gives "<*>.a = :a", and adding "<*>.b = :b" gives "<*>.a = :a and
        // <*>.b = :b".
        if (iWhereclause != null  &&  iWhereclause.length() > 0) {
            iWhereclause = iWhereclause + " and ";
        }
        iWhereclause = iWhereclause + value;
    }


    public void setWhereclauseParameter(String name, Object value) {
        // Parameters only accumulate: setting the same name twice keeps both entries, and all of
        // them are set on the query in list order.
        iWhereclauseParameters.add(new Parameter(name, value));
    }
    public void setWhereclauseParameter(Parameter parameter) {
        iWhereclauseParameters.add(parameter);
    }
    public List<Parameter> getWhereclauseParameters() {
        // A read-only view over the live list, so it reflects later additions; buildQuery copies
        // its contents into each JPQL result.
        return Collections.unmodifiableList(iWhereclauseParameters);
    }
    private final List<Parameter> iWhereclauseParameters = new ArrayList<Parameter>();



    /**
     * Used by clear and clearOrDefault; the field values are cleared separately.
     */
    public void clearWhereclauseAndParameters() {
        iWhereclause = "";
        iWhereclauseParameters.clear();
    }



    // *****************************************************************************************************************
    // Search Component Factory
    // *****************************************************************************************************************

    public static void setSearchComponentFactory(Class entityClass, String fieldName, JpaEntitySearchComponentFactory searchComponentFactory) {
        // The key is the fully qualified class name plus field name. determineSearchableFields
        // looks it up with the class that declares the field, so a field inherited from a
        // superclass must be registered under that superclass.
        String lKey = entityClass.getName() + "." + fieldName;
        if (searchComponentFactory == null) {
            cSearchComponentFactories.remove(lKey);
        }
        else {
            cSearchComponentFactories.put(lKey, searchComponentFactory);
        }
    }

    /**
     * Returns null when no factory is registered; the caller then picks a default component by
     * field type.
     */
    public static JpaEntitySearchComponentFactory getSearchComponentFactory(Class entityClass, String fieldName) {
        String lKey = entityClass.getName() + "." + fieldName;
        return cSearchComponentFactories.get(lKey);
    }
    /**
     * Custom search component factories keyed by "declaringClassName.fieldName".
     */
    private static final Map<String, JpaEntitySearchComponentFactory> cSearchComponentFactories = new HashMap<String, JpaEntitySearchComponentFactory>();







    // *****************************************************************************************************************
    // Searchable fields
    // *****************************************************************************************************************

    protected void determineSearchableFields() {
        // Walks from the entity class up through each superclass and inspects every annotation of
        // every declared field. A SearchableField is created per field but kept only when a
        // @Column annotation is found; @OneToMany and @ManyToOne fields become relation entries
        // with their own toggle and panel.
        Internationalization lInternationalization = Internationalization.get();

        // The lists are emptied first, so a second run replaces the results instead of doubling
        // them.
        iIds.clear();
        iSearchableFields.clear();
        iOneToManyEntities.clear();
        iManyToOneEntities.clear();
        for (Class lClass = getEntityClass(); lClass != null; lClass = lClass.getSuperclass()) {
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Analyzing class = " + lClass.getName());
            for (Field lField: lClass.getDeclaredFields()) {
                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Analyzing field = " + lClass.getName() + " -> " + lField);
                // Created before the annotations are looked at, so @Column and @Id on the same
                // field, in either order, end up on this one object.
                SearchableField lSearchableField = new SearchableField();
                for (Annotation lAnnotation: lField.getAnnotations()) {
                    if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Analyzing annotation = " + lAnnotation + "/ " + lAnnotation.annotationType());

                    // this is a simple field -> searchable field
                    if (lAnnotation.annotationType().isAssignableFrom(Column.class)) {
                        if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Searchable: " + lClass.getName() + " -> " + lField);
                        // A field is skipped when "DeclaringSimpleName.field.ignore" or
                        // "*.field.ignore" is "true" in any case. The continue goes to the field's
                        // next annotation, not the next field, so an @Id on an ignored column is
                        // still recorded.
                        if ("true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, lClass.getSimpleName() + "." + lField.getName() + ".ignore"))
                            || "true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, "*" + "." + lField.getName() + ".ignore"))
                            ) {
                            continue; // will not include this field in the search
                        }

                        lSearchableField.clazz = lClass;
                        lSearchableField.field = lField;
                        // The label text is the raw field name for now; determineLabels later
                        // replaces it with the stripped or translated text.
                        lSearchableField.label = new JLabel(lField.getName());
                        lSearchableField.label.setHorizontalAlignment(SwingConstants.RIGHT);
                        // The component is chosen in order: a registered factory, then the
                        // combo-and-checkbox component for Boolean fields, else the
                        // combo-and-text-field one. Boolean.class.isAssignableFrom is false for
                        // the primitive boolean, so primitive fields get the text field.
                        JpaEntitySearchComponentFactory lJpaEntitySearchComponentFactory = getSearchComponentFactory(lClass, lField.getName());
                        if (lJpaEntitySearchComponentFactory != null) {
                            lSearchableField.searchComponent = lJpaEntitySearchComponentFactory.newSearchComponent(this, lSearchableField, getPathForConfig());
                        }
                        else if (Boolean.class.isAssignableFrom(lField.getType())) {
                            lSearchableField.searchComponent = new JpaEntitySearchComponentJComboBoxJCheckBox(this, lSearchableField, getPathForConfig());
                        }
                        else {
                            lSearchableField.searchComponent = new JpaEntitySearchComponentJComboBoxJTextField(this, lSearchableField, getPathForConfig());
                        }
                        iSearchableFields.add(lSearchableField);
                    }

                    // some must know
                    if (lAnnotation.annotationType().isAssignableFrom(Id.class)) {
                        // iIds holds the names of every @Id field, whether or not it also has
                        // @Column; buildQuery joins them into the OneToMany subquery, and setupGui
                        // and unfold offer OneToMany relations only when exactly one exists.
                        lSearchableField.isPk = true;
                        iIds.add(lField.getName());
                    }

                    // this is a list field -> sub search builder
                    if (lAnnotation.annotationType().isAssignableFrom(OneToMany.class)) {
                        // Uses the same two ignore keys as columns, negated: the relation is built
                        // only when neither key is "true".
                        if (!"true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, lClass.getSimpleName() + "." + lField.getName() + ".ignore"))
                            && !"true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, "*" + "." + lField.getName() + ".ignore"))
                            ) {
                            final OneToManyEntity lOneToManyEntity = new OneToManyEntity();
                            lOneToManyEntity.clazz = lClass; // not used
                            lOneToManyEntity.field = lField;
                            lOneToManyEntity.toggle = new JCheckBox(lField.getName());
                            lOneToManyEntity.toggle.setOpaque(false);
                            lOneToManyEntity.toggle.setHorizontalTextPosition(SwingConstants.LEADING);
                            lOneToManyEntity.panel = JPanelUtils.createBorderLayoutPanel();
                            lOneToManyEntity.panel.setOpaque(false);
                            lOneToManyEntity.panel.setBorder(BorderFactory.createTitledBorder(lInternationalization.translate(this, "having") + ":"));
                            // Hidden at first because a new checkbox is unselected; the toggle's
                            // listener keeps the two in step.
                            lOneToManyEntity.panel.setVisible(lOneToManyEntity.toggle.isSelected());

                            // The field was just seen to carry this annotation, so the null branch
                            // is only a guard; its continue moves on to the field's next
                            // annotation.
                            OneToMany lOneToManyAnnotation = lField.getAnnotation(OneToMany.class);
                            if (lOneToManyAnnotation == null) {
                                continue;
                            }
                            // targetEntity is void.class when the annotation leaves it out; the
                            // element type is then taken from the last generic argument, so
                            // List<Line> gives Line and Map<K, Line> also gives Line. A non-class
                            // argument such as a wildcard leaves void.class.
                            lOneToManyEntity.targetClazz = lOneToManyAnnotation.targetEntity();
                            if (lOneToManyEntity.targetClazz == void.class  &&  lField.getGenericType() instanceof ParameterizedType) {
                                Type[] lTypeArguments = ((ParameterizedType)lField.getGenericType()).getActualTypeArguments();
                                if (lTypeArguments.length > 0  &&  lTypeArguments[lTypeArguments.length - 1] instanceof Class) {
                                    lOneToManyEntity.targetClazz = (Class)lTypeArguments[lTypeArguments.length - 1];
                                }
                            }

                            String lMappedBy = lOneToManyAnnotation.mappedBy();
                            // mappedBy names the back-reference field in the target class and is
                            // searched through the target's superclasses. The default empty
                            // mappedBy names no field, so such relations are skipped.
                            Field lMappedByField = getDeclaredField(lOneToManyEntity.targetClazz, lMappedBy);
                            if (lMappedByField == null) {
                                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Not searchable: " + lClass.getName() + " -> " + lField + ", because we could not find the mapped by " + lMappedBy + " in " + lOneToManyEntity.targetClazz);
                                continue;
                            }
                            // The back-reference must carry @JoinColumn whose name is also mapped
                            // by a @Column field in the target. That field's name becomes
                            // joinColumnName, the value the subquery selects. Example: Line.order
                            // has @JoinColumn(name="ORDER_ID") and Line.orderId has
                            // @Column(name="ORDER_ID"), which gives "orderId".
                            JoinColumn lJoinColumnAnnotation = lMappedByField.getAnnotation(JoinColumn.class);
                            if (lJoinColumnAnnotation == null) {
                                continue;
                            }
                            Field lJoinColumnField = getDeclaredFieldForColumn(lOneToManyEntity.targetClazz, lJoinColumnAnnotation.name());
                            if (lJoinColumnField == null) {
                                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Not searchable: " + lClass.getName() + " -> " + lField + ", because we could not find the field for column " + lJoinColumnAnnotation.name() + " in " + lOneToManyEntity.targetClazz.getName());
                                continue;
                            }
                            lOneToManyEntity.joinColumnName = lJoinColumnField.getName();

                            // Added to the list only after every lookup has succeeded; any failed
                            // lookup leaves the relation out of the form and the query entirely.
                            iOneToManyEntities.add(lOneToManyEntity);
                            lOneToManyEntity.toggle.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // The child builder is made lazily, on the first click, for
                                    // the target class with the same prefix and this builder's
                                    // configuration path as its path; it takes over this panel's
                                    // opacity.
                                    if (lOneToManyEntity.jpaEntitySearchBuilder == null) {
                                        lOneToManyEntity.jpaEntitySearchBuilder = newJpaEntitySearchBuilder(lOneToManyEntity.targetClazz, getPrefix(), getPathForConfig());
                                        lOneToManyEntity.jpaEntitySearchBuilder.setOpaque(isOpaque());
                                        lOneToManyEntity.panel.add(lOneToManyEntity.jpaEntitySearchBuilder);
                                    }
                                    // if we are closing and we have clearSearchable stuff, offer user to clear it
                                    if (!lOneToManyEntity.toggle.isSelected() && lOneToManyEntity.jpaEntitySearchBuilder.buildQuery().whereclause.length() > 0) {
                                        int lOption = JOptionPane.showConfirmDialog(lOneToManyEntity.toggle, Internationalization.get().translate(JpaEntitySearchBuilder.this, "clearPanel"));
                                        // On cancel the panel stays open, so the checkbox that the
                                        // click deselected is ticked again.
                                        if (JOptionPane.CANCEL_OPTION == lOption) {
                                            lOneToManyEntity.toggle.setSelected(true);
                                            return;
                                        }
                                        // OK clears the child fully. Any other answer but cancel
                                        // closes the panel but keeps its values, and buildQuery
                                        // still applies a hidden child's conditions because it
                                        // checks only that the child exists.
                                        if (JOptionPane.OK_OPTION == lOption) {
                                            lOneToManyEntity.jpaEntitySearchBuilder.clear();
                                        }
                                    }
                                    // actually toggle
                                    lOneToManyEntity.panel.setVisible(lOneToManyEntity.toggle.isSelected());
                                    // Marks the layout invalid so the container is laid out again
                                    // around the shown or hidden panel.
                                    invalidate();
                                }
                            });
                        }
                    }

                    // this is a join column -> sub search builder, limited to current id
                    if (lAnnotation.annotationType().isAssignableFrom(ManyToOne.class)) {
                        // skip fields configured to be ignored
                        if ("true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, lClass.getSimpleName() + "." + lField.getName() + ".ignore"))
                            || "true".equalsIgnoreCase(ConfigurationProperties.get().get2(this, "*" + "." + lField.getName() + ".ignore"))
                            ) {
                            continue;
                        }
                        // A many-to-one relation restricts this entity to rows whose join column
                        // holds the id of a matching related row; its toggle and panel are set up
                        // like the one-to-many ones.
                        final ManyToOneEntity lManyToOneEntity = new ManyToOneEntity();
                        lManyToOneEntity.clazz = lClass;
                        lManyToOneEntity.field = lField;
                        lManyToOneEntity.toggle = new JCheckBox(lField.getName());
                        lManyToOneEntity.toggle.setOpaque(false);
                        lManyToOneEntity.toggle.setHorizontalTextPosition(SwingConstants.LEADING);
                        lManyToOneEntity.panel = JPanelUtils.createBorderLayoutPanel();
                        lManyToOneEntity.panel.setOpaque(false);
                        lManyToOneEntity.panel.setBorder(BorderFactory.createTitledBorder(lInternationalization.translate(this, "having") + ":"));
                        lManyToOneEntity.panel.setVisible(lManyToOneEntity.toggle.isSelected());

                        // The join column is looked up from the class that declares the relation
                        // upward, so a @Column field with the same column name must exist in that
                        // class chain; its name becomes joinColumnName.
                        JoinColumn lJoinColumn = lField.getAnnotation(JoinColumn.class);
                        Field lJoinColumnField = getDeclaredFieldForColumn(lClass, lJoinColumn.name());
                        if (lJoinColumnField == null) {
                            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Not searchable: " + lClass.getName() + " -> " + lField + ", because we could not find the field for column " + lJoinColumn.name() + " in " + lClass.getName());
                            continue;
                        }
                        lManyToOneEntity.joinColumnName = lJoinColumnField.getName();

                        // The related class's @Id fields are collected through its superclasses;
                        // exactly one is required because the subquery selects a single id column,
                        // so zero or several ids skip the relation.
                        List<Field> lIdFields = getIdFields(lField.getType());
                        if (lIdFields.size() != 1) {
                            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": Not searchable: " + lClass.getName() + " -> " + lField + ", because the associated class has more than one ID field " + lField.getType().getName());
                            continue;
                        }
                        // The name of that single id field is what the subquery selects and
                        // compares with joinColumnName.
                        lManyToOneEntity.pk = lIdFields.get(0).getName();

                        iManyToOneEntities.add(lManyToOneEntity);
                        lManyToOneEntity.toggle.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (lManyToOneEntity.jpaEntitySearchBuilder == null) {
                                    // Unlike the one-to-many case, the child builder is for the
                                    // field's declared type, which is the related entity itself.
                                    lManyToOneEntity.jpaEntitySearchBuilder = newJpaEntitySearchBuilder(lManyToOneEntity.field.getType(), getPrefix(), getPathForConfig());
                                    lManyToOneEntity.jpaEntitySearchBuilder.setOpaque(isOpaque());
                                    lManyToOneEntity.panel.add(lManyToOneEntity.jpaEntitySearchBuilder);
                                }
                                // if we are closing and we have clearSearchable stuff, offer user to clear it
                                if (!lManyToOneEntity.toggle.isSelected() && lManyToOneEntity.jpaEntitySearchBuilder.buildQuery().whereclause.length() > 0) {
                                    // Same confirmation as for one-to-many: cancel reselects the
                                    // toggle and returns, OK clears the child, and any other
                                    // answer hides the panel with its values kept.
                                    int lOption = JOptionPane.showConfirmDialog(lManyToOneEntity.toggle, Internationalization.get().translate(JpaEntitySearchBuilder.this, "clearPanel"));
                                    if (JOptionPane.CANCEL_OPTION == lOption) {
                                        lManyToOneEntity.toggle.setSelected(true);
                                        return;
                                    }
                                    if (JOptionPane.OK_OPTION == lOption) {
                                        lManyToOneEntity.jpaEntitySearchBuilder.clear();
                                    }
                                }
                                // actually toggle
                                lManyToOneEntity.panel.setVisible(lManyToOneEntity.toggle.isSelected());
                                invalidate();
                            }
                        });

                    }
                    // or ignore
                }
            }
        }
    }


    /**
     * One row of the form. A linked field is a copy whose linkedField holds the full dotted path
     * from this builder and whose linkedFieldOrignal points to the original field in a descendant
     * builder; the copy shares the original's Field.
     */
    public class SearchableField {
        public Class clazz = null;
        public Field field = null;
        public String propertyName = null;
        public JpaEntitySearchComponent searchComponent = null;
        public JLabel label = null;
        public boolean isPk = false;
        public boolean isLinkedField = false;
        public String linkedField = null;
        public SearchableField linkedFieldOrignal = null;

        @Override
        public String toString() {
            return "" + field;
        }
    }
    private final List<String> iIds = new ArrayList<String>();
    /**
     * Rows of the form, originals and linked copies; sorted in place by determineLabels, which
     * sets the display order.
     */
    private final List<SearchableField> iSearchableFields = new ArrayList<SearchableField>();

    /**
     * A one-to-many relation: joinColumnName is the target's field holding this entity's id,
     * targetClazz the element class, and jpaEntitySearchBuilder stays null until the toggle is
     * first clicked.
     */
    private class OneToManyEntity implements JpaEntitySearchBuilderToggler {
        Class clazz = null;
        Field field = null;
        String propertyName = null;
        JCheckBox toggle = null;
        JpaEntitySearchBuilder<Object> jpaEntitySearchBuilder = null;
        JPanel panel = null;
        String joinColumnName = null;
        Class targetClazz = null;

        @Override
        public String toString() {
            return "" + field;
        }
    }
    /**
     * Sorted by determineLabels; used by linked-field resolution, clearing and query building.
     */
    private final List<OneToManyEntity> iOneToManyEntities = new ArrayList<OneToManyEntity>();

    /**
     * A many-to-one relation: joinColumnName is this entity's field holding the foreign key and pk
     * is the related class's single id field; the child builder is made lazily as for one-to-many.
     */
    private class ManyToOneEntity implements JpaEntitySearchBuilderToggler {
        Class clazz = null;
        Field field = null;
        String propertyName = null;
        JCheckBox toggle = null;
        JpaEntitySearchBuilder<Object> jpaEntitySearchBuilder = null;
        JPanel panel = null;
        String joinColumnName = null;
        String pk = null;

        @Override
        public String toString() {
            return "" + field;
        }
    }
    /**
     * Sorted by determineLabels; used like the one-to-many list.
     */
    private final List<ManyToOneEntity> iManyToOneEntities = new ArrayList<ManyToOneEntity>();

    /**
     * Both relation kinds in one list, rebuilt and sorted by determineLabels; it sets the relation
     * order in setupGui and is searched by unfold.
     */
    private final List<Object> iRelationEntities = new ArrayList<Object>();



    // *****************************************************************************************************************
    // Linked fields
    // *****************************************************************************************************************

    protected void determineLinkedFields() {
        // first remove any linked fields should exist
        for(int i=iSearchableFields.size() - 1; i >= 0; i--) {
            if (iSearchableFields.get(i).isLinkedField) {
                iSearchableFields.remove(i);
            }
        }

        // run over the linked fields
        List<String> lLinkedFieldsList = getLinkedFields(getEntityClass());
        if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": addLinkedFields=" + lLinkedFieldsList);
        for (String lLinkedField: lLinkedFieldsList) {
            lLinkedField = lLinkedField.trim();
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": LinkedField=" + lLinkedField);
            try {
                // "lines.product.name" is split into ["lines", "product", "name"] and resolved
                // from index 0 in this builder.
                SearchableField lSearchableField = createLinkedField(lLinkedField, StringUtil.tokenizeDelimitedToArray(lLinkedField, "."), 0);
                if (lSearchableField != null) {
                    iSearchableFields.add(lSearchableField);
                }
            }
            catch (RuntimeException e) {
                // Any failure is rethrown with the path and entity class attached, so it leaves
                // the constructor; when the builder is made by newJpaEntitySearchBuilder, that
                // turns into a logged InvocationTargetException and a null result.
                throw new IllegalArgumentException("Could not create linked field for '" + lLinkedField + "' in " + getEntityClass(), e);
            }
        }

    }

    /**
     * Resolves one segment per builder: at the last index it copies the matching original column
     * field; at any other index it finds the relation of that name, makes sure its child builder
     * exists and recurses there with idx + 1. The copy is returned up to the builder that started
     * the lookup.
     */
    protected SearchableField createLinkedField(String linkedField, String[] linkedFieldTokens, int idx) {
        // resolve property
        if (linkedFieldTokens.length - 1 == idx) {
            String lPropertyName = linkedFieldTokens[idx];
            // is it a searchable field?
            for (SearchableField lSearchableField: iSearchableFields) {
                // Matching only originals keeps a path from landing on a copy made earlier in this
                // builder.
                if (lPropertyName.equals(lSearchableField.propertyName)  &&  ! lSearchableField.isLinkedField) { // only the original one is to be found
                    if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": found property to link: " + lPropertyName);
                    // create a new field that can be in this group
                    SearchableField lClonedSearchableField = new SearchableField();
                    lClonedSearchableField.linkedField = linkedField;
                    lClonedSearchableField.clazz = lSearchableField.clazz;
                    lClonedSearchableField.field = lSearchableField.field;
                    lClonedSearchableField.propertyName = lSearchableField.propertyName;
                    lClonedSearchableField.label = new JLabel(linkedField);
                    lClonedSearchableField.label.setHorizontalAlignment(SwingConstants.RIGHT);
                    // The copy gets its component from the original's createLinkedClone;
                    // buildQuery skips copies, so the condition is taken from the original.
                    lClonedSearchableField.searchComponent = lSearchableField.searchComponent.createLinkedClone();
                    lClonedSearchableField.linkedFieldOrignal = lSearchableField;
                    lClonedSearchableField.isLinkedField = true;
                    return lClonedSearchableField;
                }
            }

            // does not resolve anywhere
            throw new IllegalArgumentException("Could not resolve linked field property '" + lPropertyName + "' (" + idx + ") in " + getEntityClass());
        }

        // or is it something to pass down?
        else {
            String lPropertyName = linkedFieldTokens[idx];
            // find it
            for (OneToManyEntity lOneToMany: iOneToManyEntities) {
                if (lPropertyName.equals(lOneToMany.propertyName)) {
                    if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": found OneToMany to pass up: " + lPropertyName);
                    // create: first time
                    if (lOneToMany.jpaEntitySearchBuilder == null) {
                        lOneToMany.toggle.doClick();
                        lOneToMany.toggle.setSelected(false);
                        lOneToMany.panel.setVisible(false);
                    }
                    // traverse
                    return (SearchableField)lOneToMany.jpaEntitySearchBuilder.createLinkedField(linkedField, linkedFieldTokens, idx + 1);
                }
            }
            // Relations are searched one-to-many first, so if both kinds share a property name,
            // the one-to-many wins.
            for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
                if (lPropertyName.equals(lManyToOneEntity.propertyName)) {
                    if (log4j.isDebugEnabled()) log4j.debug(getEntityClass().getName() + ": found ManyToOne to pass up: " + lPropertyName);
                    // create: first time
                    if (lManyToOneEntity.jpaEntitySearchBuilder == null) {
                        lManyToOneEntity.toggle.doClick();
                        lManyToOneEntity.toggle.setSelected(false);
                        lManyToOneEntity.panel.setVisible(false);
                    }
                    // traverse
                    return (SearchableField)lManyToOneEntity.jpaEntitySearchBuilder.createLinkedField(linkedField, linkedFieldTokens, idx + 1);
                }
            }

            // does not resolve anywhere
            throw new IllegalArgumentException("Could not resolve linked field property '" + lPropertyName + "' (" + idx + ") in " + getEntityClass());
        }
    }




    // *****************************************************************************************************************
    // Property names
    // *****************************************************************************************************************

    protected void determinePropertyNames() {
        // The property name is the field name with a leading prefix removed and its first letter
        // made lowercase: with prefix "i", "iName" becomes "name". Names that do not start with
        // the prefix are only lowercased.
        for (SearchableField lSearchableField: iSearchableFields) {
            if (lSearchableField.field == null) continue;
            lSearchableField.propertyName = lSearchableField.field.getName();
            if (getPrefix() != null  &&  lSearchableField.propertyName.startsWith(getPrefix())) {
                lSearchableField.propertyName = lSearchableField.propertyName.substring(getPrefix().length());
            }
            lSearchableField.propertyName = StringUtil.makeFirstLetterLowercase(lSearchableField.propertyName);
        }

        // Relations get their property names the same way; unfold and linked paths match on them.
        for (OneToManyEntity lOneToManyEntity: iOneToManyEntities) {
            if (lOneToManyEntity.field == null) continue;
            lOneToManyEntity.propertyName = lOneToManyEntity.field.getName();
            if (getPrefix() != null  &&  lOneToManyEntity.propertyName.startsWith(getPrefix())) {
                lOneToManyEntity.propertyName = lOneToManyEntity.propertyName.substring(getPrefix().length());
            }
            lOneToManyEntity.propertyName = StringUtil.makeFirstLetterLowercase(lOneToManyEntity.propertyName);
        }

        for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
            if (lManyToOneEntity.field == null) continue;
            lManyToOneEntity.propertyName = lManyToOneEntity.field.getName();
            if (getPrefix() != null  &&  lManyToOneEntity.propertyName.startsWith(getPrefix())) {
                lManyToOneEntity.propertyName = lManyToOneEntity.propertyName.substring(getPrefix().length());
            }
            lManyToOneEntity.propertyName = StringUtil.makeFirstLetterLowercase(lManyToOneEntity.propertyName);
        }
    }



    // *****************************************************************************************************************
    // Labels
    // *****************************************************************************************************************

    protected void determineLabels() {
        // Sets the text and visibility of every row and toggle, then sorts all three lists and
        // builds the combined relation list in that order.
        Internationalization lInternationalization = Internationalization.get();

        for (SearchableField lSearchableField: iSearchableFields) {
            if (lSearchableField.field == null) continue;

            // determine label text
            String lLabel = lSearchableField.isLinkedField ? lSearchableField.linkedField: lSearchableField.field.getName();
            if (getPrefix() != null  &&  lLabel.startsWith(getPrefix())) {
                lLabel = lLabel.substring(getPrefix().length());
            }
            lLabel = StringUtil.makeFirstLetterLowercase(lLabel);
            // A translation is looked up against the entity class with the stripped, lowercased
            // text as key; without one the text itself is shown.
            if (lInternationalization.translateExists(getEntityClass(), lLabel)) {
                lLabel = lInternationalization.translate(getEntityClass(), lLabel);
            }
            // set label text
            lSearchableField.label.setText(lLabel);

            // if label is #ignore#, do not show the component at all
            boolean lVisible = ! "#ignore#".equalsIgnoreCase(lLabel);
            lSearchableField.label.setVisible(lVisible);
            lSearchableField.searchComponent.setVisible(lVisible);
        }
        // The comparator puts names in the move-to-top list first, in list order; then primary
        // keys; then the rest by label text. Example: list ["name", "code"] with fields id (pk),
        // code, name, amount gives name, code, id, amount. A linked copy is matched by its full
        // dotted path.
        final List<String> lMoveToTopList = getMoveToTop(getPathForConfig());
        Collections.sort(iSearchableFields, new Comparator<SearchableField>() {
            @Override
            public int compare(SearchableField o1, SearchableField o2) {
                int lIdx1 = lMoveToTopList.indexOf(o1.linkedField != null? o1.linkedField: o1.propertyName);
                int lIdx2 = lMoveToTopList.indexOf(o2.linkedField != null? o2.linkedField: o2.propertyName);
                if (lIdx1 >= 0  &&  lIdx2 < 0) {
                    return -1;
                }
                if (lIdx1 < 0  &&  lIdx2 >= 0) {
                    return 1;
                }
                if (lIdx1 >= 0  &&  lIdx2 >= 0) {
                    if (lIdx1 < lIdx2) return -1;
                    if (lIdx1 > lIdx2) return 1;
                    return 0;
                }
                if (o1.isPk  &&  ! o2.isPk) {
                    return -1;
                }
                if (! o1.isPk  &&  o2.isPk) {
                    return 1;
                }
                // String.compareTo compares UTF-16 code units, so uppercase letters sort before
                // lowercase ones; Collections.sort is stable, so equal labels keep their discovery
                // order.
                return o1.label.getText().compareTo(o2.label.getText());
            }
        });

        for (OneToManyEntity lOneToManyEntity: iOneToManyEntities) {
            if (lOneToManyEntity.field == null) continue;

            // determine label
            String lLabel = lOneToManyEntity.field.getName();
            if (getPrefix() != null  &&  lLabel.startsWith(getPrefix())) {
                lLabel = lLabel.substring(getPrefix().length());
            }
            lLabel = StringUtil.makeFirstLetterLowercase(lLabel);
            if (lInternationalization.translateExists(getEntityClass(), lLabel)) {
                lLabel = lInternationalization.translate(getEntityClass(), lLabel);
            }
            // set label
            lOneToManyEntity.toggle.setText(lLabel);

            // if label is #ignore#, do not show the component at all
            boolean lVisible = ! "#ignore#".equalsIgnoreCase(lLabel);
            lOneToManyEntity.toggle.setVisible(lVisible);

        }
        // Same move-to-top ranking as the rows, but with no primary-key tier; unlisted relations
        // sort by toggle text.
        Collections.sort(iOneToManyEntities, new Comparator<OneToManyEntity>() {
            @Override
            public int compare(OneToManyEntity o1, OneToManyEntity o2) {
                int lIdx1 = lMoveToTopList.indexOf(o1.propertyName);
                int lIdx2 = lMoveToTopList.indexOf(o2.propertyName);
                if (lIdx1 >= 0  &&  lIdx2 < 0) {
                    return -1;
                }
                if (lIdx1 < 0  &&  lIdx2 >= 0) {
                    return 1;
                }
                if (lIdx1 >= 0  &&  lIdx2 >= 0) {
                    if (lIdx1 < lIdx2) return -1;
                    if (lIdx1 > lIdx2) return 1;
                    return 0;
                }
                return o1.toggle.getText().compareTo(o2.toggle.getText());
            }
        });

        for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
            if (lManyToOneEntity.field == null) continue;

            // determine label
            String lLabel = lManyToOneEntity.field.getName();
            if (getPrefix() != null  &&  lLabel.startsWith(getPrefix())) {
                lLabel = lLabel.substring(getPrefix().length());
            }
            lLabel = StringUtil.makeFirstLetterLowercase(lLabel);
            if (lInternationalization.translateExists(getEntityClass(), lLabel)) {
                lLabel = lInternationalization.translate(getEntityClass(), lLabel);
            }
            // set label
            lManyToOneEntity.toggle.setText(lLabel);

            // if label is #ignore#, do not show the component at all
            boolean lVisible = ! "#ignore#".equalsIgnoreCase(lLabel);
            lManyToOneEntity.toggle.setVisible(lVisible);

        }
        Collections.sort(iManyToOneEntities, new Comparator<ManyToOneEntity>() {
            @Override
            public int compare(ManyToOneEntity o1, ManyToOneEntity o2) {
                int lIdx1 = lMoveToTopList.indexOf(o1.propertyName);
                int lIdx2 = lMoveToTopList.indexOf(o2.propertyName);
                if (lIdx1 >= 0  &&  lIdx2 < 0) {
                    return -1;
                }
                if (lIdx1 < 0  &&  lIdx2 >= 0) {
                    return 1;
                }
                if (lIdx1 >= 0  &&  lIdx2 >= 0) {
                    if (lIdx1 < lIdx2) return -1;
                    if (lIdx1 > lIdx2) return 1;
                    return 0;
                }
                return o1.toggle.getText().compareTo(o2.toggle.getText());
            }
        });

        // combined ordering of all relations
        iRelationEntities.clear();
        iRelationEntities.addAll(iOneToManyEntities);
        iRelationEntities.addAll(iManyToOneEntities);
        Collections.sort(iRelationEntities, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // The kind is found by class test; anything that is not a ManyToOneEntity is cast
                // to OneToManyEntity.
                int lIdx1 = lMoveToTopList.indexOf(ManyToOneEntity.class.isAssignableFrom(o1.getClass()) ? ((ManyToOneEntity)o1).propertyName : ((OneToManyEntity)o1).propertyName);
                int lIdx2 = lMoveToTopList.indexOf(ManyToOneEntity.class.isAssignableFrom(o2.getClass()) ? ((ManyToOneEntity)o2).propertyName : ((OneToManyEntity)o2).propertyName);
                if (lIdx1 >= 0  &&  lIdx2 < 0) {
                    return -1;
                }
                if (lIdx1 < 0  &&  lIdx2 >= 0) {
                    return 1;
                }
                if (lIdx1 >= 0  &&  lIdx2 >= 0) {
                    if (lIdx1 < lIdx2) return -1;
                    if (lIdx1 > lIdx2) return 1;
                    return 0;
                }
                String lText1 = ManyToOneEntity.class.isAssignableFrom(o1.getClass()) ? ((ManyToOneEntity)o1).toggle.getText() : ((OneToManyEntity)o1).toggle.getText();
                String lText2 = ManyToOneEntity.class.isAssignableFrom(o2.getClass()) ? ((ManyToOneEntity)o2).toggle.getText() : ((OneToManyEntity)o2).toggle.getText();
                return lText1.compareTo(lText2);
            }
        });
    }


    /**
     * removeAll lets the layout be rebuilt from scratch. Each visible row gets its label, then its
     * component parts, then a wrap; relation toggles and panels follow in iRelationEntities order,
     * each on its own line.
     */
    protected void setupGui() {
        removeAll();
        MigLayout lMigLayout = new MigLayout(MigLayoutUtils.newLCDefault(), MigLayoutUtils.newACColumn(), MigLayoutUtils.newACRow());
        setLayout(lMigLayout);

        for (SearchableField lSearchableField: iSearchableFields) {
            if (! lSearchableField.label.isVisible()) continue;
            add(lSearchableField.label, new CC());
            if (lSearchableField.isLinkedField) {
                // add a button so the user can jump to the original
                ImageButton lWhereIsMyOriginal = new ImageButton(IconUtils.createBufferedImage(IconSet.get("linkedfield", IconSet.Type.MENU)));
                lWhereIsMyOriginal.setToolTipText(Internationalization.get().translate(this, "JumpToOriginal_tt"));
                // The label's constraint is split in two so the label and the jump button share
                // one cell.
                MigLayoutUtils.setCC(lSearchableField.label, MigLayoutUtils.getCC(lSearchableField.label).split(2));
                add(lWhereIsMyOriginal, new CC());
                final SearchableField lSearchableFieldFinal = lSearchableField;
                lWhereIsMyOriginal.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The jump works only when this builder's grandparent is a JScrollPane, as
                        // when it is the view of a scroll pane's viewport; elsewhere the click
                        // does nothing.
                        if (JpaEntitySearchBuilder.this.getParent() != null  &&  JpaEntitySearchBuilder.this.getParent().getParent() != null  &&  JpaEntitySearchBuilder.this.getParent().getParent() instanceof JScrollPane) {
                            JScrollPane lJScrollPane = (JScrollPane)JpaEntitySearchBuilder.this.getParent().getParent();

                            // make sure it is visible
                            unfold(lSearchableFieldFinal.linkedField);

                            // and jump to it
                            SwingUtilities.invokeLater(100, new Runnable() {
                                public void run() {
                                    // Scheduled with the custom invokeLater and 100, after unfold
                                    // has changed panel visibility; it scrolls to the original's
                                    // label and starts a 3000 cycling-border alert on it in the
                                    // label's foreground color.
                                    SwingUtilities.jumpToComponentInScrollpane(lSearchableFieldFinal.linkedFieldOrignal.label);
                                    // and alert
                                    CyclingBorders.alert(lSearchableFieldFinal.linkedFieldOrignal.label, lSearchableFieldFinal.linkedFieldOrignal.label.getForeground(), 3000).start();
                                }
                            });
                        }
                    }
                });
            }

            int i=0;
            // addComponent is called with rising indexes until it returns false, so each component
            // decides how many parts it adds to the row.
            while (lSearchableField.searchComponent.addComponent(this, lMigLayout, i++)) {
                // do nothing
            }

            MigLayoutUtils.wrap(this);
        }

        for (Object lRelationEntity: iRelationEntities) {
            // Sub one to many
            if (iIds.size() == 1  && OneToManyEntity.class.isAssignableFrom(lRelationEntity.getClass())) {
                OneToManyEntity lOneToManyEntity = (OneToManyEntity)lRelationEntity;
                add(lOneToManyEntity.toggle, MigLayoutUtils.newCCLabelTop());
                // spanX(100) stretches the nested panel across all the columns of the row.
                add(lOneToManyEntity.panel, MigLayoutUtils.newCCField().growX().spanX(100));
                MigLayoutUtils.wrap(this);
            }

            // Sub many to one
            if (ManyToOneEntity.class.isAssignableFrom(lRelationEntity.getClass())) {
                ManyToOneEntity lManyToOneEntity = (ManyToOneEntity)lRelationEntity;
                add(lManyToOneEntity.toggle, MigLayoutUtils.newCCLabelTop());
                add(lManyToOneEntity.panel, MigLayoutUtils.newCCField().growX().spanX(100));
                MigLayoutUtils.wrap(this);
            }
        }

        // unfold where needed
        for (String lUnfold: getUnfold(getPathForConfig())) {
            unfold(lUnfold);
        }
    }



    // *****************************************************************************************************************
    // Unfolded
    // *****************************************************************************************************************

    public void unfold(String pathToUnfold) {
        // An empty path returns at once; this ends the recursion when a relation is the last
        // segment and the child is called with "".
        if (pathToUnfold.length() == 0) {
            return;
        }

        int lDotIdx = pathToUnfold.indexOf(".");
        // Splits at the first dot: "lines.product.name" is handled here as "lines" with
        // "product.name" passed down.
        final String lThisPropertyName = lDotIdx < 0? pathToUnfold: pathToUnfold.substring(0, lDotIdx);
        final String lPathRemainder = lDotIdx < 0? "": pathToUnfold.substring(lDotIdx + 1);
        boolean lFound = false;

        for (Object lRelationEntity: iRelationEntities) {
            // Sub one to many
            if (iIds.size() == 1  && OneToManyEntity.class.isAssignableFrom(lRelationEntity.getClass())) {
                OneToManyEntity lOneToManyEntity = (OneToManyEntity)lRelationEntity;

                if (lThisPropertyName.equals(lOneToManyEntity.propertyName)) {
                    lFound = true;
                    // Clicks only when closed, so an open relation is not closed; the click also
                    // creates the child builder on first use, which the next line needs.
                    if (! lOneToManyEntity.toggle.isSelected()) {
                        lOneToManyEntity.toggle.doClick();
                    }
                    lOneToManyEntity.jpaEntitySearchBuilder.unfold(lPathRemainder);
                }
            }

            // Sub many to one
            if (ManyToOneEntity.class.isAssignableFrom(lRelationEntity.getClass())) {
                ManyToOneEntity lManyToOneEntity = (ManyToOneEntity)lRelationEntity;

                if (lThisPropertyName.equals(lManyToOneEntity.propertyName)) {
                    lFound = true;
                    if (! lManyToOneEntity.toggle.isSelected()) {
                        lManyToOneEntity.toggle.doClick();
                    }
                    lManyToOneEntity.jpaEntitySearchBuilder.unfold(lPathRemainder);
                }
            }
        }

        // maybe it is a simple field to be unfolded
        if (lPathRemainder.length() == 0) {
            for (SearchableField lSearchableField: iSearchableFields) {

                // by property name
                if (lThisPropertyName.equals(lSearchableField.propertyName)) {
                    lFound = true;
                }
            }
        }

        // fail fast
        if (! lFound) {
            // An unresolved path throws rather than being ignored, which surfaces mistakes in
            // unfold configuration and linked-field jumps.
            throw new IllegalArgumentException("Could not unfold " + pathToUnfold + " in the searcher for " + getEntityClass());
        }
    }




    public void clear() {
        // Also drops the fixed where clause and its parameters; clearSearchFields alone keeps
        // them.
        clearWhereclauseAndParameters();
        clearSearchFields();
    }
    public void clearSearchFields() {
        // Clears every component, then calls clear on each child builder that exists, open or not,
        // so children lose their fixed conditions too.
        for (SearchableField lSearchableField: iSearchableFields) {
            // single fields
            lSearchableField.searchComponent.clear();
        }
        // sub
        for (OneToManyEntity lOneToManyEntity: iOneToManyEntities) {
            if (lOneToManyEntity.jpaEntitySearchBuilder != null) {
                lOneToManyEntity.jpaEntitySearchBuilder.clear();
            }
        }
        // sub
        for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
            if (lManyToOneEntity.jpaEntitySearchBuilder != null) {
                lManyToOneEntity.jpaEntitySearchBuilder.clear();
            }
        }
    }

    public void clearOrDefault() {
        // Like clear, the fixed where clause and parameters are dropped as well.
        clearWhereclauseAndParameters();
        clearOrDefaultSearchFields();
    }
    public void clearOrDefaultSearchFields() {
        // Each component chooses between clearing and a default value. Open children are reset the
        // same way, while closed ones are fully cleared, so no hidden condition goes on limiting
        // the search.
        for (SearchableField lSearchableField: iSearchableFields) {
            // single fields
            lSearchableField.searchComponent.clearOrDefault();
        }
        for (OneToManyEntity lOneToManyEntity: iOneToManyEntities) {
            if (lOneToManyEntity.jpaEntitySearchBuilder != null) {
                // top level: we only clear children that are not selected to limit the search when the user wants that
                if (lOneToManyEntity.toggle.isSelected()) {
                    lOneToManyEntity.jpaEntitySearchBuilder.clearOrDefault();
                }
                else {
                    lOneToManyEntity.jpaEntitySearchBuilder.clear();
                }
            }
        }
        // sub
        for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
            if (lManyToOneEntity.jpaEntitySearchBuilder != null) {
                // top level: we only clear children that are not selected to limit the search when the user wants that
                if (lManyToOneEntity.toggle.isSelected()) {
                    lManyToOneEntity.jpaEntitySearchBuilder.clearOrDefault();
                }
                else {
                    lManyToOneEntity.jpaEntitySearchBuilder.clear();
                }
            }
        }
    }



    // *****************************************************************************************************************
    // get resulting JPA query
    // *****************************************************************************************************************

    public Query getQuery() {
        // Builds from a fresh counter, so this builder's alias is always e_0.
        JPQL lJPQL = buildQuery();
        return getQuery(lJPQL);
    }

    private Query getQuery(JPQL jpql) {
        // The entity name in JPQL is the simple class name, the JPA default. With no conditions
        // this gives "select e_0 from Order e_0 ", because whereclause is empty or begins with "
        // where ".
        String lJql = "select e_0 from " + getEntityClass().getSimpleName() + " e_0 " + jpql.whereclause;
        if (log4jJPQL.isDebugEnabled()) log4jJPQL.debug(lJql);
        if (log4jJPQL.isDebugEnabled()) log4jJPQL.debug(jpql.parameters);
        try {
            EntityManager lEntityManager = EntityManagerFinder.findEntityManager();
            Query lQuery = lEntityManager.createQuery(lJql);
            for (Parameter lParameter: jpql.parameters) {
                lQuery.setParameter(lParameter.name, lParameter.value);
            }
            return lQuery;
        }
        catch (IllegalArgumentException e) {
            log4j.error(lJql + "\n" + ExceptionUtil.describe(e));
            throw e;
        }
    }



    /**
     * A where clause fragment and its parameters; buildQuery's result either is empty or begins
     * with " where ".
     */
    public static class JPQL {
        public String whereclause = "";
        public List<Parameter> parameters = new ArrayList<Parameter>();
    }

    /**
     * One counter is shared by a whole buildQuery recursion so each nested subquery gets its own
     * alias number; get reads without advancing, next advances first.
     */
    private static class UniqueId {
        int cnt = 0;
        public int next() {
            cnt++;
            return cnt;
        }
        public int get() {
            return cnt;
        }
    }

    private JPQL buildQuery(UniqueId uniqueId) {
        // A child reads the value its parent just advanced to, which is the alias the parent used
        // in its subquery's from clause. Example: root e_0; its first child builds its conditions
        // against e_1, and that child's own child against e_2.
        String lEntityAlias = "e_" + uniqueId.get();

        JPQL lJPQL = new JPQL();
        for (SearchableField lSearchableField: iSearchableFields) {
            // Copies are skipped so a value is not applied twice; the original, in its own
            // builder, gives the condition.
            if (lSearchableField.isLinkedField) continue; // linked fields are all same data
            JpaEntitySearchComponent lJpaEntitySearchComponent = lSearchableField.searchComponent;
            JPQL lJPQLComponent = lJpaEntitySearchComponent.getJPQL(lEntityAlias);
            // A component with nothing entered returns null and adds nothing.
            if (lJPQLComponent == null) continue;

            // debug
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lSearchableField.field.getName() + ", adding to whereclause: " + lJPQLComponent.whereclause);
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lSearchableField.field.getName() + ", adding to whereclause: " + lJPQLComponent.parameters);

            // append
            lJPQL.whereclause = lJPQL.whereclause + (lJPQL.whereclause.length() == 0? " where ": " and ") + lJPQLComponent.whereclause;
            lJPQL.parameters.addAll(lJPQLComponent.parameters);

            // debug
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lSearchableField.field.getName() + ", new whereclause: " + lJPQL.whereclause);
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lSearchableField.field.getName() + ", new parameters: " + lJPQL.parameters);
        }

        // Joins the id field names with commas; with the single id "id" this gives "id", so the IN
        // clause compares e_0.id.
        String lIds = "";
        for (String lId: iIds) {
            lIds = lIds + (lIds.length() == 0? "": ",") + lId;
        }

        // sub
        for (OneToManyEntity lOneToManyEntity: iOneToManyEntities) {
            // A child counts once created, even if its toggle is closed now.
            if (lOneToManyEntity.jpaEntitySearchBuilder == null) continue;

            // member > 1
            String lOneToManyEntityAlias = "e_" + uniqueId.next();
            JPQL lOneToManyEntityJPQL = lOneToManyEntity.jpaEntitySearchBuilder.buildQuery(uniqueId);

            // restrict the ids to those referenced by matching children
            if (lOneToManyEntityJPQL.whereclause.length() > 0) {
                lJPQL.whereclause = lJPQL.whereclause + (lJPQL.whereclause.length() == 0? " where ": " and ") +
                    lEntityAlias + "." + lIds + " IN" +
                    " (select " + lOneToManyEntityAlias + "." + lOneToManyEntity.joinColumnName + " from " + lOneToManyEntity.targetClazz.getSimpleName() + " " + lOneToManyEntityAlias + lOneToManyEntityJPQL.whereclause + ")";
                lJPQL.parameters.addAll(lOneToManyEntityJPQL.parameters);

                // debug
                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lOneToManyEntity.field.getName() + ", new whereclause: " + lJPQL.whereclause);
                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lOneToManyEntity.field.getName() + ", new parameters: " + lJPQL.parameters);
            }
        }
        for (ManyToOneEntity lManyToOneEntity: iManyToOneEntities) {
            if (lManyToOneEntity.jpaEntitySearchBuilder == null) continue;

            // member = 1
            String lManyToOneEntityAlias = "e_" + uniqueId.next();
            JPQL lManyToOneEntityJPQL = lManyToOneEntity.jpaEntitySearchBuilder.buildQuery(uniqueId);

            // Example: "e_0.customerId IN (select e_1.id from Customer e_1 where ...)" keeps rows
            // whose foreign key points at a matching related row.
            if (lManyToOneEntityJPQL.whereclause.length() > 0) {
                lJPQL.whereclause = lJPQL.whereclause + (lJPQL.whereclause.length() == 0? " where ": " and ") +
                    lEntityAlias + "." + lManyToOneEntity.joinColumnName + " IN" +
                    " (select " + lManyToOneEntityAlias + "." + lManyToOneEntity.pk + " from " + lManyToOneEntity.field.getType().getSimpleName() + " " + lManyToOneEntityAlias + lManyToOneEntityJPQL.whereclause + ")";
                lJPQL.parameters.addAll(lManyToOneEntityJPQL.parameters);

                // debug
                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lManyToOneEntity.field.getName() + ", new whereclause: " + lJPQL.whereclause);
                if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + "." + lManyToOneEntity.field.getName() + ", new parameters: " + lJPQL.parameters);
            }
        }

        if (getWhereclause() != null  &&  getWhereclause().length() > 0) {
            // "<*>" in the fixed clause is replaced by this builder's alias, so "<*>.active =
            // true" in a child becomes "e_1.active = true". Parameter names are not rewritten and
            // must differ across the tree.
            lJPQL.whereclause = lJPQL.whereclause + (lJPQL.whereclause.length() == 0? " where ": " and ") + getWhereclause().replace("<*>", lEntityAlias);
            lJPQL.parameters.addAll(getWhereclauseParameters());

            // debug
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + " fixed, new whereclause: " + lJPQL.whereclause);
            if (log4j.isDebugEnabled()) log4j.debug(getEntityClass() + " fixed, new parameters: " + lJPQL.parameters);
        }

        return lJPQL;
    }

    private JPQL buildQuery() {
        // Entry point for a whole tree: a new counter at 0 gives the root alias e_0.
        return buildQuery(new UniqueId());
    }



    // *****************************************************************************************************************
    // Convenience
    // *****************************************************************************************************************

    public Object convertStringToStandardTypes(String s, Class c) {
        // Delegates to StringUtil; it is an instance method, so a subclass can override the
        // conversion.
        return StringUtil.convertStringToStandardTypes(s, c);
    }




    /**
     * Simple reference to a query parameter
     */
    public static class Parameter {

        // *****************************************************************************************************************
        // Instance member variables
        // *****************************************************************************************************************

        String name;
        /**
         * Package-private, read directly by getQuery when binding parameters.
         */
        Object value;

        // *****************************************************************************************************************
        // Initialization
        // *****************************************************************************************************************

        public Parameter(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        // *****************************************************************************************************************
        // Object override
        // *****************************************************************************************************************

        @Override
        public String toString() {
            // Used in the debug logging of parameter lists; it shows the value's runtime class so
            // type mismatches can be seen.
            return name + "=" + value + " [" + (value == null? "null": value.getClass().getName()) + "]";
        }
    }




    // *****************************************************************************************************************
    // Utilities
    // *****************************************************************************************************************

    private Field getDeclaredField(Class clazz, String name) {
        // Searches the class and then each superclass, returning the first field with that name;
        // lField stays null when none matches.
        Field lField = null;
        Class lClass = clazz;
        while (lClass != null) {
            try {
                lField = lClass.getDeclaredField(name);
                return lField;
            }
            catch (NoSuchFieldException e) {
                // can happen
            }
            lClass = lClass.getSuperclass();
        }
        // not found
        return lField;
    }

    private Field getDeclaredFieldForColumn(Class clazz, String columnName) {
        Class lClass = clazz;
        while (lClass != null) {
            for (Field lField: lClass.getDeclaredFields()) {
                for (Annotation lAnnotation: lField.getAnnotations()) {
                    if (lAnnotation.annotationType().isAssignableFrom(Column.class)) {
                        Column lColumnAnnotation = (Column)lAnnotation;
                        if (columnName.equals(lColumnAnnotation.name())) {
                            return lField;
                        }
                    }
                }
            }
            lClass = lClass.getSuperclass();
        }
        // not found
        return null;
    }

    public static List<Field> getIdFields(Class clazz) {
        List<Field> lIdFields = new ArrayList<Field>();
        Class lClass = clazz;
        while (lClass != null) {
            for (Field lField: lClass.getDeclaredFields()) {
                for (Annotation lAnnotation: lField.getAnnotations()) {
                    if (lAnnotation.annotationType().isAssignableFrom(Id.class)) {
                        lIdFields.add(lField);
                    }
                }
            }
            lClass = lClass.getSuperclass();
        }
        return lIdFields;
    }




    // *****************************************************************************************************************
    // Search Dialog convenience
    // *****************************************************************************************************************

    public T searchSingleDialog(final Component component, String title, List<T> returnSearchResult) {
        // Returns the first selected entity, or null when the dialog was cancelled or nothing was
        // selected. returnSearchResult seeds the table and, on OK, receives the table's final
        // contents.
        List<T> lList = searchDialog(component, title, ListSelectionModel.SINGLE_SELECTION, returnSearchResult);
        return lList.size() == 0? null: lList.get(0);
    }
    public T searchSingleDialog(final Component component, String title) {
        List<T> lList = searchDialog(component, title, ListSelectionModel.SINGLE_SELECTION, null);
        return lList.size() == 0? null: lList.get(0);
    }


    public List<T> searchMultipleDialog(final Component component, String title) {
        // No list is passed, so the table starts empty and the results are not handed back.
        return searchDialog(component, title, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, null);
    }

    /**
     * Shows this builder and a result table in a dialog and returns what was selected on OK, or an
     * empty list on cancel or close. The code reads lList right after setVisible(true), so it
     * relies on the modal dialog blocking there until a button hides it.
     */
    protected List<T> searchDialog(final Component component, String title, int selectMode, List<T> returnSearchResult) {

        // fields
        final List<T> lList = new ArrayList<T>();

        // dialog
        JDialog lJDialog = SwingUtilities.createJDialog(component, title, Dialog.ModalityType.DOCUMENT_MODAL, true);
        lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        try {

            // components
            final StatusBar lStatusBar = new StatusBar();
            // The model wraps its rows in a TableSorter that the table uses as its model, so view
            // row indexes must go through convertRowIndexToModel.
            final JpaEntitySearchResultTableModel<T> lJpaEntitySearchResultTableModel = new JpaEntitySearchResultTableModel<T>(getEntityClass());
            final TableSorter lTableSorter = lJpaEntitySearchResultTableModel.getTableSorter();
            final JpaEntitySearchResultTable lJpaEntitySearchResultTable = new JpaEntitySearchResultTable();
            lTableSorter.setTable(lJpaEntitySearchResultTable);
            lJpaEntitySearchResultTableModel.setTable(lJpaEntitySearchResultTable);
            lJpaEntitySearchResultTable.setModel(lTableSorter);
            // The table always allows multiple selection; single mode is applied only when OK
            // collects the selection.
            lJpaEntitySearchResultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            // starting with list?
            if (returnSearchResult != null  &&  returnSearchResult.size() > 0) {
                // A non-empty previous result is shown at once, so a reopened dialog starts where
                // it was left.
                lJpaEntitySearchResultTableModel.setEntities(returnSearchResult);
            }

            // put into a Glass pane that can show refresh
            final RefreshGlasspane lRefreshGlasspane = new RefreshGlasspane(SwingUtilities.createTransparentJScrollpane(lJpaEntitySearchResultTable));



            // settings
            lJpaEntitySearchResultTable.setAutoSavePreferences(true);
            lJpaEntitySearchResultTable.setNameForPreferences(getEntityClass().getSimpleName() + ".JESRT");

            // search result value holder that the entity search builder will update
            final ValueHolder<List<T>> lSearchResultListValueHolder = new ValueHolder<List<T>>(returnSearchResult != null? returnSearchResult: new ArrayList<T>());
            // Ties the search lifecycle to the status bar, the refresh overlay and the table; on
            // finish the table shows the holder's merged result.
            SearchFeedbackListener lSearchFeedbackListener = new SearchFeedbackListenerImpl() {
                @Override
                public void startSearch() {
                    lStatusBar.setStatus("");
                    lRefreshGlasspane.setRefreshingBalanced(true);
                }
                @SuppressWarnings("unchecked")
                @Override
                public void searchFinished() {
                    lStatusBar.setStatus("finished");
                    lRefreshGlasspane.setRefreshingBalanced(false);
                    lJpaEntitySearchResultTableModel.setEntities(lSearchResultListValueHolder.get());
                }
                @Override
                public void exceptionThrown(Throwable t) {
                    lRefreshGlasspane.setRefreshingBalanced(false);
                    lStatusBar.setStatusError(t.getLocalizedMessage());
                    log4j.error(ExceptionUtil.describe(t));
                }
            };

            // search panel
            final JPanel lSearchJPanel = createSearchPanel(lSearchFeedbackListener, lSearchResultListValueHolder);

            // action buttons
            final JButton lCancelButton = new JButton(Internationalization.get().translate(this, "cancel"), IconSet.get("cancel", IconSet.Type.MENU));
            lCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hiding the dialog returns control to after setVisible(true) with lList still
                    // empty.
                    lJDialog.setVisible(false);
                }
            });
            final JButton lOkButton = new JButton(Internationalization.get().translate(this, "ok"), IconSet.get("ok", IconSet.Type.MENU));
            lOkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lStatusBar.setStatus("");
                    // collect selection
                    int[] lSelectedRows = lJpaEntitySearchResultTable.getSelectedRows();
                    for (int lIdx=0; lIdx<lSelectedRows.length; lIdx++) {
                        T lEntity = lJpaEntitySearchResultTableModel.getEntity(lTableSorter.convertRowIndexToModel(lSelectedRows[lIdx]));
                        lList.add(lEntity);
                        // I am a single select dialog?
                        if (selectMode == ListSelectionModel.SINGLE_SELECTION) {
                            break;
                        }
                    }

                    // update search result list
                    if (returnSearchResult != null) {
                        // The caller's list is refilled with every row in the table's current
                        // sorted order, not only the selected ones.
                        returnSearchResult.clear();
                        for (int lIdx=0; lIdx<lJpaEntitySearchResultTableModel.getRowCount(); lIdx++) {
                            T lEntity = lJpaEntitySearchResultTableModel.getEntity(lTableSorter.convertRowIndexToModel(lIdx));
                            returnSearchResult.add(lEntity);
                        }
                    }

                    // close
                    lJDialog.setVisible(false);
                }
            });
            lJpaEntitySearchResultTable.addMouseListener(new AbstractMouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 1) {
                        // A double click anywhere on the table acts as OK, taking the current
                        // selection.
                        lOkButton.doClick();
                    }
                }
            });

            // a split pane shows the found entries
            final JSplitPane lJSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lSearchJPanel, lRefreshGlasspane);
            // The divider is placed at half of the dialog's height as it stands before the content
            // is added.
            lJSplitPane.setDividerLocation((int)(lJDialog.getSize().getHeight() / 2));

            // put the Splitpane and the OK button in this panel
            final JPanel lJPanel = new JPanel();
            lJPanel.setOpaque(false);
            lJPanel.setLayout(MigLayoutUtils.newMigLayoutFill());
            lJPanel.add(lJSplitPane, MigLayoutUtils.newCC().spanX().push().grow().wrap());
            lJPanel.add(new JTableNavigator(lJpaEntitySearchResultTable), MigLayoutUtils.newCC().alignY("top"));
            lJPanel.add(new JLabel(""), MigLayoutUtils.newCC().growX());
            lJPanel.add(ButtonBarLayout.createHorizontalButtonbar(new Component[]{lOkButton, lCancelButton}), MigLayoutUtils.newCC());

            // show the dialog
            lJDialog.setLayout(new BorderLayout());
            lJDialog.add(lJPanel, BorderLayout.CENTER);
            lJDialog.add(lStatusBar, BorderLayout.SOUTH);
            lJDialog.setVisible(true);
            // Reached once the dialog is hidden; disposing releases its native resources.
            lJDialog.dispose();

            // move to front
            if (component != null) {
                Window lWindow = javax.swing.SwingUtilities.windowForComponent(component);
                if (lWindow != null) {
                    // Brings the calling component's window back to the front after the dialog
                    // closes.
                    lWindow.toFront();
                }
            }

            // remove the built search
            this.getParent().remove(this);

            lJDialog.removeAll();

            // return selected
            return lList;
        } finally {
            // Runs on every exit, including exceptions, so the dialog is always removed from
            // EntityManagerFinderSwing.
            EntityManagerFinderSwing.deassociate(lJDialog);
        }
    }


    /**
     * Returns a panel with this builder in a scroll pane above a button row: search, a hidden mode
     * list opened by "...", clear, paging controls and the record count. Searches run on the
     * calling thread through lSearchRunnable. Any exception while building goes to the listener,
     * and the possibly partial panel is still returned.
     */
    public JPanel createSearchPanel(SearchFeedbackListener startSearchListener, final ValueHolder<List<T>> foundEntitiesValueHolder) {
        JPanel lJPanel = new JPanel();

        try {

            // components
            final JButton lSearchButton = new JButton(Internationalization.get().translate(this, "search"), IconSet.get("search", IconSet.Type.MENU));
            final JButton lSearchModeButton = new JButton("...");
            final JButton lClearButton = new JButton(Internationalization.get().translate(this, "clear"), IconSet.get("clean", IconSet.Type.MENU));
            // Both fields take integers in five columns: the page size and the 1-based start
            // record.
            final JTextField<Integer> lNumberOfRecordsTextField = JTextField.createIntegerJTextField(5);
            final JTextField<Integer> lStartRecordTextField = JTextField.createIntegerJTextField(5);
            final JButton lPagePrev = new JButton("<");
            final JButton lPageNext = new JButton(">");
            // combo list is hidden behind the button
            final JComboBox lSearchModeJComboList = new JComboBox(new String[] {"searchReplaceResult", "searchInResult", "searchRemoveFromResult", "searchAddToResult"}) {
                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(0, 0);
                }
                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
                @Override
                public void paint(Graphics g) {
                }
            };

            // the actual search
            final Runnable lSearchRunnable = new Runnable() {
                // Steps in order: notify start, disable the buttons, build and page the query, run
                // it, merge by mode, store the result, update paging, notify finish. Any Throwable
                // goes to exceptionThrown, and finally re-enables the buttons on every path.
                public void run() {
                    startSearchListener.startSearch();
                    try {
                        lSearchButton.setEnabled(false);
                        lSearchModeButton.setEnabled(false);
                        
                        JPQL lJPQL = buildQuery();
                        final Query lQuery = getQuery(lJPQL);
                        if (lQuery == null) {
                            return;
                        }
                        
                        // start record
                        if (lStartRecordTextField.getText().length() > 0) {
                            // The start record is 1-based: 501 gives setFirstResult(500). Zero or
                            // less puts the field back to 1 and leaves the first result unset. The
                            // previous button is enabled only past the first record.
                            int lIdx = lStartRecordTextField.getValue().intValue() - 1;
                            if (lIdx < 0) {
                                lStartRecordTextField.setValue(1);
                            }
                            else {
                                lQuery.setFirstResult(lIdx);
                            }
                            // next & previous
                            lPagePrev.setEnabled(lIdx > 0);
                        }
                        
                        // max result set
                        if (lNumberOfRecordsTextField.getText().length() > 0) {
                            int lCnt = lNumberOfRecordsTextField.getValue().intValue();
                            // A page size below 1 is raised to 1 in both the query and the field.
                            if (lCnt < 1) {
                                lCnt = 1;
                                lNumberOfRecordsTextField.setValue(lCnt);
                            }
                            lQuery.setMaxResults(lCnt);
                        }
                        // Tooltip and background are reset to a plain text field's on each run,
                        // undoing the red mark of an earlier full page.
                        lNumberOfRecordsTextField.setToolTipText(Internationalization.get().translate(JpaEntitySearchBuilder.this, "RecordCount_tt"));
                        lNumberOfRecordsTextField.setBackground(new javax.swing.JTextField().getBackground());
                        
                        // execute query, using another thread to prevent the event queue from waiting idle
                        List<T> lResult = FoxtrotUtils.invokeAndWaitConcurrent(new Callable<List<T>>() {
                            public List<T> call() throws Exception {
                                if (log4jJPQL.isDebugEnabled()) log4jJPQL.debug("running query in separate thread");
                                // The cast to List<T> is unchecked; the query selects e_0, an
                                // instance of the entity class.
                                return (List<T>)lQuery.getResultList();
                            }
                        });
                        
                        // new result replaces
                        if ("searchReplaceResult".equals(lSearchModeJComboList.getSelectedItem())) {
                            lResult = search(foundEntitiesValueHolder.get(), lResult);
                        }
                        // keep only what is also in the previous result
                        else if ("searchInResult".equals(lSearchModeJComboList.getSelectedItem())) {
                            lResult = searchInResult(foundEntitiesValueHolder.get(), lResult);
                        }
                        // remove from result
                        else if ("searchRemoveFromResult".equals(lSearchModeJComboList.getSelectedItem())) {
                            lResult = searchRemoveFromResult(foundEntitiesValueHolder.get(), lResult);
                        }
                        // add result
                        else if ("searchAddToResult".equals(lSearchModeJComboList.getSelectedItem())) {
                            lResult = searchAddToResult(foundEntitiesValueHolder.get(), lResult);
                        }
                        // The holder is updated before searchFinished, which reads it to fill the
                        // table.
                        foundEntitiesValueHolder.set(lResult);

                        // alert if maxResults reached
                        if (lNumberOfRecordsTextField.getText().length() > 0) {
                            // The test uses the size after merging. Example: page size 500 and 500
                            // rows marks the field red and enables next; 499 rows disables next.
                            if (lResult.size() >= lNumberOfRecordsTextField.getValue()) {
                                lNumberOfRecordsTextField.setBackground(Color.red);
                                lNumberOfRecordsTextField.setToolTipText(Internationalization.get().translate(JpaEntitySearchBuilder.this, "RecordCount_Reached_tt"));
                                // next
                                lPageNext.setEnabled(true);
                            }
                            else {
                                // next
                                lPageNext.setEnabled(false);
                            }
                        }
                        
                        // paging
                        lStartRecordTextField.setVisible(lPagePrev.isEnabled() || lPageNext.isEnabled());
                        
                        startSearchListener.searchFinished();
                    }
                    catch (Throwable t) {
                        startSearchListener.exceptionThrown(t);
                    }
                    finally {
                        lSearchButton.setEnabled(true);
                        lSearchModeButton.setEnabled(true);
                    }                    
                }
            };

            // search button
            lSearchButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new search always starts at record 1 with paging hidden; only the previous
                    // and next buttons keep a later start.
                    lStartRecordTextField.setValue(1);
                    lStartRecordTextField.setVisible(false);
                    lSearchRunnable.run();                    
                }
            });

            // clear button
            lClearButton.setToolTipText(Internationalization.get().translate(this, "clear_tt"));
            lClearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Resets the values only; the fixed where clause and its parameters stay.
                    clearOrDefaultSearchFields();
                }
            });
            lNumberOfRecordsTextField.setToolTipText(Internationalization.get().translate(this, "RecordCount_tt"));
            // Defaults: 500 rows per page, starting at record 1, with paging hidden until a search
            // fills a page.
            lNumberOfRecordsTextField.setValue(500);
            lStartRecordTextField.setToolTipText(Internationalization.get().translate(this, "StartRecord_tt"));
            lStartRecordTextField.setValue(1);
            lStartRecordTextField.setVisible(false);
            
            // paging 
            lPagePrev.setMargin(new Insets(0, 0, 0, 0));
            lPagePrev.setToolTipText(Internationalization.get().translate(this, "PagePrev_tt"));
            lPagePrev.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int lStart = lStartRecordTextField.getValue().intValue();
                    int lCnt = lNumberOfRecordsTextField.getValue().intValue();
                    // Example: start 501 and page 500 gives 1; start 200 gives -300, raised to 1.
                    lStart = lStart - lCnt;
                    if (lStart < 1) {
                        lStart = 1;
                    }
                    lStartRecordTextField.setValue(lStart);
                    lSearchRunnable.run();
                }
            });
            lPageNext.setMargin(new Insets(0, 0, 0, 0));
            lPageNext.setToolTipText(Internationalization.get().translate(this, "PageNext_tt"));
            lPageNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int lStart = lStartRecordTextField.getValue().intValue();
                    int lCnt = lNumberOfRecordsTextField.getValue().intValue();
                    // Example: start 1 and page 500 gives 501; there is no upper bound, and next
                    // is disabled again when a page comes back short.
                    lStart = lStart + lCnt;
                    lStartRecordTextField.setValue(lStart);
                    lSearchRunnable.run();
                }
            });
            // change search mode
            lSearchModeJComboList.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // Each mode key is shown translated against this builder.
                    javax.swing.JLabel label = (javax.swing.JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    label.setText(Internationalization.get().translate(JpaEntitySearchBuilder.this, (String)value)); // translate mode
                    return label;
                }
            });
            lSearchModeJComboList.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // The search button's text and tooltip follow the chosen mode, the tooltip key
                    // being the mode key plus "_tt".
                    lSearchButton.setText(Internationalization.get().translate(JpaEntitySearchBuilder.this, (String)e.getItem()));
                    lSearchButton.setToolTipText(Internationalization.get().translate(JpaEntitySearchBuilder.this, e.getItem() + "_tt"));
                }
            });
            {
            // ENTER anywhere in the window that holds this builder starts a search while the
            // button is enabled. Focus moves to this builder first, and the click is queued after
            // that request.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "startSearch");    
            getActionMap().put("startSearch", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (lSearchButton.isEnabled()) {
                        requestFocus();
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                lSearchButton.doClick();
                            }
                        });
                    }
                }
            });
            };
            // The combo starts with index 0 already selected, and selecting it again fires no item
            // event, so going to 1 and back makes the listener set the button text.
            lSearchModeJComboList.setSelectedIndex(1); // change the selection so the item listener sets the search button text
            lSearchModeJComboList.setSelectedIndex(0);
            lSearchModeButton.setMargin(new Insets(0, 0, 0, 0));
            lSearchModeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lSearchModeJComboList.showPopup();
                }
            });

            // * the dialog shows the search fields
            lJPanel.setOpaque(false);
            lJPanel.setLayout(MigLayoutUtils.newMigLayoutFillNoMargin());
            // This builder is placed as a transparent scroll pane's view across the full width;
            // that gives it the JScrollPane grandparent the jump button checks for.
            lJPanel.add(SwingUtilities.createTransparentJScrollpane(this), MigLayoutUtils.newCC().grow().push().spanX().wrap());
            lJPanel.add(new JLabel(""), MigLayoutUtils.newCC().growX());
            lJPanel.add(lSearchButton, MigLayoutUtils.newCC().split(3).gapX("", "0"));
            lJPanel.add(lSearchModeJComboList, MigLayoutUtils.newCC().gapX("", "0"));
            lJPanel.add(lSearchModeButton, MigLayoutUtils.newCC());
            lJPanel.add(lClearButton, MigLayoutUtils.newCC());

            JLabel lJLabel = new JLabel(Internationalization.get().translate(this, "StartRecord"));
            // Each binding makes a component follow the start field's visible property, so the
            // label and both paging buttons show and hide with it.
            BindingUtils.bindAndUpdate1(lJLabel, "visible", lStartRecordTextField, "visible");
            lJPanel.add(lJLabel, MigLayoutUtils.newCC());
            lJPanel.add(lPagePrev, MigLayoutUtils.newCC());
            BindingUtils.bindAndUpdate1(lPagePrev, "visible", lStartRecordTextField, "visible");
            lJPanel.add(lStartRecordTextField, MigLayoutUtils.newCC());
            lJPanel.add(lPageNext, MigLayoutUtils.newCC());
            BindingUtils.bindAndUpdate1(lPageNext, "visible", lStartRecordTextField, "visible");

            lJPanel.add(new JLabel(Internationalization.get().translate(this, "RecordCount")), MigLayoutUtils.newCC());
            lJPanel.add(lNumberOfRecordsTextField, MigLayoutUtils.newCC());
        }
        catch (Throwable t) {
            startSearchListener.exceptionThrown(t);
        }

        return lJPanel;
    }

    /**
     * Default replace mode: the previous result is ignored and the query result is returned as it
     * is.
     */
    protected List<T> search(List<T> current, List<T> queryResult) {
        return queryResult;
    }

    protected List<T> searchInResult(List<T> current, List<T> queryResult) {
        // Keeps query rows that equal an element of the previous result, in query order. Example:
        // current [a, b], query [b, c] gives [b]. contains makes this quadratic in list size.
        List<T> lMergedResult = new ArrayList<T>();
        for (T lEntity: queryResult) {
            if (current.contains(lEntity)) {
                lMergedResult.add(lEntity);
            }
        }
        return lMergedResult;
    }

    protected List<T> searchRemoveFromResult(List<T> current, List<T> queryResult) {
        // Starts from a copy of the previous result and removes the first equal element for each
        // query row. Example: current [a, b], query [b, c] gives [a].
        List<T> lMergedResult = new ArrayList<T>(current);
        for (T lEntity: queryResult) {
            if (lMergedResult.contains(lEntity)) {
                lMergedResult.remove(lEntity);
            }
        }
        return lMergedResult;
    }

    protected List<T> searchAddToResult(List<T> current, List<T> queryResult) {
        // Appends query rows not already present, keeping the previous order first. Example:
        // current [a, b], query [b, c] gives [a, b, c].
        List<T> lMergedResult = new ArrayList<T>(current);
        for (T lEntity: queryResult) {
            if (! lMergedResult.contains(lEntity)) {
                lMergedResult.add(lEntity);
            }
        }
        return lMergedResult;
    }




    /**
     * Callbacks from createSearchPanel: startSearch before each run, searchFinished after the
     * result is stored, and exceptionThrown for any failure, after which searchFinished is not
     * called for that run.
     */
    public static interface SearchFeedbackListener {
        public void startSearch();
        public void searchFinished();
        public void exceptionThrown(Throwable t);
    }
    /**
     * Empty implementations, so a caller can override just the callbacks it needs.
     */
    public static class SearchFeedbackListenerImpl implements SearchFeedbackListener {
        public void startSearch() {};
        public void searchFinished() {};
        public void exceptionThrown(Throwable t) {};
    }



    // *****************************************************************************************************************
    // Empty Interface to keep track of my own classes
    // *****************************************************************************************************************

    public static interface JpaEntitySearchBuilderToggler {

    }



}
