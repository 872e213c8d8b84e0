/*
 * Carries one change to an ObservableCollection: an int type code plus the new values and, for a
 * modification, the replaced values, always held as collections. The single-element constructors
 * wrap the value in a fresh one-element ArrayList. The collection constructors keep the reference
 * they are given, so later changes to that collection show in what listeners read.
 */
package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

public class CollectionEvent<T> extends EventObject {

	/**
	 * Type codes returned by getType; ObservableList sends the two ABOUT_TO codes before it
	 * changes itself.
	 */
	public static final int ADDED = 0;
	public static final int REMOVED = 1;
	public static final int MODIFIED = 2;
	public static final int ABOUT_TO_ADD = 3;
	public static final int ABOUT_TO_REMOVE = 4;
	
	/**
	 * value stays null for the two-argument constructor, and originalValue is set only by the
	 * four-argument constructors.
	 */
	private int type;
	private Collection<T> value;
	private Collection<T> originalValue;
	
	public CollectionEvent(ObservableCollection<T> source, int type) {
		super(source);
		this.type = type;
	}

	public CollectionEvent(ObservableCollection source, int type, T value) {
		super(source);
		this.type = type;
		List<T> lValues = new ArrayList<T>();
		lValues.add(value);
		this.value = lValues;
	}

	public CollectionEvent(ObservableCollection source, int type, Collection<T> value) {
		super(source);
		this.type = type;
		this.value = value;
	}
	
	public CollectionEvent(ObservableCollection source, int type, T value, T originalValue) {
		super(source);
		this.type = type;
		List<T> lValues = new ArrayList<T>();
		lValues.add(value);
		this.value = lValues;
		List<T> lOriginalValue = new ArrayList<T>();
		lOriginalValue.add(originalValue);
		this.originalValue = lOriginalValue;
	}
	
	public CollectionEvent(ObservableCollection source, int type, Collection<T> value, Collection<T> originalValue) {
		super(source);
		this.type = type;
		this.value = value;
		this.originalValue = originalValue;
	}
	
	public int getType() {
		return type;
	}

	public Collection<T> getValue() {
		return value;
	}
	
	public Collection<T> getOriginalValue() {
		return originalValue;
	}

}
