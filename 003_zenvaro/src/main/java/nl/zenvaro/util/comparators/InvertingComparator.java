package nl.zenvaro.util.comparators;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Inverts any comparator giving the result complementary to the specified comparator's result
 */
public class InvertingComparator implements Comparator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
	static Logger log4j = Logger.getLogger(InvertingComparator.class.getName());

	Comparator iComparator;

	
	public InvertingComparator(Comparator comparator) {
		super();
		setComparator(comparator);
	}

	public Comparator getComparator() {
		return iComparator;
	}

	public void setComparator(Comparator comparator) {
		iComparator = comparator;
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object obj1, Object obj2) {
		// Reverses the order by swapping the arguments, so a result of Integer.MIN_VALUE is
		// reversed too.
		return getComparator().compare(obj2, obj1);
	}
}
