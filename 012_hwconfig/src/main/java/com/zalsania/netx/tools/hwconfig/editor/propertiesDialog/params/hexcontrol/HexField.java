/*
 * A Text widget holding an unsigned value shown as zero-padded uppercase hex. The prefixed flag
 * picks the verify listener: decimal or 0x hex with prefixed, hex digits only without. When
 * prefixed, setText puts "0x" in front. On focus loss, formatAsHex turns decimal input into hex
 * and pads it to the content type's digit count.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol;

import java.util.regex.Pattern;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class HexField extends Text {
  
  public static final String PREFIX = "0x";
  
  public static final Pattern DECIMAL_PATTERN = Pattern.compile("^[0-9]+$");
  public static final Pattern HEX_PATTERN = Pattern.compile("^[0-9A-Fa-f]+$");
  
  private ContentType contentType;
  /**
   * Package-visible and set once in the constructor; it drives the listener choice, the formatting
   * and setText.
   */
  boolean prefixed;

  public HexField(Composite parent, int style, ContentType contentType,
      boolean prefixed) {
    super(parent, style);
    this.contentType = contentType;
    this.prefixed = prefixed;
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        selectAll();
      }
    });
    
    addFocusListener(new FocusAdapter() {
      // Select the contents of the text field when it
      // receives focus, so the value can be easily overwritten.
      // Format the value in hex format when focus is lost.
      @Override
      public void focusGained(FocusEvent e) {
        selectAll();
      }

      @Override
      public void focusLost(FocusEvent e) {
        formatAsHex(getText());
      }
    });

    if (prefixed) {
      addVerifyListener(new HexDecVerifyListener(contentType));
    } else {
      addVerifyListener(new HexVerifyListener(contentType));
    }
  }
  
  /**
   * Formats the input field's value in hex format and
   * leaves /PREFIX/ (if exist) untouched.
   */
  private void formatAsHex(String text) {
    String hexValue;
    if (prefixed) {
      // A plain decimal entry is converted, e.g. UINT8 "255" gives "ff", then "FF", and setText
      // shows "0xFF".
      if (DECIMAL_PATTERN.matcher(text).matches() && !text.startsWith(PREFIX)) {
        hexValue = Long.toHexString(Long.valueOf(text, 10));
      } else {
        if (getText().contains(PREFIX)) {
          hexValue = getText().substring(PREFIX.length());
        } else {
          hexValue = getText();
        }
      }
    } else {
      hexValue = getText();
    }
    int paddingLen =
        contentType.getMaxHexLength()
            - hexValue.length();
    String padding = "";
    if (paddingLen > 0) {
      padding = String.format("%0" + paddingLen + "d", 0);
    }
    hexValue = hexValue.toUpperCase();
    
    // The comparison uses the digits without the prefix, so an already formatted value is left as
    // it is and sends no further Modify events to the binding.
    if (!getValue(getText()).equals((padding + hexValue))) {
      setText("");
      setText(padding + hexValue);
    }
  }
  
  /**
   * SWT refuses subclasses of its widgets unless this check is overridden.
   */
  @Override
  protected void checkSubclass() {
    // allow subclassing of the SWT Text widget
  }

  @Override
  public void setText(String value) {
    // With prefixed, an empty value stays empty, a value already starting with 0x is kept, and
    // anything else gets exactly one prefix added.
    if (prefixed && value.startsWith(PREFIX)) {
      super.setText(value);
    } else if (prefixed && value.equals("")) {
      super.setText(value);
    } else if (prefixed) {
      super.setText(PREFIX + value);
    } else {
      super.setText(value);
    }
  }
  
  public String getValue(String text) {
    if (text.startsWith(PREFIX)) {
      text = text.substring(2);
    }
    return text;
  }

}
