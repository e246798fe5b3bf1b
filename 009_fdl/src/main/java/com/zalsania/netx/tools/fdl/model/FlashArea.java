package com.zalsania.netx.tools.fdl.model;

import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Wrapper for observable FLASH area model object.
 */
public class FlashArea
{
    /**
     * Observable name of FLASH area.
     */
    private IObservableValue<String> name;
    
    /**
     * Observable content type of FLASH area.
     */
    private IObservableValue<Long> contentType;
    
    /**
     * Observable chip number of FLASH area.
     */
    private IObservableValue<Long> chipNumber;
    
    /**
     * Observable start address of FLASH area.
     */
    private IObservableValue<Long> startAddress;
    
    /**
     * Observable size of FLASH area.
     */
    private IObservableValue<Long> size;
    
    /**
     * Observable access type of FLASH area.
     */
    private IObservableValue<Long> accessType;
    
    /**
     * Constructor of FlashArea class.
     * @param name observable name of FLASH area.
     * @param contentType observable content type of FLASH area.
     * @param chipNumber observable chip number of FLASH area.
     * @param startAddress observable start address of FLASH area.
     * @param size observable size of FLASH area.
     * @param accessType observable access type of FLASH area.
     */
    public FlashArea(IObservableValue<String> name, IObservableValue<Long> contentType, IObservableValue<Long> chipNumber, IObservableValue<Long> startAddress, IObservableValue<Long> size, IObservableValue<Long> accessType)
    {
        // Save reference to FLASH area.
        this.name = name;
        // The wrapper keeps references, not copies, so every setter writes straight into the
        // caller's observables and every getter reads their current value.
        this.contentType = contentType;
        // Getters unbox these values, so each observable must hold a non-null value before any
        // getter or isUndefined is called.
        this.chipNumber = chipNumber;
        // Start address and size are plain longs here; no range or overlap check is made against
        // the chip they belong to.
        this.startAddress = startAddress;
        // Size is stored as given; zero is one of the markers that isUndefined treats as an empty
        // entry.
        this.size = size;
        // The access type is kept as its raw number and mapped through
        // FlashAreaAccessType.fromValue on every read.
        this.accessType = accessType;
    }
    
    /**
     * Returns the name of the FLASH area.
     * @return name of FLASH area.
     */
    public String getName()
    {
        // Return FLASH area name.
        return this.name.getValue();
    }
    
    /**
     * Returns the content type of the FLASH area.
     * @return content type of FLASH area.
     */
    public FlashAreaContentType getContentType()
    {
        // Return FLASH area content type.
        return FlashAreaContentType.fromValue((long) this.contentType.getValue());
    }
    
    /**
     * Returns the chip number of the FLASH area.
     * @return chip number of FLASH area.
     */
    public long getChipNumber()
    {
        // Return FLASH area chip number.
        return (long) this.chipNumber.getValue();
    }
    
    /**
     * Returns the start address of the FLASH area.
     * @return start address of FLASH area.
     */
    public long getStartAddress()
    {
        // Return FLASH area start address.
        return (long) this.startAddress.getValue();
    }
    
    /**
     * Returns the size of the FLASH area.
     * @return size of FLASH area.
     */
    public long getSize()
    {
        // Return FLASH area size.
        return (long) this.size.getValue();
    }
    
    /**
     * Returns the access type of the FLASH area.
     * @return access type of FLASH area.
     */
    public FlashAreaAccessType getAccessType()
    {
        // Return FLASH area access type.
        return FlashAreaAccessType.fromValue((long) this.accessType.getValue());
    }
    
    /**
     * Sets the name of the FLASH area.
     * @param name of FLASH area.
     */
    public void setName(String name)
    {
        // Set FLASH area name.
        this.name.setValue(name);
    }
    
    /**
     * Sets the content type of the FLASH area.
     * @param contentType of FLASH area.
     */
    public void setContentType(FlashAreaContentType contentType)
    {
        // Set FLASH area content type.
        this.contentType.setValue(contentType.getValue());
    }
    
    /**
     * Sets the chip number of the FLASH area.
     * @param chipNumber of FLASH area.
     */
    public void setChipNumber(long chipNumber)
    {
        // Set FLASH area chip number.
        this.chipNumber.setValue(chipNumber);
    }
    
    /**
     * Sets the start address of the FLASH area.
     * @param startAddress of FLASH area.
     */
    public void setStartAddress(long startAddress)
    {
        // Set FLASH area start address.
        this.startAddress.setValue(startAddress);
    }
    
    /**
     * Sets the size of the FLASH area.
     * @param size of FLASH area.
     */
    public void setSize(long size)
    {
        // Set FLASH area size.
        this.size.setValue(size);
    }
    
    /**
     * Sets the access type of the FLASH area.
     * @param accessType of FLASH area.
     */
    public void setAccessType(FlashAreaAccessType accessType)
    {
        // Set FLASH area access type.
        this.accessType.setValue(accessType.getValue());
    }

    /**
     * Retrieves if the entry was constructed with undefined values.
     * @return if entry was constructed with undefined values.
     */
    public boolean isUndefined()
    {
        // Check if element was constructed with undefined values.
        if (getName().isEmpty() && (getContentType() == FlashAreaContentType.UNDEFINED) && (getChipNumber() == 0) && (getStartAddress() == 0) && (getSize() == 0) && (getAccessType() == FlashAreaAccessType.O_RDONLY))
            return true;
        else
            return false;
    }
    
    /**
     * Adds listeners to FLASH area fields.
     * @param listener to listen to flash value changes.
     */
    public void addChangeListener(IChangeListener listener)
    {
        // Add listener to FLASH area fields.
        this.name.addChangeListener(listener);
        // The same listener is added to all six fields, so it fires once per changed field, and it
        // cannot tell from this class which field changed.
        this.contentType.addChangeListener(listener);
        // Adding the same listener twice means removeChangeListener must also be called twice to
        // detach it fully.
        this.chipNumber.addChangeListener(listener);
        // Fields are registered in constructor order; the order matters only when matched against
        // the removal sequence below.
        this.startAddress.addChangeListener(listener);
        // Any field left unregistered here would let that field change without the listener
        // knowing.
        this.size.addChangeListener(listener);
        // The access type is registered last; removeChangeListener detaches the fields in the same
        // order.
        this.accessType.addChangeListener(listener);
    }
    
    /**
     * Removes listeners from FLASH area fields.
     * @param listener listen to flash value changes.
     */
    public void removeChangeListener(IChangeListener listener)
    {
        // Remove listener from FLASH area fields.
        this.name.removeChangeListener(listener);
        // Removal mirrors addChangeListener field by field, so both methods must list the same six
        // observables.
        this.contentType.removeChangeListener(listener);
        // A listener that was never added is passed to each observable as is; this class keeps no
        // record of which listeners it holds.
        this.chipNumber.removeChangeListener(listener);
        // The fields are detached one by one, so a listener still receives events from fields not
        // yet removed.
        this.startAddress.removeChangeListener(listener);
        // Any field dropped from this list would keep notifying a listener the caller believes is
        // gone.
        this.size.removeChangeListener(listener);
        // The access type is detached last, in the same order addChangeListener attached it.
        this.accessType.removeChangeListener(listener);
    }
    
    /**
     * String representation of FLASH area.
     * @return string representation of FLASH area.
     */
    @Override
    public String toString()
    {
        // Return string object.
        return String.format("%s (%s)", this.name, this.contentType);
    }
}
