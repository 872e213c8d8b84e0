/*
 * Renders a toolbar row with three client-side widgets: a window list, a background selector and a
 * clock. Loading only sets the language index. Submitting redirects to the top dialog and keeps
 * the current cmode.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class tools
    extends Dialog
{
    protected void initialize()
    {
        this.setLegacyMode(false);
    }

    private int iLanguageIdx;

    protected void loadSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
    }

    protected void dialogSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        this.print("<diag revision=\"$Revision: 1.1 $\" name=\"KPWindows Toolbar\" klantlogo=\"");
        this.print(this.resolve("" + this.resolve("%COMM_LOGO%") + "", Dialog.ESCAPING.NONE));
        this.print("\" id=\"");
        // The diag id comes from %cddid%, so it follows whichever dialog id the request names, not
        // a fixed value.
        this.print(this.resolve("" + this.resolve("%cddid%") + "", Dialog.ESCAPING.NONE));
        this.print("\" css=\"");
        // cmode "x" would resolve "%x_CSS%" to get the stylesheet path.
        this.print(this.resolve("%" + this.resolve("" + this.resolve("%cmode%") + "", Dialog.ESCAPING.NONE) + "_CSS%", Dialog.ESCAPING.NONE));
        this.print("\" user=\"");
        this.print(this.resolve("" + this.resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
        this.print("\" base=\"");
        this.print(this.resolve("" + this.resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("/\" sub_base=\"");
        this.print(this.resolve("" + this.resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
        this.print("\">");
        // The grid mode puts all three widgets in one row; two of them also carry the alignright
        // class.
        this.print("<grid mode=\"row alignright\">");
        this.print("<attrset>");
        this.print("<attr id=\"kpwindowsrestorebut\" fieldtype=\"kpwindowlist\">");
        this.print("</attr>");
        this.print("<attr id=\"kpwindowbgselectbut\" fieldtype=\"kpwindowbgselect\" class=\"alignright\">");
        this.print("</attr>");
        this.print("<attr id=\"imageclock\" fieldtype=\"imageclock\" class=\"alignright imageclock\">");
        this.print("</attr>");
        this.print("</attrset>");
        this.print("</grid>");
        this.print("</diag>");
    }

    protected void submitSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        Redirect redirect_2 = newRedirect();
        redirect_2.start();
        // cmode is URL-escaped so its value cannot break the "key=value;" redirect string.
        redirect_2.append("cddid=top;cmode=" + this.resolve("%cmode%", Dialog.ESCAPING.URL) + "");
        redirect_2.finish();
    }

    /** Logger */
    private static Logger log4j = Log4jUtil.createLogger();

    /** Languages */
    private static final String[] cLanguages = { null, "nl", "en" };

    /** Translations */
    private static final String[][] cTranslations = {  };

}
