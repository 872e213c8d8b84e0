package nl.zenvaro.dh.service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import nl.zenvaro.util.CalendarUtil;
import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.JOptionPane;
import org.welrito.swing.JTextArea;
import org.welrito.swing.SwingUtilities;

/**
 * Base panel for forms; the communication with the server goes through a Service.
 */
public abstract class Form extends JPanel {
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.10 $"; //$NON-NLS-1$
    static Logger log4j = Logger.getLogger(Form.class.getName());

    // ---------------------------------------------------------------------------------------------
    // GUI stuff
    // ---------------------------------------------------------------------------------------------

    /**
     * Initialization of the GUI.
     */
    public void initGui() {
    }

    /**
     * Initialization of the data.
     */
    public void initData() {
    }

    /**
     * Called before the close is done. The current implementation does nothing, but derived classes may override.
     */
	public void closing() {
	}

    // ---------------------------------------------------------------------------------------------
    // KeepSessionAlive
    // ---------------------------------------------------------------------------------------------
	
    /** Starts a timer that checks every minute whether the user is still logged in. */
    public void startKeepSessionAliveTimer() {
		// stop the old timer if there is one
		if (iTimer != null && iTimer.isRunning()) {
			// Only one keep-alive timer may run per form. Without this, calling the method again
			// would leave the earlier timer firing alongside the new one.
			iTimer.stop();
		}
		
        //
        // start a Timer trigger
        // We verify if we are still logged in by getting the logged in username.
        // If not, the whole system is set in disable-mode.
        iTimer = new Timer(60000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (log4j.isInfoEnabled()) {log4j.info("keep alive " + CalendarUtil.quickFormatCalendar(Calendar.getInstance()));}
               
                // mark the thread name with the keep alive prefix
                String lThreadName = Thread.currentThread().getName();
                if (!lThreadName.startsWith(cKeepAliveThreadPrefix)) {
                    // Prefixing the current thread's name marks it as a keep-alive thread. The
                    // Swing Timer fires on the event dispatch thread, so the old name is put back
                    // right after the call: other service calls on that thread are no keep-alive.
                    Thread.currentThread().setName(cKeepAliveThreadPrefix + lThreadName);
                }
                
                try {
                    String lLoggedInUsername;
                    try {
                        lLoggedInUsername = getService().getUsername();
                    } finally {
                        Thread.currentThread().setName(lThreadName);
                    }
                    
                    // no user anymore: the application needs to be restarted
                    if (lLoggedInUsername == null) {
                        JOptionPane.showErrorMessageDialog(Form.this, "De gebruiker is afgemeld (waarschijnlijk door een verbindingsfout)! De applicatie moet herstart worden.");
                        setDisableAll();
                        // The timer is stopped once the user is logged out, so the error dialog
                        // appears only once and not every minute.
                        iTimer.stop();
                    }
                } catch (Throwable t) {
                    log4j.error(ExceptionUtil.describe(t));
                    
                    JOptionPane.showErrorMessageDialog(Form.this, "Iets ging er mis tijdens de keep-alive, de applicatie kan beter opnieuw gestart worden.\n" + ExceptionUtil.determineDisplayableMessage(t));
                    setDisableAll();
                    // Any failure, including an Error, also disables the form and stops the timer,
                    // so one broken call does not repeat every minute.
                    iTimer.stop();
                }
            }
        });
        iTimer.start();
    }
    
    /** Do not allow any action to take place. */
    public void setDisableAll() {
        // This disables this panel and its child components, so the user cannot act until the
        // application is restarted.
        SwingUtilities.setEnableAll(this, null, false);
    }

    private Timer iTimer = null;
    public static final String cKeepAliveThreadPrefix = "DH2RIAKA-"; //$NON-NLS-1$

    // ---------------------------------------------------------------------------------------------
    // Other stuff
    // ---------------------------------------------------------------------------------------------

	/** */
	public FormContext getFormContext() {
		return iFormContext;
	}
	/** */
	public void setFormContext(FormContext value) {
		iFormContext = value;
	}
	FormContext iFormContext = null;
    
	public Service getService() {
		if (iService != null)
			return iService;
		// The service is created lazily on first use and then cached. A form context must be set
		// before the first call, otherwise this line throws a NullPointerException. A service set
		// through setService is used as is, and createService is not called.
		setService(getFormContext().createService(this.getClass(), getServiceClass()));
		return iService;
	}
	/** */
	public void setService(Service value) {
		iService = value;
	}
	/** This method determines what the actual type of the service is */
	protected abstract Class getServiceClass();
	private Service iService = null;
	
	/** Shows a status through the form context */
	public void showStatus(String value) {
		// This requires a form context to be set; with none, it throws a NullPointerException.
		getFormContext().showStatus(value);
	}

	/** Opens the debug window */
	protected void openDebugWindow() {
		// manage the result area
		Color lForeground = new Color(0, 230, 0);
		Color lBackground = new Color(0, 80, 0);
		final JTextArea lJTextArea = new JTextArea();
		lJTextArea.setEditable(false);
		lJTextArea.setForeground(lForeground);
		lJTextArea.setBackground(lBackground);

		// manage statement line
		final JTextField lJTextField = new JTextField();
		lJTextField.setForeground(lForeground);
		lJTextField.setBackground(lBackground);

		// manage examples
		Vector<String> lVector = new Vector<String>();
		lVector.add("");
		lVector.add("org.apache.log4j.Logger.getLogger(\"nl.zenvaro.dh.service.entry.EntryForm\").setLevel(org.apache.log4j.Level.DEBUG)");
		// The first entry is empty, so selecting it clears the statement line.
		final JComboBox lJComboBox = new JComboBox(lVector);
		lJComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lJTextField.setText((String) lJComboBox.getSelectedItem());
			}
		});

		// create dialog
		JPanel lJPanel = new JPanel();
		lJPanel.setLayout(new BorderLayout());
		lJPanel.add(new JScrollPane(lJTextArea), BorderLayout.CENTER);
		lJPanel.add(lJTextField, BorderLayout.NORTH);
		lJPanel.add(lJComboBox, BorderLayout.SOUTH);

		// manage javascript interpreter
		ScriptEngineManager lScriptEngineManager = new ScriptEngineManager();
		// getEngineByName returns null when no JavaScript engine is available. Each eval then
		// fails, and the error is shown as a "! " line in the result area.
		final ScriptEngine lScriptEngine = lScriptEngineManager.getEngineByName("js");

		// the enter key handler
		lJTextField.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "go");
		lJTextField.getActionMap().put("go", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String lCommand = "";
				Object lResult = "";
				try {
					// execute the command
					lCommand = lJTextField.getText();
					lResult = lScriptEngine.eval(lCommand);
					// blank the command
					lJTextField.setText("");
				} catch (Throwable t) {
					lResult = "! " + t.getMessage();
				}
				// append both
				lJTextArea.setText("> " + lCommand + "\n" + lResult + "\n" + lJTextArea.getText());
			}
		});

		// show the Dialog
		JDialog lJDialog = new JDialog(javax.swing.SwingUtilities.windowForComponent(this), "debug");
		lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		lJDialog.add(lJPanel);
		lJDialog.setSize(600, 300);
		lJDialog.setVisible(true);
	}
}
