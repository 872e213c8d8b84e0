/*
 * Builds TableLayout constraint strings from numbers, in the forms col,row, col,row,col2,row2 or
 * col,row,hAlign,vAlign.
 */
package org.welrito.swing.tablelayout;

public class TableLayoutUtils {

    
    public static String place(int col, int row) {
        return col + "," + row;
    }
    
    public static String place(int col, int row, int colspan) {
        // A colspan of zero or less counts as 1; place(2, 1, 3) gives "2,1,4,1".
        if (colspan <= 0) colspan = 1;
        return col + "," + row + "," + (col+colspan-1) + "," + row;
    }
    
    public static String place(int col, int row, int col2, int row2) {
        return col + "," + row + "," + col2 + "," + row2;
    }
    
    public static String place(int col, int row, char colplacing, char rowplacing) {
        return col + "," + row + "," + colplacing + "," + rowplacing;
    }
    
    public static String placeLabel(int col, int row) {
        // Right-aligns the label horizontally and centres it vertically.
        return col + "," + row + ",r,c";    
    }
    
    public static String placeField(int col, int row) {
        return place(col, row);
    }

    public static String placeField(int col, int row, int colspan) {
        return place(col, row, colspan);
    }
    
}
