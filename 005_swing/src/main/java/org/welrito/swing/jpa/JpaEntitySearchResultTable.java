/*
 * Keeps a search result table's column layout across sessions. A column model listener saves each
 * column's width and position as "<header>.width" and "<header>.index" in a child of this
 * package's user preference node, named by setNameForPreferences. restore puts them back whenever
 * the columns are rebuilt or either setting changes. Nothing is saved or restored until auto save
 * is on and a name is set.
 */
package org.welrito.swing.jpa;

import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import org.welrito.swing.table.JTable;

/**
 * The read-only table of a search result. With auto save on, the widths and the order of its columns are kept in
 * the user's preferences under its name, and restored when the columns are made again.
 */
public class JpaEntitySearchResultTable
extends JTable {
    private static final long serialVersionUID = 1L;

    public JpaEntitySearchResultTable() {
        setEditable(false);
        // read-only as a whole: its rows show normally, not as disabled cells
        setUneditableCellsShowAsDisabled(false);
        getColumnModel().addColumnModelListener(iSaver);
        // Attaches the saver to every column model the table is given, so saving keeps working
        // after the model is replaced.
        addPropertyChangeListener("columnModel", e -> getColumnModel().addColumnModelListener(iSaver));
    }
    private boolean iAutoSavePreferences = false;
    private String iNameForPreferences = null;
    private boolean iRestoring = false;

    public void setAutoSavePreferences(boolean value) {
        iAutoSavePreferences = value;
        restore();
    }

    public void setNameForPreferences(String value) {
        iNameForPreferences = value;
        restore();
    }

    private Preferences preferences() {
        return Preferences.userNodeForPackage(JpaEntitySearchResultTable.class).node(iNameForPreferences);
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        restore();
    }

    /** sets the saved width and place of each column */
    private void restore() {
        // Both setters call this, so the order in which the name and auto save are set does not
        // matter.
        if (!iAutoSavePreferences || iNameForPreferences == null) return;
        // Setting widths and moving columns fire the same model events that trigger save; the flag
        // stops save from overwriting the stored layout halfway through a restore.
        iRestoring = true;
        try {
            Preferences lPreferences = preferences();
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn lColumn = getColumnModel().getColumn(i);
                // The width is saved from the actual width but restored as the preferred width; a
                // column without a stored value keeps its current width.
                lColumn.setPreferredWidth(lPreferences.getInt(lColumn.getHeaderValue() + ".width", lColumn.getPreferredWidth()));
            }
            // Fills position lIdx with the column whose stored index is lIdx. The search starts at
            // lIdx because the earlier positions are already placed.
            for (int lIdx = 0; lIdx < getColumnCount(); lIdx++) {
                for (int i = lIdx; i < getColumnCount(); i++) {
                    if (lPreferences.getInt(getColumnModel().getColumn(i).getHeaderValue() + ".index", -1) == lIdx) getColumnModel().moveColumn(i, lIdx);
                }
            }
        }
        finally {
            iRestoring = false;
        }
    }

    /** saves the widths and order of the columns */
    private void save() {
        if (!iAutoSavePreferences || iNameForPreferences == null || iRestoring) return;
        Preferences lPreferences = preferences();
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn lColumn = getColumnModel().getColumn(i);
            lPreferences.putInt(lColumn.getHeaderValue() + ".width", lColumn.getWidth());
            lPreferences.putInt(lColumn.getHeaderValue() + ".index", i);
        }
    }

    private final TableColumnModelListener iSaver = new TableColumnModelListener() {
        // A move to the same index changes nothing, so it is not saved.
        public void columnMoved(TableColumnModelEvent e) { if (e.getFromIndex() != e.getToIndex()) save(); }
        public void columnMarginChanged(ChangeEvent e) { save(); }
        public void columnAdded(TableColumnModelEvent e) { }
        public void columnRemoved(TableColumnModelEvent e) { }
        public void columnSelectionChanged(ListSelectionEvent e) { }
    };
}
