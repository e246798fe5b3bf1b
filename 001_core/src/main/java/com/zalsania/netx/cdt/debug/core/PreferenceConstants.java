package com.zalsania.netx.cdt.debug.core;

/**
 * Keys for the debug preferences and launch settings. The values are persisted, so renaming one
 * breaks the stored settings.
 */
public class PreferenceConstants {

    /** ID of the debugging framework preference. */
    public static final String PREF_DEBUGGING_FRAMEWORK = "debuggingFramework";

    /** Constant for the debugging framework preference value for DSF. */
    public static final String PREF_USE_DSF_FRAMEWORK = "DSF";

    /** Constant for the debugging framework preference value for Legacy/CDI. */
    public static final String PREF_USE_LEGACY_FRAMEWORK = "CDI";

    /** ID of the start OpenOCD preference. */
    public static final String PREF_START_OPENOCD = "START_OPENOCD";

    /** ID of the debug mode string. */
    public static final String PREF_MODE = "MODE";

    /** If enabled an image gets loaded on debug session start. */
    public static final String PREF_LOAD_IMAGE = "LOAD_IMAGE";

    /** Debug executable. */
    public static final String PREF_DEBUG_EXECUTABLE = "DEBUG_EXECUTABLE";

    /** Flag that indicates the auto flasher shall be enabled. */
    public static final String PREF_AUTO_FLASHER_ENABLE = "AUTO_FLASHER_ENABLE";

    /** If enabled the Vector Table Offset (VTOR) must be set on debug session start. */
    public static final String PREF_VTOR_AT_ENABLE = "VTOR_AT_ENABLE";

    /** Symbol of the Vector Table Offset. */
    public static final String PREF_VTOR_AT_SYMBOL = "VTOR_AT_SYMBOL";

    /** If enabled a breakpoint may be set on debug session start. */
    public static final String PREF_BREAKPOINT_AT_ENABLE = "BREAKPOINT_AT_ENABLE";

    /** A symbol or function where to set the breakpoint. */
    public static final String PREF_BREAKPOINT_AT_SYMBOL = "BREAKPOINT_AT_SYMBOL";

    /** If enabled run commands are executed. */
    public static final String PREF_RUN_COMMANDS_ENABLE = "RUN_COMMANDS_ENABLE";

    /** The additional run commands. */
    public static final String PREF_RUN_COMMANDS = "RUN_COMMANDS";

    /** If enabled the debug session is started in running state. */
    public static final String PREF_RESUME_ENABLE = "RESUME_ENABLE";

    /** If enabled always an image is loaded on debug session start. */
    public static final String PREF_ALWAYS_FLASH_ENABLE = "ALWAYS_FLASH_ENABLE";

    /** If enabled the HWC gets validated. */
    public static final String PREF_VALIDATE_HWC_ENABLE = "VALIDATE_HWC_ENABLE";

    /** Stores whether the breakpoint type info was already shown. */
    public static final String PREF_INFO_BREAKPOINTS_TYPE_SHOWN = "INFO_BREAKPOINTS_TYPE_SHOWN";

    /** Start GDB server. */
    public static final String PREF_START_GDB_SERVER = "START_GDB_SERVER";

    /** Remote GDB backend. */
    public static final String PREF_GDB_BACKEND = "GDB_BACKEND";

    /** GDB remote target address. */
    public static final String PREF_REMOTE_TARGET_ADDRESS = "REMOTE_TARGET_ADDRESS";

    /** GDB remote target port. */
    public static final String PREF_REMOTE_TARGET_PORT = "REMOTE_TARGET_PORT";

    /** Enable/Disable "Live Expressions". */
    public static final String PREF_ENABLE_LIVE_EXPRESSIONS = "ENABLE_LIVE_EXPRESSIONS";

    /** Target board. */
    public static final String PREF_TARGET_BOARD = "TARGET_BOARD";

    /** Debug adapter to communicate with the target. */
    public static final String PREF_DEBUG_ADAPTER = "DEBUG_ADAPTER";

    /** JTAG speed to use. */
    public static final String PREF_JTAG_SPEED = "JTAG_SPEED";

    /** A config script to be used for the debug configuration. */
    public static final String PREF_CONFIG_SCRIPT = "CONFIG_SCRIPT";

    /* #===============# J-Link Settings #===============# */

    private static final String JLINK_PREFIX = "JLINK_SETTING_";

    /**
     * Holds the J-Link connection mode: automatic USB, USB by serial number, or TCP/IP.
     */
    public static final String PREF_JLINK_TARGET_CONNECTION = JLINK_PREFIX + "TARGET_CONNECTION";

    /**
     * Serial number used only when the connection is USB by serial number.
     */
    public static final String PREF_JLINK_TARGET_CONNECTION_USB_SN = JLINK_PREFIX + "TARGET_CONNECTION_USB_SN";

    /**
     * Address used only when the connection is TCP/IP.
     */
    public static final String PREF_JLINK_TARGET_CONNECTION_TCP_IP = JLINK_PREFIX + "TARGET_CONNECTION_TCP_IP";

    /**
     * The J-Link device name passed with -Device.
     */
    public static final String PREF_JLINK_TARGET_DEVICE = JLINK_PREFIX + "TARGET_DEVICE";

    /**
     * Interface name passed with -If; when it is JTAG, -JTAGConf is added as well.
     */
    public static final String PREF_JLINK_TARGET_INTERFACE = JLINK_PREFIX + "TARGET_INTERFACE";

    /**
     * Speed mode: automatic, adaptive or fixed.
     */
    public static final String PREF_JLINK_TARGET_SPEED_SETTING = JLINK_PREFIX + "TARGET_SPEED_SETTING";

    /**
     * Speed value passed with -Speed, read only when the speed mode is fixed.
     */
    public static final String PREF_JLINK_TARGET_SPEED = JLINK_PREFIX + "TARGET_SPEED";

    /**
     * Whether breakpoints in flash are allowed with J-Link.
     */
    public static final String PREF_JLINK_ENABLE_FLASH_BREAKPOINTS = JLINK_PREFIX + "ENABLE_FLASH_BREAKPOINTS";

    /**
     * Path of a J-Link script file.
     */
    public static final String PREF_JLINK_SCRIPT_FILE = JLINK_PREFIX + "SCRIPT_FILE";

}
