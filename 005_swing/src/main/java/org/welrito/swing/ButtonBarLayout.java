/*
 * Places a container's visible children in one row of equal cells, each sized to the largest
 * preferred width and height among them. The row is pushed against the right inset, with a fixed
 * gap between cells. The preferred size is also the minimum size, and invisible children take no
 * room.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Lays out buttons in one row, right aligned, all of the size of the largest one.
 */
public class ButtonBarLayout implements LayoutManager {

	public ButtonBarLayout(int gap) {
		// The gap in pixels between neighbouring cells; it is not added before the first cell or
		// after the last one.
		iGap = gap;
	}
	private int iGap;

	/** A non opaque panel holding the buttons in a ButtonBarLayout with a gap of 5 */
	public static JPanel createHorizontalButtonbar(Component[] buttons) {
		JPanel lJPanel = new JPanel(new ButtonBarLayout(5));
		lJPanel.setOpaque(false);
		for (Component lComponent : buttons) lJPanel.add(lComponent);
		return lJPanel;
	}

	/**
	 * Children are read straight from the container at layout time, so no per-component
	 * bookkeeping is needed here.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension cellSize(Container parent) {
		Dimension lSize = new Dimension(0, 0);
		for (Component lComponent : parent.getComponents()) {
			if (!lComponent.isVisible()) continue;
			Dimension lPreferred = lComponent.getPreferredSize();
			lSize.width = Math.max(lSize.width, lPreferred.width);
			lSize.height = Math.max(lSize.height, lPreferred.height);
		}
		return lSize;
	}

	private int visibleCount(Container parent) {
		int lCount = 0;
		for (Component lComponent : parent.getComponents()) if (lComponent.isVisible()) lCount++;
		return lCount;
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension lCell = cellSize(parent);
		int lCount = visibleCount(parent);
		Insets lInsets = parent.getInsets();
		// Example: widths 60, 80 and 70, height 25, gap 5 and no insets give an 80x25 cell and a
		// width of 3*80 + 2*5 = 250; no visible children gives width 0.
		return new Dimension(lInsets.left + lInsets.right + lCount * lCell.width + Math.max(0, lCount - 1) * iGap
				, lInsets.top + lInsets.bottom + lCell.height);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Dimension lCell = cellSize(parent);
		Insets lInsets = parent.getInsets();
		int lWidth = preferredLayoutSize(parent).width - lInsets.left - lInsets.right;
		// Right alignment: in a 400 wide parent the row above starts at x = 150 and puts buttons
		// at 150, 235 and 320. When the parent is narrower than the row, the start is held at the
		// left inset and the row runs past the right edge.
		int lX = Math.max(lInsets.left, parent.getWidth() - lInsets.right - lWidth);
		for (Component lComponent : parent.getComponents()) {
			if (!lComponent.isVisible()) continue;
			lComponent.setBounds(lX, lInsets.top, lCell.width, lCell.height);
			lX += lCell.width + iGap;
		}
	}
}
