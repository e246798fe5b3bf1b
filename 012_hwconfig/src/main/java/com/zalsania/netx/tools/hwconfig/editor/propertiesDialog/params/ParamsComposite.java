/*
 * Builds a properties form with one row per Param: a label with the param's name, and an editor
 * chosen by the param's data type. Unsigned values get a hex field, enums get a read-only combo,
 * and strings get a text field. Every editor is bound through one shared DataBindingContext to the
 * param's "value" bean property. Its editable or enabled state is bound to the negated "readOnly"
 * property. Enum params with protected values also get a listener that asks for a keyword and
 * rolls a refused change back.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params;

import com.zalsania.netx.cdt.shared.databinding.converters.BooleanNegationConverter;
import com.zalsania.netx.tools.hwconfig.editor.KeywordDialog;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol.ContentType;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol.HexField;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataType;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeEnum;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeString;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeUnsigned;

import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ParamsComposite extends Composite {

  /**
   * Each param adds two cells, label then editor, so the two-column grid keeps them on one row in
   * list order.
   */
  public ParamsComposite(Composite parent, List<Param> params) {
    super(parent, SWT.NONE);

    setLayout(new FillLayout());
    // This grid layout replaces the fill layout set just before; margins are 10 pixels left and
    // right and 15 top and bottom.
    GridLayoutFactory.fillDefaults().margins(10, 15).numColumns(2).applyTo(this);
    DataBindingContext dbc = new DataBindingContext();
    for (Param param : params) {
      final Label label = new Label(this, SWT.NONE);
      label.setText(param.getName() + ":");
      createField(this, param, dbc);
    }

    // -1 is SWT.DEFAULT, so the composite takes the preferred size of all its rows.
    setSize(computeSize(-1, -1));
  }

  /**
   * Dispatches on the runtime class of the data type; any other type throws, so one unsupported
   * param makes the whole constructor fail.
   */
  private static Control createField(Composite parent, Param param, DataBindingContext dbc) {
    if (param.getDataType() instanceof DataTypeUnsigned) {
      return createHexField(parent, param, dbc);
    } else if (param.getDataType() instanceof DataTypeEnum) {
      return createEnumField(parent, param, dbc);
    } else if (param.getDataType() instanceof DataTypeString) {
      return createTextField(parent, param, dbc);
    } else {
      throw new UnsupportedOperationException(
          "Data type not supported yet: " + param.getDataType());
    }
  }

  /**
   * The map picks the ContentType for the unsigned width, which fixes the digit count used for
   * padding and input checks; true makes the field keep a 0x prefix.
   */
  private static HexField createHexField(Composite parent, Param param, DataBindingContext dbc) {
    Map<DataType.Type, ContentType> contentTypes = new HashMap<>();
    contentTypes.put(DataType.Type.UINT8, ContentType.UINT8);
    contentTypes.put(DataType.Type.UINT16, ContentType.UINT16);
    contentTypes.put(DataType.Type.UINT32, ContentType.UINT32);
    final HexField hexField = new HexField(parent, SWT.BORDER,
        contentTypes.get(param.getDataType().getType()), true);
    hexField.setFont(getMonospacedFont());
    GridDataFactory.swtDefaults().hint(150, -1).applyTo(hexField);

    // Converter to format dec as hex
    final Converter<String, String> decTohex =
        new Converter<String, String>(String.class, String.class) {
          private String PREFIX = "0x";

          @Override
          public String convert(String value) {
            // Model values without 0x are read as base 10: for UINT16, "255" becomes "ff",
            // formatAsHex pads it to "00FF", and HexField.setText shows "0x00FF".
            if (!value.startsWith(PREFIX)) {
              value = Long.toHexString(Long.valueOf(value, 10));
            }
            return formatAsHex(value);
          }

          private String formatAsHex(String hexValue) {
            if (hexValue.startsWith(PREFIX)) {
              hexValue = hexValue.substring(PREFIX.length());
            }
            int paddingLen =
                contentTypes.get(param.getDataType().getType()).getMaxHexLength()
                    - hexValue.length();
            String padding = "";
            if (paddingLen > 0) {
              // Formatting 0 with "%0Nd" gives N zeros, e.g. paddingLen 3 gives "000".
              padding = String.format("%0" + paddingLen + "d", 0);
            }
            hexValue = hexValue.toUpperCase();

            return padding + hexValue;
          }
        };
    UpdateValueStrategy<String, String> strategy = new UpdateValueStrategy<>();
    strategy.setConverter(decTohex);

    // The fourth argument is the model-to-target strategy, so readOnly true makes the field not
    // editable; the target-to-model direction uses the default strategy.
    dbc.bindValue(WidgetProperties.editable().observe(hexField),
        BeanProperties.value("readOnly", Boolean.class).observe(param), null, newNegateBooleanStrategy());
    // The converter runs only from model to field; edits go back to the bean as the raw field
    // text, 0x prefix included.
    dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(hexField),
        BeanProperties.value("value", String.class).observe(param), null, strategy);

    return hexField;
  }

  private static Combo createEnumField(Composite parent, Param param, DataBindingContext dbc) {
    // Keys are what the bean stores; each EnumValue supplies the display name and protection data.
    final Map<String, DataTypeEnum.EnumValue> enumValues =
        ((DataTypeEnum) param.getDataType()).enumValues();
    // READ_ONLY stops free typing, so only listed keys can be chosen.
    ComboViewer comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
    Combo combo = comboViewer.getCombo();

    combo.setFont(getMonospacedFont());
    GridDataFactory.fillDefaults().applyTo(combo);
    comboViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        String enumValue = (String) element;
        // Elements are the map's own keys, taken from keySet, so this lookup finds an entry.
        return enumValues.get(enumValue).getName();
      }
    });
    comboViewer.setContentProvider(ArrayContentProvider.getInstance());
    comboViewer.setInput(enumValues.keySet().toArray());

    // Listen for changes to enum values, and for enum values that require keyword protection,show
    // dialog asking for keyword.
    final DataTypeEnum dataTypeEnum = (DataTypeEnum) param.getDataType();
    if (dataTypeEnum.hasProtectionValue()) {
      // A one-element array, because a lambda may only capture effectively final locals, yet this
      // flag must change.
      final boolean[] resetting = {false};
      param.addPropertyChangeListener("value", (e) -> {
        DataTypeEnum.EnumValue enumValue = dataTypeEnum.enumValues().get(e.getNewValue());
        // The resetting check stops the rollback below from asking for a keyword again when the
        // old value is itself protected.
        if (!resetting[0] && enumValue.isProtected()) {
          if (!KeywordDialog.open(parent.getShell(), enumValue.getProtectionKeyword(),
              enumValue.getProtectionMessage())) {
            // The reset is posted to run later on the UI thread, after the current change has
            // finished propagating; the binding then moves the combo back to the old selection.
            Display.getDefault().asyncExec(() -> {
              resetting[0] = true;
              try {
                param.setValue((String) e.getOldValue()); // Reset to original value
                                                          // asynchronously
              } finally {
                resetting[0] = false;
              }
            });
          }
        }
      });
    }

    // Reflect read only bean property in viewer enabled state
    dbc.bindValue(WidgetProperties.enabled().observe(combo),
        BeanProperties.value("readOnly", Boolean.class).observe(param), null, newNegateBooleanStrategy());
    // Select value in JFace combo viewer based on bean.
    dbc.bindValue(ViewerProperties.singleSelection().observe(comboViewer),
        BeanProperties.value("value").observe(param));

    return combo;
  }

  private static Text createTextField(Composite parent, Param param, DataBindingContext dbc) {
    Text txtField;
    final DataTypeString stringType = (DataTypeString) param.getDataType();
    // The encoder from the string type's charset lets the verify listeners refuse characters it
    // cannot encode.
    final CharsetEncoder encoder = stringType.getCharset().newEncoder();
    final Integer maxLength = stringType.getMaxLength();
    VerifyListener validator;
    // Types longer than 50 get a wrapping field 50 average characters wide and about 3.7 lines
    // high. Shorter ones get a single line maxLength characters wide, e.g. 16 characters at 7 px
    // gives 112 px.
    if (maxLength > 50) {
      txtField = new Text(parent, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
      validator = new VerifyListener() {
        @Override
        public void verifyText(VerifyEvent e) {
          String oldValue = ((org.eclipse.swt.widgets.Text) e.widget).getText();
          // Rebuilds the full text as it will be after the edit, so a pasted line break is caught
          // as well as a typed one.
          String textAfterChange =
              oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);

          if (!textAfterChange.contains("\n") && (encoder.canEncode(e.text))) {
            return;
          }
          e.doit = false;
        }
      };

      GC gc = new GC(txtField);
      // The GC is disposed right after measuring because it holds a native resource.
      int heightHint = (int) (gc.getFontMetrics().getHeight() * 3.7);
      gc.dispose();
      GridDataFactory.fillDefaults().hint(computeControlWidthHint(txtField, 50), heightHint)
          .applyTo(txtField);
    } else {
      txtField = new Text(parent, SWT.BORDER);
      GridDataFactory.fillDefaults().hint(computeControlWidthHint(txtField, maxLength), -1)
          .applyTo(txtField);
      // The single-line field only checks that the inserted text can be encoded.
      validator = e -> e.doit = encoder.canEncode(e.text);
    }

    txtField.addVerifyListener(validator);
    txtField.setFont(getMonospacedFont());
    // Caps the field at maxLength characters, whatever their encoded size.
    txtField.setTextLimit(maxLength);
    // Reflect read only bean property in text field editable state
    dbc.bindValue(WidgetProperties.editable().observe(txtField),
        BeanProperties.value("readOnly", Boolean.class).observe(param), null, newNegateBooleanStrategy());
    // Bind text of the field to the bean value.
    dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(txtField),
        BeanProperties.value("value").observe(param));

    return txtField;
  }


  /**
   * Used as the model-to-target strategy for readOnly bindings, so true becomes false for editable
   * or enabled.
   */
  private static UpdateValueStrategy<Boolean, Boolean> newNegateBooleanStrategy() {
    return newUpdateStrategy(new BooleanNegationConverter());
  }

  /**
   * Returns an UpdateValueStrategy with the given converter set.
   * 
   * @param converter converter te be set
   * @return UpdateValueStrategy with converter
   */
  private static UpdateValueStrategy<Boolean, Boolean> newUpdateStrategy(
      Converter<Boolean, Boolean> converter) {
    UpdateValueStrategy<Boolean, Boolean> updateStrategy = new UpdateValueStrategy<>();
    updateStrategy.setConverter(converter);
    return updateStrategy;
  }

  /**
   * Computes a width hint for the given control. The width hint will be determined by the <i>m</i>
   * (mean) average character width.
   *
   * @param control the control for which to compute the width hint
   * @param length the desired number of characters
   * @return the width hint for the given control and length
   */
  private static int computeControlWidthHint(Control control, int length) {
    GC gc = new GC(control);
    double averageCharWidth = gc.getFontMetrics().getAverageCharacterWidth();
    // The result is truncated to whole pixels: an average width of 7.5 px times 50 gives 375.
    int widthHint = (int) (averageCharWidth * length);
    gc.dispose();
    return widthHint;
  }

  /**
   * Returns a monospaced font.
   *
   * @return monospaced font
   */
  private static Font getMonospacedFont() {
    // The font belongs to JFace's shared font registry, so controls using it must not dispose it.
    return JFaceResources.getTextFont();
  }

}
