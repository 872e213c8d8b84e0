/*
 * Exercises the package's small Swing components one behaviour at a time, mostly without a window:
 * events are dispatched straight to components or listeners, and the resulting state, events or
 * pixels are checked. Tests driven by timers sleep, then read state on the event dispatch thread
 * through invokeAndWait, since the timers change it there. Only the menu test shows a real frame,
 * and it disposes of that frame in a finally block.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import org.junit.Test;

public class ComponentsTest {

    @Test
    public void alertBordersBlinkUntilStopped() throws Exception {
        javax.swing.JLabel lJLabel = new javax.swing.JLabel("testing");
        // start returns a CyclingBorders that is kept so the blinking can be stopped later; six
        // samples 250 ms apart span 1.5 s, long enough to catch both phases.
        CyclingBorders lCyclingBorders = CyclingBorders.alert(lJLabel, Color.RED).start();
        List<Color> lSeen = new ArrayList<Color>();
        for (int i = 0; i < 6; i++) {
            Thread.sleep(250);
            // The border is read on the event dispatch thread so a sample is never taken
            // mid-change; a ClassCastException here would mean the border is no longer a
            // LineBorder.
            EventQueue.invokeAndWait(() -> lSeen.add(((LineBorder)lJLabel.getBorder()).getLineColor()));
        }
        assertTrue(lSeen.contains(Color.RED));
        // Fully transparent black is the off phase, so together with the red check this shows the
        // border alternated rather than staying red.
        assertTrue(lSeen.contains(new Color(0, 0, 0, 0)));
        lCyclingBorders.stop();
        // The 700 ms wait lets any pending cycle run out; the border must then be the shared
        // TRANSPARENT_LINE_1 instance itself, not merely an equal one.
        Thread.sleep(700);
        EventQueue.invokeAndWait(() -> assertSame(CyclingBorders.TRANSPARENT_LINE_1, lJLabel.getBorder()));
    }

    @Test
    public void aDesktopIconClickCarriesItsCommand() {
        // A blank 48 by 48 image is enough, since only the command passed through and the HTML
        // form of the multi-line label text are checked.
        DesktopIcon lDesktopIcon = new DesktopIcon(new ImageIcon(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB)), "Alle uren\nper week", "tip", "weekhours");
        List<String> lCommands = new ArrayList<String>();
        lDesktopIcon.addActionListener(e -> lCommands.add(e.getActionCommand()));
        lDesktopIcon.getImageButton().doClick();
        assertEquals("[weekhours]", lCommands.toString());
        assertTrue(lDesktopIcon.getLabel().getText().startsWith("<html>"));
    }

    @Test
    public void aDraggedLabelMovesWithTheMouse() {
        JPanel lJPanel = new JPanel(null);
        javax.swing.JLabel lJLabel = new javax.swing.JLabel("drag");
        lJLabel.setBounds(10, 10, 40, 20);
        lJPanel.add(lJLabel);
        ComponentDragger lComponentDragger = new ComponentDragger(lJLabel);
        // Pressing at (5,5) and dragging to (35,15) in label coordinates moves the mouse 30 right
        // and 10 down, so the label must move from (10,10) to (40,20).
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_DRAGGED, 0, 0, 35, 15, 1, false, MouseEvent.BUTTON1));
        assertEquals(new java.awt.Point(40, 20), lJLabel.getLocation());
        assertEquals(Cursor.MOVE_CURSOR, lJLabel.getCursor().getType());
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertEquals(Cursor.DEFAULT_CURSOR, lJLabel.getCursor().getType());
        // another controlling component takes the listeners along
        lComponentDragger.setControllingComponent(lJPanel);
        assertFalse(java.util.Arrays.asList(lJLabel.getMouseMotionListeners()).contains(lComponentDragger));
        assertTrue(java.util.Arrays.asList(lJPanel.getMouseMotionListeners()).contains(lComponentDragger));
    }

    @Test
    public void checkBoxesAndButtonGroupsFireTheirBoundProperties() {
        List<Object> lEvents = new ArrayList<Object>();
        JCheckBoxThreeState lJCheckBoxThreeState = new JCheckBoxThreeState("x");
        lJCheckBoxThreeState.addPropertyChangeListener("selected3", e -> lEvents.add(e.getNewValue()));
        // From a new box the first click lands on the third state: getSelected3 is null and
        // isSelected reports false.
        lJCheckBoxThreeState.doClick();
        assertNull(lJCheckBoxThreeState.getSelected3());
        assertFalse(lJCheckBoxThreeState.isSelected());
        lJCheckBoxThreeState.doClick();
        lJCheckBoxThreeState.doClick();
        // Each of the three clicks fires selected3 once, giving the cycle null, true, false.
        assertEquals("[null, true, false]", lEvents.toString());
        lEvents.clear();
        JCheckBox lJCheckBox = new JCheckBox("y");
        lJCheckBox.addPropertyChangeListener("selected", e -> lEvents.add(e.getNewValue()));
        lJCheckBox.doClick();
        // A click and a direct setSelected each fire the bound selected property once.
        lJCheckBox.setSelected(false);
        assertEquals("[true, false]", lEvents.toString());

        JButtonGroup lJButtonGroup = new JButtonGroup();
        JRadioButton lA = new JRadioButton("a"), lB = new JRadioButton("b");
        lJButtonGroup.add(lA);
        lJButtonGroup.add(lB);
        lEvents.clear();
        // The listener is added after the buttons, so only the two changes below are recorded; the
        // group's value reads as the chosen button's label, b then a.
        lJButtonGroup.addPropertyChangeListener("value", e -> lEvents.add(e.getNewValue()));
        lB.doClick();
        lJButtonGroup.setValue("a");
        assertEquals("[b, a]", lEvents.toString());
        // Setting the value by label also selects the matching button.
        assertTrue(lA.isSelected());
    }

    @Test
    public void aBackgroundPanelMakesItsChildrenTransparent() {
        // The gradient and SCALED style only give the panel something to paint; what matters is
        // what add does to the children.
        JPanelWithBackground lJPanelWithBackground = new JPanelWithBackground(ImageUtils.createGradientImage(Color.RED, Color.BLUE, 1), JPanelWithBackground.SCALED);
        javax.swing.JLabel lJLabel = new javax.swing.JLabel("x");
        lJLabel.setOpaque(true);
        JScrollPane lJScrollPane = new JScrollPane(new JPanel());
        lJPanelWithBackground.add(lJLabel);
        lJPanelWithBackground.add(lJScrollPane);
        // Adding the opaque label made it transparent, and for a scroll pane its viewport too, so
        // the background shows through.
        assertFalse(lJLabel.isOpaque());
        assertFalse(lJScrollPane.getViewport().isOpaque());

        // a new image or style shows at once
        List<String> lRepaints = new ArrayList<String>();
        JPanelWithBackground lRepainted = new JPanelWithBackground() { public void repaint() { lRepaints.add("repaint"); } };
        // Anonymous subclass counts repaint calls; the list is cleared so repaints made during
        // construction do not count.
        lRepaints.clear();
        lRepainted.setImage(ImageUtils.createGradientImage(Color.RED, Color.BLUE, 1));
        lRepainted.setStyle(JPanelWithBackground.TILED);
        // One repaint from setImage and one from setStyle.
        assertEquals(2, lRepaints.size());
    }

    @Test
    public void controlZUndoesTypingAndControlYRedoesIt() throws Exception {
        javax.swing.JTextField lCentral = new javax.swing.JTextField();
        // Two ways of adding undo are checked alike: a central manager installed on a field, and
        // an adapter whose install returns a handle offering clear.
        CentralUndoManager.install(lCentral);
        javax.swing.JTextField lAdapted = new javax.swing.JTextField();
        UndoableTextFieldAdapter lUndoableTextFieldAdapter = UndoableTextFieldAdapter.install(lAdapted);
        for (javax.swing.JTextField lField : new javax.swing.JTextField[] {lCentral, lAdapted}) {
            // Inserting through the document records one undoable edit of three characters, so a
            // single Control-Z empties the field.
            lField.getDocument().insertString(0, "abc", null);
            key(lField, java.awt.event.KeyEvent.VK_Z);
            assertEquals("", lField.getText());
            key(lField, java.awt.event.KeyEvent.VK_Y);
            assertEquals("abc", lField.getText());
        }
        // clear drops the adapter's history, so the next Control-Z finds nothing to undo and the
        // text stays.
        lUndoableTextFieldAdapter.clear();
        key(lAdapted, java.awt.event.KeyEvent.VK_Z);
        assertEquals("abc", lAdapted.getText());
    }

    /**
     * Calls only keyPressed, with Control held, on each key listener; a handler that reacts only
     * to typed or released events would see nothing.
     */
    private static void key(java.awt.Component aComponent, int aKeyCode) {
        // straight to the listeners: without a focus owner the focus manager drops key events
        for (java.awt.event.KeyListener lKeyListener : aComponent.getKeyListeners()) {
            lKeyListener.keyPressed(new java.awt.event.KeyEvent(aComponent, java.awt.event.KeyEvent.KEY_PRESSED, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK, aKeyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        }
    }

    @Test
    public void focusTravelsInTheGivenOrder() {
        javax.swing.JTextField a = new javax.swing.JTextField(), b = new javax.swing.JTextField(), c = new javax.swing.JTextField();
        CustomFocusTraversalPolicy lPolicy = new CustomFocusTraversalPolicy(a, b, c);
        // The container argument is null, so the order comes from the constructor's components; it
        // wraps around, from c forward to a and from a backward to c.
        assertSame(b, lPolicy.getComponentAfter(null, a));
        assertSame(a, lPolicy.getComponentAfter(null, c));
        assertSame(c, lPolicy.getComponentBefore(null, a));
        lPolicy.moveToStart(c);
        assertSame(c, lPolicy.getFirstComponent(null));
    }

    @Test
    public void wheelsSpinAndWrappedLabelsClick() {
        JSpinner lJSpinner = new JSpinner(new javax.swing.SpinnerNumberModel(5, 0, 10, 1));
        // Wheel rotation -1 raises the value from 5 to 6 and +1 lowers it back, both inside the
        // model's 0 to 10 range.
        lJSpinner.dispatchEvent(new java.awt.event.MouseWheelEvent(lJSpinner, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(6, lJSpinner.getValue());
        lJSpinner.dispatchEvent(new java.awt.event.MouseWheelEvent(lJSpinner, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        assertEquals(5, lJSpinner.getValue());

        javax.swing.JLabel lJLabel = new javax.swing.JLabel("click");
        // wrap lets a plain label act as a button: a left click becomes an action whose source is
        // the wrapper.
        ButtonWrapper lButtonWrapper = ButtonWrapper.wrap(lJLabel);
        List<Object> lSources = new ArrayList<Object>();
        lButtonWrapper.addActionListener(e -> lSources.add(e.getSource()));
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        lJLabel.setEnabled(false);
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        lJLabel.setEnabled(true);
        lButtonWrapper.setEnabled(false);
        lJLabel.dispatchEvent(new MouseEvent(lJLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        // Three clicks but one event: the click while the label was disabled and the one while the
        // wrapper was disabled are both ignored.
        assertEquals(1, lSources.size());
        assertSame(lButtonWrapper, lSources.get(0));
    }

    @Test
    public void labelsMenuItemsAndEventHoldersTellWhatHappened() {
        // The colour passed to the constructor becomes the foreground, and setText fires text with
        // the old and new values.
        JLabel lJLabel = new JLabel("x", Color.RED);
        List<Object> lEvents = new ArrayList<Object>();
        lJLabel.addPropertyChangeListener("text", e -> lEvents.add(e.getOldValue() + "->" + e.getNewValue()));
        lJLabel.setText("y");
        assertTrue(lEvents.contains("x->y"));
        lEvents.clear();
        assertEquals(Color.RED, lJLabel.getForeground());

        // The third constructor argument becomes the action command, apart from the shown text.
        assertEquals("Report", new JMenuItem("in PDF", null, "Report").getActionCommand());

        JPanelWithEvent lJPanelWithEvent = new JPanelWithEvent();
        JPanelWithEvent.EventListener lListener = () -> lEvents.add("event");
        lJPanelWithEvent.addEventListener(lListener);
        // Adding the same listener twice registers it once, so firing yields a single event.
        lJPanelWithEvent.addEventListener(lListener);
        lJPanelWithEvent.fireEventListeners(1);
        assertEquals("[event]", lEvents.toString());
    }

    @Test
    public void aMenuHidesOnceItsDelayHasPassed() throws Exception {
        JMenu lJMenu = new JMenu("m");
        javax.swing.JFrame lJFrame = new javax.swing.JFrame();
        EventQueue.invokeAndWait(() -> {
            // The 1000 ms delay set on the project menu governs when it hides; all frame work runs
            // on the event dispatch thread.
            lJMenu.setDelay(1000);
            lJMenu.add(new javax.swing.JMenuItem("i"));
            lJFrame.setJMenuBar(new javax.swing.JMenuBar());
            lJFrame.getJMenuBar().add(lJMenu);
            lJFrame.setSize(200, 200);
            lJFrame.setVisible(true);
        });
        try {
            EventQueue.invokeAndWait(() -> lJMenu.getPopupMenu().dispatchEvent(new MouseEvent(lJMenu.getPopupMenu(), MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
            JFormattedTextFieldTest.waitFor(lJMenu::isPopupMenuVisible);
            EventQueue.invokeAndWait(() -> lJMenu.getPopupMenu().dispatchEvent(new MouseEvent(lJMenu.getPopupMenu(), MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false)));
            // Sleeping 1.5 s outlasts the 1000 ms delay, so the popup must have hidden after the
            // exit.
            Thread.sleep(1500);
            assertFalse(lJMenu.isPopupMenuVisible());
        } finally {
            EventQueue.invokeAndWait(lJFrame::dispose);
        }
    }

    @Test
    public void aNeonBorderGlowsGreenUnderTheMouse() {
        javax.swing.JTextField lJTextField = new javax.swing.JTextField(10);
        // Sizing and laying out by hand lets the panel paint into a 120 by 30 image without a
        // window; pixel (60,0) on the top edge is sampled each time.
        JPanel lJPanel = NeonBorder.createJPanelWithNeonBorder(lJTextField);
        lJPanel.setSize(120, 30);
        lJPanel.doLayout();
        BufferedImage lImage = new BufferedImage(120, 30, BufferedImage.TYPE_INT_ARGB);
        lJPanel.paint(lImage.getGraphics());
        Color lNormal = new Color(lImage.getRGB(60, 0));
        lJPanel.dispatchEvent(new MouseEvent(lJPanel, MouseEvent.MOUSE_ENTERED, 0, 0, 60, 15, 0, false));
        lJPanel.paint(lImage.getGraphics());
        Color lOver = new Color(lImage.getRGB(60, 0));
        // Normally red and green differ by less than 30; under the mouse, green must exceed red by
        // more than 50.
        assertTrue(lNormal + " " + lOver, Math.abs(lNormal.getGreen() - lNormal.getRed()) < 30 && lOver.getGreen() > lOver.getRed() + 50);
        // into the field, then out of the panel straight from the field
        lJPanel.dispatchEvent(new MouseEvent(lJPanel, MouseEvent.MOUSE_EXITED, 0, 0, 60, 15, 0, false));
        // The field's exit point at x 200 lies outside the 120-wide panel, so this counts as
        // leaving the panel straight from the field and must restore the normal colour.
        lJTextField.dispatchEvent(new MouseEvent(lJTextField, MouseEvent.MOUSE_EXITED, 0, 0, 200, 10, 0, false));
        lJPanel.paint(lImage.getGraphics());
        assertEquals(lNormal, new Color(lImage.getRGB(60, 0)));
    }

    @Test
    public void withoutOpenGlTheCardsFlipInJava2d() {
        // The factory must return the plain FlipAnimation here, which this test expects whenever a
        // 3D flip cannot be made.
        assertTrue(org.welrito.swing.cardlayout.Flip3DAnimation.createFlip3dOrFlip() instanceof org.welrito.swing.cardlayout.FlipAnimation);
    }

    @Test
    public void eventsAreDebouncedToTheLastOne() throws Exception {
        List<ActionEvent> lCalls = new ArrayList<ActionEvent>();
        DelayedActionEvent lDelayedActionEvent = new DelayedActionEvent(300, e -> lCalls.add(e));
        for (int i = 0; i < 3; i++) {
            final int lI = i;
            EventQueue.invokeAndWait(() -> lDelayedActionEvent.actionPerformed(new ActionEvent(this, lI, "e" + lI)));
            Thread.sleep(100);
        }
        // Events arrive at about 0, 100 and 200 ms, and each restarts the 300 ms wait, so the
        // single delivery falls near 500 ms, inside the 900 ms slept so far.
        Thread.sleep(600);
        assertEquals(1, lCalls.size());
        assertEquals("e2", lCalls.get(0).getActionCommand());
        // a delay set later counts from the next event on
        lDelayedActionEvent.setDelay(2000);
        // With the delay now 2000 ms, e3 is still pending after 600 ms, so the count stays at one.
        EventQueue.invokeAndWait(() -> lDelayedActionEvent.actionPerformed(new ActionEvent(this, 3, "e3")));
        Thread.sleep(600);
        assertEquals(1, lCalls.size());
    }
}
