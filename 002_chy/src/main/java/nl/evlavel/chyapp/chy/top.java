/*
 * Renders the full top bar of the window layout as a diag XML document. The document has a header
 * logo label, a settings box with window controls and a logout link, and a menu box of six links
 * that open pages in the kpwindowa2 window. Each of the three section methods first runs the same
 * check against the "role" annotation, and on failure throws CheyenneAuthorizationException before
 * anything is printed or redirected. This dialog and top_minimal replace each other in the
 * kpwindowbordertop frame according to the client-side KPWindowRemoveBorders flag. A submit
 * redirects back to top and keeps the current cmode.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class top extends Dialog
{

  /**
   * Index into cLanguages returned by getLanguageIdx; every section recomputes it at its start
   * instead of relying on an earlier section having set it.
   */
  private int iLanguageIdx;


  /**
   * Comma-separated list of roles allowed to use this dialog, taken from the "role" annotation;
   * null means no role check is done.
   */
  private String iAuthRoles;


  /** The Log4j logger. */
  private static Logger log4j = Log4jUtil.createLogger();

  /**
   * Initialize the dialog class.
   */
  protected void initialize()
  {
    setLegacyMode(false);
  }


  /**
   * Runs the role check and sets the language index; it prints nothing.
   */
  protected void loadSection()
  {

    iAuthRoles = getAnnotation("role");
    // Without a role annotation every caller is let through, even one with no active role.
    if (iAuthRoles != null)
    {
      String lRole = getRole();
      log4j.info("Current role: " + getRole());
      log4j.info("Required roles: " + iAuthRoles);
      // A missing or empty role is rejected with its own message before the list test is tried.
      if (lRole == null || lRole.equals(""))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
      // Both sides are wrapped in commas so only whole entries match: with roles "admin,editor"
      // the test string is ",admin,editor,", which contains ",editor," but not ",edit,", so role
      // "edit" is refused; spaces count, so "admin, editor" does not admit "editor".
      if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
    }

    iLanguageIdx = getLanguageIdx(cLanguages);
  }

  /**
   * Repeats the role check, then writes the diag document through many print calls; the calls must
   * stay in this order because a tag opened in one call is closed in a later one.
   */
  protected void dialogSection()
  {
    iAuthRoles = getAnnotation("role");

    if (iAuthRoles != null)
    {
      String lRole = getRole();
      log4j.info("Current role: " + getRole());
      log4j.info("Required roles: " + iAuthRoles);
      if (lRole == null || lRole.equals(""))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
      if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
    }
    iLanguageIdx = getLanguageIdx(cLanguages);
    print("<diag revision=\"$Revision: 1.1 $\" name=\"Top\" klantlogo=\"");
    // The placeholder is resolved, and that result is resolved a second time with no escaping
    // before it goes into the attribute.
    print(resolve("" + resolve("%COMM_LOGO%") + "", Dialog.ESCAPING.NONE));
    print("\" id=\"top\" css=\"");
    // Builds a placeholder name from the current cmode and resolves it: with cmode
    // kpwindow_dialogborder_plain the name is %kpwindow_dialogborder_plain_CSS%, so each mode
    // selects its own stylesheet value.
    print(resolve("%" + resolve("" + resolve("%cmode%") + "", Dialog.ESCAPING.NONE) + "_CSS%", Dialog.ESCAPING.NONE));
    print("\" user=\"");
    print(resolve("" + resolve("%cusername%") + "", Dialog.ESCAPING.NONE));
    print("\" base=\"");
    print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
    print("/\" sub_base=\"");
    print(resolve("" + resolve("%DD_SUB_NAME%") + "", Dialog.ESCAPING.NONE));
    print("\">");
    print("<grid mode=\"none\">");
    print("<attrset class=\"header\">");
    print("<attr fieldtype=\"label\" label=\"Example Holdings Ltd\" fspan=\"4\" width=\"335px\" height=\"138px\" class=\"logo\">");
    print("</attr>");
    print("</attrset>");
    print("<attrset class=\"settingsBox\">");
    print("<attr id=\"component_onload\" fieldtype=\"kpwindows\" width=\"auto\">");
    print("<content>");
    // On load, if the client has borders removed, the kpwindowbordertop frame is reloaded with
    // top_minimal; the ampersand is written as &amp; because the script sits inside XML content.
    print("if(KPWindowRemoveBorders){KPWindowLoad(\"dd.exe?cddid=top_minimal&amp;cmode=kpwindow_dialogborder_plain\", \"kpwindowbordertop\");}");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"onclick_button\" button_label=\"Reset Windows\" class=\"small\" width=\"auto\">");
    print("<content>");
    print("KPWindowsResetWindows();");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"onclick_button\" button_label=\"Hide Borders\" class=\"small\" width=\"auto\">");
    print("<content>");
    // Toggles the border flag, then loads top_minimal or top into kpwindowbordertop to match the
    // new state.
    print("KPWindowBordersSwitch();if(KPWindowRemoveBorders){KPWindowLoad(\"dd.exe?cddid=top_minimal&amp;cmode=kpwindow_dialogborder_plain\", \"kpwindowbordertop\");}else{KPWindowLoad(\"dd.exe?cddid=top&amp;cmode=kpwindow_dialogborder_plain\", \"kpwindowbordertop\");}");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"hard_url_button\" id=\"logout_link\" button_label=\"Logout\" class=\"small\" width=\"auto\">");
    print("<content target=\"_self\">");
    // Logout opens in the same window at the public base URL followed by /jsp/logout.jsp.
    print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", Dialog.ESCAPING.NONE));
    print("/jsp/logout.jsp");
    print("</content>");
    print("</attr>");
    print("</attrset>");
    print("<attrset class=\"menuBox\">");
    print("<attr fieldtype=\"hard_url_button\" id=\"home_link\" button_label=\"HOME\" width=\"auto\" class=\"menuitem\">");
    print("<content target=\"kpwindowa2\">");
    // Each menu link is the resolved DD_URL value with "=home" (and so on) appended directly,
    // without any separator.
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=home");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"hard_url_button\" id=\"about_us_link\" button_label=\"ABOUT US\" width=\"auto\" class=\"menuitem\">");
    print("<content target=\"kpwindowa2\">");
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=about_us");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"hard_url_button\" id=\"ranking_link\" button_label=\"RANKING\" width=\"auto\" class=\"menuitem\">");
    print("<content target=\"kpwindowa2\">");
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=ranking");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"hard_url_button\" id=\"trust_link\" button_label=\"TRUST\" width=\"auto\" class=\"menuitem\">");
    print("<content target=\"kpwindowa2\">");
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=trust");
    print("</content>");
    print("</attr>");
    print("<attr fieldtype=\"hard_url_button\" id=\"custody_link\" button_label=\"CUSTODY\" width=\"auto\" class=\"menuitem\">");
    print("<content target=\"kpwindowa2\">");
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=custody");
    print("</content>");
    print("</attr>");
    // The final menu item also gets the class "last".
    print("<attr fieldtype=\"hard_url_button\" id=\"principals_link\" button_label=\"PRINCIPALS\" width=\"auto\" class=\"menuitem last\">");
    print("<content target=\"kpwindowa2\">");
    print(resolve("" + resolve("%DD_URL%") + "", Dialog.ESCAPING.NONE));
    print("=principals");
    print("</content>");
    print("</attr>");
    print("</attrset>");
    print("</grid>");
    print("</diag>");

  }


  /**
   * After the role check a submit produces a redirect instead of output; start, append and finish
   * must be called in that order.
   */
  protected void submitSection()
  {
    iAuthRoles = getAnnotation("role");
    if (iAuthRoles != null)
    {
      String lRole = getRole();
      log4j.info("Current role: " + getRole());
      log4j.info("Required roles: " + iAuthRoles);
      if (lRole == null || lRole.equals(""))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
      if (!("," + iAuthRoles + ",").contains("," + lRole + ","))
        throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
    }
    iLanguageIdx = getLanguageIdx(cLanguages);
    Redirect lRedirect = newRedirect();
    lRedirect.start();
    // cmode is URL-escaped here, unlike the unescaped values in the XML output, because it becomes
    // part of the redirect parameters.
    lRedirect.append("cddid=top;cmode=" + resolve("%cmode%", Dialog.ESCAPING.URL) + "");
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
