/*
 * Looks up a text by class, id and language in XML files that are read lazily and cached for each
 * class. translate finds the raw text through the class and then its superclasses, then replaces
 * every [[Class.id]] reference by translating it recursively. When nothing is found the id itself
 * comes back. The single shared instance guards its cache with the synchronized document method.
 */
package nl.zenvaro.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Translates ids for a class from its file <SimpleClassName>.internationalization.xml, in the class's package or in
 * its sub-package "internationalization", as JpaReverseEngineer writes them:
 * &lt;translations&gt;&lt;translation id="x"&gt;&lt;translate language="nl"&gt;text&lt;/translate&gt;...
 * A text may refer to another class's text with [[full.ClassName.id]]. An id that is found nowhere comes back as it is.
 */
public class Internationalization {
    private static final Logger log4j = Log4jUtil.createLogger();

    /**
     * All callers share this instance and therefore its document cache.
     */
    private static final Internationalization cInstance = new Internationalization();

    /**
     * Group 1 is the class name, which may hold dots and $ for nested classes, and group 2 is the
     * id after the last dot. For example [[a.b.C.title]] gives "a.b.C" and "title".
     */
    private static final Pattern REFERENCE = Pattern.compile("\\[\\[([\\w.$]+)\\.(\\w+)\\]\\]");

    /** Class name to its translations document (null when it has none) */
    private final Map<String, Document> iDocuments = new HashMap<String, Document>();

    public static Internationalization get() {
        return cInstance;
    }

    /** The text of the id for the context (a class, or an object of that class) in the default locale's language */
    public String translate(Object pContext, String pId) {
        return translate(pContext, pId, Locale.getDefault());
    }

    /** The text of the id for the context (a class, or an object of that class) in the locale's language */
    public String translate(Object pContext, String pId, Locale pLocale) {
        String lText = find(contextClass(pContext), pId, pLocale.getLanguage());
        // With no text for this id and language, the id itself is the result and no references are
        // resolved.
        if (lText == null) return pId;
        Matcher lMatcher = REFERENCE.matcher(lText);
        StringBuffer lResult = new StringBuffer();
        while (lMatcher.find()) {
            String lReplacement = pId;
            try {
                // The referenced text is translated again, so references inside it are resolved as
                // well, in the same locale.
                lReplacement = translate(Class.forName(lMatcher.group(1)), lMatcher.group(2), pLocale);
            }
            catch (ClassNotFoundException e) {
                log4j.warn("Unknown class in translation reference " + lMatcher.group());
            }
            // quoteReplacement keeps any $ or \ in the translated text literal instead of reading
            // it as a group reference.
            lMatcher.appendReplacement(lResult, Matcher.quoteReplacement(lReplacement));
        }
        lMatcher.appendTail(lResult);
        return lResult.toString();
    }

    /** True when the class or one of its superclasses has a translation of the id */
    public boolean translateExists(Class pClass, String pId) {
        // Uses the default locale's language, so a translation in some other language only does
        // not count.
        return find(pClass, pId, Locale.getDefault().getLanguage()) != null;
    }

    private Class contextClass(Object pContext) {
        return pContext instanceof Class ? (Class) pContext : pContext.getClass();
    }

    /** The raw text, looked up in the class and then its superclasses; null if there is none */
    private String find(Class pClass, String pId, String pLanguage) {
        // The first class up the hierarchy with a matching id and language wins. A translation
        // with the id but without that language does not stop the search: later elements and
        // superclasses are still tried.
        for (Class lClass = pClass; lClass != null; lClass = lClass.getSuperclass()) {
            Document lDocument = document(lClass);
            if (lDocument == null) continue;
            for (Object lTranslation : lDocument.getRootElement().elements("translation")) {
                if (!pId.equals(((Element) lTranslation).attributeValue("id"))) continue;
                for (Object lTranslate : ((Element) lTranslation).elements("translate")) {
                    if (pLanguage.equals(((Element) lTranslate).attributeValue("language"))) return ((Element) lTranslate).getText();
                }
            }
        }
        return null;
    }

    /**
     * Synchronized because iDocuments is a plain HashMap that all callers of the shared instance
     * use.
     */
    private synchronized Document document(Class pClass) {
        if (iDocuments.containsKey(pClass.getName())) return iDocuments.get(pClass.getName());
        String lFileName = pClass.getSimpleName() + ".internationalization.xml";
        Document lDocument = null;
        InputStream lInputStream = pClass.getResourceAsStream(lFileName);
        // The sub-package is tried only when there is no file next to the class.
        if (lInputStream == null) lInputStream = pClass.getResourceAsStream("internationalization/" + lFileName);
        if (lInputStream != null) {
            try {
                SAXReader lSAXReader = new SAXReader();
                // Stops the reader from resolving external general entities in the file.
                lSAXReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                lDocument = lSAXReader.read(lInputStream);
            }
            catch (Exception e) {
                // A file that cannot be read is logged and cached as null, so it is not tried
                // again.
                log4j.warn("Cannot read " + lFileName, e);
            }
            finally {
                // Runs on success and on failure.
                IOUtil.close(lInputStream);
            }
        }
        iDocuments.put(pClass.getName(), lDocument);
        return lDocument;
    }
}
