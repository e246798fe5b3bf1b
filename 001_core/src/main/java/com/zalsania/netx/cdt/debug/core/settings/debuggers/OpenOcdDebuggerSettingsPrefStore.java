package com.zalsania.netx.cdt.debug.core.settings.debuggers;

import com.zalsania.netx.cdt.core.preferences.TargetScope;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This class uses a {@link ScopedPreferenceStore} to store the OpenOCD debugger settings.
 */
public class OpenOcdDebuggerSettingsPrefStore {

	/**
	 * These keys have no prefix, unlike the J-Link ones in the same plugin node, so new keys here
	 * must not clash with other settings.
	 */
	private static final String TARGET_BOARD   = "TARGET_BOARD";

	private static final String DEBUG_ADAPTER  = "DEBUG_ADAPTER";

	private static final String JTAG_SPEED  = "JTAG_SPEED";

	private static final String CONFIG_SCRIPT  = "CONFIG_SCRIPT";

	private static final String USB_LOCATION  = "USB_LOCATION";



	private static final String PLUGIN_NAME = "com.zalsania.netx.cdt.debug.core";
	private final ScopedPreferenceStore prefs;


	/** There is no default constructor available, because the preference store
	 * is scoped to the given target.
	 *
	 * @param target
	 */
	public OpenOcdDebuggerSettingsPrefStore(final INetXTarget target) {
		final TargetScope targetScope = new TargetScope(target);
		// Looks in the target scope first and then in the instance scope, so a missing target
		// value falls back to the workspace-wide one.
		this.prefs= new NetXScopedPreferenceStore(targetScope, PLUGIN_NAME);
		this.prefs.setSearchContexts(new IScopeContext[] { targetScope, InstanceScope.INSTANCE } );
	}



	/**
	 * Save the debug settings to the preference store.
	 *
	 * @throws IOException If an error occurs.
	 */
	public void save(final OpenOcdDebuggerSettings settings) throws IOException {
		// All five values are written, so save replaces the whole stored OpenOCD configuration.
		this.setTargetBoard(settings.getTargetBoard());
		this.setDebugAdapter(settings.getDebugAdapter());
		this.setJtagSpeed(settings.getJtagSpeed());
		this.setConfigScript(settings.getConfigScript());
		this.setUsbLocation(settings.getUsbLocation());
		// Writes to disk only when a value actually changed.
		if (this.prefs.needsSaving()) {
			this.prefs.save();
		}
	}

	/**
	 * Load the debugger settings.
	 *
	 * @return The {@link OpenOcdDebuggerSettings} from the preference store.
	 */
	public OpenOcdDebuggerSettings load() {
		final OpenOcdDebuggerSettings settings = new OpenOcdDebuggerSettings();
		settings.setTargetBoard(this.getTargetBoard());
		settings.setDebugAdapter(this.getDebugAdapter());
		settings.setJtagSpeed(this.getJtagSpeed());
		settings.setConfigScript(this.getConfigScript());
		settings.setUsbLocation(this.getUsbLocation());
		return settings;
	}

	/**
	 * Gets the default debugger settings. Only the JTAG speed is taken
	 * from the default preferences.
	 *
	 * @return The default {@link OpenOcdDebuggerSettings}.
	 */
	public OpenOcdDebuggerSettings getDefault() {
		final OpenOcdDebuggerSettings settings = new OpenOcdDebuggerSettings();
		// Board, adapter and script stay null, so default settings count as not configured until a
		// board and adapter are chosen.
		settings.setJtagSpeed(this.getDefaultJtagSpeed());

		return settings;
	}




	private TargetBoard getTargetBoard() {
		final String targetBoardId = this.prefs.getString(TARGET_BOARD);
		// The board is looked up in the plugin by its id, so an id unknown to the plugin yields
		// whatever the plugin returns for it.
		return OpenOcdPlugin.getDefault().getTargetBoard(targetBoardId);
	}

	private void setTargetBoard(final TargetBoard targetBoard) {
		// A null board stores the registered default id, so on load that default board comes back
		// instead of null.
		final String targetBoardId = targetBoard != null ? targetBoard.getId() : this.prefs.getDefaultString(TARGET_BOARD);
		this.prefs.setValue(TARGET_BOARD, targetBoardId);
	}

	private DebugAdapter getDebugAdapter() {
		final String debugAdapterId = this.prefs.getString(DEBUG_ADAPTER);
		return OpenOcdPlugin.getDefault().getDebugAdapter(debugAdapterId);
	}

	private void setDebugAdapter(final DebugAdapter debugAdapter) {
		// A null adapter stores the registered default id, in the same way as the board.
		final String debugAdapterId = debugAdapter != null ? debugAdapter.getId() : this.prefs.getDefaultString(DEBUG_ADAPTER);
		this.prefs.setValue(DEBUG_ADAPTER, debugAdapterId);
	}

	private int getJtagSpeed() {
		return this.prefs.getInt(JTAG_SPEED);
	}

	private int getDefaultJtagSpeed() {
		return this.prefs.getDefaultInt(JTAG_SPEED);
	}

	private void setJtagSpeed(final int jtagSpeed) {
		this.prefs.setValue(JTAG_SPEED, jtagSpeed);
	}

	private String getConfigScript() {
		return this.prefs.getString(CONFIG_SCRIPT);
	}

	private void setConfigScript(final String configScript) {
		// A null script falls back to the registered default.
		final String value = configScript != null ? configScript : this.prefs.getDefaultString(CONFIG_SCRIPT);
		this.prefs.setValue(CONFIG_SCRIPT, value);
	}

	private String getUsbLocation() {
		return this.prefs.getString(USB_LOCATION);
	}

	private void setUsbLocation(final String usbLocation) {
		// A null location falls back to the registered default, as the script does.
		final String value = usbLocation != null ? usbLocation : this.prefs.getDefaultString(USB_LOCATION);
		this.prefs.setValue(USB_LOCATION, value);
	}
}
