/*
 * User-facing texts that explain protection options, kept as interface constants, which are
 * implicitly public static final.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

@SuppressWarnings("javadoc")
public interface ProtectionOptionsMessages {

    /**
     * These three texts describe, in order, the disabled, development and authenticate levels of
     * SecurityLevel.
     */
    String SECURITY_LEVEL_DISABLED = "Open system (this is the default configuration for new chips)";
    String SECURITY_LEVEL_DEVELOPMENT = "Security settings can be updated without a signed certificate (recommended for development)";
    String SECURITY_LEVEL_AUTHENTICATE = "Security settings can only be updated with a signed certificate (requires the use of the private master key)";

    String SECURE_BOOT_DEBUG_INTERFACE_WARNING = "Debug interface will be enabled only when the signed firmware is successfully executed";

    /**
     * The two immutable-level texts differ only in whether updates remain possible through root
     * keys.
     */
    String SECURITY_LEVEL_IMMUTABLE_ROOTKEYS_ENABLED = "Security settings cannot be updated/restored without the use of the Acme root keys";
    String SECURITY_LEVEL_IMMUTABLE_ROOTKEYS_DISABLED = "Security settings cannot be updated/restored";

    String ROOTKEYS_DISABLED = "Acme cannot restore the device security settings in case it was accidentally locked";

    String CONSOLE_MODE_DEBUG_DISABLED = "Security settings cannot be updated without additional support by the firmware";
}
