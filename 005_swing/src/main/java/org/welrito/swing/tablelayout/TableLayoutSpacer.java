/*
 * Adds drag handles to the spaced layout: each inner gap column and gap row gets an icon button,
 * placed in the top margin row or the left margin column. Dragging a handle moves size from one
 * neighbouring content column or row to the other. The buttons are created and added on the first
 * invalidateLayout call, which also records the parent container that the drag handlers later lay
 * out again. A handle's action command carries its gap's actual index, so a drag maps straight to
 * the columns or rows on either side.
 */
package org.welrito.swing.tablelayout;

import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.welrito.swing.JPanelWithBackground;

/** TableLayout with an initialspacing and spaces you can drag
 */
public class TableLayoutSpacer
    extends TableLayoutSpaced
{
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.9 $";

    
    
    
    
    /*
     * Ctor
     */
    public TableLayoutSpacer() {
    }
    
    public TableLayoutSpacer(String columns, String rows) {
        super(columns, rows);
    }
    
    public TableLayoutSpacer(double[] columns, double[] rows) {
        super(columns, rows);
    }
    
    public TableLayoutSpacer(double[][] columnsAndRows) {
        super(columnsAndRows);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    /* 
     * Layout
     */
    
    public void invalidateLayout(Container parent) {
        // rowSpacers is assigned inside addSpacers before any button is added, so invalidations
        // caused by those adds skip this branch; only the first parent seen is kept.
        super.invalidateLayout(parent);
        if (this.rowSpacers == null) {
            this.container = parent;
            addSpacers();
        }
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * Spacers
     */
    
    Container container = null;
    /**
     * Indexed by gap number, with actual slot c at c/2-1: for 9 actual columns, slots 2, 4 and 6
     * fill entries 0 to 2. The arrays are sized actual-1, and the remaining entries stay null.
     */
    JButton[] columnSpacers = null;
    JButton[] rowSpacers = null;
    
    public void addSpacers() {
        // Creates buttons only for inner gaps, from actual index 2 up to but not including the
        // last margin. An action command such as "c4" stores the actual gap index, which is read
        // back while dragging. A second call reuses the existing buttons and adds them again.
        if (this.columnSpacers == null) {
            // create column spacer buttons
            this.columnSpacers = new JButton[getActualNumColumn() -1];
            for (int c = 2; c < super.getActualNumColumn() - 1; c+=2) {
                JButton lJButton = createSpacerButton('c');
                lJButton.setActionCommand("c" + c);
                this.columnSpacers[c / 2 - 1] = lJButton;
            }
            // create row spacer buttons
            this.rowSpacers = new JButton[getActualNumRow() - 1];
            for (int r = 2; r < super.getActualNumRow() - 1; r+=2) {
                JButton lJButton = createSpacerButton('r');
                lJButton.setActionCommand("r" + r);
                this.rowSpacers[r / 2 - 1] = lJButton;
            }
        }
        // add to the container
        addSpacerComponents();
    }
    
    private void addSpacerComponents() {
        // The '!' prefix bypasses index translation. Column handles go in actual row 0 (the top
        // margin), centred and top-aligned, and row handles go in actual column 0 (the left
        // margin), left-aligned and vertically centred. Without buttons, this goes through
        // addSpacers, which creates them and calls back here.
        if (this.columnSpacers == null) {
            addSpacers();
        }
        else {
            for (int c = 2; c < super.getActualNumColumn() - 1; c+=2) {
                container.add(this.columnSpacers[c / 2 - 1], "!" + c + ",0,c,t");
            }
            for (int c = 2; c < super.getActualNumRow() - 1; c+=2) {
                container.add(this.rowSpacers[c / 2 - 1], "!0," + c + ",l,c");
            }
        }
    }
    
    private void removeSpacerComponents() {
        // Takes the handles out of the container; if none exist yet, it creates and adds them
        // instead.
        if (this.columnSpacers == null) {
            addSpacers();
        }
        else {
            for (int c = 2; c < super.getActualNumColumn() - 1; c+=2) {
                container.remove(this.columnSpacers[c / 2 - 1]);
            }
            for (int c = 2; c < super.getActualNumRow() - 1; c+=2) {
                container.remove(this.rowSpacers[c / 2 - 1]);
            }
        }
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * Spacer gui
     */
    
    private JButton createSpacerButton(final char type) {
        // The icon is loaded relative to this class's package: a top marker for column handles, a
        // left marker for row handles.
        ImageIcon lImageIcon = new ImageIcon(getClass().getResource(type == 'c' ? "spacer_top.gif" : "spacer_left.gif"));
        final JButton lJButton = new JButton(lImageIcon);
        lJButton.setOpaque(false);
        lJButton.setToolTipText("Drag to move the spacer");
        lJButton.setBorder(null);
        
        lJButton.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {}
            // While hovered, a handle gets a one-pixel border in a colour derived from the
            // container background, and the border is removed on exit. This relies on container,
            // which invalidateLayout sets before any button exists.
            public void mouseEntered(MouseEvent e) {((JButton)e.getComponent()).setBorder(new LineBorder(new Color(65535 - container.getBackground().getRGB()), 1)); }
            public void mouseExited(MouseEvent e) {((JButton)e.getComponent()).setBorder(null); }
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
        });
        
        lJButton.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent e) {}
            public void mouseDragged(MouseEvent e) {
                // Drag coordinates are relative to the button, so the offset moves pixels across
                // the gap: with 100 px before and 80 px after, dragging 10 px right gives 110 and
                // 70. The move is dropped if either side would fall below zero, and crSpec
                // supplies the current specs so each side keeps its kind.
                JButton lJButton = (JButton)e.getComponent();
                char columnOrRow = lJButton.getActionCommand().charAt(0);
                int idx = Integer.parseInt(lJButton.getActionCommand().substring(1));
                if (columnOrRow == 'c') {
                    int lPreviousSize1 = getActualColumnWidth(idx - 1);
                    int lPreviousSize2 = getActualColumnWidth(idx + 1);
                    double lPreviousSpec1 = crSpec[0][idx - 1];
                    double lPreviousSpec2 = crSpec[0][idx + 1];
                    if (lPreviousSize1 + e.getX() >= 0 && lPreviousSize2 - e.getX() >= 0) {
                        setActualColumn(idx - 1, determineNewSpec(lPreviousSize1 + e.getX(), lPreviousSize1, lPreviousSpec1));    
                        setActualColumn(idx + 1, determineNewSpec(lPreviousSize2 - e.getX(), lPreviousSize2, lPreviousSpec2));    
                    }
                }
                else {
                    int lPreviousSize1 = getActualRowHeight(idx - 1);
                    int lPreviousSize2 = getActualRowHeight(idx + 1);
                    double lPreviousSpec1 = crSpec[1][idx - 1];
                    double lPreviousSpec2 = crSpec[1][idx + 1];
                    if (lPreviousSize1 + e.getY() >= 0 && lPreviousSize2 - e.getY() >= 0) {
                        setActualRow(idx - 1, determineNewSpec(lPreviousSize1 + e.getY(), lPreviousSize1, lPreviousSpec1));    
                        setActualRow(idx + 1, determineNewSpec(lPreviousSize2 - e.getY(), lPreviousSize2, lPreviousSpec2));    
                    }
                }
                
                // Makes the parent lay out again with the new specs.
                forceRelayout2();
            }
        });
        return lJButton;
    }
    
    /**
     * FILL stays FILL. A fraction in [0,1) is scaled by the size ratio, so 0.2 at 100 px dragged
     * to 110 px becomes 0.22. Any other spec is replaced by the new size in pixels.
     */
    private double determineNewSpec(double newSize, int originalSize, double originalSpec) {
        if (originalSpec == TableLayoutConstants.FILL) {
            return TableLayoutConstants.FILL;
        }
        if (originalSpec >= 0.0d && originalSpec < 1.0d) {
            return originalSpec * (newSize / originalSize);
        }
        return newSize;
    }
    
    private void forceRelayout() {
        // Lays out and repaints the recorded container directly.
        container.doLayout();
        container.repaint();
    }
    
    private void forceRelayout2() {
        // Visibility is toggled only while the container is visible, so a hidden one stays hidden.
        if (container.isVisible()) {
            container.setVisible(false);
            container.setVisible(true);
        }
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * Test program
	 */
    
    public static void main(String[] args) {
        // The layout is set on its own panel, so the container recorded for the handles is that
        // panel rather than the content pane.
        final TableLayoutSpacer lTableLayout = new TableLayoutSpacer("p, 0.2, f, p", "p, 0.2, 0.2, 30, f");
        JFrame lJFrame = new JFrame();
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        Container lContainer = new JPanelWithBackground();
        lContainer.setLayout(lTableLayout);
        lContainer.add(new JLabel("111"), "0,0");
        lContainer.add(new JTextField("AAA"), "1,0");
        lContainer.add(new JTextField("AAA"), "2,0");
        lContainer.add(new JTextField("AAA"), "3,0");
        lContainer.add(new JLabel("12211"), "0,1");
        lContainer.add(new JTextField("AAAbbb"), "1,1");
        lContainer.add(new JTextField("AAAbbb"), "2,1,3,2");
        lContainer.add(new JLabel("112221"), "0,2");
        lContainer.add(new JTextField("AAA"), "1,2");
        lContainer.add(new JLabel("112331"), "0,3");
        lContainer.add(new JTextField("AAAcccc"), "1,3");
        lContainer.add(new JTextField("AAAcccc"), "2,3");
        lContainer.add(new JTextField("AAAcccc"), "3,3");
        lContainer.add(new JButton("AAA"), "1,4");
        
        lJFrame.getContentPane().setLayout(new BorderLayout());
        lJFrame.getContentPane().add(lContainer, BorderLayout.CENTER);
        lJFrame.pack();
        lJFrame.setVisible(true);
        
        lTableLayout.getColumnWidth(1);
        lTableLayout.getRowHeight(1);
    }
    
}
