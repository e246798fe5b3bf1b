package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The same class serves for signals directly under a peripheral and under a config.
 */
@XmlAccessorType(XmlAccessType.NONE)
class PeripheralSignal {

	/**
	 * Maps to the XML attribute "id" but carries no XmlID, so duplicate ids are allowed here.
	 */
	@XmlAttribute(name = "id")
	private String				signalId;

	/**
	 * Boxed, so an absent attribute gives null, and callers must tell null apart from false.
	 */
	@XmlAttribute
	private Boolean				optional;

	@XmlAttribute
	private Boolean				selected;

	/**
	 * Stays null when absent, which lets a caller tell an unset value from one given explicitly.
	 */
	@XmlAttribute(name = "drive_strength")
	private String				driveStrength;

	@XmlAttribute(name = "internal_resistor")
	private String				internalResistor;

	/**
	 * Get the id of the periheral signal.
	 * @return		The id of this instance.
	 */
	public String getSignalId() {
		return signalId;
	}

	/**
	 * Get the optional attribute for the periheral signal.
	 * @return		The optional attribute of this instance.
	 */
	public Boolean getOptional() {
		return optional;
	}

	/**
	 * Get the selected attribute for the periheral signal.
	 * @return		The selected attribute of this instance.
	 */
	public Boolean getSelected() {
		return selected;
	}

	/**
	 * Get the drive strength of the periheral signal.
	 * @return		The drive_strength attribute of this instance.
	 */
	public String getDriveStrength() {
		return driveStrength;
	}

	/**
	 * Get the internal resistor of the periheral signal.
	 * @return		The internal_resistor attribute of the periheral signal.
	 */
	public String getInternalResistor() {
		return internalResistor;
	}
}
