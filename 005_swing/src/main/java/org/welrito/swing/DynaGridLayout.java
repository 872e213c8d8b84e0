/*
 * Lays out the scroll pane's view as a grid of equal cells. The cell size is the largest preferred
 * size of all children, visible or not. The column count follows the viewport's current width, and
 * a listener on the viewport revalidates the view on every resize so that the columns are computed
 * again.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

/**
 * Lays out the view of a scroll pane as a grid of equal cells, as many columns as fit the
 * viewport's width, so only vertical scrolling is needed.
 */
public class DynaGridLayout implements LayoutManager {

	public DynaGridLayout(JScrollPane scrollPane) {
		iScrollPane = scrollPane;
		// a new width may give another number of columns
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The view may not be set yet when the viewport resizes, hence the null check.
				if (iScrollPane.getViewport().getView() != null) iScrollPane.getViewport().getView().revalidate();
			}
		});
	}
	private JScrollPane iScrollPane;

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension cellSize(Container parent) {
		// Starting at 1x1 keeps the cell width from being 0, so the division in columns cannot
		// divide by zero even when there are no children.
		Dimension lSize = new Dimension(1, 1);
		for (Component lComponent : parent.getComponents()) {
			Dimension lPreferred = lComponent.getPreferredSize();
			lSize.width = Math.max(lSize.width, lPreferred.width);
			lSize.height = Math.max(lSize.height, lPreferred.height);
		}
		return lSize;
	}

	private int columns(Container parent, Dimension cell) {
		// At least one column, even when the viewport is narrower than one cell.
		return Math.max(1, iScrollPane.getViewport().getExtentSize().width / cell.width);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension lCell = cellSize(parent);
		int lColumns = columns(parent, lCell);
		// Rounds the row count up. Example: a 350 wide viewport and 100x40 cells give 3 columns; 7
		// children give 3 rows, so the preferred size is 350x120.
		int lRows = (parent.getComponentCount() + lColumns - 1) / lColumns;
		return new Dimension(Math.max(lCell.width, iScrollPane.getViewport().getExtentSize().width), lRows * lCell.height);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return cellSize(parent);
	}

	public void layoutContainer(Container parent) {
		Dimension lCell = cellSize(parent);
		int lColumns = columns(parent, lCell);
		for (int i = 0; i < parent.getComponentCount(); i++) {
			// Fills row by row: with 3 columns and 100x40 cells, child 4 lands in column 1 of row
			// 1, at (100, 40).
			parent.getComponent(i).setBounds((i % lColumns) * lCell.width, (i / lColumns) * lCell.height, lCell.width, lCell.height);
		}
	}
}
