/*
 * Builds JPanels that come preset with a layout, a margin, a side component or a colored title
 * frame, so screens can nest them instead of setting up each panel by hand. Every method returns a
 * new panel. The composing methods put the given components into that panel, which takes them out
 * of any container they were in before. addMarginAround and createPortletLookPanel start from
 * createBorderLayoutPanel and add transparency and borders on top of it.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Small panel building helpers.
 */
public class JPanelUtils {

	public static JPanel createBorderLayoutPanel() {
		return new JPanel(new BorderLayout());
	}

	/** Components side by side */
	public static JPanel createHorizontalPanel() {
		JPanel lJPanel = new JPanel();
		// BoxLayout needs the panel it lays out when it is built, so the panel is made first and
		// the layout set after it; a BoxLayout serves only that one panel.
		lJPanel.setLayout(new BoxLayout(lJPanel, BoxLayout.X_AXIS));
		return lJPanel;
	}

	/** Components stacked top to bottom */
	public static JPanel createVerticalPanel() {
		JPanel lJPanel = new JPanel();
		lJPanel.setLayout(new BoxLayout(lJPanel, BoxLayout.Y_AXIS));
		return lJPanel;
	}

	/** A transparent panel holding the component with an empty margin around it */
	public static JPanel addMarginAround(Component component, int top, int left, int bottom, int right) {
		JPanel lJPanel = createBorderLayoutPanel();
		// Transparent so that the parent's background shows through the margin.
		lJPanel.setOpaque(false);
		lJPanel.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		lJPanel.add(component, BorderLayout.CENTER);
		return lJPanel;
	}

	/** A panel with the center component and the east component on its right */
	public static JPanel addToEast(JComponent center, JComponent east, boolean opaque) {
		JPanel lJPanel = createBorderLayoutPanel();
		lJPanel.setOpaque(opaque);
		lJPanel.add(center, BorderLayout.CENTER);
		lJPanel.add(east, BorderLayout.EAST);
		return lJPanel;
	}

	/** The content under a title bar of the color given, framed by a line of that color */
	public static JPanel createPortletLookPanel(javax.swing.JLabel title, Color color, JComponent content) {
		JPanel lTitleBar = createBorderLayoutPanel();
		lTitleBar.setBackground(color);
		lTitleBar.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		lTitleBar.add(title, BorderLayout.CENTER);
		JPanel lJPanel = createBorderLayoutPanel();
		lJPanel.setOpaque(false);
		lJPanel.setBorder(BorderFactory.createLineBorder(color));
		lJPanel.add(lTitleBar, BorderLayout.NORTH);
		lJPanel.add(content, BorderLayout.CENTER);
		return lJPanel;
	}
}
