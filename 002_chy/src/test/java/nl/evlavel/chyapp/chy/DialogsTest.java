/*
 * Drives each dialog through DialogHost.run with command-line style arguments and checks the text
 * that comes back: a page that must parse as XML, "redirect: ..." after a submit, "refused: ..."
 * when the role check fails, or "error: ..." when its SQL fails. Every test goes through run,
 * which puts a fixed set of base arguments first and the test's own arguments after them. Each run
 * call is a separate request, and the tests share no state.
 */
package nl.evlavel.chyapp.chy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.evlavel.cheyenne.engine.DialogHost;

import org.junit.Test;

/**
 * The dialogs as their host runs them: each page, each submit, the role check and the failing SQL.
 */
public class DialogsTest {

    /**
     * Dialogs whose role check is tested: each must refuse a guest, both when showing and when
     * submitting, and must refuse a request that has no role at all.
     */
    private static final String[] cRoleChecked = { "main", "top", "top_minimal", "bottom", "info", "my_insurance",
                    "frames_bar", "divframe1", "divframe2", "divframe3", "divframe4" };

    /** Runs one request of pDialog as user jan in English, in the plain border mode, with the given arguments. */
    private static String run(String pDialog, String... pArgs) throws Exception {
        // msg holds double quotes and an ampersand and windowid holds an apostrophe, so a page
        // that echoes them must escape them; confirm_popup's expected label shows msg escaped. The
        // annotation names the admin and user roles, and the tests show --role=user passing and
        // --role=guest being refused.
        String[] lArgs = { "cddid=" + pDialog, "cusername=jan", "--language=en", "cmode=kpwindow_dialogborder_plain",
                        "msg=Delete \"x\" & y?", "windowid=win'1", "--annotation=role=admin,user" };
        // Base arguments come first and extras follow; redirectsCarryTheBorderMode shows that a
        // later cmode replaces the base plain mode.
        return DialogHost.run(Stream.concat(Arrays.stream(lArgs), Arrays.stream(pArgs)).toArray(String[]::new));
    }

