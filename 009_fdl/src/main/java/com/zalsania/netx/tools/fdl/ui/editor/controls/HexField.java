/*
 * Turns an SWT text box into an editor for an unsigned hexadecimal number held as a Long, which
 * getValue exposes. A data binding converts the text to the value on every modify event and
 * converts the value back to text at the width given by size (bytes, two hex digits each). A
 * verify listener rejects any edit whose result is not pure hex or is longer than that width. A
 * focus listener rewrites the text zero-padded when the user leaves the field.
 */
package com.zalsania.netx.tools.fdl.ui.editor.controls;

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
import org.eclipse.swt.widgets.Text;

public class HexField extends Text {
	private static final String REGEX = "^[0-9A-Fa-f]*$";

	/**
	 * Width in bytes; the field accepts, and pads to, size * 2 hex digits.
	 */
	private final int size;

	private final IObservableValue<Long> value;

	private class StringToLongConverter extends Converter<String, Long> {
		public StringToLongConverter() {
			super(String.class, Long.class);
		}

		@Override
		public Long convert(String fromObject) {
			if (fromObject == null) {
				return null;
			}
			return stringToLong(fromObject);
		}
	}

	private class LongToStringConverter extends Converter<Long, String> {
		public LongToStringConverter() {
			super(Long.class, String.class);
		}

		@Override
		public String convert(Long fromObject) {
			if (fromObject == null) {
				return null;
			}
			return longToString(fromObject);
		}
	}

	public HexField(Composite parent, int style, int size) {
		super(parent, style);
		this.size = size;
		this.value = new WritableValue<>();

		DataBindingContext dbc = new DataBindingContext();
		UpdateValueStrategy<String, Long> targetToModelStrategy = new UpdateValueStrategy<>();
		targetToModelStrategy.setConverter(new StringToLongConverter());
		UpdateValueStrategy<Long, String> modelToTargetStrategy = new UpdateValueStrategy<>();
		modelToTargetStrategy.setConverter(new LongToStringConverter());
		// Observes the text on SWT.Modify, so the value follows each keystroke rather than waiting
		// for focus loss.
		dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(this), value, targetToModelStrategy,
				modelToTargetStrategy);

		addVerifyListener(new HexVerifyListener());
		addFocusListener(new AutoFormatListener());
	}

	/**
	 * SWT refuses subclasses of its widgets from outside its own packages unless this check is
	 * overridden.
	 */
	@Override
	protected void checkSubclass() {
		// Allow subclassing of the SWT Text widget
	}

	public IObservableValue<Long> getValue() {
		return value;
	}

	/**
	 * Calls setText only when the padded form differs, so a field that is already formatted fires
	 * no extra modify event and does not re-run the binding.
	 */
	public void formatText() {
		String formattedText = longToString(value.getValue());
		if (!formattedText.equals(this.getText())) {
			this.setText(formattedText);
		}
	}

	/**
	 * Empty text maps to 0, so clearing the field sets the value to 0 rather than null; text that
	 * cannot be parsed as an unsigned 64-bit hex value gives null.
	 */
	private Long stringToLong(String value) {
		try {
			if (value.isEmpty()) {
				return 0L;
			} else {
				return Long.parseUnsignedLong(value, 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Zero-pads to the full width: with size 2, the value 0xAB gives "00AB". %X prints a negative
	 * Long as its unsigned two's-complement digits, which matches the unsigned parse in
	 * stringToLong.
	 */
	private String longToString(Long value) {
		return String.format("%0" + getMaxHexDigits() + "X", value);
	}

	private int getMaxHexDigits() {
		return size * 2;
	}

	private class HexVerifyListener implements VerifyListener {
		@Override
		public void verifyText(VerifyEvent e) {
			// Checks the whole text as it would be after the edit, not just the typed characters,
			// so a paste or a replaced selection is judged as a whole.
			String textAfterChange = getTextAfterChange(e);
			if (!textAfterChange.matches(REGEX)) {
				e.doit = false;
				return;
			}

			// With size 2 at most four digits are allowed, so a fifth keystroke is discarded; an
			// empty result passes both checks.
			if (textAfterChange.length() > getMaxHexDigits()) {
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
			// Splices the inserted text over the replaced range [start, end): with the text "12"
			// and "A" typed at position 1, the result is "1A2".
			return oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);
		}
	}

	private class AutoFormatListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
			// Do nothing
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Pads the text when focus leaves the field; for example "F" becomes "000F" when size
			// is 2.
			formatText();
		}
	}
}
