/*
 * Renders the titled border for frame 2 and passes a display mode on to later requests. The load
 * section checks roles, then copies the incoming _cmode into cmode through an Assign with a fixed
 * default. The dialog section uses cmode to choose the stylesheet placeholder and echoes _cmode in
 * a hidden field named _cmode. Each of the three sections begins with the same comma-delimited
 * role check and throws before any output, assignment or redirect if it fails. Submitting
 * redirects to the dialog with id top and passes cmode along.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Assign;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Frame 2
 *
 * This is the border around the second frame
 */
@SuppressWarnings("PMD")
public class divframe2 extends Dialog
{
    // <editor-fold defaultstate="collapsed" desc="Member Definitions">
    /**
     * Field iLanguageIdx definition
     */
    private int iLanguageIdx;

    /**
     * Field iAuthRoles definition
     */
    private String iAuthRoles;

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
         * Authorization controls
         */
        iAuthRoles = getAnnotation("role");
        // Without a role annotation the check is skipped entirely, so even a caller with no role
        // passes.
        if (iAuthRoles != null)
        {
            final String lRole = getRole();

            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + iAuthRoles);
            // The empty-role test has to precede the list match. An empty role would otherwise
            // become ",," and match a list with an empty entry, such as "a,,b".
            if (lRole == null || lRole.equals(""))
            {
                throw new CheyenneAuthorizationException(
                                "Unauthorized for this dialogue. No active role found...");
            }
            // Surrounding both sides with commas makes this a whole-entry match. Roles
            // "admin,user" accept "user" (",user," is inside ",admin,user,") but reject "use".
            // Entries are compared exactly, so "admin, user" does not accept "user".
            if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);

        /*
         * Assign cmode from _cmode, defaulting to the divframe dialog border
         */
        final Assign lAssign = newAssign();
        // The default is configured before start(), and the single assignment falls between
        // start() and finish(). cmode is therefore ready when the dialog section builds the
        // stylesheet placeholder.
        lAssign.setDefault("kpwindow_dialogborder_divframe");
        lAssign.start();
        // _cmode is resolved unescaped. Because of the empty-string concatenation, a null result
        // would be assigned as the text null.
        lAssign.assign("cmode", "" + resolve("%_cmode%", ESCAPING.NONE) + "");
        lAssign.finish();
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
         * Authorization controls
         */
        iAuthRoles = getAnnotation("role");
        // The same gate is repeated here. It throws before the first print, so a role that is not
        // allowed gets no markup at all.
        if (iAuthRoles != null)
        {
            final String lRole = getRole();

            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + iAuthRoles);
            if (lRole == null || lRole.equals(""))
            {
                throw new CheyenneAuthorizationException(
                                "Unauthorized for this dialogue. No active role found...");
            }
            if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);

        /*
         * Diag header
         */
        print("<diag revision=\"$Revision: 1.1 $\" name=\"Frame 2\" klantlogo=\"");
        print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
        print("\" id=\"frame2\" css=\"");
        // This is a nested lookup. cmode resolves to a name, and that name plus _CSS is resolved
        // again. For example, a cmode of "kpwindow_dialogborder_divframe" reads
        // %kpwindow_dialogborder_divframe_CSS%.
        print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%",
                        ESCAPING.NONE));
        print("\" user=\"");
        print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
        print("\" base=\"");
        print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
        // The trailing slash is part of this literal, not of the resolved base, so a base that
        // already ends in a slash yields two slashes.
        print("/\" sub_base=\"");
        print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
        print("\">");

        /*
         * Fields
         */
        print("<attrset>");

        // ----- Field: Frame 2 --------------------------------------------------
        print("<attr fieldtype=\"label\" label=\"Frame 2\" class=\"title\">");
        print("</attr>");
        print("<attr id=\"_cmode\" fieldtype=\"hidden\">");
        // _cmode is echoed XML-escaped into a hidden field of the same id, so the rendered form
        // carries the value. A null from xmlEscape would show up as the word null, through string
        // concatenation.
        print("<content>" + xmlEscape(resolve("" + resolve("%_cmode%") + "", ESCAPING.NONE))
                        + "</content>");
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
         * Authorization controls
         */
        iAuthRoles = getAnnotation("role");
        // The gate runs again, so an unauthorized submit fails before any redirect is started.
        if (iAuthRoles != null)
        {
            final String lRole = getRole();

            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + iAuthRoles);
            if (lRole == null || lRole.equals(""))
            {
                throw new CheyenneAuthorizationException(
                                "Unauthorized for this dialogue. No active role found...");
            }
            if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        /*
         * Get the selected language index
         */
        iLanguageIdx = getLanguageIdx(cLanguages);

        /*
         * Redirect to the next diag
         */
        final Redirect lRedirect = newRedirect();

        lRedirect.start();

        // The redirect targets the fixed id top with semicolon-separated parameters. cmode is
        // URL-escaped because it is embedded in the redirect string.
        lRedirect.append("cddid=" + "top" + ";cmode=" + resolve("%cmode%", ESCAPING.URL));

        lRedirect.finish();

    }

    // </editor-fold>

    private static String xmlEscape(final String aValue)
    {
        // A null input is returned as null instead of throwing.
        if (aValue == null)
        {
            return null;
        }
        // The initial capacity is the input length, and appending entities grows the builder
        // beyond it.
        final StringBuilder lResult = new StringBuilder(aValue.length());
        // Only the five XML-special characters change. For example, a&b becomes a&amp;b, and all
        // other characters are copied as they are.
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
                    
    };
    // </editor-fold>

}
