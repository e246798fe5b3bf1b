package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol;

import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Verifies incoming character-by-character in the text control. 
 */
class HexDecVerifyListener implements VerifyListener {
  
  /**
   * The pattern in use changes as input is seen, and the length check depends on which one was
   * last chosen.
   */
  private Pattern pattern = HexField.DECIMAL_PATTERN;
  private ContentType contentType;

  private static final String PREFIX = "0x";
  
  /**
   * Creates a new instance for the given content type.
   * 
   * @param contentType ContentType
   */
  public HexDecVerifyListener(ContentType contentType) {
    this.contentType = contentType;
  }

  @Override
  public void verifyText(VerifyEvent e) {
    // An empty text is a deletion, and only Delete or Backspace key presses are checked for it.
    switch (e.text.length()) {
    // VK_DELETE -> 127; VK_BACK_SPACE -> 8
    case 0: {
      if (e.keyCode == 127 || e.keyCode == 8) {
        e.doit = isDeleteAllowed(e);
        return;
      }
      break;
    }
    case 1: {
      // An "x" typed at index 1 is allowed, so that "0" can become the prefix "0x".
      if (e.text.equals("x") && e.start == 1 && getTextAfterChange(e).startsWith(PREFIX)
          && getTextAfterChange(e).lastIndexOf('x') == 1) {
        return;
      }
    }
    // A single character other than that case falls through to the full value check.
    default:
      verifyValue(e);
    }
  }

  /**
   * Verifies the value after the change and rejects invalid input.
   * 
   * @param e VerifyEvent
   */
  private void verifyValue(VerifyEvent e) {
    String textAfterChange = getTextAfterChange(e);

    determineType(textAfterChange, e.text);
    if (!pattern.matcher(getValue(textAfterChange)).matches()) {
      e.doit = false;
      return;
    }
    // validate value length
    e.doit = validateLength(textAfterChange, contentType.getMaxHexLength());
  }
  
  /**
   * Determines the type of the value and sets the pattern.
   * 
   * @param value String
   * @param inserted String
   */
  private void determineType(String value, String inserted) {
    // if field has 0x prefix
    if (!value.startsWith(PREFIX) && !inserted.startsWith(PREFIX)) {
      // Decimal input is checked later against the maximum decimal value, and hex input is checked
      // against the digit count.
      pattern = HexField.DECIMAL_PATTERN;
    } else {
      pattern = HexField.HEX_PATTERN;
    }
  }
  
  /**
   * Checks if sign of value must be removed and if deletion is allowed.
   * 
   * @param e VerifyEvent
   * @return boolean
   */
  private boolean isDeleteAllowed(VerifyEvent e) {
    Text text = (Text) e.widget;
    // Deletions beyond index 1, or of the whole text, are always allowed; the checks below guard
    // the prefix area.
    if (!(e.start > 1 || text.getSelectionCount() == text.getText().length())) {
      String value = getValue(text.getText());
      if (value.equals("")) {
        // all digits deleted
        return true;
      } else if (e.start == 0 && text.getText().contains("x")) {
        // Deleting at index 0 while an "x" is present would leave an unprefixed hex string, so it
        // is refused.
        return false;
      }
      if (!HexField.DECIMAL_PATTERN.matcher(value).matches()) {
        return false;
      }
      // With the prefix gone, the remaining digits are treated as decimal.
      pattern = HexField.DECIMAL_PATTERN;
    }
    return true;
  }
  
  /**
   * Returns the new value of the input field after the current character is
   * added.
   * 
   * @param e VerfiyEvent
   * @return String text after change
   */
  private String getTextAfterChange(VerifyEvent e) {
    Text t = (Text) e.widget;
    String valueAfterChange = "";
    Point selection = t.getSelection();
    // The caret case inserts at the caret; a range with no selection is treated as a full
    // replacement.
    if (selection.x == selection.y) { // no text selected
      if (e.start == e.end) { // plain insertion
        valueAfterChange = new StringBuilder(t.getText()).insert(e.start, e.text)
            .toString();
      } else { // replace the whole text
        valueAfterChange = e.text;
      }
    } else { // replace selection
      StringBuilder text = new StringBuilder(t.getText());
      text.delete(selection.x, selection.y);
      valueAfterChange = text.insert(e.start, e.text).toString();
    }
    return valueAfterChange;
  }
  
  /**
   * Validates that the value length does not exceed the limit.
   * 
   * @param valueAfterChange String value length
   * @param lenLimit int length limit
   * @return boolean true if length does not exceed the limit
   */
  private boolean validateLength(String valueAfterChange, int lenLimit) {
    if (pattern.equals(HexField.HEX_PATTERN)) {
      // check for max length without prefix
      if (valueAfterChange.length() > lenLimit + PREFIX.length()) {
        return false;
      }
    } else if (pattern.equals(HexField.DECIMAL_PATTERN)) {
      // check max value
      Long value;
      try {
        // Any non-digit string also fails here, not only values too large for a long.
        value = Long.valueOf(valueAfterChange);
      } catch (NumberFormatException ex) {
        // too many digits for a long
        return false;
      }
      if (value > contentType.getMaxDecValue()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Removes the 0x prefix if there is any.
   * 
   * @param text String Text of the input field
   * @return String value without prefix
   */
  private String getValue(String text) {
    if (text.startsWith(PREFIX)) {
      text = text.substring(2);
    }
    return text;
  }

}
