/*
 * Combines a pull direction with an enabled flag into one constant, plus N_A with neither.
 * Constants can be looked up from a pull type and flag or from a short text code. Each constant
 * maps back to itself through get(getPullType(), getPullEnable()). Both disabled constants share
 * the display name "disabled", so only the pull type tells them apart.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

public enum InternalResistor {

    N_A                     ("-",           null,               null),
    PULL_UP_ENABLED         ("pull-up",     PullType.PULL_UP,   true),
    PULL_UP_DISABLED        ("disabled",    PullType.PULL_UP,   false),
    PULL_DOWN_ENABLED       ("pull-down",   PullType.PULL_DOWN, true),
    PULL_DOWN_DISABLED      ("disabled",    PullType.PULL_DOWN, false);

    private final String displayName;
    private final PullType pullType;
    /**
     * Null only for N_A, together with its null pull type.
     */
    private final Boolean pullEnable;

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    // CTOR
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    InternalResistor(String displayName, PullType pullType, Boolean pullEnable) {
        this.displayName = displayName;
        this.pullType = pullType;
        this.pullEnable = pullEnable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PullType getPullType() {
        return pullType;
    }

    public Boolean getPullEnable() {
        return pullEnable;
    }

    public static InternalResistor get(PullType pullType, Boolean pullEnable) {
        // A null pull type gives N_A without reading the flag; for PULL_UP or PULL_DOWN the flag
        // is unboxed, so a null flag throws NullPointerException.
        if (pullType == PullType.PULL_UP) {
            return pullEnable ? PULL_UP_ENABLED : PULL_UP_DISABLED;
        }
        else if (pullType == PullType.PULL_DOWN) {
            return pullEnable ? PULL_DOWN_ENABLED : PULL_DOWN_DISABLED;
        }
        else {
            return N_A;
        }
    }

    public static InternalResistor get(String internalResistor) {
        // Codes are direction then state, lower case and comma-separated with no spaces, e.g.
        // "pd,disabled"; any other text gives N_A and null throws.
        switch (internalResistor) {
            case "pu,enabled":
                return PULL_UP_ENABLED;

            case "pu,disabled":
                return PULL_UP_DISABLED;

            case "pd,enabled":
                return PULL_DOWN_ENABLED;

            case "pd,disabled":
                return PULL_DOWN_DISABLED;

            default:
                return N_A;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    // NESTED CLASSES
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    public enum PullType {
        PULL_UP,
        PULL_DOWN
    }

}
