package org.welrito.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/**
 * Keep track of undos performed in a textcomponent.<br>
 * Please note that text components have their own Undo/Redo, it will kick in if the CentralUndoManager's is not triggered.
 * 
 *  The undoable edits of the text component's document are collected here
 *  and are only undone or redone on control-Z or control-Y.
 */
public class CentralUndoManager
  extends KeyAdapter
  implements UndoableEditListener {

	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $"; //$NON-NLS-1$

	// list of undo's and redo's performed
	// = stack for easy use  
    private Vector<UndoableEdit> iUndos = new Vector<UndoableEdit>();
    private Vector<UndoableEdit> iRedos = new Vector<UndoableEdit>();
	
    // maximum number of undos remembered
    private int iMaxUndoLevel = 100;

    //Add a command to the undo list
    //@see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
    public void undoableEditHappened(UndoableEditEvent e) {
    	
    	// the event
        UndoableEdit lUndoableEdit = e.getEdit();

        // just the first time: put the edit in the list
    	if (iUndos.size() == 0) {
    		// With an empty list there is nothing to merge into, so the edit is stored as is.
    		iUndos.add(lUndoableEdit);
    	}
    	else {
	        // try to add this edit to the last one to simplify the undo
	    	// A lot of changes could happen in the TextArea, with a value of several characters, but this should be one undo
	    	UndoableEdit lLastUndoableEdit = iUndos.lastElement();
	    	// addEdit returning true means the last edit absorbed this one, so a run of typing can
	    	// be undone as one step; only a refused edit gets its own entry.
	    	if (!lLastUndoableEdit.addEdit(lUndoableEdit)){
	    		iUndos.add(lUndoableEdit);
	    	}
    	}

    	// a redo since a moment is now unallowed
    	while (iRedos.size() > 0) {
    		// Any new edit invalidates everything undone before it; die() ends each discarded redo
    		// so it can no longer be replayed.
    		UndoableEdit lRemoved = iRedos.remove(0);
    		lRemoved.die();
    	}

    	// prevent memory leak by only remembering the last xx undos
    	while (iUndos.size() > iMaxUndoLevel) {
    		// Once more than 100 edits are held, the oldest are dropped from the front and end
    		// with die(), so they cannot be undone.
    		UndoableEdit lRemoved = iUndos.remove(0);
    		lRemoved.die();
    	}
    }

    /**
     * Control-z (undo) / Control-y (redo)
     * Catch the key-pressed event to see if it is an undo / redo
     * from the undolist if there can be an undo operation performed
     * or from the redolist if an previous undo has been performed.
     * When performed move it to the other list, undoable edit becomes redoable edit, vice versa.
     */
	@Override
	public void keyPressed(KeyEvent e) {
		
		// check for CONTROL Z and for undos
		if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_Z) && (iUndos.size() > 0)) {
			
			// undo the last edit and move it to the redo list
			UndoableEdit lUndoableEdit = iUndos.lastElement();
			if (lUndoableEdit != null) {
				// undo() runs before the lists change, so if it throws the edit stays in the undo
				// list.
				lUndoableEdit.undo();
				iUndos.remove(lUndoableEdit);
				iRedos.add(lUndoableEdit);
			}
	    } 

		// check for CONTROL Y and for redos
		if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_Y) && (iRedos.size() > 0)) {
			
			// redo the last undone edit and move it back to the undo list
			UndoableEdit lUndoableEdit = iRedos.lastElement();
			if (lUndoableEdit != null) {
				// Redo takes the most recently undone edit, so redos replay in reverse order of
				// the undos.
				lUndoableEdit.redo();
				iRedos.remove(lUndoableEdit);
				iUndos.add(lUndoableEdit);
			}
	    }

	}
	
	/**
	 * Install the CentralUndoManager, it will listen to the passed component
	 * for UndoableEdits and for pressing control-Z and control-Y
	 */
	public static void install(javax.swing.JTextField jTextField) {
		// Each install creates its own manager, so every field keeps a separate history; the
		// document listener and key listener must be the same instance to share the lists.
		CentralUndoManager lUndoableAdapter = new CentralUndoManager();
		jTextField.getDocument().addUndoableEditListener(lUndoableAdapter);
		jTextField.addKeyListener(lUndoableAdapter);
	}

	/**
	 * Install the CentralUndoManager, it will listen to the passed component
	 * for UndoableEdits and for pressing control-Z and control-Y
	 */
	public static void install(javax.swing.JFormattedTextField jTextField) {
		CentralUndoManager lUndoableAdapter = new CentralUndoManager();
		jTextField.getDocument().addUndoableEditListener(lUndoableAdapter);
		jTextField.addKeyListener(lUndoableAdapter);
	}

	/**
	 * Install the CentralUndoManager, it will listen to the passed component
	 * for UndoableEdits and for pressing control-Z and control-Y
	 */
	public static void install(javax.swing.JTextArea jTextField) {
		CentralUndoManager lUndoableAdapter = new CentralUndoManager();
		jTextField.getDocument().addUndoableEditListener(lUndoableAdapter);
		jTextField.addKeyListener(lUndoableAdapter);
	}
}
