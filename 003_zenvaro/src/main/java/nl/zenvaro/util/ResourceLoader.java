/*
 * Resolves a resource name to a URL, a list of URLs or an open stream by trying a fixed order of
 * sources: the name as a file path, then for the URL methods each of the caller's extra
 * directories, then the thread's context classloader, this class's own classloader and the system
 * classloader. getResource and getResourceAsStream stop at the first hit. getResources goes
 * through every source and keeps each URL once, in the order it was found. Errors while probing
 * files are swallowed so that the next source is still tried. The only shared state is the static
 * logger, so the methods can be called in any order.
 */
package nl.zenvaro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class for locating resources in the classloader system.
 * 
 * @version $Revision: 1.4 $
 */

public class ResourceLoader {
    /**
     * Written to the debug log at the start of every lookup.
     */
    public final static String SOURCECODE_VERSION = "$Revision: 1.4 $";
    static Logger log4j = Logger.getLogger(ResourceLoader.class.getName());

    /**
     * Passing null means only the file path and the three classloaders are tried.
     */
    public static URL getResource(String resourceId) {
        return getResource(resourceId, null);
    }

    /**
     * The raw list must hold File objects, because each element is cast to File. An element of
     * another type throws ClassCastException, which the loop's catch swallows, so that element is
     * skipped.
     */
    public static URL getResource(String resourceId, List additionalPaths) {
        ClassLoader lClassLoader = null;
        if (log4j.isDebugEnabled())
            log4j.debug(SOURCECODE_VERSION);
        try {
            // A relative name resolves against the process's working directory. An absolute name
            // is used as it stands.
            File lFile = new File(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] as a file, file= " + lFile.getAbsolutePath());
            // The URL is built before the existence check, and it is dropped again when no such
            // path exists.
            URL lURL = lFile.toURL();
            // exists() is also true for a directory, so a directory of that name is returned as
            // well.
            if (!lFile.exists()) {
                lURL = null;
            }
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));

