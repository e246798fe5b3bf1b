/*
 * Builds a single row of four HexField inputs. Their widths are recalculated from the font
 * whenever setFont is called. getHwOptions hands the fields to callers in left-to-right order.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites;

import com.zalsania.netx.tools.fdl.ui.editor.controls.HexField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HardwareOptionsComposite extends Composite {

	private static final int NUMBER_OF_CHARACTERS = 4;
	private static final int RIGHT_MARGIN = 2;

	/**
	 * getHwOptions returns this same array rather than a copy, so callers see and share these four
	 * fields in creation order.
	 */
	private HexField[] hwOptions = new HexField[4];

	public HardwareOptionsComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(11, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// The first field has no indent; the other three get 5 extra pixels on top of the 5-pixel
		// horizontal spacing, which visually separates the groups.
		hwOptions[0] = createText(0);
		hwOptions[1] = createText(5);
		hwOptions[2] = createText(5);
		hwOptions[3] = createText(5);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		// Width hints are set only here, so until setFont is called each field keeps the GridData
		// default width and takes its preferred size.
		for (HexField hexField : hwOptions) {
			hexField.setFont(font);
			((GridData)hexField.getLayoutData()).widthHint = computeControlWidthHint(hexField);
		}
	}

	private int computeControlWidthHint(Control control) {
		GC gc = new GC(control);
		int fontCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		// For example, an average character width of 7 pixels gives 7 * 4 + 2 = 30 pixels.
		int widthHint = fontCharWidth * NUMBER_OF_CHARACTERS + RIGHT_MARGIN;
		// The GC holds a native resource, so it is released as soon as the font metrics have been
		// read.
		gc.dispose();
		return widthHint;
	}

	private HexField createText(int hIndent) {
		HexField text = new HexField(this, SWT.BORDER, 2);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.horizontalIndent = hIndent;
		text.setLayoutData(gd);
		return text;

	}

	public HexField[] getHwOptions() {
		return hwOptions;
	}
}
