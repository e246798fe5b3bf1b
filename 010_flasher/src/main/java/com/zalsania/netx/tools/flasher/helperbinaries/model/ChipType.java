package com.zalsania.netx.tools.flasher.helperbinaries.model;

/**
 * Chip type of a helper binaries collection; the value is the name of the collection's subfolder.
 */
public enum ChipType {
    NETX90("netx90");

    private final String value;

    ChipType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A value that matches no constant gives null; this includes null itself. The comparison is
     * case-sensitive.
     */
    public static ChipType getByValue(String value) {
        for (ChipType chipType : values()) {
            if (chipType.value.equals(value)) {
                return chipType;
            }
        }
        return null;
    }
}
