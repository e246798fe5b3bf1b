/*
 * Binds a pad element that holds one pin's drive strength and pull setting, both optional and
 * settable after construction.
 */
package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/** pad settings of a used pin: {@code <pad id="<pin>" drive_strength="low|high" pull_enable="true|false"/>} */
@XmlAccessorType(XmlAccessType.NONE)
public class PadConfig {

	@XmlAttribute(name = "id", required = true)
	private String pinId;

	/**
	 * Null when the attribute is absent; it is held as a plain string.
	 */
	@XmlAttribute(name = "drive_strength")
	private String driveStrength;

	/**
	 * A Boolean wrapper, so null stands for an absent attribute, kept apart from an explicit
	 * false, and a null value is not written.
	 */
	@XmlAttribute(name = "pull_enable")
	private Boolean pullEnable;

	PadConfig() {
	}

	/**
	 * Only the pin id is needed up front; the pad settings start as null until they are set.
	 */
	public PadConfig(String pinId) {
		this.pinId = pinId;
	}

	public String getPinId() {
		return pinId;
	}

	public String getDriveStrength() {
		return driveStrength;
	}

	public void setDriveStrength(String driveStrength) {
		this.driveStrength = driveStrength;
	}

	public Boolean getPullEnable() {
		return pullEnable;
	}

	public void setPullEnable(Boolean pullEnable) {
		this.pullEnable = pullEnable;
	}
}
