/*
 * Sets the default of the flasher location preference to the home directory reported by the
 * plugin's flash tool provider, so an empty user value falls back to that path.
 */
package com.zalsania.netx.tools.flasher;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class FlasherPreferenceInitializer extends
		AbstractPreferenceInitializer {

	public FlasherPreferenceInitializer() {
	}
	
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = FlashPlugin.getDefault().getPreferenceStore();
		IFlashToolProvider flashToolProvider = FlashPlugin.getDefault().getFlashToolProvider();
		// With no provider registered no default is set, and the key keeps the store's empty
		// default.
		if(flashToolProvider != null)
			store.setDefault(FlashPlugin.PREF_KEY_FLASHER_LOCATION, flashToolProvider.getFlasherHomeDir().getAbsolutePath());
	}
	
}
