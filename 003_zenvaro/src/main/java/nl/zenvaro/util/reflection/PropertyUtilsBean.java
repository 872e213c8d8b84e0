/*
 * Finds a bean property by name through java.beans introspection of the bean's runtime class, then
 * reads or writes it by calling the descriptor's read or write method reflectively. getProperty
 * and setProperty both go through getPropertyDescriptor. An unknown name and a missing accessor
 * both come out as NoSuchMethodException. An exception thrown inside the accessor itself comes out
 * wrapped in InvocationTargetException from Method.invoke.
 */
package nl.zenvaro.util.reflection;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes a bean's simple properties through its getters and setters.
 */
public class PropertyUtilsBean {

    /** The descriptor of the named property; NoSuchMethodException when the bean has no such property */
    public PropertyDescriptor getPropertyDescriptor(Object pBean, String pName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        try {
            // Scans every descriptor of the class and matches the name exactly, case included.
            // pBean must not be null, since its class is taken first.
            for (PropertyDescriptor lDescriptor : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
                if (lDescriptor.getName().equals(pName)) return lDescriptor;
            }
        }
        catch (IntrospectionException e) {
            // An introspection failure becomes an unchecked IllegalArgumentException, which keeps
            // it apart from the unknown-name case below.
            throw new IllegalArgumentException(e);
        }
        throw new NoSuchMethodException("Unknown property '" + pName + "' on " + pBean.getClass().getName());
    }

    public Object getProperty(Object pBean, String pName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method lGetter = getPropertyDescriptor(pBean, pName).getReadMethod();
        // A property that has a setter but no getter still has a descriptor, only with no read
        // method.
        if (lGetter == null) throw new NoSuchMethodException("Property '" + pName + "' has no getter");
        return lGetter.invoke(pBean);
    }

    public void setProperty(Object pBean, String pName, Object pValue) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method lSetter = getPropertyDescriptor(pBean, pName).getWriteMethod();
        // A read-only property has no write method. pValue must fit the setter's parameter type,
        // or invoke throws IllegalArgumentException.
        if (lSetter == null) throw new NoSuchMethodException("Property '" + pName + "' has no setter");
        lSetter.invoke(pBean, pValue);
    }
}
