/*
 * Maps a DebugSettings object to and from preferences for one target, one key per property, with
 * the OpenOCD and J-Link sub-settings delegated to their own stores. Reads look in the target
 * scope, then the instance scope, then defaults; writes go to the target scope. save() pushes
 * every value and flushes only if something changed, load() builds a fresh object from current
 * values, and getDefault() builds one from defaults without touching stored values. Enums are kept
 * as constant names and the executable as a portable path string, empty meaning the target's own
 * debug executable.
 */
package com.zalsania.netx.cdt.debug.core.settings;

import com.zalsania.netx.cdt.core.preferences.TargetScope;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettingsPrefStore;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettingsPrefStore;
import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class DebugSettingsPrefStore {
	/**
	 * Shared by every private getter and setter; setter changes stay in memory until save()
	 * flushes them.
	 */
	private final ScopedPreferenceStore prefs;
	/**
	 * Used only to derive the default executable.
	 */
	private final INetXTarget target;
	
	private final OpenOcdDebuggerSettingsPrefStore openOcdPrefStore;
	private final JLinkDebuggerSettingsPrefStore jlinkPrefStore;
	
	public DebugSettingsPrefStore(INetXTarget target) {
		TargetScope targetScope = new TargetScope(target);
		
		// Writes go to the target scope under this plugin's qualifier.
		prefs = new NetXScopedPreferenceStore(targetScope, "com.zalsania.netx.cdt.debug.core");
		// Order matters: a value set for the target wins, otherwise the workspace-wide instance
		// value applies, and only then the default.
		prefs.setSearchContexts(new IScopeContext[] {
				targetScope,
				InstanceScope.INSTANCE
		});
		
		this.target = target;
		// Each nested store handles its own keys for the same target; save(), load() and
		// getDefault() delegate to them.
		openOcdPrefStore = new OpenOcdDebuggerSettingsPrefStore(target);
		jlinkPrefStore = new JLinkDebuggerSettingsPrefStore(target);
	}
	
	/**
	 * Setters only change the in-memory store, and the single flush at the end writes them
	 * together.
	 */
	public void save(DebugSettings debugSettings) throws IOException {
		setMode(debugSettings.getMode());
		setAutoFlasherEnable(debugSettings.getAutoFlasherEnable());
		// Fails an assertion if the default flag is on but the path differs from the target's
		// current debug executable.
		setExecutable(debugSettings.getExecutable(), debugSettings.isDefaultExecutable());
		setLoadImage(debugSettings.getLoadImage());
		setVectorTableOffsetAtEnable(debugSettings.getVectorTableOffsetAtEnable());
		setVectorTableOffsetAtSymbol(debugSettings.getVectorTableOffsetAtSymbol());
		setBreakpointAtEnable(debugSettings.getBreakpointAtEnable());
		setBreakpointAtSymbol(debugSettings.getBreakpointAtSymbol());
		setRunCommandsEnable(debugSettings.getRunCommandsEnable());
		setRunCommands(debugSettings.getRunCommands());
		setResumeEnable(debugSettings.getResumeEnable());
		setEnableLiveExpressions(debugSettings.getEnableLiveExpressions());
		
		openOcdPrefStore.save(debugSettings.getOpenOcdSettings());
		jlinkPrefStore.save(debugSettings.getJlinkSettings());
		
		setStartGdbServer(debugSettings.getStartGdbServer());
		setGdbBackend(debugSettings.getGdbBackend());
		setRemoteTargetAddress(debugSettings.getRemoteTargetAddress());
		setRemoteTargetPort(debugSettings.getRemoteTargetPort());

		// Skipping the flush when nothing is dirty avoids writing the preference file when no
		// value changed.
		if (prefs.needsSaving()) {
			prefs.save();
		}
	}
	
	/**
	 * Keys not set for the target show instance or default values; the executable is resolved, so
	 * with no stored path it returns the target's executable and the default flag is true.
	 */
	public DebugSettings load() {
		DebugSettings settings = new DebugSettings();
		settings.setMode(getMode());
		settings.setAutoFlasherEnable(getAutoFlasherEnable());
		settings.setExecutable(getExecutable());
		settings.setDefaultExecutable(isDefaultExecutable());
		settings.setLoadImage(getLoadImage());
		settings.setVectorTableOffsetAtEnable(getVectorTableOffsetAtEnable());
		settings.setVectorTableOffsetAtSymbol(getVectorTableOffsetAtSymbol());
		settings.setBreakpointAtEnable(getBreakpointAtEnable());
		settings.setBreakpointAtSymbol(getBreakpointAtSymbol());
		
		settings.setRunCommandsEnable(getRunCommandsEnable());
		settings.setRunCommands(getRunCommands());
		settings.setResumeEnable(getResumeEnable());
		settings.setEnableLiveExpressions(getEnableLiveExpessions());
		settings.setOpenOcdSettings(openOcdPrefStore.load());
		settings.setJlinkSettings(jlinkPrefStore.load());
		settings.setStartGdbServer(getStartGdbServer());
		settings.setGdbBackend(getGdbBackend());
		settings.setRemoteTargetAddress(getRemoteTargetAddress());
		settings.setRemoteTargetPort(getRemoteTargetPort());
		return settings;
	}
	
	/**
	 * Reads only defaults and the target's current executable; the flag is forced true so save()
	 * of this object passes its executable assertion.
	 */
	public DebugSettings getDefault() {
		DebugSettings settings = new DebugSettings();
		settings.setMode(getDefaultMode());
		settings.setAutoFlasherEnable(getDefaultAutoFlasherEnable());
		settings.setExecutable(getDefaultExecutable());
		settings.setDefaultExecutable(true);
		settings.setLoadImage(getDefaultLoadImage());
		settings.setVectorTableOffsetAtEnable(getDefaultVectorTableOffsetAtEnable());
		settings.setVectorTableOffsetAtSymbol(getDefaultVectorTableOffsetAtSymbol());
		settings.setBreakpointAtEnable(getDefaultBreakpointAtEnable());
		settings.setBreakpointAtSymbol(getDefaultBreakpointAtSymbol());
		settings.setRunCommandsEnable(getDefaultRunCommandsEnable());
		settings.setRunCommands(getDefaultRunCommands());
		settings.setResumeEnable(getDefaultResumeEnable());
		settings.setEnableLiveExpressions(getDefaultEnableLiveExpressions());
		settings.setOpenOcdSettings(openOcdPrefStore.getDefault());
		settings.setJlinkSettings(jlinkPrefStore.getDefault());
		settings.setStartGdbServer(getDefaultStartGdbServer());
		settings.setGdbBackend(getDefaultGdbBackend());
		settings.setRemoteTargetAddress(getDefaultRemoteTargetAddress());
		settings.setRemoteTargetPort(getDefaultRemoteTargetPort());
		return settings;
	}

	/**
	 * Empty means unset and gives null; any other text must match a constant name exactly or
	 * valueOf throws IllegalArgumentException.
	 */
	private DebugSettings.Mode getMode() {
		String modeString = prefs.getString("MODE"); 
		return modeString != null && !modeString.isEmpty() ? DebugSettings.Mode.valueOf(modeString) : null;
	}
	
	private DebugSettings.Mode getDefaultMode() {
		String modeString = prefs.getDefaultString("MODE"); 
		return modeString != null && !modeString.isEmpty() ? DebugSettings.Mode.valueOf(modeString) : null;
	}
	
	/**
	 * Null is stored as the default string, so the next load gives the default mode, or null if
	 * that default is empty.
	 */
	private void setMode(DebugSettings.Mode mode) {
		String value = mode != null ? mode.toString() : prefs.getDefaultString("MODE");
		prefs.setValue("MODE", value);
	}
	
	/**
	 * Boolean getters give false when no scope and no default defines the key, which is the
	 * store's fallback for booleans.
	 */
	private boolean getAutoFlasherEnable() {
		return prefs.getBoolean("AUTO_FLASHER_ENABLE");
	}
	
	private boolean getDefaultAutoFlasherEnable() {
		return prefs.getDefaultBoolean("AUTO_FLASHER_ENABLE");
	}
	
	private void setAutoFlasherEnable(boolean autoFlasherEnable) {
		prefs.setValue("AUTO_FLASHER_ENABLE", autoFlasherEnable);
	}
	
	/**
	 * Example: nothing stored and a target executable gives the target's project-relative path; a
	 * stored path wins regardless of the target; null if neither exists.
	 */
	private IPath getExecutable() {
		return isUserSpecifiedExecutable() ? getUserSpecifiedExecutable() : getDefaultExecutable();
	}
	
	private IPath getDefaultExecutable() {
		// Null when the target has no debug executable.
		return target.getDebugExecutable() != null ? target.getDebugExecutable().getProjectRelativePath() : null;
	}
	
	private boolean isDefaultExecutable() {
		return !isUserSpecifiedExecutable();
	}
	
	/**
	 * Clearing the stored path records the default choice. If the flag is off but the path is
	 * null, the default string is written, and if that is empty the next load reports the default
	 * executable.
	 */
	private void setExecutable(IPath executable, boolean isDefaultExecutable) {
		if (isDefaultExecutable) {
			Assert.isTrue(Objects.equals(executable, getDefaultExecutable()));
		}
		
		setUserSpecifiedExecutable(isDefaultExecutable ? null : executable);
	}
	
	private IPath getUserSpecifiedExecutable() {
		String executablePortableString = prefs.getString("DEBUG_EXECUTABLE");
		
		// Portable strings use '/' separators, so the stored value reads back the same on any
		// platform.
		return executablePortableString != null && !executablePortableString.isEmpty() ? Path.fromPortableString(executablePortableString) : null;
	}
	
	private boolean isUserSpecifiedExecutable() {
		// An empty string, stored or from the default layer, means the target's executable is
		// used.
		return !prefs.getString("DEBUG_EXECUTABLE").isEmpty();
	}
	
	private void setUserSpecifiedExecutable(IPath userSpecifiedExecutable) {
		// Null writes the key's default string, since the store holds strings rather than nulls.
		String value = userSpecifiedExecutable != null ? userSpecifiedExecutable.toPortableString() : prefs.getDefaultString("DEBUG_EXECUTABLE");
		prefs.setValue("DEBUG_EXECUTABLE", value);
	}
	
	private boolean getLoadImage() {
		return prefs.getBoolean("LOAD_IMAGE");
	}
	
	private boolean getDefaultLoadImage() {
		return prefs.getDefaultBoolean("LOAD_IMAGE");
	}
	
	private void setLoadImage(boolean loadImage) {
		prefs.setValue("LOAD_IMAGE", loadImage);
	}
	
	private boolean getVectorTableOffsetAtEnable() {
		return prefs.getBoolean("VTOR_AT_ENABLE");
	}
	
	private boolean getDefaultVectorTableOffsetAtEnable() {
		return prefs.getDefaultBoolean("VTOR_AT_ENABLE");
	}
	
	private void setVectorTableOffsetAtEnable(boolean vectorTableOffsetAtEnable) {
		prefs.setValue("VTOR_AT_ENABLE", vectorTableOffsetAtEnable);
	}
	
	private String getVectorTableOffsetAtSymbol() {
		return prefs.getString("VTOR_AT_SYMBOL");
	}
	
	private String getDefaultVectorTableOffsetAtSymbol() {
		return prefs.getDefaultString("VTOR_AT_SYMBOL");
	}
	
	/**
	 * Stored as given; no symbol check is done here.
	 */
	private void setVectorTableOffsetAtSymbol(String vectorTableOffsetAtSymbol) {
		prefs.setValue("VTOR_AT_SYMBOL", vectorTableOffsetAtSymbol);
	}
	
	private boolean getRunCommandsEnable() {
		return prefs.getBoolean("RUN_COMMANDS_ENABLE");
	}
	
	private boolean getDefaultRunCommandsEnable() {
		return prefs.getDefaultBoolean("RUN_COMMANDS_ENABLE");
	}
	
	private void setRunCommandsEnable(boolean runCommandsEnable) {
		prefs.setValue("RUN_COMMANDS_ENABLE", runCommandsEnable);
	}
	
	private String getRunCommands() {
		return prefs.getString("RUN_COMMANDS");
	}
	
	private String getDefaultRunCommands() {
		return prefs.getDefaultString("RUN_COMMANDS");
	}
	
	private void setRunCommands(String runCommands) {
		prefs.setValue("RUN_COMMANDS", runCommands);
	}
	
	private boolean getBreakpointAtEnable() {
		return prefs.getBoolean("BREAKPOINT_AT_ENABLE");
	}
	
	private boolean getDefaultBreakpointAtEnable() {
		return prefs.getDefaultBoolean("BREAKPOINT_AT_ENABLE");
	}
	
	private void setBreakpointAtEnable(boolean breakpointAtEnable) {
		prefs.setValue("BREAKPOINT_AT_ENABLE", breakpointAtEnable);
	}
	
	private String getBreakpointAtSymbol() {
		return prefs.getString("BREAKPOINT_AT_SYMBOL");
	}
	
	private String getDefaultBreakpointAtSymbol() {
		return prefs.getDefaultString("BREAKPOINT_AT_SYMBOL");
	}
	
	private void setBreakpointAtSymbol(String breakpointAtSymbol) {
		prefs.setValue("BREAKPOINT_AT_SYMBOL", breakpointAtSymbol);
	}
	
	private boolean getResumeEnable() {
		return prefs.getBoolean("RESUME_ENABLE");
	}
	
	private boolean getDefaultResumeEnable() {
		return prefs.getDefaultBoolean("RESUME_ENABLE");
	}
	
	private void setResumeEnable(boolean resumeEnable) {
		prefs.setValue("RESUME_ENABLE", resumeEnable);
	}
	
	private boolean getStartGdbServer() {
		return prefs.getBoolean("START_GDB_SERVER");
	}
	
	private boolean getDefaultStartGdbServer() {
		return prefs.getDefaultBoolean("START_GDB_SERVER");
	}
	
	private void setStartGdbServer(boolean startGdbServer) {
		prefs.setValue("START_GDB_SERVER", startGdbServer);
	}
	
	/**
	 * Stored text is the constant name, not the display name; text matching no constant makes
	 * valueOf throw.
	 */
	private DebugSettings.GdbBackend getGdbBackend() {
		String gdbBackendString = prefs.getString("GDB_BACKEND"); 
		return gdbBackendString != null && !gdbBackendString.isEmpty() ? DebugSettings.GdbBackend.valueOf(gdbBackendString) : null;
	}
	
	private DebugSettings.GdbBackend getDefaultGdbBackend() {
		String gdbBackendString = prefs.getDefaultString("GDB_BACKEND"); 
		return gdbBackendString != null && !gdbBackendString.isEmpty() ? DebugSettings.GdbBackend.valueOf(gdbBackendString) : null;
	}
	
	private void setGdbBackend(DebugSettings.GdbBackend gdbBackend) {
		// Uses name() where setMode uses toString(); both give the constant name because neither
		// enum overrides toString().
		String value = gdbBackend != null ? gdbBackend.name() : prefs.getDefaultString("GDB_BACKEND");
		prefs.setValue("GDB_BACKEND", value);
	}
	
	private String getRemoteTargetAddress() {
		return prefs.getString("REMOTE_TARGET_ADDRESS");
	}
	
	private String getDefaultRemoteTargetAddress() {
		return prefs.getDefaultString("REMOTE_TARGET_ADDRESS");
	}
	
	private void setRemoteTargetAddress(String remoteTargetAddress) {
		prefs.setValue("REMOTE_TARGET_ADDRESS", remoteTargetAddress);
	}
	
	/**
	 * Gives 0 when no scope and no default defines the key, the store's fallback for integers.
	 */
	private int getRemoteTargetPort() {
		return prefs.getInt("REMOTE_TARGET_PORT");
	}
	
	private int getDefaultRemoteTargetPort() {
		return prefs.getDefaultInt("REMOTE_TARGET_PORT");
	}
	
	/**
	 * No range check here; any int, including values outside the port range, is stored unchanged.
	 */
	private void setRemoteTargetPort(int remoteTargetPort) {
		prefs.setValue("REMOTE_TARGET_PORT", remoteTargetPort);
	}
	
	/**
	 * Reads the same key that setEnableLiveExpressions writes, so the pair round-trips through
	 * load() and save().
	 */
	private boolean getEnableLiveExpessions() {
		return prefs.getBoolean("ENABLE_LIVE_EXPRESSIONS");
	}
	
	private boolean getDefaultEnableLiveExpressions() {
		return prefs.getDefaultBoolean("ENABLE_LIVE_EXPRESSIONS");
	}
	
	private void setEnableLiveExpressions(boolean enableLiveExpressions) {
		prefs.setValue("ENABLE_LIVE_EXPRESSIONS", enableLiveExpressions);
	}
	
}
