package nl.evlavel.cheyenne.engine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Cheyenne engine's host: runs one request of the dialog named by cddid and prints the page XML,
 * the redirect or the refusal. Arguments: name=value (a variable), --role=R, --language=L,
 * --annotation=name=value, --target=T (makes it a submit) and --jdbc=URL (the connection for Sql).
 * The variables start from the settings file /nl/evlavel/chyapp/chy/settings.properties.
 */
public class DialogHost {

    private static final String cPackage = "nl.evlavel.chyapp.chy.";

    public static void main(String[] pArgs) throws IOException, SQLException, ReflectiveOperationException {
        System.out.println(run(pArgs));
    }

    /** Runs one request; gives the page XML, "redirect: ...", "refused: ...", "unknown dialog: ..." or "error: ...". */
    public static String run(String... pArgs) throws IOException, SQLException, ReflectiveOperationException {
        Map<String, String> lVariables = new HashMap<>();
        Map<String, String> lAnnotations = new HashMap<>();
        Map<String, String> lOptions = new HashMap<>();
        try (InputStream lIn = DialogHost.class.getResourceAsStream("/" + cPackage.replace('.', '/') + "settings.properties")) {
            if (lIn != null) {
                Properties lSettings = new Properties();
                lSettings.load(lIn);
                lSettings.forEach((pName, pValue) -> lVariables.put((String) pName, (String) pValue));
            }
        }
        for (String lArg : pArgs) {
            String[] lPair = pair(lArg);
            if (lPair[0].equals("--annotation")) {
                String[] lAnnotation = pair(lPair[1]);
                lAnnotations.put(lAnnotation[0], lAnnotation[1]);
            } else if (lPair[0].startsWith("--")) {
                lOptions.put(lPair[0].substring(2), lPair[1]);
            } else {
                lVariables.put(lPair[0], lPair[1]);
            }
        }
        String lCddid = lVariables.get("cddid");
        Dialog lDialog;
        try {
            lDialog = (Dialog) Class.forName(cPackage + lCddid).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return "unknown dialog: " + lCddid;
        }
        lDialog.iVariables.putAll(lVariables);
        lDialog.iAnnotations.putAll(lAnnotations);
        lDialog.iRole = lOptions.get("role");
        lDialog.iLanguage = lOptions.get("language");
        lDialog.iTarget = lOptions.get("target");
        String lJdbc = lOptions.get("jdbc");
        try (Connection lConnection = lJdbc == null ? null : DriverManager.getConnection(lJdbc)) {
            lDialog.iConnection = lConnection;
            lDialog.initialize();
            lDialog.loadSection();
            if (lDialog.iTarget != null) {
                lDialog.submitSection();
            }
            if (lDialog.iRedirect != null) {
                return "redirect: " + arguments(lDialog.iRedirect);
            }
            lDialog.dialogSection();
            return lDialog.iOutput.toString();
        } catch (CheyenneAuthorizationException e) {
            return "refused: " + e.getMessage();
        } catch (RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    /** "cddid=top;cmode=a+b" as the arguments that run the next dialog: "cddid=top cmode=a b". */
    private static String arguments(String pRedirect) {
        StringBuilder lResult = new StringBuilder();
        for (String lPair : pRedirect.split(";")) {
            String[] lNameValue = pair(lPair);
            lResult.append(lResult.length() == 0 ? "" : " ").append(lNameValue[0]).append('=')
                    .append(URLDecoder.decode(lNameValue[1], StandardCharsets.UTF_8));
        }
        return lResult.toString();
    }

    /** "name=value" as { name, value }; value "" when there is no '='. */
    private static String[] pair(String pText) {
        int lAt = pText.indexOf('=');
        return lAt < 0 ? new String[] { pText, "" } : new String[] { pText.substring(0, lAt), pText.substring(lAt + 1) };
    }
}