            if (lURL != null) {
                return lURL;
            }
        } catch (Exception e) {
            // exception will be caught and try something else later
        }

        // An empty list gives the same result as null, since the loop then runs zero times.
        if (additionalPaths == null) {
            if (log4j.isDebugEnabled())
                log4j.debug("AdditionalPaths are null, skipping");
        } else {
            for (int i = 0; i < additionalPaths.size(); i++) {
                try {
                    // Each directory is tried in list order, and the first one that holds the name
                    // wins. For example, with paths [a, b] and the file present in both, the URL
                    // for a/resourceId is returned.
                    File lFile = new File((File)additionalPaths.get(i), resourceId);
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] as a file via additionalPaths, file= "
                                + lFile.getAbsolutePath());
                    URL lURL = lFile.toURL();
                    if (!lFile.exists()) {
                        lURL = null;
                    }
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));

                    if (lURL != null) {
                        return lURL;
                    }
                } catch (Exception e) {
                    // exception will be caught and try something else later
                }
            }
        }

        // Try to determine the current thread's context classloader
        lClassLoader = Thread.currentThread().getContextClassLoader();
        // The context classloader may be null, and then this step is skipped.
        if (lClassLoader != null) {
            URL lURL = lClassLoader.getResource(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader
                        + ", success= " + (lURL != null));
            if (lURL != null) {
                return lURL;
            }
        }

        // Try to determine the classloader for this class
        lClassLoader = ResourceLoader.class.getClassLoader();
        // getClassLoader() returns null for a class loaded by the bootstrap loader, so this step
        // is skipped in that case.
        if (lClassLoader != null) {
            URL lURL = lClassLoader.getResource(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader " + lClassLoader
                        + ", success= " + (lURL != null));

            if (lURL != null) {
                return lURL;
            }
        }

        // Fall back on system loading
        URL lURL = ClassLoader.getSystemResource(resourceId);
        if (log4j.isDebugEnabled())
            log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= "
                    + (lURL != null));

        // Null when no source found the resource.
        return lURL;
    }

    /**
     * Same as the two-argument form with no extra directories.
     */
    public static List<URL> getResources(String resourceId) {
        return getResources(resourceId, null);
    }

    /**
     * Unlike getResource, no source ends the search. Every hit is appended unless an equal URL is
     * already in the list. The contains check compares by URL.equals with a linear scan, so
     * building the list costs quadratic time in the number of hits.
     */
    public static List<URL> getResources(String resourceId, List<File> additionalPaths) {
        List<URL> lURLs = new ArrayList<URL>();
        ClassLoader lClassLoader = null;
        if (log4j.isDebugEnabled())
            log4j.debug(SOURCECODE_VERSION);
        try {
            File lFile = new File(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] as a file, file= " + lFile.getAbsolutePath());
            URL lURL = lFile.toURL();
            if (!lFile.exists()) {
                lURL = null;
            }
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));

            // The list is still empty at this point, so this adds the file URL whenever the file
            // exists.
            if (lURL != null && !lURLs.contains(lURL)) {
                lURLs.add(lURL);
            }
        } catch (Exception e) {
            // exception will be caught and try something else later
        }

        if (additionalPaths == null) {
            if (log4j.isDebugEnabled())
                log4j.debug("AdditionalPaths are null, skipping");
        } else {
            for (int i = 0; i < additionalPaths.size(); i++) {
                try {
                    File lFile = new File(additionalPaths.get(i), resourceId);
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] as a file via additionalPaths, file= "
                                + lFile.getAbsolutePath());
                    URL lURL = lFile.toURL();
                    if (!lFile.exists()) {
                        lURL = null;
                    }
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lURL != null));

                    if (lURL != null && !lURLs.contains(lURL)) {
                        lURLs.add(lURL);
                    }
                } catch (Exception e) {
                    // exception will be caught and try something else later
                }
            }
        }

        // Try to determine the current thread's context classloader
        lClassLoader = Thread.currentThread().getContextClassLoader();
        if (lClassLoader != null) {
            URL lURL = lClassLoader.getResource(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader
                        + ", success= " + (lURL != null));
            // getResource on a loader normally yields the first element of its getResources
            // enumeration, so the contains checks here and in the loop keep that URL from being
            // listed twice.
            if (lURL != null && !lURLs.contains(lURL)) {
                lURLs.add(lURL);
            }
            try {
                // The adapter lets the Enumeration from getResources be used in a for-each loop.
                // An IOException ends only this loader's enumeration, and the URLs already
                // collected stay in the list.
                for (URL lURL2 : new EnumerationToIteratorAdapter<URL>(lClassLoader.getResources(resourceId))) {
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader
                                + ", success= " + (lURL2 != null));

                    // When the context loader and this class's loader are the same object, or one
                    // delegates to the other, their hits match, and this check keeps each one
                    // once.
                    if (!lURLs.contains(lURL2)) {
                        lURLs.add(lURL2);
                    }
                }
            } catch (IOException ioe) {
                // Don't do anything
            }
        }

        // Try to determine the classloader for this class
        lClassLoader = ResourceLoader.class.getClassLoader();
        if (lClassLoader != null) {
            URL lURL = lClassLoader.getResource(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader " + lClassLoader
                        + ", success= " + (lURL != null));
            if (lURL != null && !lURLs.contains(lURL)) {
                lURLs.add(lURL);
            }
            try {
                // Calls getClassLoader() again, which returns the same loader that lClassLoader
                // already holds.
                for (URL lURL2 : new EnumerationToIteratorAdapter<URL>(ResourceLoader.class.getClassLoader().getResources(
                        resourceId))) {
                    if (log4j.isDebugEnabled())
                        log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader "
                                + lClassLoader + ", success= " + (lURL2 != null));
                    if (!lURLs.contains(lURL2)) {
                        lURLs.add(lURL2);
                    }
                }
            } catch (IOException ioe) {
                // Don't do anything
            }
        }

        // Fall back on system loading
        URL lURL = ClassLoader.getSystemResource(resourceId);
        if (log4j.isDebugEnabled())
            log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= "
                    + (lURL != null));
        if (lURL != null && !lURLs.contains(lURL)) {
            lURLs.add(lURL);
        }
        try {
            // System resources come last, so URLs already found through the earlier loaders keep
            // their earlier positions.
            for (URL lURL2 : new EnumerationToIteratorAdapter<URL>(ClassLoader.getSystemResources(resourceId))) {
                if (log4j.isDebugEnabled())
                    log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= "
                            + (lURL2 != null));

                if (!lURLs.contains(lURL2)) {
                    lURLs.add(lURL2);
                }
            }
        } catch (IOException ioe) {
            // Don't do anything
        }

        // Never null. An empty list means no source had the resource.
        return lURLs;
    }

    /**
     * Get resource as a stream
     * 
     * @param resourceId
     *            String
     * @return InputStream, or null if the resource could not be found
     */
    public static InputStream getResourceAsStream(String resourceId) {
        // The caller owns the returned stream and must close it. No extra directories are searched
        // here, only the file path and the three classloaders.
        ClassLoader lClassLoader = null;
        InputStream lInputStream = null;
        if (log4j.isDebugEnabled())
            log4j.debug(SOURCECODE_VERSION);

        try {
            File lFile = new File(resourceId);
            // When the name is an existing directory, the FileInputStream constructor throws. The
            // catch then lets the classloaders try the same name.
            if (lFile.exists()) {
                lInputStream = new FileInputStream(lFile);
            }
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] as a file, success= " + (lInputStream != null));

            if (lInputStream != null) {
                return lInputStream;
            }
        } catch (Exception e) {
            // exception will be caught and try something else later
        }

        // Try to determine the current thread's context classloader
        lClassLoader = Thread.currentThread().getContextClassLoader();
        if (lClassLoader != null) {
            // This returns null when the resource is absent, and then the search moves on to the
            // next loader.
            lInputStream = lClassLoader.getResourceAsStream(resourceId);
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using context classloader " + lClassLoader
                        + ", success= " + (lInputStream != null));
            if (lInputStream != null) {
                return lInputStream;
            }
        }

        // Try to determine the classloader for this class
        lClassLoader = ResourceLoader.class.getClassLoader();
        if (lClassLoader != null) {
            if (log4j.isDebugEnabled())
                log4j.debug("Trying to find [" + resourceId + "] using ResourceLoader classloader " + lClassLoader
                        + ", success= " + (lInputStream != null));
            lInputStream = lClassLoader.getResourceAsStream(resourceId);
            if (lInputStream != null) {
                return lInputStream;
            }
        }

        // Fall back on system loading
        lInputStream = ClassLoader.getSystemResourceAsStream(resourceId);
        if (log4j.isDebugEnabled())
            log4j.debug("Trying to find [" + resourceId + "] using ClassLoader.getSystemResource(), success= "
                    + (lInputStream != null));
        // Null when no source could open the resource.
        return lInputStream;
    }
}
