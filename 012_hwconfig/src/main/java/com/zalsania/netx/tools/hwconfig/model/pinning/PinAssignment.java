/*
 * Binds one pin to one signal together with flags and drive and resistor settings for that
 * binding. The Boolean flags are boxed and can be null when never set. toString prints
 * "pin=>signal" and shows "null" for a side that is missing.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

public class PinAssignment {

    private Pin pin;
    private Signal signal;

    /**
     * Boxed, so code that unboxes these must handle null as a third state besides true and false.
     */
    private Boolean required;
    private Boolean selected;

    private DriveStrength driveStrength;
    private InternalResistor internalResistor;

    public Pin getPin() {
        return pin;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    public Signal getSignal() {
        return signal;
    }

    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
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
    public String toString() {
        return String.valueOf(pin) + "=>" + String.valueOf(signal);
    }
}
