/*
 * Shows a page with one "Forward" submit button, and redirects to the sudoku dialog only when that
 * button is the submit target. It prints no logo attribute. The redirect carries no cmode, so the
 * next dialog gets no mode from here.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class forwardtest extends Dialog {

	@Override
	protected void initialize() {
		setLegacyMode(false);
	}

	private int iLanguageIdx;

	private static Logger log4j = Log4jUtil.createLogger();

	@Override
	protected void loadSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
	}

	@Override
	protected void dialogSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
		print("<diag revision=\"$Revision: 1.1 $\" name=\"Startpagina\" id=\"");
		print(resolve("" + resolve("%cddid%") + "", ESCAPING.NONE));
		print("\" css=\"");
		print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%", ESCAPING.NONE));
		print("\" user=\"");
		print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
		print("\" base=\"");
		print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
		print("/\" sub_base=\"");
		print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
		print("\">");
		print("<attrset>");
		// The id "Forward" is the value that submitSection compares the submit target with.
		print("<attr id=\"Forward\" button_label=\"Forward\" fieldtype=\"submit_button\">");
		print("</attr>");
		print("</attrset>");
		print("</diag>");
	}

	@Override
	protected void submitSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
		// Wrapping both sides in commas makes this an exact match on "Forward". A target of
		// "Forwar" or null becomes ",Forwar," or ",null," and fails, and the method then ends
		// without a redirect.
		if (",Forward,".contains("," + getTarget() + ","))
 {
			Redirect lRedirect4 = newRedirect();
			{
				lRedirect4.start();
				lRedirect4.append("cddid=sudoku");
				lRedirect4.finish();
			}
			return;
		}
	}

	private static final String[] cLanguages = new String[] { null, "nl", "en" };
	private static final String[][] cTranslations = new String[][] {};
}
