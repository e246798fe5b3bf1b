package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;

/**
 * Enumeration for flash area content types.
 */
public enum FlashAreaContentType implements DataTypeEnum.EnumValue
{
    /** Area consists no useful data. */
    UNDEFINED(0x00, "Undefined"),
    
    /** Area is used as hardware configuration data section. */
    STGCID_HWCONFIG(0x01, "Hardware configuration"),
    
    /** Area is used as flash device label section. */
    STGCID_FDL(0x02, "Flash Device Label"),
    
    /** Area is used as working firmware section. */
    STGCID_FW(0x03, "Communication firmware"),
    
    /** Area is used as working firmware extension. */
    STGCID_FW_CONT(0x04, "Communication firmware extension"),
    
    /** Area contains remanent location data and is part of the firmware. */
    STGCID_CONFIG(0x05, "Firmware data area"),
    
    /** Area is used as persistent block data section within flash disk. */
    STGCID_REMANENT(0x06, "Remanent data area"),
    
    /** Area contains non-remanent collected protocol data and is part of the firmware. */
    STGCID_MANAGEMENT(0x07, "Management data area"),
    
    /** Area is used as working C application support section. */
    STGCID_APP_CONT(0x08, "Application firmware extension"),
    
    /** Area is used as maintenance firmware section. */
    STGCID_MFW(0x09, "Maintenance firmware"),
    
    /** Area is used as file system section. */
    STGCID_FILESYSTEM(0x0a, "HCC File system area"),
    
    /** Area is used as firmware update section. */
    STGCID_FWUPDATE(0x0b, "Firmware update area"),
    
    /** Area is used as maintenance hardware configuration section. */
    STGCID_MFW_HWCONFIG(0x0c, "Maintenance hardware configuration"),
    
    /** Area is used as application firmware section. */
    STGCID_APP(0x0d, "Application firmware");
    
    /**
     * Value of enumeration value.
     */
    private final long value;
    
    /**
     * Name of the enumeration value.
     */
    private final String name;
    
    /**
     * Constructor for content type enumeration.
     * 
     * @param val value of the content type enumeration value. 
     * @param name readable name of the content type.
     */
    FlashAreaContentType(long val, String name)
    {
        // fromValue returns the first constant with a matching number, so each number must stay
        // unique, and the numbers run 0x00 to 0x0d with no gaps.
        this.value = val;
        // The readable text shown to users, for example "Firmware data area" for 0x05; it is
        // separate from the constant name returned by name().
        this.name = name;
    }
    
    /**
     * Retrieve the value of the content type.
     * @return value of the content type.
     */
    @Override
    public long getValue()
    {
        // Return value of enumeration value.
        return this.value;
    }
    
    /**
     * Retrieve the name of the content type.
     * @return name of the content type.
     */
    @Override
    public String getName()
    {
        // Return name of enumeration value.
        return this.name;
    }
    
    /**
     * Returns content type based on value.
     * @param val value of content type.
     * @return content type object or null.
     */
    public static FlashAreaContentType fromValue(long val)
    {
        // Search content type enumeration.
        for (FlashAreaContentType item : values())
        {
            // Check if current item has the requested value.
            if (item.getValue() == val)
                return item;
        }
        // Item not found in list.
        return null;
    }
}
