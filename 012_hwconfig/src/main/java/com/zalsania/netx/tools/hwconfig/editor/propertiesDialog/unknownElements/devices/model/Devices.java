package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code <devices attributes_to_change="...">} element of a configuration: the flash devices
 * of the configuration, each a {@code <device>}. Without the attribute nothing may be changed.
 */
@XmlRootElement(name = "devices")
@XmlAccessorType(XmlAccessType.NONE)
public class Devices {

	@XmlAttribute(name = "attributes_to_change")
	private AttributesToChange attributesToChange;

	/**
	 * Starts empty, so a devices element without device children still gives a list and not null.
	 */
	@XmlElement(name = "device")
	private List<Device> devices = new ArrayList<>();

	public AttributesToChange getAttributesToChange() {
		// A file without attributes_to_change leaves the field null, and that locks the whole
		// list.
		return attributesToChange != null ? attributesToChange : AttributesToChange.NONE;
	}

	/** the mutable list of devices; the editor adds and removes rows in it */
	public List<Device> getDevices() {
		return devices;
	}
}
