/*
 * A text-only TransferHandler. createTransferable wraps what exportString gives in a
 * StringSelection, and importData hands text that is dropped or pasted to importString. Components
 * only offer copying, and they accept text only when a subclass turns isDropTarget on.
 */
package org.welrito.swing.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop (and clipboard) of text: subclasses say what text a component exports and what
 * an import of text does. A null export means nothing is transferred.
 */
public abstract class StringTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	protected abstract String exportString(JComponent c);

	protected abstract void importString(JComponent c, String text);

	/** Whether text may be dropped on the component (default false) */
	protected boolean isDropTarget() {
		return false;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		String lText = exportString(c);
		return lText == null ? null : new StringSelection(lText);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		if (!isDropTarget()) return false;
		for (DataFlavor lDataFlavor : flavors) {
			if (DataFlavor.stringFlavor.equals(lDataFlavor)) return true;
		}
		return false;
	}

	@Override
	public boolean importData(JComponent c, Transferable t) {
		// Checked here as well, so a component that is not a drop target, or a transfer without
		// text, is refused however importData is reached.
		if (!canImport(c, t.getTransferDataFlavors())) return false;
		try {
			importString(c, (String)t.getTransferData(DataFlavor.stringFlavor));
			return true;
		}
		catch (UnsupportedFlavorException | IOException e) {
			// A flavor or read failure counts as a refused import.
			return false;
		}
	}
}
