package nl.zenvaro.dh.service.entry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.zenvaro.util.CalendarUtil;

import org.junit.After;

import standin.dh2ria.AppletHost;
import standin.dh2ria.StandInServer;

/**
 * Starts the stand-in server and the applet host as AppletHost.main does, and works the screen as a user would:
 * clicks and edits go to the event thread without waiting, dialogs are answered as they come.
 */
public abstract class EntryFormTestSupport
{
	protected static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);

	static
	{
		// error reports that can't be sent are written to ~/dh2ria.log
		System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/dh2ria-test-home");
		new java.io.File(System.getProperty("user.home")).mkdirs();
	}

	protected StandInServer iServer;
	protected AppletHost iHost;
	protected EntryForm iForm;
	protected boolean iRejectErrorReports = false;
	protected HashMap<String, String> iParameters = new HashMap<String, String>();

	protected void start(String pUser, boolean pRejectErrorReports) throws Exception
	{
		iServer = new StandInServer(0, pUser, pRejectErrorReports);
		iHost = new AppletHost(iServer.getUrl(), iParameters);
		iHost.start();
	}

	/** Starts as jan and waits for the form on the given day */
	protected EntryForm startOn(LocalDate pDate) throws Exception
	{
		start("jan", iRejectErrorReports);
		waitFor(() -> content() instanceof EntryForm);
		iForm = (EntryForm) content();
		waitFor(() -> iForm.iHourTable.getRowCount() > 0 && iHost.getStatus().matches("Gereed.*|Deze week.*"));
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(pDate)));
		waitFor(() -> pDate.toString().equals(CalendarUtil.quickFormatCalendar(iForm.iCalendarPicker.getCalendar()))
				&& iForm.iHourTable.getRowCount() > 0 && iHost.getStatus().matches("Gereed.*|Deze week.*") && iForm.iCopyButton.isEnabled());
		return iForm;
	}

	@After
	public void closeFrame() throws Exception
	{
		if (iHost != null)
		{
			SwingUtilities.invokeAndWait(() -> iHost.getFrame().dispose());
		}
	}

	protected Component content() throws Exception
	{
		return ((JApplet) iHost.getApplet()).getContentPane().getComponent(0);
	}

	protected static Calendar calendar(LocalDate pDate)
	{
		return CalendarUtil.quickParseGregorianCalendar(pDate.toString());
	}

	/** Runs on the event thread without waiting, as a user's action does */
	protected static void later(Runnable pRunnable)
	{
		SwingUtilities.invokeLater(pRunnable);
	}

	protected static <T> T onEdt(Callable<T> pCallable) throws Exception
	{
		Object[] lResult = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				lResult[0] = pCallable.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T lT = (T) lResult[0];
		return lT;
	}

	protected static void waitFor(Callable<Boolean> pCondition) throws Exception
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!onEdt(pCondition))
		{
			if (System.currentTimeMillis() > lEnd)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** Waits for a showing option pane, answers it and returns its message */
	protected static String answer(int pOption) throws Exception
	{
		JOptionPane[] lPane = new JOptionPane[1];
		waitFor(() -> (lPane[0] = findShowing(JOptionPane.class, null)) != null);
		String lMessage = String.valueOf(lPane[0].getMessage());
		SwingUtilities.invokeAndWait(() -> lPane[0].setValue(pOption));
		waitFor(() -> !lPane[0].isShowing());
		return lMessage;
	}

	/** The first showing component of the class in any window (in pWindowTitle's only, if given) */
	protected static <T extends Component> T findShowing(Class<T> pClass, String pWindowTitle)
	{
		for (Window lWindow : Window.getWindows())
		{
			if (lWindow.isShowing() && (pWindowTitle == null || pWindowTitle.equals(title(lWindow))))
			{
				T lFound = find(pClass, lWindow);
				if (lFound != null)
				{
					return lFound;
				}
			}
		}
		return null;
	}

	protected static <T extends Component> T find(Class<T> pClass, Container pContainer)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (pClass.isInstance(lComponent) && lComponent.isShowing())
			{
				return pClass.cast(lComponent);
			}
			if (lComponent instanceof Container)
			{
				T lFound = find(pClass, (Container) lComponent);
				if (lFound != null)
				{
					return lFound;
				}
			}
		}
		return null;
	}

	private static String title(Window pWindow)
	{
		return pWindow instanceof java.awt.Dialog ? ((java.awt.Dialog) pWindow).getTitle() : null;
	}

	/** Sends a click with the click count to the component at the point */
	protected static void click(Component pComponent, int pX, int pY, int pCount)
	{
		later(() -> {
			for (int i = 1; i <= pCount; i++)
			{
				long lWhen = System.currentTimeMillis();
				pComponent.dispatchEvent(new MouseEvent(pComponent, MouseEvent.MOUSE_PRESSED, lWhen, 0, pX, pY, i, false, MouseEvent.BUTTON1));
				pComponent.dispatchEvent(new MouseEvent(pComponent, MouseEvent.MOUSE_RELEASED, lWhen, 0, pX, pY, i, false, MouseEvent.BUTTON1));
				pComponent.dispatchEvent(new MouseEvent(pComponent, MouseEvent.MOUSE_CLICKED, lWhen, 0, pX, pY, i, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Types the text into a cell of the hour table through its editor and leaves the cell */
	protected void type(int pRow, int pColumn, String pText)
	{
		type(pRow, pColumn, pText, true);
	}

	/** Types the text into a cell of the hour table through its editor, leaving the cell or staying in it */
	protected void type(int pRow, int pColumn, String pText, boolean pLeave)
	{
		later(() -> {
			iForm.iHourTable.editCellAt(pRow, pColumn);
			((javax.swing.text.JTextComponent) iForm.iHourTable.getEditorComponent()).setText(pText);
			if (pLeave) iForm.iHourTable.getCellEditor().stopCellEditing();
		});
	}

	/** The value of a cell of the hour table (on the event thread), null for a row that isn't there */
	protected Object value(int pRow, int pColumn)
	{
		return pRow < iForm.iHourTable.getRowCount() ? iForm.iHourTable.getValueAt(pRow, pColumn) : null;
	}

	protected Object cell(int pRow, int pColumn) throws Exception
	{
		return onEdt(() -> value(pRow, pColumn));
	}

	/** Fires the form's keep-alive timer once, on the event thread as its Timer does */
	protected void keepAlive() throws Exception
	{
		java.lang.reflect.Field lField = nl.zenvaro.dh.service.Form.class.getDeclaredField("iTimer");
		lField.setAccessible(true);
		javax.swing.Timer lTimer = (javax.swing.Timer) lField.get(iForm);
		later(() -> lTimer.getActionListeners()[0].actionPerformed(null));
	}
}
