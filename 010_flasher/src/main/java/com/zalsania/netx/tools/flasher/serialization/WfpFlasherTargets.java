package com.zalsania.netx.tools.flasher.serialization;

import com.zalsania.netx.tools.flasher.model.DeviceType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains supported targets for serialization/deserialization.
 */
public final class WfpFlasherTargets {

    /**
     * Maximum amount of supported netX devices.
     */
    public static final int MAX_NETX_DEVICES;

    /**
     * Maps all supported WFP targets to netX types.
     */
    protected static final Map<String, DeviceType> WFP_TARGET_TO_NETX_TYPE_MAP = new LinkedHashMap<>();

    /**
     * Maps all supported netX types to WFP targets.
     */
    protected static final Map<DeviceType, String> NETX_TYPE_TO_WFP_TARGET_MAP = new LinkedHashMap<>();

    /**
     * Maps all supported Flasher netX buses to WFP file buses.
     */
    protected static final Map<Integer, String> NETX_FLASHER_BUS_TO_WFP_BUS_MAP = new HashMap<>();

    static {
        // Numbers are device type IDs passed to DeviceType as given.
        final DeviceType netX10 = new DeviceType(0x05, "netX 10");
        final DeviceType netX50 = new DeviceType(0x03, "netX 50");
        final DeviceType netX90 = new DeviceType(0x0E, "netX 90");
        final DeviceType netX56 = new DeviceType(0x06, "netX 51/52");
        final DeviceType netX500 = new DeviceType(0x01, "netX 500");
        final DeviceType netX4000 = new DeviceType(0x0B, "netX 4000");

        // LinkedHashMap keeps this order, which is the order of getSupportedDeviceTypes.
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX10", netX10);
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX50", netX50);
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX90", netX90);
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX56", netX56);
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX500", netX500);
        WFP_TARGET_TO_NETX_TYPE_MAP.put("NETX4000", netX4000);

        // Reverse map relies on DeviceType equality and hashing to find entries.
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX10, "NETX10");
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX50, "NETX50");
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX90, "NETX90");
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX56, "NETX56");
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX500, "NETX500");
        NETX_TYPE_TO_WFP_TARGET_MAP.put(netX4000, "NETX4000");

        // Six entries give 6; keeps the array size in line with the map.
        MAX_NETX_DEVICES = NETX_TYPE_TO_WFP_TARGET_MAP.keySet().size();

        // Bus IDs 0 to 2; any other ID is unsupported.
        NETX_FLASHER_BUS_TO_WFP_BUS_MAP.put(0, "Parflash");
        NETX_FLASHER_BUS_TO_WFP_BUS_MAP.put(1, "Spi");
        NETX_FLASHER_BUS_TO_WFP_BUS_MAP.put(2, "IFlash");
    }

    /**
     * Maps a flash bus ID to the WFP file bus name. Throws exception if missing.
     *
     * @param busId Bus ID to query.
     * @return WFP bus name.
     */
    public String getFlashBusIdFromWfpFlashBusName(int busId) {
        // The method name reads in reverse: it maps an ID to a name. Unknown IDs throw with an
        // empty message.
        if (!NETX_FLASHER_BUS_TO_WFP_BUS_MAP.containsKey(busId)) {
            throw new RuntimeException("");
        }

        return NETX_FLASHER_BUS_TO_WFP_BUS_MAP.get(busId);
    }

    /**
     * Get all supported device types.
     *
     * @return array of available device types.
     */
    public DeviceType[] getSupportedDeviceTypes() {
        return NETX_TYPE_TO_WFP_TARGET_MAP.keySet().toArray(new DeviceType[MAX_NETX_DEVICES]);
    }

    /**
     * Checks if bus is supported.
     *
     * @param busId Bus ID to query.
     * @return True if bus is supported.
     */
    public boolean isBusSupported(int busId) {
        return NETX_FLASHER_BUS_TO_WFP_BUS_MAP.containsKey(busId);
    }
}
