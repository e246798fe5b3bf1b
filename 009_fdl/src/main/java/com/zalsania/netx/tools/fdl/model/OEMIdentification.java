package com.zalsania.netx.tools.fdl.model;

/**
 * Combinable enumeration for valid OEM identification flags.
 */
public enum OEMIdentification
{
    /** Information of serial number is valid. */
    FLAG_SERIALNUMBER_VALID (0x00000001),
    
    /** Information of order number is valid. */
    FLAG_ORDERNUMBER_VALID (0x00000002),
    
    /** Information of hardware revision is valid. */
    FLAG_HARDWAREREVISION_VALID (0x00000004),
    
    /** Information of production date is valid. */
    FLAG_PRODUCTIONDATA_VALID (0x00000008);
    
    /**
     * Value of enumeration value.
     */
    private final long value;
    
    /**
     * Constructor for valid OEM identification flags.
     * 
     * @param val value of the valid OEM identification flag value. 
     */
    OEMIdentification(long val)
    {
        // Store value of flag.
        this.value = val;
    }
    
    /**
     * Retrieve the value of the valid OEM identification flag.
     * @return value of the valid OEM identification flag.
     */
    public long getValue()
    {
        // Return value of enumeration value.
        return this.value;
    }
}
