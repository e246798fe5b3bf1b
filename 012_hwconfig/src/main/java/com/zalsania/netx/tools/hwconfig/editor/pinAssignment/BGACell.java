/*
 * Holds the display state of one BGA ball cell and mirrors it onto its grid widget cell. Each
 * setter stores a value and calls update, which recomputes colour, text and MMIO circle from all
 * fields together.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.editor.Colors;

import org.eclipse.swt.graphics.Color;

public class BGACell {
	
	private final String name;
	private final boolean fixed;
	private final boolean empty;
	private boolean mmio;
	private String signal;
	private String mmioSignal;
	private Highlight highlight;
	
	private GridWidget.Cell cell;
	
	public BGACell(GridWidget.Cell cell, String name, boolean fixed, boolean empty) {
		this.cell = cell;
		this.name = name;
		this.fixed = fixed;
		this.empty = empty;
		// Pushes the initial look to the widget cell so it matches the name and flags before any
		// setter runs.
		update();
	}

	public boolean isMmio() {
		return mmio;
	}

	public void setMmio(boolean mmio) {
		this.mmio = mmio;
		update();
	}

	public String getSignal() {
		return signal;
	}
	
	public void setSignal(String signal) {
		this.signal = signal;
		update();
	}
	
	public String getMmioSignal() {
		return mmioSignal;
	}
	
	public void setMmioSignal(String mmioSignal) {
		this.mmioSignal = mmioSignal;
		update();
	}
	
	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
		update();
	}

	private void update() {
		cell.setColor(getColor());
		cell.setText(getText());
		cell.setCircle(getCircle());
	}
	
	private Color getColor() {
		// Precedence matters: a highlighted cell shows the highlight colour even when assigned,
		// and a cell with a signal shows as assigned even if it is flagged empty or fixed.
		if (highlight != null) {
			return getHighlightColor(highlight);
		} else if (signal != null) {
			return Colors.BGA_CELL_ASSIGNED_BACKGROUND.getColor();
		} else if (empty) {
			return Colors.BGA_CELL_EMPTY_BACKGROUND.getColor();
		} else if (!fixed) {
			return Colors.BGA_CELL_UNASSIGNED_BACKGROUND.getColor();
		} else {
			return Colors.BGA_CELL_FIXED_BACKGROUND.getColor();
		}
	}
	
	private Color getHighlightColor(Highlight highlight) {
		switch (highlight) {
		// SELECT and ASSIGN_OK share the selected background; only a conflict gets its own colour.
		case SELECT:
			return Colors.BGA_CELL_SELECTED_BACKGROUND.getColor();
		case ASSIGN_OK:
			return Colors.BGA_CELL_SELECTED_BACKGROUND.getColor();
		case ASSIGN_CONFLICT:
			return Colors.BGA_CELL_CONFLICT_BACKGROUND.getColor();
		default:
			return null;
			
		}
	}

	private String getText() {
		// MMIO text appears only when the cell is MMIO and has an MMIO signal; for example, with
		// mmio true, mmioSignal null and a signal set, the signal is shown.
		if (mmio && mmioSignal != null) {
			return mmioSignal;
		} else if (signal != null) {
			return signal;
		} else {
			return name;
		}
	}
	
	private Color getCircle() {
		Color circle = null;
		// Non-MMIO cells get no circle (null); MMIO cells get the unassigned or assigned circle
		// colour depending on whether an MMIO signal is set.
		if (mmio) {
			circle = (mmioSignal == null) ? Colors.BGA_CELL_MMIO_CIRCLE_UNASSIGNED.getColor() : Colors.BGA_CELL_MMIO_CIRCLE_ASSIGNED.getColor();
		}
		return circle;
	}
	
	public String toString() {
		return name;
	}
	
	public static enum Highlight {
		SELECT, ASSIGN_OK, ASSIGN_CONFLICT
	}

}
