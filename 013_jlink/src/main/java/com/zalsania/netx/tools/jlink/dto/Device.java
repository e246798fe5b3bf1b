package com.zalsania.netx.tools.jlink.dto;

/**
 * One entry of the "devices" list in devices.json, filled by Gson.
 */
public class Device {

	/**
	 * Gson sets these fields by reflection. A key missing from the JSON leaves its field null.
	 */
	private String id;
	private String name;
	private String device;
	private String chipType;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDevice() {
		return device;
	}

	public String getChipType() {
		return chipType;
	}

}
