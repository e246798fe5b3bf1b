package com.zalsania.netx.cdt.shared.controls.tabletoolbar;

/**
 * Decides whether rows may be added or removed and creates new rows for AddRemoveRowTableToolbar.
 */
public interface IRemovableTableViewerRowFactory {

    /**
     * Returns whether a new row can be added
     */
    boolean canAddRow();

    /**
     * Returns whether a row can be removed
     */
    boolean canRemoveRow(Object item);

    /**
     * Returns a new row instance
     */
    Object createRow();

}
