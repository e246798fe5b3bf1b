/*
 * Describes the VirtualROM device label as a fixed list of typed fields, shared by every instance,
 * laid out as four 32-byte zones followed by device identity fields and a content footer. The
 * constructor places the label at a preset offset and fills in the footer constants. It also sets
 * the three raw zones to all-0xff bytes, leaving the zone 1 and identity fields to be set by
 * callers or by DeviceLabel.copy.
 */
package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;
import com.zalsania.netx.cdt.shared.datatypes.Field;

import java.util.Arrays;
import java.util.List;

public class FDLVirtualROM extends DeviceLabel {

	/**
	 * The field widths add up to 166 bytes; adding the 32 characters of the two tags gives 198.
	 */
	public static final int LABEL_SIZE = 198;

	public static final String START_LABEL_TAG = "+VirtualROMZone-";
	public static final String END_LABEL_TAG = "-VirtualROMZone+";

	private static final long CONTENT_TYPE_RAW = 0x00000000;
	private static final long CONTENT_ID_SECMEM = 0x00000001;
	/**
	 * The totalSize field therefore stores the label size, 198.
	 */
	private static final long SECMEM_TOTALSIZE = LABEL_SIZE;

	/**
	 * Arrays.asList gives a fixed-size list, so no field can be added to or removed from it. The
	 * fields from macAddress through zone1Checksum total 6+4+4+1+8+1+6+1+1 = 32 bytes, the same as
	 * each raw zone.
	 */
	static List<Field> fields = Arrays.asList(
			new Field("zone0DataRaw", new DataTypeRaw(32)),
			new Field("macAddress", "MAC Address", "The MAC address of the device", new DataTypeMacAddress()),
			new Field("sdramControl", "SDRAM Control", "SDRAM control register value", DataTypeUnsigned.UINT32),
			new Field("sdramTiming", "SDRAM Timing", "SDRAM timing register value", DataTypeUnsigned.UINT32),
			new Field("sdramSize", "SDRAM Total Size", "SDRAM size in 2 Exp. SdramSizeExp Bytes", DataTypeUnsigned.UINT8),
			new Field("hwOption1", DataTypeUnsigned.UINT16),
			new Field("hwOption2", DataTypeUnsigned.UINT16),
			new Field("hwOption3", DataTypeUnsigned.UINT16),
			new Field("hwOption4", DataTypeUnsigned.UINT16),
			new Field("bootOptions", "Boot Options", "Boot Option", DataTypeUnsigned.UINT8),
			new Field("zone1Reserved", new DataTypeRaw(6)),
			new Field("zone1Revision", "Zone 1 Revision", "Revision Structure of Zone 1", DataTypeUnsigned.UINT8),
			new Field("zone1Checksum", "Zone 1 Checksum", "CRC8-ATM Byte 0 till 30", DataTypeUnsigned.UINT8),
			new Field("zone2DataRaw", new DataTypeRaw(32)),
			new Field("zone3DataRaw", new DataTypeRaw(32)),
			new Field("manufacturerId", "Manufacturer ID", "Manufacturer ID (managed and assigned by Zalsania GmbH)", DataTypeUnsigned.UINT16),
			new Field("deviceNumber", "Device Number", "Device number to identify the device", DataTypeUnsigned.UINT32),
			new Field("serialNumber", "Serial Number", "Serial number of the device", DataTypeUnsigned.UINT32),
			new Field("hwRevision", "Hardware Revision", "Hardware revision number", DataTypeUnsigned.UINT8),
			new Field("productionDate", "Production Date", "Production date in YYWW format", DataTypeUnsigned.UINT16),
			new Field("deviceClass", "Device Class", "Device classification number (managed by Zalsania GmbH)", new DataTypeEnum(DeviceClass.values(), 2)),
			new Field("hwCompatibility", "Hardware Compatibility", "Hardware compatibility number", DataTypeUnsigned.UINT8),
			new Field("hostInterface", "Host Interface", "Host interface type (0=autodetect, 1=PCI, 2=DPM, 3=ISA)", new DataTypeEnum(HostInterface.values(), 1)),
			new Field("hwAssemblyFeatures", "Hardware Assembly Features", "Hardware assembly feature flags (presence and types of RTC and MRAM)", DataTypeUnsigned.UINT8),
			new Field("contentCRC", DataTypeUnsigned.UINT32),
			new Field("contentType", DataTypeUnsigned.UINT32),
			new Field("contentId", DataTypeUnsigned.UINT32),
			new Field("totalSize", DataTypeUnsigned.UINT32),
			new Field("footerCRC", DataTypeUnsigned.UINT32));

	public FDLVirtualROM() {
		super(START_LABEL_TAG, END_LABEL_TAG, LABEL_SIZE, fields);

		// 0xf3a is 3898, and 3898 plus the 198-byte label size is 4096, so the label ends at
		// offset 0x1000.
		setStartOffset(0xf3a);

		setValue("contentType", CONTENT_TYPE_RAW);
		setValue("contentId", CONTENT_ID_SECMEM);
		setValue("totalSize", SECMEM_TOTALSIZE);

		// Each zone gets its own new array, so no two fields are handed the same array object.
		byte[] zone0RawData = new byte[32];
		Arrays.fill(zone0RawData, (byte) 0xff);
		setValue("zone0DataRaw", zone0RawData);

		byte[] zone2RawData = new byte[32];
		Arrays.fill(zone2RawData, (byte) 0xff);
		setValue("zone2DataRaw", zone2RawData);

		byte[] zone3RawData = new byte[32];
		Arrays.fill(zone3RawData, (byte) 0xff);
		setValue("zone3DataRaw", zone3RawData);
	}
}
