/*
 * Creates a search component from a builder, a searchable field and its path.
 */
package org.welrito.swing.jpa.searchComponent;

import org.welrito.swing.jpa.JpaEntitySearchBuilder;

public interface JpaEntitySearchComponentFactory {
	
	public JpaEntitySearchComponent newSearchComponent(
			JpaEntitySearchBuilder jpaEntitySearchBuilder, 
			JpaEntitySearchBuilder.SearchableField orderableField, 
			String path);
	
}
