package nl.zenvaro.util.comparators;

import java.util.Comparator;

import nl.zenvaro.util.CollectionUtil;

import org.apache.log4j.Logger;

/**
 * Compares 2 comparable objects and assuming the general contract holds (e.g. a.compareTo(b) == -b.CompareTo(a) etc)
 * returns the desired result
 */
public class ComparableComparator implements Comparator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
	static Logger log4j = Logger.getLogger(ComparableComparator.class.getName());

	
	public ComparableComparator() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object obj1, Object obj2) {
		// Integer.MIN_VALUE means the null check did not decide; any other result is returned as
		// is.
		int lCompare = CollectionUtil.compareForNull(obj1, obj2);
		
		if (lCompare != Integer.MIN_VALUE) return lCompare;
		
		// Non-Comparable arguments throw ClassCastException here.
		Comparable lComparable1 = (Comparable)obj1;
		Comparable lComparable2 = (Comparable)obj2;
		
		return lComparable1.compareTo(lComparable2);
	}
}
