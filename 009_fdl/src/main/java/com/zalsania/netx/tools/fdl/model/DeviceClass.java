package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;

/**
 * Device class is a number in an FDL to distinguish different devices based on their type.
 *
 */
public enum DeviceClass implements DataTypeEnum.EnumValue {
	/** non specified device/board */
	UNDEFINED(0),

	/** Unspecified device */
	UNCLASSIFIABLE(1),

	/** Generic Zalsania netX 500 Chip */
	CHIP_NETX_500(2),

	/** DPM/Firmware based cards */
	CIFX(3),

	/** Stand alone Zalsania communication module (firmware) */
	COMX_100(4),

	/** Evaluation Board (firmware) */
	EVA_BOARD(5),

	/** DPM/Firmware based NetDIMM */
	NETDIMM(6),

	/** Generic Zalsania netX 100/500 Chip */
	CHIP_NETX_100(7),

	/** Stand alone Zalsania HMI touch panel (firmware) */
	NETX_HMI(8),

	/** USB attached Zalsania communication module (protocol) */
	NETIO_50(10),

	/** USB attached Zalsania communication module (protocol) */
	NETIO_100(11),

	/** Generic Zalsania netX 50 Chip */
	CHIP_NETX_50(12),

	/** Ethernet attached Zalsania communication module (protocol) */
	GW_NETPAC(13),

	/** Ethernet attached Zalsania communication module (protocol) */
	GW_NETTAP(14),

	/** USB powered, and attached Zalsania communication module (protocol) */
	NETSTICK(15),

	/** USB powered, and attached Zalsania communication module (protocol) */
	NETANALYZER(16),

	/** USB powered, and attached Zalsania communication module (protocol) */
	NETSWITCH(17),

	/** Ethernet attached Zalsania communication module and logic (protocol) */
	NETLINK(18),

	/** Stand alone Zalsania communication module (protocol) */
	NETIC_50(19),

	/** Alternative name for NETIC_50(19) */
	NETIC(19),

	/** netPLC C100, Generic netPLC C100 (protocol) */
	NPLC_C100(20),

	/** netPLC M100, Generic netPLC M100 (protocol) */
	NPLC_M100(21),

	/** Generic netGate TShape (Netpad) (firmware) */
	GW_NETTAP_50(22),

	/** Rack based Zalsania communication module (protocol) */
	NETBRICK(23),

	/** netPLC T100, Generic netPLC T100 (protocol) */
	NPLC_T100(24),

	/** netLINK-PROXY, Generic netLINK-PROXY (firmware) */
	NETLINK_PROXY(25),

	/** Generic Zalsania netX 10 Chip */
	CHIP_NETX_10(26),

	/** Stand alone Zalsania communication module (protocol) */
	NETJACK_10(27),

	/** Stand alone Zalsania communication module (protocol) */
	NETJACK_50(28),

	/** netJACK 100, Generic netJACK 100 (protocol) */
	NETJACK_100(29),

	/** netJACK 500, Generic netJACK 500 (protocol) */
	NETJACK_500(30),

	/** Serial (USB) attached netLINK (protocol) */
	NETLINK_10_USB(31),

	/** Stand alone Zalsania communication module (firmware) */
	COMX_10(32),

	/** Stand alone Zalsania communication module (protocol) */
	NETIC_10(33),

	/** Stand alone Zalsania communication module (firmware) */
	COMX_50(34),

	/** Stand alone Zalsania communication module (protocol) */
	NETRAPID_10(35),

	/** Stand alone Zalsania communication module (protocol) */
	NETRAPID_50(36),

	/** netSCADA T51 (standalone protocol slave) */
	NETSCADA_T51(37),

	/** Chip netX 51 */
	CHIP_NETX_51(38),

	/** netRAPID RE51 (protocol) + netRAPID RE51 IO */
	NETRAPID_51(39),

	/** netGATE-JACK with Euro 5C connectors */
	GW_EU5C(40),

	/** netSCADA T50 device */
	NETSCADA_T50(41),

	/** Stand alone Zalsania communication module (protocol) */
	NETSMART_50(42),

	/** netX 51 based IO-Link master Gateway */
	IOLINK_GW_51(43),

	/** netHMI B500 */
	NETHMI_B500(44),

