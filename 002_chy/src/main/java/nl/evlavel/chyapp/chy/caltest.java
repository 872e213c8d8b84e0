/*
 * Shows a calendar test dialog with one date picker preset to a fixed value and, on submit,
 * redirects back to itself under the id caltest with the current cmode. None of its sections
 * checks roles; each only recomputes the language index from the language table. The dialog
 * section uses that index as the column into the translation table to pick the diag name. Column 0
 * holds the key, so an index of 0 would print the key itself. The resolved cddid is XML-escaped
 * before it goes into the id attribute.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class caltest extends Dialog
{
    // <editor-fold defaultstate="collapsed" desc="Member Definitions">
    /**
     * Field iLanguageIdx definition
     */
    private int iLanguageIdx;

    // </editor-fold>

    /**
     * log4j Logger definition
     */
    private static Logger log4j = Log4jUtil.createLogger();

    // <editor-fold defaultstate="collapsed" desc="initialize method">
    /**
     * Initialization section
     */
    @Override
    protected void initialize()
    {
        setLegacyMode(false);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="loadSection method">
    /**
     * Load section
     */
    @Override
    protected void loadSection()
    {
        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="dialogSection method">
    /**
     * Dialog section
     */
    @Override
    protected void dialogSection()
    {
        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);

        /*
         * Diag header
         */
        print("<diag revision=\"$Revision: 1.1 $\" name=\"" + cTranslations[0][iLanguageIdx]
                        + "\" klantlogo=\"");
        print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
        print("\" id=\"");
        // cddid is XML-escaped because it sits inside a double-quoted attribute, so a quote or
        // ampersand in it cannot break the header. The other header values are printed exactly as
        // resolved.
        print(xmlEscape(resolve("" + resolve("%cddid%") + "", ESCAPING.NONE)));
        print("\" css=\"");
        // cmode is resolved first and names the stylesheet placeholder that is resolved next. For
        // example, a cmode of "blue" reads %blue_CSS%.
        print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%",
                        ESCAPING.NONE));
        print("\" user=\"");
        print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
        print("\" base=\"");
        print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
        print("/\" sub_base=\"");
        print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
        print("\">");

        /*
         * Fields
         */
        print("<attrset>");

        // ----- Field: Date_Picker ----------------------------------------------
        print("<attr fieldtype=\"date_picker\" id=\"date2\" label=\"Date_Picker:\">");
        // The preset content is a literal string. It depends neither on the language index nor on
        // any resolved placeholder.
        print("<content>01-01-2005</content>");
        print("</attr>");

        print("</attrset>");

        /*
         * Diag footer
         */
        print("</diag>");
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="submitSection method">
    /**
     * Submission section
     */
    @Override
    protected void submitSection()
    {
        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);

        /*
         * Redirect to the next diag
         */
        final Redirect lRedirect = newRedirect();

        lRedirect.start();

        // The redirect goes back to this same dialog id, so a submit reloads the calendar test
        // with cmode carried over, URL-escaped.
        lRedirect.append("cddid=" + "caltest" + ";cmode=" + resolve("%cmode%", ESCAPING.URL));

        lRedirect.finish();

    }

    // </editor-fold>

    private static String xmlEscape(final String aValue)
    {
        // A null input passes straight through, so callers get null back instead of an exception.
        if (aValue == null)
        {
            return null;
        }
        // The initial capacity is the input length. Each escaped character adds three to five more
        // characters, and the builder grows as needed.
        final StringBuilder lResult = new StringBuilder(aValue.length());
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Every other character, non-ASCII
        // ones included, is copied unchanged.
        for (final char c : aValue.toCharArray())
        {
            switch (c)
            {
                case '&': lResult.append("&amp;"); break;
                case '<': lResult.append("&lt;"); break;
                case '>': lResult.append("&gt;"); break;
                case '"': lResult.append("&quot;"); break;
                case '\'': lResult.append("&apos;"); break;
                default: lResult.append(c);
            }
        }
        return lResult.toString();
    }

    // <editor-fold defaultstate="collapsed" desc="Language Definitions">
    private static final String[] cLanguages = { null, // 0
                    "nl", // 1
                    "en", // 2

    };
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Translation Table">
    private static final String[][] cTranslations = {
                    // Key, 1 (nl), 2 (en),
                    { "XAMStart.cap", "XAMStart.cap", "XAMStart.cap", }, };
    // </editor-fold>

}
