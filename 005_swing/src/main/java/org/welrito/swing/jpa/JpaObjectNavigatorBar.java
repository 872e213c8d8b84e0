/*
 * Swing toolbar that drives a JpaObjectNavigatorModel. Its buttons, quick-search field and filter
 * slider call the model's do* operations, and a private listener feeds the model's state back into
 * which components are visible or enabled and where the slider sits. The model must be attached
 * before the components are built, because construction applies the model's permissions once.
 * Search and filter open a dialog through a JpaEntitySearchBuilder that is obtained and then
 * returned; an active filter swaps the filter button for a slider over the 1-based positions of
 * the filtered list. When the model asks whether the entity may change, the bar checks
 * EntityManagerChangeCount for pending changes and may ask the user to save, discard or cancel.
 */
package org.welrito.swing.jpa;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.jpa.EntityManagerChangeCount;
import nl.zenvaro.util.jpa.EntityManagerFinder;
import nl.zenvaro.util.jpa.EntityManagerFinderThread;

import org.apache.log4j.Logger;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconSet.Type;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageButton;
import org.welrito.swing.JLabel;
import org.welrito.swing.JTextField;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;

/**
 * Generic in the entity type T; the bar holds no entity itself, and its handlers act through the
 * model returned by getModel.
 */
public class JpaObjectNavigatorBar<T> extends JToolBar {
    private static final long serialVersionUID = 1L;
    /**
     * Used by the action handlers to record a failure before it is shown to the user.
     */
    private static final Logger log4j = Log4jUtil.createLogger();
    
    // *******************************************************************************************
    // CONSTRUCTOR
    // *******************************************************************************************

    public JpaObjectNavigatorBar(Class entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields) {
    	// Builds a fresh model from the entity class, the primary key property name, its getter
    	// name and the extra quick-search fields, then delegates to the model constructor.
    	this(new JpaObjectNavigatorModel<T>(entityClass, pkName, pkGetMethodName, alternateQuicksearchFields));
    }
    
    public JpaObjectNavigatorBar(JpaObjectNavigatorModel<T> model) {
        // The model is attached before construct() because construct() calls permissionsChanged(),
        // which returns early without a model and would leave every component at its default
        // visibility and enablement. Both listener fields are already set by their field
        // initializers when this runs.
        setModel(model);
        construct();
    }
    
