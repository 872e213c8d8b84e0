package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.welrito.swing.DesktopIcon;

/**
 * The jobs of the DH2RIA screen, from Bootstrap in the applet host against the stand-in server.
 */
public class EntryFormTest extends EntryFormTestSupport
{
	@Test
	public void inactiveUserGetsMessageAndNoForm() throws Exception
	{
		start("piet", false);
		assertEquals("Gebruiker is niet actief", answer(JOptionPane.OK_OPTION));
		waitFor(() -> "Gebruiker is niet actief".equals(iHost.getStatus()));
		assertFalse(content() instanceof EntryForm);
	}

	@Test
	public void nobodyLoggedInShowsTextAndIcon() throws Exception
	{
		start(null, false);
		assertEquals("Er is niemand ingelogd.", answer(JOptionPane.OK_OPTION));
		waitFor(() -> content() instanceof EntryForm);
		javax.swing.JLabel lLabel = onEdt(() -> find(org.welrito.swing.JLabel.class, (EntryForm) content()));
		assertEquals("Er is niemand ingelogd.", lLabel.getText());
		assertNotNull(lLabel.getIcon());
		waitFor(() -> lLabel.getWidth() > 0);
	}

	@Test
	public void mainScreenShowsTheUserAndTheDay() throws Exception
	{
		iParameters.put("LogoURL", "logo.gif");
		startOn(MONDAY);
		assertEquals("jan", iForm.iUsername.getText());
		assertEquals("Gereed om te boeken...", iHost.getStatus());
		assertTrue(UIManager.getLookAndFeel() instanceof javax.swing.plaf.metal.MetalLookAndFeel);
		assertEquals(2, iForm.iHourTable.getRowCount());
		assertEquals("Ontwerp", cell(0, 1));
		assertEquals("Uren (8)", onEdt(() -> iForm.iHourTable.getColumnModel().getColumn(2).getHeaderValue()));
		// the LogoURL logo, from the code base
		assertTrue(onEdt(() -> ((javax.swing.JLabel) find(org.welrito.swing.DropShadowPanel.class, iForm).getComponent(0)).getIcon().getIconWidth()) > 0);
	}

