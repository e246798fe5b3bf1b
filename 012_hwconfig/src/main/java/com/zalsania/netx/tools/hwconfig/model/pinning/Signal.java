package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Objects;

/**
 * A signal by its id. The signals of the MMIO peripheral (ids "mmio0", "mmio1", ...) route any
 * MMIO function to their pin, so a pin carrying one of them gets an MMIO selection.
 */
public class Signal {

    private static final String MMIO_PREFIX = "mmio";

    private final String id;

    public Signal(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isMmio() {
        // Case-insensitive prefix test: MMIO3 counts too, and a null id is never MMIO.
        return id != null && id.toLowerCase().startsWith(MMIO_PREFIX);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Signal && Objects.equals(id, ((Signal) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
