package com.zalsania.netx.cdt.shared.controls;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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
 */
public class HexDecField extends Text {
	private static final String REGEX = "(^[0-9]*$)|(^0x[0-9A-Fa-f]*)";
	private static final String HEX_PREFIX = "0x";

	private final String nullString;
	/**
	 * Compared against parsed values; in hex mode its digit count also sets the display width.
	 */
	private final Long maxValue;
	private final IObservableValue<Long> value;

	private class StringToLongConverter extends Converter<String,Long> {
		public StringToLongConverter() {
			super(String.class, Long.class);
		}

		@Override
		public Long convert(String fromObject) {
			// Can throw NumberFormatException for text that does not fit into a long; the verify
			// listener catches this and rejects the edit.
			return stringToLong(fromObject);
		}
	}

	public enum Format {
		HEX,
		DECIMAL
	}

	private class LongToStringConverter extends Converter<Long,String> {
		public LongToStringConverter() {
			super(Long.class, String.class);
		}

		@Override
		public String convert(Long fromObject) {
			return longToString(fromObject);
		}

	}

	private Format format = Format.HEX;

	/**
	 * New HexDecField without a representation of {@code null} and without a maximum.<br />
	 * A {@code null} value is displayed as 0.
	 *
	 * @param parent
	 * @param style
	 */
	public HexDecField(Composite parent, int style) {
		// With no null string, a null value is shown as 0 in the current format and an empty text
		// parses to 0.
		this(parent, style, null, null);
	}

	/**
	 * New HexDecField with an according string as representation of {@code null} value<br />
	 * Every object being edited inside this control would then reset to {@code null} <br />
	 * as soon as the text field matches the provided string. <br />
	 * @param parent
	 * @param style
	 * @param nullString String to which the HexDecField will reset to when its containing value is set to {@code null}
	 */
	public HexDecField(Composite parent, int style, String nullString) {
		this(parent, style, nullString, null);
	}

	/**
	 * New HexDecField with a specified maximum<br />
	 * In hexadecimal mode all values have exactly the length of <br />
	 * Long.toHexString(maxValue).length()<br />
	 * and in decimal mode the values will grow by increasing <br />
	 * the length of the printed string unless it is beyond maximum. <br />
	 * Make sure to determine the max amount of digits needed for the biggest <br />
	 * number this HexDecField is supposed to hold.<br />
	 * <br />
	 * An empty text field or a {@code null} value <br />
	 * in this configuration will default to {@code 0L}<br />
	 * <br />
	 *
	 * @param parent
	 * @param style
	 * @param maxValue maximum value to allow
	 */
	public HexDecField(Composite parent, int style, Long maxValue) {
		this(parent, style, null, maxValue);
	}

	/**
	 * New HexDecField with the according string as <br />
	 * representation of {@code null} value in the control<br />
	 *
	 * @param parent
	 * @param style
	 * @param nullString String to which the HexDecField will reset to when its containing value is set to {@code null}
	 * @param maxValue maximum value to allow
	 */
	public HexDecField(Composite parent, int style, String nullString, Long maxValue) {
		super(parent, style);
		this.nullString = nullString;
		this.maxValue = maxValue;
		value = new WritableValue<Long>();

		DataBindingContext dbc = new DataBindingContext();

		UpdateValueStrategy<Long, String> modelToTargetStrategy = new UpdateValueStrategy<Long, String>();
		modelToTargetStrategy.setConverter(new LongToStringConverter());

		UpdateValueStrategy<String, Long> targetToModelStrategy = new UpdateValueStrategy<String, Long>();
		targetToModelStrategy.setConverter(new StringToLongConverter());

		dbc.<String, Long>bindValue(WidgetProperties.text(SWT.Modify).observe(this), value, targetToModelStrategy,
				modelToTargetStrategy);

		addVerifyListener(new HexDecVerifyListener());
		addFocusListener(new AutoFormatListener());

		setMenu(new Menu(this));
		addMenuDetectListener(event -> {
			if (getMenu() == null) {
				return;
			}

			for (MenuItem menuItem : getMenu().getItems()) {
				menuItem.dispose();
			}

			MenuItem formatHex = new MenuItem(getMenu(), SWT.RADIO);
			formatHex.setText("Hex");
			formatHex.setSelection(getFormat() == Format.HEX);
			formatHex.addListener(SWT.Selection, e -> {
				setFormat(Format.HEX);
			});

			MenuItem formatDec = new MenuItem(getMenu(), SWT.RADIO);
			formatDec.setText("Decimal");
			formatDec.setSelection(getFormat() == Format.DECIMAL);
			formatDec.addListener(SWT.Selection, e -> {
				setFormat(Format.DECIMAL);
			});
		});
	}

	@Override
	protected void checkSubclass() {
		return;
	}

	public IObservableValue<Long> getValue() {
		return value;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
		formatText();
	}

	public void formatText() {
		String formattedText = longToString(value.getValue());
		if (!formattedText.equals(getText())) {
			setText(formattedText);
		}
	}

	private Long stringToLong(String value) {
		// The null-string check comes before the null and parse checks, so typing exactly the null
		// string sets the model to null.
		if (nullString != null && nullString.equals(value)) {
			return null;
		} else if (value == null) {
			return 0L;
		}

		final int radix;
		if (value.startsWith(HEX_PREFIX)) {
			radix = 16;
		} else {
			radix = 10;
		}

		value = value.replace(HEX_PREFIX, "");// remove so the hex value can be parsed correctly

		if (value.isEmpty()) {
			return 0L;
		}

		// Throws NumberFormatException for values beyond Long range, e.g. 20 decimal nines.
		return Long.valueOf(value, radix);
	}

	private String longToString(Long value) {
		// A null value is shown as the null string if one is set; otherwise it is treated as 0.
		if (nullString != null && value == null) {
			return nullString;
		} else if (value == null) {
			value = 0L;
		}

		if (format == Format.DECIMAL) {
			return Long.toString(value);
		} else {
			String hex = null;
			if (maxValue != null) {
				int numHexDigits = Long.toHexString(maxValue).length();
				// Pads hex to the digit count of the maximum, e.g. a maximum of 255 (FF) gives 2
				// digits, so 5 becomes "0x05".
				hex = String.format("%0" + numHexDigits + "X", value);
			} else {
				// Negative values are printed as two's complement, e.g. -1 becomes
				// "0xFFFFFFFFFFFFFFFF".
				hex = Long.toHexString(value).toUpperCase();
			}
			return HEX_PREFIX + hex;
		}
	}

	private class HexDecVerifyListener implements VerifyListener {
		@Override
		public void verifyText(VerifyEvent e) {
			String textAfterChange = getTextAfterChange(e);

			// The exact null string is allowed even when it is not numeric, so the user can type
			// it to set the value back to null.
			if (!textAfterChange.matches(REGEX) && !textAfterChange.equals(nullString)) {// check generally if the input is a (hex)number
				e.doit = false;
				return;
			}

			Long value = null;
			try {
				value = stringToLong(textAfterChange);
			} catch (NumberFormatException e2) {
				e.doit = false;
				return;
			}

			// A null value is exempt from the maximum check, so the null string is always
			// accepted.
			if (value != null && maxValue != null && value > maxValue) {// allowed up to the maximum value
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
			return oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);
		}
	}

	private class AutoFormatListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {

		}

		@Override
		public void focusLost(FocusEvent e) {
			// Reformats on focus loss, e.g. an empty text is shown again as "0x0", or as the null
			// string.
			formatText();
		}
	}
}
