package com.zalsania.netx.tools.flasher.model;

/**
 * A chip type as defined in flasher.xml (id, name, display name); equal by id, so the chip types of
 * two models loaded from the same flasher.xml are equal.
 */
public class ChipType {

    private final int id;
    private final String name;
    private final String displayName;

    public ChipType(int id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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
        // Only the id is compared, matching hashCode; name and display name are ignored. A null
        // argument gives false.
        return obj instanceof ChipType && ((ChipType) obj).id == id;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
