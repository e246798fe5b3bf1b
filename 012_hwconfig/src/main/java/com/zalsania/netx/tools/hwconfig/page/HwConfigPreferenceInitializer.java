/*
 * Registers the default overlay files location as the absolute path of the plugin's default
 * overlay directory, so restoring defaults on either settings page returns to it.
 */
package com.zalsania.netx.tools.hwconfig.page;

import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class HwConfigPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = HwConfigPlugin.getDefault().getPreferenceStore();
		store.setDefault("HWCONFIG_OVERLAY_FILES_LOCATION",
				HwConfigPlugin.getDefault().getDefaultOverlayFilesDirectory().getAbsolutePath());
	}

}
