/*
 * Runs one SQL statement during loading, then renders an empty diag element with the usual header
 * attributes. Submitting does nothing but set the language index.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Sql;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Deliberately erroneous dialogue, for testing only.
 */
public class test_error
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
        // Statement text is added through append between start and finish, under id "stmt_1".
        Sql stmt_1 = newSql();
        stmt_1.setId("stmt_1");
        stmt_1.start();
        stmt_1.append("SELECT error\n");
        stmt_1.finish();
    }

    protected void dialogSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
        this.print("<diag revision=\"$Revision: 1.1 $\" name=\"Startpagina\" id=\"");
        this.print(this.resolve("" + this.resolve("%cddid%") + "", Dialog.ESCAPING.NONE));
        this.print("\" css=\"");
        // The stylesheet comes from the placeholder named by cmode plus "_CSS", as in the other
        // dialogs.
        this.print(this.resolve("%" + this.resolve("" + this.resolve("%cmode%") + "", Dialog.ESCAPING.NONE) + "_CSS%", Dialog.ESCAPING.NONE));
        this.print("\" user=\"");
        this.print(this.resolve("" + this.resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
        this.print("\" base=\"");
        this.print(this.resolve("" + this.resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
        this.print("/\" sub_base=\"");
        this.print(this.resolve("" + this.resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
        this.print("\">");
        this.print("</diag>");
    }

    protected void submitSection()
    {
        this.iLanguageIdx = this.getLanguageIdx(cLanguages);
    }

    /** Logger */
    private static Logger log4j = Log4jUtil.createLogger();

    /** Languages */
    private static final String[] cLanguages = { null, "nl", "en" };

    /** Translations */
    private static final String[][] cTranslations = {  };

}
