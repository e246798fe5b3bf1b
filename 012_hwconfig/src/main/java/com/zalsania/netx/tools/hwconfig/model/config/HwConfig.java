/*
 * JAXB root binding the four header attributes and four wrapped list sections of the configuration
 * file. Each list getter creates and stores an empty list when its section was absent, so callers
 * can add entries that are later written out. The setters replace a section outright.
 */
package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the user's hardware configuration file (schema/hwconfig.xsd): the assigned peripherals
 * with their configuration, the pins they use, the MMIO functions and the pad settings.
 */
@XmlRootElement(name = "hwconfig")
@XmlAccessorType(XmlAccessType.NONE)
public class HwConfig {

	/**
	 * Each attribute name differs from its field name, so the XML names are spelled out.
	 */
	@XmlAttribute(name = "chip_type")
	private String chipType;

	@XmlAttribute(name = "board")
	private String targetBoard;

	@XmlAttribute(name = "tool_version")
	private String toolVersion;

	@XmlAttribute(name = "peripherals_version")
	private String peripheralsVersion;

	/**
	 * The wrapper and element pair means a peripherals element that holds one peripheral child per
	 * list entry; the other three sections follow the same pattern.
	 */
	@XmlElementWrapper(name = "peripherals")
	@XmlElement(name = "peripheral")
	private List<Peripheral> peripherals;

	@XmlElementWrapper(name = "io_config")
	@XmlElement(name = "pin")
	private List<IoConfig> ioConfig;

	@XmlElementWrapper(name = "mmio_config")
	@XmlElement(name = "mmio")
	private List<MmioConfig> mmioConfig;

	@XmlElementWrapper(name = "pad_config")
	@XmlElement(name = "pad")
	private List<PadConfig> padConfig;

	public String getChipType() {
		return chipType;
	}

	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	public String getTargetBoard() {
		return targetBoard;
	}

	public void setTargetBoard(String targetBoard) {
		this.targetBoard = targetBoard;
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}

	public String getPeripheralsVersion() {
		return peripheralsVersion;
	}

	public void setPeripheralsVersion(String peripheralsVersion) {
		this.peripheralsVersion = peripheralsVersion;
	}

	/** never null: a missing or empty section reads as an empty list */
	public List<Peripheral> getPeripherals() {
		// The new list is stored in the field, not just returned, so additions made through it are
		// part of the next marshal.
		if (peripherals == null) {
			peripherals = new ArrayList<>();
		}
		return peripherals;
	}

	/**
	 * Setting null is allowed; the next get then creates a fresh empty list.
	 */
	public void setPeripherals(List<Peripheral> peripherals) {
		this.peripherals = peripherals;
	}

	public List<IoConfig> getIoConfig() {
		if (ioConfig == null) {
			ioConfig = new ArrayList<>();
		}
		return ioConfig;
	}

	public void setIoConfig(List<IoConfig> ioConfig) {
		this.ioConfig = ioConfig;
	}

	public List<MmioConfig> getMmioConfig() {
		if (mmioConfig == null) {
			mmioConfig = new ArrayList<>();
		}
		return mmioConfig;
	}

	public void setMmioConfig(List<MmioConfig> mmioConfig) {
		this.mmioConfig = mmioConfig;
	}

	public List<PadConfig> getPadConfig() {
		if (padConfig == null) {
			padConfig = new ArrayList<>();
		}
		return padConfig;
	}

	public void setPadConfig(List<PadConfig> padConfig) {
		this.padConfig = padConfig;
	}
}
