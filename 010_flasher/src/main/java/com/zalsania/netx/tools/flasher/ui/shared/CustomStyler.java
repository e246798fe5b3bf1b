package com.zalsania.netx.tools.flasher.ui.shared;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/**
 * A styler with a settable foreground color (a JFace color registry key) and font (bold or italic
 * of the default font). Unset parts are left as they are.
 */
public class CustomStyler extends StyledString.Styler {

	public static final String COUNTER_COLOR = JFacePreferences.COUNTER_COLOR;
	public static final String QUALIFIER_COLOR = JFacePreferences.QUALIFIER_COLOR;
	public static final String BOLD_FONT = "bold";
	public static final String ITALIC_FONT = "italic";

	private String foregroundColor;
	private String font;

	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setFont(String font) {
		this.font = font;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (foregroundColor != null) {
			// The key is looked up in the color registry on each call. An unknown key gives null,
			// which leaves the default foreground.
			textStyle.foreground = JFaceResources.getColorRegistry().get(foregroundColor);
		}
		FontRegistry fonts = JFaceResources.getFontRegistry();
		// Any font value other than bold or italic, null included, leaves the font of the text
		// style untouched.
		if (BOLD_FONT.equals(font)) {
			textStyle.font = fonts.getBold(JFaceResources.DEFAULT_FONT);
		} else if (ITALIC_FONT.equals(font)) {
			textStyle.font = fonts.getItalic(JFaceResources.DEFAULT_FONT);
		}
	}
}
