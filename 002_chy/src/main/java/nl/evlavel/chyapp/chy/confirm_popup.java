/*
 * Renders a yes/no confirmation popup whose message and target window id come from resolved
 * placeholders. The first attrset holds the message as a label spanning two columns. The second
 * holds two buttons whose content is a JavaScript call that passes true or false plus the window
 * id, then hides the overlay. Each value is escaped for the place it lands in: xmlEscape for the
 * label attribute and the header id, jsEscape for the window id inside the script string. No
 * section checks roles, and the submit section only recomputes the language index, without
 * rendering or redirecting.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Confirm Popup
 */
@SuppressWarnings("PMD")
public class confirm_popup extends Dialog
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
        print("<diag revision=\"$Revision: 1.1 $\" name=\"Confirm Popup\" klantlogo=\"");
        print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
        print("\" id=\"");
        // cddid is XML-escaped because it is placed inside the double-quoted id attribute of the
        // header.
        print(xmlEscape(resolve("" + resolve("%cddid%") + "", ESCAPING.NONE)));
        print("\" css=\"");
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

        // ----- Field: Confirm label --------------------------------------------
        print("<attr fieldtype=\"label\" label=\"");
        // The message goes inside a double-quoted attribute, so it is XML-escaped. For example,
        // Delete "x"? becomes Delete &quot;x&quot;?.
        print(xmlEscape(resolve("" + resolve("%msg%") + "", ESCAPING.NONE)));
        print("\" fspan=\"2\">");
        print("</attr>");

        print("</attrset>");

        /*
         * Fields
         */
        print("<attrset>");

        // ----- Field: Yes ------------------------------------------------------
        print("<attr id=\"yes\" button_label=\"Yes\" fieldtype=\"onclick_button\">");
        // The &apos; entities become single quotes once the XML is parsed, so the browser sees the
        // window id as a single-quoted JavaScript string argument.
        print("<content>javascript:KpwindowsConfirmDialog(true,&apos;");
        print(jsEscape(resolve("" + resolve("%windowid%") + "", ESCAPING.NONE)));
        print("&apos;);KPWindowHideOverlay();</content>");
        print("</attr>");


        // ----- Field: No -------------------------------------------------------
        print("<attr id=\"no\" button_label=\"No\" fieldtype=\"onclick_button\">");
        print("<content>javascript:KpwindowsConfirmDialog(false,&apos;");
        // This uses the same escaping and overlay call as the Yes button. The only difference is
        // false as the first argument.
        print(jsEscape(resolve("" + resolve("%windowid%") + "", ESCAPING.NONE)));
        print("&apos;);KPWindowHideOverlay();</content>");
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
    }

    // </editor-fold>

    private static String xmlEscape(final String aValue)
    {
        // A null input returns null instead of throwing.
        if (aValue == null)
        {
            return null;
        }
        final StringBuilder lResult = new StringBuilder(aValue.length());
        // Only the five XML-special characters are replaced; for example, a<b & 'c' becomes a&lt;b
        // &amp; &apos;c&apos;. Each replacement is longer than one character, so the builder grows
        // past its initial capacity.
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

    private static String jsEscape(final String aValue)
    {
        // A null input returns null, matching xmlEscape.
        if (aValue == null)
        {
            return null;
        }
        final StringBuilder lResult = new StringBuilder(aValue.length());
        for (final char c : aValue.toCharArray())
        {
            // This is an allow-list. isLetterOrDigit also accepts non-ASCII letters and digits,
            // and these are kept unescaped.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ')
            {
                lResult.append(c);
            }
            else
            {
                lResult.append(String.format("\\u%04x", (int) c));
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
    };
    // </editor-fold>

}
