/*
 * Models one flash endpoint of a chip. It has a fixed id, display name and bus, unit and
 * chip-select numbers, plus a changeable flash size, memory-mapped base address, FDL chip number
 * and visibility flag. Identity is the bus, unit and chip-select triple. inRangeOf and getOffset
 * define the half-open window [memoryAddress, memoryAddress + flashSize) and positions within it.
 * FlashArea and Device use these to translate offsets between interfaces.
 */
package com.zalsania.netx.tools.flasher.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The FlashInterface class is part of the model, that means it is not static but created
 * for every device by the model.
 */
public class FlashInterface {

    /**
     * Interface ids that serve as keys for Device.getFlashInterface, setFlashSize and
     * setFlashAreaParams.
     */
    public static final String PAR_FLASH_SRAMB = "PAR_FLASH_SRAMB";
    public static final String PAR_FLASH_EXTB = "PAR_FLASH_EXTB";
    public static final String PAR_FLASH_RAP_SRAMB = "PAR_FLASH_RAP_SRAMB";
    public static final String SPI_FLASH = "SPI_FLASH";
    public static final String SPI0_FLASH = "SPI0_FLASH";
    public static final String SPI1_FLASH = "SPI1_FLASH";
    public static final String SPI_XPIC3_FLASH = "SPI_XPIC3_FLASH";
    public static final String SQI_FLASH = "SQI_FLASH";
    public static final String SQI0_FLASH = "SQI0_FLASH";
    public static final String SQI1_FLASH = "SQI1_FLASH";
    public static final String INTFLASH0 = "INTFLASH0";
    public static final String INTFLASH1 = "INTFLASH1";
    public static final String INTFLASH01 = "INTFLASH01";
    public static final String INTFLASH2 = "INTFLASH2";
    public static final String INFO_PAGE0_CAL = "INFO_PAGE0_CAL";
    public static final String INFO_PAGE1_COM = "INFO_PAGE1_COM";
    public static final String INFO_PAGE2_APP = "INFO_PAGE2_APP";
    public static final String SDIO_FLASH = "SDIO_FLASH";

    private final String id;
    private final String displayName;

    private final int bus;
    private final int unit;
    private final int chipSelect;

    /**
     * Both start null; while either is null, the interface covers no address.
     */
    private Long flashSize;
    private Long memoryAddress;

    private Long fdlChipNumber;
    private boolean visible;

    FlashInterface(String id, String displayName, int bus, int unit, int chipSelect) {
        this.id = id;
        this.displayName = displayName;

        this.bus = bus;
        this.unit = unit;
        this.chipSelect = chipSelect;
    }

    /**
     * Copies every field, including the changeable ones, so a device can alter its copy without
     * touching the template kept by FlasherXml.
     */
    FlashInterface(FlashInterface other) {
        this.id = other.id;
        this.displayName = other.displayName;

        this.bus = other.bus;
        this.unit = other.unit;
        this.chipSelect = other.chipSelect;

        this.flashSize = other.flashSize;
        this.memoryAddress = other.memoryAddress;
        this.fdlChipNumber = other.fdlChipNumber;
        this.visible = other.visible;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getBus() {
        return bus;
    }

    public int getUnit() {
        return unit;
    }

    public int getChipSelect() {
        return chipSelect;
    }

    public Long getFlashSize() {
        return flashSize;
    }

    void setFlashSize(Long flashSize) {
        this.flashSize = flashSize;
    }

    public Long getMemoryAddress() {
        return memoryAddress;
    }

    void setMemoryAddress(Long memoryAddress) {
        this.memoryAddress = memoryAddress;
    }

    public Long getFdlChipNumber() {
        return fdlChipNumber;
    }

    void setFdlChipNumber(Long fdlChipNumber) {
        this.fdlChipNumber = fdlChipNumber;
    }

    public boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Gives an address's position relative to this base, or null when the address lies outside the
     * window: base 0x100000, size 0x100000 and address 0x180000 give 0x80000.
     */
    public Long getOffset(Long otherMemoryAddress) {
        if (!inRangeOf(otherMemoryAddress)) {
            return null;
        }
        return otherMemoryAddress - this.memoryAddress;
    }

    public boolean inRangeOf(Long otherMemoryAddress) {
        if (otherMemoryAddress == null) {
            return false;
        } else if (this.flashSize == null) {
            return false;
        } else if (this.memoryAddress == null) {
            return false;
        }
        // The window is half-open: base 0x100 with size 0x100 accepts 0x100 through 0x1FF and
        // rejects 0x200.
        return this.memoryAddress <= otherMemoryAddress && this.memoryAddress + this.flashSize > otherMemoryAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        FlashInterface other = (FlashInterface) obj;
        // Only bus, unit and chip select count; id, name, size and address are ignored, so a copy
        // compares equal to its template.
        return new EqualsBuilder()
                .append(this.bus, other.bus)
                .append(this.unit, other.unit)
                .append(this.chipSelect, other.chipSelect)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.bus)
                .append(this.unit)
                .append(this.chipSelect)
                .toHashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
