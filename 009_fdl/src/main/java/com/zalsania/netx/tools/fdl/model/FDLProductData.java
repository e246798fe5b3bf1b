/*
 * Describes the ProductData device label as one ordered list of typed fields, which every instance
 * shares, and exposes its flash chip and flash area entries as grouped views. The static block
 * builds that list once when the class loads: first the header, MAC, USB and OEM fields, then ten
 * areas and four chips through the two create helpers, then the checksum. Each constructor passes
 * the shared list to DeviceLabel and presets the size fields. It then looks up each chip's and
 * area's fields by their formatted names and wraps the observable values this label holds for
 * them.
 */
package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeString;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;
import com.zalsania.netx.cdt.shared.datatypes.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Every instance passes the same static field list to DeviceLabel, so DeviceLabel.copy between two
 * FDLProductData objects always passes its field-equality check.
 */
public class FDLProductData extends DeviceLabel {

	/**
	 * With the widths in the static block (UINT16 as 2 bytes, strings and raw fields at their
	 * length argument), the fields add up to 972 bytes. 996 is 972 plus the 24 characters of the
	 * two tags. 964 is 972 minus the 8 bytes of labelSize, contentSize and checksum.
	 */
	public static final int LABEL_SIZE = 996;
	public static final int CONTENT_SIZE = 964;

	public static final String START_LABEL_TAG = "ProductData>";
	public static final String END_LABEL_TAG = "<ProductData";

	/**
	 * These counts set how many libStorageChip and libStorageArea field groups the static block
	 * creates, and how many views the constructor builds. The two must stay in step.
	 */
	public static final int FLASH_CHIPS_COUNT = 4;
	public static final int FLASH_AREAS_COUNT = 10;

	/** field descriptions for {@link FDLProductData} */
	static List<Field> fields = new ArrayList<Field>();

	/**
	 * Fixed-size, read-only lists built once in the constructor, so callers cannot add or remove
	 * chips or areas.
	 */
	private final List<FlashChip> flashChips;
	private final List<FlashArea> flashAreas;

	public FDLProductData() {
		super(START_LABEL_TAG, END_LABEL_TAG, LABEL_SIZE, fields);

		// The start offset is reset to 0 here. DeviceLabel.copy later replaces it with the source
		// label's offset.
		setStartOffset(0);
		// The sizes are cast so the boxed values are Long rather than Integer.
		setValue("labelSize", (long) LABEL_SIZE);
		setValue("contentSize", (long) CONTENT_SIZE);

		// The views are created after the size values are set, and both lists are wrapped
		// unmodifiable so the chip and area counts stay fixed.
		flashChips = Collections.unmodifiableList(createFlashChips());
		flashAreas = Collections.unmodifiableList(createFlashAreas());
	}

	private List<FlashChip> createFlashChips() {
		final List<FlashChip> flashChips = new ArrayList<>();
		// Builds one FlashChip for each chip number from 0 to FLASH_CHIPS_COUNT-1, in order, so
		// list index equals chip number.
		IntStream.range(0, FLASH_CHIPS_COUNT).forEach(c -> {
			final List<Field> chipFields = getFlashChipFields(c);
			// Indexes 0 to 4 follow getFlashChipFields: chip number, flash name, block size, flash
			// size, endurance cycles. The chip receives this label's own observable value objects,
			// not new ones.
			final FlashChip chip = new FlashChip(
					getObservableValue(chipFields.get(0)),
					getObservableValue(chipFields.get(1)),
					getObservableValue(chipFields.get(2)),
					getObservableValue(chipFields.get(3)),
					getObservableValue(chipFields.get(4)));
			flashChips.add(chip);
		});
		return flashChips;
	}

	private List<FlashArea> createFlashAreas() {
		final List<FlashArea> flashAreas = new ArrayList<>();
		// Builds one FlashArea for each area number from 0 to 9, so list index equals area number.
		IntStream.range(0, FLASH_AREAS_COUNT).forEach(a -> {
			final List<Field> areaFields = getFlashAreaFields(a);
			// Indexes 0 to 5 follow getFlashAreaFields, not the layout order in createAreaField.
			// Reordering that method changes which value each FlashArea argument receives.
			final FlashArea area = new FlashArea(
					getObservableValue(areaFields.get(0)),
					getObservableValue(areaFields.get(1)),
					getObservableValue(areaFields.get(2)),
					getObservableValue(areaFields.get(3)),
					getObservableValue(areaFields.get(4)),
					getObservableValue(areaFields.get(5)));
			flashAreas.add(area);
		});
		return flashAreas;
	}

	public List<FlashChip> getFlashChips() {
		return flashChips;
	}

