package com.zalsania.netx.tools.flasher.model;

/**
 * A chip type as defined in flasher.xml (id, name, display name). Instances are created once per
 * model, so identity is equality.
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
    public String toString() {
        return displayName;
    }
}
