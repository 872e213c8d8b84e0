package nl.zenvaro.util;

import java.util.Comparator;

/**
 * Base class for comparing.<br/>
 * Handles nulls and objects of different implementation classes; returns
 * UNDETERMINED when both objects are non-null and of the same class.
 */
public class AbstractComparator implements Comparator
{
    public static int GREATER = +1;
    public static int EQUAL = 0;
    public static int LESS = -1;
    /**
     * MIN_VALUE cannot be confused with LESS, EQUAL or GREATER, so subclasses can test for it and
     * then do their own same-class comparison.
     */
    public static int UNDETERMINED = Integer.MIN_VALUE;

    @Override
    public int compare(Object o1, Object o2)
    {
        return compare2(o1, o2);
    }

    public static int compare2(Object o1, Object o2)
    {
        if (o1 == null && o2 == null)
            return EQUAL;
        
        // Null sorts before any non-null object.
        if (o1 == null)
            return LESS;
        
        if (o2 == null)
            return GREATER;
        
        // Different classes are ordered by their class name.
        if (!o1.getClass().getName().equals(o2.getClass().getName()))
            return o1.getClass().getName().compareTo(o2.getClass().getName()) < 0 ? LESS : GREATER;
        
        return UNDETERMINED;
    }
}
