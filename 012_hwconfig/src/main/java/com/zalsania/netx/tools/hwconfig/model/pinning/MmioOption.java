/*
 * Describes one routable function by id, name and signal; equality, hashing and the text form all
 * depend on the id alone.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Objects;

/**
 * A function that can be routed to a pin that carries an MMIO signal.
 */
public class MmioOption {

    private String id;
    private String name;
    private Signal signal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Signal getSignal() {
        return signal;
    }

    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    @Override
    public boolean equals(Object obj) {
        // Name and signal are ignored, two options with null ids are equal, and because of
        // instanceof a subclass instance can equal a base instance.
        return obj instanceof MmioOption && Objects.equals(id, ((MmioOption) obj).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Returns the raw id, which may be null.
        return id;
    }
}
