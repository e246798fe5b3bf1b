package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Verifies incoming character-by-character in the text control.
 */
class HexVerifyListener implements VerifyListener {
  
  private ContentType contentType;

  /**
   * Creates a new instance for the given content type.
   * 
   * @param contentType ContentType
   */
  public HexVerifyListener(ContentType contentType) {
    this.contentType = contentType;
  }
  
  @Override
  public void verifyText(VerifyEvent e) {
    // Events from other widgets are ignored, so nothing is blocked for them.
    if (!(e.widget instanceof Text)) {
      return;
    }
    Text t = (Text) e.widget;

    // Deletions are always allowed in the unprefixed mode.
    if (e.text.equals("")) {
      return;
    }
    // Each inserted fragment must be made up only of hex digits, so no prefix can be typed in this
    // mode.
    if (!HexField.HEX_PATTERN.matcher(e.text).matches()) {
      e.doit = false;
      return;
    }

    String valueAfterChange = "";
    Point selection = t.getSelection();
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

    // The limit is the digit count with no prefix, for example at most 4 characters for UINT16.
    if (valueAfterChange.length() > contentType.getMaxHexLength()) {
      e.doit = false;
    }
  }
}
