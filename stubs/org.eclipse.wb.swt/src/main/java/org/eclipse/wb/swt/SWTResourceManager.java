// Stand-in for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager: only the members the project calls.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Caches colors and fonts so callers need not dispose them; {@link #dispose()} frees them all.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<>();
	private static final Map<Font, Font> boldFonts = new HashMap<>();

	/** returns the system color of the given SWT.COLOR_* id */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	/** returns a cached color for the given RGB value */
	public static Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, c -> new Color(Display.getCurrent(), c));
	}

	/** returns a cached bold variant of the given font */
	public static Font getBoldFont(Font baseFont) {
		return boldFonts.computeIfAbsent(baseFont, base -> {
			FontData[] data = base.getFontData();
			for (FontData fontData : data) {
				fontData.setStyle(fontData.getStyle() | SWT.BOLD);
			}
			return new Font(Display.getCurrent(), data);
		});
	}

	/** disposes every cached color and font */
	public static void dispose() {
		colors.values().forEach(Color::dispose);
		colors.clear();
		boldFonts.values().forEach(Font::dispose);
		boldFonts.clear();
	}
}