    @Test
    public void dialogsShowTheirPageAndRedirectOnSubmit() throws Exception {
        // The css attribute of the plain border mode that the base arguments select; forwardtest
        // and tools both expect it.
        String lPlain = "css=\"css/kpwindow/kpwindow_dialogborder_plain.css\"";
        // A null third column means the submit returns exactly the page; forwardtest's redirect is
        // the only one without a cmode.
        String[][] lJobs = { // dialog, part of its page, its submit's redirect (null: it shows its page again)
                        { "main", "<content target=\"kpwindowb1\">dd.exe?cddid=info</content>", null },
                        { "top", "label=\"Example Holdings Ltd\"", "cddid=top cmode=kpwindow_dialogborder_plain" },
                        { "top_minimal", "if(!KPWindowRemoveBorders)", "cddid=top cmode=kpwindow_dialogborder_plain" },
                        { "bottom", "label=\"Copyright 2010 Sample Company\"", "cddid=top cmode=kpwindow_dialogborder_plain" },
                        { "info", "id=\"info\" css=\"css/kpwindow/kpwindow_dialogborder_default.css\"",
                                        "cddid=top cmode=kpwindow_dialogborder_default" },
                        { "my_insurance", "id=\"my_insurance\" css=\"css/kpwindow/kpwindow_dialogborder_default.css\"",
                                        "cddid=top cmode=kpwindow_dialogborder_default" },
                        { "frames_bar", "dd.exe?cddid=divframe4&amp;cmode=kpwindow_dialogborder_divframe",
                                        "cddid=top cmode=kpwindow_dialogborder_plain" },
                        { "divframe1", "id=\"frame1\" css=\"css/kpwindow/kpwindow_dialogborder_divframe.css\"",
                                        "cddid=top cmode=kpwindow_dialogborder_divframe" },
                        { "divframe2", "label=\"Frame 2\"", "cddid=top cmode=kpwindow_dialogborder_divframe" },
                        { "divframe3", "label=\"Frame 3\"", "cddid=top cmode=kpwindow_dialogborder_divframe" },
                        { "divframe4", "label=\"Frame 4\"", "cddid=top cmode=kpwindow_dialogborder_divframe" },
                        { "caltest", "name=\"XAMStart.cap\"", "cddid=caltest cmode=kpwindow_dialogborder_plain" },
                        { "facebooklivestream", "app_id=\"YOUR_FACEBOOK_APP_ID\"",
                                        "cddid=caltest cmode=kpwindow_dialogborder_plain" },
                        { "gmaps", "maptype=\"HYBRID\"", "cddid=caltest cmode=kpwindow_dialogborder_plain" },
                        { "translator", "fieldtype=\"translator\"", "cddid=caltest cmode=kpwindow_dialogborder_plain" },
                        { "sudoku", "id=\"sudoku_game\" css=\"css/kpwindow/kpwindow_dialogborder_transformer.css\"",
                                        "cddid=caltest cmode=kpwindow_dialogborder_transformer" },
                        { "confirm_popup", "label=\"Delete &quot;x&quot; &amp; y?\"", null },
                        { "endstream", "<content>true</content>", null },
                        { "forwardtest", "id=\"forwardtest\" " + lPlain, "cddid=sudoku" },
                        { "tools", "id=\"tools\" " + lPlain, "cddid=top cmode=kpwindow_dialogborder_plain" } };
        for (String[] lJob : lJobs) {
            String lPage = run(lJob[0], "--role=user");
            // parse throws when the page is not well-formed XML, which fails the test before the
            // content checks run.
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(lPage.getBytes(StandardCharsets.UTF_8)));
            assertTrue(lJob[0] + ": " + lPage, lPage.contains(lJob[1]));
            // Submits with the Forward target; the result must equal the expected redirect, or the
            // unchanged page when the table has null.
            String lSubmit = run(lJob[0], "--role=user", "--target=Forward");
            assertEquals(lJob[0], lJob[2] == null ? lPage : "redirect: " + lJob[2], lSubmit);
        }
    }

    /**
     * Every role-checked dialog refuses a guest with the short message, both when shown and when
     * submitted with any target. It gives the longer "No active role found" message when no --role
     * is passed.
     */
    @Test
    public void roleCheckRefusesWrongOrMissingRole() throws Exception {
        for (String lDialog : cRoleChecked) {
            assertEquals(lDialog, "refused: Unauthorized for this dialogue", run(lDialog, "--role=guest"));
            assertEquals(lDialog, "refused: Unauthorized for this dialogue", run(lDialog, "--role=guest", "--target=x"));
            assertEquals(lDialog, "refused: Unauthorized for this dialogue. No active role found...", run(lDialog));
        }
    }

    /**
     * _cmode on divframe1 sets the mode that its redirect carries. A cmode holding a space and a
     * slash comes back raw, not URL-encoded. caltest needs no --role.
     */
    @Test
    public void redirectsCarryTheBorderMode() throws Exception {
        assertEquals("redirect: cddid=top cmode=kpwindow_dialogborder_transformer",
                        run("divframe1", "--role=user", "_cmode=kpwindow_dialogborder_transformer", "--target=x"));
        assertEquals("redirect: cddid=caltest cmode=a b/c", run("caltest", "cmode=a b/c", "--target=x"));
    }

    /**
     * _cmode=a&b must reach the page as a&amp;b inside a content element, and the page must still
     * parse as XML.
     */
    @Test
    public void borderModeIsEscapedInThePage() throws Exception {
        for (String lDialog : new String[] { "info", "divframe4" }) {
            String lPage = run(lDialog, "--role=user", "_cmode=a&b");
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(lPage.getBytes(StandardCharsets.UTF_8)));
            assertTrue(lDialog + ": " + lPage, lPage.contains("<content>a&amp;b</content>"));
        }
    }

    /**
     * A submit whose target is Back returns the same text as simply showing the dialog; only
     * Forward redirects, as the first test checks.
     */
    @Test
    public void forwardtestForwardsOnlyFromItsButton() throws Exception {
        assertEquals(run("forwardtest"), run("forwardtest", "--target=Back"));
    }

    /**
     * Runs test_error on an in-memory H2 database; the result must start with an error that names
     * statement stmt_1 and the missing column ERROR.
     */
    @Test
    public void testErrorFailsOnItsSql() throws Exception {
        String lResult = run("test_error", "--jdbc=jdbc:h2:mem:chy");
        assertTrue(lResult, lResult.startsWith("error: Sql stmt_1 failed: Column \"ERROR\" not found"));
    }
}
