/*
 * Pairs a detected flash chip's name, JEDEC id and size with the interface it sits on. Equality,
 * hash and display all come from that interface alone: two instances on the same bus, unit and
 * chip select are equal whatever their name, id or size. The hash uses the interface's display
 * name, and toString shows that same name.
 */
package com.zalsania.netx.tools.flasher.model;

public class FlashDevice {

    private final FlashInterface flashInterface;
    private final String name;
    private final String jedecId;
    private final long size;

    public FlashDevice(FlashInterface flashInterface, String name, String jedecId, long size) {
        this.flashInterface = flashInterface;
        this.name = name;
        this.jedecId = jedecId;
        this.size = size;
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    public String getName() {
        return name;
    }

    public String getJedecId() {
        return jedecId;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        FlashDevice other = (FlashDevice) obj;
        return flashInterface.equals(other.flashInterface);
    }

    @Override
    public int hashCode() {
        return flashInterface.getDisplayName().hashCode();
    }

    @Override
    public String toString() {
        return flashInterface.getDisplayName();
    }
}