	/**
	 * Returns a new list on each call. The names must match those built in createChipField, and
	 * only chip numbers 0 to FLASH_CHIPS_COUNT-1 have fields registered. For example, chip 1 gives
	 * libStorageChip1.ulChipNumber through libStorageChip1.ulMaxEnduranceCycles.
	 */
	public List<Field> getFlashChipFields(final int chipNumber) {
		final List<Field> chipFields = new ArrayList<>();

		chipFields.add(getField(String.format("libStorageChip%d.ulChipNumber", chipNumber)));
		chipFields.add(getField(String.format("libStorageChip%d.szFlashName", chipNumber)));
		chipFields.add(getField(String.format("libStorageChip%d.ulBlockSize", chipNumber)));
		chipFields.add(getField(String.format("libStorageChip%d.ulFlashSize", chipNumber)));
		chipFields.add(getField(String.format("libStorageChip%d.ulMaxEnduranceCycles", chipNumber)));

		return chipFields;
	}

	public List<FlashArea> getFlashAreas() {
		return flashAreas;
	}

	/**
	 * The returned order is name, content type, chip number, start, size, access type, which
	 * differs from the byte layout. The abReserved padding field is left out. Only area numbers 0
	 * to 9 have fields registered.
	 */
	public List<Field> getFlashAreaFields(final int areaNumber) {
		final List<Field> areaFields = new ArrayList<>();

		areaFields.add(getField(String.format("libStorageArea%d.szName", areaNumber)));
		areaFields.add(getField(String.format("libStorageArea%d.ulContentType", areaNumber)));
		areaFields.add(getField(String.format("libStorageArea%d.ulChipNumber", areaNumber)));
		areaFields.add(getField(String.format("libStorageArea%d.ulAreaStart", areaNumber)));
		areaFields.add(getField(String.format("libStorageArea%d.ulAreaSize", areaNumber)));
		areaFields.add(getField(String.format("libStorageArea%d.bAccessTyp", areaNumber)));

		return areaFields;
	}

	/**
	 * Create and add the corresponding areas fields to the ProductData fields.
	 *
	 * @param areaNumber the number of the area
	 */
	private static void createAreaField(int areaNumber) {

		// Fields are appended in layout order. Each area takes 4+4+4+4+16+1+3 = 36 bytes, so the
		// ten areas take 360 bytes.
		fields.add(new Field(
				String.format("libStorageArea%d.ulContentType", areaNumber),
				"Area content type",
				"Area content type",
				new DataTypeEnum(FlashAreaContentType.values(), 4)));

		fields.add(new Field(
				String.format("libStorageArea%d.ulAreaStart", areaNumber),
				"Area start address",
				"Area start address",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageArea%d.ulAreaSize", areaNumber),
				"Area size",
				"Area size",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageArea%d.ulChipNumber", areaNumber),
				"Flash chip",
				"Flash chip 0..n (Instance)",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageArea%d.szName", areaNumber),
				"Area name",
				"Area name",
				new DataTypeString(16)));

		fields.add(new Field(
				String.format("libStorageArea%d.bAccessTyp", areaNumber),
				"Area access type",
				"Area access type",
				new DataTypeEnum(FlashAreaAccessType.values(), 1)));

		// Three padding bytes close each area. This field is built without a label or description
		// and no view exposes it.
		final Field reserved = new Field(
				String.format("libStorageArea%d.abReserved", areaNumber),
				new DataTypeRaw(3));
		fields.add(reserved);
	}

	/**
	 * Create and add the corresponding chip fields to the ProductData fields.
	 *
	 * @param chipNumber the number of the flash chip
	 */
	private static void createChipField(int chipNumber) {

		// The layout order here matches getFlashChipFields. Each chip takes 4+16+4+4+4 = 32 bytes,
		// so the four chips take 128 bytes.
		fields.add(new Field(
				String.format("libStorageChip%d.ulChipNumber", chipNumber),
				"Flash chip",
				"Flash chip 0..n (Instance)",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageChip%d.szFlashName", chipNumber),
				"Flash driver name",
				"Flash driver name",
				new DataTypeString(16)));

		fields.add(new Field(
				String.format("libStorageChip%d.ulBlockSize", chipNumber),
				"Block size",
				"Block size",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageChip%d.ulFlashSize", chipNumber),
				"Flash size",
				"Flash size",
				DataTypeUnsigned.UINT32));

		fields.add(new Field(
				String.format("libStorageChip%d.ulMaxEnduranceCycles", chipNumber),
				"Max. number of erase/write cycles",
				"Max. number of erase/write cycles",
				DataTypeUnsigned.UINT32));
	}

