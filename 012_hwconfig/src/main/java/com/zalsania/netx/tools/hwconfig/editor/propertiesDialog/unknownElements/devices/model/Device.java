/*
 * JAXB binds only the annotated fields to the attributes of one device element, because access is
 * NONE. Each setter fires a property change named after its property, so bound editor widgets
 * follow edits. The enabled flag lives only in memory.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

/**
 * One flash device: {@code <device name="..." jedec_id="0x00,0x00,0x00" status_read_cmd="0x00"
 * status_mask="0x00" verify="true|false"/>}. The enabled state is only shown by the editor and not
 * written.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Device extends AbstractBean {

	/**
	 * No name is given, so the attribute name is the field name itself.
	 */
	@XmlAttribute
	private String name;

	@XmlAttribute(name = "jedec_id")
	private String jedecId;

	@XmlAttribute(name = "status_read_cmd")
	private String statusReadCmd;

	@XmlAttribute(name = "status_mask")
	private String statusMask;

	/**
	 * A primitive: a device without the attribute reads as false.
	 */
	@XmlAttribute
	private boolean verify;

	/**
	 * Starts as true, so every device read from XML begins enabled, whatever the file contains.
	 */
	@XmlTransient
	private boolean enabled = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The old value is captured before the assignment so listeners receive both the old and
		// the new value; the same pattern repeats in every setter below.
		String oldName = this.name;
		this.name = name;
		firePropertyChange("name", oldName, name); //$NON-NLS-1$
	}

	public String getJedecId() {
		return jedecId;
	}

	public void setJedecId(String jedecId) {
		String oldJedecId = this.jedecId;
		this.jedecId = jedecId;
		firePropertyChange("jedecId", oldJedecId, jedecId); //$NON-NLS-1$
	}

	public String getStatusReadCmd() {
		return statusReadCmd;
	}

	public void setStatusReadCmd(String statusReadCmd) {
		String oldStatusReadCmd = this.statusReadCmd;
		this.statusReadCmd = statusReadCmd;
		firePropertyChange("statusReadCmd", oldStatusReadCmd, statusReadCmd); //$NON-NLS-1$
	}

	public String getStatusMask() {
		return statusMask;
	}

	public void setStatusMask(String statusMask) {
		String oldStatusMask = this.statusMask;
		this.statusMask = statusMask;
		firePropertyChange("statusMask", oldStatusMask, statusMask); //$NON-NLS-1$
	}

	/**
	 * The getter uses the get prefix rather than is, even though the property is a primitive
	 * boolean.
	 */
	public boolean getVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		boolean oldVerify = this.verify;
		this.verify = verify;
		firePropertyChange("verify", oldVerify, verify); //$NON-NLS-1$
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		boolean oldEnabled = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", oldEnabled, enabled); //$NON-NLS-1$
	}
}
