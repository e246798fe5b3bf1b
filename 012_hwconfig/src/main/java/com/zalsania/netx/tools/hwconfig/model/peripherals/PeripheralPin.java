package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;

@XmlAccessorType(XmlAccessType.NONE)
class PeripheralPin {

	/**
	 * Must be unique among all XmlID values in the document.
	 */
	@XmlID
	@XmlAttribute
	private String				id;

	/**
	 * A plain string, not an XmlIDREF, so a ball id with no matching PeripheralBall is not
	 * detected during unmarshalling.
	 */
	@XmlAttribute(name = "ball")
	private String				ballId;

	@XmlAttribute(name = "drive_strength")
	private String				driveStrength;

	@XmlAttribute(name = "internal_resistor")
	private String				internalResistor;

	/**
	 * Get the id of the pin.
	 * @return		The id of the peripheral pin.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the id of the ball of the pin.
	 * @return		The id of the ball the pin refers to.
	 */
	public String getBallId() {
		return ballId;
	}

	/**
	 * Get the drive strength of the pin.
	 * @return		The drive_strength configuration of the pin.
	 */
	public String getDriveStrength() {
		return driveStrength;
	}

	/**
	 * Get the internal resistor setting of the pin.
	 * @return		The internal_resistor state of the pin.
	 */
	public String getInternalResistor() {
		return internalResistor;
	}
}
