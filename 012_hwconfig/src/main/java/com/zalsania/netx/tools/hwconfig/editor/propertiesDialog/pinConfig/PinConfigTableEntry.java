/*
 * Holds the editable state of one row of the pin configuration table: a fixed pin and signal, plus
 * drive strength, internal resistor, enabled and selected flags and an optional assigned signal.
 * Each setter stores the new value and then fires a property change with the old and new values,
 * which PinConfigTable listens to in order to refresh the row. Identity is the pin alone.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

public class PinConfigTableEntry extends AbstractBean
{
	private final Pin pin;
	private final Signal signal;
	private DriveStrength driveStrength;
	private InternalResistor internalResistor;
	/**
	 * Whether the row's check box can be toggled; the table ignores check clicks on entries that
	 * are not enabled.
	 */
	private boolean enabled;
	private boolean selected;
	/**
	 * Signal the pin is already assigned to, or null. A non-null value drives the pin tooltip and
	 * the conflict icon.
	 */
	private Signal assignedSignal;

	public PinConfigTableEntry(Pin pin, Signal signal)
	{
		this.pin = pin;
		this.signal = signal;
	}

	/**
	 * Copies every field, sharing the pin, signal and enum references. Listeners registered on the
	 * original are not carried over, since only the fields are copied.
	 */
	public PinConfigTableEntry(PinConfigTableEntry other)
	{
		this.pin = other.pin;
		this.signal = other.signal;
		this.driveStrength = other.driveStrength;
		this.internalResistor = other.internalResistor;
		this.enabled = other.enabled;
		this.selected = other.selected;
		this.assignedSignal = other.assignedSignal;
	}

	public Pin getPin()
	{
		return pin;
	}

	public Signal getSignal()
	{
		return signal;
	}

	public DriveStrength getDriveStrength()
	{
		return driveStrength;
	}

	public void setDriveStrength(DriveStrength driveStrength)
	{
		// The old value is captured before assignment so the event can report both values.
		DriveStrength driveStrength1 = this.driveStrength;
		this.driveStrength = driveStrength;
		firePropertyChange("driveStrength", driveStrength1, driveStrength); //$NON-NLS-1$
	}

	public InternalResistor getInternalResistor()
	{
		return internalResistor;
	}

	public void setInternalResistor(InternalResistor internalResistor)
	{
		InternalResistor internalResistor1 = this.internalResistor;
		this.internalResistor = internalResistor;
		firePropertyChange("internalResistor", internalResistor1, internalResistor); //$NON-NLS-1$
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		// The old flag is boxed so it can be passed to firePropertyChange as an object alongside
		// the new value.
		Boolean b = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", b, enabled); //$NON-NLS-1$
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		Boolean b = this.selected;
		this.selected = selected;
		firePropertyChange("selected", b, selected); //$NON-NLS-1$
	}

	public Signal getAssignedSignal()
	{
		return assignedSignal;
	}

	public void setAssignedSignal(Signal assignedSignal)
	{
		Signal assignedSignal1 = this.assignedSignal;
		this.assignedSignal = assignedSignal;
		firePropertyChange("assignedSignal", assignedSignal1, assignedSignal); //$NON-NLS-1$
	}

	@Override
	public int hashCode()
	{
		// Hash and equality use only the pin. Two entries for the same pin are therefore equal
		// even with different settings, and changing a setting never changes the hash.
		return pin.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PinConfigTableEntry other = (PinConfigTableEntry) obj;
		return pin.equals(other.pin);
	}

	@Override
	public String toString()
	{
		return pin.toString();
	}
}
