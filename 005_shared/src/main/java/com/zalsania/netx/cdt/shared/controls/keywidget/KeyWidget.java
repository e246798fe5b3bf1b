package com.zalsania.netx.cdt.shared.controls.keywidget;

import com.zalsania.netx.cdt.shared.SharedPlugin;
import com.zalsania.netx.cdt.shared.crypto.Key;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Text field plus a key icon label, bound one way to a Key observable: model changes update the
 * text, typing never writes back to the model.
 */
public class KeyWidget extends Composite {

    private static class KeyToStringConverter extends Converter<Key, String> {

        private static final IConverter<Key, String> CONVERTER = new KeyToStringConverter();

        private KeyToStringConverter() {
            super(Key.class, String.class);
        }

        @Override
        public String convert(final Key fromObject) {
            if (fromObject != null) {
                return fromObject.toString();
            }
            return null;
        }
    }

    private static final Image KEY_IMAGE = SharedPlugin.getImage("icons/key.gif");

    /**
     * System cursors are owned by the display and must not be disposed, so one shared static
     * instance is used.
     */
    private static final Cursor HAND_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

    private final Text keyText;

    private final Label showKeyLabel;

    private final IObservableValue<Key> value;

    public KeyWidget(final Composite parent, final int style) {
        super(parent, style);

        this.setLayout(GridLayoutFactory.swtDefaults().margins(3, 1).numColumns(2).create());
        this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes the text and label take this composite's background, so the
        // enablement color set below covers the whole widget.
        this.setBackgroundMode(SWT.INHERIT_FORCE);

        keyText = new Text(this, SWT.NONE) {

            /*
             * The background of the whole widget follows the enablement of the text.
             */
            @Override
            public void setEnabled(final boolean enabled) {
                KeyWidget.this.setBackground(getDisplay().getSystemColor(
                        enabled ? SWT.COLOR_WHITE : SWT.COLOR_WIDGET_BACKGROUND));
                // The background is switched before delegating, so the color also changes when
                // enablement is set directly on the text widget.
                super.setEnabled(enabled);
            }

            @Override
            protected void checkSubclass() {
                /* Necessary to prevent SWT from checking the subclass. */
            }
        };
        keyText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
                .grab(true, false).create());
        keyText.setFont(JFaceResources.getTextFont());

        showKeyLabel = new Label(this, SWT.NONE);
        showKeyLabel.setImage(KEY_IMAGE);
        showKeyLabel.setToolTipText("Show Key...");
        showKeyLabel.setCursor(HAND_CURSOR);
        showKeyLabel.setEnabled(false);

        // The show-key label is enabled only while the text is non-empty, so it tracks whatever
        // the binding writes.
        keyText.addModifyListener(e -> showKeyLabel.setEnabled(!keyText.getText().isEmpty()));
        // Every key press is swallowed except Backspace or Delete on an editable field, which
        // clears the key, as Clear does, and so empties the whole text; the key cannot be typed or
        // partly edited.
        keyText.addListener(SWT.KeyDown,
                e -> {
                    if (keyText.getEditable()
                            && (e.keyCode == SWT.BS || e.keyCode == SWT.DEL)) {
                        getObservableValue().setValue(null);
                    } else {
                        e.doit = false;
                    }
                });

        value = new WritableValue<>();

        // The menu attaches itself to the text widget, so the instance need not be kept.
        new KeyWidgetMenu(this);

        initDataBinding();
    }

    /**
     * Returns the text widget of this widget.
     *
     * @return The text widget.
     */
    public Text getTextWidget() {
        return keyText;
    }

    /**
     * Returns the label for showing this key.
     *
     * @return The label.
     */
    public Label getShowLabel() {
        return showKeyLabel;
    }

    /**
     * Returns the observable value representing this key widget.
     *
     * @return The observable value.
     */
    public IObservableValue<Key> getObservableValue() {
        return value;
    }

    /**
     * Target-to-model strategy is POLICY_NEVER, so the text is never written into the value;
     * Backspace and Delete clear the value directly.
     */
    private void initDataBinding() {
        final DataBindingContext dbc = new DataBindingContext();

        final UpdateValueStrategy<Key, String> modelToTargetStrategy = new UpdateValueStrategy<>();
        modelToTargetStrategy.setConverter(KeyToStringConverter.CONVERTER);

        dbc.bindValue(
                WidgetProperties.text(SWT.Modify).observe(keyText),
                value,
                new UpdateValueStrategy<String, Key>(UpdateValueStrategy.POLICY_NEVER),
                modelToTargetStrategy);
    }

}
