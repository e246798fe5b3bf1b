/*
 * Turns an SWT text box into an editor for a six-byte MAC address in colon-separated hex, bound to
 * a byte array that getValue exposes. The binding converts the text to bytes on every modify event
 * and converts bytes back to text. While the user types, three listeners work together. A verify
 * listener blocks any edit that would stop the text looking like a partial address. A key listener
 * records whether the last key was a deletion, and a modify listener uses that record to move the
 * caret past delimiters. When focus leaves the field, the text is padded out to the full six-byte
 * form.
 */
package com.zalsania.netx.tools.fdl.ui.editor.controls;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MACAddressField extends Text {

	private static final int MAC_ADDRESS_BYTE_SIZE = 6;
	/**
	 * Twelve hex digits plus five delimiters, which is 17 characters.
	 */
	private static final int MAC_ADDRESS_TEXT_LIMIT = (2 * MAC_ADDRESS_BYTE_SIZE) + (MAC_ADDRESS_BYTE_SIZE - 1);
	private static final String MAC_ADDRESS_DELIMITER = ":";
	private static final String MAC_ADDRESS_DEFAULT = "00:00:00:00:00:00";
	/**
	 * Accepts partial addresses: up to five groups, each of zero to two hex digits followed by a
	 * colon, then a last group of up to two digits. So "1:", "::" and the empty string all pass.
	 */
	private static final String MAC_ADDRESS_REGEX = "^([0-9A-Fa-f]{0,2}[" + MAC_ADDRESS_DELIMITER + "]){0,"
			+ (MAC_ADDRESS_BYTE_SIZE - 1) + "}([0-9A-Fa-f]{0,2})$";

	private IObservableValue<byte[]> value;

	/**
	 * Set from the last key press; it keeps the modify listener from moving the caret forward
	 * while the user is deleting text.
	 */
	private boolean isDeleting;

	private class StringToByteArrayConverter extends Converter<String, byte[]> {
		public StringToByteArrayConverter() {
			super(String.class, byte[].class);
		}

		@Override
		public byte[] convert(String fromObject) {
			if (fromObject == null) {
				return null;
			}
			return stringToByteArray(fromObject);
		}
	}

	private class ByteArrayToStringConverter extends Converter<byte[], String> {
		public ByteArrayToStringConverter() {
			super(byte[].class, String.class);
		}

		@Override
		public String convert(byte[] fromObject) {
			if (fromObject == null) {
				return null;
			}
			return byteArrayToString(fromObject);
		}
	}

	public MACAddressField(Composite parent, int style) {
		super(parent, style);

		// Create observable value for MAC address
		this.value = new WritableValue<>();

		// Setup data binding for MAC address value
		DataBindingContext dataBindingContext = new DataBindingContext();
		UpdateValueStrategy<String, byte[]> targetToModelStrategy = new UpdateValueStrategy<>();
		targetToModelStrategy.setConverter(new StringToByteArrayConverter());
		UpdateValueStrategy<byte[], String> modelToTargetStrategy = new UpdateValueStrategy<>();
		modelToTargetStrategy.setConverter(new ByteArrayToStringConverter());
		// Bound before the default text is set, so the Modify event from setText already fills
		// value with six zero bytes.
		dataBindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(this), this.value, targetToModelStrategy,
				modelToTargetStrategy);

		// Set default value for the MAC address
		this.setText(MAC_ADDRESS_DEFAULT);
		this.setTextLimit(MAC_ADDRESS_TEXT_LIMIT);

		// Install event listeners to verify and validate user input
		addVerifyListener(event -> verifyInput(event));
		// Added only after the default text is in place, so setting that text does not run the
		// caret logic.
		addModifyListener(event -> validateValueOnModify());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				validateValueOnFocusLoss();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
					isDeleting = true;
				} else {
					isDeleting = false;
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Allow subclassing of the SWT Text widget
	}

	public IObservableValue<byte[]> getValue() {
		return value;
	}

	private void verifyInput(VerifyEvent event) {
		String currentText = this.getText();
		// The edit is judged on the resulting text, so a paste that breaks the pattern is refused
		// as a whole.
		String newText = currentText.substring(0, event.start) + event.text + currentText.substring(event.end);
		if (!newText.matches(MAC_ADDRESS_REGEX)) {
			event.doit = false;
		}
	}

	/**
	 * Moves the caret forward after a byte is completed: when the two characters before the caret
	 * are hex digits, the caret skips the delimiter that follows. Example: in "00:00:00:00:00:00"
	 * with the first byte selected, typing "A" then "B" gives "AB:00:..." with the caret at 2. The
	 * next two characters, "00", are hex, so they are selected and the following keystrokes
	 * overwrite them.
	 */
	private void validateValueOnModify() {
		String currentText = this.getText();
		int caretPosition = this.getCaretPosition();

		if (!isDeleting && (caretPosition - 2) >= 0
				&& currentText.substring(caretPosition - 2, caretPosition).matches("[0-9A-Fa-f]{2}")) {
			// Check if we can move the caret two characters behind the delimiter
			if ((caretPosition + 3) <= currentText.length()) {
				if (currentText.substring(caretPosition + 1, caretPosition + 3).matches("[0-9A-Fa-f]{2}")) {
					setSelection(caretPosition + 1, caretPosition + 3);
				} else if (currentText.substring(caretPosition + 1, caretPosition + 3).matches("[0-9A-Fa-f]{1}[:]")) {
					setSelection(caretPosition + 1, caretPosition + 2);
				} else {
					// Move the caret to the char behind the delimiter
					setSelection(caretPosition + 1);
				}
			} else if ((caretPosition + 1) <= currentText.length()) {
				// Near the end: if exactly one hex digit follows the delimiter it is selected;
				// otherwise the caret only moves past the delimiter.
				if (currentText.substring(caretPosition + 1).matches("[0-9A-Fa-f]{1}")) {
					setSelection(caretPosition + 1, caretPosition + 2);
				} else {
					setSelection(caretPosition + 1);
				}
			} else {
				// Append the delimiter behind the input at the end of the string
				append(MAC_ADDRESS_DELIMITER);
			}
		}
	}

	private void validateValueOnFocusLoss() {
		// Add zeros to the input that has a length of 1
		String formattedMACAddress = formatMACAddressValue();
		if (!getText().equals(formattedMACAddress)) {
			setText(formattedMACAddress);
		}
	}

	/**
	 * Example: "a:1b" splits into two parts and becomes "0A:1B:00:00:00:00". Empty parts become
	 * "00", single digits get a leading zero, all digits are upper-cased, and missing parts are
	 * filled with "00".
	 */
	private String formatMACAddressValue() {
		// Generate logical sub string length for a MAC address delimited by ':'
		String[] currentMACAddressValues = this.getText().split(MAC_ADDRESS_DELIMITER);
		String[] newMACAddressValues = new String[MAC_ADDRESS_BYTE_SIZE];

		// Add zeros to missing or invalid values arrays
		if (currentMACAddressValues.length != 0) {
			// Only the first six parts are used.
			for (int i = 0; i < newMACAddressValues.length; i++) {
				if (i < currentMACAddressValues.length) {
					if (currentMACAddressValues[i].isEmpty()) {
						newMACAddressValues[i] = "00";
					} else if (currentMACAddressValues[i].length() == 1) {
						newMACAddressValues[i] = "0" + currentMACAddressValues[i].toUpperCase();
					} else {
						newMACAddressValues[i] = currentMACAddressValues[i].toUpperCase();
					}
				} else {
					newMACAddressValues[i] = "00";
				}
			}
			return String.join(MAC_ADDRESS_DELIMITER, newMACAddressValues);
		}
		return MAC_ADDRESS_DEFAULT;
	}

	private byte[] stringToByteArray(String value) {
		String[] values = value.split(MAC_ADDRESS_DELIMITER);
		byte[] byteValues = new byte[MAC_ADDRESS_BYTE_SIZE];
		for (int i = 0; i < values.length; i++) {
			if (!values[i].isEmpty()) {
				// Parses each part as hex and keeps its low eight bits, so "C0" is stored as the
				// byte -64; empty or missing parts stay 0.
				byteValues[i] = Integer.valueOf(values[i], 16).byteValue();
			}
		}
		return byteValues;
	}

	private String byteArrayToString(byte[] value) {
		// Generate logical sub string length for a MAC address delimited by ':'
		String[] stringValues = MAC_ADDRESS_DEFAULT.split(MAC_ADDRESS_DELIMITER);
		for (int i = 0; i < value.length; i++) {
			// %X prints a negative byte as its unsigned value, so -64 is written back as "C0"; an
			// array shorter than six leaves the remaining parts at "00".
			stringValues[i] = String.format("%02X", value[i]);
		}
		return String.join(MAC_ADDRESS_DELIMITER, stringValues);
	}
}
