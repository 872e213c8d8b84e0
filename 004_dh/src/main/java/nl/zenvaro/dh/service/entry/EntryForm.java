/*
 * Builds and drives a Swing time-entry screen: the user picks a day on a calendar, books hours
 * against projects in an editable table, and sees day totals, project totals, favourite projects,
 * a project tree and report links beside it. initGui builds the layout and registers each
 * interactive component with SwingEventDispatcher under a name that matches a handler method
 * below, such as "store" and store_click. initData then creates the tree models and calls load,
 * which refreshes the hour table, both totals tables and the button states for the picked date.
 * EntryService calls run on WorkerThread queues, and their results go back to the event-dispatch
 * thread through invokeLater or invokeAndWait2 before any model fires a change. The enabled state
 * of the store button doubles as the unsaved-changes flag that date changes, reload, submit and
 * reopen check before they discard edits.
 */
package nl.zenvaro.dh.service.entry;

import com.bric.image.transition.spunk.TossTransition2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import nl.zenvaro.dh.service.Form;
import nl.zenvaro.util.CalendarUtil;
import nl.zenvaro.util.CollectionUtil;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.PropertyChangeProvider;
import nl.zenvaro.util.ResourceLoader;
import nl.zenvaro.util.StringUtil;
import nl.zenvaro.util.thread.WorkerThread;

import org.apache.log4j.Logger;
import org.welrito.swing.AbstractMouseAdapter;
import org.welrito.swing.ButtonBarLayout;
import org.welrito.swing.ColorUtil;
import org.welrito.swing.DesktopIcon;
import org.welrito.swing.DropShadowPanel;
import org.welrito.swing.DynaGridLayout;
import org.welrito.swing.IconButton;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.JCalendarPicker;
import org.welrito.swing.JComboBox;
import org.welrito.swing.JLabel;
import org.welrito.swing.JPanelUtils;
import org.welrito.swing.JPanelWithBackground;
import org.welrito.swing.JTree;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.StandardComponentPopupMenu;
import org.welrito.swing.SwingEventDispatcher;
import org.welrito.swing.cardlayout.AnimatedCardLayout;
import org.welrito.swing.cardlayout.CardChangeEvent;
import org.welrito.swing.cardlayout.CardChangeListener;
import org.welrito.swing.cardlayout.CardLayoutNavigator;
import org.welrito.swing.cardlayout.Transition2DAnimation;
import org.welrito.swing.dnd.StringTransferHandler;
import org.welrito.swing.glasspane.RefreshGlasspane;
import org.welrito.swing.list.EmptyTreeModel;
import org.welrito.swing.table.BeanTableModelForEdit;
import org.welrito.swing.table.JTable;
import org.welrito.swing.table.JTableAutoSizer;
import org.welrito.swing.table.JTableForEdit;
import org.welrito.swing.table.JTableHelper;
import org.welrito.swing.table.JTableMultipleCellsCopyAdapter;
import org.welrito.swing.table.StringEditor;
import org.welrito.swing.table.TableColumn;
import org.welrito.swing.table.TableSorterForEdit;
import org.welrito.swing.text.SimpleGregorianCalendarFormat;
import org.welrito.swing.tree.AbstractTreeModel;

/**
 * Every widget and model lives in a field so that the handler methods, the inner models and the
 * worker runnables can reach them after initGui returns; the CardChangeListener part reloads a
 * totals card when it becomes visible.
 */
