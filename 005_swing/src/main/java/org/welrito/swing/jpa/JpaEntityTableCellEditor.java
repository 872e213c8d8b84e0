/*
 * A table cell editor, also usable as a renderer, that shows an entity's key field, a search
 * button, an optional link button and an optional description field in one panel. Subclasses
 * supply the lookup from the typed input (findEntity), an optional list of candidates and the
 * filling of the fields (updateFields). getTableCellEditorComponent fills the fields from the cell
 * value; stopCellEditing resolves the input, asking the user to pick when several candidates
 * match, and refuses to finish on no match or on an error; getCellEditorValue then returns
 * findEntity's result. useAsRenderer turns the fields read-only and transparent, and a read-only
 * key field is what marks renderer mode.
 */
package org.welrito.swing.jpa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageButton;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.table.UseTableCellEditorAsTableCellRenderer;

public abstract class JpaEntityTableCellEditor<T> extends AbstractCellEditor implements TableCellEditor, UseTableCellEditorAsTableCellRenderer.UseAsRenderer {
    private static final long    serialVersionUID  = 1L;
    public static final String  SOURCECODE_VERSION = "$Revision: 1.4 $";
    public static Logger     log4j       = Log4jUtil.createLogger();

    // ==============================================================================================================
    // Constructor
    // ==============================================================================================================

    public JpaEntityTableCellEditor() {
        // Defaults to showing the description field and a key field ten columns wide.
        construct(true, 10);
    }

    public JpaEntityTableCellEditor(boolean showDescription) {
        construct(showDescription, 10);
    }

    public JpaEntityTableCellEditor(boolean showDescription, int keyfieldLength) {
        construct(showDescription, keyfieldLength);
    }

