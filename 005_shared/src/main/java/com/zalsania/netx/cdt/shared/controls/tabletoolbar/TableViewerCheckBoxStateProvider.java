package com.zalsania.netx.cdt.shared.controls.tabletoolbar;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * Check state and label provider for a checkbox table. Elements that are not enabled cannot be
 * (un)checked and their checkbox is painted over with a translucent overlay.
 */
public class TableViewerCheckBoxStateProvider extends StyledCellLabelProvider
        implements
        ICheckStateProvider {

    private final Predicate<Object> testSelected;

    private final Predicate<Object> testEnabled;

    /**
     * Constructor
     *
     * @param tableViewer The table.
     * @param testSelected The predicate to indicate if the element is selected.
     * @param testEnabled The predicate to indicate if the element is enabled.
     */
    public TableViewerCheckBoxStateProvider(
            final CheckboxTableViewer tableViewer,
            final Predicate<Object> testSelected,
            final Predicate<Object> testEnabled) {
        this.testSelected = testSelected;
        this.testEnabled = testEnabled;
        tableViewer.getTable().addListener(SWT.Selection,
                e -> handleCheckEvent(tableViewer, e));
    }

    @Override
    public boolean isChecked(final Object element) {
        return testSelected.test(element);
    }

    @Override
    public boolean isGrayed(final Object element) {
        return false;
    }

    @Override
    public String getToolTipText(final Object element) {
        return "";
    }

    @Override
    public boolean useNativeToolTip(final Object object) {
        return true;
    }

    private void handleCheckEvent(final TableViewer tableViewer, final Event e) {
        if (e.detail != SWT.CHECK) {
            return;
        }

        final TableItem item = (TableItem) e.item;
        final Object element = item.getData();

        // If the element is not enabled, the selection change is reverted,
        // the event consumed.
        if (!testEnabled.test(element)) {
            // Clearing detail and type and setting doit false keeps later listeners from treating
            // this as a check change.
            e.detail = SWT.NONE;
            e.type = SWT.NONE;
            e.doit = false;
            // SWT has already flipped the box when the event arrives, so toggling again restores
            // the previous state.
            item.setChecked(!item.getChecked());
        }
    }

    @Override
    public void initialize(final ColumnViewer viewer, final ViewerColumn column) {
        // Passing false turns off owner-draw in the base class, so the native checkbox and text
        // are drawn normally.
        initialize(viewer, column, false);

        // This listener draws the overlay on top of each painted row.
        viewer.getControl().addListener(SWT.PaintItem,
                e -> paint(e, e.item.getData()));
    }

    protected void paint(final Event event, final Object element) {
        if (!testEnabled.test(element)) {
            final Color bgColor = event.gc.getBackground();
            // Alpha 115 of 255 gives a semi-transparent white that dims the checkbox without
            // hiding it.
            event.gc.setAlpha(115);
            event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
            // Fixed 15x15 box at x=5, 3px below the row top, meant to cover the checkbox in the
            // first column; it does not follow column or cell bounds.
            event.gc.fillRectangle(5, event.y + 3, 15, 15);
            // The original background is restored, but alpha stays 115 on the GC after this.
            event.gc.setBackground(bgColor);
        }
    }

}
