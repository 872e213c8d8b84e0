/*
 * Sizes a Swing table's columns from the preferred widths of the components its header and cell
 * renderers and editors produce, then writes those widths back as column preferred widths. Each
 * static method builds a throwaway helper around the table and delegates to the matching instance
 * method. Header widths are cached per column for the helper's lifetime. The setters compute a
 * width, skip negative results, and call doLayout after changing a preferred width. The delayed
 * variant sizes from row 0 at once, then grows columns row by row from a background thread,
 * running each row's work on the Swing event thread.
 */
package org.welrito.swing.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.SwingUtilities;

public class JTableHelper
{
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.24 $";
	static Logger log4j = Logger.getLogger(JTableHelper.class.getName());

	// ==================================================================================================================
	// STATIC    

	public static int getOptimalCellWidth(javax.swing.JTable table, int col, int row)
	{ return new JTableHelper(table).getOptimalCellWidth(col, row); }

	public static int getOptimalColumnWidth(javax.swing.JTable table, int col)
	{ return new JTableHelper(table).getOptimalColumnWidth(col); }

	public static int getOptimalHeaderWidth(javax.swing.JTable table, int col)
	{ return new JTableHelper(table).getOptimalHeaderWidth(col); }

	/**
	 * Each static form makes a new helper, so the header-width cache starts empty on every call
	 * and nothing carries over between calls.
	 */
	public static void setOptimalColumnWidth(javax.swing.JTable table, int col)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidth(col); }

	public static void setOptimalColumnWidth(javax.swing.JTable table, int col, int row)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidth(col, row); }

	public static void setOptimalColumnWidthBasedOnRow(javax.swing.JTable table, int row)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthBasedOnRow(row); }

	public static void setOptimalColumnWidthIfLarger(javax.swing.JTable table, int col)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthIfLarger(col); }

	public static void setOptimalColumnWidthIfLarger(javax.swing.JTable table, int col, int row)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthIfLarger(col, row); }

	public static void setOptimalColumnWidthIfLargerBasedOnRow(javax.swing.JTable table, int row)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthIfLargerBasedOnRow(row); }

	public static void setOptimalColumnWidth(javax.swing.JTable table)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidth(); }

	public static void setOptimalColumnWidthDelayed(javax.swing.JTable table)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthDelayed(); }

	public static void setOptimalColumnWidthIfLarger(javax.swing.JTable table)
	{ JTableHelper lJTableHelper = new JTableHelper(table); lJTableHelper.setOptimalColumnWidthIfLarger(); }

	// ==================================================================================================================
	// NON-STATIC    

	public JTableHelper(javax.swing.JTable table)
	{
		this.table = table;
	}
	private javax.swing.JTable table;

	public int getOptimalHeaderWidth(int col)
	{
		// -1 is the shared "no width" result; every setter skips it because they only act on
		// widths of 0 or more.
		if (table == null || table.getTableHeader() == null) return -1;
		if (col < 0 || col >= table.getColumnCount()) return -1;
		
		// retrieve previous value
		Integer lKey = new Integer(col);
		// Results are cached even when they are -1 (a null renderer component), so such a column
		// keeps returning -1 for as long as this helper lives.
		Integer lValue = headerWidths.get(lKey);
		if (lValue != null) return lValue.intValue();
		
		TableCellRenderer defaultHeaderRenderer = null;
		JTableHeader header = table.getTableHeader();
		if (header != null) { defaultHeaderRenderer = header.getDefaultRenderer(); }

		TableColumn column = table.getColumnModel().getColumn(col);
		// A header renderer set on the column itself takes priority over the header's default
		// renderer.
		TableCellRenderer h = column.getHeaderRenderer();
		if (h == null) { h = defaultHeaderRenderer; }
		if (log4j.isDebugEnabled()) { log4j.debug("getOptimalHeaderWidth(col=" + col + ", table=" + table.hashCode() + ") using " + (h == defaultHeaderRenderer ? "default" : "header" ) + " renderer"); }
		int width = -1;
		// Row -1 asks for the header cell, rendered neither selected nor focused.
		Component c = h.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
		if (c != null) {	
			// Five pixels of padding go on the header's preferred width; for example, a label that
			// prefers 60 gives 65.
			width = c.getPreferredSize().width + 5;
		}			
		if (log4j.isDebugEnabled()) { log4j.debug("getOptimalHeaderWidth(col=" + col + ", table=" + table.hashCode() + ")=" + width); }
		
		// remember
		headerWidths.put(lKey, new Integer(width));
		
		return width;
	}
	/**
	 * Keyed by view column index and never cleared, so later header text or renderer changes are
	 * not seen by this instance.
	 */
	private Map<Integer, Integer> headerWidths = new HashMap<Integer, Integer>();
	
	public int getOptimalCellWidth(int col, int row)
	{
		// Rows past the end yield -1; negative rows are not checked here, and any exception they
		// cause is caught below.
		if (row >= table.getRowCount()) {
			return -1;
		}		

		// remember largest width
		int width = -1;

		try {
			// render
			TableCellRenderer lTableCellRenderer = table.getCellRenderer(row, col);
			if (lTableCellRenderer == null) {
				return -1;
			}		

			// let the table prepare the renderer component so its preferred size reflects the cell's value
			Component c = table.prepareRenderer(lTableCellRenderer, row, col);
			if (c != null) { 
				// Cells get ten pixels of padding, where headers get five; for example, a renderer
				// preferring 80 gives 90, and since width starts at -1 this is the result unless
				// the editor is wider.
				width = Math.max(width, c.getPreferredSize().width + 10); 
			}
			if (log4j.isDebugEnabled() && c != null) { log4j.debug("getOptimalCellWidth(col=" + col + ", row=" + row + ", table=" + table.hashCode() + ") renderer width = " + c.getPreferredSize().width); }

			// .. editor
			TableCellEditor lTableCellEditor = table.getCellEditor(row, col);
			// With no editor, the renderer width alone is the answer.
			if (lTableCellEditor == null) {
				return width;
			}		
			c = table.prepareEditor(lTableCellEditor, row, col);
			if (c != null) {
				Dimension d = c.getSize();
				// An editor component still sized 0x0 has not been laid out, so its preferred
				// width is ignored and only the renderer counts.
				if (d.getHeight() > 0d || d.getWidth() > 0d) {
					width = Math.max(width, c.getPreferredSize().width + 10);
				}
			}
			if (log4j.isDebugEnabled() && c != null) { log4j.debug("getOptimalCellWidth(col=" + col + ", row=" + row + ", table=" + table.hashCode() + ") editor width = " + c.getPreferredSize().width); }

		}
		catch (Exception e) {
			// Any failure is logged and the width found so far is returned, which may still be -1.
			log4j.error(ExceptionUtil.describe(e));
		}
		
		// done
		if (log4j.isDebugEnabled()) { log4j.debug("getOptimalCellWidth(col=" + col + ", row=" + row + ", table=" + table.hashCode() + ") = " + width); }
		return width;
	}
	
	public int getOptimalColumnWidth(int col)
	{
		// remember largest width
		int width = -1;

		// The header width is the floor, then every row is measured from last to first; the row
		// count comes from the model while cells are addressed by view row index.
		try {
			// header
			width = Math.max(width, getOptimalHeaderWidth(col));
			
			// all rows
			int rowCount = table.getModel().getRowCount();
			for (int row = rowCount - 1; row >= 0; row--) {
				width = Math.max(width, getOptimalCellWidth(col, row));
			}
		}
		catch(RuntimeException e) {
			// Other runtime exceptions propagate, but a NullPointerException is swallowed and the
			// width gathered before it is returned; it is logged at debug level only when the
			// stack mentions getFontMetrics.
			if (!(e instanceof java.lang.NullPointerException)) 
				throw e;
			String lStack = ExceptionUtil.getStacktrace(e);
			if (lStack.indexOf("java.awt.Component.getFontMetrics") >= 0) {
				if (log4j.isDebugEnabled()) {
					log4j.debug("A NPE sometimes happens in java.awt.Component.getFontMetrics and are therefore ignored:\n" + ExceptionUtil.describe(e));
				}
			}
		}
			
		// done
		if (log4j.isDebugEnabled()) { log4j.debug("getOptimalColumnWidth(col=" + col + ", table=" + table.hashCode() + ") = " + width); }
		return width;
	}

	public int getOptimalColumnWidth(int col, int row)
	{
		// Measures against a single row instead of scanning all rows, so the result can be
		// narrower than the full-column version.
		int headerWidth = getOptimalHeaderWidth(col);
		int columnWidth = getOptimalCellWidth(col, row);
		int width = Math.max(headerWidth, columnWidth);
		if (log4j.isDebugEnabled()) { log4j.debug("getOptimalColumnWidth(col=" + col + ", row=" + row + ", table=" + table.hashCode() + ") header=" + headerWidth + ", column= " + columnWidth + ": width = " + width); }
		return width;
	}
	
	public void setOptimalColumnWidth(int col)
	{
		int width = getOptimalColumnWidth(col);
		// The equality test avoids a doLayout call when the width would not change.
		if (width >= 0) {
			TableColumn column = table.getColumnModel().getColumn(col);
			if (column.getPreferredWidth() != width) {
				column.setPreferredWidth(width);
				table.doLayout();
			}
		}
	}
	
	public void setOptimalColumnWidth(int col, int row)
	{
		int width = getOptimalColumnWidth(col, row);
		if (width >= 0) {
			TableColumn column = table.getColumnModel().getColumn(col);
			if (column.getPreferredWidth() != width) {
				column.setPreferredWidth(width);
				table.doLayout();
			}
		}
	}
	
	public void setOptimalColumnWidthIfLarger(int col)
	{
		int width = getOptimalColumnWidth(col);
		if (width >= 0) {
			TableColumn column = table.getColumnModel().getColumn(col);
			// Only grows a column, so widths a user or earlier call made wider are kept.
			if (column.getPreferredWidth() < width) {
				column.setPreferredWidth(width);
				table.doLayout();
			}
		}
	}
	
	public void setOptimalColumnWidthIfLarger(int col, int row)
	{
		int width = getOptimalColumnWidth(col, row);
		if (width >= 0) {
			TableColumn column = table.getColumnModel().getColumn(col);
			if (column.getPreferredWidth() < width) {
				column.setPreferredWidth(width);
				table.doLayout();
			}
		}
	}
	
	public void setOptimalColumnWidthBasedOnRow(int row)
	{
		// Unlike the other setters, this sets the width even when unchanged and lays out once per
		// column.
		for (int col = 0; col < table.getColumnModel().getColumnCount(); col++) { 
			int width = getOptimalColumnWidth(col, row);
			if (width >= 0) {
				TableColumn column = table.getColumnModel().getColumn(col);
				column.setPreferredWidth(width);
				table.doLayout();
			}
		}
	}
	
	public void setOptimalColumnWidthIfLargerBasedOnRow(int row)
	{
		for (int col = 0; col < table.getColumnModel().getColumnCount(); col++) { 
			int width = getOptimalColumnWidth(col, row);
			if (width >= 0) {
				TableColumn column = table.getColumnModel().getColumn(col);
				if (column.getPreferredWidth() < width) {
					column.setPreferredWidth(width);
					table.doLayout();
				}
			}
		}
	}
	
	public void setOptimalColumnWidth()
	{
		// Columns are sized one at a time in index order, each with its own doLayout when its
		// width changes.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			this.setOptimalColumnWidth(i);
		}
	}

	@SuppressWarnings("deprecation")
	public synchronized void setOptimalColumnWidthDelayed()
	{
		// initially always set column with based on first row
		this.setOptimalColumnWidthBasedOnRow(0);
		
		// next do all rows
		iOptimalColumnWidthDelayedThread = ThreadUtil.replaceThread(iOptimalColumnWidthDelayedThread, "JTableHelper.setOptimalColumnWidthDelayed for table " + table.hashCode(), new Runnable() {
			// do in background
			public void run() {
				// Starts at row 1 because row 0 was already done; ThreadUtil.mayContinue is
				// checked before each row so the loop can be stopped between rows.
				for (int i = 1; i < table.getRowCount(); i++) {
					if ( ThreadUtil.mayContinue() == false ) break;
					// do in foreground
					final int j = i;
		        	// Each row is handed to the event thread and waited for, so only one row is
		        	// processed at a time; any Throwable from a row is discarded so the loop goes
		        	// on.
		        	SwingUtilities.invokeAndWait2(new Runnable() {
		        		public void run() {
		        			try { JTableHelper.this.setOptimalColumnWidthIfLargerBasedOnRow(j); } catch(Throwable t) {};
		        		}
		        	});
				}
				// Cleared whether the loop ended normally or stopped early through mayContinue.
				iOptimalColumnWidthDelayedThread = null;
			}
		});
	}
	/**
	 * Holds the running background thread so a later call on the same helper can pass it to
	 * ThreadUtil.replaceThread.
	 */
	private	Thread	iOptimalColumnWidthDelayedThread = null;

	public void setOptimalColumnWidthIfLarger()
	{
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			this.setOptimalColumnWidthIfLarger(i);
		}
	}

	public static void scrollToVisible(javax.swing.JTable table,int col, int row)
    {
    	// Does nothing unless the table's direct parent is a viewport, as when it sits inside a
    	// scroll pane.
    	if (!(table.getParent() instanceof JViewport)) return;
    	JViewport viewport = (JViewport) table.getParent();
    
        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(row, col, true);
    	
        // The location of the viewport relative to the table
        Point pt = viewport.getViewPosition();
    
        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x-pt.x, rect.y-pt.y);
    
        // Scroll the area into view
        viewport.scrollRectToVisible(rect);
    }

}
