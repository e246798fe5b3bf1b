/*
 * Holds one shared DeviceLabel placeholder, and the private constructor keeps INSTANCE the only
 * object of this class.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl;

import com.zalsania.netx.tools.fdl.model.DeviceLabel;

import java.util.Collections;

/**
 * Singleton for missing device labels.
 */
public class MissingDeviceLabel extends DeviceLabel {
    public static final DeviceLabel INSTANCE = new MissingDeviceLabel();

    private MissingDeviceLabel() {
        super("", "", 0, Collections.emptyList());
    }
}
