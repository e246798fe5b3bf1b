package com.zalsania.netx.tools.flasher.helperbinaries.model;

import java.util.Objects;

/**
 * A named collection of helper binaries: a folder holding a subfolder per chip type. Equal by
 * location and chip type, so a renamed collection is still found.
 */
public class HelperBinaries {

    /**
     * The name is not final and is left out of equals and hashCode, so renaming keeps the object
     * where it is in a hash set.
     */
    private String name;
    private final String location;
    private final ChipType chipType;

    public HelperBinaries(String name, String location, ChipType chipType) {
        this.name = name;
        this.location = location;
        this.chipType = chipType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public ChipType getChipType() {
        return chipType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, chipType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HelperBinaries))
            return false;
        HelperBinaries other = (HelperBinaries) obj;
        return Objects.equals(location, other.location) && chipType == other.chipType;
    }

    @Override
    public String toString() {
        // This shows the name only, which may differ between two collections that are equal.
        return name;
    }
}
