/*
 * Builds the right-click menu of a KeyWidget's text field anew each time a menu is requested. The
 * constructor attaches an empty menu to the text field and registers this object as its
 * menu-detect listener. On each detection the previous items are disposed and, only while the
 * widget holds a key, Copy and Clear are recreated. Copy places the key's getEncodedString result
 * on the clipboard as plain text, while the field itself shows the key's toString form. Clear sets
 * the widget's observable value to null, which also empties the field through its binding.
 */
package com.zalsania.netx.cdt.shared.controls.keywidget;

import com.zalsania.netx.cdt.shared.crypto.Key;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class KeyWidgetMenu implements MenuDetectListener {

    private final Menu menu;

    private final KeyWidget keyWidget;

    public KeyWidgetMenu(final KeyWidget keyWidget) {
        this.menu = new Menu(keyWidget.getTextWidget());
        this.keyWidget = keyWidget;

        this.keyWidget.getTextWidget().setMenu(menu);
        this.keyWidget.getTextWidget().addMenuDetectListener(this);
    }

    @Override
    public void menuDetected(final MenuDetectEvent e) {
        if (menu == null) {
            return;
        }

        // clean-up
        for (final MenuItem item : menu.getItems()) {
            item.dispose();
        }

        if (keyWidget.getObservableValue().getValue() == null) {
            return;
        }

        // Copy menu item
        final MenuItem copyMenuItem = new MenuItem(menu, SWT.NONE);
        copyMenuItem.setText("Copy");
        copyMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // A fresh Clipboard is created per copy and disposed right after use, since it
                // holds native resources.
                final Clipboard clipboard = new Clipboard(Display.getDefault());
                final TextTransfer textTransfer = TextTransfer.getInstance();
                final String key = getEncodedKey(keyWidget.getObservableValue().getValue());
                clipboard.setContents(new Object[] { key }, new Transfer[] { textTransfer });
                clipboard.dispose();
            }
        });

        // Clear menu item
        final MenuItem clearMenuItem = new MenuItem(menu, SWT.NONE);
        clearMenuItem.setText("Clear");
        // Enablement is read when the menu opens, so it reflects whether the field was editable at
        // that moment.
        clearMenuItem.setEnabled(keyWidget.getTextWidget().getEditable());
        clearMenuItem.addListener(SWT.Selection,
                l -> keyWidget.getObservableValue().setValue(null));
    }

    private static String getEncodedKey(final Key key) {
        if (key != null) {
            return key.getEncodedString();
        }
        return null;

    }

}
