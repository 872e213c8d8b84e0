/*
 * Wraps TableLayout so callers work with logical columns and rows while the underlying layout
 * holds a spacing slot before, between and after them: n logical entries become 2n+1 actual ones,
 * logical index i sits at actual 2i+1, slots 0 and 2n are margins, and the even slots in between
 * are gaps. Constructors widen the spec arrays, and accessors and component constraints translate
 * indices back and forth. Margin and spacing setters write the even slots directly. String specs
 * may prefix an entry with "label:", which registers a name usable in place of a number when
 * adding components. Measured pixel sizes come from crSize, so they only hold values after a
 * layout pass.
 */
package org.welrito.swing.tablelayout;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nl.zenvaro.util.ArrayUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.SwingUtilities;

/** Extension of TableLayout that also adds spacing columns/rows between the specified ones
 * 
 * It also allows for symbolic labels
 */
public class TableLayoutSpaced
    extends TableLayout
{
    private static final long serialVersionUID = 1L;

    
    
    public static final String SOURCECODE_VERSION = "$Revision: 1.21 $";
	static Logger log4j = Logger.getLogger(TableLayoutSpaced.class.getName());

    
	
	
	
	
    /* 
     * Defaults
     */
    
    private static double leftMarginDefault = 5.0;
    /**
     * These defaults fill the margin and gap slots of every newly extended array; the
     * eight-argument string constructor overwrites them with its int arguments afterwards.
     */
    private static double rightMarginDefault = 5.0;
    private static double topMarginDefault = 5.0;
    private static double bottomMarginDefault = 5.0;
    private static double columnSpacingDefault = 3.0;
    private static double rowSpacingDefault = 3.0;
    
    
	
	
	
	
	
    /* 
     * ctor
     */
    
    public TableLayoutSpaced() {
    }
    
    /**
     * Labels are registered under logical indices, and the setters that follow overwrite the
     * default-filled margin and gap slots that the array constructor created.
     */
    public TableLayoutSpaced(
        String columns,
        String rows,
        int topMargin,
        int bottomMargin,
        int leftMargin,
        int rightMargin,
        int interColumnSpacing,
        int interRowSpacing) {
        
        this(convertStringToArray(columns, 'C'), convertStringToArray(rows, 'R'));
        
        setColumnOrRowIds(columns, 'C');
        setColumnOrRowIds(rows, 'R');
        
        setTopMargin(topMargin);
        setBottomMargin(bottomMargin);
        setLeftMargin(leftMargin);
        setRightMargin(rightMargin);
        
        setInterColumnSpacing(interColumnSpacing);
        setInterRowSpacing(interRowSpacing);
    }
    
    /**
     * Same parsing and labelling as above, but keeps the default margins and gaps.
     */
    public TableLayoutSpaced(
        String columns,
        String rows) {
        
        this(convertStringToArray(columns, 'C'), convertStringToArray(rows, 'R'));
        
        setColumnOrRowIds(columns, 'C');
        setColumnOrRowIds(rows, 'R');
    }
    
    /**
     * Parses a comma-separated spec into sizes: "c1:p, 0.2, f" becomes "p", "0.2", "f" after label
     * stripping, which map to PREFERRED, 0.2 and FILL. The letters match case-insensitively, and
     * anything else goes to Double.parseDouble, so an empty entry, e.g. from a trailing comma,
     * throws NumberFormatException.
     */
    private static double[] convertStringToArray(String lArgs, char type) {
        String[] lArguments = splitIntoList(lArgs);
        double lResult[] = new double[lArguments.length];
        
        for (int i = 0; i < lArguments.length; i++) {
            // strip the symbolic label: only look at what is behind the first colon
            String lArgument = lArguments[i];
            int lPos = lArgument.indexOf(':');
            if (lPos >= 0) {
                lArgument = lArgument.substring(lPos+1);
            }
            
            if ("f".equalsIgnoreCase(lArgument)) {
                lResult[i] = TableLayoutConstants.FILL;
            } else if ("p".equalsIgnoreCase(lArgument)) {
                lResult[i] = TableLayoutConstants.PREFERRED;
            } else {
                lResult[i] = Double.parseDouble(lArgument);
            }
            
        }
        return lResult;
    }
    
    /**
     * Both arrays are extended before TableLayout sees them, so super receives 2n+1 columns and
     * 2m+1 rows.
     */
    public TableLayoutSpaced(double[] columns, double[] rows) {
        super(extendSingleArray(columns, 'C'), extendSingleArray(rows, 'R'));
    }
    
    /**
     * Interleaves spacing around the given sizes: {p, 0.2, f} becomes {margin, p, gap, 0.2, gap,
     * f, margin}, length 7. An empty input yields a single margin slot.
     */
    private static double[] extendSingleArray(double[] oldArray, char type) {
        // define result
        double lNewArray[] = new double[oldArray.length * 2 + 1];
        
        // copy old
        for (int i = 0; i < oldArray.length; i++) {
            lNewArray[i * 2 + 1] = oldArray[i];
        }
            
        // default spacing inbetween
        for (int i = 0; i < oldArray.length; i++) {
            // Index 0 is written here too, but the margin assignment below replaces it.
            lNewArray[i * 2] = (type == 'C' ? columnSpacingDefault : rowSpacingDefault);
        }

        // add margin
        lNewArray[0] = (type == 'C' ? topMarginDefault : leftMarginDefault);
        lNewArray[oldArray.length * 2] = (type == 'C' ? bottomMarginDefault : rightMarginDefault);
        
        return lNewArray;
    }

    /**
     * Inverse of extendSingleArray: keeps only the odd slots, so an actual array of length 9
     * yields its entries 1, 3, 5 and 7 as 4 logical sizes.
     */
    private static double[] reduceSingleArray(double[] oldArray) {
        // create new array
        int lNewSize = oldArray.length / 2;
        double lNewArray[] = new double[lNewSize];
            
        // copy the values
        for (int i = 0; i < lNewArray.length; i++) {
            lNewArray[i] = oldArray[i * 2 + 1];
        }
            
        return lNewArray;
    }

    public TableLayoutSpaced(double[][] columnsAndRows) {
        super(extendDoubleArray(columnsAndRows));
    }
    
    /**
     * Expects [0] to hold columns and [1] rows; each is copied, extended and copied into a fresh
     * two-row array, so the caller's arrays are left as they were.
     */
    private static double[][] extendDoubleArray(double[][] oldArray) {
        double[] cols = new double[oldArray[0].length];
        double[] rows = new double[oldArray[1].length];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = oldArray[0][i];
        }
        for (int i = 0; i < rows.length; i++) {
            rows[i] = oldArray[1][i];
        }
        cols = extendSingleArray(cols, 'C');
        rows = extendSingleArray(rows, 'R');
        double[][] colrows = new double[2][];
        colrows[0] = new double[cols.length];
        colrows[1] = new double[rows.length];
        for (int i = 0; i < cols.length; i++) {
	        colrows[0][i] = cols[i]; 
        }
        for (int i = 0; i < rows.length; i++) {
	        colrows[1][i] = rows[i]; 
        }
        return colrows;
	}
    
    
    
    
    

    
    
    
	
    /* 
     * Layout
     */
    
    public void addLayoutComponent(Component c, Object s) {
        // Rewrites a logical constraint into actual indices. Even positions are looked up as
        // column labels and odd positions as row labels, then every integer n becomes 2n+1, while
        // non-numeric tokens such as alignment letters pass through. With c1 and r1 both labelled
        // 0, "c1,r1" becomes "0,0" and then "1,1"; "2,1,3,2" becomes "5,3,7,5".
        String lArgs = (String)s;
        if (lArgs == null)
            throw new NullPointerException("No layout parameter specified for TableLayout");

        // leading exclamation means to just use the arguments as-is
        if (lArgs.charAt(0) == '!') {
            // A leading '!' addresses actual slots directly, which is how components can be placed
            // inside margins or gaps.
            super.addLayoutComponent(c, lArgs.substring(1));
            return;
        }
        
        // name lookup for column/row and shift all values with one place column (because of columnspacing) 
        String[] lArguments = splitIntoList(lArgs);
        for (int i = 0; i < lArguments.length; i++) {
            // A result of -1 means the token is not a label, so it is left for the numeric step.
            int lIdx = (i % 2 == 0 ? getColumnId(lArguments[i]) : getRowId(lArguments[i]));
            if (lIdx >= 0) {
                lArguments[i] = lIdx + "";
            }
        }
    	String lNewArgs = "";
        for (int i = 0; i < lArguments.length; i++) {
            // Separators go only between tokens, never before the first one.
            lNewArgs += (lNewArgs.length() == 0 ? "" : ",");
            try {
                int lValue = Integer.parseInt(lArguments[i]);
                lNewArgs += lValue * 2 + 1;
            } catch (NumberFormatException e) {
                lNewArgs += lArguments[i];
            }
        }
        // Guarded so the description string is built only when debug logging is on.
        if (log4j.isDebugEnabled()) {
            log4j.debug("adding "+SwingUtilities.describe(c)+" at " + lArgs + "->" + ArrayUtil.toString(lArguments) + "->" + lNewArgs);
        }
        super.addLayoutComponent(c, lNewArgs);
    }
	
    public int getNumColumn() {
        // The actual count is 2n+1, so integer division gives back n: 9 actual columns report 4.
        return super.getNumColumn() / 2;
    }
    public int getActualNumColumn() {
        return super.getNumColumn();
    }
    public void setColumn(int idx, double value) {
        // Logical 0 maps to actual column 1; margins and gaps are not reachable through this
        // index.
        super.setColumn(idx * 2 + 1, value);
    }
    public double getColumn(int idx) {
        return super.getColumn(idx * 2 + 1);
    }
    public void setColumn(double[] oldArray) {
        // Replaces the content sizes but keeps the current margins and gaps: the new array is
        // extended, then each even slot and the last slot are refilled from the current layout.
        // Those reads use the same actual indices, so the layout must already hold at least 2n+1
        // columns for an n-entry array.
        double[] lNewArray = extendSingleArray(oldArray, 'C');

        // copy the spacing settings
        for (int i = 0; i < oldArray.length; i++) {
            lNewArray[i * 2] = super.getColumn(i * 2);
        }
            
        // copy last spacing
        lNewArray[oldArray.length * 2] = super.getColumn(oldArray.length * 2);
            
        super.setColumn(lNewArray);
    }
    
    /** Do operate on the actual column, not the logical one. */
    protected void setActualColumn(int idx, double value) {
        super.setColumn(idx, value);
    }
    /** Do operate on the actual column, not the logical one. */
    protected double getActualColumn(int idx) {
        return super.getColumn(idx);
    }
    
    public double[] getColumn() {
        // Returns only the logical sizes, without margins or gaps.
        return reduceSingleArray(super.getColumn());
    }
    
    public int getNumRow() {
        // Same halving as getNumColumn: 11 actual rows report 5.
        return super.getNumRow() / 2;
    }
    public int getActualNumRow() {
        return super.getNumRow();
    }
    public void setRow(int idx, double value) {
        super.setRow(idx * 2 + 1, value);
    }
    public double getRow(int idx) {
        return super.getRow(idx * 2 + 1);
    }

    /** Do operate on the actual row, not the logical one. */
    public void setActualRow(int idx, double value) {
        super.setRow(idx, value);
    }
    /** Do operate on the actual row, not the logical one. */
    public double getActualRow(int idx) {
        return super.getRow(idx);
    }

    public void setRow(double[] oldArray) {
        // Same scheme as setColumn(double[]), applied to rows and the current row gaps.
        double[] lNewArray = extendSingleArray(oldArray, 'R');

        // copy the spacing settings
        for (int i = 0; i < oldArray.length; i++) {
            lNewArray[i * 2] = super.getRow(i * 2);
        }
            
        // copy last spacing
        lNewArray[oldArray.length * 2] = super.getRow(oldArray.length * 2);
            
        super.setRow(lNewArray);
    }
    public double[] getRow() {
        return reduceSingleArray(super.getRow());
    }
    
    
    
    /** Convenience method to set the margins 
      */
    public void setMargin(double value) {
        setLeftMargin(value);
        setRightMargin(value);
        setTopMargin(value);
        setBottomMargin(value);
    }
    
    /** Convenience method to set the left margin 
      */
    public void setLeftMargin(double value) {
        super.setColumn(0, value);
    }
    
    /** Convenience method to set the right margin 
      */
    public void setRightMargin(double value) {
        // The last actual column holds the right margin, index 2n.
        super.setColumn(super.getNumColumn() - 1, value);
    }
    
    /** Convenience method to set the top margin 
      */
    public void setTopMargin(double value) {
        super.setRow(0, value);
    }
    
    /** Convenience method to set the bottom margin 
      */
    public void setBottomMargin(double value) {
        super.setRow(super.getNumRow() - 1, value);
    }
    
    /** Convenience method to set a single space inbetween two columns 
      */
    public void setInterColumnSpacing(int idx, double value) {
        // Gap idx lies between logical columns idx and idx+1: idx 0 is actual column 2, between
        // actual columns 1 and 3.
        super.setColumn((idx + 1) * 2, value);
    }
    
    /** Convenience method to set all spaces inbetween columns 
      */
    public void setInterColumnSpacing(double value) {
        // begin at level 2, skip right margin
        for (int i = 0; i < super.getNumColumn() / 2 - 1; i++) {
            // The bound is actual count/2 - 1 = n-1 gaps; with 4 logical columns (9 actual), gaps
            // 0 to 2 fill actual columns 2, 4 and 6, leaving both margins untouched.
            setInterColumnSpacing(i, value);
        }
    }
    
    /** Convenience method to set a single space inbetween two rows 
      */
    public void setInterRowSpacing(int idx, double value) {
        super.setRow((idx + 1) * 2, value);
    }
    
    /** Convenience method to set all spaces inbetween rows 
      */
    public void setInterRowSpacing(double value) {
        // begin at level 2, skip bottom margin
        for (int i = 0; i < super.getNumRow() / 2 - 1; i++) {
            // Same count for rows: n-1 inner gaps, with the top and bottom margins left alone.
            setInterRowSpacing(i, value);
        }
    }
    
    
    
    
    
    
    /*
     * Layout measuring
     * pre: you can only measure columnwidths when you are already added to a container
     */
    
    /** Gets the width of the column 
      */
    public int getColumnWidth(int idx) {
        // crSize holds the pixel sizes from the last layout pass; logical idx reads actual slot
        // 2*idx+1.
        return super.crSize[0][idx * 2 + 1];
    }
    /** Gets the width of the actual column 
      */
    public int getActualColumnWidth(int idx) {
        return super.crSize[0][idx];
    }
    
    /** Gets the height of the row 
      */
    public int getRowHeight(int idx) {
        return super.crSize[1][idx * 2 + 1];
    }
    /** Gets the height of the actual row 
      */
    public int getActualRowHeight(int idx) {
        return super.crSize[1][idx];
    }
    
    
    
    
    
    
    
    
    /*
     * Symbol support
     */
    
    /** Symbol support for columns 
     */
    private Map columnIds = new HashMap();
    public void setColumnId(int idx, String name) {
        // Labels map to logical indices; a repeated name replaces the earlier index.
        columnIds.put(name, new Integer(idx));
    }
    public int getColumnId(String name) {
        // Unknown names give -1, which addLayoutComponent treats as "not a label".
        if (columnIds.get(name) == null) {
            return -1;
        }
        return ((Integer)columnIds.get(name)).intValue();
    }
    
    /** Symbol support for rows 
     */
    private Map rowIds = new HashMap();
    public void setRowId(int idx, String name) {
        rowIds.put(name, new Integer(idx));
    }
    public int getRowId(String name) {
        if (rowIds.get(name) == null) {
            return -1;
        }
        return ((Integer)rowIds.get(name)).intValue();
    }
    
    /**
     * Records the text before the first colon of each entry under that entry's logical position:
     * "c1:p, 0.2" labels column 0 as c1. Entries without a colon get no label.
     */
    private void setColumnOrRowIds(String args, char type) {
        String[] lArguments = splitIntoList(args);
        for (int i = 0; i < lArguments.length; i++) {
            int lPos = lArguments[i].indexOf(':');
            if (lPos >= 0) {
                String lLabel = lArguments[i].substring(0, lPos);
                if (type == 'C') setColumnId(i, lLabel);
                if (type == 'R') setRowId(i, lLabel);
            }
        }
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * helper
     */
    
    private static String[] splitIntoList(String s) {
        // Splits on every comma and trims each part. A string without commas gives one element,
        // and an empty string or a trailing comma yields an empty element.
        List lArguments = new ArrayList();
        while(s.indexOf(",") >= 0) {
            lArguments.add(s.substring(0, s.indexOf(",")).trim());
            s = s.substring(s.indexOf(",") + 1);
        }
        lArguments.add(s.trim());
        return (String[])lArguments.toArray(new String[0]);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * Test program
	 */
    
    public static void main(String[] args) {
        // Column 0 and row 0 carry the labels c1 and r1, which the first add below uses.
        final TableLayoutSpaced lTableLayout = new TableLayoutSpaced("c1:p, 0.2, f, p", "r1:p, 0.2, 0.2, 30, f");
        JFrame lJFrame = new JFrame();
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        lJFrame.getContentPane().setLayout(lTableLayout);
        
        lJFrame.getContentPane().add(new JLabel("111"), "c1,r1");
        lJFrame.getContentPane().add(new JTextField("AAA"), "1,0");
        lJFrame.getContentPane().add(new JTextField("AAA"), "2,0");
        lJFrame.getContentPane().add(new JTextField("AAA"), "3,0");
        lJFrame.getContentPane().add(new JLabel("12211"), "0,1");
        lJFrame.getContentPane().add(new JTextField("AAAbbb"), "1,1");
        lJFrame.getContentPane().add(new JTextField("AAAbbb"), "2,1,3,2");
        lJFrame.getContentPane().add(new JLabel("112221"), "0,2");
        lJFrame.getContentPane().add(new JTextField("AAA"), "1,2");
        lJFrame.getContentPane().add(new JLabel("112331"), "0,3");
        lJFrame.getContentPane().add(new JTextField("AAAcccc"), "1,3");
        lJFrame.getContentPane().add(new JTextField("AAAcccc"), "2,3");
        lJFrame.getContentPane().add(new JTextField("AAAcccc"), "3,3");
        lJFrame.getContentPane().add(new JButton("AAA"), "1,4");
        
        // Any answer other than yes, including closing the dialog, applies the custom margins and
        // gaps.
        if (JOptionPane.showConfirmDialog(null, "default spacing?") != JOptionPane.OK_OPTION) {
            lTableLayout.setTopMargin(20);
            lTableLayout.setBottomMargin(20);
            lTableLayout.setLeftMargin(40);
            lTableLayout.setRightMargin(40);
            // The overall spacing is set first and then a single gap is overridden, so the
            // override survives; gap 2 lies between logical columns 2 and 3.
            lTableLayout.setInterColumnSpacing(20);
            lTableLayout.setInterColumnSpacing(2, 50);
            lTableLayout.setInterRowSpacing(25);
            lTableLayout.setInterRowSpacing(2, 0);
        }
        
        lJFrame.pack();
        lJFrame.setVisible(true);

        // Called after pack() has laid the frame out, so crSize holds measured values.
        lTableLayout.getColumnWidth(1);
        lTableLayout.getRowHeight(1);
   }
    
    
}
