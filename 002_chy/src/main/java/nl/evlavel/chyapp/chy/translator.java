/*
 * Renders a diag document holding one translator field, with the same header attributes as the top
 * dialogs except that its id comes from the current cddid. No section checks a role. A submit
 * redirects to the caltest dialog and keeps the current cmode.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class translator extends Dialog
{

  private int iLanguageIdx;



  /** The Log4j logger. */
  private static Logger log4j = Log4jUtil.createLogger();

  /**
   * Initialize the dialog class.
   */
  protected void initialize()
  {
    setLegacyMode(false);
  }


  protected void loadSection()
  {

    // Only sets the language index; nothing is printed.
    iLanguageIdx = getLanguageIdx(cLanguages);
  }

  protected void dialogSection()
  {
    iLanguageIdx = getLanguageIdx(cLanguages);
    print("<diag revision=\"$Revision: 1.1 $\" name=\"Translator\" klantlogo=\"");
    print(resolve("" + resolve("%COMM_LOGO%") + "", Dialog.ESCAPING.NONE));
    print("\" id=\"");
    // The id is the resolved cddid value rather than a fixed name.
    print(resolve("" + resolve("%cddid%") + "", Dialog.ESCAPING.NONE));
    print("\" css=\"");
    print(resolve("%" + resolve("" + resolve("%cmode%") + "", Dialog.ESCAPING.NONE) + "_CSS%", Dialog.ESCAPING.NONE));
    print("\" user=\"");
    print(resolve("" + resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
    print("\" base=\"");
    print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
    print("/\" sub_base=\"");
    print(resolve("" + resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
    print("\">");
    print("<attrset>");
    print("<attr fieldtype=\"translator\" id=\"translator\">");
    print("</attr>");
    print("</attrset>");
    print("</diag>");

  }


  protected void submitSection()
  {
    iLanguageIdx = getLanguageIdx(cLanguages);
    Redirect lRedirect = newRedirect();
    lRedirect.start();
    // cmode is URL-escaped because it becomes part of the redirect parameters.
    lRedirect.append("cddid=caltest;cmode=" + resolve("%cmode%", Dialog.ESCAPING.URL) + "");
    lRedirect.finish();
  }


  // Translation tables

  private static final String cLanguages[] = new String[] {
    null,
    "nl",
    "en"
  };


  /** array of all translations */

  private static final String cTranslations[][] = new String[][] {

  };


}
