package com.zalsania.netx.tools.fdl.model;

import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Wrapper for observable FLASH chip model object.
 */
public class FlashChip
{
    /**
     * Observable FLASH chip number.
     */
    private IObservableValue<Long> chipNumber;
    
    /**
     * Observable FLASH chip name.
     */
    private IObservableValue<String> flashName;
    
    /**
     * Observable FLASH chip block size.
     */
    private IObservableValue<Long> blockSize;
    
    /**
     * Observable FLASH chip size.
     */
    private IObservableValue<Long> flashSize;
    
    /**
     * Observable FLASH chip maximum endurance cycles.
     */
    private IObservableValue<Long> maxEnduranceCycles;
    
    /**
     * Constructor of FlashChip class.
     * @param chipNumber observable chip number of FLASH chip.
     * @param flashName observable name of FLASH chip.
     * @param blockSize observable block size of FLASH chip.
     * @param flashSize observable flash size of FLASH chip.
     * @param maxEnduranceCycles observable maximum endurance cycles of FLASH chip.
     */
    public FlashChip(IObservableValue<Long> chipNumber, IObservableValue<String> flashName, IObservableValue<Long> blockSize, IObservableValue<Long> flashSize, IObservableValue<Long> maxEnduranceCycles)
    {
        // Save reference to FLASH chips.
        this.chipNumber = chipNumber;
        // As in FlashArea, these are shared references, so writes through this wrapper show up in
        // every other binding to the same observables.
        this.flashName = flashName;
        // The getters unbox these values, so a null value in any observable makes its getter
        // throw.
        this.blockSize = blockSize;
        // The flash size is stored independently of the block size; nothing here checks that it is
        // a multiple of the block size.
        this.flashSize = flashSize;
        // A value of zero here, together with zeros and an empty name elsewhere, makes isUndefined
        // return true.
        this.maxEnduranceCycles = maxEnduranceCycles;
    }
    
    /**
     * Returns the chip number of the FLASH chip.
     * @return chip number of the FLASH chip.
     */
    public long getChipNumber()
    {
        // Return FLASH chip number.
        return (long) this.chipNumber.getValue();
    }
    
    /**
     * Returns the name of the FLASH chip.
     * @return name of the FLASH chip.
     */
    public String getFlashName()
    {
        // Return FLASH chip name.
        return this.flashName.getValue();
    }
    
    /**
     * Returns block size of the FLASH chip.
     * @return block size of the FLASH chip.
     */
    public long getBlockSize()
    {
        // Return FLASH chip block size.
        return (long) this.blockSize.getValue();
    }
    
    /**
     * Returns flash size of the FLASH chip.
     * @return flash size of the FLASH chip.
     */
    public long getFlashSize()
    {
        // Return FLASH chip flash size.
        return (long) this.flashSize.getValue();
    }
    
    /**
     * Returns maximum endurance cycles of the FLASH chip.
     * @return maximum endurance cycles of the FLASH chip.
     */
    public long getMaxEnduranceCycles()
    {
        // Return FLASH chip maximum endurance cycles.
        return (long) this.maxEnduranceCycles.getValue();
    }
    
    /**
     * Sets the chip number of the FLASH chip.
     * @param chipNumber of the FLASH chip.
     */
    public void setChipNumber(long chipNumber)
    {
        // Set FLASH chip number.
        this.chipNumber.setValue(chipNumber);
    }
    
    /**
     * Sets the name of the FLASH chip.
     * @param flashName name of the FLASH chip.
     */
    public void setFlashName(String flashName)
    {
        // Set FLASH chip name.
        this.flashName.setValue(flashName);
    }
    
    /**
     * Sets the block size of the FLASH chip.
     * @param blockSize of the FLASH chip.
     */
    public void setBlockSize(long blockSize)
    {
        // Set FLASH chip block size.
        this.blockSize.setValue(blockSize);
    }
    
    /**
     * Sets the flash size of the FLASH chip.
     * @param flashSize of the FLASH chip.
     */
    public void setFlashSize(long flashSize)
    {
        // Set FLASH chip flash size.
        this.flashSize.setValue(flashSize);
    }
    
    /**
     * Sets the maximum endurance cycles of the FLASH chip.
     * @param maxEnduranceCycles of the FLASH chip.
     */
    public void setMaxEnduranceCycles(long maxEnduranceCycles)
    {
        // Set FLASH maximum endurance cycles.
        this.maxEnduranceCycles.setValue(maxEnduranceCycles);
    }
    
    /**
     * Retrieves if the entry was constructed with undefined values.
     * @return if entry was constructed with undefined values.
     */
    public boolean isUndefined()
    {
        // Check if element was constructed with undefined values.
        if ((getChipNumber() == 0) && getFlashName().isEmpty() && (getBlockSize() == 0) && (getFlashSize() == 0) && (getMaxEnduranceCycles() == 0))
            return true;
        else
            return false;
    }
    
    /**
     * Add listener to observable FLASH chip values.
     * @param listener to detect changes of FLASH values.
     */
    public void addChangeListener(IChangeListener listener)
    {
        // Add listener to FLASH chip values.
        this.chipNumber.addChangeListener(listener);
        // One listener covers all five fields, so it is notified once per field that changes.
        this.flashName.addChangeListener(listener);
        // A listener added twice must be removed twice, because each observable keeps its own
        // listener list.
        this.blockSize.addChangeListener(listener);
        // The flash size is registered in the same order as in removeChangeListener, so the two
        // lists can be checked side by side.
        this.flashSize.addChangeListener(listener);
        // Maximum endurance cycles is the last field registered; removeChangeListener detaches it
        // last as well.
        this.maxEnduranceCycles.addChangeListener(listener);
    }
    
    /**
     * Remove listener from observable FLASH chip values.
     * @param listener to detect changes of FLASH values.
     */
    public void removeChangeListener(IChangeListener listener)
    {
        // Remove listener from FLASH chip values.
        this.chipNumber.removeChangeListener(listener);
        // Removal must list the same fields as addChangeListener, or the fields left out keep
        // notifying.
        this.flashName.removeChangeListener(listener);
        // This class keeps no record of its listeners; each remove is passed straight to the
        // observable.
        this.blockSize.removeChangeListener(listener);
        // The flash size is detached in the same position it was attached.
        this.flashSize.removeChangeListener(listener);
        // After this line the listener is detached from all five fields, provided it was added
        // only once.
        this.maxEnduranceCycles.removeChangeListener(listener);
    }
}
