/*
 * A single-line text widget for a three-byte JEDEC id written as "0xNN,0xNN,0xNN". Each edit is
 * vetoed unless the resulting text still fits the id pattern. After typed input, the modify
 * handler moves the selection to the next byte or appends a new one, and leaving the field
 * rewrites the text through formatValue. The key listener records whether the last key deleted,
 * which switches that auto-advance off. The table editor also calls formatValue statically to
 * normalize stored ids.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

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

public class JedecIdField extends Text {
    private static final int BYTE_SIZE = 3;
    /**
     * Sixteen characters fit three full bytes with one optional space after each comma, as in
     * "0x1A, 0x05, 0x00".
     */
    private static final int TEXT_LIMIT = 16;
    private static final String DELIMITER = ",";
    private static final String PREFIX = "0x";
    private static final String DEFAULT_VALUE = "0x00" + DELIMITER + "0x00" + DELIMITER + "0x00";
    /**
     * Accepts up to three comma-separated groups, each with an optional 0x or 0X prefix and at
     * most two hex digits. Partial states such as "0x", "1" or "0x1A," pass, while a third comma
     * or a third digit in one group is rejected.
     */
    private static final String REGEX = "^((0[xX])?([0-9A-Fa-f]{0,2})" + DELIMITER + "\\s?){0,2}"
        + "((0[xX])?([0-9A-Fa-f]{0,2}))$";
    private static final String HEX_PREFIX_REGEX = "0[xX]";
    private static final String HEX_CHARACTER_REGEX = "[0-9A-Fa-f]";
    private static final String HEX_NUMBER_REGEX = String.format("%s{2}", HEX_CHARACTER_REGEX);
    /**
     * Changes in the widget are copied here unchanged, while values set here pass through
     * formatValue before they reach the widget.
     */
    private IObservableValue<String> value = new WritableValue<String>();
    private boolean isDeleting;

    public JedecIdField(Composite parent, int style) {
        super(parent, style);
        UpdateValueStrategy<String, String> updateValueStrategy = new UpdateValueStrategy<String, String>();
        updateValueStrategy.setConverter(new Converter<String, String>(String.class, String.class) {
            @Override
            public String convert(String fromObject) {
                if (fromObject == null) {
                    return null;
                }
                return JedecIdField.formatValue(fromObject);
            }
        });
        DataBindingContext dataBindingContext = new DataBindingContext();
        // The null strategy leaves widget-to-model updates at the default; only model-to-widget
        // updates use the formatting converter.
        dataBindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(this), value, null, updateValueStrategy);
        // Set before the listeners are added, so the default text is neither checked against REGEX
        // nor auto-advanced.
        this.setText(DEFAULT_VALUE);
        this.setTextLimit(TEXT_LIMIT);
        this.addVerifyListener(this::verifyInput);
        this.addModifyListener(event -> validateValueOnModify());
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                String formattedValue = JedecIdField.formatValue(JedecIdField.this.getText());
                if (!JedecIdField.this.getText().equals(formattedValue)) {
                    JedecIdField.this.setText(formattedValue);
                }
            }
        });
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Key presses arrive before the resulting modify event. The flag therefore tells
                // validateValueOnModify whether Backspace or Delete caused the change, and such
                // changes must not be followed by auto-advance.
                if ((e.character != SWT.BS) && (e.character != SWT.DEL)) {
                    isDeleting = false;
                } else {
                    isDeleting = true;
                }
            }
        });
    }

    @Override
    protected void checkSubclass() {
    }

    /**
     * Splits on commas and turns each of the first three parts into 0x plus two upper-case hex
     * digits. A part that is not one or two hex digits with an optional prefix becomes 0x00,
     * missing parts are padded, and parts past the third are dropped. For example " 0x5,zz" gives
     * "0x05,0x00,0x00". A null text throws.
     */
    public static String formatValue(String text) {
        String[] currentValues = text.split(DELIMITER);
        String[] newValues = new String[BYTE_SIZE];
        // This happens only for text made of commas alone, such as ",,", because split drops
        // trailing empty parts. An empty string yields one empty part and still ends as the
        // default through the loop.
        if (currentValues.length == 0) {
            return DEFAULT_VALUE;
        }
        for (int i = 0; i < newValues.length; ++i) {
            if (i < currentValues.length) {
                String currentValue = currentValues[i].trim();
                if (currentValue.matches(HEX_PREFIX_REGEX + HEX_CHARACTER_REGEX + "{1,2}")) {
                    // Integer.decode reads the 0x or 0X prefix itself, so "0x5" becomes 5 and
                    // prints as 0x05.
                    newValues[i] = String.format("%s%02X", PREFIX, Integer.decode(currentValue));
                } else if (currentValue.matches(HEX_CHARACTER_REGEX + "{1,2}")) {
                    newValues[i] = String.format("%s%02X", PREFIX, Integer.parseInt(currentValue, 16));
                } else {
                    newValues[i] = PREFIX + "00";
                }
            } else {
                newValues[i] = PREFIX + "00";
            }
        }
        return String.join(DELIMITER, newValues);
    }

    public IObservableValue<String> getValue() {
        return value;
    }

    private void verifyInput(VerifyEvent event) {
        String currentText = this.getText();
        // The veto is decided on the text the edit would produce, so pasting and replacing a
        // selection are judged the same way as typing.
        String newText = currentText.substring(0, event.start) + event.text + currentText.substring(event.end);
        if (!newText.matches(REGEX)) {
            event.doit = false;
        }
    }

    private void validateValueOnModify() {
        if (isDeleting) {
            return;
        }
        String currentText = this.getText();
        int caretPosition = this.getCaretPosition();
        // Acts only when the two characters before the caret are hex digits, that is, when a byte
        // was just completed. With "0x1A,0x05,0x00" and the caret after "1A" (position 4), the
        // next byte's digits "05" at 7 to 9 are selected so that typing overwrites them. A lone
        // digit there is selected the same way, and a bare "0x" puts the caret after it.
        if ((caretPosition - 2) >= 0) {
            if (currentText.substring(caretPosition - 2, caretPosition).matches(HEX_NUMBER_REGEX)) {
                if ((caretPosition + 5) <= currentText.length() && currentText
                        .substring(caretPosition + 3, caretPosition + 5)
                        .matches(HEX_NUMBER_REGEX)) {
                    this.setSelection(caretPosition + 3, caretPosition + 5);
                } else if ((caretPosition + 4) <= currentText.length() && currentText
                        .substring(caretPosition + 3, caretPosition + 4)
                        .matches(HEX_CHARACTER_REGEX)) {
                    this.setSelection(caretPosition + 3, caretPosition + 4);
                } else if ((caretPosition + 3) <= currentText.length() && currentText
                        .substring(caretPosition + 1, caretPosition + 3)
                        .matches(HEX_PREFIX_REGEX)) {
                    this.setSelection(caretPosition + 3);
                } else {
                    // Nothing follows the completed byte here. So typing "1A" into an emptied
                    // field prepends the prefix and appends ",0x", giving "0x1A,0x" ready for the
                    // next byte.
                    if ((caretPosition - 2) >= 0
                            && currentText.substring(caretPosition - 2, caretPosition).matches(HEX_NUMBER_REGEX)) {
                        this.setText(PREFIX + currentText);
                    }
                    if (caretPosition == currentText.length() && !currentText
                            .substring(caretPosition).matches(DELIMITER)) {
                        this.append(DELIMITER);
                        this.append(PREFIX);
                    }
                }
            }
        }
    }

}
