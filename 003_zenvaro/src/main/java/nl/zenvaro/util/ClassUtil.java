package nl.zenvaro.util;

import java.lang.reflect.Field;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class for Java Classes
 *
 */
public class ClassUtil {

	/** Our sourcecode version */
	public static final String SOURCECODE_VERSION = "$Revision: 1.5 $";

	static Logger cLog4J = Logger.getLogger(ClassUtil.class.getName());

	/** simple map for converting between Object and primitive types in both directions */
    private static final Map objectToPrimitiveMap = new HashMap(13);
    private static final Map primitiveToObjectMap = new HashMap(13);

    /** a map for converting from primitive type names to Class objects */
    private static final Map primitiveNameToClass = new HashMap(13);
    static
    {
        objectToPrimitiveMap.put(Boolean.class, Boolean.TYPE);
        objectToPrimitiveMap.put(Byte.class, Byte.TYPE);
        objectToPrimitiveMap.put(Character.class, Character.TYPE);
        objectToPrimitiveMap.put(Double.class, Double.TYPE);
        objectToPrimitiveMap.put(Float.class, Float.TYPE);
        objectToPrimitiveMap.put(Integer.class, Integer.TYPE);
        objectToPrimitiveMap.put(Long.class, Long.TYPE);
        objectToPrimitiveMap.put(Short.class, Short.TYPE);

        primitiveToObjectMap.put(Boolean.TYPE, Boolean.class);
        primitiveToObjectMap.put(Byte.TYPE, Byte.class);
        primitiveToObjectMap.put(Character.TYPE, Character.class);
        primitiveToObjectMap.put(Double.TYPE, Double.class);
        primitiveToObjectMap.put(Float.TYPE, Float.class);
        primitiveToObjectMap.put(Integer.TYPE, Integer.class);
        primitiveToObjectMap.put(Long.TYPE, Long.class);
        primitiveToObjectMap.put(Short.TYPE, Short.class);

        primitiveNameToClass.put("boolean", Boolean.TYPE);
        primitiveNameToClass.put("byte", Byte.TYPE);
        primitiveNameToClass.put("char", Character.TYPE);
        primitiveNameToClass.put("double", Double.TYPE);
        primitiveNameToClass.put("float", Float.TYPE);
        primitiveNameToClass.put("int", Integer.TYPE);
        primitiveNameToClass.put("long", Long.TYPE);
        primitiveNameToClass.put("short", Short.TYPE);
    }

    /**
	 * Returns true if the given class is one of the superclasses of the class of the given object.
	 *
	 */
	public static boolean objectIsSubclassOfClass( Object pObject, Class pClass )
	{
		// Only the superclasses of the object's class are compared, never that class itself, so an
		// object whose class equals pClass is not reported here; objectIsMemberOfClass covers that case.
		// Throws NullPointerException when pObject is null.
		for (  Class currentClass = pObject.getClass() ; currentClass != null ; )
		{
			currentClass = currentClass.getSuperclass();

			if ( currentClass == pClass )
				return true;
		}

        // This is possible if the class is an interface for example!
		return false;
	}

	/**
	 * Returns true if and only if the given object was instantiated from a class
	 * implementation of the given class.
	 */
	public static boolean objectIsMemberOfClass( Object pObject, Class pClass )
	{
        // Exact class identity only: an instance of a subclass of pClass returns false.
        if ( pObject.getClass() == pClass )
		  return true;
        else
            return false;
	}

	/**
	 * Returns true if the given object is a member of the given class,
	 * or if objectIsSubclassOfClass holds for it.
	 */
	public static boolean objectIsKindOfClass( Object pObject, Class pClass )
	{
		// First handle the easy case: an instance of the class.
		if ( objectIsMemberOfClass(pObject,pClass) ) return true;

		// If it's not a member, maybe its a class ?
		if ( objectIsSubclassOfClass(pObject,pClass) ) return true;

		// Not a class, and not an instance so no kind.
		return false;
	}

	/** Tests if a class for the given name exists on the classloader of this class */
	public static boolean exists(String name)
	{
		try
		{
			// Passing false means the class is located but not initialised, so no static
			// initialisers run as a side effect of this check.
			Class lClass = Class.forName(name, false, ClassUtil.class.getClassLoader());
			return lClass != null;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Returns primitive classto argument classes.
	 * If the given type is already a primitive, it is returned.
	 * If the given type is a Class for one of the java.lang object classes for the primitives
	 * the primitive is returned.
	 * Otherwise null is returned.
	 */
    static Class primitiveEquivalentOf( Class aClass )
    {
        // Throws NullPointerException on a null argument; any class missing from
        // objectToPrimitiveMap, including String, yields null.
        return aClass.isPrimitive() ? aClass : (Class) objectToPrimitiveMap.get(aClass);
    }

    //---[ Finicky details ]------------------------------------------------------

    public static Class convertPrimitiveToObject(Class c)
    {
        return (Class) primitiveToObjectMap.get(c);
    }

    public static Class primitiveNameToClass(String s)
    {
        return (Class) primitiveNameToClass.get(s);
    }

    // TODO Test
    public static String getSimpleName(Class c)
    {
        // For a nested class the result keeps the outer class name, for example "Outer$Inner"; a
        // class with no package makes getPackage() return null and throws.
        return c.getName().substring(c.getPackage().getName().length() + 1);
    }

    private Field getDeclaredField(Class clazz, String name)
    {
        Field lField = null;
        Class lClass = clazz;
        while (lClass != null)
        {
            try
            {
                // Walks up the hierarchy so inherited private and protected fields are found too;
                // the first declaring class wins, so a subclass field hides a superclass field
                // with the same name.
                lField = lClass.getDeclaredField(name);
                // found the field, return it:
                return lField;
            }
            catch (NoSuchFieldException lE1)
            {
                // field not found, have a look at the super class
                lClass = lClass.getSuperclass();
            }
        }
        // Reached only when no class in the chain declares the field, so this is null.
        return lField;
    }

    public static Class forName(String name)
    {
    		try
		{
			// Uses the caller's default class loader and initialises the class, unlike exists(),
			// which does neither.
			return Class.forName(name);
		}
		catch (ClassNotFoundException lE)
		{
			throw new RuntimeException(lE);
		}
    }

    public static URL determineWhereClassIsLoadedFrom(Class cls)
    {
        ProtectionDomain lProtectionDomain = cls.getProtectionDomain();
		// The code source can be null, for example for bootstrap classes such as java.lang.String,
		// and then getLocation() throws NullPointerException.
		CodeSource lCodeSource = lProtectionDomain.getCodeSource();
		return lCodeSource.getLocation();
    }

}
