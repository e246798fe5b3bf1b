package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;

/**
 * Enumeration for flash area access types.
 */
public enum FlashAreaAccessType implements DataTypeEnum.EnumValue
{
    /** Area is read-only. */
    O_RDONLY(0, "Read-only"),
    
    /** Area is read-write. */
    O_RDWR(2, "Read-write");
    
    /**
     * Value of enumeration value.
     */
    private final long value;
    
    /**
     * Name of the enumeration value.
     */
    private final String name;
    
    /**
     * Constructor for flash area access type enumeration.
     * 
     * @param val value of the flash area access type enumeration value. 
     * @param name readable name of the flash area access type.
     */
    FlashAreaAccessType(long val, String name)
    {
        // The number is what FlashArea stores and what fromValue matches; 0 is read-only and 2 is
        // read-write, with no entry for 1.
        this.value = val;
        // The readable text is kept apart from the constant name, so getName returns this text,
        // for example "Read-write", and not "O_RDWR".
        this.name = name;
    }
    
    /**
     * Retrieve the value of the flash area access type.
     * @return value of the flash area access type.
     */
    @Override
    public long getValue()
    {
        // Return value of enumeration value.
        return this.value;
    }
    
    /**
     * Retrieve the name of the flash area access type.
     * @return name of the flash area access type.
     */
    @Override
    public String getName()
    {
        // Return name of enumeration value.
        return this.name;
    }
    
    /**
     * Returns flash area access type based on value.
     * @param val value of access type.
     * @return flash area access type object or null.
     */
    public static FlashAreaAccessType fromValue(long val)
    {
        // Search flash area access type enumeration.
        for (FlashAreaAccessType item : values())
        {
            // Check if current item has the requested value.
            if (item.getValue() == val)
                return item;
        }
        // Item not found in list.
        return null;
    }
}
