/*
 * Registers an undo manager on the component's document at install time, where it records every
 * edit, together with a key listener that undoes on Ctrl+Z and redoes on Ctrl+Y. The returned
 * adapter lets the caller clear the history.
 */
package org.welrito.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Records the edits of a text component's document: control-Z undoes, control-Y redoes.
 */
public class UndoableTextFieldAdapter extends UndoManager {
	private static final long serialVersionUID = 1L;

	public static UndoableTextFieldAdapter install(JTextComponent aJTextComponent) {
		final UndoableTextFieldAdapter lUndoableTextFieldAdapter = new UndoableTextFieldAdapter();
		aJTextComponent.getDocument().addUndoableEditListener(lUndoableTextFieldAdapter);
		aJTextComponent.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// canUndo and canRedo are checked first because undo and redo throw when there is
				// nothing to undo or redo.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z && lUndoableTextFieldAdapter.canUndo()) lUndoableTextFieldAdapter.undo();
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y && lUndoableTextFieldAdapter.canRedo()) lUndoableTextFieldAdapter.redo();
			}
		});
		return lUndoableTextFieldAdapter;
	}

	/** forget all history, e.g. after a text was set by code */
	public void clear() {
		discardAllEdits();
	}
}
