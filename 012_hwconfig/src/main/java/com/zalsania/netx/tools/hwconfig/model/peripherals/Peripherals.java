package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * Root of the document; unmarshalling must start from this class.
 */
@XmlRootElement(name = "peripherals")
@XmlAccessorType(XmlAccessType.NONE)
public class Peripherals {

	@XmlAttribute(name = "chip_type")
	private String chipType;

	@XmlAttribute(name = "board")
	private String targetBoard;

	@XmlAttribute(name = "version")
	private String version;

	/**
	 * Stays null when no bga element is present.
	 */
	@XmlElement(required = false)
	private PeripheralBGA	bga;

	/**
	 * Every list here stays null when its wrapper element is missing; unlike Peripheral, these
	 * getters return the raw field, so callers must check for null.
	 */
	@XmlElementWrapper(name = "mux_pins")
	@XmlElement(name = "pin")
	private List<PeripheralPin> pins;

	@XmlElementWrapper(name = "signals")
	@XmlElement(name = "signal")
	private List<Signal> signals;

	@XmlElementWrapper(name = "mmio_signals")
	@XmlElement(name = "mmio_signal")
	private List<MmioSignal> mmioSignals;

	/**
	 * Peripherals listed here carry XmlID ids that Constraints groups and category id strings
	 * point to.
	 */
	@XmlElementWrapper(name = "peripherals_list")
	@XmlElement(name = "peripheral")
	private List<Peripheral> peripherals;

	/**
	 * Stays null when no constraints element exists; each constraint list inside it may also be
	 * null.
	 */
	@XmlElement
	private Constraints constraints;

	/**
	 * Both category lists use the child name "category" but sit under different wrappers, so the
	 * wrapper decides the element type.
	 */
	@XmlElementWrapper(name = "peripheral_categories")
	@XmlElement(name = "category")
	private List<PeripheralCategory> peripheralCategories;

	@XmlElementWrapper(name = "mmio_categories")
	@XmlElement(name = "category")
	private List<MmioCategory> mmioCategories;

	/**
	 * Get the chip type these peripherals relate to.
	 * @return		The chip type of these peripherals.
	 */
	public String getChipType() {
		return chipType;
	}

	/**
	 * Get the target board these peripherals relate to.
	 * @return		The target board of these peripherals.
	 */
	public String getTargetBoard() {
		return targetBoard;
	}

	/**
	 * Get the version of these peripherals.
	 * @return		The version of these peripherals.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Get the BGA description of these peripherals.
	 * @return		The BGA of these peripherals.
	 */
	public PeripheralBGA getBga() {
		return bga;
	}

	/**
	 * Get the pin configurations of these peripherals.
	 * @return		The pin configurations of these peripherals.
	 */
	public List<PeripheralPin> getPins() {
		return pins;
	}

	/**
	 * Get all signals of these peripherals.
	 * @return		The signals of these peripherals.
	 */
	public List<Signal> getSignals() {
		return signals;
	}

	/**
	 * Get the signals for MMIO.
	 *
	 * @return		List with MMIO signals
	 */
	public List<MmioSignal> getMmioSignals() {
		return mmioSignals;
	}

	/**
	 * Get all constraints of these peripherals.
	 * @return		The constraints of these peripherals.
	 */
	public Constraints getConstraints() {
		return constraints;
	}

	/**
	 * Get all peripherals of these peripherals.
	 * @return		The peripheral of these peripherals.
	 */
	public List<Peripheral> getPeripherals() {
		return peripherals;
	}

	/**
	 * Get all peripheral categories of the given peripherals.
	 * @return		The peripheral categories.
	 */
	public List<PeripheralCategory> getPeripheralCategories() {
		return peripheralCategories;
	}

	/**
	 * Get all MMIO categories of the given peripherals.
	 * @return		The MMIO categories.
	 */
	public List<MmioCategory> getMmioCategories() {
		return mmioCategories;
	}
}