	// static initializer (this is evaluated once during class loading)
	static {

		/* Create all known byte fields structure */
		fields.add(new Field("labelSize", DataTypeUnsigned.UINT16));
		fields.add(new Field("contentSize", DataTypeUnsigned.UINT16));
		fields.add(new Field("manufacturerId", "Manufacturer ID", "Manufacturer ID (managed and assigned by Zalsania GmbH)", DataTypeUnsigned.UINT16));
		// The enum is stored in 2 bytes, which holds every DeviceClass value up to OEM_DEVICE at
		// 0xfffe.
		fields.add(new Field("deviceClass", "Device Class", "Device classification number (managed by Zalsania GmbH)", new DataTypeEnum(DeviceClass.values(), 2)));
		fields.add(new Field("deviceNumber", "Device Number", "Device number to identify the device", DataTypeUnsigned.UINT32));
		fields.add(new Field("serialNumber", "Serial Number", "Serial number of the device", DataTypeUnsigned.UINT32));
		fields.add(new Field("hwCompatibility", "Hardware Compatibility", "Hardware compatibility number", DataTypeUnsigned.UINT8));
		fields.add(new Field("hwRevision", "Hardware Revision", "Hardware revision number", DataTypeUnsigned.UINT8));
		fields.add(new Field("productionDate", "Production Date", "Production date in YYWW format", DataTypeUnsigned.UINT16));
		fields.add(new Field("basicInfoReserved1", new DataTypeRaw(1)));
		fields.add(new Field("basicInfoReserved2", new DataTypeRaw(1)));
		fields.add(new Field("basicInfoReserved3", new DataTypeRaw(14)));
		// Each 6-byte MAC is followed by 2 reserved bytes, so the twelve entries take 8 bytes
		// each, 96 in all. Entries 1 to 8 are labeled COM and 9 to 12 APP.
		fields.add(new Field("mac1", "MAC 1 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac1Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac2", "MAC 2 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac2Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac3", "MAC 3 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac3Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac4", "MAC 4 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac4Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac5", "MAC 5 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac5Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac6", "MAC 6 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac6Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac7", "MAC 7 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac7Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac8", "MAC 8 Address (COM)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac8Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac9", "MAC 9 Address (APP)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac9Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac10", "MAC 10 Address (APP)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac10Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac11", "MAC 11 Address (APP)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac11Reserved", new DataTypeRaw(2)));
		fields.add(new Field("mac12", "MAC 12 Address (APP)", null, new DataTypeMacAddress()));
		fields.add(new Field("mac12Reserved", new DataTypeRaw(2)));
		fields.add(new Field("usbVendorId", "USB Vendor ID", "The USB device vendor ID (VID)", DataTypeUnsigned.UINT16));
		fields.add(new Field("usbProductId", "USB Product ID", "The USB device product ID (PID)", DataTypeUnsigned.UINT16));
		fields.add(new Field("usbVendorName", "USB Vendor Name", "The USB vendor name", new DataTypeString(16)));
		fields.add(new Field("usbProductName", "USB Product Name", "The USB product name", new DataTypeString(16)));
		fields.add(new Field("usbReserved", new DataTypeRaw(76)));
		fields.add(new Field("oemDataOptionFlags", "OEM Data Options Flags", "A bit field to enable use of following OEM parameters", DataTypeUnsigned.UINT32));
		fields.add(new Field("oemSerialNumber", "OEM Serial Number", "The serial number of the device as string", new DataTypeString(28)));
		fields.add(new Field("oemOrderNumber", "OEM Order Number", "The order number of the device as string", new DataTypeString(32)));
		fields.add(new Field("oemHwRevision", "OEM Hardware Revision", "The hardware revision as string", new DataTypeString(16)));
		fields.add(new Field("oemProdDate", "OEM Production Date", "Production date/time - UTC (Universal Time Coordinated) without TZD (time zone designator, always 'Z') and no fraction of a second, e.g \"2012-10-24T07:36:17Z\"", new DataTypeString(32)));
		fields.add(new Field("oemReserved", new DataTypeRaw(12)));
		fields.add(new Field("oemSpecificData", "OEM-Specific Data", "Vendor specific data", new DataTypeRaw(112)));
		// All area groups are appended before any chip group, and both come after the OEM data.
		// Swapping these two lines moves every storage field in the layout.
		IntStream.range(0, FLASH_AREAS_COUNT).forEach(a -> FDLProductData.createAreaField(a));
		IntStream.range(0, FLASH_CHIPS_COUNT).forEach(c -> FDLProductData.createChipField(c));
		// The checksum is appended last, after the storage groups.
		fields.add(new Field("checksum", DataTypeUnsigned.UINT32));
	}
}