    private void construct(boolean showDescription, int keyfieldLength) {
        // keyfieldLength is the JTextField column count, which sets the key field's preferred
        // width.
        iKeyTextfield = new JTextField(keyfieldLength);
        iKeyTextfield.setHorizontalAlignment(SwingConstants.RIGHT);
        // The fields have no border so the panel looks like part of the table cell.
        iKeyTextfield.setBorder(null);
        iKeyTextfield.setToolTipText(getEntityName() + " id");

        iDescriptionTextfield = new JTextField();
        iDescriptionTextfield.setBorder(null);

        iSearchButton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("search", IconSet.Type.MENU)));
        iSearchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The wait cursor is shown while search() runs and is reset once it returns.
                iSearchButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                search();
                iSearchButton.setCursor(Cursor.getDefaultCursor());
            }
        });

        iLinkbutton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("link", IconSet.Type.MENU)));

        // setEnabled is forwarded only to the key field, the search button and the description
        // field; the link button and the panel itself keep their own enabled state.
        iJPanel = new JPanel() {
            @Override
            public void setEnabled(boolean value) {
                iKeyTextfield.setEnabled(value);
                iSearchButton.setEnabled(value);
                iDescriptionTextfield.setEnabled(value);
            }
        };
        iJPanel.setOpaque(true);
        iJPanel.setLayout(MigLayoutUtils.newMigLayoutFillNoGaps());
        iJPanel.add(iKeyTextfield, MigLayoutUtils.newCCField().growY().pushY());
        iJPanel.add(iSearchButton, MigLayoutUtils.newCCField().alignY("center"));
        // setShowLink shows or hides the link button afterwards.
        if (getShowLink()) {
            iJPanel.add(iLinkbutton, MigLayoutUtils.newCCField().alignY("center"));
        }
        // With a description, the description field takes all spare width and the key field keeps
        // at least its preferred width; without one, the key field grows to fill the cell.
        if (showDescription) {
            iJPanel.add(iDescriptionTextfield, MigLayoutUtils.newCCField().growY().push().growX().gapX("2", "0"));
            MigLayoutUtils.setCC(iKeyTextfield, MigLayoutUtils.getCC(iKeyTextfield).minWidth("pref"));
        } else {
            MigLayoutUtils.setCC(iKeyTextfield, MigLayoutUtils.getCC(iKeyTextfield).growX().pushX());
        }

        // pass the focus on to iKeyTextfield
        iJPanel.addFocusListener(new FocusListener() {
            public void focusGained(final FocusEvent e) {
                // The focus request is deferred through the helper so it runs after the panel has
                // taken focus, leaving the key field as the focus owner.
                SwingUtilities.invokeLater(10, new Runnable() {
                    public void run() {
                        iKeyTextfield.requestFocus();
                    }
                });
            }

            public void focusLost(FocusEvent e) {
            }
        });
    }
    /**
     * The panel returned as the editor or renderer component; the fields below are all laid out
     * inside it.
     */
    protected JPanel   iJPanel                                                                                  = null;
    protected JTextField  iKeyTextfield                                                                               = null;
    protected JTextField  iDescriptionTextfield                                                                       = null;
    protected ImageButton  iSearchButton                                                                                = null;
    protected ImageButton  iLinkbutton                                                                                  = null;

    // ==============================================================================================================
    // getCellEditorValue
    // ==============================================================================================================

    @Override
    public boolean stopCellEditing() {
        // Flow: a null candidate list skips straight to findEntity; an empty list returns false,
        // so editing continues; one candidate is written into the fields; several open a pick
        // dialog. After that findEntity runs anyway and its result is discarded here, so
        // updateFields must leave input from which findEntity finds the chosen entity. Any
        // throwable is logged and shown, and editing stays open. Only on success does
        // super.stopCellEditing end editing and notify listeners.
        T lEntity = null;
        try {
            // allow to select when multiple T are found
            List<T> lPossibleEntities = findAllPossibleEntities();
            if (lPossibleEntities != null) {
                if (lPossibleEntities.size() == 0) {
                    return false;
                }
                if (lPossibleEntities.size() == 1) {
                    updateFields(lPossibleEntities.get(0));
                }
                else {
                    // DOCUMENT_MODAL makes setVisible(true) below block until the dialog is
                    // hidden.
                    final JDialog lJDialog = SwingUtilities.createJDialog(iKeyTextfield, "...", Dialog.ModalityType.DOCUMENT_MODAL);
                    // This list acts as a flag that the final-captured listeners can set:
                    // non-empty means the user confirmed a choice with Enter or a double click.
                    final List<Object> lValueWasSelected = new ArrayList<Object>();
                    JList lJList = new JList(lPossibleEntities.toArray());
                    // The first candidate is preselected so pressing Enter straight away picks it.
                    lJList.setSelectedIndex(0);
                    lJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    if (getListCellRenderer() != null) {
                        lJList.setCellRenderer(getListCellRenderer());
                    }
                    SwingUtilities.quickKeybind(lJList, KeyStroke.getKeyStroke("ENTER"), new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            lValueWasSelected.add(new Object());
                            lJDialog.setVisible(false);
                        }
                    });
                    // Escape hides the dialog without setting the flag, so stopCellEditing returns
                    // false and editing stays open.
                    SwingUtilities.quickKeybind(lJList, KeyStroke.getKeyStroke("ESCAPE"), new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            lJDialog.setVisible(false);
                        }
                    });
                    lJList.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            // A single click only moves the selection; two or more clicks confirm
                            // it.
                            if (e.getClickCount() > 1) {
                                lValueWasSelected.add(new Object());
                                lJDialog.setVisible(false);
                            }
                        }
                    });
                    // Closing through the window control disposes the dialog without setting the
                    // flag, which counts as cancel.
                    lJDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    lJDialog.add(new JScrollPane(lJList));
                    lJDialog.pack();
                    lJDialog.setLocationRelativeTo(iKeyTextfield);
                    // Blocks here until Enter, Escape, a double click or closing the window.
                    lJDialog.setVisible(true);
                    if (lValueWasSelected.size() == 0)
                        return false;
                    // The list was built from lPossibleEntities, so the selected value is a T.
                    lEntity = (T) lJList.getSelectedValue();
                    updateFields(lEntity);
                }
            }

            // T ok?
            lEntity = findEntity();
        }
        catch (Throwable t) {
            log4j.error(ExceptionUtil.describe(t));
            // The message shows the throwable's class and message; returning false keeps the
            // editor open so the user can correct the input.
            JOptionPane.showMessageDialog(iKeyTextfield, "Niet gevonden!\n" + t.getClass().getSimpleName() + "\n" + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return super.stopCellEditing();
    }

    /**
     * Returns findEntity's result; if that throws, the Boolean false is returned instead of an
     * entity. The error itself is only reported to the user from stopCellEditing.
     */
    public Object getCellEditorValue() {
        try {
            // T ok?
            return findEntity();
        }
        catch (Throwable t) {
            // lazy to create popup here, do when in stopCellEditing()
            return false;
        }
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table value is cast to T and shown through updateFields, so its handling of null
        // decides what an empty cell looks like.
        updateFields((T) value);
        // Selecting the whole key means the first keystroke replaces it.
        iKeyTextfield.selectAll();
        // Selected cells get the selection colour, others the table background. In renderer mode
        // the selection colour shows through the transparent fields.
        if (isSelected) {
            iJPanel.setBackground(table.getSelectionBackground());
        } else {
            iJPanel.setBackground(table.getBackground());
        }
        // A renderer must not grab focus, so only editor mode requests it.
        if (!isUsedAsRenderer())
            iKeyTextfield.requestFocus();
        return iJPanel;
    }

    // ==============================================================================================================
    // useAsRenderer
    // ==============================================================================================================

    public JpaEntityTableCellEditor useAsRenderer() {
        // Both fields become read-only with a fully transparent background, so the panel's
        // selection or table colour shows through. Making the key field read-only also switches
        // isUsedAsRenderer to true; calling setEditable(true) afterwards switches it back.
        iKeyTextfield.setEditable(false);
        iKeyTextfield.setOpaque(false);
        iKeyTextfield.setBackground(new Color(0, 0, 0, 0));
        iDescriptionTextfield.setEditable(false);
        iDescriptionTextfield.setOpaque(false);
        iDescriptionTextfield.setBackground(new Color(0, 0, 0, 0));
        return this;
    }

    private boolean isUsedAsRenderer() {
        // Renderer mode is derived from the key field, so setEditable(false) alone also counts as
        // renderer mode and stops the focus request.
        return !iKeyTextfield.isEditable();
    }
    
    // ==============================================================================================================
    // abstract
    // ==============================================================================================================

    protected abstract String getEntityName();

    /**
     * Used by search() to build the search dialog for this entity type.
     */
    protected abstract Class getEntityClass();

    /// find the T for the current input
    protected abstract T findEntity();

    /// find all T matching the current input; null offers no choice
    protected List<T> findAllPossibleEntities() {
        // The default null makes stopCellEditing skip the choice step and rely on findEntity
        // alone.
        return null;
    }

    /// fill edit field(s) with information from current T
    protected abstract void updateFields(T entity);
    
    protected void search() {
        // The builder is obtained and handed back through the matching static pair around the
        // dialog; a null result, meaning nothing was chosen, leaves the fields untouched.
        JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getEntityClass(), "i");
        T lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iKeyTextfield, getEntityName());
        JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);
        if (lEntity != null) {
            updateFields(lEntity);
        }
    }
    
    // ==============================================================================================================
    // ListCellRenderer
    // ==============================================================================================================
    public ListCellRenderer getListCellRenderer() {
        // Used only for the pick dialog in stopCellEditing; null keeps JList's default rendering.
        return iListCellRenderer;
    }
    public void setListCellRenderer(ListCellRenderer value) {
        iListCellRenderer = value;
    }
    private ListCellRenderer iListCellRenderer = null;
    public JpaEntityTableCellEditor<T> withListCellRenderer(ListCellRenderer value) {
        setListCellRenderer(value);
        return this;
    }

    // ==============================================================================================================
    // Show Link
    // ==============================================================================================================
    public boolean getShowLink() {
        return iShowLink;
    }
    /**
     * Only changes visibility: the button is added in construct when getShowLink returns true,
     * which is the case there unless a subclass overrides it, because field initialisers run
     * before the constructor body.
     */
    public void setShowLink(boolean value) {
        iShowLink = value;
        iLinkbutton.setVisible(value);
    }
    private boolean iShowLink = true;
    public JpaEntityTableCellEditor<T> withShowLink(boolean value) {
        setShowLink(value);
        return this;
    }

    // ==============================================================================================================
    // Show Search
    // ==============================================================================================================
    public boolean getShowSearch() {
        return iShowSearch;
    }
    public void setShowSearch(boolean value) {
        iShowSearch = value;
        // The search button is visible only when search is shown and the key field is editable;
        // setEditable applies the same rule.
        iSearchButton.setVisible(value && getEditable());
    }
    private boolean iShowSearch = true;
    public JpaEntityTableCellEditor<T> withShowSearch(boolean value) {
        setShowSearch(value);
        return this;
    }

    // ==============================================================================================================
    // Editable
    // ==============================================================================================================
    public boolean getEditable() {
        // Editability is the key field's own state, the same state that marks renderer mode.
        return iKeyTextfield.isEditable();
    }
    public void setEditable(boolean value) {
        // Only the key field's editability changes; the description field keeps its state.
        iKeyTextfield.setEditable(value);
        iSearchButton.setVisible(value && getShowSearch());
    }
    public JpaEntityTableCellEditor<T> withEditable(boolean value) {
        setEditable(value);
        return this;
    }
    
}
