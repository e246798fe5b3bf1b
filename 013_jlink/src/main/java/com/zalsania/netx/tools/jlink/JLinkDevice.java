package com.zalsania.netx.tools.jlink;

/**
 * Represents the device specific data structure.
 *
 */
public class JLinkDevice {

    /**
     * All fields are filled from devices.json by JLinkPlugin.loadConfig; no value is checked, so
     * any of them may be null.
     */
    private final String id;
    private final String name;
    private final String device;

    private final String chipType;

    /**
     * Plain value holder; nothing here enforces uniqueness of id, that is left to the lookup order
     * in JLinkPlugin.
     */
    public JLinkDevice(String id, String name, String device, String chipType) {
        this.id = id;
        this.name = name;
        this.device = device;
        this.chipType = chipType;
    }

    /**
     * Device identifier
     * e.g. netX10, netX52, ...
     */
    public String getId() {
        return id;
    }

    /**
     * Device name
     * e.g netX 10, ...
     */
    public String getName() {
        return name;
    }

    /**
     * Unique part number
     * e.g. contains identifier: NXHX10, NXHX52, ..
     */
    public String getDevice() {
        return device;
    }

    /**
     * NetX
     * Chip type identifications.
     */
    public String getChipType() {
        return chipType;
    }
}
