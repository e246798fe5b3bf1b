/*
 * Edits a production date held as a read-only hex text of the form "0xYYWW", with a year combo and
 * a week combo. YY is the last two year digits written in hex, and WW is the week number in hex.
 * Picking in a combo rewrites only its own two hex digits of the text. Every value change on the
 * field reloads both combos from the text, so values set from outside through getValue also show
 * up in the combos.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites;

import com.zalsania.netx.cdt.shared.controls.HexDecField;

import java.util.Calendar;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ProductionDateComposite extends Composite {

	private static final int NUMBER_OF_CHARACTERS = 6;
	private static final int RIGHT_MARGIN = 2;

	private HexDecField prodDateText;
	private Combo yearCombo;
	private Combo weekCombo;



	public ProductionDateComposite(Composite parent) {
		super(parent, SWT.NONE);
		final GridLayout prodDateLayout = new GridLayout(6, false);
		prodDateLayout.marginHeight = 0;
		prodDateLayout.marginWidth = 0;
		prodDateLayout.marginTop = 5;
		setLayout(prodDateLayout);

		final Label yearLabel = new Label(this, SWT.NONE);
		yearLabel.setText("Year:");
		yearLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		yearCombo = new Combo(this, SWT.NONE | SWT.READ_ONLY);
		yearCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Lists the current year and the 99 years before it, newest first: 100 entries in all.
		for (int i = currentYear; i > (currentYear - 100); i--) {
			yearCombo.add(String.valueOf(i));
		}
		yearCombo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				updateYear();
			}
		});

		final Label weekLabel = new Label(this, SWT.NONE);
		weekLabel.setText("Week:");
		final GridData weekGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		weekLabel.setLayoutData(weekGridData);
		weekCombo = new Combo(this, SWT.NONE | SWT.READ_ONLY);
		weekCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Weeks 1 to 53 are offered.
		for (int i = 1; i < 54; i++) {
			weekCombo.add(String.valueOf(i));
		}
		weekCombo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				updateWeek();
			}
		});

		final Label label = new Label(this, SWT.NONE);
		label.setText("-");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// The field is read-only and loses its context menu, so it can only be changed through the
		// combos or through its observable value.
		prodDateText = new HexDecField(this, SWT.BORDER | SWT.READ_ONLY, 65535L);
		final GridData prodDateGridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		prodDateText.setLayoutData(prodDateGridData);
		prodDateText.getMenu().dispose();
		prodDateText.setMenu(null);

		// Any change of the value, including one made by updateYear or updateWeek, re-parses the
		// text and resets both combos.
		prodDateText.getValue().addValueChangeListener(e -> {
			loadCombosOnOpen();
		});
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		yearCombo.setFont(font);
		weekCombo.setFont(font);
		prodDateText.setFont(font);

		((GridData)prodDateText.getLayoutData()).widthHint = computeControlWidthHint(prodDateText);
	}

	private int computeControlWidthHint(Control control) {
		GC gc = new GC(control);
		int fontCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		int widthHint = fontCharWidth * NUMBER_OF_CHARACTERS + RIGHT_MARGIN;
		gc.dispose();
		return widthHint;
	}

	public IObservableValue<Long> getValue() {
		return prodDateText.getValue();
	}

	/**
	 * Update the production date when the year combo-box is changed.
	 */
	private void updateYear() {
		final int year = Integer.parseInt(yearCombo.getText());
		// Keeps the last two year digits and converts them to hex, for example 2023 gives "23",
		// which becomes 23 and then "17".
		String yearStr = String.valueOf(year).substring(2);
		yearStr = Integer.toHexString(Integer.parseInt(yearStr)).toUpperCase();
		// Assumes the text has at least six characters ("0xYYWW"); the week digits are taken
		// unchanged from positions 4 to 5.
		final String weekStr = prodDateText.getText().substring(4, 6);
		final String currentText = prodDateText.getText().substring(2);
		if (!currentText.equals((yearStr + weekStr))) {
			// Years ending in 00 to 15 give a single hex digit, for example 2005 gives "5", so a
			// leading zero keeps the year at two digits.
			if (yearStr.length() < 2) {
				yearStr = "0" + yearStr;
			}
			prodDateText.setText("");
			prodDateText.setText("0x" + yearStr + weekStr);
		}
	}

	/**
	 * Update the production date when the week combo-box is changed.
	 */
	private void updateWeek() {
		final int week = Integer.parseInt(weekCombo.getText());
		String weekStr = Integer.toHexString(week).toUpperCase();
		// Takes the existing year digits and replaces only the week, for example week 9 becomes
		// "09" and the text becomes "0xYY09".
		final String yearStr = prodDateText.getText().substring(2, 4);
		final String currentText = prodDateText.getText().substring(2);
		if (!currentText.equals((yearStr + weekStr))) {
			if (weekStr.length() < 2) {
				weekStr = "0" + weekStr;
			}
			prodDateText.setText("");
			prodDateText.setText("0x" + yearStr + weekStr);
		}
	}

	/**
	 * Load the year and week combo-boxes from the current production date value.
	 */
	private void loadCombosOnOpen() {
		int year = 0;
		int week = 0;
		final String text = prodDateText.getText();
		if (text.length() >= 4)
			year = Integer.parseUnsignedInt(text.substring(2, 4), 16);
		if (text.length() >= 6)
			week = Integer.parseUnsignedInt(text.substring(4), 16);
		if (yearCombo != null) {
			final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			final String firstPart = String.valueOf(currentYear).substring(0, 2);
			final String secondPart = String.valueOf(currentYear).substring(2);
			// Decides the century: a two-digit year not after the current one belongs to this
			// century, and a later one to the previous century. With a current year of 2024, 0x17
			// (23) gives 2023 and 0x1E (30) gives 1930.
			if (year <= Integer.parseInt(secondPart)) {
				year = (Integer.valueOf(firstPart) * 100) + year;
			} else {
				year = ((Integer.valueOf(firstPart) - 1) * 100) + year;
			}
			yearCombo.setText(String.valueOf(year));
		}
		if (weekCombo != null) {
			weekCombo.setText(String.valueOf(week));
		}
	}

	public HexDecField getProdDate() {
		return prodDateText;
	}
}
