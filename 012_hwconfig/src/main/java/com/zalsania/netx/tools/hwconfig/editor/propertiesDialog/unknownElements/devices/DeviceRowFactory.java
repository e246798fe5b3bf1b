/*
 * Decides which device rows may be added, removed or checked, from the model's AttributesToChange
 * setting and a limit on verified devices.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import com.zalsania.netx.cdt.shared.controls.tabletoolbar.IRemovableTableViewerRowFactory;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.AttributesToChange;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Devices;

public class DeviceRowFactory implements IRemovableTableViewerRowFactory {

	/**
	 * Limit on devices with the verify flag; unverified rows are disabled once it is reached.
	 */
	public static final int MAX_VERIFIED_DEVICES_COUNT = 3;
	private final Devices model;

	public DeviceRowFactory(Devices model) {
		this.model = model;
	}

	@Override
	public boolean canAddRow() {
		// Rows can be added or removed only when every attribute may change; any other setting
		// blocks both.
		if (model.getAttributesToChange() == AttributesToChange.ALL) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canRemoveRow(Object data) {
		if (data == null) {
			return false;
		}
		if (model.getAttributesToChange() == AttributesToChange.ALL) {
			return true;
		}
		return false;
	}

	@Override
	public Object createRow() {
		// A new row starts enabled only while fewer than three devices are verified; with three,
		// it is created disabled.
		boolean isValidVerifiedDevicesCount = model.getDevices().stream().filter(Device::getVerify).count() < MAX_VERIFIED_DEVICES_COUNT;
		Device device = new Device();
		device.setJedecId("0x00,0x00,0x00");
		device.setName("");
		device.setStatusMask("0x00");
		device.setStatusReadCmd("0x00");
		device.setEnabled(isValidVerifiedDevicesCount);
		return device;
	}

	public boolean isEnabled(Device device) {
		// Example: with two verified devices the count 2 is below 3, so every device is enabled;
		// with three, only the verified ones stay enabled so they can still be unchecked. An
		// AttributesToChange value other than ALL or ONLY_VERIFY disables all rows.
		boolean isValidVerifiedDevicesCount = model.getDevices().stream().filter(Device::getVerify).count() < MAX_VERIFIED_DEVICES_COUNT;
		if (model.getAttributesToChange() == AttributesToChange.ALL // All is allowed
				|| model.getAttributesToChange() == AttributesToChange.ONLY_VERIFY) { // Or only verify
			if (isValidVerifiedDevicesCount || device.getVerify()) {
				// Enabled if more verified devices are allowed
				// or this one is already verified.
				return true;
			}
		}
		return false;
	}
}
