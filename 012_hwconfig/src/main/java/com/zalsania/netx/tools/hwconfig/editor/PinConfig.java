/*
 * Mutable holder for one pin's settings: whether it is selected, its drive strength and its
 * internal resistor. Equality and hash code are both computed from all three fields, so two
 * configs with the same values are interchangeable in collections.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PinConfig {
    
    private boolean selected;
    private DriveStrength driveStrength;
    private InternalResistor internalResistor;
    
    /**
     * Leaves selected false and both enum fields null.
     */
    public PinConfig() {
    }
    
    public PinConfig(boolean selected, DriveStrength driveStrength, InternalResistor internalResistor) {
        this.selected = selected;
        this.driveStrength = driveStrength;
        this.internalResistor = internalResistor;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public DriveStrength getDriveStrength() {
        return driveStrength;
    }
    
    public void setDriveStrength(DriveStrength driveStrength) {
        this.driveStrength = driveStrength;
    }
    
    public InternalResistor getInternalResistor() {
        return internalResistor;
    }
    
    public void setInternalResistor(InternalResistor internalResistor) {
        this.internalResistor = internalResistor;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // PinConfig even with identical fields.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        
        PinConfig other = (PinConfig) obj;
        // EqualsBuilder compares nulls safely, so two configs with null drive strength and null
        // resistor are equal if their selected flags match.
        return new EqualsBuilder()
                .append(this.selected, other.selected)
                .append(this.driveStrength, other.driveStrength)
                .append(this.internalResistor, other.internalResistor)
                .isEquals();
    }
    
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal configs hash alike. Changing a field
        // after using the object as a map key or set element changes its hash.
        return new HashCodeBuilder()
                .append(this.selected)
                .append(this.driveStrength)
                .append(this.internalResistor)
                .toHashCode();
    }
    
}
