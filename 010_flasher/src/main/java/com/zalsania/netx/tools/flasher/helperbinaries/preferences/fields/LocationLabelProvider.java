package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;

/**
 * Provides different text information (label and tooltip) for the location column used in the Helper Binaries Preference dialog.
 *
 */
public class LocationLabelProvider extends StyledCellLabelProvider {

    /**
     * The length of the padding at the end of the text field.
     */
    private static final int PADDING_LENGTH = 5;

    private Table table;

    @Override
    public void initialize(final ColumnViewer viewer, final ViewerColumn column) {
        super.initialize(viewer, column);
        table = ((TableViewer) viewer).getTable();
    }

    /**
     * Provide a tooltip containing the location of the helper binaries.
     */
    public String getToolTipText(Object element) {
        HelperBinaries helperBinaries = (HelperBinaries) element;
        return helperBinaries.getLocation();
    }

    /**
     * the location column text will be shortened if it exceeds the available width
     * to render the text.
     */
    @Override
    protected void paint(Event event, Object element) {
        HelperBinaries helperBinaries = (HelperBinaries) element;

        // The width is read from the column at LOCATION_COLUMN_INDEX, so that constant must match
        // the Location column's position in the table.
        final int availableWidth = table.getColumn(HelperBinariesDialog.LOCATION_COLUMN_INDEX).getWidth() - PADDING_LENGTH;
        final String shortLocation = shortenText(event.gc, helperBinaries.getLocation(), availableWidth);

        // Drawn transparently so the selection and line backgrounds stay visible behind the text.
        event.gc.drawText(shortLocation, event.x, event.y, true);
    }

    /**
     * Shorten the given text 't' so that its length doesn't exceed the given width.
     * If it is too wide, the shortening is delegated to 'CLabel.shortenText(GC, String, int)'.
     *
     * @param gc the paint context for calculating the text length
     * @param t the text to shorten
     * @param width the width to shorten the text to, in pixels
     * @return the shortened text
     */
    private String shortenText(GC gc, String t, int width) {
        // Text that already fits is returned unchanged, avoiding creating a throwaway widget.
        if (gc.textExtent(t).x <= width) {
            return t;
        }
        // CLabel.shortenText is protected, so a temporary subclass exposes it; the label is
        // disposed right away to free the native widget.
        CLabelWrapper label = new CLabelWrapper(table, SWT.NONE);
        String ellipsis = label.shortenText(gc, t, width);
        label.dispose();
        return ellipsis;
    }

    /**
     * Wrapper for CLabel to get access to the 'shortenText' method.
     *
     */
    private static class CLabelWrapper extends CLabel {

        public CLabelWrapper(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        public String shortenText(GC gc, String t, int width) {
            return super.shortenText(gc, t, width);
        }
    }
}
