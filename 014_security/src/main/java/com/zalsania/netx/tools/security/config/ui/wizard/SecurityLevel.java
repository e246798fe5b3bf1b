/*
 * Lists the four security levels, each with a numeric value, a short label and a multi-line
 * description, and maps numbers back to levels.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

@SuppressWarnings({ "javadoc" })
public enum SecurityLevel {

    // Values run from 1 for the most restrictive level to 4 for security disabled. They are
    // separate from ordinal(), so ordinal 0 has value 1, and reordering the constants leaves the
    // values unchanged.
    SECURITY_LEVEL_IMMUTABLE(
        1,
        "Security Level - Immutable",
        "- Secure console mode\n" +
            "- Only signed firmware can be executed (secure boot enabled)\n" +
            "- Only Acme can update the security settings via the Acme root keys"),

    SECURITY_LEVEL_AUTHENTICATE(
        2,
        "Security Level - Authenticate",
        "- Secure console mode\n" +
            "- Only signed firmware can be executed (secure boot enabled)\n" +
            "- Only authenticated parties can update the security settings"),

    SECURITY_LEVEL_DEVELOPMENT(
        3,
        "Security Level - Development",
        "- Secure console mode\n" +
            "- Only signed firmware can be executed (secure boot enabled)\n" +
            "- Anyone can update the security settings"),

    SECURITY_LEVEL_DISABLED(
        4,
        "Security Disabled",
        "- Standard console mode\n" +
            "- All firmware can be executed (secure boot disabled)\n" +
            "- Anyone can update the security settings");

    private final int value;
    private final String label;
    private final String description;

    private SecurityLevel(int value, String label, String description) {
        this.value = value;
        this.label = label;
        this.description = description;
    }

    // This is a linear scan over values(). Any number outside 1 to 4, such as 0 or 5, throws
    // IllegalArgumentException instead of returning null.
    public static SecurityLevel findByValue(int value) {
        for (SecurityLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        throw new IllegalArgumentException("Illegal security level value: " + value);
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
