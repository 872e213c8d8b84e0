package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * bottom
 */
@SuppressWarnings("PMD")
public class bottom extends Dialog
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
        // A null annotation means the dialog declares no required roles, so the whole check is
        // skipped and any caller gets through, even one with no role.
        if (iAuthRoles != null)
        {
            final String lRole = getRole();

            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + iAuthRoles);
            // The empty-role test has to come before the list match. Otherwise an empty role would
            // become ",," and match any role list with an empty entry, such as "a,,b".
            if (lRole == null || lRole.equals(""))
            {
                throw new CheyenneAuthorizationException(
                                "Unauthorized for this dialogue. No active role found...");
            }
            // Wrapping both sides in commas turns this into a whole-entry match. With roles
            // "admin,user", role "user" finds ",user," inside ",admin,user," and passes, while
            // role "use" fails. Entries are compared exactly, so a list written as "admin, user"
            // does not accept "user".
            if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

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
         * Authorization controls
         */
        iAuthRoles = getAnnotation("role");
        // This is the same gate as in the load section. It throws before the first print, so
        // nothing is rendered for a role that is not allowed.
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
        print("<diag revision=\"$Revision: 1.1 $\" name=\"Bottom\" klantlogo=\"");
        print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
        print("\" id=\"bottom\" css=\"");
        // This is a two-step lookup. cmode is resolved first, and its value becomes the name of a
        // second placeholder. For example, a cmode of "blue" makes this line resolve %blue_CSS%.
        print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%",
                        ESCAPING.NONE));
        print("\" user=\"");
        print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
        print("\" base=\"");
        print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
        // The slash after the base comes from this literal, not from the resolved value, so a base
        // value that already ends in a slash yields two slashes.
        print("/\" sub_base=\"");
        print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
        print("\">");

        /*
         * Fields
         */
        print("<attrset>");

        // ----- Field: Label ----------------------------------------------------
        print(
                        "<attr fieldtype=\"label\" label=\"Copyright 2010 Sample Company\" class=\"small\">");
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
        // The role gate runs once more here, so a submit from a role that is not allowed throws
        // before any redirect is built.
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

        // The redirect is driven as start, then append, then finish. The parameters have to be
        // appended between start and finish.
        lRedirect.start();

        // The target id is fixed to top, and parameters are joined with semicolons. cmode is
        // carried over with URL escaping because it goes into the redirect string, unlike the
        // header, where it is inserted without escaping.
        lRedirect.append("cddid=" + "top" + ";cmode=" + resolve("%cmode%", ESCAPING.URL));

        lRedirect.finish();

    }

    // </editor-fold>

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
