package com.zalsania.netx.cdt.shared.controls;

import java.math.BigInteger;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Text control which only show hexadecimal or decimal values
 * according to the chosen format. Control can be manipulated
 * either in hex or decimal format and ensures user entry was
 * a valid hex/dec value and allows an optional maximum value.
 * Input is accepted either as decimal digits or as hexadecimal
 * digits prefixed with "0x", independent of the chosen {@link Format}.<br />
 * <br />
 * Control handles input in a sense, that rejects invalid input.<br />
 * Example:<br />
 * Only numeric values are allowed. Then even when pasting "abc" in the textbox,
 * the text stays unchanged.<br />
 * <br />
 * {@link BigHexDecField#setFormat(Format)} changes the format in which the
 * value is displayed.<br />
 * Since this control uses BigIntegers under the hood it can store arbitrary
 * big values. An empty text field is interpreted as zero.
 *
 */
public class BigHexDecField extends Text {
	/**
	 * The hex branch has no end anchor, but String.matches() must match the whole input, so "0x1G"
	 * is still rejected.
	 */
	private static final String REGEX = "(^[0-9]*$)|(^0x[0-9A-Fa-f]*)";
	private static final String HEX_PREFIX = "0x";

	private final BigInteger maxValue;
	/**
	 * Holds null when the text cannot be parsed; an empty text or a bare "0x" maps to zero.
	 */
	private final IObservableValue<BigInteger> value;

	private class StringToBigIntegerConverter extends Converter<String, BigInteger> {
		public StringToBigIntegerConverter() {
			super(String.class, BigInteger.class);
		}

		@Override
		public BigInteger convert(String fromObject) {
			if (fromObject != null) {
				return stringToBigInteger(fromObject);
			} else {
				return null;
			}
		}
	}

	public enum Format {
		HEX,
		DECIMAL
	}

	private class BigIntegerToStringConverter extends Converter<BigInteger, String> {
		public BigIntegerToStringConverter() {
			super(BigInteger.class, String.class);
		}

		@Override
		public String convert(BigInteger fromObject) {
			if (fromObject != null) {
				return bigIntegerToString(fromObject);
			} else {
				return null;
			}
		}

	}

	private Format format = Format.HEX;
	private boolean showFormatMenu = true;

	/**
	 * New BigHexDecField with an unspecified/arbitrary maximum.<br />
	 * Any value can be entered inside the control<br />
	 * (only limited by available memory).
	 *
	 * @param parent
	 * @param style
	 */
	public BigHexDecField(Composite parent, int style) {
		// The cast selects the BigInteger overload, so the field has no maximum.
		this(parent, style, (BigInteger) null);
	}

	/**
	 * New BigHexDecField with a specified maximum value.<br />
	 * In hexadecimal mode all values have exactly the length of <br />
	 * maximum.toString(16).length()<br />
	 * and in decimal mode the values will grow by increasing <br />
	 * the length of the printed string unless it is beyond maximum.<br />
	 * Make sure to determine the max amount of digits needed for the biggest number<br />
	 * this {@link BigHexDecField} is supposed to hold.<br />
	 * <br />
	 * A {@code null} maximum is the same as using the BigHexDecField(Composite parent, int style) constructor and <br />
	 * the control can hold an arbitrary value.
	 *
	 * @param parent
	 * @param style
	 * @param maxValue maximum value to allow
	 */
	public BigHexDecField(Composite parent, int style, BigInteger maxValue) {
		super(parent, style);
		this.maxValue = maxValue;
		value = new WritableValue<BigInteger>(BigInteger.ZERO, BigInteger.class);

		DataBindingContext dbc = new DataBindingContext();

		UpdateValueStrategy<BigInteger, String> modelToTargetStrategy = new UpdateValueStrategy<BigInteger, String>();
		modelToTargetStrategy.setConverter(new BigIntegerToStringConverter());

		UpdateValueStrategy<String, BigInteger> targetToModelStrategy = new UpdateValueStrategy<String, BigInteger>();
		targetToModelStrategy.setConverter(new StringToBigIntegerConverter());

		// The text is observed on SWT.Modify, so every accepted keystroke updates the model value
		// right away.
		dbc.<String, BigInteger>bindValue(WidgetProperties.text(SWT.Modify).observe(this), value, targetToModelStrategy,
				modelToTargetStrategy);

		// The verify listener runs before a change is applied, so invalid input never appears in
		// the text and the model only sees parseable values.
		addVerifyListener(new HexDecVerifyListener());
		addFocusListener(new AutoFormatListener());

		setMenu(new Menu(this));

		addMenuDetectListener(new FormatMenuListener());
	}

	/**
	 * Needed because SWT rejects subclasses of its widgets unless checkSubclass() is overridden.
	 */
	@Override
	protected void checkSubclass() {
		return;
	}

	public IObservableValue<BigInteger> getValue() {
		return value;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
		formatText();
	}

	public boolean getShowFormatMenu() {
		return showFormatMenu;
	}

	public void setShowFormatMenu(boolean showFormatMenu) {
		this.showFormatMenu = showFormatMenu;
	}

	public void formatText() {
		// If the model value is null (unparseable text), bigIntegerToString throws a
		// NullPointerException here.
		String formattedText = bigIntegerToString(value.getValue());
		if (!formattedText.equals(getText())) {
			setText(formattedText);
		}
	}

	/**
	 * Accepts either a "0x" prefix for hex or plain decimal digits; returns null instead of
	 * throwing when the text cannot be parsed.
	 */
	private BigInteger stringToBigInteger(String value) {
		try {
			int radix;
			if (value.startsWith(HEX_PREFIX)) {
				radix = 16;
			} else {
				radix = 10;
			}

			// replace() strips every "0x", not only the prefix; the verify regex makes sure only a
			// leading one can occur.
			value = value.replace(HEX_PREFIX, "");// remove so the hex value can be parsed correctly

			if (value.isEmpty()) {// an empty string is treated as zero
				return BigInteger.ZERO;
			}

			return new BigInteger(value, radix);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String bigIntegerToString(BigInteger value) {
		if (format == Format.DECIMAL) {
			return value.toString();
		} else {
			String hex = null;
			if (maxValue != null) {
				// Pads hex to the digit count of the maximum, e.g. a maximum of 0xFFFF gives 4
				// digits, so 0x1A is shown as "0x001A".
				int numHexDigits = maxValue.toString(16).length();
				hex = String.format("%0" + numHexDigits + "X", value);
			} else {
				hex = value.toString(16).toUpperCase();
			}
			return HEX_PREFIX + hex;
		}
	}

	private class HexDecVerifyListener implements VerifyListener {

		@Override
		public void verifyText(VerifyEvent e) {
			String textAfterChange = getTextAfterChange(e);

			if (!textAfterChange.matches(REGEX)) {// check generally if the input is a (hex)number
				e.doit = false;
				return;
			}

			BigInteger bigIntegerValue = stringToBigInteger(textAfterChange);

			// Rejects the edit when the text does not parse, or when it parses to a value above
			// the maximum.
			if (bigIntegerValue == null // not allowed
					|| (maxValue != null && bigIntegerValue.compareTo(maxValue) > 0)) { // allowed up to the maximum value
				e.doit = false;
				return;
			}
		}

		private String getTextBeforeChange(VerifyEvent e) {
			Text text = (Text) e.widget;
			return text.getText();
		}

		private String getTextAfterChange(VerifyEvent e) {
			String oldValue = getTextBeforeChange(e);
			// Rebuilds the candidate text by replacing the range start..end with the inserted
			// text, e.g. "0x1F" with start=2, end=3 and text "A" becomes "0xAF".
			return oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);
		}

	}

	private class AutoFormatListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {

		}

		@Override
		public void focusLost(FocusEvent e) {
			// Normalizes the text to the current format when the user leaves the field, e.g. "10"
			// shown in hex becomes "0xA".
			formatText();
		}
	}

	private class FormatMenuListener implements MenuDetectListener {

		@Override
		public void menuDetected(MenuDetectEvent e) {
			if (getMenu() == null) {
				return;
			}

			// The menu items are rebuilt on every menu request so the radio selection matches the
			// current format.
			for (MenuItem item : getMenu().getItems()) {
				item.dispose();
			}

			if (showFormatMenu) {
				MenuItem formatHex = new MenuItem(getMenu(), SWT.RADIO);
				formatHex.setText("Hex");
				formatHex.setSelection(getFormat() == Format.HEX);
				formatHex.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setFormat(Format.HEX);
					}
				});

				MenuItem formatDec = new MenuItem(getMenu(), SWT.RADIO);
				formatDec.setText("Decimal");
				formatDec.setSelection(getFormat() == Format.DECIMAL);
				formatDec.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setFormat(Format.DECIMAL);
					}
				});
			}
		}
	}
}
