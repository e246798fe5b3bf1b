/*
 * Describes an unsigned integer type of 8, 16 or 32 bits, whose default value is zero written as
 * fixed-width hex.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.HashMap;
import java.util.Map;

public class DataTypeUnsigned extends DataType {

    private static final Map<Integer, DataType.Type> UNSIGNED_TYPES = new HashMap<>();
    static {
        UNSIGNED_TYPES.put(8, DataType.Type.UINT8);
        UNSIGNED_TYPES.put(16, DataType.Type.UINT16);
        UNSIGNED_TYPES.put(32, DataType.Type.UINT32);
    }

    private final int size;

    public DataTypeUnsigned(int size) {
        // Use built-in for predefined sizes, otherwise throw exception
        super(getUnsignedType(size));
        this.size = size;
    }

    /**
     * Runs as the superclass constructor argument, so a size such as 24 or 64 throws before any
     * field is set.
     */
    private static DataType.Type getUnsignedType(int size) {
        if (!UNSIGNED_TYPES.containsKey(size)) {
            throw new IllegalArgumentException("Unsigned size not supported: " + size);
        }

        return UNSIGNED_TYPES.get(size);
    }

    @Override
    public String getDefaultValue() {
        // Two hex digits per byte: 16 bits gives the format "0x%04X" and the value "0x0000".
        String hexFormat = "0x%0" + getByteSize() * 2 + "X";
        String zero = String.format(hexFormat, 0);
        return zero;
    }

    public int getBitSize() {
        return size;
    }

    public int getByteSize() {
        return size / 8;
    }
}
