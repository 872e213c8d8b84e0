/*
 * Holds the shared state of one search input for a JPA entity field: the owning
 * JpaEntitySearchBuilder, the SearchableField whose reflected field supplies type and name, and a
 * dotted path. Subclasses supply the widgets and place them part by part into a MigLayout
 * container. They also turn widget state into JPQL under an alias, reset it, and build linked
 * clones. Path and field name together form the configuration key and the debug log prefix.
 */
package org.welrito.swing.jpa.searchComponent;

import java.awt.Container;

import net.miginfocom.swing.MigLayout;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.jpa.JpaEntitySearchBuilder;

/**
 * getType and getPathForConfig dereference the searchable field's field without a check, so that
 * field must be set.
 */
abstract public class JpaEntitySearchComponent {
	private static final long serialVersionUID = 1L; static Logger log4j = Log4jUtil.createLogger();

	//===============================================================================================================
	// Constructor 
	
	public JpaEntitySearchComponent(JpaEntitySearchBuilder pJpaEntitySearchBuilder, JpaEntitySearchBuilder.SearchableField pSearchableField, String pPath) {
		setJpaEntitySearchBuilder(pJpaEntitySearchBuilder);
		// Must run before setPath, because setPath logs through createLogPrefix, which reads
		// iSearchableField.field and throws a NullPointerException if debug logging is on while
		// the searchable field is still null.
		setSearchableField(pSearchableField);
		setPath(pPath);
	}

	//===============================================================================================================
	// Property: JpaEntitySearchBuilder
	
	public JpaEntitySearchBuilder getJpaEntitySearchBuilder() {
		return iJpaEntitySearchBuilder;
	}
	public void setJpaEntitySearchBuilder(JpaEntitySearchBuilder pValue) {
		iJpaEntitySearchBuilder = pValue;
	}
	private JpaEntitySearchBuilder iJpaEntitySearchBuilder = null;
		
	//===============================================================================================================
	// Property: SearchableField
	
	public JpaEntitySearchBuilder.SearchableField getSearchableField() {
		return iSearchableField;
	}
	public void setSearchableField(JpaEntitySearchBuilder.SearchableField pValue) {
		iSearchableField = pValue;
	}
	private JpaEntitySearchBuilder.SearchableField iSearchableField = null;

	//===============================================================================================================
	// Property: Type
	
	public Class getType() {
		return iSearchableField.field.getType();
	}

	//===============================================================================================================
	// Property: Path
	
	public String getPath() {
		return iPath;
	}
	public void setPath(String pValue) {
		iPath = pValue;
		if (log4j.isDebugEnabled()) log4j.debug(createLogPrefix() + "path = " + pValue);
	}
	private String iPath = null;

	//===============================================================================================================
	// Property: PathForConfig
	
	public String getPathForConfig() {
		// Joins path and field name; for example, path "Order" and field "paid" give "Order.paid",
		// which subclasses use as a lookup key.
		return getPath() + "." + iSearchableField.field.getName();
	}

	//===============================================================================================================
	// Utility
	
	protected String createLogPrefix() {
		// Produces text such as "Order.paid #1a2b3c: ", dropping the path or field name when null;
		// the hex identity hash tells apart instances sharing a path, such as linked clones.
		return ((iPath == null) ? "" : iPath+".") + ((iSearchableField.field == null) ? "" : iSearchableField.field.getName()+" ") + "#" + Integer.toHexString(hashCode()) + ": ";
	}

	//===============================================================================================================
	// Method
	
	abstract public void clear();
	
	abstract public void clearOrDefault();
	
	abstract public JpaEntitySearchBuilder.JPQL getJPQL(String pAlias);

	abstract public JpaEntitySearchComponent createLinkedClone();
	
	abstract public boolean addComponent(Container pJPanel, MigLayout pMigLayout, int pComponentNr);

	abstract public void setVisible(boolean pValue);

}
