package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/** the function routed to an MMIO: {@code <mmio id="<mmio signal on the pin>" signal="<function>"/>} */
@XmlAccessorType(XmlAccessType.NONE)
public class MmioConfig {

	@XmlAttribute(name = "id", required = true)
	private String mmioId;

	/**
	 * Holds the routed function, for example gpio0, not a signal of the pinning.
	 */
	@XmlAttribute(name = "signal", required = true)
	private String mmioSignal;

	MmioConfig() {
	}

	public MmioConfig(String mmioId, String mmioSignal) {
		this.mmioId = mmioId;
		this.mmioSignal = mmioSignal;
	}

	public String getMmioId() {
		return mmioId;
	}

	public String getMmioSignal() {
		return mmioSignal;
	}
}
