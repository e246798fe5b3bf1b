/*
 * Reads and writes per-toolchain settings in the plugin's preference store. Each key is the
 * toolchain id, an underscore and a setting name, so id "gccarmemb" uses "gccarmemb_version",
 * "gccarmemb_custom" and "gccarmemb_custom_location". Every getter and setter shares the one store
 * taken from the plugin at construction.
 */
package com.zalsania.netx.cdt.tools.preferences;

import com.zalsania.netx.cdt.tools.NetXToolsPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class ToolchainPreferences {
	
	private static final String PREF_NAME_DELIMITER = "_";
	private static final String PREF_NAME_VERSION = "version";
	private static final String PREF_NAME_IS_CUSTOM = "custom";
	private static final String PREF_NAME_CUSTOM_LOCATION = "custom_location";

	private final IPreferenceStore prefStore;

	public ToolchainPreferences() {
		this.prefStore = NetXToolsPlugin.getDefault().getPreferenceStore();
	}
	
	public IPreferenceStore getPreferenceStore() {
		return prefStore;
	}
	
	public String getVersion(String toolchainId) {
		return prefStore.getString(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_VERSION);
	}
	
	/**
	 * Reads the registered default for the version key, not the current value, so the result stays
	 * the same after setVersion.
	 */
	public String getDefaultVersion(String toolchainId) {
		return prefStore.getDefaultString(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_VERSION);
	}
	
	public void setVersion(String toolchainId, String toolchainVersion) {
		prefStore.setValue(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_VERSION, toolchainVersion);
	}
	
	/**
	 * When neither a stored nor a default value exists, the JFace store yields false here and an
	 * empty string from the string getters.
	 */
	public boolean isCustom(String toolchainId) {
		return prefStore.getBoolean(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_IS_CUSTOM);
	}
	
	public void setCustom(String toolchainId, boolean isCustom) {
		prefStore.setValue(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_IS_CUSTOM, isCustom);
	}
	
	public String getCustomLocation(String toolchainId) {
		return prefStore.getString(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_CUSTOM_LOCATION);
	}
	
	public void setCustomLocation(String toolchainId, String customLocation) {
		prefStore.setValue(toolchainId + PREF_NAME_DELIMITER + PREF_NAME_CUSTOM_LOCATION, customLocation);
	}
}
