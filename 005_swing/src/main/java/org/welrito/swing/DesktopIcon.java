/*
 * Builds a desktop-style icon: a JPanel with BorderLayout holding an IconButton at the top and a
 * label in the center. Every constructor leads into the full one, which sets the layout, installs
 * button and label, then passes the tooltip and action command on to the button. Tooltip, action
 * command, action listener and mouse listener calls on the panel are forwarded to the button, so
 * the button, not the panel, reports clicks. Label text that is not already HTML is wrapped in a
 * centered HTML paragraph so multi-line names wrap under the icon.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;

public class DesktopIcon  extends JPanel {

//================================================================================
//
// Constants
//
//--------------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/**
	  * The version of this sourcecode
	  */
	 public static final String SOURCECODE_VERSION = "$Revision: 1.14 $";
	 
	 /**
	  * Logger
	  */
	 static Logger log4j = Logger.getLogger(DesktopIcon.class.getName());
	 
	 // default font and color
	 private static Font    cDefaultLabelFont = new Font("Arial", Font.PLAIN, 9);
	 private static Color   cDefaultLabelColor = Color.DARK_GRAY;
	 
	 
//================================================================================
//
// Constructors
//
//--------------------------------------------------------------------------------

	// full constructor
	public DesktopIcon(IconButton aButton, javax.swing.JLabel aJLabel, String aTooltip, String aCommand) {
		// The layout must be a BorderLayout before the setters add children with NORTH and CENTER
		// constraints.
		preinit();

		// actions
		setImageButton(aButton);
		setLabel(aJLabel);
		// Tooltip and action command are set after setImageButton because their overrides forward
		// to the button and do nothing while it is null.
		setToolTipText(aTooltip);
		setActionCommand(aCommand);
		
		construct();
	}
	
	// easy constructor: create jbutton which only shows icon
	public DesktopIcon(Icon aIcon, String aLabel, String aTooltip, String aCommand) {
		this(new IconButton(aIcon), new JLabel(aLabel, cDefaultLabelColor, cDefaultLabelFont), aTooltip, aCommand);
		// The rollover icon is a brighter copy made by IconUtils, giving hover feedback on a
		// button that shows only its icon.
		getImageButton().setRolloverIcon(IconUtils.createBrighterIcon(getImageButton().getIcon()));
	}

	// easy constructor: only change label, or perform extra decoration on label
	public DesktopIcon(IconButton aButton, String aLabel, String aTooltip, String aCommand) {
		this(aButton, new JLabel(aLabel, cDefaultLabelColor, cDefaultLabelFont), aTooltip, aCommand);
	}

	// easy constructor: only change label, or perform extra decoration on label
	public DesktopIcon(IconButton aButton, javax.swing.JLabel aJLabel, String aTooltip) {
		this(aButton, aJLabel, aTooltip, null);
	}

	// easy constructor: only change label, or perform extra decoration on label
	public DesktopIcon(IconButton aButton, javax.swing.JLabel aJLabel) {
		this(aButton, aJLabel, null);
	}

	public DesktopIcon(IconButton aButton, String aLabel) {
		this(aButton, new JLabel(aLabel, cDefaultLabelColor, cDefaultLabelFont));
	}
	
	public DesktopIcon(Icon aIcon, String aLabel) {
		this(new IconButton(aIcon), new JLabel(aLabel, cDefaultLabelColor, cDefaultLabelFont));
	}
	
	// easy constructor: create jbutton which only shows icon
	public DesktopIcon(Icon aIcon, String aLabel, String aTooltip) {
		this(new IconButton(aIcon), new JLabel(aLabel, cDefaultLabelColor, cDefaultLabelFont), aTooltip);
	}

	
//================================================================================
//
// Initialization
//
//--------------------------------------------------------------------------------
	
	private void preinit() {
		super.setLayout(new BorderLayout());
	}
	private void construct() {
	}

	
//================================================================================
//
// Property: getImageButton
//
//--------------------------------------------------------------------------------
	public IconButton getImageButton() { return iImageButton; } 
	/**
	 * Swapping buttons removes the previous one from the panel first, so one button at most sits
	 * in the NORTH slot. The button's content is aligned to its bottom and the label's to its top,
	 * so icon and text meet in the middle.
	 */
	public void setImageButton(IconButton aValue) { 
		// remove old, if available
		if (getImageButton() != null) remove(getImageButton());
		
		// set
		iImageButton = aValue;
		
		// add new, if available
		if (getImageButton() != null) { 
			add(getImageButton(), BorderLayout.NORTH);
			getImageButton().setHorizontalAlignment(JButton.CENTER); 
			getImageButton().setVerticalAlignment(JButton.BOTTOM); 
		}
	}
	private IconButton iImageButton = null;	

	
//================================================================================
//
// Property: getLabel
//
//--------------------------------------------------------------------------------
	public javax.swing.JLabel getLabel() { return iLabel; } 
	public void setLabel(javax.swing.JLabel aValue) { 
		// remove old, if available
		if (getLabel() != null) remove(getLabel());
		
		// set
		iLabel = aValue;
		
		// add new, if available
		if (getLabel() != null) { 
			// if the label does not have html, wrap it in HTML
			String lText = getLabel().getText();
			// Example: text "Trash\nBin" becomes <html><body><p
			// align="center">Trash<br>Bin</p></body></html>, shown as two centered lines; text
			// starting with <html> after trimming is left as is. The label's text must not be
			// null, since it is trimmed here.
			if (!lText.trim().startsWith("<html>")) {
				getLabel().setText(StringUtil.replace("<html><body><p align=\"center\">" + lText + "</p></body></html>", "\n", "<br>"));
			}
			add(getLabel(), BorderLayout.CENTER);		
			getLabel().setHorizontalAlignment(JButton.CENTER);
			getLabel().setVerticalAlignment(JButton.TOP);
		}		
	}
	private javax.swing.JLabel iLabel = null;	
	

//================================================================================
//
// ButtonProxy methods
//
//--------------------------------------------------------------------------------

	public void setToolTipText(String aValue) { if (getImageButton() != null) getImageButton().setToolTipText(aValue); }
	/**
	 * The argument is not read; the button's tooltip is returned, or null with no button.
	 */
	public String getToolTipText(String aValue) { if (getImageButton() != null) return getImageButton().getToolTipText(); else return null; }

	public void setActionCommand(String aValue) { if (getImageButton() != null) getImageButton().setActionCommand(aValue); }
	public String getActionCommand() { if (getImageButton() != null) return getImageButton().getActionCommand(); else return null; }

	/**
	 * Listeners are attached to the button, not the panel, so they only hear events from the
	 * button's area; calls made while no button is set are dropped.
	 */
	public synchronized void addActionListener(ActionListener l) { if (getImageButton() != null) getImageButton().addActionListener(l); }
	public synchronized void removeActionListener(ActionListener l) { if (getImageButton() != null) getImageButton().removeActionListener(l); }

	public synchronized void addMouseListener(MouseListener l) { if (getImageButton() != null) getImageButton().addMouseListener(l); }
	public synchronized void removeMouseListener(MouseListener l) { if (getImageButton() != null) getImageButton().removeMouseListener(l); }
	/**
	 * Returns an empty array rather than null when no button is set.
	 */
	public synchronized MouseListener[] getMouseListeners() { if (getImageButton() != null) return getImageButton().getMouseListeners(); else return new MouseListener[0]; }
}
