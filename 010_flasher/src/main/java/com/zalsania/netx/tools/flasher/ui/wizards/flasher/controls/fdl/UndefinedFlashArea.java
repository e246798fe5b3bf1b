/*
 * A FlashArea with every constructor argument null whose isUndefined returns true, which the table
 * label provider renders as '---'.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl;

import com.zalsania.netx.tools.fdl.model.FlashArea;

public class UndefinedFlashArea extends FlashArea {
    public UndefinedFlashArea() {
        super(null, null, null, null, null, null);
    }

    @Override
    public boolean isUndefined() {
        return true;
    }
}
