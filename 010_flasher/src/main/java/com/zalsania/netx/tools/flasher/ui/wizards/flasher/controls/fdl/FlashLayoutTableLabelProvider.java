/*
 * Turns FlashArea rows into text for a five-column table: name, content type, flash interface,
 * offset within that interface, and size. The interface is looked up on the Device by the area's
 * start address. Each offset is that address minus the interface's memory address. Undefined areas
 * show '---' in every column.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashInterface;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FlashLayoutTableLabelProvider implements ITableLabelProvider {
    private static final String UNKNOWN = "---";

    private final Device device;

    public FlashLayoutTableLabelProvider(Device device) {
        this.device = device;
    }

    /**
     * Any element that is not a FlashArea fails the cast. An undefined area is checked before the
     * column switch, so none of its getters are called.
     */
    public String getColumnText(Object element, int columnIndex) {
        FlashArea area = (FlashArea) element;
        if (area.isUndefined()) {
            return UNKNOWN;
        }

        switch (columnIndex) {
        case 0:
            return area.getName();
        case 1:
            return area.getContentType().getName();
        case 2:
            FlashInterface flashInterface = getFlashInterface(area);
            return flashInterface != null ? flashInterface.getDisplayName() : UNKNOWN;
        case 3:
            flashInterface = getFlashInterface(area);
            // The interface is tested for null first because getStartOffset subtracts its memory
            // address. For example, start 0x10004000 in an interface at 0x10000000 prints
            // 0x00004000.
            return flashInterface != null ? String.format("0x%08X", getStartOffset(area)) : UNKNOWN;
        case 4:
            return String.format("0x%08X", area.getSize());
        }

        // Column indexes outside 0 to 4 get null.
        return null;
    }

    private FlashInterface getFlashInterface(FlashArea area) {
        return device.getFlashInterface(area.getStartAddress());
    }

    private long getStartOffset(FlashArea area) {
        FlashInterface flashInterface = getFlashInterface(area);
        return (area.getStartAddress() - flashInterface.getMemoryAddress());
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }
}