	@Test
	public void hourEntryShowsTheNameOrTheMessage() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		type(0, 0, "211");
		waitFor(() -> "Ontwerp".equals(value(0, 1)));
		type(0, 2, "2,5");
		waitFor(() -> "Uren (2,5)".equals(iForm.iHourTable.getColumnModel().getColumn(2).getHeaderValue()));
		assertTrue(iForm.iStoreButton.isEnabled() && iForm.iStoreNextButton.isEnabled());
		assertFalse(iForm.iCloseButton.isEnabled() || iForm.iReopenButton.isEnabled());
		type(0, 0, "999");
		assertEquals("Project 999 bestaat niet", answer(JOptionPane.OK_OPTION));
		type(0, 0, "31");
		assertEquals("Boeken niet toegestaan op 31 - Archief", answer(JOptionPane.OK_OPTION));
		assertEquals(211L, cell(0, 0));
		// pasted, as the editor takes 250 characters at most: refused in the cell
		later(() -> iForm.iHourTable.setValueAt("x".repeat(251), 0, 3));
		assertEquals("Maximale lengte is 250 bytes", answer(JOptionPane.OK_OPTION));
		assertEquals("", cell(0, 3));
		// the day total follows the dragged Uren column
		later(() -> iForm.iHourTable.moveColumn(2, 3));
		type(0, 3, "4");
		waitFor(() -> "Uren (4)".equals(iForm.iHourTable.getColumnModel().getColumn(3).getHeaderValue()));
		assertEquals("Omschrijving", onEdt(() -> iForm.iHourTable.getColumnModel().getColumn(2).getHeaderValue()));
	}

	@Test
	public void rowsAreAddedAndDeleted() throws Exception
	{
		startOn(MONDAY);
		later(() -> iForm.iAddRowButton.doClick());
		waitFor(() -> iForm.iHourTable.getRowCount() == 3);
		later(() -> {iForm.iHourTable.setRowSelectionInterval(0, 1); iForm.iDeleteRowButton.doClick();});
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> iForm.iHourTable.getRowCount() == 1);
		assertEquals("Uren (0)", onEdt(() -> iForm.iHourTable.getColumnModel().getColumn(2).getHeaderValue()));
	}

	@Test
	public void cellsAreCutCopiedAndPasted() throws Exception
	{
		startOn(MONDAY);
		later(() -> {iForm.iHourTable.changeSelection(0, 3, false, false); iForm.iCopyButton.doClick();});
		later(() -> {iForm.iHourTable.changeSelection(1, 3, false, false); iForm.iPasteButton.doClick();});
		waitFor(() -> "Schermontwerp".equals(value(1, 3)) && Long.valueOf(211).equals(value(1, 0)));
		later(() -> {iForm.iHourTable.changeSelection(0, 3, false, false); iForm.iCutButton.doClick();});
		waitFor(() -> iForm.iHourTable.getRowCount() == 1 && iForm.iStoreButton.isEnabled());
	}

	@Test
	public void storedHoursComeBackFromTheServer() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		type(0, 0, "212");
		waitFor(() -> "Bouw".equals(value(0, 1)));
		// typed and stored without leaving the cell
		type(0, 2, "2,5", false);
		later(() -> iForm.iStoreButton.doClick());
		waitFor(() -> !iForm.iStoreButton.isEnabled() && "Bouw".equals(value(0, 1)));
		assertEquals(2.5, cell(0, 2));
	}

	@Test
	public void storeAndNextDayMovesTheCalendar() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		type(0, 0, "11");
		waitFor(() -> "Vakantie".equals(value(0, 1)));
		later(() -> iForm.iStoreNextButton.doClick());
		waitForBlankDay(MONDAY.plusDays(3));
		// from the day before, the stored day comes back once
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.plusDays(1))));
		waitForBlankDay(MONDAY.plusDays(1));
		type(0, 0, "212");
		waitFor(() -> "Bouw".equals(value(0, 1)));
		later(() -> iForm.iStoreNextButton.doClick());
		waitFor(() -> "Vakantie".equals(value(0, 1)));
		Thread.sleep(500);
		assertEquals(Integer.valueOf(1), onEdt(() -> iForm.iHourTable.getRowCount()));
	}

	@Test
	public void reloadAsksToStoreAndDiscardsOnNo() throws Exception
	{
		startOn(MONDAY);
		type(0, 3, "anders");
		waitFor(() -> iForm.iStoreButton.isEnabled());
		later(() -> iForm.iReloadButton.doClick());
		assertEquals("Gegevens zijn veranderd, opslaan?", answer(JOptionPane.NO_OPTION));
		waitFor(() -> "Schermontwerp".equals(value(0, 3)) && !iForm.iStoreButton.isEnabled());
	}

	@Test
	public void weekIsSubmittedAndReopened() throws Exception
	{
		startOn(MONDAY);
		assertTrue(iForm.iCloseButton.isEnabled());
		later(() -> iForm.iCloseButton.doClick());
		waitFor(() -> iForm.iReopenButton.isEnabled());
		assertFalse(iForm.iHourTable.isEditable() || iForm.iAddRowButton.isEnabled() || iForm.iPasteButton.isEnabled());
		assertTrue(iForm.iCopyButton.isEnabled());
		assertEquals("Deze week is reeds ingediend of verwerkt en kan niet meer geboekt worden.", iHost.getStatus());
		later(() -> iForm.iReopenButton.doClick());
		waitFor(() -> iForm.iCloseButton.isEnabled() && iForm.iHourTable.isEditable());
		assertEquals("Gereed om te boeken...", iHost.getStatus());
	}

	@Test
	public void buttonsFollowTheWeekStatus() throws Exception
	{
		startOn(MONDAY.plusWeeks(1));
		assertTrue(iForm.iHourTable.isEditable());
		assertFalse(iForm.iCloseButton.isEnabled() || iForm.iReopenButton.isEnabled());
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.minusWeeks(1))));
		waitFor(() -> iForm.iReopenButton.isEnabled() && !iForm.iHourTable.isEditable() && !iForm.iCloseButton.isEnabled());
		// the day's rows are in before the next day change, so they can't land after its clear
		waitFor(() -> "Bouwen".equals(value(0, 3)));
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.minusWeeks(2))));
		waitFor(() -> "Vrij".equals(value(0, 3)));
		waitFor(() -> !iForm.iReopenButton.isEnabled() && !iForm.iHourTable.isEditable() && !iForm.iCloseButton.isEnabled());
	}

	@Test
	public void pickingAnotherDayStoresUnderTheOldDate() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		type(0, 0, "12");
		waitFor(() -> "Ziekte".equals(value(0, 1)));
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.plusDays(4))));
		assertEquals("Gegevens zijn veranderd, opslaan?", answer(JOptionPane.YES_OPTION));
		waitFor(() -> Long.valueOf(0).equals(value(0, 0)));
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.plusDays(2))));
		waitFor(() -> "Ziekte".equals(value(0, 1)));
		// a store refused while a project is looked up keeps the day and its rows
		later(() -> iForm.iAddRowButton.doClick());
		java.lang.reflect.Field lService = standin.dh2ria.StandInServer.class.getDeclaredField("iService");
		lService.setAccessible(true);
		synchronized (lService.get(iServer))
		{
			later(() -> {iForm.iHourTable.changeSelection(1, 0, false, false);
					iForm.iHourTable.getTransferHandler().importData(iForm.iHourTable, new java.awt.datatransfer.StringSelection("11"));});
			later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.plusDays(4))));
			assertEquals("Gegevens zijn veranderd, opslaan?", answer(JOptionPane.YES_OPTION));
			assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Er zijn nog achtergrond processen bezig"));
		}
		waitFor(() -> "Vakantie".equals(value(1, 1)) && "Ziekte".equals(value(0, 1)));
		assertEquals(MONDAY.plusDays(2).toString(), onEdt(() -> nl.zenvaro.util.CalendarUtil.quickFormatCalendar(iForm.iCalendarPicker.getCalendar())));
	}

	@Test
	public void projectTreeLoadsLazilyAndBooks() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		showProjects();
		JTree lTree = iForm.iProjectTree;
		waitFor(() -> lTree.getRowCount() == 3 && "2 Klant A".equals(lTree.getPathForRow(1).getLastPathComponent().toString()));
		later(() -> lTree.expandRow(1));
		waitFor(() -> lTree.getRowCount() == 4 && "21 Project X".equals(lTree.getPathForRow(2).getLastPathComponent().toString()));
		later(() -> lTree.expandRow(2));
		waitFor(() -> lTree.getRowCount() == 6 && "212 Bouw".equals(lTree.getPathForRow(4).getLastPathComponent().toString())
				&& lTree.getModel().isLeaf(lTree.getPathForRow(3).getLastPathComponent()) && lTree.getModel().isLeaf(lTree.getPathForRow(4).getLastPathComponent()));
		Rectangle lBounds = onEdt(() -> lTree.getRowBounds(3));
		later(() -> iForm.iHourTable.changeSelection(0, 0, false, false));
		click(lTree, lBounds.x + 5, lBounds.y + 5, 2);
		waitFor(() -> "Ontwerp".equals(value(0, 1)));
		later(() -> {lTree.setSelectionRow(4); drag(lTree, iForm.iHourTable);});
		waitFor(() -> iForm.iHourTable.getRowCount() == 2 && "Bouw".equals(value(1, 1)));
		later(() -> {lTree.setSelectionRow(4); lTree.getActionMap().get("ins").actionPerformed(null);});
		waitFor(() -> favourites().contains("212 Bouw"));
	}

	@Test
	public void favouritesAreBookedAddedAndRemoved() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		showFavourites();
		JTree lTree = iForm.iTemplatesTree;
		waitFor(() -> "[211 Ontwerp, 11 Vakantie]".equals(favourites()));
		Rectangle lBounds = onEdt(() -> lTree.getRowBounds(1));
		click(lTree, lBounds.x + 5, lBounds.y + 5, 2);
		waitFor(() -> "Vakantie".equals(value(1, 1)));
		later(() -> {lTree.setSelectionRow(0); lTree.getActionMap().get("del").actionPerformed(null);});
		assertEquals("Wilt u dit project uit de favorieten verwijderen?", answer(JOptionPane.YES_OPTION));
		waitFor(() -> "[11 Vakantie]".equals(favourites()));
		later(() -> lTree.getTransferHandler().importData(lTree, new java.awt.datatransfer.StringSelection("12,212")));
		waitFor(() -> "[11 Vakantie, 12 Ziekte, 212 Bouw]".equals(favourites()));
	}

	@Test
	public void dayTotalsShowTheWeekAndJumpToADay() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		waitFor(() -> iForm.iDayTotals.getRowCount() == 8);
		assertEquals(" maandag", onEdt(() -> iForm.iDayTotals.getValueAt(0, 0)));
		assertEquals(8.0, onEdt(() -> iForm.iDayTotals.getValueAt(0, 1)));
		assertEquals("(Totaal)", onEdt(() -> iForm.iDayTotals.getValueAt(7, 0)));
		later(() -> iForm.iDayTotals.setRowSelectionInterval(0, 0));
		waitFor(() -> "Schermontwerp".equals(value(0, 3)));
		// the day jumped to keeps ISO weeks: 2026-12-30 is in week 53
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(java.time.LocalDate.of(2026, 12, 30))));
		waitFor(() -> iForm.iDayTotals.getRowCount() == 8);
		later(() -> iForm.iDayTotals.setRowSelectionInterval(2, 2));
		later(() -> iForm.reportPopup_click(new ActionEvent(this, 0, "HoursPerProjectitemDescriptionForCurrentuser"), java.util.Map.of("output", "html")));
		waitFor(() -> iHost.getLastDocument() != null);
		assertTrue(iHost.getLastDocument().getQuery(), iHost.getLastDocument().getQuery().contains("&weekofyearnr=53&"));
		assertEquals("ma", onEdt(() -> ((javax.swing.JLabel) ((java.awt.Container) iForm.iCalendarPicker.getComponent(1)).getComponent(0)).getText()));
	}

	@Test
	public void cardsSwitchAndProjectTotalsLoad() throws Exception
	{
		startOn(MONDAY);
		JButton lNext = onEdt(() -> navigatorButton(1));
		later(() -> lNext.doClick());
		waitFor(() -> iForm.iProjectTotals.isShowing() && iForm.iProjectTotals.getRowCount() == 3);
		assertEquals("211: Ontwerp", onEdt(() -> iForm.iProjectTotals.getValueAt(0, 0)));
		assertEquals(8.0, onEdt(() -> iForm.iProjectTotals.getValueAt(2, 1)));
	}

	@Test
	public void reportPeriodsFollowTheMonthAndReportsOpen() throws Exception
	{
		startOn(MONDAY);
		assertEquals("Alles", onEdt(() -> ((javax.swing.JLabel) iForm.iReportTimeframeJComboBox.getRenderer()
				.getListCellRendererComponent(null, "A", 8, false, false)).getText()));
		JButton lReports = onEdt(() -> navigatorButton(2));
		later(() -> lReports.doClick());
		waitFor(() -> find(DesktopIcon.class, iForm) != null);
		DesktopIcon lAll = onEdt(() -> find(DesktopIcon.class, iForm));
		later(() -> lAll.getImageButton().doClick());
		waitFor(() -> iHost.getLastDocument() != null);
		URL lURL = iHost.getLastDocument();
		assertEquals("/dh2ria/nl.zenvaro.dh.report.Report", lURL.toURI().normalize().getPath());
		assertTrue(lURL.getQuery().startsWith("report=HoursPerProjectitemDescriptionForCurrentuser&yearnr="));
		assertTrue(lURL.getQuery().endsWith("&projectnr=0&output=html"));
		later(() -> iForm.reportPopup_click(new ActionEvent(this, 0, "HoursPerWeekProjectitemDescriptionForCurrentuserProjecttree/projectnr"),
				java.util.Map.of("output", "pdf")));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Er moet voor dit rapport een project geselecteerd zijn in de "));
	}

	@Test
	public void passwordChangeGivesItsFourMessages() throws Exception
	{
		startOn(MONDAY);
		JButton lKey = onEdt(() -> find(org.welrito.swing.IconButton.class, iForm));
		later(() -> lKey.doClick());
		waitFor(() -> findShowing(JPasswordField.class, "Wachtwoord wijzigen") != null);
		JDialog lDialog = onEdt(() -> (JDialog) javax.swing.SwingUtilities.getWindowAncestor(findShowing(JPasswordField.class, "Wachtwoord wijzigen")));
		JPasswordField[] lFields = onEdt(() -> java.util.Arrays.stream(lDialog.getContentPane().getComponents())
				.filter(c -> c instanceof JPasswordField).toArray(JPasswordField[]::new));
		JButton lOk = onEdt(() -> find(JButton.class, lDialog.getContentPane()));
		later(lOk::doClick);
		assertEquals("Niet alle velden zijn ingevuld!", answer(JOptionPane.OK_OPTION));
		later(() -> {lFields[0].setText("fout"); lFields[1].setText("nieuw"); lFields[2].setText("anders"); lOk.doClick();});
		assertEquals("Nieuwe wachtwoorden zijn niet hetzelfde!", answer(JOptionPane.OK_OPTION));
		later(() -> {lFields[2].setText("nieuw"); lOk.doClick();});
		assertEquals("Wachtwoord niet gewijzigd! Het huidige wachtwoord is niet correct.", answer(JOptionPane.OK_OPTION));
		later(() -> {lFields[0].setText("geheim"); lOk.doClick();});
		assertEquals("Wachtwoord gewijzigd", answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void debugWindowRunsAStatement() throws Exception
	{
		startOn(MONDAY);
		click(iForm.iUsername, 2, 2, 3);
		waitFor(() -> findShowing(JTextField.class, "debug") != null);
		JTextField lStatement = onEdt(() -> findShowing(JTextField.class, "debug"));
		String lCommand = "org.apache.log4j.Logger.getLogger(\"nl.zenvaro.dh.service.entry.EntryForm\").setLevel(org.apache.log4j.Level.DEBUG)";
		later(() -> {lStatement.setText(lCommand); lStatement.getActionMap().get("go").actionPerformed(null);});
		waitFor(() -> findShowing(org.welrito.swing.JTextArea.class, "debug").getText().startsWith("> " + lCommand + "\nnull"));
		assertEquals(Level.DEBUG, Logger.getLogger(EntryForm.class.getName()).getLevel());
		Logger.getLogger(EntryForm.class.getName()).setLevel(null);
	}

	@Test
	public void keepAliveNoticesTheLogout() throws Exception
	{
		startOn(MONDAY);
		keepAlive();
		onEdt(() -> true);
		new URL(iServer.getUrl() + "logout").openStream().close();
		keepAlive();
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("De gebruiker is afgemeld"));
		assertFalse(onEdt(() -> iForm.iStoreButton.isEnabled() || iForm.iReloadButton.isEnabled()));
	}

	@Test
	public void sortedTableBooksIntoTheSelectedRow() throws Exception
	{
		startOn(MONDAY);
		later(() -> iForm.iAddRowButton.doClick());
		waitFor(() -> iForm.iHourTable.getRowCount() == 3);
		Rectangle lHeader = onEdt(() -> iForm.iHourTable.getTableHeader().getHeaderRect(0));
		click(iForm.iHourTable.getTableHeader(), lHeader.x + 5, lHeader.y + 5, 1);
		waitFor(() -> Long.valueOf(0).equals(value(0, 0)));
		showFavourites();
		waitFor(() -> "[211 Ontwerp, 11 Vakantie]".equals(favourites()));
		Rectangle lBounds = onEdt(() -> iForm.iTemplatesTree.getRowBounds(1));
		later(() -> iForm.iHourTable.changeSelection(0, 0, false, false));
		click(iForm.iTemplatesTree, lBounds.x + 5, lBounds.y + 5, 2);
		waitFor(() -> "Vakantie".equals(value(0, 1)) || iForm.iHourTable.getRowCount() > 3);
		assertEquals(3, iForm.iHourTable.getRowCount());
		// no empty row selected: the booking appends a row, and its hours are edited
		later(() -> iForm.iHourTable.clearSelection());
		click(iForm.iTemplatesTree, lBounds.x + 5, lBounds.y + 5, 2);
		assertTrue(onEdt(() -> iForm.iHourTable.isEditing() && iForm.iHourTableSorter.convertRowIndexToModel(iForm.iHourTable.getEditingRow()) == 3));
	}

	// helpers

	/** Waits until the day is shown with only its blank row */
	private void waitForBlankDay(java.time.LocalDate pDate) throws Exception
	{
		waitFor(() -> pDate.toString().equals(nl.zenvaro.util.CalendarUtil.quickFormatCalendar(iForm.iCalendarPicker.getCalendar()))
				&& iForm.iHourTable.getRowCount() == 1 && Long.valueOf(0).equals(value(0, 0)));
	}

	private String favourites()
	{
		java.util.List<String> lNames = new java.util.ArrayList<>();
		for (int i = 0; i < iForm.iTemplatesTree.getRowCount(); i++)
		{
			lNames.add(iForm.iTemplatesTree.getPathForRow(i).getLastPathComponent().toString());
		}
		return lNames.toString();
	}

	private void showProjects() throws Exception
	{
		toggle(iForm.iProjectTreeRefreshGlasspane, "Alle projecten");
	}

	private void showFavourites() throws Exception
	{
		toggle(iForm.iTemplatesRefreshGlasspane, "Favorieten");
	}

	private void toggle(java.awt.Component pPanel, String pButton) throws Exception
	{
		if (!onEdt(pPanel::isVisible))
		{
			later(() -> buttons(iForm).stream().filter(b -> pButton.equals(b.getText())).findFirst().get().doClick());
			waitFor(pPanel::isVisible);
		}
	}

	private static java.util.List<JButton> buttons(java.awt.Container pContainer)
	{
		java.util.List<JButton> lButtons = new java.util.ArrayList<>();
		for (java.awt.Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof JButton)
			{
				lButtons.add((JButton) lComponent);
			}
			if (lComponent instanceof java.awt.Container)
			{
				lButtons.addAll(buttons((java.awt.Container) lComponent));
			}
		}
		return lButtons;
	}

	/** The card navigator's buttons follow the cards: day totals, project totals, reports */
	private JButton navigatorButton(int pIndex)
	{
		java.awt.Container lCards = iForm.iDayTotals;
		while (lCards.getLayout() != iForm.iCardLayout)
		{
			lCards = lCards.getParent();
		}
		java.awt.Container lCompound = lCards.getParent();
		return buttons((java.awt.Container) lCompound.getComponent(lCompound.getComponent(0) == lCards ? 1 : 0)).get(pIndex);
	}

	/** Drags the selection of the source to the target, as the transfer handlers do */
	private static void drag(javax.swing.JComponent pSource, javax.swing.JComponent pTarget)
	{
		Clipboard lClipboard = new Clipboard("drag");
		pSource.getTransferHandler().exportToClipboard(pSource, lClipboard, TransferHandler.COPY);
		pTarget.getTransferHandler().importData(pTarget, lClipboard.getContents(null));
	}
}
