package com.zalsania.netx.tools.flasher.model;

/**
 * A netX device type offered in the flasher wizard and as WFP target; equal by id.
 */
public class DeviceType {

    private final int id;
    private final String displayName;

    public DeviceType(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the id alone, matching hashCode. The display name is not compared, and
        // null is never equal.
        return obj instanceof DeviceType && ((DeviceType) obj).id == id;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
