/*
 * Builds a dialog on the GlassDialog base that puts a caller's component in the center, an
 * optional icon on the west and a row of Yes, Ok, No and Cancel buttons along the south edge. The
 * static showDialog overloads create it, show it, optionally call block(), and return it. The
 * show* helpers only fix which buttons appear and whether to block. Every button click, and a
 * click on the close icon, goes through actionPerformed. That method stores the clicked button,
 * hides and detaches the dialog, then forwards the event to listeners added with
 * addActionListener. Callers read the outcome afterwards through the is* methods, which compare
 * that stored button with the four button fields.
 */
package org.welrito.swing.glasspane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.welrito.swing.ButtonBarLayout;
import org.welrito.swing.JPanelUtils;

/**
 * This GlassPane dialog shows an option to the user. It can be used to ask a Yes, No or Cancel reply to the user.
 */
public class GlassOptionDialog extends GlassDialog implements ActionListener {
   private static final long serialVersionUID = 1L; 
   public static final String SOURCECODE_VERSION = "$Revision: 1.12 $";
   static Logger log4j = Logger.getLogger(GlassOptionDialog.class.getName());

   // ==============================================================
   // Constructor section
   // ==============================================================
   
   /**
    * This constructor can show any options to the user
    * @param aFrame
    * @param aTitle
    */
   protected GlassOptionDialog(JFrame aFrame, String aTitle) {
      // Only construct() runs here, so the button panel stays empty until a subclass calls
      // showButtons.
      super(aFrame, aTitle);
      construct();
   }

   /**
    * This constructor can show an arbitrary list of options
    * @param aFrame
    * @param aTitle
    * @param aButtons
    */
   protected GlassOptionDialog(JFrame aFrame, String aTitle, BUTTON_ID[] aButtons) {
      // Delegates with a null default, so showButtons gives focus to the first button it adds.
      this(aFrame, aTitle, aButtons, null);
   }

