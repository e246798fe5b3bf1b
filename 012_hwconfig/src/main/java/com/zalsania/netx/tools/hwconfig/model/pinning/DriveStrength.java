/*
 * Maps drive-strength text to constants: "low" and "high" match the display names of LOW and HIGH,
 * any other string, "-" included, gives N_A, and a null string makes the switch throw
 * NullPointerException.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

public enum DriveStrength {

    N_A    ("-"),
    LOW    ("low"),
    HIGH   ("high");

    private final String displayName;

    DriveStrength(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static DriveStrength get(String value) {
        switch (value) {
            case "low" :
                return LOW;

            case "high" :
                return HIGH;

            default :
                return N_A;
        }
    }
}
