/*
 * Reflection and copying helpers for any object: deep equality, finding and calling public methods
 * by name, a deep copy through Java serialization, and unwrapping dynamic proxies.
 */
package nl.zenvaro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Objects;

/**
 * Object helpers.
 */
public class ObjectUtil {

    /** Null-safe equality; arrays are compared by content */
    public static boolean equals(Object a, Object b) {
        // deepEquals also compares nested arrays element by element.
        return Objects.deepEquals(a, b);
    }

    /** True when the object has a public method of that name and those parameter types */
    public static boolean hasMethod(Object pObject, String pName, Class[] pParameterTypes) {
        try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly.
            pObject.getClass().getMethod(pName, pParameterTypes);
            return true;
        }
        catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Calls the public method through reflection; a failure comes back as a RuntimeException */
    public static Object callMethod(Object pObject, String pName, Class[] pParameterTypes, Object[] pArguments) {
        try {
            return pObject.getClass().getMethod(pName, pParameterTypes).invoke(pObject, pArguments);
        }
        catch (InvocationTargetException e) {
            // The exception thrown by the called method is unwrapped, so its own RuntimeException
            // comes out unchanged; a checked exception or an Error is wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
        catch (ReflectiveOperationException e) {
            // Covers a missing method and an inaccessible one.
            throw new RuntimeException(e);
        }
    }

    /** A deep copy, made by serializing the object and reading it back */
    public static Object deepClone(Object pObject) {
        // Everything reachable from the object must be serializable; otherwise the
        // NotSerializableException arrives wrapped in a RuntimeException.
        try {
            ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
            ObjectOutputStream lOut = new ObjectOutputStream(lBytes);
            lOut.writeObject(pObject);
            // close flushes the object stream, so the byte array is complete before it is read
            // back.
            lOut.close();
            return new ObjectInputStream(new ByteArrayInputStream(lBytes.toByteArray())).readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Replaces the object by its invocation handler as long as it is a proxy */
    public static Object stripProxies(Object pObject) {
        // Loops because an invocation handler can itself be a proxy; a null object returns null.
        while (pObject != null && Proxy.isProxyClass(pObject.getClass())) {
            pObject = Proxy.getInvocationHandler(pObject);
        }
        return pObject;
    }
}