   /**
    * This constructor can show an arbitrary list of options
    * @param aFrame
    * @param aTitle
    * @param aButtons
    * @param aDefaultButton
    */
   protected GlassOptionDialog(JFrame aFrame, String aTitle, BUTTON_ID[] aButtons, BUTTON_ID aDefaultButton) {
      super(aFrame, aTitle);
      construct();
      // aButtons must be non-null; Arrays.asList wraps the caller's array as the list stored in
      // iButtons, and its order has no effect on the layout.
      showButtons(Arrays.asList(aButtons), aDefaultButton);
   }

   
   /**
    * Called from each constructor body after all instance field initializers have run, so
    * iButtonPanel, the resource bundle and the four buttons already exist here.
    */
   private void construct() {
      // the button panel
      iButtonPanel.setOpaque(false);
      iButtonPanel.setLayout(new ButtonBarLayout(5));
      
      setLayout(new BorderLayout());
      // The button panel sits in the south region, wrapped with cMargin on all four sides.
      add(JPanelUtils.addMarginAround(iButtonPanel, cMargin, cMargin, cMargin, cMargin), BorderLayout.SOUTH);
      
      // the first letter of each button's text (without ALT) clicks that button
      iYesButton.registerKeyboardAction(new ActionListener() {public void actionPerformed(ActionEvent e) {
         // doClick fires the button's action listeners, including this dialog's actionPerformed,
         // so the key press ends the dialog exactly as a mouse click does.
         iYesButton.doClick();
      }}, KeyStroke.getKeyStroke(iYesButton.getText().toUpperCase().charAt(0), 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      // The char given to getKeyStroke widens to an int key code, and uppercasing makes a letter
      // equal its virtual key code, so a text like "Ok" binds the plain O key with no modifier. An
      // empty button text would make charAt(0) throw here.
      iOkButton.registerKeyboardAction(new ActionListener() {public void actionPerformed(ActionEvent e) {
         iOkButton.doClick();
      }}, KeyStroke.getKeyStroke(iOkButton.getText().toUpperCase().charAt(0), 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      iNoButton.registerKeyboardAction(new ActionListener() {public void actionPerformed(ActionEvent e) {
         iNoButton.doClick();
      }}, KeyStroke.getKeyStroke(iNoButton.getText().toUpperCase().charAt(0), 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      // WHEN_IN_FOCUSED_WINDOW makes the key work while any component in the dialog's window has
      // focus, not only the button itself.
      iCancelButton.registerKeyboardAction(new ActionListener() {public void actionPerformed(ActionEvent e) {
         iCancelButton.doClick();
      }}, KeyStroke.getKeyStroke(iCancelButton.getText().toUpperCase().charAt(0), 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }
   
   /**
    * Holds whichever buttons showButtons chose; it is emptied and refilled on each call.
    */
   private JPanel iButtonPanel = new JPanel();
   /**
    * Margin used around the button panel, the icon label and text labels; it is static so the
    * static showDialog overloads can use it.
    */
   private static int cMargin = 5;

   /**
    * Must stay above the four button fields because their initializers read labels from it. Java
    * runs field initializers in textual order, so below them it would still be null there.
    * getBundle throws MissingResourceException if no bundle for this class name exists.
    */
   protected ResourceBundle iResourceBundle = ResourceBundle.getBundle(GlassOptionDialog.class.getName());

   // ==============================================================
   // Properties
   // ==============================================================
   
   /**
    * Indicates whether the user clicked Yes
    * @return
    */
   public boolean isYes() {
      // Compares by identity with iLastButton, so after setButton replaces a button only the new
      // instance counts as Yes.
      return iLastButton == iYesButton;
   }

   /**
    * Indicates whether the user clicked OK
    * @return
    */
   public boolean isOk() {
      return iLastButton == iOkButton;
   }

   /**
    * Indicates whether the user clicked No
    * @return
    */
   public boolean isNo() {
      return iLastButton == iNoButton;
   }

   /**
    * Indicates whether the user clicked Cancel
    * @return
    */
   public boolean isCancel() {
      return iLastButton == iCancelButton;
   }

   /**
    * Indicates whether the user clicked close icon.
    * After close has been clicked the dialog has already been detached, so the user should process the close immediately!
    * @return
    */
   public boolean isClose() {
      // Null means no JButton has been the source of an action on this dialog, as with the
      // close-icon event on a dialog where no button was clicked.
      return iLastButton == null;
   }
   
   /**
    * Set a different button for a certain id.
    * 
    * @param aButtonId
    * @param aButton
    */
   public void setButton(BUTTON_ID aButtonId, JButton aButton) {
      // A null or unknown id matches no branch and leaves every field unchanged.
      JButton lOldButton = null;
      if (aButtonId == BUTTON_ID.YES) { lOldButton = iYesButton; iYesButton = aButton; }
      if (aButtonId == BUTTON_ID.OK) { lOldButton = iOkButton; iOkButton = aButton; }
      if (aButtonId == BUTTON_ID.NO) { lOldButton = iNoButton; iNoButton = aButton; }
      if (aButtonId == BUTTON_ID.CANCEL) { lOldButton = iCancelButton; iCancelButton = aButton; }
      // redo the specified buttons to show the given button instead
      if (iButtons != null) {
         // Rebuilds the panel with the same ids so the new instance appears; before the first
         // showButtons call iButtons is null and only the field changes. The null default moves
         // focus to the first shown button.
         showButtons(iButtons, null);
      }
   }

   // ==============================================================
   // Choices
   // ==============================================================
   
   public enum BUTTON_ID {
      YES,
      NO,
      CANCEL,
      OK
   }

   /**
    * Each label is read from the resource bundle under the keys Yes, No, Cancel and Ok.
    */
   private JButton iYesButton = new JButton(iResourceBundle.getString("Yes"));
   private JButton iNoButton = new JButton(iResourceBundle.getString("No"));
   private JButton iCancelButton = new JButton(iResourceBundle.getString("Cancel"));
   private JButton iOkButton = new JButton(iResourceBundle.getString("Ok"));
   
   protected void showButtons(List<BUTTON_ID> aButtons, BUTTON_ID aDefaultButton) {
      iButtonPanel.removeAll();

      // Margins of 2 on the left and right and none vertically are applied to all four buttons,
      // whether shown or not.
      Insets lInsets = new Insets(0, 2, 0, 2);
      iYesButton.setMargin(lInsets);
      // Removing before adding keeps exactly one registration of this dialog per button when
      // showButtons runs again. Without it, each rebuild would add another, and one click would
      // call actionPerformed and the listeners several times.
      iYesButton.removeActionListener(this); iYesButton.addActionListener(this);
      // Panel order is fixed as Yes, Ok, No, Cancel whatever the list order, so {CANCEL, YES}
      // shows Yes then Cancel; contains() makes duplicate ids harmless.
      if (aButtons.contains(BUTTON_ID.YES)) {
         iButtonPanel.add(iYesButton);
         if (aDefaultButton == BUTTON_ID.YES) { iYesButton.requestFocus(); }
      } 

      iOkButton.setMargin(lInsets);
      iOkButton.removeActionListener(this); iOkButton.addActionListener(this);
      if (aButtons.contains(BUTTON_ID.OK)) {
         iButtonPanel.add(iOkButton);
         if (aDefaultButton == BUTTON_ID.OK) { iOkButton.requestFocus(); }
      } 

      iNoButton.setMargin(lInsets);
      iNoButton.removeActionListener(this); iNoButton.addActionListener(this);
      if (aButtons.contains(BUTTON_ID.NO)) {
         iButtonPanel.add(iNoButton);
         if (aDefaultButton == BUTTON_ID.NO) { iNoButton.requestFocus(); }
      } 

      iCancelButton.setMargin(lInsets);
      iCancelButton.removeActionListener(this); iCancelButton.addActionListener(this);
      if (aButtons.contains(BUTTON_ID.CANCEL)) {
         iButtonPanel.add(iCancelButton);
         if (aDefaultButton == BUTTON_ID.CANCEL) { iCancelButton.requestFocus(); }
      } 
      
      // Kept so setButton can replay the same selection.
      iButtons = aButtons;
      iButtonPanel.repaint();
      // when no default is given, use the first button
      if ((aDefaultButton == null) && (iButtonPanel.getComponentCount() > 0)) {
         iButtonPanel.getComponent(0).requestFocus();
      }
   }
   /**
    * Null until the first showButtons call.
    */
   List<BUTTON_ID> iButtons = null;
   
   /**
    * Any other value, including null, matches nothing. showDialog calls this after show() so the
    * default button gets focus once the dialog is displayed.
    */
   protected void requestFocusOnButton(BUTTON_ID aDefaultButton) {
      if (aDefaultButton == BUTTON_ID.YES) { iYesButton.requestFocus(); }
      if (aDefaultButton == BUTTON_ID.OK) { iOkButton.requestFocus(); }
      if (aDefaultButton == BUTTON_ID.NO) { iNoButton.requestFocus(); }
      if (aDefaultButton == BUTTON_ID.CANCEL) { iCancelButton.requestFocus(); }
   }
   
   public void actionPerformed(ActionEvent e) {
      // Only a JButton source updates iLastButton. The close-icon event has the dialog itself as
      // source and leaves the field unchanged.
      if (e.getSource() instanceof JButton) {
         iLastButton = (JButton)e.getSource();
      }
      // Hiding and detaching happen before the listeners run, so a listener finds the dialog
      // closed and can already read the is* results.
      setVisible(false);
      detach();
      fireActionListener(e); 
   }
   /**
    * Null until a button event arrives; it then holds that button until the next one.
    */
   private JButton iLastButton = null;
   
   // ==============================================================
   // Close
   // ==============================================================
   
   @Override
   protected void closeIconClicked() {
      // Runs the base handling first, then routes a synthetic event with a null command through
      // actionPerformed so listeners hear of the close the same way as a button click.
      super.closeIconClicked();
      
      // notify the listeners
      actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
   }

   // ==============================================================
   // Listeners
   // ==============================================================
   
   public void addActionListener(ActionListener actionListener) {
      // Listeners are kept in registration order. The same listener added twice is called twice,
      // and remove drops only one occurrence.
      iActionListeners.add(actionListener);
   }
   public void removeActionListener(ActionListener actionListener) {
      iActionListeners.remove(actionListener);
   }
   private List<ActionListener> iActionListeners = new ArrayList<ActionListener>();
   
   public void fireActionListener(ActionEvent e) {
      // Each listener receives the original event, whose source is the clicked button or, for the
      // close icon, the dialog.
      for (ActionListener actionListener: iActionListeners) {
         actionListener.actionPerformed(e);
      }
   }

   // ==============================================================
   // Show
   // ==============================================================
   
   public static GlassOptionDialog showDialog(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent, boolean aBlock, BUTTON_ID[] aButtons, BUTTON_ID aDefaultButton) {
      // aFrame must be non-null; its cursor is saved first so it can be restored after the wait
      // cursor.
      Cursor lCursor = aFrame.getCursor();
      try {
         // change the current cursor when the dialog opens
         aFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
         // create the dialog
         GlassOptionDialog lGlassOptionDialog = new GlassOptionDialog(aFrame, aTitle, aButtons);
         // The dialog is built without a default, so showButtons focuses the first button; a given
         // default is applied after show() instead.
         lGlassOptionDialog.add(aComponent, BorderLayout.CENTER);
         if (aIcon != null) {
            lGlassOptionDialog.add(JPanelUtils.addMarginAround(new JLabel(aIcon), cMargin, cMargin, cMargin, cMargin), BorderLayout.WEST);
         }
         lGlassOptionDialog.show();
         if (aDefaultButton != null) { lGlassOptionDialog.requestFocusOnButton(aDefaultButton); }
         
         // reset the cursor again when the dialog opens
         aFrame.setCursor(lCursor);
         
         // now the blocking can start if required
         if (aBlock) {
            // block() runs only after the cursor has been restored, so the normal cursor shows
            // while it runs, and the dialog is returned only after block() returns.
            lGlassOptionDialog.block();
         }
         
         // The finally restores the saved cursor again, also when construction or show() throws;
         // on the normal path it repeats the earlier reset.
         return lGlassOptionDialog;
      } finally {
         // reset the cursor again when the dialog closes
         // when the dialog is shown non-blocking, then the cursor reset happens twice
         aFrame.setCursor(lCursor);
      }
   }

   public static GlassOptionDialog showDialog(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent, boolean aBlock, BUTTON_ID[] aButtons) {
      // Passes a null default, so the first shown button gets focus.
      return showDialog(aFrame, aTitle, aIcon, aComponent, aBlock, aButtons, null);
   }

   public static GlassOptionDialog showDialog(JFrame aFrame, String aTitle, Icon aIcon, String aText, boolean aBlock, BUTTON_ID[] aButtons) {
      // Plain text is wrapped in a JLabel with cMargin on all sides and passed on as the center
      // component.
      return showDialog(aFrame, aTitle, aIcon, JPanelUtils.addMarginAround(new JLabel(aText), cMargin, cMargin, cMargin, cMargin), aBlock, aButtons);
   }

   public static GlassOptionDialog showDialog(JFrame aFrame, String aTitle, Icon aIcon, String aText, boolean aBlock, BUTTON_ID[] aButtons, BUTTON_ID aDefaultButton) {
      return showDialog(aFrame, aTitle, aIcon, JPanelUtils.addMarginAround(new JLabel(aText), cMargin, cMargin, cMargin, cMargin), aBlock, aButtons, aDefaultButton);
   }

   
   public static GlassOptionDialog showOk(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      // Non-blocking, so this returns right after showing; the caller learns the choice through
      // addActionListener rather than by reading isOk at once.
      return showDialog(aFrame, aTitle, aIcon, aText, false, new BUTTON_ID[] {BUTTON_ID.OK});
   }
   public static GlassOptionDialog showOk(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, false, new BUTTON_ID[] {BUTTON_ID.OK});
   }

   public static GlassOptionDialog showOkAndWait(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      // Passes aBlock as true, so block() is called before the dialog is returned.
      return showDialog(aFrame, aTitle, aIcon, aText, true, new BUTTON_ID[] {BUTTON_ID.OK});
   }
   public static GlassOptionDialog showOkAndWait(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, true, new BUTTON_ID[] {BUTTON_ID.OK});
   }

   public static GlassOptionDialog showOkCancel(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, false, new BUTTON_ID[] {BUTTON_ID.OK, BUTTON_ID.CANCEL});
   }
   public static GlassOptionDialog showOkCancel(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, false, new BUTTON_ID[] {BUTTON_ID.OK, BUTTON_ID.CANCEL});
   }

   public static GlassOptionDialog showOkCancelAndWait(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, true, new BUTTON_ID[] {BUTTON_ID.OK, BUTTON_ID.CANCEL});
   }
   public static GlassOptionDialog showOkCancelAndWait(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, true, new BUTTON_ID[] {BUTTON_ID.OK, BUTTON_ID.CANCEL});
   }

   public static GlassOptionDialog showYesNo(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, false, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO});
   }
   public static GlassOptionDialog showYesNo(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, false, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO});
   }

   public static GlassOptionDialog showYesNoAndWait(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, true, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO});
   }
   public static GlassOptionDialog showYesNoAndWait(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, true, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO});
   }

   public static GlassOptionDialog showYesNoCancel(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, false, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO, BUTTON_ID.CANCEL});
   }
   public static GlassOptionDialog showYesNoCancel(JFrame aFrame, String aTitle, Icon aIcon, String aText, BUTTON_ID aDefaultButton) {
      // The only helper that passes a default button: BUTTON_ID.NO puts focus on No after showing,
      // while null leaves it on Yes, the first button.
      return showDialog(aFrame, aTitle, aIcon, aText, false, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO, BUTTON_ID.CANCEL}, aDefaultButton);
   }
   public static GlassOptionDialog showYesNoCancel(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, false, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO, BUTTON_ID.CANCEL});
   }

   public static GlassOptionDialog showYesNoCancelAndWait(JFrame aFrame, String aTitle, Icon aIcon, String aText) {
      return showDialog(aFrame, aTitle, aIcon, aText, true, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO, BUTTON_ID.CANCEL});
   }
   public static GlassOptionDialog showYesNoCancelAndWait(JFrame aFrame, String aTitle, Icon aIcon, Component aComponent) {
      return showDialog(aFrame, aTitle, aIcon, aComponent, true, new BUTTON_ID[] {BUTTON_ID.YES, BUTTON_ID.NO, BUTTON_ID.CANCEL});
   }

}
