/*
 * Extends the Swing label with extra property change events for visibility and text, chainable
 * setters, and a drag source that offers the label text as a string. Most constructors pass their
 * arguments on and then apply colours and font; the icon-only one skips construct, which does
 * nothing. Each label gets a drag gesture recognizer while its fields are initialised. A drag
 * starts only after setDragEnabled(true), and only while the text is non-empty.
 */
package org.welrito.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.Icon;

/**
 * Enhanced JLabel with property change events for visible and text,
 * builder methods and drag-source support.
 */
public class JLabel
    extends javax.swing.JLabel
    implements DragGestureListener, DragSourceListener {
    private static final long serialVersionUID = 1L;
    static public final String SOURCECODE_VERSION = "$Revision: 1.18 $";

    public JLabel() {
        construct();
    }
    public JLabel(String text) {
        super(text);
        construct();
    }
    public JLabel(Icon icon) {
        super(icon);
    }
    /**
     * With a single colour, the background gets the same colour as the foreground; the background
     * is painted only when the label is opaque.
     */
    public JLabel(String text, Color foregroundColor) {
        super(text);
        construct();
        setForeground(foregroundColor);
        setBackground(foregroundColor);
    }
    public JLabel(String text, Font font) {
        super(text);
        construct();
        setFont(font);
    }
    public JLabel(String text, Color foregroundColor, Font font) {
        super(text);
        construct();
        setForeground(foregroundColor);
        setFont(font);
        setBackground(foregroundColor);
    }

    public JLabel(String text, Color foregroundColor, Color backgroundColor) {
        super(text);
        construct();
        setForeground(foregroundColor);
        setBackground(backgroundColor);
    }
    public JLabel(String text, Color foregroundColor, Font font, Color backgroundColor) {
        super(text);
        construct();
        setForeground(foregroundColor);
        setFont(font);
        setBackground(backgroundColor);
    }
    public JLabel(String text, int horizontalAlignment, Color foregroundColor) {
        super(text, horizontalAlignment);
        construct();
        setForeground(foregroundColor);
        setBackground(foregroundColor);
    }
    /**
     * A null colour leaves both foreground and background at their defaults.
     */
    public JLabel(String text, Icon icon, int horizontalAlignment, Color foregroundColor) {
        super(text, icon, horizontalAlignment);
        construct();
        if (foregroundColor != null) setForeground(foregroundColor);
        if (foregroundColor != null) setBackground(foregroundColor);
    }
    /**
     * Only the text and icon are copied from the given label; font, colours and alignment stay at
     * this label's defaults.
     */
    public JLabel(javax.swing.JLabel jlabel) {
    	super(jlabel.getText());
    	construct();
    	setIcon(jlabel.getIcon());
    }
    
    private void construct() {
    }
  
    @Override
    public void setVisible(boolean v) {
        // The old state is read before the change; firePropertyChange sends nothing when old and
        // new are equal, so hiding a label that is already hidden fires no event.
        boolean lOld = super.isVisible();
        super.setVisible(v);
        firePropertyChange(PROPERTY_VISIBLE, lOld, v);
    }
    public static final String PROPERTY_VISIBLE = "visible";
    
    @Override
    public void setText(String v) {
        // The event carries the text as it was before super.setText replaced it.
        String lOld = super.getText();
        super.setText(v);
        firePropertyChange(PROPERTY_TEXT, lOld, v);
    }
    public static final String PROPERTY_TEXT = "text";
    
    
    // **************************************************************
    // * builder methods
    // **************************************************************

    /**
     * This method provides a more builder feeling:
     * <pre>
     * new JLabel().withFont(aFont)
     * </pre>
     */
    public org.welrito.swing.JLabel withFont(Font value) {
        setFont(value);
        return this;
    }

    /**
     * This method provides a more builder feeling:
     * <pre>
     * new JLabel().withVisible(aTrueFalse)
     * </pre>
     */
    public org.welrito.swing.JLabel withVisible(boolean value) {
        setVisible(value);
        return this;
    }

    /**
     * This method provides a more builder feeling:
     * <pre>
     * new JLabel().withText(aText)
     * </pre>
     */
    public org.welrito.swing.JLabel withText(String value) {
        setText(value);
        return this;
    }
	
    // **************************************************************
	// * Drag-source functionality
    // **************************************************************

    // property
    public void setDragEnabled(boolean value) {
        // This only gates dragGestureRecognized; the recognizer stays installed either way.
        iDragEnabled = value;
    }
    public boolean isDragEnabled() {
        return iDragEnabled;
    }
    private boolean iDragEnabled = false;

    private DragSource iDragSource = new DragSource();
    /**
     * Created during field initialisation, with this label as both component and gesture listener,
     * so recognition is active from construction on.
     */
    private DragGestureRecognizer iDragGestureRecognizer = iDragSource.createDefaultDragGestureRecognizer(this, getDNDAction(), this);

    /**
     * Subclasses can change the drag action; it is read when the recognizer is created.
     */
    protected int getDNDAction() {
    	return DnDConstants.ACTION_COPY;
    }

    protected Transferable getTransferable() {
        String lText = getText();
        // Null or empty text gives no transferable, and dragGestureRecognized then starts no drag.
        if (lText != null && lText.length() > 0) {
            return new StringSelection(lText);
        }
        return null;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent evt) {
        if (!iDragEnabled) return;

        // get the transferable
        Transferable lTransferable = getTransferable();
        // Without text there is no drag; otherwise the drag uses the default copy cursor and this
        // label as its source listener.
        if (lTransferable == null) return;
	    
        // start the drag gesture		
        iDragSource.startDrag(evt, DragSource.DefaultCopyDrop, lTransferable, this);
    }

    /**
     * The drag source callbacks do nothing, so the drop result is never checked.
     */
    @Override
    public void dragEnter(DragSourceDragEvent evt) {}
    @Override
    public void dragOver(DragSourceDragEvent evt) {}
    @Override
    public void dragExit(DragSourceEvent evt) {}
    @Override
    public void dropActionChanged(DragSourceDragEvent evt) {}
    @Override
    public void dragDropEnd(DragSourceDropEvent evt) {}

}
