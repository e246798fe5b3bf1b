/*
 * An immutable pair of interface name and interface type. Two instances are equal only when both
 * strings match, the hash is built from the same two fields, and only the name is shown as text.
 */
package com.zalsania.netx.tools.flasher.model;

import java.util.Objects;

/**
 * An interface a netX is reached through, as listed by the flasher (e.g. name
 * "romloader_uart_ttyUSB0", type "romloader_uart").
 */
public class DeviceInterface {

    private final String name;
    private final String type;

    public DeviceInterface(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing classes rather than using instanceof keeps a subclass instance from equalling
        // a base instance.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DeviceInterface other = (DeviceInterface) obj;
        return Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    @Override
    public String toString() {
        return name;
    }
}