public class EntryForm extends Form
implements CardChangeListener
{
	private static final long serialVersionUID = 1L;

	// ##########################################################
	// Required override's
	// ##########################################################

    public static final String SOURCECODE_VERSION = "$Revision: 1.58 $";

	/**
	 * Most logging in this class is wrapped in isDebugEnabled so the message strings are only
	 * built when debug output is on.
	 */
	static Logger log4j = Logger.getLogger(EntryForm.class.getName());

	/**
	 * Narrows the generic service of the Form base class; getServiceClass below names
	 * EntryService, so this cast holds for any service the base class creates from that class.
	 */
	protected EntryService getEntryService() {return (EntryService)this.getService();}

	@Override
	protected Class getServiceClass()
	{
		return EntryService.class;
	}
	
	/**
	 * Timecart (week) states as the service reports them: 0 means no week record yet, 1 is new and
	 * still editable, 2 is submitted; updateButtons treats any value of 2 or more as locked.
	 */
	private int TIMECART_STATUS_NOTEXIST = 0;
	private int TIMECART_STATUS_NIEUW = 1;
	private int TIMECART_STATUS_INGEDIEND = 2;
	
	/**
	 * Shows the logged-in user name; initData fills it, and a triple click on it opens the debug
	 * window.
	 */
	protected JLabel iUsername;
	protected JCalendarPicker iCalendarPicker;

	/**
	 * The hour table shows its model through iHourTableSorter, so view row numbers must be
	 * converted with the sorter before they are used as model rows.
	 */
	protected JTableForEdit iHourTable;
    /**
     * Each RefreshGlasspane wraps a scroll pane and is the component actually placed in the
     * layout; setRefreshing on it shows or hides the loading spinner over that view.
     */
    protected RefreshGlasspane iHourRefreshGlasspane;
	protected TableSorterForEdit iHourTableSorter;
    protected HourTableModel iHourTableModel;
	
	/**
	 * Starts with an empty tree model; initData installs the ProjectTreeModel once a user is
	 * known.
	 */
	protected JTree iProjectTree;
    protected ProjectTreeModel iProjectTreeModel;
    protected RefreshGlasspane iProjectTreeRefreshGlasspane;
	
    /**
     * Holds the day-totals, project-totals and report cards; cardChanging is registered on it so
     * totals are fetched only when their card is shown.
     */
    protected AnimatedCardLayout iCardLayout;

    protected JTable iDayTotals;
    protected DayTotalsModel iDayTotalsModel;
    protected RefreshGlasspane iDayTotalRefreshGlasspane;

    protected JTable iProjectTotals;
    protected ProjectTotalsModel iProjectTotalsModel;
    protected RefreshGlasspane iProjectTotalsRefreshGlasspane;
    
	protected TemplatesTreeModel iTemplatesTreeModel;
	protected JTree iTemplatesTree;
    protected RefreshGlasspane iTemplatesRefreshGlasspane;
	
	/**
	 * The five icon buttons are enabled or disabled together by updateButtons according to the
	 * week's timecart status, except copy, which is switched on for every status once the status
	 * is known.
	 */
	protected IconButton iAddRowButton;
	protected IconButton iDeleteRowButton;
    protected IconButton iCopyButton;
    protected IconButton iCutButton;
    protected IconButton iPasteButton;
	protected JButton iStoreButton;
	protected JButton iStoreNextButton;
	protected JButton iReloadButton;
	protected JButton iCloseButton;
	protected JButton iReopenButton;
	
    /**
     * Holds short timeframe codes ("1M", "Q", and so on) as items; the renderer shows the label
     * for each code from iReportTimeframeJComboBoxMap, and the selected code is sent with report
     * requests.
     */
    protected JComboBox iReportTimeframeJComboBox;
	
    /**
     * Names under which the cards are added; cardChanging and the loadOnDemand methods look cards
     * up by these same names.
     */
    protected final String CARDNAME_DAYTOTALS = "Daytotals";
    protected final String CARDNAME_PROJECTTOTALS = "Projecttotals";
    protected final String CARDNAME_TEMPLATE = "Template";
    protected final String CARDNAME_REPORT = "Report";
    
    // ##########################################################
	// Gui construction
	// ##########################################################
    
	@Override
	public void initGui()
	{
		// Image resources are read with ImageIO throughout this block; any IOException is turned
		// into a RuntimeException at the end, so a missing icon aborts the whole build of the
		// form.
		try 
		{
			// Progress goes from 0 to 95 in steps as each part is built; initData sends -1 at the
			// end to hide the progress display.
			getFormContext().showProgress(0);
			
			// set main container
			Container lContainer = this;
			lContainer.setLayout(new BorderLayout());
			
			// add background
			Color lBackgroundColor = new JPanel().getBackground();
			// The gradient always runs between the default panel colour and a variant of it: on a
			// dark theme from the colour to a brighter one, otherwise from a darker one to the
			// colour itself, so the panel colour sits at one end in both cases.
			JPanelWithBackground lJPanelWithBackground = new JPanelWithBackground(
					ImageUtils.createGradientImage(
						ColorUtil.isDark(lBackgroundColor)?lBackgroundColor:ColorUtil.darker(lBackgroundColor, .7f), 
						ColorUtil.isDark(lBackgroundColor)?ColorUtil.brighter(lBackgroundColor, .7f):lBackgroundColor, 
						1)
					, 1)
			;
			// From here on components go into the background panel, not into the form itself.
			lContainer.add(lJPanelWithBackground, BorderLayout.CENTER);
			
			// fill lContainer
			lContainer = lJPanelWithBackground;

			// check logged in
			if (getEntryService().getUsername() == null)
			{
				// Without a user the form is only an error label; the method returns early, so
				// every other field stays null, and initData also returns early on a null username
				// so those fields are never touched.
				getFormContext().showProgress(100);
				
				// feedback
				JOptionPane.showMessageDialog(null, "Er is niemand ingelogd.", "Oeps", JOptionPane.ERROR_MESSAGE);
				
				// construct error gui
				JLabel lJLabel = new JLabel("Er is niemand ingelogd.", Color.RED);
				lJLabel.setIcon(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_notLoggedIn128x128.png"))));
				lJLabel.setBorder(new EmptyBorder(30, 30, 30, 30));
				lContainer.add(lJLabel);
				return;
			}
			
            // find the version info
            URL lPomPropertiesURL = ResourceLoader.getResource("META-INF/maven/nl.zenvaro/DH2RIAApplet/pom.properties");
            // Stays null when the Maven pom.properties resource is absent, in which case the
            // version label shows "DEV".
            Properties lPomProperties = null;
            if (log4j.isDebugEnabled()) {log4j.debug("getting pom.properties: " + lPomPropertiesURL);}
            // The stream is opened and closed here only when the resource was found; load reads
            // the key/value pairs before close.
            if (lPomPropertiesURL != null)
            {
                lPomProperties = new Properties();
                InputStream lReleaseInputStream = lPomPropertiesURL.openStream();
                lPomProperties.load(lReleaseInputStream);
                lReleaseInputStream.close();
            }
            if (log4j.isDebugEnabled()) {log4j.debug("release.properties = " + lPomProperties);}
            
			getFormContext().showProgress(10);
			
			// logo
			JLabel lLogo = null;
            // An applet-style parameter may name a logo relative to the base URL; an empty value
            // or the literal text "null" counts as not set.
            String lLogoURLString = getFormContext().getParameter("LogoURL");
            if (lLogoURLString != null && lLogoURLString.length() > 0 && !("null".equals(lLogoURLString)))
            {
				if (log4j.isDebugEnabled()) log4j.debug("LogoURL=" + lLogoURLString);
				// getImage may yield null, which leaves lLogo null so the configured or embedded
				// logo is used instead.
				Image lImage = getFormContext().getImage(new URL(getFormContext().getBaseUrl() + lLogoURLString));
				if (lImage != null)
				{
					lLogo = new JLabel(new ImageIcon(lImage));
				}
            }
            // Fallback chain: configured logo resource name, then the embedded logo.gif when the
            // name is missing or the resource cannot be found.
            if (lLogo == null)
            {
				String lLogoName = getFormContext().getConfigurationProperties().get2(this, "logo");
				if (log4j.isDebugEnabled()) log4j.debug("LogoName=" + lLogoName);

				URL lLogoURL = (lLogoName == null?null:ResourceLoader.getResource(lLogoName));
	            if (lLogoURL == null)
	            {
	            	if (log4j.isDebugEnabled()) log4j.debug("Degrading gracefully to embedded logo");
	            	lLogoURL = ResourceLoader.getResource("logo.gif");
	            }
	            lLogo = new JLabel(new ImageIcon(lLogoURL));
            }
			
            // changepassword button
			IconButton lPasswordButton;
			// The rollover icon is a brightened copy of the normal icon; the same pattern is used
			// for every IconButton below.
			lPasswordButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("window_dialog24x24.png"))));
			lPasswordButton.setRolloverIcon(IconUtils.createBrighterIcon(lPasswordButton.getIcon()));
			lPasswordButton.setToolTipText("Wachtwoord wijzigen");

			// menu panel
			JPanel lMenuPanel = new JPanel();
			lMenuPanel.setOpaque(false);
			lMenuPanel.setLayout(MigLayoutUtils.newMigLayoutFillHor());
			
			// version label
			lMenuPanel.add(
				new JLabel(
						"DH2RIA "
						+ (lPomProperties == null ? "DEV" : lPomProperties.getProperty("version").trim())
						+ "@" + System.getProperty("java.version")
						+ " (c) ZenvaRo"
		            ,Color.BLACK)
				, MigLayoutUtils.newCC().alignX("right").wrap());
			
			// username label
			iUsername = new JLabel("");
			// The menu panel stacks version, user name and password button, each right-aligned,
			// with wrap ending each row.
			lMenuPanel.add(iUsername, MigLayoutUtils.newCC().alignX("right").wrap());
			// The "changePassword" name pairs this button with changePassword_click.
			lMenuPanel.add(SwingEventDispatcher.wrap(lPasswordButton, "changePassword", this), MigLayoutUtils.newCC().alignX("right"));
			

            // a triple click on the username opens the debug window
            iUsername.addMouseListener(new AbstractMouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    System.out.println("debug window");
                    // Only the third click of a fast sequence opens the debug window; single and
                    // double clicks do nothing beyond the print.
                    if (e.getClickCount() == 3)
                    {
                        openDebugWindow();
                    }
                }
            });

            getFormContext().showProgress(20);
			
			// calendar
			if (log4j.isDebugEnabled()) log4j.debug("creating calendar");
			showStatus("creating calendar");
			// The picker uses a Dutch locale and a Dutch reference calendar, so month and day
			// names appear in Dutch.
			iCalendarPicker = new JCalendarPicker();
			iCalendarPicker.setLocale(new Locale("NL"));
			iCalendarPicker.setReferenceCalendar(Calendar.getInstance(new Locale("NL", "NL")));
			// Today with Monday as first day and at least four days in week one, the ISO 8601 week
			// rule; the same rules are applied in getCalendarForRow, and the week number later
			// goes into report URLs.
			Calendar lToday = Calendar.getInstance();
			lToday.setFirstDayOfWeek(Calendar.MONDAY);
			lToday.setMinimalDaysInFirstWeek(4);
			// Clearing the time makes the picked calendar a pure date, so comparing or formatting
			// it for the service does not depend on the time of day the form was opened.
			lToday = CalendarUtil.clearTime(lToday);
			iCalendarPicker.setCalendar(lToday);
            // The "calendar" name pairs the picker's property changes with
            // calendar_propertyChange, which saves or reloads when the picked day changes.
            SwingEventDispatcher.wrap(iCalendarPicker, "calendar", this);
            // The calendar portlet's preferred size is reused below to size the card panel.
            Component lCalendarPortlet = createPortletLookPanel("Dag", JPanelUtils.addMarginAround(iCalendarPicker, 2, 2, 2, 2));

            // The displayed month can change without the picked day changing; the report timeframe
            // labels depend on the displayed month, so they are rebuilt on every such change.
            iCalendarPicker.addPropertyChangeListener("displayedCalendar", new PropertyChangeListener()
            {
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					setReportTimeframeJComboBoxMap();
				}
            });
            
			getFormContext().showProgress(30);

			// hourTable
			if (log4j.isDebugEnabled()) log4j.debug("creating hourTable");
			showStatus("creating hourTable");
            // Model, sorter and table are linked both ways: the sorter wraps the model, the table
            // shows the sorter, and the sorter is then told its table.
            iHourTableModel = new HourTableModel();
            iHourTableSorter = new TableSorterForEdit(iHourTableModel);
			iHourTable = new JTableForEdit(iHourTableSorter);
			iHourTableSorter.setTable(iHourTable);
			iHourTable.setAllowDeleteRows(true);
			iHourTable.setAllowInsertRows(true);
			// An empty row is added automatically for new input; the hour model's addRowAt
			// override marks the data as changed whenever rows are added.
			iHourTable.setAutoAddNewRow(true);
			// Errors thrown while a value is set are not propagated out of the table; the model
			// records them per cell, and setValueAt shows them in a dialog.
			iHourTable.setSwallowSetValueExceptions(true);
            iHourTable.setDragEnabled(true);
            iHourTable.setTransferHandler(new HourTransferHandler());
            iHourTable.setRowsAreResizable(false);
            iHourTable.setUneditableCellsShowAsDisabled(false);
            // The description column gets an editor capped at 250; the description column's
            // setValue also enforces a 250-byte limit, which multi-byte characters reach before
            // 250 characters.
            iHourTable.setColumnEditor(iHourTableModel.findColumnByProperty("description"), new StringEditor(250, true));
            // hours are edited as plain text, so the model converts it (a Dutch "2,5" too)
            iHourTable.setDefaultEditor(Number.class, new javax.swing.DefaultCellEditor(new JTextField()));
            // Adds multi-cell copy, cut and paste to the table; the cut, copy and paste buttons
            // call the same adapter through its static methods.
            new JTableMultipleCellsCopyAdapter(iHourTable);
            
			JTableAutoSizer.install(iHourTable);			
			JScrollPane lHourScrollpane = new JScrollPane(iHourTable);

            // The glasspane wraps the scroll pane, so the glasspane, not the scroll pane, goes
            // into the layout.
            iHourRefreshGlasspane = new RefreshGlasspane(lHourScrollpane); // this glasspane will keep the spinner
            
            // add hourTable buttons
            JPanel lHourButtons = JPanelUtils.createVerticalPanel();
			// The "addRow", "deleteRow", "hoursCut", "hoursCopy" and "hoursPaste" names pair these
			// buttons with the *_click methods of the same prefix further down.
			iAddRowButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_add24x24.png"))));
			iAddRowButton.setRolloverIcon(IconUtils.createBrighterIcon(iAddRowButton.getIcon()));
			iAddRowButton.setToolTipText("Voeg een regel toe");
			lHourButtons.add(SwingEventDispatcher.wrap(iAddRowButton, "addRow", this));
            iDeleteRowButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_delete24x24.png"))));
            iDeleteRowButton.setRolloverIcon(IconUtils.createBrighterIcon(iDeleteRowButton.getIcon()));
            iDeleteRowButton.setToolTipText("Verwijder de geselecteerde regels");
            lHourButtons.add(SwingEventDispatcher.wrap(iDeleteRowButton, "deleteRow", this));
            iCutButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_cut24x24.png"))));
            iCutButton.setRolloverIcon(IconUtils.createBrighterIcon(iCutButton.getIcon()));
            iCutButton.setToolTipText("Knippen");
            lHourButtons.add(SwingEventDispatcher.wrap(iCutButton, "hoursCut", this));
            iCopyButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_copy24x24.png"))));
            iCopyButton.setRolloverIcon(IconUtils.createBrighterIcon(iCopyButton.getIcon()));
            iCopyButton.setToolTipText("Kopi\u00ebren");
            lHourButtons.add(SwingEventDispatcher.wrap(iCopyButton, "hoursCopy", this));
            iPasteButton = new IconButton(new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_paste24x24.png"))));
            iPasteButton.setRolloverIcon(IconUtils.createBrighterIcon(iPasteButton.getIcon()));
            iPasteButton.setToolTipText("Plakken");
            lHourButtons.add(SwingEventDispatcher.wrap(iPasteButton, "hoursPaste", this));

            getFormContext().showProgress(40);
			
			// project tree
			if (log4j.isDebugEnabled()) log4j.debug("creating projectTree");
			showStatus("creating projectTree");
            // Loaded on demand; the real model with a hidden root is only set in initData.
            iProjectTree = new JTree(EmptyTreeModel.get());
			iProjectTree.setRootVisible(false);
			iProjectTree.setShowsRootHandles(true);
			// Single selection keeps getLastSelectedPathComponent meaningful for the add action,
			// the report project and drag export.
			iProjectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            iProjectTree.setDragEnabled(true);
            // Dragging from the project tree exports the selected leaf's project number as text,
            // which the hour table and favourites tree accept on drop.
            iProjectTree.setTransferHandler(new ProjectTransferHandler());
            iProjectTree.setToolTipText("Gebruik het popup menu of de insert toets om items in de favorieten te plaatsen");
			JScrollPane lProjectTreeJScrollpane = new JScrollPane(iProjectTree);
            SwingEventDispatcher.wrap(iProjectTree, "project", this);

			iProjectTreeRefreshGlasspane = new RefreshGlasspane(lProjectTreeJScrollpane); // this glasspane will keep the spinner
            
            // prepare action to add
			Action lProjectTreeAddAction = new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
		            // try to add
					Project lProject = (Project)iProjectTree.getLastSelectedPathComponent();
					// Nothing selected gives a null component and an error dialog instead of
					// adding to the favourites.
					if (lProject == null)
					{
						org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Er is geen project geselecteerd");
						return;
					}
					// Adds the selected project to the favourites via the service; the favourites
					// tree then reloads its children.
					iTemplatesTreeModel.add(lProject.nr);
				}
			};
			// The Insert key and the popup menu item below share one action, so both add to
			// favourites the same way.
			iProjectTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0), "ins");
            iProjectTree.getActionMap().put("ins", lProjectTreeAddAction);
            
            // add explicit add button in popupmenu
			JMenu lProjectTreePopupMenu = new JMenu();
    		JMenuItem lTemplateAddButtonMenuItem = new JMenuItem(
        			"Toevoegen aan favorieten"
        			,new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_add16x16.png")))
        	);
    		lTemplateAddButtonMenuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					lProjectTreeAddAction.actionPerformed(e);
				}
			});
			lProjectTreePopupMenu.add(lTemplateAddButtonMenuItem);
            
			// The tree's standard popup menu is extended with this menu's items.
			StandardComponentPopupMenu.get().setExtendedMenu(iProjectTree, lProjectTreePopupMenu);

			getFormContext().showProgress(50);
			
            // cards
			JPanel lJPanelCards = new JPanel();
			lJPanelCards.setOpaque(false);
			// Cards switch with an animated toss transition lasting 1500 ms; this form listens for
			// card changes to trigger lazy loading of totals.
			iCardLayout = new AnimatedCardLayout(new Transition2DAnimation(new TossTransition2D()));
			iCardLayout.setAnimationDuration(1500);
			iCardLayout.addCardChangeListener(this);
			lJPanelCards.setLayout(iCardLayout);
            // The navigator adds an icon strip to the east of the cards; each card gets a hidden
            // and a brighter visible icon below.
            CardLayoutNavigator lCardLayoutNavigator = new CardLayoutNavigator(lJPanelCards);
            JPanel lJPanelCardsPlusNavigator = lCardLayoutNavigator.wrapInCompoundPanel(BorderLayout.EAST);
            
			getFormContext().showProgress(60);

            if (log4j.isDebugEnabled()) log4j.debug("creating dayTotals");
            showStatus("creating dayTotals");
			iDayTotalsModel = new DayTotalsModel();
            iDayTotals = new JTable(iDayTotalsModel);
            iDayTotals.setShowVerticalLines(false);
            iDayTotals.setShowHorizontalLines(false);
            iDayTotals.setIntercellSpacing(new Dimension(0,0));
            iDayTotals.setTableHeader(null);
            iDayTotals.setUneditableCellsShowAsDisabled(false);
                
            JScrollPane lDayTotalsJScrollPane = new JScrollPane(iDayTotals);
            
            iDayTotalRefreshGlasspane = new RefreshGlasspane(lDayTotalsJScrollPane); // this glasspane will keep the spinner

            // Titled "day totals (after saving)": the totals come from the service, so unsaved
            // edits in the hour table are not included.
            lJPanelCards.add(createPortletLookPanel("Dagtotalen (na opslaan)", iDayTotalRefreshGlasspane), CARDNAME_DAYTOTALS);
            lCardLayoutNavigator.setHiddenIcon(CARDNAME_DAYTOTALS, new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_panel_daytotal.png"))));
            lCardLayoutNavigator.setVisibleIcon(CARDNAME_DAYTOTALS, new ImageIcon(ImageUtils.brighter(ImageUtils.brighter(ImageIO.read(EntryForm.class.getResource("icon_panel_daytotal.png"))))));
            // Clicking a day row moves the calendar picker to that day, which goes through
            // calendar_propertyChange like any other date change.
            iDayTotals.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Ignores intermediate selection events while the mouse is still dragging.
					if (e.getValueIsAdjusting()) return;
					// A negative first index carries no row, so it is skipped.
					if (e.getFirstIndex() < 0) return;
					// The grand-total row and any row beyond the data give null here, so clicking
					// the total only clears the selection.
					Calendar lCalendar = iDayTotalsModel.getCalendarForRow(e.getFirstIndex());
					// Clearing the selection lets the same day row be clicked again later; the
					// valueChanged this fires returns early because no valid day is found or the
					// index is negative.
					iDayTotals.getSelectionModel().clearSelection();
					// Only a real day changes the picker.
					if (lCalendar != null)
					iCalendarPicker.setCalendar(lCalendar);
				}
            	
            });

            getFormContext().showProgress(70);

            if (log4j.isDebugEnabled()) log4j.debug("creating projectTotals");
            showStatus("creating projectTotals");
            iProjectTotalsModel = new ProjectTotalsModel();
            iProjectTotals = new JTable(iProjectTotalsModel);
            iProjectTotals.setShowVerticalLines(false);
            iProjectTotals.setShowHorizontalLines(false);
            iProjectTotals.setIntercellSpacing(new Dimension(0,0));
            iProjectTotals.setTableHeader(null);
            iProjectTotals.setUneditableCellsShowAsDisabled(false);
                
            JScrollPane lProjectTotalsJScrollPane = new JScrollPane(iProjectTotals);

            iProjectTotalsRefreshGlasspane = new RefreshGlasspane(lProjectTotalsJScrollPane); // this glasspane will keep the spinner
            
			lJPanelCards.add(createPortletLookPanel("Projecttotalen (na opslaan)", iProjectTotalsRefreshGlasspane), CARDNAME_PROJECTTOTALS); 
            lCardLayoutNavigator.setHiddenIcon(CARDNAME_PROJECTTOTALS, new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_panel_projecttotal.png"))));
            lCardLayoutNavigator.setVisibleIcon(CARDNAME_PROJECTTOTALS, new ImageIcon(ImageUtils.brighter(ImageIO.read(EntryForm.class.getResource("icon_panel_projecttotal.png")))));
            
            getFormContext().showProgress(80);
			
			if (log4j.isDebugEnabled()) log4j.debug("creating reports");
			showStatus("creating reports");
			JPanel lReportPanel = new JPanel();
			lReportPanel.setLayout(new BorderLayout());
            // The items are codes, not labels; the renderer below translates each code through
            // iReportTimeframeJComboBoxMap.
            iReportTimeframeJComboBox = new JComboBox(new String[] {"1M", "M", "Q", "3M", "H", "6M", "Y", "12M", "A"});
            // Must run after the combo box exists, because the method repaints it; it also ran
            // earlier from the displayed-calendar listener, where it reads the field only after
            // building the labels.
            setReportTimeframeJComboBoxMap(); // put correct values in the box
            // One label is reused for every cell; a code missing from the map gets a null text.
            iReportTimeframeJComboBox.setRenderer(new ListCellRenderer()
            {
    			@Override
    			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    			{
                    // The map is replaced, not edited, by setReportTimeframeJComboBoxMap, so this
                    // lookup always reads a complete set of labels.
                    iJLabel.setText(iReportTimeframeJComboBoxMap.get(value));
    				return iJLabel;
    			}
    			// Instance field of the anonymous renderer, initialised when the renderer is
    			// created, before any cell is painted.
    			JLabel iJLabel = new JLabel("");
            });
            lReportPanel.add(iReportTimeframeJComboBox, BorderLayout.NORTH);

			JPanel lReportIconPanel = new JPanel();
			JScrollPane lReportIconJScrollPane = new JScrollPane(lReportIconPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// The grid layout takes the scroll pane so it can arrange the report icons to the
			// width the scroll pane offers; horizontal scrolling is off.
			DynaGridLayout lDynaGridLayout = new DynaGridLayout(lReportIconJScrollPane);
			lReportIconPanel.setLayout(lDynaGridLayout);
			BufferedImage lReportImage = ImageIO.read(EntryForm.class.getResource("icon_report.png"));
			lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Alle uren", "Dit rapport toont al uw uren binnen de geselecteerde periode, per activiteit & omschrijving", "HoursPerProjectitemDescriptionForCurrentuser") ,"report", this));
			lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Alle uren per week", "Dit rapport toont al uw uren binnen de geselecteerde periode, per week, activiteit & omschrijving", "HoursPerWeekProjectitemDescriptionForCurrentuser") ,"report", this));
			lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Uren binnen een project\nper week", "Dit rapport toont al uw uren voor een specifiek project binnen de geselecteerde periode, per week, activiteit & omschrijving", "HoursPerWeekProjectitemDescriptionForCurrentuserProjecttree/projectnr") ,"report", this));
			lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Uren binnen een project\nper dag", "Dit rapport toont al uw uren voor een specifiek project binnen de geselecteerde periode, per maand, activiteit, dag & omschrijving", "HoursPerMonthProjectitemDayDescriptionForCurrentuserProjecttree/projectnr") ,"report", this));
			
			// determine if the "management rapportage" portlet must be available
			String lManagementRapportage = getFormContext().getConfigurationProperties().get2(this, "managementRapportage");
			if (log4j.isDebugEnabled()) log4j.debug("managementRapportage=" + lManagementRapportage);
			// Project-management reports are added only when the configuration value reads as true
			// in some form after lowercasing; absent or other values leave the two icons out.
			if (lManagementRapportage != null && StringUtil.equalsTrueInSomeForm(lManagementRapportage.toLowerCase()))
			{
				lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Uren binnen een project per dag -\nMaandindeling (Projectmanagement)", "Dit rapport toont per dag alle uren voor een specifiek project die alle medewerkers voor dat project binnen de geselecteerde periode gemaakt hebben", "HoursPerDayProjectitemDescriptionForProjectmanagerProjecttree/projectnr") ,"report", this));
				lReportIconPanel.add(SwingEventDispatcher.wrap(new DesktopIcon(new ImageIcon(lReportImage), "Uren binnen een project per dag -\nWeekindeling (Projectmanagement)", "Dit rapport toont per week alle uren voor een specifiek project die alle medewerkers voor dat project binnen de geselecteerde periode gemaakt hebben", "HoursPerWeekProjectitemDescriptionForProjectmanagerProjecttree/projectnr") ,"report", this));
			}
			lReportPanel.add(lReportIconJScrollPane, BorderLayout.CENTER);

			// add extended popup with other output formats
			for (int i=0; i<lReportIconPanel.getComponentCount(); i++)
			{
				// For each report icon already in the panel, including any management icons just
				// added, an "Open..." submenu offers HTML and PDF output; this loop has to stay
				// after all icons are added.
				final int iFinal = i;
				JMenu lJMenu = new JMenu("Open...");
                lJMenu.setIcon(new ImageIcon(EntryForm.class.getResource("filetype_pdf.png")));
                // Each item carries the icon's action command, such as "…Projecttree/projectnr",
                // and a params map with an output entry that reportPopup_click reads.
                lJMenu.add((Component)SwingEventDispatcher.wrap(new org.welrito.swing.JMenuItem("in HTML", new ImageIcon(EntryForm.class.getResource("filetype_html.png")), ((DesktopIcon)lReportIconPanel.getComponent(iFinal)).getActionCommand()), "reportPopup", this, CollectionUtil.addAll(new HashMap(), "output => html")));
                lJMenu.add((Component)SwingEventDispatcher.wrap(new org.welrito.swing.JMenuItem("in PDF", new ImageIcon(EntryForm.class.getResource("filetype_pdf.png")), ((DesktopIcon)lReportIconPanel.getComponent(iFinal)).getActionCommand()), "reportPopup", this, CollectionUtil.addAll(new HashMap(), "output => pdf")));
				// The menu is attached to the icon's image button, so a right click on the icon
				// shows it.
				StandardComponentPopupMenu.get().setExtendedMenu(((DesktopIcon)lReportIconPanel.getComponent(iFinal)).getImageButton(), lJMenu);
			}
			
            lJPanelCards.add(createPortletLookPanel("Rapporten", lReportPanel), CARDNAME_REPORT);
            lCardLayoutNavigator.setHiddenIcon(CARDNAME_REPORT, new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_panel_reports.png"))));
            lCardLayoutNavigator.setVisibleIcon(CARDNAME_REPORT, new ImageIcon(ImageUtils.brighter(ImageIO.read(EntryForm.class.getResource("icon_panel_reports.png")))));

            getFormContext().showProgress(90);
			
			// template list
			if (log4j.isDebugEnabled()) log4j.debug("creating templateList");
			showStatus("creating templateList");
            // The favourites tree gets its real model in initData, like the project tree.
            iTemplatesTree = new JTree(EmptyTreeModel.get());
			iTemplatesTree.setRootVisible(false);
			iTemplatesTree.setShowsRootHandles(true);
            iTemplatesTree.setToggleClickCount(10); // don't toggle with double click
			iTemplatesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            iTemplatesTree.setDragEnabled(true);
            iTemplatesTree.setTransferHandler(new TemplateTransferHandler());
            iTemplatesTree.setToolTipText("Gebruik het popup menu of de delete toets om items uit de favorieten te halen");
            SwingEventDispatcher.wrap(iTemplatesTree, "template", this);

            JScrollPane lTemplatesJScrollPane = new JScrollPane(iTemplatesTree);
            
            // This glasspane and the project tree's glasspane are shown one at a time by the
            // outlook-bar toggle below.
            iTemplatesRefreshGlasspane = new RefreshGlasspane(lTemplatesJScrollPane); // this glasspane will keep the spinner
            
            // prepare action to delete
			Action lTemplatesTreeDeleteAction = new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
		            // try to delete
					Object lObject = iTemplatesTree.getLastSelectedPathComponent();
					if (lObject == null)
					{
						org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Er is geen project geselecteerd");
						return;
					}
					// Any answer other than Yes, including closing the dialog, keeps the
					// favourite.
					if (JOptionPane.showConfirmDialog(EntryForm.this, "Wilt u dit project uit de favorieten verwijderen?", "Bevestig", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					{
						return;
					}
					// Removal goes through the service and reloads the favourites' children.
					iTemplatesTreeModel.remove(lObject);
				}
			};

            // The Delete key and the popup menu item share the delete action.
            iTemplatesTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), "del");
            iTemplatesTree.getActionMap().put("del", lTemplatesTreeDeleteAction);
            
            // add explicit delete button in popupmenu
			JMenu lTemplateTreePopupMenu = new JMenu();
    		JMenuItem lTemplateDeleteButtonMenuItem = new JMenuItem(
        			"Verwijderen uit favorieten"
        			,new ImageIcon(ImageIO.read(EntryForm.class.getResource("icon_delete16x16.png")))
        	);
    		lTemplateDeleteButtonMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					lTemplatesTreeDeleteAction.actionPerformed(e);
				}
			});
    		lTemplateTreePopupMenu.add(lTemplateDeleteButtonMenuItem);
            
			// Extends the favourites tree's standard popup with the delete item.
			StandardComponentPopupMenu.get().setExtendedMenu(iTemplatesTree, lTemplateTreePopupMenu);

			getFormContext().showProgress(95);
			
            // add buttonPanel
            JPanel lButtonPanel = new DropShadowPanel();
            lButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			
			if (log4j.isDebugEnabled()) log4j.debug("creating buttons");
			showStatus("creating buttons");
			// Both store buttons start disabled because nothing has been edited yet; the hour
			// model enables them on the first change.
			iStoreNextButton = new JButton("Opslaan & morgen");
			iStoreNextButton.setEnabled(false);
			lButtonPanel.add(SwingEventDispatcher.wrap(iStoreNextButton, "storeNext", this));
			iStoreButton = new JButton("Opslaan");
			iStoreButton.setEnabled(false);
			// Throughout the class the "store & next day" button mirrors the store button's
			// enabled state right after it changes.
			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
			lButtonPanel.add(SwingEventDispatcher.wrap(iStoreButton, "store", this));
			iReloadButton = new JButton("Ververs");
			lButtonPanel.add(SwingEventDispatcher.wrap(iReloadButton, "reload", this));
			iCloseButton = new JButton("Week indienen");
			lButtonPanel.add(SwingEventDispatcher.wrap(iCloseButton, "close", this));
			iReopenButton = new JButton("Week terughalen");
			lButtonPanel.add(SwingEventDispatcher.wrap(iReopenButton, "reopen", this));

			//  ===========================================================
			// give the cards the same size as the calendar portlet
			lJPanelCardsPlusNavigator.setPreferredSize(lCalendarPortlet.getPreferredSize());
			
			// switch between panels
			ActionListener lOutlookbarToggleActionListener = new ActionListener()
			{
				// Shared by both header buttons: clicking either flips the favourites panel, and
				// the project panel is set to the opposite state, so exactly one of the two is
				// shown.
				public void actionPerformed(ActionEvent e)
				{
					iTemplatesRefreshGlasspane.setVisible(!iTemplatesRefreshGlasspane.isVisible());
					// Reads the favourites state after it was flipped on the line above, so the
					// project panel always ends up opposite to it.
					iProjectTreeRefreshGlasspane.setVisible(!iTemplatesRefreshGlasspane.isVisible());
					// Remembers "T" for favourites or "P" for projects in the user's preferences
					// for the next start.
					setPreference("TemplatesOrProjects", iTemplatesRefreshGlasspane.isVisible() ? "T" : "P");
				}
			};
            JButton lTemplatesHideOrShow = new JButton("Favorieten");
			lTemplatesHideOrShow.addActionListener(lOutlookbarToggleActionListener);
            JButton lProjectsHideOrShow = new JButton("Alle projecten");
			lProjectsHideOrShow.addActionListener(lOutlookbarToggleActionListener);
			JPanel lProjectsJOutlookBar = new JPanel();
            // hideMode 2 gives a hidden component zero size, so the visible tree takes all the
            // vertical room between the header buttons.
            lProjectsJOutlookBar.setLayout(new MigLayout(new LC().hideMode(2).gridGap("0", "0").insets("0").fillX()));
			CC lCCButton = new CC().growX().pushX().wrap();
			CC lCCComponent = new CC().grow().push().wrap();
			lProjectsJOutlookBar.add(lTemplatesHideOrShow, lCCButton);
			lProjectsJOutlookBar.add(iTemplatesRefreshGlasspane, lCCComponent);
			lProjectsJOutlookBar.add(lProjectsHideOrShow, lCCButton);
			lProjectsJOutlookBar.add(iProjectTreeRefreshGlasspane, lCCComponent);
			// Starts with favourites shown; a stored "P" preference then flips to the project tree
			// through a simulated click, which also writes the preference again.
			iProjectTreeRefreshGlasspane.setVisible(false);
			if ("P".equals(getPreference("TemplatesOrProjects", "T")))
			{
				lProjectsHideOrShow.doClick();
			}
			
			// make logo with shadow
			DropShadowPanel lLogoPanel = new DropShadowPanel();
			lLogoPanel.add(lLogo);

            // ===========================================================
            // put stuff in layout
			// ===========================================================
			// main layout
            lContainer.setLayout(new MigLayout(MigLayoutUtils.newLCDefault().fill().gridGap("10px", "10px"), MigLayoutUtils.newACColumn(), MigLayoutUtils.newACRow()));
            // Main grid: logo and menu on the first row; calendar, cards and the projects panel on
            // the second; the hours table with its buttons on the third; the store buttons on the
            // last row.
            lContainer.add(lLogoPanel, MigLayoutUtils.newCC());
            lContainer.add(lMenuPanel, MigLayoutUtils.newCC().spanX(2).alignX("right").grow().pushX());
            MigLayoutUtils.wrap(lContainer);
    		lContainer.add(lCalendarPortlet, MigLayoutUtils.newCC().alignY("top"));
            lContainer.add(lJPanelCardsPlusNavigator, MigLayoutUtils.newCC().grow());

            // the RefreshGlasspane of lProjectsJOutlookBar becomes too small... grow it so it will take any room available
            lContainer.add(createPortletLookPanel("Projecten", lProjectsJOutlookBar), MigLayoutUtils.newCC().grow().spanY(3).width("33%").maxWidth("33%"));
            MigLayoutUtils.wrap(lContainer);
            // The hour buttons sit to the east of the hours portlet; pushY gives this row the
            // spare height.
            lContainer.add(JPanelUtils.addToEast(createPortletLookPanel("Uren", iHourRefreshGlasspane), lHourButtons, false), MigLayoutUtils.newCC().spanX(2).grow().pushY());
            MigLayoutUtils.wrap(lContainer);
            lContainer.add(lButtonPanel, MigLayoutUtils.newCC().spanX(2));
            
		} 
        catch (IOException e) 
        {
			// Wraps the checked IOException from image and resource reads so initGui keeps a
			// signature without checked exceptions.
			throw new RuntimeException(e);
		}
	}
    
    // ##########################################################
 	// initialize
 	// ##########################################################

 	@Override
	public void initData()
	{
		// Returns before touching any field when no user is logged in, because initGui then built
		// only the error label.
		String lUsername = getEntryService().getUsername();
		if (lUsername == null) return;
		iUsername.setText(lUsername);

	    // force load
		if (log4j.isDebugEnabled()) log4j.debug("initial load");
        // The tree models are created only now, after the form is fully built and a user is known,
        // so their lazy loads run against a logged-in service.
        iProjectTreeModel = new ProjectTreeModel();
        iProjectTree.setModel(iProjectTreeModel);
        
        iTemplatesTreeModel = new TemplatesTreeModel();
        iTemplatesTree.setModel(iTemplatesTreeModel);
        // Asks the favourites tree to expand a path below its root.
        iTemplatesTree.expandPath(new TreePath(new Object[] {iTemplatesTreeModel.getRoot(), "default"}));
        
        // Loads the hour table, totals and buttons for the date preset in initGui.
        load();

		// hide waitFrames
		getFormContext().showProgress(-1);
	}
	
    // ##########################################################
	// interaction
	// ##########################################################
	
	private void load()
	{
		// Single refresh point used after init, date changes, store, reload, submit and reopen.
		if (log4j.isDebugEnabled()) log4j.debug("load");
		// Reloads the hours of the picked day asynchronously; the table is cleared first.
		iHourTableModel.load();
		// Totals only reset and refetch if their card is visible; hidden cards load when they
		// become visible through cardChanging.
		iDayTotalsModel.loadOnDemand();
        iProjectTotalsModel.loadOnDemand();
        // Editing stays disabled until the week's timecart status has been fetched.
        updateButtons();
	}

	// ##########################################################
	// utilities
	// ##########################################################
	
	private JPanel createPortletLookPanel(String title, JComponent component)
	{
		// A throwaway text field supplies the look-and-feel's text colours: its background becomes
		// the title's text colour and its foreground the portlet's header colour.
		JTextField lJTextField = new JTextField();
		return JPanelUtils.createPortletLookPanel(new JLabel(title.toUpperCase(), lJTextField.getBackground()), lJTextField.getForeground(), component);
	}

	// ##########################################################
	// calendar
	// ##########################################################

	public void calendar_propertyChange(PropertyChangeEvent e, Map params)
    {
		// Reacts only to "calendar" property changes, and not while the old date is being put back
		// after a failed save.
		if ("calendar".equals(e.getPropertyName()) && !iCalendarRestoring)
		{
			if (log4j.isDebugEnabled()) log4j.debug("calendar changed " + CalendarUtil.quickFormatCalendar((Calendar)e.getNewValue()));
			// The enabled store button means there are unsaved edits for the day being left.
			if (iStoreButton.isEnabled())
			{
				// Any answer except an explicit No saves, so closing the dialog also saves.
				if (JOptionPane.showConfirmDialog(this, "Gegevens zijn veranderd, opslaan?", "Opslaan", JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION)
				{
					// store old date; when that is refused, the old day is put back and the new one not loaded
					if (!iHourTableModel.save((Calendar)e.getOldValue()))
					{
						// The flag stops the setCalendar below from re-entering this handler and
						// asking about saving again.
						iCalendarRestoring = true;
						iCalendarPicker.setCalendar((Calendar)e.getOldValue());
						iCalendarRestoring = false;
						return;
					}
				}
			}
			// Reached after a successful save, after a No answer, or when nothing had changed.
			load();
		}
    }
	/**
	 * Only set around the restoring setCalendar call in calendar_propertyChange.
	 */
	private boolean iCalendarRestoring = false;

	// ##########################################################
	// hourTable
	// ##########################################################
	
	private class HourTableModel extends BeanTableModelForEdit<Hour>
	{
        /**
         * Table model over Hour wrappers; besides editing it tracks unsaved changes through the
         * store buttons, shows the day total in the amount column header and loads and saves the
         * day's hours through EntryService.
         */
        private static final long serialVersionUID = 1L;

		public HourTableModel()
		{
			// Columns by position: 0 project number, 1 project name (read-only), 2 amount, 3
			// description; updateDayTotal, setValueAt and the edit after inserting a project refer
			// to column 2 as the amount.
			super(
					Hour.class
					,new TableColumn[] {
								new TableColumn("projectnr",  true, "Project"),
								new TableColumn("projectDescription",  false, "Naam"),
								new TableColumn("amount",  true, "Uren"),
								new TableColumn("description", true, "Omschrijving") {
									// getBytes uses the platform's default charset, so the byte
									// count, and with it the limit, follows that charset.
									@Override
									public Object setValue(Object value)
									{
										// the limit is in bytes, not in characters
										if (value != null && ((String)value).getBytes().length > 250)
										{
											// Thrown back into the base model; the table swallows
											// set-value exceptions, and the hour model's
											// setValueAt then shows the stored error message.
											throw new IllegalArgumentException("Maximale lengte is 250 bytes");
										}
										return super.setValue(value);
									}
								}
					}
			);		
		}

        @Override
        protected Hour createNewBean()
		{
        	// Rows created by the table for manual input are empty hours: number 0, project 0,
        	// amount 0.0, empty description.
        	Hour lHour = new Hour();

        	if (log4j.isDebugEnabled()) log4j.debug("new Hour instance "+ lHour);
			return lHour;
		}
        
        /**
         * Takes a model row index, not a view row, so callers convert sorted table rows first.
         */
        private Hour getHourAtRow(int rowidx)
        {
            return getBeanForRow(rowidx);
        }
        
        // good practice is only on edit thread. But if we're going to copy and paste, we need to be reentrant
        public void insertOrUpdateHourWithProjectnr(final long projectnr)
        {
        	// Project 0 stands for "no project" in an empty row, so it cannot be booked.
        	if (projectnr == 0)
			{
				throw new IllegalArgumentException("Op dit project kan natuurlijk niet geboekt worden.");
			}

    		// stop editing before the rows are changed
            iHourTable.stopEdit();
            
            // get (selected) row, as a row of this model: the table shows it through the sorter
            int lIdx = iHourTableSorter.convertRowIndexToModel(iHourTable.getSelectedRow());
            // A new row is appended when nothing usable is selected, the selected row already has
            // a project, or a lookup is still pending for it; dropping "12,34" fills the selected
            // empty row with 12 and, because that row is now pending, appends a new row for 34.
            if (lIdx < 0 || getHourAtRow(lIdx).getProjectnr() != 0 || getHourAtRow(lIdx).isPending()) // last condition - the row that we want to write to may already be going async
            {
                // add new one if not yet there
                final Hour lHour = new Hour();
                if (log4j.isDebugEnabled()) log4j.debug("new Hour instance "+ lHour);
                // The add override fires the insert, enables the store buttons and refreshes the
                // header total.
                add(lHour);
                // The new hour is the last model row.
                lIdx = getRowCount() - 1;
            }
            // Final copies let the worker runnable refer to the row and its index.
            final Hour lHourFinal = getHourAtRow(lIdx);
            final int lIdxFinal = lIdx;

            // clean out errors
            clearErrorMessageAt(lIdxFinal, 0);

            // Pending blocks save, which refuses while the worker thread is busy, and makes later
            // inserts choose a new row; the "..." name shows a lookup is running.
            lHourFinal.setPending(true);
            // Fires a property change, so the name cell shows the placeholder until the lookup
            // sets the real name or an error text.
            lHourFinal.setProjectDescription("...");

			// execute other thread 
            iWorkerThread.add(
				"Ophalen projectgegevens " + projectnr, 
				new Runnable()
				{ 
					public void run()
					{
						if (log4j.isDebugEnabled()) log4j.debug("Updating row " + lIdxFinal);
						try
						{
							// Runs off the event thread; setProjectnr checks that the project
							// exists and is bookable on the picked day, then sets the number and
							// the project name.
							lHourFinal.setProjectnr(projectnr);
						}
						catch (IllegalArgumentException e)
						{
							// On a rejected project the row keeps project 0, shows the message as
							// its name and gets an error mark on the project cell.
							org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, e.getMessage());
							lHourFinal.setProjectDescription(e.getMessage());
							setErrorMessageAt(lIdxFinal, 0, e.getMessage());
							// update cell just in case
			                iHourTableModel.fireTableCellUpdatedInvokeLater(lIdxFinal, 0);
							return;
						}
						finally
						{
							// Runs on success and failure, so each increment made before queuing
							// is matched by one decrement.
							lHourFinal.setPending(false);
						}
					}
				}
			);
            // Puts the cursor in the amount cell of the row so hours can be typed right away; the
            // model row is converted back to a view row through the sorter.
            iHourTable.editCellAt(iHourTableSorter.convertRowIndexToView(lIdx), 2);
            // A second attempt when the first editCellAt did not start editing.
            if (!iHourTable.isEditing())
            {
                iHourTable.editCellAt(iHourTableSorter.convertRowIndexToView(lIdx), 2);
            }           
        }
        
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
			// Text from editors and pastes is converted to the column's type, so a Number column
			// receives a number parsed from the typed text.
			if (value instanceof String)
			{
				value = StringUtil.convertStringToStandardTypes((String)value, getColumnClass(columnIndex));
			}
			
			// A value that could not be converted is dropped and the cell keeps its old value.
			if (value == null)
			{
				return;
			}
			
        	// The base model records an error message per cell instead of throwing, because the
        	// table swallows set-value exceptions.
        	super.setValueAt(value, rowIndex, columnIndex);
			// A failed set shows its message and leaves the store state untouched.
			if (super.getErrorMessageAt(rowIndex, columnIndex) != null)
			{
				JOptionPane.showMessageDialog(EntryForm.this, super.getErrorMessageAt(rowIndex, columnIndex), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
            
            // Null during construction or loading before the buttons exist.
            if (iStoreButton != null) 
            {
            	iStoreButton.setEnabled(true);
    			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
    			// Submitting or reopening requires the day to be saved first, so both are off
    			// while there are unsaved edits; updateButtons turns them on again after the next
    			// load.
    			iCloseButton.setEnabled(false);
    			iReopenButton.setEnabled(false);
            }
            // Only amount edits change the day total in the header.
            if (columnIndex == 2) // amount
            {
                updateDayTotal();
            }
        }
        
        /**
         * Used by the table's auto-added rows, the add button and addNew; adding an empty row
         * counts as a change.
         */
        @Override
        public int addRowAt(int idx)
        {
			// code just like above!!
        	idx = super.addRowAt(idx);
            // The load path calls this for its empty first row and disables the store buttons
            // again afterwards.
            if (iStoreButton != null) 
            {
            	iStoreButton.setEnabled(true);
    			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
            }
            return idx;
        }
        
        /**
         * Appends without going through addRowAt, used by insertOrUpdateHourWithProjectnr.
         */
        public void add(Hour hour)
        {
			// code just like above!!
            super.getData().add(hour);
            // The new row is the last one, so only that index is reported as inserted.
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
            if (iStoreButton != null) 
            {
                iStoreButton.setEnabled(true);
    			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
            }
            updateDayTotal();
        }
        
        /**
         * Deleting rows counts as a change and lowers the total.
         */
        @Override
        public void deleteRowAt(int idx)
        {
			// code just like above!!
            super.deleteRowAt(idx);
            if (iStoreButton != null) 
            {
                iStoreButton.setEnabled(true);
    			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
            }
            updateDayTotal();
        }
        
        /**
         * Only the amount header is dynamic; other headers come from the column definitions.
         */
        @Override
        public String getColumnName(int idx)
        {
            if (idx != 2)
            {
                return super.getColumnName(idx);
            }
            else
            {
                // Header example: amounts 2.5 and 3 give "Uren (5.5)", or "Uren (5,5)" when the
                // default locale uses a decimal comma.
                return super.getColumnName(idx) + " (" + NumberFormat.getInstance().format(calculateDayTotal()) + ")";
            }
        }

        /**
         * Sums the amounts of every model row, unsaved edits included, unlike the totals cards
         * which use saved data.
         */
        public double calculateDayTotal()
        {
            double lTotal = 0;
            for (int i=0; i<super.getData().size(); i++)
            {
                lTotal += getBeanForRow(i).getAmount();
            }
            return lTotal;
        }

        /**
         * Writes the new header text into the view column, which may have been moved, then
         * repaints the header because the column model does not repaint it for a value change.
         */
        public void updateDayTotal()
        {
            int columnIndex = 2; // the Amount
            // Column 2 in model order is converted to its current view position before the header
            // is changed.
            iHourTable.getColumnModel().getColumn(iHourTable.convertColumnIndexToView(columnIndex)).setHeaderValue(getColumnName(columnIndex));
            iHourTable.getTableHeader().repaint();
        }
        
        /**
         * Returns the bean of the row just appended at the end.
         */
        public Hour addNew()
        {
            addRowAt(getRowCount());
            return super.getBeanForRow(getRowCount() - 1);
        }

        /**
         * Saves under the picker's current date.
         */
        public boolean save()
		{
			return save(iCalendarPicker.getCalendar());
		}

        /**
         * Takes the date explicitly so calendar_propertyChange can save the hours under the day
         * being left.
         */
        public boolean save(Calendar calendar)
		{
			// Returns false without saving while project lookups or a load are queued or running;
			// callers stop then, and calendar_propertyChange puts the old date back.
			if (iWorkerThread.isBusy())
			{
				org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Er zijn nog achtergrond processen bezig:\n" + iWorkerThread.getActivityDescription("- "));
				return false;
			}

			// Editing is stopped, so the value still in the editor is stored too.
			iHourTable.stopEdit();
			// The service receives its own Hour objects in model row order, empty rows included.
			nl.zenvaro.dh.service.entry.Hour[] lHours = new nl.zenvaro.dh.service.entry.Hour[super.getData().size()];
			for (int i=0; i<super.getData().size(); i++)
			{
				lHours[i] = super.getBeanForRow(i).iHour;
			}
			// The date goes to the service as the string form CalendarUtil produces.
			String lDateStr = CalendarUtil.quickFormatCalendar(calendar);
			if (log4j.isDebugEnabled()) log4j.debug("Save for " + lDateStr);
			// After this call the data counts as saved, so the store buttons go off and the method
			// reports success.
			getEntryService().setHours(lDateStr, lHours);
            iStoreButton.setEnabled(false);
			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
			return true;
		}
        
        /**
         * Loads the picker's current date.
         */
        public void load()
		{
        	load(iCalendarPicker.getCalendar());
		}
        
        /**
         * Clears the table at once and fills it later on the event thread; the spinner covers the
         * table meanwhile.
         */
        public void load(Calendar calendar)
		{
            if (log4j.isDebugEnabled()) log4j.debug("hour table load " + CalendarUtil.quickFormatCalendar(calendar));
			// Removes the previous day's rows so they never mix with the new ones.
			clear(); // first load --> remove possible old stuff
            iStoreButton.setEnabled(false);
			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
			// Switched off in the finally block of the event-thread runnable, whether the fill
			// succeeds or throws.
			iHourRefreshGlasspane.setRefreshing(true);
	
			// load other thread
	        final Calendar lCalendar = calendar;
            // Runs on the hour worker thread, the same queue as project lookups, so save sees it
            // as busy while a load is still running.
            iWorkerThread.add(
        		"Uurgegevens ophalen voor " + CalendarUtil.quickFormatCalendar(lCalendar), 
        		new Runnable(){ 
        			public void run()
					{
        				// load async
                        String lDateStr = CalendarUtil.quickFormatCalendar((lCalendar));
						if (log4j.isDebugEnabled()) log4j.debug("Load for " + lDateStr);
                        // Fetched off the event thread; only the fill of the model happens on it.
                        final nl.zenvaro.dh.service.entry.Hour[] lHours = getEntryService().getHours(lDateStr);

						if (log4j.isDebugEnabled()) log4j.debug("hour table loaded from server, count=" + lHours.length);

						// let the EDT process this
						org.welrito.swing.SwingUtilities.invokeLater(new Runnable()
						{ 
							public void run()
							{ 
								try
								{
			                        // persist
									for (int i=0; i<lHours.length; i++)
									{
										// Adds to the base data directly to avoid the add
										// override, which would mark the loaded day as changed;
										// each service hour gets a wrapper that looks up its
										// project name.
										HourTableModel.super.getData().add(new Hour(lHours[i]));
									}
									fireTableDataChanged();
									
			                        // A day without hours gets one empty row for input.
			                        if (getRowCount() == 0)
			                        {
			                            addRowAt(0);
			                        }
			                        updateDayTotal();
			                        // Undoes the enable done by addRowAt for the empty row, so a
			                        // freshly loaded day counts as unchanged.
			                        iStoreButton.setEnabled(false);
			            			iStoreNextButton.setEnabled(iStoreButton.isEnabled());
			                        JTableHelper.setOptimalColumnWidth(iHourTable);
								}
								finally
								{
		                        	// Runs even when filling the table throws, so the spinner
		                        	// never stays on.
		                        	iHourRefreshGlasspane.setRefreshing(false);
								}
	                        }
						});
                	}
        		}
            );
        }

		// this worker thread will execute task one at a time
		private WorkerThread iWorkerThread = WorkerThread.createAndStart("HourWorkerThread", true);
	}
	
	/**
	 * Bean wrapper around the service's Hour for the table: getters and setters by property name,
	 * change events for each, a project name not held by the service object and a pending counter
	 * for running lookups.
	 */
	public class Hour 
	implements PropertyChangeProvider
	{
		/**
		 * The wrapped service object; save sends these objects to the service, so changes here are
		 * what gets stored.
		 */
		nl.zenvaro.dh.service.entry.Hour iHour = null; 

        public static final String PROPERTY_NR = "nr";
        public static final String PROPERTY_AMOUNT = "amount";
        public static final String PROPERTY_DESCRIPTION = "description";
        public static final String PROPERTY_PROJECTNR = "projectnr";
        /**
         * Kept only in the wrapper; it is filled from the project-name cache and never sent to the
         * service.
         */
        String iProjectDescription;
        public static final String PROPERTY_PROJECTDESCRIPTION = "projectDescription";

		/**
		 * An empty hour: number 0, project 0, amount 0.0 and an empty description.
		 */
		public Hour()
		{
			// Project 0 is the "no project" value that insertOrUpdateHourWithProjectnr treats as
			// free to fill.
			iHour = new nl.zenvaro.dh.service.entry.Hour(0, 0, 0.0d, "");
		}
		/**
		 * Wraps a loaded hour and fills its project name; the lookup goes through getProjectName,
		 * so repeated projects ask the service only once.
		 */
		public Hour(nl.zenvaro.dh.service.entry.Hour hour)
		{
			iHour = hour;
			// For a project the service does not know, the name is null.
			setProjectDescription(getProjectName(hour.projectnr));
		}
        
        public long getNr()
        {
			return iHour.nr;
        }
        /**
         * Every setter stores the new value first and then fires the old and new value, so
         * listeners read the updated bean.
         */
        public void setNr(long v)
        {
			long lValue = iHour.nr;
			iHour.nr = v;
			pcs.firePropertyChange(PROPERTY_NR, lValue, v);
        }

        public double getAmount()
        {
			return iHour.amount;
        }
        public void setAmount(double v)
        {
			double lValue = iHour.amount;
			iHour.amount = v;
			pcs.firePropertyChange(PROPERTY_AMOUNT, lValue, v);
        }

        public String getDescription()
        {
			return iHour.description;
        }
        public void setDescription(String v)
        {
			String lValue = iHour.description;
			iHour.description = v;
			pcs.firePropertyChange(PROPERTY_DESCRIPTION, lValue, v);
        }

        /**
         * Validates before changing anything: a rejected number throws and the hour keeps its old
         * project and name.
         */
        public void setProjectnr(long projectnr)
        {
        	String lName = "";
        	// the project must exist
        	if (projectnr != 0)
        	{
        		// A null name from the cache or service means the project does not exist.
        		lName = getProjectName(projectnr);
        		// Project 0 skips both checks and clears the name to an empty string.
        		if (lName == null)
        		{
        			throw new IllegalArgumentException("Project " + projectnr + " bestaat niet");
        		}
        	}

        	// booking must be allowed
        	if (projectnr != 0 && !getEntryService().isBookable(projectnr, CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar())))
        	{
				throw new IllegalArgumentException("Boeken niet toegestaan op " + projectnr + " - " + getProjectName(projectnr));
        	}
        	
			// Reached only when the project exists and the service allows booking on the picked
			// day.
			long lTmp = iHour.projectnr;
			iHour.projectnr = projectnr; 
			pcs.firePropertyChange(PROPERTY_PROJECTNR, new Long(lTmp), new Long(projectnr));
			setProjectDescription(lName);
        }
        public long getProjectnr()
        {
			return iHour.projectnr;
        }

        /**
         * Fires its own change so the name column updates independently of the project number.
         */
        public void setProjectDescription(String v)
        {
			String lTmp = iProjectDescription;
			iProjectDescription = v;
			pcs.firePropertyChange(PROPERTY_PROJECTDESCRIPTION, lTmp, v);
        }
        public String getProjectDescription()
        {
			return iProjectDescription;
        }

        /**
         * Counts rather than flags: each setPending(true) needs one setPending(false), so two
         * overlapping lookups keep the row pending until both end.
         */
        public void setPending(boolean value)
        {
        	if (value)
        	{
            	iPending.incrementAndGet();
        	}
        	else
        	{
            	iPending.decrementAndGet();
        	}
        }
        /**
         * True while at least one lookup started for this row has not finished.
         */
        public boolean isPending()
        {
        	return iPending.get() > 0;
        }
        /**
         * Atomic because the counter goes up on the event thread and down on the worker thread.
         */
        private AtomicInteger iPending = new AtomicInteger();
		
		
		// utility
		
        private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		/**
		 * Listener registration delegates to the bean's PropertyChangeSupport, through which the
		 * table model can follow changes.
		 */
		public void addPropertyChangeListener(PropertyChangeListener pcl)
		{
			pcs.addPropertyChangeListener(pcl);
		}
		public void addPropertyChangeListener(String id, PropertyChangeListener pcl)
		{
			pcs.addPropertyChangeListener(id, pcl);
		}
		public void removePropertyChangeListener(PropertyChangeListener pcl)
		{
			pcs.removePropertyChangeListener(pcl);
		}
		public void removePropertyChangeListener(String id, PropertyChangeListener pcl)
		{
			pcs.removePropertyChangeListener(id, pcl);
		}
		public PropertyChangeListener[] getPropertyChangeListeners()
		{
			return pcs.getPropertyChangeListeners();
		}
		public PropertyChangeListener[] getPropertyChangeListeners(String propertyName)
		{
			return pcs.getPropertyChangeListeners(propertyName);
		}

		/**
		 * Adds the project name to Object's default text for debug logging.
		 */
		@Override
		public String toString()
		{
			return super.toString() + ", projectDescription=" + iProjectDescription;
		}
	}

	/**
	 * Makes the hour table a drop target for comma-separated project numbers dragged from either
	 * tree.
	 */
	public class HourTransferHandler extends StringTransferHandler
	{
        private static final long serialVersionUID = 1L;

		/**
		 * Only copying is offered as a drag source action.
		 */
		@Override
		public int getSourceActions(JComponent c)
		{
		    return COPY;
		}
        
        /**
         * Returns null in both branches, so no string is exported from the table.
         */
        protected String exportString(JComponent c)
        {
            JTable lJTable = (JTable)c;
			int lIdx = lJTable.getSelectedRow();
			if (lIdx < 0) return null;
			return null;
        }
    
        // importing allowed
        protected boolean isDropTarget()
        {
            return true;
        }
        /**
         * Each number in the dropped text books a project as if it were double-clicked in a tree.
         */
        protected void importString(JComponent c, String text)
        {
        	// A drop on a table that does not allow inserting rows is ignored.
        	if (!iHourTable.checkAllowInsertRows()) {return;} 
        	if (log4j.isDebugEnabled()) log4j.debug("dragDrop on table " + text);
            
            // convert text to list of projectnrs
            String[] lProjectNrs = StringUtil.tokenizeDelimitedToArray(text, ",");
        	// "12,34" gives two numbers; each is handled on its own, so a rejected first one does
        	// not stop the second.
        	for (int i=0; i<lProjectNrs.length; i++)
        	{
				// parseLong throws NumberFormatException for text that is not a number.
				long lProjectNr = Long.parseLong(lProjectNrs[i]);

				// insert or update row
				try 
				{
					// Throws IllegalArgumentException for project 0; rejections found later by the
					// worker thread appear as the row's error instead.
					iHourTableModel.insertOrUpdateHourWithProjectnr(lProjectNr);
				} 
				catch (IllegalArgumentException e2) 
				{
					JOptionPane.showMessageDialog(EntryForm.this, e2.getMessage(), "OOPS", JOptionPane.ERROR_MESSAGE);
				}
			}
        }
	}
	
	// ##########################################################
	// cards
	// ##########################################################

	public void cardChanging(CardChangeEvent e)
	{
		// The card that is becoming visible is named through the layout's component-to-name
		// lookup.
		String lNowVisibleName = e.getLayout().getName(e.getNowVisibleComponent());
		if (log4j.isDebugEnabled()) log4j.debug("becoming visible: " + lNowVisibleName);
		// Each totals model loads only when loadOnDemand has flagged it, so switching back and
		// forth does not refetch.
		if (CARDNAME_DAYTOTALS.equals(lNowVisibleName)) iDayTotalsModel.load();
		if (CARDNAME_PROJECTTOTALS.equals(lNowVisibleName)) iProjectTotalsModel.load();
	}

	/**
	 * Nothing to do after the animation ends; loading starts already in cardChanging.
	 */
	public void cardChanged(CardChangeEvent e)
	{
	}
	
	
	// ##########################################################
	// dayTotal
	// ##########################################################
	
	class DayTotalsModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Shared empty map, shown while a load is pending so the table has only the grand-total
		 * row.
		 */
		final SortedMap<String, Double> iEmptyTotals = new TreeMap<String, Double>();
        /**
         * Replaced whole by the worker thread with the service's map, keyed by the date strings of
         * the days.
         */
        SortedMap<String, Double> iTotals = iEmptyTotals;
        /**
         * Set by loadOnDemand and cleared by load, so one reset yields at most one fetch.
         */
        boolean iRequiresLoad = true;

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		/**
		 * Column 0 is a day name or "(Totaal)", column 1 the hours.
		 */
		@Override
		public int getRowCount()
		{
			// Example: totals for 3 days give 4 rows; an empty map gives just the total row.
			return iTotals.size() + 1; // one more for the grand total
		}

		@Override
		public Class getColumnClass(int columnIndex)
		{
			if (columnIndex == 1) return Double.class;
			return super.getColumnClass(columnIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			// The extra last row sums every day; 8.0 and 7.5 give a total of 15.5.
			if (rowIndex == iTotals.size()) // grand total
			{
				if (columnIndex == 0) return "(Totaal)";
				if (columnIndex == 1) 
				{
					double lTotal = 0d;
					for (int i=0; i<iTotals.size(); i++)
					{
						// toArray is rebuilt for every element, which is quadratic in the number
						// of days, only a few per week.
						lTotal += (Double)iTotals.values().toArray()[i];
					}
					return new Double(lTotal);
				}
			}

			if (columnIndex == 0)
			{
                // The key string is parsed back into a calendar to show its weekday.
                Calendar lCalendar = CalendarUtil.quickParseGregorianCalendar((String)iTotals.keySet().toArray()[rowIndex]);
                // EEEE formats the full weekday name in the default locale; the leading space
                // indents it in the headerless table.
                return " " + new SimpleDateFormat("EEEE").format(lCalendar.getTime());
			}
			return iTotals.values().toArray()[rowIndex];
		}
		
        // get the calendar for a row
        public Calendar getCalendarForRow(int rowIndex)
        {
            // Keys are in the sorted order of the map, the same order the rows are shown in.
            Object[] lCalendars = iTotals.keySet().toArray();
            // Null for an empty map or the grand-total row, which the selection listener uses to
            // ignore the click.
            if (lCalendars.length == 0 || rowIndex >= lCalendars.length)
            {
                return null;
            }
            else
            {
                // with the form's week rules (Monday first, at least four days in week 1), not the default locale's
                Calendar lCalendar = CalendarUtil.quickParseGregorianCalendar((String)lCalendars[rowIndex]);
                lCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                lCalendar.setMinimalDaysInFirstWeek(4);
                return lCalendar;
            }
        }

        // load only if the card is visible
        public void loadOnDemand()
        {
            // Resets the totals after every hour load; a visible card refetches now, a hidden one
            // waits for cardChanging.
            if (log4j.isDebugEnabled()) log4j.debug("daytotals loadOnDemand");
            
            // when the card is already shown, the totals need to be reloaded
            iTotals = iEmptyTotals;
            // Marks the data stale even if a previous load had already run.
            iRequiresLoad = true;
            
            // visualize pending load
            fireTableDataChanged();
            // The spinner stays on a hidden card until it is shown and loaded.
            iDayTotalRefreshGlasspane.setRefreshing(true);

            // if visible, load immediately
            Component lComponent = iCardLayout.getComponent(CARDNAME_DAYTOTALS);
            // The card component is found by name in the animated card layout.
            if (lComponent.isVisible())
            {
                load();
            }
        }
        
        /**
         * Fetches only when flagged; the flag is cleared before the fetch is queued so a second
         * call in between does nothing.
         */
        public void load()
        {
            // Covers both the cardChanging call for an already loaded card and a repeated
            // loadOnDemand call while the card is visible.
            if (!iRequiresLoad) return;
            
            // load
            if (log4j.isDebugEnabled()) log4j.debug("daytotals load");
            iRequiresLoad = false;

            // load in other thread
            iWorkerThread.add(
        		"Dagtotalen ophalen voor " + CalendarUtil.quickFormatCalendar((iCalendarPicker.getCalendar())), 
        		new Runnable()
                {
                    public void run()
                    {
                        // The date is read when the task runs, not when it was queued, so the
                        // totals follow the picker even if it changed in between.
                        String lDateStr = CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar());

                        // load async
                    	if (log4j.isDebugEnabled()) log4j.debug("DayTotalsModel loading data for " + lDateStr);
        				// The map is swapped off the event thread; the table is told about it on
        				// the event thread below.
        				iTotals = getEntryService().getDayTotals(lDateStr);
        				
        				// let the EDT process this
        				org.welrito.swing.SwingUtilities.invokeLater(new Runnable()
        				{ 
        					public void run()
        					{ 
		                    	// Spinner off and table refreshed together, then column widths
		                    	// fitted to the new texts.
		                    	iDayTotalRefreshGlasspane.setRefreshing(false);
		                        fireTableDataChanged();
		                        JTableHelper.setOptimalColumnWidth(iDayTotals);
        					}
        				});
        			}
	        });
        }
        
		// this worker thread will execute task one at a time
		private WorkerThread iWorkerThread = WorkerThread.createAndStart("DayTotalsWorkerThread", true);
	}
	

	// ##########################################################
	// projectTotal
	// ##########################################################
	
	class ProjectTotalsModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Insertion-ordered map keyed by project number, so rows keep the order the service
		 * returned.
		 */
		final LinkedHashMap<Integer, Double> iEmptyTotals = new LinkedHashMap<Integer, Double>();
		/**
		 * Swapped whole by loadOnDemand and by the worker thread, like the day totals.
		 */
		LinkedHashMap<Integer, Double> iTotals = iEmptyTotals;
        boolean iRequiresLoad = true;

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public int getRowCount()
		{
			return iTotals.size() + 1; // one more for the grand total
		}

		@Override
		public Class getColumnClass(int columnIndex)
		{
			if (columnIndex == 1) return Double.class;
			return super.getColumnClass(columnIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// The grand-total row works as in the day totals: one extra last row with the sum.
			if (rowIndex == iTotals.size()) // grand total
			{
				if (columnIndex == 0) return "(Totaal)";
				if (columnIndex == 1) 
				{
					double lTotal = 0d;
					for (int i=0; i<iTotals.size(); i++)
					{
						lTotal += (Double)iTotals.values().toArray()[i];
					}
					return new Double(lTotal);
				}
			}

			if (columnIndex == 0)
			{
				// Keys are Integer here, widened to long for the project-name lookup.
				long lProjectnr = ((Integer)iTotals.keySet().toArray()[rowIndex]).longValue();
				// Shows "number: name", for example "12: " followed by the cached project name,
				// which may be "null" for an unknown project.
				return "" + iTotals.keySet().toArray()[rowIndex] + ": " + getProjectName(lProjectnr);
			}
			return iTotals.values().toArray()[rowIndex];
		}
		
        // load only if the card is visible
        public void loadOnDemand()
        {
            if (log4j.isDebugEnabled()) log4j.debug("projecttotals loadOnDemand");
            
            // when the card is already shown, the totals need to be reloaded
            iRequiresLoad = true;
            // Cleared together with the flag so a visible card shows only the total row and the
            // spinner until the new data arrives.
            iTotals = iEmptyTotals;
            
            // visualize pending load
            fireTableDataChanged();
            iProjectTotalsRefreshGlasspane.setRefreshing(true);
            
            // if visible, load immediately
            Component lComponent = iCardLayout.getComponent(CARDNAME_PROJECTTOTALS);
            // A hidden card defers the fetch to cardChanging.
            if (lComponent.isVisible())
            {
                load();
            }
        }
        
        public void load()
        {
            // Same one-fetch-per-reset rule as the day totals.
            if (!iRequiresLoad) return;

            // load
            if (log4j.isDebugEnabled()) log4j.debug("projecttotals load");
            iRequiresLoad = false;

            // load in other thread
            iWorkerThread.add(
        		"Projecttotalen ophalen voor " + CalendarUtil.quickFormatCalendar((iCalendarPicker.getCalendar())), 
        		new Runnable()
                { 
                	public void run()
                	{
	                	String lDateStr = CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar());
	
	                	// load async
	                	if (log4j.isDebugEnabled()) log4j.debug("ProjectTotalsModel loading data for " + lDateStr);
	                	// The whole map is replaced; the event-thread runnable then refreshes the
	                	// table.
	                	iTotals = getEntryService().getProjectTotals(lDateStr);
	                	
	    				// let the EDT process this
	    				org.welrito.swing.SwingUtilities.invokeLater(new Runnable()
	    				{ 
	    					public void run()
	    					{ 
		                    	iProjectTotalsRefreshGlasspane.setRefreshing(false);
		                    	fireTableDataChanged();
		                        JTableHelper.setOptimalColumnWidth(iProjectTotals);
	    					}
	    				});
                	}
        		}
            );
        }
        
		// this worker thread will execute task one at a time
		private WorkerThread iWorkerThread = WorkerThread.createAndStart("ProjectTotalsWorkerThread", true);
	}
	
	// ##########################################################
	// templatesTree
	// ##########################################################

	private class TemplatesTreeModel
	extends AbstractTreeModel<TemplateNode> 
	{
		/**
		 * Flat favourites list: only the root has children, loaded from the service's "templates1"
		 * list.
		 */
		@Override
		public TemplateNode getRoot() {return iRoot;}
		
		/**
		 * The root has a description, so it prints as "TemplatesRoot" instead of a project number
		 * and name.
		 */
		private final TemplateNode iRoot = new TemplateNode(0, "TemplatesRoot");

		/**
		 * Called by the base model when children are needed; returns an empty list at once and
		 * fills the real children later through updateChilderen.
		 */
		@Override
		protected Collection<TemplateNode> loadChilderen(final TemplateNode parent)
		{
			if (log4j.isDebugEnabled()) log4j.debug("loadChilderen " + parent);

			// load in other thread

			iWorkerThread.add("" + parent
    			,new Runnable()
        		{
        			public void run()
        			{
        				// Spinner shown and hidden with invokeAndWait, so the runnable waits for
        				// the event thread at each end of the fetch.
        				iTemplatesRefreshGlasspane.setRefreshingInvokeAndWait(true);
        				try
        				{
    	            		// The favourites are stored by the service under the list name
    	            		// "templates1"; add and remove use the same name.
    	            		Long[] lProjectNrs = getEntryService().getTemplateProjectNrs("templates1");
    	        			final List<TemplateNode> lChilderen = new ArrayList<TemplateNode>(); 
    	            		for (int i=0; i<lProjectNrs.length; i++)
    	            		{
    	            			// One leaf per project number, printed as number and cached name.
    	            			lChilderen.add(new TemplateNode(lProjectNrs[i].longValue()));
    	            		}
    	            		
    	    				// wait for the EDT to process this
    	    				org.welrito.swing.SwingUtilities.invokeAndWait2(new Runnable()
    	    				{	
    	    					public void run()
    	    					{
    	        					// The model's children change on the event thread, while this
    	        					// worker waits for it to finish.
    	        					updateChilderen(parent, lChilderen);
    	    					}
    	    				});
        				}
        				finally
        				{
       						// Runs even if the service call throws, so the spinner never stays on.
       						iTemplatesRefreshGlasspane.setRefreshingInvokeAndWait(false);
        				}
    				}
    			});
			// The tree first shows no children; updateChilderen replaces this list when the worker
			// has the data.
			return new ArrayList<TemplateNode> (); // the children are filled in asynchronously
		}
		
		// this worker thread will execute task one at a time
		private WorkerThread iWorkerThread = WorkerThread.createAndStart("TemplateWorkerThread", false);

		
		// only the root has children
		@Override
		public boolean isLeaf(Object node)
		{
			// Any node other than the root is a leaf, so favourites never expand.
			return (node != iRoot);
		}
        
        /**
         * The service stores the new favourite first; clear then drops the node's cached children
         * so the next expand reloads them through loadChilderen.
         */
        public void add(TemplateNode node, long projectnr)
        {
        	if (log4j.isDebugEnabled()) log4j.debug("add " + projectnr + " to " + node);

			// A duplicate or unknown number is passed on as is; what the service does with it is
			// its own rule.
			getEntryService().addProjectToTemplate("templates1", projectnr);
			
            // Clearing makes the base model load the children again, which is how the added
            // project appears.
            super.clear(node);
			TreePath lTreePath = new TreePath(new Object[] {getRoot(), node});
            iTemplatesTree.expandPath(lTreePath);
       }

       public void add(long projectnr)
        {
            add(getRoot(), projectnr);
       }

        /**
         * Takes the selected tree object; it must be a TemplateNode, which any node under the root
         * is.
         */
        public void remove(Object node)
        {
        	if (log4j.isDebugEnabled()) log4j.debug("remove " + node);
        	
        	// The parent is found before the service call so that node's children can be reloaded
        	// afterwards.
        	TemplateNode parent = getParent((TemplateNode)node);
			getEntryService().removeProjectFromTemplate("templates1", ((TemplateNode)node).projectnr);
			
            // Reloads the parent's children so the removed project disappears.
            super.clear(parent);
			TreePath lTreePath = new TreePath(new Object[] {getRoot(), parent});
            iTemplatesTree.expandPath(lTreePath);
        }
	}
	
	/**
	 * One favourite: a project number with an optional fixed description, which only the root
	 * uses.
	 */
	private class TemplateNode
	{
		/**
		 * A leaf built from a project number; its text comes from the project-name cache.
		 */
		public TemplateNode(long projectnr) {this.projectnr = projectnr;}
		public TemplateNode(long projectnr, String description) {this.projectnr = projectnr; this.description = description;}
		private long projectnr = 0;
		private String description = null;
		@Override
		public String toString()
		{
			// The description wins when set; otherwise it prints as, for example, "12 " followed
			// by the project name.
			if (description != null) return description;
			return "" + projectnr + " " + getProjectName(projectnr);
		}
	}

	/**
	 * Double-clicking a favourite books its project; the tree's toggle count of 10 keeps the
	 * double click from also toggling the node.
	 */
	public void template_mouseDoubleClicked(MouseEvent e, Map params)
    {
		// Nothing happens when the table does not accept new rows.
		if (!iHourTable.checkAllowInsertRows()) {return;} 
		
		// -1 means the click was not on a node.
		int selRow = iTemplatesTree.getRowForLocation(e.getX(), e.getY());
		if (selRow != -1)
		{
			TreePath selPath = iTemplatesTree.getPathForLocation(e.getX(), e.getY());
			// Selects the clicked node first, so the node read back is the one under the mouse.
			iTemplatesTree.setSelectionPath(selPath);
			TemplateNode lTemplateNode = (TemplateNode)iTemplatesTree.getLastSelectedPathComponent();
			if (log4j.isDebugEnabled()) log4j.debug("template_mouseDoubleClicked " + selPath + " = " + lTemplateNode);

			// insert or update row
			try 
			{
				// Errors the worker finds later, such as a project that may not be booked, show up
				// in the row instead of here.
				iHourTableModel.insertOrUpdateHourWithProjectnr(lTemplateNode.projectnr);
			} 
			catch (IllegalArgumentException e2) 
			{
				JOptionPane.showMessageDialog(EntryForm.this, e2.getMessage(), "OOPS", JOptionPane.ERROR_MESSAGE);
			}
		}
    }
	
	/**
	 * Favourites can be dragged out as project numbers and can accept numbers dropped in, for
	 * example from the project tree.
	 */
	public class TemplateTransferHandler extends StringTransferHandler
	{
        private static final long serialVersionUID = 1L;

		/**
		 * Offers nothing to drag when no node is selected.
		 */
		@Override
		public int getSourceActions(JComponent c)
		{
        	JTree lJTree = (JTree)c;
        	Object lObject = lJTree.getLastSelectedPathComponent();
        	if (log4j.isDebugEnabled()) log4j.debug("template_drag getSourceActions = " + lObject);
        	// NONE keeps an empty selection from starting a drag.
        	if (lObject == null) return NONE;
        	return COPY;
		}

		
        /**
         * Joins the numbers of all selected nodes with commas; with single selection this is one
         * number, such as "12".
         */
        protected String exportString(JComponent c)
        {
        	JTree lJTree = (JTree)c;
        	Object lObject = lJTree.getLastSelectedPathComponent();
        	if (log4j.isDebugEnabled()) log4j.debug("template_drag exportString = " + lObject);
        	
            // get set of projectnrs that we want to export
            String lProjectNrs = "";
            // getSelectionPaths is read anew on each pass; with single selection the loop runs at
            // most once.
            for (int i=0; i<lJTree.getSelectionModel().getSelectionCount(); i++)
            {
            	TreePath lTreePath = lJTree.getSelectionPaths()[i];
	            TemplateNode lTemplateNode = (TemplateNode)lTreePath.getLastPathComponent();
	            // A comma goes before every number except the first, giving "12,34" for two nodes.
	            lProjectNrs += (lProjectNrs.length() == 0?"":",") + lTemplateNode.projectnr;
            }
            
			if (log4j.isDebugEnabled()) log4j.debug("template_drag node: " + lProjectNrs);
			return lProjectNrs;
       }
    
        // importing allowed
        protected boolean isDropTarget()
        {
            return true;
        }
        /**
         * The selected node, or the root when none is selected, is only logged.
         */
        protected void importString(JComponent c, String text)
        {
        	JTree lJTree = (JTree)c;
        	Object lObject = lJTree.getLastSelectedPathComponent();
        	if (lObject == null)
        	{
        		// The root is the fallback for logging only.
        		lObject = lJTree.getModel().getRoot();
        	}
        	if (log4j.isDebugEnabled()) log4j.debug("template_drag importString = " + lObject);
            // Each number of the dropped comma list is added to the root, whatever node is selected.
            for (String lProjectNr : StringUtil.tokenizeDelimitedToArray(text, ","))
            {
                iTemplatesTreeModel.add(Long.parseLong(lProjectNr));
            }
        }
	}
	
	// ##########################################################
	// projectsTree
	// ##########################################################

	private class ProjectTreeModel 
	extends AbstractTreeModel<Project> 
	{
		/**
		 * Project hierarchy loaded level by level from the service; a placeholder child shows
		 * while a level is loading.
		 */
		public ProjectTreeModel()
		{
			// Switches the base model to its visual load-on-demand mode for children.
			setLoadOnDemandMode(LOADONDEMAND_VISUAL);
		}
		
		@Override
		public Project getRoot() {return iRoot;}
		
		/**
		 * Root with number 0; loadChilderen asks the service for the top level by passing null
		 * instead of this root.
		 */
		private final Project iRoot = new Project(0, "ProjectsRoot", 0);

		/**
		 * Queues the fetch and returns the placeholder list at once; updateChilderen replaces it
		 * with the real children.
		 */
		@Override
		protected Collection<Project> loadChilderen(final Project parent)
		{
			if (log4j.isDebugEnabled()) log4j.debug("loadChilderen " + parent);

			// load in other thread

			iWorkerThread.add("" + parent
    			,new Runnable()
        		{
        			public void run()
        			{
        				iProjectTreeRefreshGlasspane.setRefreshingInvokeAndWait(true);
        				try
        				{
    	            		// The root maps to null so the service returns top-level projects;
    	            		// other nodes are passed as the parent itself.
    	            		Collection<Project> lChilderen = Arrays.asList(getEntryService().getProjectChilderen(parent == iRoot?null:parent));
    	            		
    	    				// wait for the EDT to process this
    	    				org.welrito.swing.SwingUtilities.invokeAndWait2(new Runnable()
    	        			{
    	        				public void run()
    	        				{
	    	    		        		// The children are swapped on the event thread while the
	    	    		        		// worker waits.
	    	    		        		updateChilderen(parent, lChilderen);
    	        				}
    	        			});
        				}
        				finally
        				{
            				iProjectTreeRefreshGlasspane.setRefreshingInvokeAndWait(false);
        				}
        			}
        		}
    		);
			// The same placeholder list is returned for every node being loaded.
			return iLoadingCollection;
		}
		/**
		 * One project named "..." with number 0; double-clicking it fails in
		 * insertOrUpdateHourWithProjectnr because project 0 cannot be booked.
		 */
		private final Collection<Project> iLoadingCollection = new ArrayList<Project>(Arrays.asList(new Project[] {new Project(0, "...", 0)}));
		
		/**
		 * Lets callers test for a leaf on a node whose children may not be loaded yet.
		 */
		public boolean isLeafForceLoad(Project node) 
		{
           	// Only unloaded nodes trigger a load, so a loaded node answers straight from isLeaf.
           	if (!isLoaded(node))
           	{
				// getChildCount makes the base model start loadChilderen for the node; the repaint
				// shows the placeholder.
				getChildCount(node);
	        	iProjectTree.repaint();
           	}
    		// For a node still loading, the answer comes from the state after the load started,
    		// such as the placeholder child.
    		return isLeaf(node);
		}

		// this worker thread will execute task one at a time
		private WorkerThread iWorkerThread = WorkerThread.createAndStart("ProjectWorkerThread", false);
	}	

	// ##########################################################
	// projectNames
	// ##########################################################
	
    private String getProjectName(long nr)
    {
    	// Cache lookup by boxed project number; a null name returned by the service is cached too,
    	// because containsKey is checked instead of the value.
    	Long lKey = new Long(nr);
    	// A cached miss also returns here with null, so an unknown project is not asked for again
    	// until reload_click clears the cache.
    	if (iProjectNames.containsKey(lKey))
    	{
        	return (String)iProjectNames.get(lKey);
    	}
    	// Called from the event thread and from worker threads, for example from setProjectnr.
    	String lValue = getEntryService().getProjectName(nr);
    	iProjectNames.put(lKey, lValue);
    	return lValue;
    }
    /**
     * Raw map from Long to String; cleared only in reload_click.
     */
    private Map iProjectNames = new HashMap();
    
	// ##########################################################
	// projectsTree
	// ##########################################################
	
	public void project_mouseDoubleClicked(MouseEvent e, Map params)
    {
		// The table must accept new rows before a project can be booked from the tree.
		if (!iHourTable.checkAllowInsertRows()) {return;} 
		
		int selRow = iProjectTree.getRowForLocation(e.getX(), e.getY());
		if (selRow != -1)
		{
			TreePath selPath = iProjectTree.getPathForLocation(e.getX(), e.getY());
			iProjectTree.setSelectionPath(selPath);
			Project lProject = (Project)iProjectTree.getLastSelectedPathComponent();
			if (log4j.isDebugEnabled()) log4j.debug("project_mouseDoubleClicked " + selPath + " = " + lProject);

			// Only leaf projects are booked; double-clicking a branch just expands or collapses
			// it.
			if (iProjectTreeModel.isLeafForceLoad(lProject))
			{
				// insert or update row
				try 
				{
					// Errors found later by the worker appear in the row.
					iHourTableModel.insertOrUpdateHourWithProjectnr(lProject.nr);
				} 
				catch (IllegalArgumentException e2) 
				{
					JOptionPane.showMessageDialog(EntryForm.this, e2.getMessage(), "OOPS", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
    }
	
	/**
	 * Makes project leaves draggable as their number; drops onto the project tree are accepted but
	 * have no effect.
	 */
	public class ProjectTransferHandler extends StringTransferHandler
	{
        private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c)
		{
		    return COPY;
		}

		
        /**
         * Returns the single selected project number as text, or null to cancel the drag.
         */
        protected String exportString(JComponent c)
        {
            JTree lJTree = (JTree) c;

            Project lProject = (Project) lJTree.getLastSelectedPathComponent();
            // Nothing selected gives no data.
            if (lProject == null)
            {
                return null;
            }

            // force the node to be loaded, so only leaves can be dragged
            if (!iProjectTreeModel.isLeafForceLoad(lProject))
            {
                return null;
            }
            
            // For example "12"; the hour table and favourites tree parse this with Long.parseLong.
            return "" + lProject.nr;
       }
    
        // importing allowed
        protected boolean isDropTarget()
        {
            return true;
        }
        
        // dropped data is ignored
        protected void importString(JComponent c, String text)
        {
        }
	}
	
	// ##########################################################
	// reports
	// ##########################################################
	
    private void setReportTimeframeJComboBoxMap()
    {
        // Labels describe periods relative to the displayed month, not the picked day.
        Calendar lCalendar = iCalendarPicker.getDisplayedCalendar();
        // The picker may not have a displayed month yet; the labels are then not replaced.
        if (lCalendar == null) return;
        
        // Formats month and year, for example the month abbreviation followed by the year.
        SimpleGregorianCalendarFormat lDateFormat = new SimpleGregorianCalendarFormat("MMM yyyy");
        Map<String, String> lValues = GenericsUtil.newHashMap();
        
        Calendar lCalendarFrom;
        Calendar lCalendarTo;
        
        // last month
        lCalendarFrom = (Calendar)lCalendar.clone();
        // "1M" is the month before the displayed one.
        lCalendarFrom.add(Calendar.MONTH, -1);
        lValues.put("1M", lDateFormat.format(lCalendarFrom) + " (vorige maand)");
        
        // this month
        lValues.put("M", lDateFormat.format(lCalendar) + " (deze maand)");
        
        // this quarter
        lCalendarFrom = CalendarUtil.gotoFirstDateOfQuarter((Calendar)lCalendar.clone());
        // Quarter and half-year bounds come from CalendarUtil on clones, so the displayed calendar
        // is left unchanged.
        lCalendarTo = CalendarUtil.gotoLastDateOfQuarter((Calendar)lCalendar.clone());
        lValues.put("Q", lDateFormat.format(lCalendarFrom) + " - " + lDateFormat.format(lCalendarTo) + " (dit kwartaal)");

        // previous 3 months, up to last month
        lCalendarTo = (Calendar)lCalendar.clone(); lCalendarTo.add(Calendar.MONTH, -1);
        // "3M" ends at last month and starts two months earlier, three months in all; "6M" and
        // "12M" use 5 and 11 months the same way.
        lCalendarFrom = (Calendar)lCalendarTo.clone(); lCalendarFrom.add(Calendar.MONTH, -2);
        lValues.put("3M", lDateFormat.format(lCalendarFrom) + " - " + lDateFormat.format(lCalendarTo) + " (vorige 3 maand)");
        
        // this halfyear
        lCalendarFrom = CalendarUtil.gotoFirstDateOfHalfyear((Calendar)lCalendar.clone());
        lCalendarTo = CalendarUtil.gotoLastDateOfHalfyear((Calendar)lCalendar.clone());
        lValues.put("H", lDateFormat.format(lCalendarFrom) + " - " + lDateFormat.format(lCalendarTo) + " (dit halfjaar)");

        // previous 6 months, up to last month
        lCalendarTo = (Calendar)lCalendar.clone(); lCalendarTo.add(Calendar.MONTH, -1);
        // Six months: last month and the five before it.
        lCalendarFrom = (Calendar)lCalendarTo.clone(); lCalendarFrom.add(Calendar.MONTH, -5);
        lValues.put("6M", lDateFormat.format(lCalendarFrom) + " - " + lDateFormat.format(lCalendarTo) + " (vorige 6 maand)");
        
        // this year
        lValues.put("Y", lCalendar.get(Calendar.YEAR) + " (dit jaar)");
        
        // previous 12 months, up to last month
        lCalendarTo = (Calendar)lCalendar.clone(); lCalendarTo.add(Calendar.MONTH, -1);
        // Twelve months: last month and the eleven before it.
        lCalendarFrom = (Calendar)lCalendarTo.clone(); lCalendarFrom.add(Calendar.MONTH, -11);
        lValues.put("12M", lDateFormat.format(lCalendarFrom) + " - " + lDateFormat.format(lCalendarTo) + " (vorige 12 maand)");
        
        // always
        lValues.put("A", "Alles");
        
        // replace
        iReportTimeframeJComboBoxMap = lValues;
        // Repaint so the combo box shows the new labels at once.
        iReportTimeframeJComboBox.repaint();
    }
    
    /**
     * Starts empty; the renderer shows no text for a code until this map is filled.
     */
    private Map<String, String> iReportTimeframeJComboBoxMap = GenericsUtil.newHashMap();
    
    /**
     * A click on a report icon opens it as HTML with the icon's action command as report name.
     */
    public void report_click(ActionEvent ev, Map params)
    {
        reportOpen(ev.getActionCommand(), params, "html");
    }

    /**
     * The popup items carry the output format, html or pdf, in their params map.
     */
    public void reportPopup_click(ActionEvent e, Map params)
    {
		reportOpen(e.getActionCommand(), params, (String)params.get("output"));
    }
    
	/**
	 * Builds the report URL from the report name, the displayed calendar, the timeframe code and
	 * the selected project, then asks the form context to open it.
	 */
	private void reportOpen(String name, Map params, String output)
	{
		if (log4j.isDebugEnabled()) log4j.debug("report " + name);
		
		// normalize name
		String lRequirements = "";
		// The part after the first slash lists requirements; for "X/projectnr" the name becomes
		// "X" and the requirements become ",projectnr,".
		if (name.indexOf("/") >= 0)
		{
			int lIdx = name.indexOf("/");
			// Wrapping the list in commas lets indexOf match whole entries, so ",projectnr," is
			// not found inside a longer entry.
			lRequirements = "," + name.substring(lIdx + 1) + ",";
			name = name.substring(0, lIdx);
		}
		if (log4j.isDebugEnabled()) log4j.debug("name " + name);
		if (log4j.isDebugEnabled()) log4j.debug("requirements " + lRequirements);

		// selected project from the visible tree
		long lProjectNr = 0;
		// The project comes from whichever tree is shown; the project tree is checked second, so
		// it wins if both were visible.
		if (iTemplatesRefreshGlasspane.isVisible() && iTemplatesTree.getLastSelectedPathComponent() != null)
		{
	        lProjectNr = ((TemplateNode)iTemplatesTree.getLastSelectedPathComponent()).projectnr;
		}
		// Project trees give a Project, favourites a TemplateNode; both supply a number, 0 when
		// nothing is selected.
		if (iProjectTreeRefreshGlasspane.isVisible() && iProjectTree.getLastSelectedPathComponent() != null)
		{
	        lProjectNr = ((Project)iProjectTree.getLastSelectedPathComponent()).nr;
		}
		// Reports that require a project stop here with a message naming the tree that is shown.
		if (lRequirements.indexOf(",projectnr,") >= 0 && lProjectNr == 0)
		{
			JOptionPane.showMessageDialog(this, 
				"Er moet voor dit rapport een project geselecteerd zijn in de " + (iProjectTreeRefreshGlasspane.isVisible()?"projectenboom":"favorieten")
				, "Oeps"
				, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String lURL = ""; 
		// Values come from the displayed calendar, so reports follow the month being looked at
		// rather than the picked day.
		lURL += "&yearnr=" + iCalendarPicker.getDisplayedCalendar().get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to send 1 to 12.
		lURL += "&monthnr=" + (iCalendarPicker.getDisplayedCalendar().get(Calendar.MONTH) + 1);
		lURL += "&daynr=" + iCalendarPicker.getDisplayedCalendar().get(Calendar.DAY_OF_MONTH);
		// Week numbers follow the calendar's week rules, set to Monday-first with four days
		// minimum for the picked date.
		lURL += "&weekofyearnr=" + iCalendarPicker.getDisplayedCalendar().get(Calendar.WEEK_OF_YEAR);
		lURL += "&timeframe=" + iReportTimeframeJComboBox.getSelectedItem();
		lURL += "&locale=" + iCalendarPicker.getLocale();
		lURL += "&projectnr=" + lProjectNr;
		lURL += "&output=" + output;

		try
		{
			// The parameters above each start with "&", so they follow "report=name" directly; the
			// report servlet path is relative to the form's base URL.
			lURL = getFormContext().getBaseUrl() + "../../nl.zenvaro.dh.report.Report?report=" + name + lURL;
			if (log4j.isDebugEnabled()) log4j.debug("report " + lURL);
			// A malformed URL is logged and rethrown unchecked.
			getFormContext().openDocument(new URL(lURL));
		} 
		catch (MalformedURLException e)
		{
			log4j.error(ExceptionUtil.describe(e));
			throw new RuntimeException(e);
		}
	}
	
	
	// ##########################################################
    // change password
	// ##########################################################
	
    public void changePassword_click()
    {
		// create dialog
		final JDialog lJDialog = new JDialog(SwingUtilities.windowForComponent(this), "Wachtwoord wijzigen", Dialog.ModalityType.APPLICATION_MODAL);
		// Modal for the whole application, disposed when closed with the window button.
		lJDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		lJDialog.setLayout(MigLayoutUtils.newMigLayout());

		// add old password field
		lJDialog.add(new JLabel("Oude wachtwoord"), MigLayoutUtils.newCCLabel());
		final JPasswordField lJPasswordFieldOld = new JPasswordField(10);
		lJDialog.add(lJPasswordFieldOld, MigLayoutUtils.newCCField().wrap());

		// add new password field
		lJDialog.add(new JLabel("Nieuwe wachtwoord"), MigLayoutUtils.newCCLabel());
		final JPasswordField lJPasswordFieldNew1 = new JPasswordField(10);
		lJDialog.add(lJPasswordFieldNew1, MigLayoutUtils.newCCField().wrap());

		// add field to repeat the new password
		lJDialog.add(new JLabel("Herhaal nieuwe wachtwoord"), MigLayoutUtils.newCCLabel());
		final JPasswordField lJPasswordFieldNew2 = new JPasswordField(10);
		lJDialog.add(lJPasswordFieldNew2, MigLayoutUtils.newCCField().wrap());

		// add buttons
		JButton lJButtonOk = new JButton("Ok");
		lJButtonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// All three fields must be filled; the dialog stays open after this message.
				if (lJPasswordFieldOld.getPassword().length == 0 || lJPasswordFieldNew1.getPassword().length == 0 || lJPasswordFieldNew2.getPassword().length == 0)
				{
					org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Niet alle velden zijn ingevuld!");
					return;
				}

				// The two new entries are compared character by character.
				if (!Arrays.equals(lJPasswordFieldNew1.getPassword(), lJPasswordFieldNew2.getPassword()))
				{
					org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Nieuwe wachtwoorden zijn niet hetzelfde!");
					return;
				}

				// Character arrays are turned into strings for the service call.
				boolean lSuccess = getEntryService().changePassword(
						new String(lJPasswordFieldOld.getPassword())
						,new String(lJPasswordFieldNew1.getPassword()));

				// False from the service is shown as a wrong current password, and the dialog
				// stays open for a retry.
				if (!lSuccess)
				{
					org.welrito.swing.JOptionPane.showErrorMessageDialog(EntryForm.this, "Wachtwoord niet gewijzigd! Het huidige wachtwoord is niet correct.");
					return;
				}

				// Only a successful change closes the dialog before the confirmation.
				lJDialog.setVisible(false);
				org.welrito.swing.JOptionPane.showInfoMessageDialog(EntryForm.this, "Wachtwoord gewijzigd");
			}
		});
		JButton lJButtonCancel = new JButton("Afbreken");
		lJButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				lJDialog.setVisible(false);
			}
		});
		lJDialog.add(ButtonBarLayout.createHorizontalButtonbar(new Component[] {lJButtonOk, lJButtonCancel}), MigLayoutUtils.newCC().spanX().alignX("right"));

		// pack and show
		lJDialog.pack();
		lJDialog.setLocationRelativeTo(this);
		lJDialog.setVisible(true);
		
    }

    // ##########################################################
    // hours operations
	// ##########################################################
	
	public void addRow_click()
	{
		// The guard also holds for keyboard or programmatic calls while the week is locked.
		if (!iHourTable.isEnabled() || !iHourTable.isEditable())
			return;

		if (log4j.isDebugEnabled()) log4j.debug("addRow");
		// Appends at the end; addRowAt marks the data as changed.
		iHourTableModel.addRowAt(iHourTableModel.getRowCount());
	}
	
	public void deleteRow_click()
	{
		if (!iHourTable.isEnabled() || !iHourTable.isEditable())
			return;

		if (log4j.isDebugEnabled()) log4j.debug("deleteRow");
		// The table deletes its selected rows through the model's deleteRowAt, which updates the
		// store state and total.
		iHourTable.deleteSelectedRows();
	}
	
    public void hoursCut_click()
    {
		if (!iHourTable.isEnabled() || !iHourTable.isEditable())
			return;

    	if (log4j.isDebugEnabled()) log4j.debug("hoursCut");
    	JTableMultipleCellsCopyAdapter.cut(iHourTable);
    }
	
    /**
     * No edit check here, since copying from a submitted week changes nothing; updateButtons keeps
     * this button on for every status.
     */
    public void hoursCopy_click()
    {
    	if (log4j.isDebugEnabled()) log4j.debug("hoursCopy");
    	// Copies the selected cells through the multi-cell adapter installed in initGui.
    	JTableMultipleCellsCopyAdapter.copy(iHourTable);
    }
	
    public void hoursPaste_click()
    {
		if (!iHourTable.isEnabled() || !iHourTable.isEditable())
			return;

    	if (log4j.isDebugEnabled()) log4j.debug("hoursPaste");
    	JTableMultipleCellsCopyAdapter.paste(iHourTable);
    }

    // ##########################################################
	// button operations
	// ##########################################################
	
	public void storeNext_click()
	{
		// Saves the day and moves the picker to the next one.
		if (log4j.isDebugEnabled()) log4j.debug("storeNext");
		// Ends any running cell edit so the typed value is part of the save.
		iHourTable.stopEdit();
		// A failed save leaves the picker on the current day.
		if (! iHourTableModel.save()) return; // don't proceed next day when not stored
        Calendar lCalendar = iCalendarPicker.getCalendar();
        // The calendar is changed after the save, so the hours are stored under the old date;
        // setCalendar fires the calendar listener, which finds no unsaved changes and loads the next day.
        lCalendar.add(Calendar.DAY_OF_MONTH, 1);
        iCalendarPicker.setCalendar(lCalendar);
	}

	/**
	 * Saves and then reloads the same day, which also refreshes totals and button states.
	 */
	public void store_click()
	{
		if (log4j.isDebugEnabled()) log4j.debug("store");
		iHourTable.stopEdit();
		if (! iHourTableModel.save()) return; // don't proceed when not stored
		// Reloading shows the stored state, including the empty input row for a day without hours.
		load();
	}

	/**
	 * Asks about unsaved edits like a date change does, then drops cached project data and reloads
	 * everything for the day.
	 */
	public void reload_click()
	{
		if (log4j.isDebugEnabled()) log4j.debug("reload");
		iHourTable.stopEdit();
		if (iStoreButton.isEnabled())
		{
			// Any answer but No saves; a failed save stops the reload.
			if (JOptionPane.showConfirmDialog(this, "Gegevens zijn veranderd, opslaan?", "Opslaan", JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION)
			{
				if (! iHourTableModel.save()) return; // don't proceed when not stored
			}
		}
		// Emptying the name cache lets renamed or new projects get fresh names.
		iProjectNames.clear();
        // Drops the loaded levels so the next display starts loading from the root again.
        iProjectTreeModel.clear();
        // Tells the tree its whole structure changed from the root down, so it discards expanded
        // state and asks the model again.
        iProjectTreeModel.fireTreeStructureChanged(new TreeModelEvent(iProjectTree, new TreePath(iProjectTreeModel.getRoot())));
		
		Component c = this;
		// Walks up to the top-level container so its cursor can be reset.
		while (c.getParent() != null)
		{
			c = c.getParent();
		}
		// The default cursor replaces any busy cursor left on the window.
		c.setCursor(Cursor.getDefaultCursor());
		
		load();
	}

	/**
	 * Submits the week containing the picked day, after offering to save unsaved edits.
	 */
	public void close_click()
    {
		if (log4j.isDebugEnabled()) log4j.debug("close (indienen)");
		if (iStoreButton.isEnabled())
		{
			if (JOptionPane.showConfirmDialog(this, "Gegevens zijn veranderd, opslaan?", "Opslaan", JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION)
			{
				if (! iHourTableModel.save()) return; // don't proceed when not stored
			}
		}
		
		// The service receives the picked date; which week it belongs to is decided by the
		// service.
		String lDateStr = CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar());
		
		if (log4j.isDebugEnabled()) log4j.debug("Indienen for " + lDateStr);
        // Passes INGEDIEND and NIEUW, the reverse order of reopen_click.
        getEntryService().setTimecartStatus(lDateStr, TIMECART_STATUS_INGEDIEND, TIMECART_STATUS_NIEUW);
		
        load();
   }
   
	public void reopen_click()
    {
		if (log4j.isDebugEnabled()) log4j.debug("reopen");
		if (iStoreButton.isEnabled())
		{
			if (JOptionPane.showConfirmDialog(this, "Gegevens zijn veranderd, opslaan?", "Opslaan", JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION)
			{
				if (! iHourTableModel.save()) return; // don't proceed when not stored
			}
		}
		
		String lDateStr = CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar());
		
		if (log4j.isDebugEnabled()) log4j.debug("Reopen for " + lDateStr);
        // Passes NIEUW and INGEDIEND, the reverse of close_click.
        getEntryService().setTimecartStatus(lDateStr, TIMECART_STATUS_NIEUW, TIMECART_STATUS_INGEDIEND);
		
        load();
   }
	
	// ##########################################################
	// (update) buttons
	// ##########################################################
	
	private void updateButtons()
    {
        // disable editing until the timecart status is known
		iHourTable.setEditable(false);
		// All editing is off until the status is known, so edits cannot start on a week that may
		// be locked.
		iAddRowButton.setEnabled(iHourTable.isEditable());
		iDeleteRowButton.setEnabled(iHourTable.isEditable());
        iCutButton.setEnabled(iHourTable.isEditable());
        iCopyButton.setEnabled(iHourTable.isEditable());
        iPasteButton.setEnabled(iHourTable.isEditable());
		// Submit and reopen stay off until the status arrives.
		iCloseButton.setEnabled(false);
		iReopenButton.setEnabled(false);
		
        // now update visible/editable in other thread
        iButtonWorkerThread.add(
    		"Buttons updaten voor " + CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar()), 
    		new Runnable()
        	{ 
        		public void run()
        		{
		    		// The date is read when the task runs, so the status matches the picker's date
		    		// at that moment.
		    		final String lDateStr = CalendarUtil.quickFormatCalendar(iCalendarPicker.getCalendar());
		    		if (log4j.isDebugEnabled()) log4j.debug("Update buttons for " + lDateStr);
                    // Fetched off the event thread; the buttons are set on the event thread below.
                    final long lStatus = getEntryService().getTimecartStatus(lDateStr);

                    // let the EDT process this
    				org.welrito.swing.SwingUtilities.invokeLater(new Runnable()
    				{ 
    					public void run()
    					{ 
                    		// A disabled form (lost connection) keeps its buttons off.
                    		if (!isEnabled()) return;
                    		// Editable when no week record exists yet or the week is still new.
                    		iHourTable.setEditable(lStatus == TIMECART_STATUS_NOTEXIST || lStatus == TIMECART_STATUS_NIEUW);
                    		iAddRowButton.setEnabled(iHourTable.isEditable());
                    		iDeleteRowButton.setEnabled(iHourTable.isEditable());
                            iCutButton.setEnabled(iHourTable.isEditable());
                            iPasteButton.setEnabled(iHourTable.isEditable());
                            // Copying is allowed for every status once the status is known.
                            iCopyButton.setEnabled(true);
                    		// Submit only from new, reopen only from submitted; with status 0 both
                    		// stay off.
                    		iCloseButton.setEnabled(lStatus == TIMECART_STATUS_NIEUW);
                    		iReopenButton.setEnabled(lStatus == TIMECART_STATUS_INGEDIEND);

                    		// Status 2 or higher shows the locked message; lower values show the
                    		// "ready to book" message.
                    		if (lStatus >= TIMECART_STATUS_INGEDIEND)
    						{
                                showStatus("Deze week is reeds ingediend of verwerkt en kan niet meer geboekt worden.");
    						} 
                    		else 
    						{
                                showStatus("Gereed om te boeken...");
    						}
    					}
    				});
        		}
        	}
        );
    }
	
    /**
     * Runs status lookups one at a time, separate from the hour, totals and tree queues.
     */
    private WorkerThread iButtonWorkerThread = WorkerThread.createAndStart("ButtonWorkerThread", true);
    
	// ##########################################################
    // preferences
	// ##########################################################
	
	private String getPreference(String id, String defaultValue)
	{
    	// Preferences are kept per user under the node for this class's package.
    	Preferences lPreferences = Preferences.userNodeForPackage(getClass());
		return lPreferences.get(id, defaultValue);
	}

	/**
	 * Writes are stored per user; the toggle writes "T" or "P" under "TemplatesOrProjects".
	 */
	private void setPreference(String id, String value)
	{
    	Preferences lPreferences = Preferences.userNodeForPackage(getClass());
		lPreferences.put(id, value);
	}
}
