/*
 * Shared identifiers for netX launches: launch type ids and configuration attribute keys, all
 * built from one prefix, and integer codes used to create statuses and look up their handlers.
 */
package com.zalsania.netx.cdt.debug.core.launch;

public interface INetXLaunchConstants
{
    public static final String NETX_LAUNCH_PREFIX = "com.zalsania.netx.cdt.debug.core"; //$NON-NLS-N$

    /**
     * NetXLaunchDelegate compares the MinGW type id with the configuration's type to pick the
     * MinGW launcher.
     */
    public static final String NETX_LAUNCH_TYPE_GDB_JTAG = NETX_LAUNCH_PREFIX + ".GDBJtagLaunch"; //$NON-NLS-N$
    public static final String NETX_LAUNCH_TYPE_MINGW = NETX_LAUNCH_PREFIX + ".MinGWLaunch"; //$NON-NLS-N$

    /**
     * These attributes name the project and target that NetXLaunchDelegate resolves for a
     * configuration.
     */
    public static final String ATTR_PROJECT_NAME = NETX_LAUNCH_PREFIX + ".project"; //$NON-NLS-N$
    public static final String ATTR_TARGET_NAME = NETX_LAUNCH_PREFIX + ".target"; //$NON-NLS-N$

    /**
     * Error codes, passed to createErrorStatus in the launchers.
     */
    public static final int ERR_TARGET_CHIP_TYPE_MISMATCH = 100;
    public static final int ERR_OPENOCD_NOT_INSTALLED = 110;
    public static final int ERR_AUTO_FLASHER_FAILED = 115;
    public static final int ERR_DEVICE_NOT_CONNECTED = 120;
    public static final int ERR_OPENOCD_RUNNER_FAILED = 125;
    public static final int ERR_PROJECT_BUILD_FAILED = 130;
    public static final int ERR_HWC_MISSING = 135;
    public static final int ERR_HWC_INVALID = 136;

    /**
     * Informational codes, passed to createInfoStatus, such as the prompt for missing GDB/JTAG
     * settings.
     */
    public static final int INFO_GDB_JTAG_SETTINGS_NOT_SET = 200;
    public static final int INFO_DEBUG_EXECUTABLE_NOT_SET = 205;
    public static final int INFO_IN_RELEASE_MODE = 210;
    public static final int INFO_CONFIRM_AUTO_FLASH = 215;
    public static final int INFO_NETX90_BREAKPOINTS_LIMIT = 220;
    public static final int INFO_DETECT_DEVICE_INTERFACE = 225;

    public static final int ERR_FLASHER_NOT_INSTALLED = 230;
    public static final int ERR_JLINK_NOT_INSTALLED = 235;
}
