package com.zalsania.netx.cdt.debug.core.launch.config.types;

/**
 * The build before launch option enumeration.
 * 
 * <p>
 * In the debug launch configuration dialog there is option that controls whether a project should be re-build before running the debugger.
 * </p>
 */
public enum BuildBeforeLaunchOption {
	/** Do not build the project before launching the debugger */
	BUILD_BEFORE_LAUNCH_DISABLED(0),

	/** Build the project before launching the debugger */
	BUILD_BEFORE_LAUNCH_ENABLED(1),

	/** Use the workspace settings */
	BUILD_BEFORE_LAUNCH_USE_WORKSPACE_SETTING(2);

	private final int value;

	private BuildBeforeLaunchOption(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Maps a stored integer back to its constant; any value other than 0, 1 or 2 throws
	 * IllegalArgumentException instead of falling back to a default.
	 */
	public static BuildBeforeLaunchOption fromValue(int value) {
		for (BuildBeforeLaunchOption e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		throw new IllegalArgumentException("Illegal build before launch option value: " + value);
	}

	/**
	 * Non-throwing check of the same mapping, so callers can validate a stored value before
	 * calling fromValue.
	 */
	public static boolean isValue(int value) {
		for (BuildBeforeLaunchOption e : values()) {
			if (e.value == value) {
				return true;
			}
		}
		return false;
	}
}
