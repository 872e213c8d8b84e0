/*
 * Renders a start page whose hidden component_forward attribute tells the client which URL each
 * named panel target should load. Every section first checks the caller's role against the "role"
 * annotation and sets the language index, so each section stands on its own. Only dialogSection
 * writes markup.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class main
    extends Dialog
{
    protected void initialize()
    {
        this.setLegacyMode(false);
    }

    private int iLanguageIdx;

    /**
     * Comma-separated required roles read from the "role" annotation; when it is null, no role
     * check is made at all.
     */
    private String iAuthRoles;

    protected void loadSection()
    {
        this.iAuthRoles = this.getAnnotation("role");
        if (this.iAuthRoles != null)
        {
            String role = getRole();
            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + this.iAuthRoles);

            // An absent or empty role is refused outright, before the list match, with its own
            // message.
            if ( role == null || role.equals("") )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
            }
            // Wrapping both sides in commas matches whole list items only: with roles
            // "admin,user", role "user" finds ",user," in ",admin,user," and passes, while "use"
            // fails; an entry written as "admin, user" would not match "user".
            if ( !( ("," + iAuthRoles+",").contains("," + role+",") ) )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
    }

    protected void dialogSection()
    {
         // Same check as loadSection, so nothing is printed for a caller without a listed role.
         this.iAuthRoles = this.getAnnotation("role");
        if (this.iAuthRoles != null)
        {
            String role = getRole();
            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + this.iAuthRoles);

            if ( role == null || role.equals("") )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
            }
            if ( !( ("," + iAuthRoles+",").contains("," + role+",") ) )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        this.print("<diag revision=\"$Revision: 1.1 $\" name=\"Startpagina\" id=\"");
        // The inner resolve fetches %cddid%, and the outer resolve runs that value through
        // resolution again with no escaping, so it is printed raw into the attribute.
        this.print(this.resolve("" + this.resolve("%cddid%") + "", Dialog.ESCAPING.NONE));
        this.print("\" css=\"css/kpwindow/");
        this.print(this.resolve("" + this.resolve("%cmodeprefix%") + "", Dialog.ESCAPING.NONE));
        this.print(".css\" user=\"");
        this.print(this.resolve("" + this.resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
        this.print("\" base=\"");
        this.print(this.resolve("" + this.resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("/\" sub_base=\"");
        this.print(this.resolve("" + this.resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
        this.print("\">");
        this.print("<attrset>");
        this.print("<attr id=\"component_forward\" fieldtype=\"hidden2\">");
        this.print("<content target=\"kpwindowbordertop\">");
        // Each target URL is %DD_URL% followed by a fixed suffix; "&amp;" is the XML form of "&",
        // so the parsed URL holds a plain ampersand.
        this.print(this.resolve("" + this.resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("=top&amp;cmode=kpwindow_dialogborder_plain");
        this.print("</content>");
        this.print("<content target=\"kpwindowborderbottom\">");
        this.print(this.resolve("" + this.resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("=bottom&amp;cmode=kpwindow_dialogborder_plain");
        this.print("</content>");
        this.print("<content target=\"kpwindowb1\">");
        this.print(this.resolve("" + this.resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("=info");
        this.print("</content>");
        this.print("<content target=\"kpwindowa2\">");
        this.print(this.resolve("" + this.resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("=frames_bar&amp;cmode=kpwindow_dialogborder_divframe_parent");
        this.print("</content>");
        this.print("<content target=\"kpwindowa1\">");
        this.print(this.resolve("" + this.resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("=my_insurance");
        this.print("</content>");
        this.print("</attr>");
        this.print("</attrset>");
        this.print("</diag>");
    }

    protected void submitSection()
    {
        // Submissions are checked too, and fail with the same exception before the language index
        // is set.
        this.iAuthRoles = this.getAnnotation("role");
        if (this.iAuthRoles != null)
        {
            String role = getRole();
            log4j.info("Current role: " + getRole());
            log4j.info("Required roles: " + this.iAuthRoles);

            if ( role == null || role.equals("") )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
            }
            if ( !( ("," + iAuthRoles+",").contains("," + role+",") ) )
            {
                throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
            }
        }

        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
    }

    /** Logger */
    private static Logger log4j = Log4jUtil.createLogger();

    /** Languages */
    private static final String[] cLanguages = { null, "nl", "en" };

    /** Translations */
    private static final String[][] cTranslations = {  };

}
