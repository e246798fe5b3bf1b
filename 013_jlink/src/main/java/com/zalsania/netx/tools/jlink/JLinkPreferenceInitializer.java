/*
 * Sets a default J-Link location only when the stored location does not already name a folder
 * holding both the JLink and JLinkGDBServerCL executables. The candidate folder comes from
 * Discoverer, using the subkey and value-name constants below.
 */
package com.zalsania.netx.tools.jlink;

import com.zalsania.netx.cdt.shared.preference.util.Discoverer;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class JLinkPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Registry values
	 */
	private static final String REG_SUBKEY = "\\SEGGER\\J-Link";
	private static final String REG_NAME = "InstallPath";

	public void initializeDefaultPreferences() {

		// check if jlink already installed
		if (JLinkPlugin.getDefault().isJLinkInstalled())
			return;

		// get preference store
		IPreferenceStore preferenceStore = JLinkPlugin.getDefault().getPreferenceStore();

		// try to read jlink location
		String installLocation = Discoverer.getRegistryInstallFolder(null, REG_SUBKEY, REG_NAME);
		// A null result leaves the default unset, so the location stays empty until the user picks
		// one.
		if (installLocation != null) {
			preferenceStore.setDefault(JLinkPlugin.PREF_KEY_JLINK_LOCATION, installLocation);
		}
	}

}
