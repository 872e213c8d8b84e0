/*
 * Shows a page holding one sudoku field, with no role check. cmode is set from the posted _cmode,
 * falling back to a transformer-style default, and is echoed back in a hidden field. Submitting
 * redirects to the caltest dialog.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Assign;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class sudoku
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
        Assign assign_1 = newAssign();
        // This default differs from the one in my_insurance, so the two dialogs fall back to
        // different window modes.
        assign_1.setDefault("kpwindow_dialogborder_transformer");
        assign_1.start();
        assign_1.assign("cmode", "" + this.resolve("%_cmode%", Dialog.ESCAPING.NONE) + "");

        assign_1.finish();
    }

    protected void dialogSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        this.print("<diag revision=\"$Revision: 1.1 $\" name=\"Sudoku\" klantlogo=\"");
        this.print(this.resolve("" + this.resolve("%COMM_LOGO%") + "", Dialog.ESCAPING.NONE));
        this.print("\" id=\"");
        this.print("sudoku_game");
        this.print("\" css=\"");
        // As in my_insurance, cmode picks a placeholder such as
        // "%kpwindow_dialogborder_transformer_CSS%" that names the stylesheet.
        this.print(this.resolve("%" + this.resolve("" + this.resolve("%cmode%") + "", Dialog.ESCAPING.NONE) + "_CSS%", Dialog.ESCAPING.NONE));
        this.print("\" user=\"");
        this.print(this.resolve("" + this.resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
        this.print("\" base=\"");
        this.print(this.resolve("" + this.resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("/\" sub_base=\"");
        this.print(this.resolve("" + this.resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
        this.print("\">");
        this.print("<attrset>");
        this.print("<attr fieldtype=\"sudoku\" id=\"sudoku_holder\">");
        this.print("</attr>");
        this.print("<attr id=\"_cmode\" fieldtype=\"hidden\">");
        this.print("<content>");
        // Escaped because this is the only value echoed back from input into element content.
        this.print(escapeXml(this.resolve("" + this.resolve("%_cmode%") + "", Dialog.ESCAPING.NONE)));
        this.print("</content>");
        this.print("</attr>");
        this.print("</attrset>");
        this.print("</diag>");
    }

    protected void submitSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        Redirect redirect_2 = newRedirect();
        redirect_2.start();
        // cmode is URL-escaped to keep the ";"-separated pairs intact.
        redirect_2.append("cddid=caltest;cmode=" + this.resolve("%cmode%", Dialog.ESCAPING.URL) + "");
        redirect_2.finish();
    }

    /**
     * Null in, null out; otherwise "&", "<", ">", double and single quotes become entities.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Logger */
    private static Logger log4j = Log4jUtil.createLogger();

    /** Languages */
    private static final String[] cLanguages = { null, "nl", "en" };

    /** Translations */
    private static final String[][] cTranslations = {  };

}
