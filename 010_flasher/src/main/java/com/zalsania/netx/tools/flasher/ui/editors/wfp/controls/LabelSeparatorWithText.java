/*
 * Draws a bold, read-only header strip. The composite is filled with the light-shadow system
 * colour, or with gray when disabled. It holds one StyledText whose entire text is bold and
 * painted in that same colour, so the text blends into the strip.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class LabelSeparatorWithText extends Composite {

	public LabelSeparatorWithText(Composite parent, String text,boolean disabled) {
		super(parent, SWT.NONE);


		Color bkgColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

		if(disabled) {
			bkgColor = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		}
		setBackground(bkgColor);
		setLayout(GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 2, 2).create());

		StyledText sepatorLabel = new StyledText(this, SWT.NONE);
		// Disabling the StyledText stops it from taking focus or input, so it behaves as a label.
		sepatorLabel.setEnabled(false);
		sepatorLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).create());
		sepatorLabel.setText(text);

		StyleRange sr = new StyleRange();
		sr.fontStyle = SWT.BOLD;
		// The style length is taken from the text just set, so the bold style and background cover
		// the whole string.
		sr.length = sepatorLabel.getText().length();
		sr.background = bkgColor;
		sepatorLabel.setStyleRange(sr);
		// Only the first line gets the background, which matches the strip for single-line text.
		sepatorLabel.setLineBackground(0, 1, bkgColor);
	}

}
