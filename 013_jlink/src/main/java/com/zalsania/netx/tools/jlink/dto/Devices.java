/*
 * Holds a list of Device entries, exposed through a getter only.
 */
package com.zalsania.netx.tools.jlink.dto;

import java.util.List;

public class Devices {

	private List<Device> devices;

	public Devices() {
	}

	public List<Device> getDevices() {
		return devices;
	}

}
