/*
 * Lists three target connection kinds, USB_AUTO, USB_SN and TCP_IP, with no attached data.
 */
package com.zalsania.netx.tools.jlink.enums;

public enum JLinkTargetConnection {
	USB_AUTO,
	USB_SN,
	TCP_IP
}
