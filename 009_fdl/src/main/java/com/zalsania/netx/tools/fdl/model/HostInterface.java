package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;

/**
 * Host interfaces accepted by netIOL/FDL
 */
public enum HostInterface implements DataTypeEnum.EnumValue
{
    /** Try to detect hardware settings. */
    AUTODETECT(0),
    
    /** Host interface is PCI (slot). */
    PCI(1),
    
    /** Host interface is dual port memory. */
    DPM(2),
    
    /** Host interface is ISA (slot). */
    ISA(3);
    
    /**
     * Numeric value of the host interface.
     */
    private final long value;
    
    /**
     * Constructor for host interface.
     * 
     * @param val value of the interface type. 
     */
    HostInterface(long val)
    {
        // Store value of host interface.
        this.value = val;
    }
    
    /**
     * Retrieve the name of the host interface, which is also the literal.
     * @return name and literal string of the host interface.
     */
    @Override
    public String getName()
    {
        // Return literal of host interface.
        return name();
    }
    
    /**
     * Retrieve the value of the host interface.
     * @return value of the host interface.
     */
    @Override
    public long getValue()
    {
        // Return value of enumeration value.
        return this.value;
    }
}
