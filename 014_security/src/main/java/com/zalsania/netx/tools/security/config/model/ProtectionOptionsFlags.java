/*
 * Groups two enums of one-bit flag values for the protection-options word, one for the
 * communication side and one for the application side. Each constant returns its bit through
 * getValue.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;

public interface ProtectionOptionsFlags {

	/**
	 * Sixteen constants fill every bit from 0x0001 to 0x8000, the whole 16-bit range.
	 */
	public enum Communication implements DataTypeFlags.Flags {
		SECURITY_LEVEL_1(0x0001),
		SECURITY_LEVEL_2(0x0002),
		SECURE_BOOT_VIA_SIGNATURE(0x0004),
		ENABLE_MI_UART_IN_SECURE(0x0008),
		HIDE_COM_LOWER_PART(0x0010),
		HIDE_COM_UPPER_PART(0x0020),
		COPY_COM_LOWER_PART_TO_INTRAM(0x0040),
		COPY_COM_UPPER_PART_TO_INTRAM(0x0080),
		HIDE_CAL_LOWER_PART(0x0100),
		HIDE_CAL_UPPER_PART(0x0200),
		DISABLE_TFTP_BOOT(0x0400),
		USIP_MODE_PROBE_INTRAM_FIRST(0x0800),
		USE_APPFW_KEY_ON_COM(0x1000),
		ENABLE_MI_ETH_IN_SECURE(0x2000),
		DISABLE_CONSOLE_MODE(0x4000),
		ENABLE_DPM_IN_SECURE(0x8000);

		private final long value;

		private Communication(final int value) {
			this.value = value;
		}

		@Override
		public long getValue() {
			return this.value;
		}
	}

	/**
	 * Only bits 0x0001 to 0x0100 are used. The first three constants share names and values with
	 * Communication.
	 */
	public enum Application implements DataTypeFlags.Flags {
		SECURITY_LEVEL_1(0x0001),
		SECURITY_LEVEL_2(0x0002),
		SECURE_BOOT_VIA_SIGNATURE(0x0004),
		ASIG_SIGNED_BINDING(0x0008),
		HIDE_APP_LOWER_PART(0x0010),
		HIDE_APP_UPPER_PART(0x0020),
		COPY_APP_LOWER_PART_TO_INTRAM(0x0040),
		COPY_APP_UPPER_PART_TO_INTRAM(0x0080),
		ENABLE_ROLLBACK_PROTECTION(0x0100);

		private final long value;

		private Application(final int value) {
			this.value = value;
		}

		@Override
		public long getValue() {
			return this.value;
		}
	}
}
