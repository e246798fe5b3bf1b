package com.zalsania.netx.tools.hwconfig.editor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Enumeration storing the colors of the Hardware Config Editor.
 */
public enum Colors {
	// Form
	FORM_BACKGROUND(217, 218, 220),

	// Ball Grid Array
	BGA_CELL_EMPTY_BACKGROUND(240, 240, 240),
	/**
	 * All colours are SWT RGB triples, with each component from 0 to 255.
	 */
	BGA_CELL_FIXED_BACKGROUND(150, 150, 150),
	BGA_CELL_UNASSIGNED_BACKGROUND(200, 200, 200),
	BGA_CELL_ASSIGNED_BACKGROUND(0, 200, 100),
	BGA_CELL_SELECTED_BACKGROUND(51, 204, 255), //#33CCFF
	BGA_CELL_CONFLICT_BACKGROUND(255, 87, 0), //#FF5700
	BGA_CELL_MMIO_CIRCLE_UNASSIGNED(255, 255, 255),
	BGA_CELL_MMIO_CIRCLE_ASSIGNED(90, 90, 90);
	
	private RGB rgb;
	
	/**
	 * Constructor initializing the RGB color.
	 */
	private Colors(int r, int g, int b) {
		this.rgb = new RGB(r, g, b);
	}
	
	/**
	 * Returns the SWT color.
	 * 
	 * @return Color
	 */
	public Color getColor() {
		// The Color instance is cached and owned by SWTResourceManager, so callers must not
		// dispose it.
		return SWTResourceManager.getColor(this.rgb);
	}
	
}