	/** Chip netX 52 */
	CHIP_NETX_52(45),

	/** COMX 5 series CPU Module */
	COMX_5(46),

	/** netJACK 51, stand alone Zalsania communication module (protocol) */
	NETJACK_51(47),

	/** netHOST T100, stand alone Zalsania netX communication module (protocol slave) */
	NETHOST_T100(48),

	/** netSCOPE: Stand alone Zalsania communication module (firmware) */
	NETSCOPE_C100(49),

	/** netRAPID RE51 (protocol) + netRAPID RE52 IO + PHY + HIF-SDR */
	NETRAPID_52(50),

	/** Stand alone Zalsania communication module (protocol) */
	NETSMART_T51(51),

	/** netSCADA T52 */
	NETSCADA_T52(52),

	/** Zalsania communication module (protocol) */
	NETSAFETY_51(53),

	/** Zalsania communication module (protocol) */
	NETSAFETY_52(54),

	/** Industrie-PLC based on the netJB-&#181;Modul COM100 (protocol) */
	NETPLC_J500(55),

	/** Stand alone Zalsania communication module (netSRN) (Industrial Safety module) (firmware) */
	NETIC_52(56),

	/** Gateway netTAP 151 */
	GW_NETTAP_151(57),

	/** netX 4000 COM PC Card (firmware) */
	CHIP_NETX_4000_COM(58),

	/** netX 4000 CIFX PC Card */
	CIFX_4000(59),

	/** Generic netX 90 COM PC Card (firmware) */
	CHIP_NETX_90_COM(60),

	/** netRAPID RE51 HIF-SDR IO module (protocol) */
	NETRAPID_51_IO(61),

	/** Gateway NetTAP 151 variant with firmware netLINE-CCIES */
	GW_NETTAP_151_CCIES(62),

	/** DPM/Firmware based card with firmware netLINE-CCIES */
	CIFX_CCIES(63),

	/** COMX51 CPU Module for CC-Link IE slave */
	COMX_51_CCIES(64),

	/** netIOT-E, Rack based IO module with Ethernet Process Interface */
	NIOT_E_NPEX_BP52_IO(65),

	/** netIOT-I, Rack based IO module with Industrial Wireless Process Interface */
	NIOT_E_NPEX_BP52_IOL(66),

	/** netX 4000 COM HIF-SDR option card slot (protocol) */
	CHIP_NETX_4000_COM_HIFSDR(67),

	/** netX 4000 COM SDR option card slot (protocol) */
	CHIP_NETX_4000_COM_SDR(68),

	/** netX 90 COM HIF-SDR option card slot (protocol) */
	CHIP_NETX_90_COM_HIFSDR(69),

	/** netFIELD COM.0 *10, CPU Module for onboard RJ45, ETH.1 RJ45/M.12, ETH.2 M.12 (protocol) */
	NETFIELD_COM(70),

	/** COMX52 CPU Module (protocol) */
	COMX_52(71),

	/** netIO Master Wireless netRAPID-M.12a - 4I/3O IOL, wireless access point/client, Ethernet */
	NETFIELD_DEV_IOLM_W(72),

	/** netJACK 52, stand alone Zalsania communication module (protocol) */
	NETJACK_52(76),

	/** Fix maximum ID for reserved Zalsania values */
	ZALSANIA_GMBH_MAX(0x7FFF),

	/** OEM device (see OEM paramters in the FDL) */
	OEM_DEVICE(0xfffe);

	/**
	 * Numeric code written into the label; DataTypeEnum fields map raw values back to constants
	 * through getValue().
	 */
	private final long value;

	/**
	 * Values are not unique: NETIC_50 and NETIC both carry 19, so a lookup by value can match
	 * either constant and a name-based round trip may change which name is shown.
	 */
	DeviceClass(long value) {
		this.value = value;
	}

	/**
	 * Returns the Java constant name, so renaming a constant changes what the enum type reports as
	 * the name for that code.
	 */
	@Override
	public String getName() {
		return this.name();
	}

	/**
	 * Returned as long even though the FDL fields using this enum are two bytes wide; every
	 * constant up to OEM_DEVICE (0xfffe) fits in 16 bits, so new codes must stay below 0x10000.
	 */
	@Override
	public long getValue() {
		return this.value;
	}

}
