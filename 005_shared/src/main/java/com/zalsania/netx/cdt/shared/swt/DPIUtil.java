/*
 * Scales pixel sizes by the default display's horizontal DPI relative to 96.
 */
package com.zalsania.netx.cdt.shared.swt;

import org.eclipse.swt.widgets.Display;

public class DPIUtil {
	private static final int DPI_CURRENT = Display.getDefault().getDPI().x;
	private static final float DPI_DEFAULT = 96f;
	public static final float DPI_SCALE = DPI_CURRENT / DPI_DEFAULT;
	
	public static int scale(int size) {
		// Casting truncates, so 7 at 144 DPI is 10.5 and becomes 10.
		return (int)(size * DPI_SCALE);
	}
}
