/*
 * Describes one named region of flash. Its id, file extension and description are fixed at
 * creation. It also holds a changeable binding to a flash interface, an offset and size within it,
 * protection settings and FDL naming data. The setters are package-private, so only the model
 * package changes an area. The copy constructor lets FlasherModel clone a template area onto a
 * device's own interface copy, and getOffset converts the area's offset into another interface's
 * coordinates for Device's overlap tests.
 */
package com.zalsania.netx.tools.flasher.model;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The FlashArea class is part of the model, that means it is not static but created
 * for every device by the model.
 */
public class FlashArea {

    /**
     * Area ids that serve as keys for Device.getFlashArea and the Device setters.
     */
    public static final String HWCOFIG_ID = "HWCONFIG";
    public static final String HWCOFIG_KEK_ID = "HWCONFIG_KEK";
    public static final String HWCOFIG_LIC_ID = "HWCONFIG_LIC";
    public static final String FDL_ID = "FDL";
    public static final String FW_ID = "FW";
    public static final String FW_NXF_ID = "FW_NXF";
    public static final String FW_CONT_ID = "FW_CONT";
    public static final String APP_ID = "APP";
    public static final String APP_CONT_ID = "APP_CONT";
    public static final String MHWCONFIG_ID = "MHWCONFIG";
    public static final String MHWCONFIG_KEK_ID = "MHWCONFIG_KEK";
    public static final String MHWCONFIG_LIC_ID = "MHWCONFIG_LIC";
    public static final String MFW_ID = "MFW";

    private final String id;
    private final String fileExtension;
    private final String description;
    private String displayName;
    private FlashInterface flashInterface;
    private Long offset;
    private Long size;

    private boolean protectionRequired;
    private ProtectionLevel protectionLevel;
    private String fdlAreaName;
    private String fdlAreaContentType;

    /**
     * Only identity and description are set here; the binding, offset, size and protection stay
     * null or false until the package setters fill them.
     */
    FlashArea(String id, String fileExtension, String description) {
        this.id = id;
        this.fileExtension = fileExtension;
        this.description = description;
    }

    /**
     * Copies every field from other but binds the copy to the given interface instead of other's,
     * so a device's areas point at that device's interfaces; that interface may be null.
     */
    FlashArea(FlashInterface flashInterface, FlashArea other) {
        this.id = other.id;
        this.fileExtension = other.fileExtension;
        this.description = other.description;

        this.displayName = other.displayName;
        this.flashInterface = flashInterface;
        this.offset = other.offset;
        this.size = other.size;

        this.protectionRequired = other.protectionRequired;
        this.protectionLevel = other.protectionLevel;
        this.fdlAreaName = other.fdlAreaName;
        this.fdlAreaContentType = other.fdlAreaContentType;
    }

    public String getId() {
        return id;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    void setFlashInterface(FlashInterface flashInterface) {
        this.flashInterface = flashInterface;
    }

    public Long getOffset() {
        return offset;
    }

    void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getSize() {
        return size;
    }

    void setSize(Long size) {
        this.size = size;
    }

    public boolean isProtectionRequired() {
        return protectionRequired;
    }

    void setProtectionRequired(boolean protectionRequired) {
        this.protectionRequired = protectionRequired;
    }

    public ProtectionLevel getProtectionLevel() {
        return protectionLevel;
    }

    void setProtectionLevel(ProtectionLevel protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public String getFdlAreaName() {
        return fdlAreaName;
    }

    void setFdlAreaName(String fdlAreaName) {
        this.fdlAreaName = fdlAreaName;
    }

    public String getFdlAreaContentType() {
        return fdlAreaContentType;
    }

    void setFdlAreaContentType(String fdlAreaContentType) {
        this.fdlAreaContentType = fdlAreaContentType;
    }

    public Long getOffset(FlashInterface otherFlashInterface) {
        // Interfaces that match on bus, unit and chip select share one coordinate space, so the
        // stored offset applies unchanged.
        if (flashInterface.equals(otherFlashInterface)) {
            return offset;
        } else if (flashInterface.inRangeOf(otherFlashInterface.getMemoryAddress())) {
            return offset - flashInterface.getOffset(otherFlashInterface.getMemoryAddress());
        } else if (otherFlashInterface.inRangeOf(flashInterface.getMemoryAddress())) {
            return offset + otherFlashInterface.getOffset(flashInterface.getMemoryAddress());
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        FlashArea other = (FlashArea) obj;
        // Equality uses id, interface, offset and size; description, display name and protection
        // settings are ignored. Offset, size and interface have setters, so updating them changes
        // both equality and the hash below.
        return new EqualsBuilder()
                .append(this.id, other.id)
                .append(this.flashInterface, other.flashInterface)
                .append(this.offset, other.offset)
                .append(this.size, other.size)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal areas get equal hashes.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.flashInterface)
                .append(this.offset)
                .append(this.size)
                .toHashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
