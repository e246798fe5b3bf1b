/*
 * Shows a hover tooltip over the BGA grid describing the pin under the cursor. With the RECREATE
 * style the content is built anew each time: the event position is mapped to a cell, the cell to
 * its pin, and a two-column grid is filled with caption and value rows for ball id, pin id,
 * optional pad type and the pin's options.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;

import java.util.Iterator;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class BGACellTooltip extends ToolTip {
	
	private BGAGrid bgaGrid = null;

	public BGACellTooltip(BGAGrid bgaGrid) {
		super(bgaGrid.getGridWidget(), ToolTip.RECREATE, false);
		// Places the tooltip 10 pixels right of and below the cursor position.
		this.setShift(new Point(10, 10));
		this.bgaGrid = bgaGrid;
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		
		// get the bga cell
		BGACell cell = bgaGrid.getBGACellByCoordinates(event.x, event.y);
		if (cell == null) {
			// no cell at this position, so no tool tip content
			return null;
		}
		Pin pin = bgaGrid.getPin(cell);
		
		Composite comp = new Composite(parent, 2);
		// Each row is a caption label followed by its value label, so labels must be added in
		// pairs to keep the columns aligned.
		final GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 1;
		gl.horizontalSpacing = 10;
		comp.setLayout(gl);
	
		// add pin
		Label lblPin = new Label(comp, SWT.NONE);
		lblPin.setText("Pin:");
		lblPin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label lblPinText = new Label(comp, SWT.NONE);
		lblPinText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lblPinText.setText(pin.getBall().getId());
		

		// add name
		Label lblName = new Label(comp, SWT.NONE);
		lblName.setText("Name:");
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label lblNameText = new Label(comp, SWT.NONE);
		lblNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lblNameText.setText(pin.getId());
		
		// add pad type
		if (pin.getBall().getPadType() != null) {
			Label lblPadType = new Label(comp, SWT.NONE);
			lblPadType.setText("Pad:");
			lblPadType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			Label lblPadTypeText = new Label(comp, SWT.NONE);
			lblPadTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			lblPadTypeText.setText(pin.getBall().getPadType());
		}
		
		// empty line
		new Label(comp, SWT.NONE);
		new Label(comp, SWT.NONE);
		
		if (pin.getOptions() != null && !pin.getOptions().isEmpty()) {
			// add options label
			Label lblOptions = new Label(comp, SWT.NONE);
			// The caption takes the first column of the first option row, and each later option is
			// preceded by a blank first-column label. For example, options X, Y, Z give rows
			// (Options:, X), (blank, Y), (blank, Z).
			lblOptions.setText("Options:");
	
			// add options
			Iterator<String> iter = pin.getOptions().iterator();
			while (iter.hasNext()) {
				String option = iter.next();
				Label lblOption = new Label(comp, SWT.NONE);
				lblOption.setText(option);
				lblOption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				// check if this option is the selected one
				if (option.equals(cell.getSignal())) {
					lblOption.setFont(SWTResourceManager.getBoldFont(lblOption.getFont()));
				}
				if (iter.hasNext()) {
					// empty column
					new Label(comp, SWT.NONE);
				}
			}
		}
		return comp;
	}

}
