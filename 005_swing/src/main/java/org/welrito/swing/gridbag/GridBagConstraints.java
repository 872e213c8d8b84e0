/*
 * Extends the AWT GridBagConstraints with setters that each assign one field and return this, so a
 * constraint can be built in one chained expression, for example new
 * GridBagConstraints().x(1).y(0).fillX().west(). The fill and anchor shortcuts call the fill and
 * anchor setters with the AWT constants.
 */
package org.welrito.swing.gridbag;

import java.awt.Insets;

import org.apache.log4j.Logger;

public class GridBagConstraints extends java.awt.GridBagConstraints {
	private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.6 $";
    static Logger log4j = Logger.getLogger(GridBagConstraints.class.getName());

    /**
     * The AWT default constructor gives this object its own zero Insets, so top, left, bottom and
     * right change only this object.
     */
    public GridBagConstraints() {
    	super();
	}
    
    /**
     * The Insets passed in is copied, so top, left, bottom and right change only this object.
     */
    public GridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
		// A null insets argument throws NullPointerException at the clone call.
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, (Insets)insets.clone(), ipadx, ipady);
	}

    public GridBagConstraints x(int value) { gridx = value; return this; }
    public GridBagConstraints y(int value) { gridy = value; return this; }
    public GridBagConstraints width(int value) { gridwidth = value; return this; }
    public GridBagConstraints height(int value) { gridheight = value; return this; }
    public GridBagConstraints weightX(double value) { weightx = value; return this; }
    public GridBagConstraints weightY(double value) { weighty = value; return this; }
    public GridBagConstraints fill(int value) { fill = value; return this; }
    public GridBagConstraints anchor(int value) { anchor = value; return this; }
    /**
     * Replaces the Insets object with a new one, while top, left, bottom and right change the
     * current object in place.
     */
    public GridBagConstraints insets(int top, int left, int bottom, int right) { insets = new Insets(top, left, bottom, right); return this; }
    public GridBagConstraints paddingX(int value) { ipadx = value; return this; }
    public GridBagConstraints paddingY(int value) { ipady = value; return this; }
    
    /**
     * Changes the existing Insets, so any other holder of that same object sees the new value.
     */
    public GridBagConstraints top(int value) { insets.top = value; return this; }
    public GridBagConstraints left(int value) { insets.left = value; return this; }
    public GridBagConstraints bottom(int value) { insets.bottom = value; return this; }
    public GridBagConstraints right(int value) { insets.right = value; return this; }

    public GridBagConstraints nofill() { return fill(java.awt.GridBagConstraints.NONE); }
    public GridBagConstraints fillX() { return fill(java.awt.GridBagConstraints.HORIZONTAL); }
    public GridBagConstraints fillY() { return fill(java.awt.GridBagConstraints.VERTICAL); }
    public GridBagConstraints fillXY() { return fill(java.awt.GridBagConstraints.BOTH); }

    /**
     * These use the orientation-relative anchors, so with a right-to-left component orientation
     * east places the component on the left side and west on the right.
     */
    public GridBagConstraints north() { return anchor(java.awt.GridBagConstraints.PAGE_START); }
    public GridBagConstraints south() { return anchor(java.awt.GridBagConstraints.PAGE_END); }
    public GridBagConstraints east() { return anchor(java.awt.GridBagConstraints.LINE_END); }
    public GridBagConstraints west() { return anchor(java.awt.GridBagConstraints.LINE_START); }
    public GridBagConstraints northwest() { return anchor(java.awt.GridBagConstraints.FIRST_LINE_START); }
    public GridBagConstraints northeast() { return anchor(java.awt.GridBagConstraints.FIRST_LINE_END); }
    public GridBagConstraints southwest() { return anchor(java.awt.GridBagConstraints.LAST_LINE_START); }
    public GridBagConstraints southeast() { return anchor(java.awt.GridBagConstraints.LAST_LINE_END); }

}
