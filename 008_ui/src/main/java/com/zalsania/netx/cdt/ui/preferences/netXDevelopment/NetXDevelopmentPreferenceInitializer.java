/*
 * Copies the UI plugin's stored netX 4000 and internal-features flags into the flasher plugin's
 * preference store when defaults are initialized, using the same flasher keys the development
 * preference page writes on OK.
 */
package com.zalsania.netx.cdt.ui.preferences.netXDevelopment;

import com.zalsania.netx.cdt.ui.NetXUIPlugin;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class NetXDevelopmentPreferenceInitializer extends AbstractPreferenceInitializer
{
	@Override
	public void initializeDefaultPreferences()
	{
		IPreferenceStore netXUIPrefStore = NetXUIPlugin.getDefault().getPreferenceStore();
		boolean netX4000SupportEnabled = netXUIPrefStore.getBoolean("netX4000_support_enabled");
		boolean internalFeaturesEnabled = netXUIPrefStore.getBoolean("netX_internal_features_enabled");

		// The flasher keys differ from the UI keys; a UI key that was never set reads as false, so
		// the flasher receives false.
		IPreferenceStore flasherPrefStore = FlashPlugin.getDefault().getPreferenceStore();
		flasherPrefStore.setValue("NETX4K_SUPPORT_ENABLED", netX4000SupportEnabled);
		flasherPrefStore.setValue("SHOW_HIDDEN_FLASH_INTERFACES", internalFeaturesEnabled);
	}
}