    private void construct() {
        
        // create
        iBusy = new JLabel(IconSet.get("busy", Type.MENU));
        // Each label and tooltip is looked up through Internationalization keyed on this bar; the
        // first, previous, next and last buttons get only an icon and a tooltip.
        iNew = new JButton(Internationalization.get().translate(this, "new"), IconSet.get("new", Type.MENU));
        iNew.setToolTipText(Internationalization.get().translate(this, "new_tt"));
        iLoad = new JButton(Internationalization.get().translate(this, "load"), IconSet.get("load", Type.MENU));
        iLoad.setToolTipText(Internationalization.get().translate(this, "load_tt"));
        iSave = new JButton(Internationalization.get().translate(this, "save"), IconSet.get("save", Type.MENU));
        iSave.setToolTipText(Internationalization.get().translate(this, "save_tt"));
        iDelete = new JButton(Internationalization.get().translate(this, "delete"), IconSet.get("delete", Type.MENU));
        iDelete.setToolTipText(Internationalization.get().translate(this, "delete_tt"));
        iQuickSearch = new JTextField<>(10);
        iQuickSearch.setToolTipText(Internationalization.get().translate(this, "quicksearch_tt"));
        iSearch = new JButton(Internationalization.get().translate(this, "search"), IconSet.get("search", Type.MENU));
        iSearch.setToolTipText(Internationalization.get().translate(this, "search_tt"));
        iFilterButton = new JButton(Internationalization.get().translate(this, "filter"), IconSet.get("filter", Type.MENU));
        iFilterButton.setToolTipText(Internationalization.get().translate(this, "filter_tt"));
        // The slider has no meaningful range until filterChanged sets it to 1..filter size; the
        // painted labels come from the label table built there.
        iFilterSlider = new JSlider(JSlider.HORIZONTAL);
        iFilterSlider.setPaintLabels(true);
        iFilterSlider.setForeground(java.awt.Color.yellow);
        iFilterSliderCancelImagebutton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("cancel", Type.MENU)));
        // Slider and cancel button share one row (split(2), with the slider growing). The panel
        // starts hidden and takes the filter button's place only while a filter is active.
        iFilterSliderPanel = new JPanel();
        iFilterSliderPanel.setOpaque(false);
        iFilterSliderPanel.setLayout(MigLayoutUtils.newMigLayoutFillNoGaps());
        iFilterSliderPanel.add(iFilterSlider, MigLayoutUtils.newCC().grow().split(2));
        iFilterSliderPanel.add(iFilterSliderCancelImagebutton, MigLayoutUtils.newCC());
        iFilterSliderPanel.setVisible(false);
        iFirst = new JButton(IconSet.get("first", Type.MENU));
        iFirst.setToolTipText(Internationalization.get().translate(this, "first_tt"));
        iPrevious = new JButton(IconSet.get("previous", Type.MENU));
        iPrevious.setToolTipText(Internationalization.get().translate(this, "previous_tt"));
        iNext = new JButton(IconSet.get("next", Type.MENU));
        iNext.setToolTipText(Internationalization.get().translate(this, "next_tt"));
        iLast = new JButton(IconSet.get("last", Type.MENU));
        iLast.setToolTipText(Internationalization.get().translate(this, "last_tt"));
        // Applies the model's current allow and enable flags to the components just created; it
        // must come after all of them exist, since it touches every one.
        iJpaObjectNavigatorListener.permissionsChanged();
        setMnemonics();
        
        // add listeners
        // =============
        iNew.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doNew(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        // Each plain button handler follows one pattern: call the matching model operation, and on
        // any Throwable log the described exception and show its displayable message in an error
        // dialog titled with the exception's simple class name, so no failure escapes the handler.
        iLoad.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doLoad(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iSave.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doSave(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iSearch.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { 
            
            // search via dialog
            JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getModel().getEntityClass(), getSearchPrefix());
            // The builder is obtained for the model's entity class and the bar's search prefix,
            // and is handed back below once the dialog has returned.
            T lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iSearch, Internationalization.get().translate(JpaObjectNavigatorBar.this, "search"));
            if (lEntity != null) {
                // An active filter is dropped first, using the same doFilter(null, null) call as
                // the slider's cancel button, before jumping to the found entity. A null result
                // changes nothing.
                if (JpaObjectNavigatorBar.this.getModel().isFiltering()) JpaObjectNavigatorBar.this.getModel().doFilter(null, null);
                JpaObjectNavigatorBar.this.getModel().doGoto(lEntity);
            }
            
            // return builder
            JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);
            
        } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iDelete.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doDelete(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        // Empty text does nothing. A NoResultException is reported with the model's translated
        // NotFound message under a fixed ERROR title and is not logged; every other failure
        // follows the common pattern.
        iQuickSearch.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { if (iQuickSearch.getText().length() > 0) JpaObjectNavigatorBar.this.getModel().doQuickSearch(iQuickSearch.getText()); } catch (NoResultException t) { JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, Internationalization.get().translate(JpaObjectNavigatorModel.class, "NotFound"), "ERROR", JOptionPane.ERROR_MESSAGE); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iFirst.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doFirst(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iPrevious.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doPrevious(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iNext.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doNext(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );
        iLast.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { try { JpaObjectNavigatorBar.this.getModel().doLast(); } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );

        // Slider values are 1-based and model filter indexes are 0-based, so value 3 on a
        // five-entity filter goes to index 2. Navigation waits until getValueIsAdjusting is false,
        // so dragging loads only the entity at the released position.
        iFilterSlider.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent e) {JSlider lJSlider = (JSlider) e.getSource(); if (!lJSlider.getValueIsAdjusting()) {int lIdx = lJSlider.getValue() - 1; getModel().doGoto(lIdx); } }});
        // Unlike the other handlers, this one has no try/catch, so a failure in doFilter is
        // neither logged nor shown here.
        iFilterSliderCancelImagebutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { JpaObjectNavigatorBar.this.getModel().doFilter(null, null); } } );

        iFilterButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {try {
            
            // search via dialog
            JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getModel().getEntityClass(), getSearchPrefix());
            // The dialog fills this list with all matches while returning one entity. A non-empty
            // list becomes the filter, copied into a new ArrayList and passed along with the
            // returned entity.
            List<T> lList = new ArrayList<T>();
            T lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iSearch, Internationalization.get().translate(JpaObjectNavigatorBar.this, "search"), lList);
            if (lList.size() > 0) {
                JpaObjectNavigatorBar.this.getModel().doFilter(new ArrayList(lList), lEntity);
            }
            else {
                // With no matches, the model is left unfiltered and the filter button is
                // deselected.
                iFilterButton.setSelected(false);
            }

            // return builder
            JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);

        } catch (Throwable t) { log4j.error(ExceptionUtil.describe(t)); JOptionPane.showMessageDialog(JpaObjectNavigatorBar.this, ExceptionUtil.determineDisplayableMessage(t), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE); } } } );

        // finish
        JpaToolBarLayout lLayout = new JpaToolBarLayout(JToolBar.HORIZONTAL, iBusy);
        setLayout(lLayout);
        addPropertyChangeListener(lLayout);
        // Components are added last, into a bar whose layout is already installed.
        addButtons();
        
    }
    
    // *******************************************************************************************
    // COMPONENTS
    // *******************************************************************************************

    protected JLabel iBusy = null;
    /**
     * Built once in construct() and not replaced afterwards. The handlers and the model listener
     * read these fields directly, so a subclass overriding addButtons must still place these same
     * instances.
     */
    protected JButton iNew = null;
    protected JButton iLoad = null;
    protected JButton iSave = null;
    protected JButton iDelete = null;
    protected JTextField iQuickSearch = null;
    protected JButton iSearch = null;
    protected JPanel iFilterSliderPanel = null;
    protected JButton iFilterButton = null;
    protected ImageButton iFilterSliderCancelImagebutton = null;
    protected JSlider iFilterSlider = null;
    protected JButton iFirst = null;
    protected JButton iPrevious = null;
    protected JButton iNext = null;
    protected JButton iLast = null;

    /**
     * The adding order fixes the order in which components reach JpaToolBarLayout, with the busy
     * label last; construct() calls this once, after the layout is set.
     */
    public void addButtons() {
        add(iNew);
        add(iLoad);
        add(iSave);
        add(iDelete);
        add(iSearch);
        add(iQuickSearch);
        add(iFilterButton);
        add(iFilterSliderPanel);
        add(iFirst);
        add(iPrevious);
        add(iNext);
        add(iLast);
        add(iBusy);
    }

    /**
     * Several mnemonics use non-letter keys (Delete, Home, Page Up, Page Down, End); the
     * quick-search field gets none.
     */
    protected void setMnemonics() {
        iNew.setMnemonic(KeyEvent.VK_N);
        iLoad.setMnemonic(KeyEvent.VK_O);
        iSave.setMnemonic(KeyEvent.VK_S);
        iDelete.setMnemonic(KeyEvent.VK_DELETE);
        iSearch.setMnemonic(KeyEvent.VK_F);
        iFilterButton.setMnemonic(KeyEvent.VK_G);
        iFirst.setMnemonic(KeyEvent.VK_HOME);
        iPrevious.setMnemonic(KeyEvent.VK_PAGE_UP);
        iNext.setMnemonic(KeyEvent.VK_PAGE_DOWN);
        iLast.setMnemonic(KeyEvent.VK_END);
    }
    
    // *******************************************************************************************
    // MODEL
    // *******************************************************************************************

    public JpaObjectNavigatorModel<T> getModel() {
        return iJpaObjectNavigatorModel;
    }
    /**
     * Detaches the navigator listener and the filtering property listener from any previous model
     * before attaching both to the new one, so an old model can no longer update this bar. A null
     * value only detaches.
     */
    public void setModel(JpaObjectNavigatorModel<T> value) {
        // clean up old
        if (getModel() != null) {
            getModel().removeJpaObjectNavigatorListener(iJpaObjectNavigatorListener);
            getModel().removePropertyChangeListener("filtering", iFilterPropertyChangeListener);
        }
        
        // set
        iJpaObjectNavigatorModel = value;

        // initialize new
        if (getModel() != null) {
            getModel().addJpaObjectNavigatorListener(iJpaObjectNavigatorListener);
            // Only the filtering property is observed; the slider is also resynchronised from
            // entityChanged.
            getModel().addPropertyChangeListener("filtering", iFilterPropertyChangeListener);
        }
        
    }
    private JpaObjectNavigatorModel<T> iJpaObjectNavigatorModel = null;

    // *******************************************************************************************
    // MODEL LISTENERS
    // *******************************************************************************************

    // Filter property changes listener
    private PropertyChangeListener iFilterPropertyChangeListener = new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent evt) { 
        
        // if filtering, start with initial value
        if (getModel().isFiltering()) {
            // Converts the model's 0-based filter index to the 1-based slider value, so index 0
            // shows as 1. When the value actually changes, setValue fires the slider's change
            // listener, which calls doGoto with that same index again.
            int lIdx = getModel().getFilterIndex() + 1;
            iFilterSlider.setValue(lIdx);
            // iValueLabel stays null until the first active filter has built the labels, so before
            // that only the value and the tooltip are updated.
            if (iValueLabel != null) {
                iValueLabel.setText(iFilterSlider.getValue() + "");
                // The table is rebuilt so the bold value label moves to the new position. Min and
                // max keep their labels, except when the value sits on an end: its put comes last
                // and replaces that end's label, as with value 1 and minimum 1.
                Dictionary<Integer, JComponent> lDictionary = new Hashtable<Integer, JComponent>();
                lDictionary.put(new Integer(iFilterSlider.getMinimum()), iMinLabel);
                lDictionary.put(new Integer(iFilterSlider.getMaximum()), iMaxLabel);
                lDictionary.put(new Integer(iFilterSlider.getValue()), iValueLabel);
                iFilterSlider.setLabelTable(lDictionary);
            }
            // The tooltip carries the 1-based position even while no label table exists.
            iFilterSlider.setToolTipText(iFilterSlider.getValue() + "");
        }
        
    }};
    
    // Model listener
    private JpaObjectNavigatorListener<T> iJpaObjectNavigatorListener = new JpaObjectNavigatorListener<T>();
    /**
     * Bridges model callbacks to the bar. The model asks it before changing or deleting an entity
     * and informs it of entity, permission and filter changes. Its type parameter shadows the
     * bar's T.
     */
    private class JpaObjectNavigatorListener<T> extends JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<T> {
    	
        @Override
        public boolean allowEntityChange() {
        	// Passes a null title, which the confirmation dialog shows as an empty title.
        	return JpaObjectNavigatorBar.this.allowEntityChange(null);
        }
    	
        @Override
        public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<T> e) {
            // The quick-search text is cleared and the slider resynced. The property listener
            // never reads its event, so passing null is harmless.
            iQuickSearch.setText("");
            iFilterPropertyChangeListener.propertyChange(null);
        }

        @Override
        public boolean allowDelete(T te) {
            // Deletion goes ahead only on an explicit Yes in confirmDelete.
            return confirmDelete();
        }
        
        /**
         * Visibility follows the allow flags and enablement the enable flags. Load shares the
         * navigation flags with the four move buttons. The filter button and slider panel split on
         * isFiltering, so exactly one shows when search is allowed and neither shows otherwise.
         */
        public void permissionsChanged() {
            
            // if the model is not set, ignore
            if (getModel() == null) {
                // Also reached during construct() if the bar was built with a null model.
                return;
            }

            // is it visible
            iNew.setVisible(getModel().getAllowNew());
            iSave.setVisible(getModel().getAllowSave());
            iDelete.setVisible(getModel().getAllowDelete());
            iFirst.setVisible(getModel().getAllowNavigation());
            iPrevious.setVisible(getModel().getAllowNavigation());
            iNext.setVisible(getModel().getAllowNavigation());
            iLast.setVisible(getModel().getAllowNavigation());
            iLoad.setVisible(getModel().getAllowNavigation());
            iSearch.setVisible(getModel().getAllowSearch());
            iFilterButton.setVisible(getModel().getAllowSearch() && !getModel().isFiltering());
            iFilterSliderPanel.setVisible(getModel().getAllowSearch() && getModel().isFiltering());
            iQuickSearch.setVisible(getModel().getAllowQuicksearch());

            // is it enabled
            iNew.setEnabled(getModel().getEnableNew());
            iSave.setEnabled(getModel().getEnableSave());
            iDelete.setEnabled(getModel().getEnableDelete());
            iFirst.setEnabled(getModel().getEnableNavigation());
            iPrevious.setEnabled(getModel().getEnableNavigation());
            iNext.setEnabled(getModel().getEnableNavigation());
            iLast.setEnabled(getModel().getEnableNavigation());
            iLoad.setEnabled(getModel().getEnableNavigation());
            iSearch.setEnabled(getModel().getEnableSearch());
            iFilterButton.setEnabled(getModel().getEnableSearch());
            iFilterSlider.setEnabled(getModel().getEnableSearch());
            iFilterSliderCancelImagebutton.setEnabled(getModel().getEnableSearch());
            iQuickSearch.setEnabled(getModel().getEnableQuicksearch());
            
            // busy
            iBusy.setVisible(getModel().isBusy());
            
            // when not asynchronous, repaint immediately
            if (!getModel().getAsync()) {
                // paintImmediately draws the bar now instead of queueing a repaint, so the new
                // state and busy label appear even while the current event is still being handled.
                org.welrito.swing.SwingUtilities.paintImmediately(JpaObjectNavigatorBar.this);
            }
        }
                
        @Override
        public void filterChanged(List<Object> filter) { 
            
            // A null list means filtering is off.
            boolean lFilterActive = filter != null;
            
            // update buttons
            iFilterButton.setVisible(!lFilterActive);
            // The panel's visibility is derived from the button's, keeping exactly one of the two
            // on screen; here the allow flags are not consulted.
            iFilterSliderPanel.setVisible(!iFilterButton.isVisible());

            // if filtering, start with slider
            if (lFilterActive) {
                // Range 1..filter.size(): a three-entity filter gives a slider running from 1 to
                // 3.
                iFilterSlider.setMinimum(1);
                iFilterSlider.setMaximum(filter.size());
                org.welrito.swing.SwingUtilities.forceRefresh(iFilterSlider);
                // Fonts start from a plain Swing label's default font; the min and max labels end
                // up PLAIN and the value label BOLD.
                Font lFont = new javax.swing.JLabel().getFont();
                Font lLabelFont = lFont.deriveFont(lFont.getSize() - 2).deriveFont(Font.PLAIN);
                Font lValueFont = lFont.deriveFont(lFont.getSize() - 2).deriveFont(Font.BOLD);
                // New label objects are made on each activation and kept in the fields, where the
                // filtering property listener reuses them.
                iMinLabel = new JLabel(iFilterSlider.getMinimum() + "", lLabelFont);
                iMaxLabel = new JLabel(iFilterSlider.getMaximum() + "", lLabelFont);
                iValueLabel = new JLabel("", lValueFont);
                iValueLabel.setText(iFilterSlider.getValue() + "");
                // Same key layout as in the filtering listener: on a shared key, the later put
                // wins.
                Dictionary<Integer, JComponent> lDictionary = new Hashtable<Integer, JComponent>();
                lDictionary.put(new Integer(iFilterSlider.getMinimum()), iMinLabel);
                lDictionary.put(new Integer(iFilterSlider.getMaximum()), iMaxLabel);
                lDictionary.put(new Integer(iFilterSlider.getValue()), iValueLabel);
                iFilterSlider.setLabelTable(lDictionary);
            }
            
        }      
        
    }
    /**
     * Null until a filter first becomes active; shared with iFilterPropertyChangeListener, which
     * checks iValueLabel for null.
     */
    private JLabel iMinLabel = null;
    private JLabel iValueLabel = null;
    private JLabel iMaxLabel = null;
    
    // *******************************************************************************************
    // OTHER
    // *******************************************************************************************

    // prefix passed to the search builder
    public void setSearchPrefix(String value) { 
        // Only stored here; the search and filter handlers read it when they obtain a
        // JpaEntitySearchBuilder. It is null by default.
        iSearchPrefix = value; 
    }
    public String getSearchPrefix() { 
    	return iSearchPrefix; 
    }
    private String iSearchPrefix = null;
    
    // asks for confirmation if there are pending updates
    // returns whether the calling method should still procede
    public boolean confirmEntityChangeOptionallySaving() {
        // Unlike allowEntityChange, this overload always shows the dialog, even with no pending
        // changes, using the translated confirm title.
        return confirmEntityChangeOptionallySaving(Internationalization.get().translate(JpaObjectNavigatorBar.this, "confirm"));
    }

    // asks for confirmation if there are pending updates
    // returns whether the calling method should still procede
    public boolean allowEntityChange(String title) {
    	// any changes, if not, skip confirmation
    	boolean lChanged = EntityManagerChangeCount.hasPendingChanges();
    	// With no pending changes in EntityManagerChangeCount there is nothing to lose, so the
    	// change proceeds without a dialog.
    	if (!lChanged) {
    		return true;
    	}

    	// if saving changes is allowed, make use of the specialized method
        if (getModel().getAllowSave() && getModel().getEnableSave()) {
            return confirmEntityChangeOptionallySaving(title);
        }
    	    	
    	// otherwise allow the change
    	return true;    	
    }
    
    // asks for confirmation if there are pending updates
    // returns whether the calling method should still procede
    public boolean confirmEntityChangeOptionallySaving(String title) {
        // there are changes, explain them to the user and ask what to do
        int lAnswer = org.welrito.swing.JOptionPane.showYNCDialog(
                org.welrito.swing.SwingUtilities.findToplevelContainer(this),
                Internationalization.get().translate(JpaObjectNavigatorBar.this, "discard?") + "\n\n" + EntityManagerChangeCount.describePendingChangesSimple(),
                (title != null ? title : ""));
        // Discard and continue
        if (lAnswer == JOptionPane.NO_OPTION) {
            // No means discard and continue; this method does not undo the pending changes itself,
            // it only lets the caller go on.
            return true;
        }
        // Cancel
        if (lAnswer == JOptionPane.CANCEL_OPTION) {
            // Cancel keeps the caller where it is.
            return false;
        }
        // Save
        else {
            // if the save fails, do not continue
            if (!getModel().doSave()) {
                // "Yes" saves first; a failed save keeps the user on the current entity. Closing
                // the dialog answers Cancel (showYNCDialog), so it never saves.
                return false;
            }
        }        
        
        // Reached after a No answer was ruled out and a Yes save succeeded.
        return true;
    }

    // asks for confirmation
    public boolean confirmDelete() {
        // Only YES_OPTION confirms; any other answer returns false.
        return (org.welrito.swing.JOptionPane.showYNDialog(org.welrito.swing.SwingUtilities.findToplevelContainer(JpaObjectNavigatorBar.this)
                , Internationalization.get().translate(JpaObjectNavigatorBar.this, "delete?")
                , Internationalization.get().translate(JpaObjectNavigatorBar.this, "delete"))
                == JOptionPane.YES_OPTION);
    }

    // can be called to find and show a single entity
    public void doQuickSearch(final String id) {
        
        // Focus moves to the bar first; the search itself is queued behind that focus change.
        requestFocus();

        // run later, after the focus change has been processed
        javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() {
            
            // associate the entity manager of this component with the current thread
            EntityManager lEntityManager = EntityManagerFinder.find(JpaObjectNavigatorBar.this);
            EntityManagerFinderThread.associateWithCurrentThread(lEntityManager);
            try {
                
                // request focus and run quicksearch
                iQuickSearch.requestFocus();
                // The field shows the searched id before the model runs the search.
                iQuickSearch.setText(id);
                getModel().doQuickSearch(id);

                // also make sure that the owner is in the front
                Window lWindow = javax.swing.SwingUtilities.windowForComponent(JpaObjectNavigatorBar.this);
                // windowForComponent returns null when the bar is not inside a window, so the
                // raise is skipped then.
                if (lWindow != null) {
                    lWindow.toFront();
                }
                
            }
            finally {
                EntityManagerFinderThread.deassociateFromCurrentThread();
            }
            
        } } );
        
    }
    
}
