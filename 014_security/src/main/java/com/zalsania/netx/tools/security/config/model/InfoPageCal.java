/*
 * Builds, once at class load, the ordered field list for this information page. Most analog
 * entries take fixed literal byte sequences as defaults, while the Ethernet macro blocks, the hash
 * and the temp-diode data default to 0xff fill. Both constructors hand that one static list to
 * InfoPage, one together with a caller's byte array. Unlike the other two pages, every field here
 * is declared as raw bytes, with no unsigned or flag types.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.Field;

import java.util.ArrayList;
import java.util.List;

public class InfoPageCal extends InfoPage {

	/**
	 * Only the static block fills this list, and all instances share it.
	 */
	private static List<Field> fields = new ArrayList<Field>();

	static {

		// The default is a fixed 16-byte literal sequence, not a fill, so every value must stay
		// exactly as listed; newArrayFromValues takes one argument per byte.
		fields.add(new Field("tRomFuncModeCookie", new DataTypeRaw(16), newArrayFromValues(0x43, 0xc4, 0xf2, 0xb2, 0x45, 0x40, 0x02, 0xc8, 0x78, 0x79, 0xdd, 0x94, 0xf7, 0x13, 0xb5, 0x4a)));

		// ANALOG
		fields.add(new Field("tAnalogParameter.s.aucCalibrationDate", new DataTypeRaw(8), newArray(8, 0x00)));
		// The two calibration words and the date above default to zero bytes, whereas the Ethernet
		// macros further down default to 0xff.
		fields.add(new Field("tAnalogParameter.s.ulDcdcStep0_SystemCalibration0", new DataTypeRaw(4), newArray(4, 0x00)));
		fields.add(new Field("tAnalogParameter.s.ulDcdcStep1_SystemCalibration1", new DataTypeRaw(4), newArray(4, 0x00)));
		// This field and ulPllSettings_SystemCtrl share identical default bytes; changing one
		// leaves the other as it is.
		fields.add(new Field("tAnalogParameter.s.ulDcdcStep2_SystemCtrl", new DataTypeRaw(4), newArrayFromValues(0x4, 0x9f, 0x4, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulPllSettings_SystemCtrl", new DataTypeRaw(4), newArrayFromValues(0x4, 0x9f, 0x4, 0x0)));
		// Each of the five flash timing words gets its own four literal default bytes, and each
		// entry spells out its own bytes rather than deriving them from another.
		fields.add(new Field("tAnalogParameter.s.ulFlashGlobalTimingsWait5us", new DataTypeRaw(4), newArrayFromValues(0xfd, 0x1, 0x0, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulFlashGlobalTimingsWait10us", new DataTypeRaw(4), newArrayFromValues(0xf1, 0x3, 0x0, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulFlashGlobalTimingsWait20us", new DataTypeRaw(4), newArrayFromValues(0xd9, 0x7, 0x0, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulFlashGlobalTimingsWait100us", new DataTypeRaw(4), newArrayFromValues(0x19, 0x27, 0x0, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulFlashGlobalTimingsWait20ms", new DataTypeRaw(4), newArrayFromValues(0x89, 0x84, 0x1e, 0x0)));
		fields.add(new Field("tAnalogParameter.s.ulSystem_calibration2", new DataTypeRaw(4), newArray(4, 0x00)));
		fields.add(new Field("tAnalogParameter.s.ulSystem_calibration3", new DataTypeRaw(4), newArray(4, 0x00)));
		fields.add(new Field("tAnalogParameter.s.ulSystem_calibration4", new DataTypeRaw(4), newArray(4, 0x00)));
		fields.add(new Field("tAnalogParameter.s.ulSystem_calibration5", new DataTypeRaw(4), newArray(4, 0x00)));
		// usDcdcDelayStep0 and usPllInitializeResetReleaseTicks default to the same two bytes, and
		// Step1, Step2 and LockTicks share another pair.
		fields.add(new Field("tAnalogParameter.s.usDcdcDelayStep0", new DataTypeRaw(2), newArrayFromValues(0x32, 0x0)));
		fields.add(new Field("tAnalogParameter.s.usDcdcDelayStep1", new DataTypeRaw(2), newArrayFromValues(0xa, 0x0)));
		fields.add(new Field("tAnalogParameter.s.usDcdcDelayStep2", new DataTypeRaw(2), newArrayFromValues(0xa, 0x0)));
		fields.add(new Field("tAnalogParameter.s.usPllInitializeResetReleaseTicks", new DataTypeRaw(2), newArrayFromValues(0x32, 0x0)));
		fields.add(new Field("tAnalogParameter.s.usPllInitializeLockTicks", new DataTypeRaw(2), newArrayFromValues(0xa, 0x0)));
		// The two ports get equal amplifier defaults: 0x2e for the 100 entries and 0x30 for the 10
		// entries.
		fields.add(new Field("tAnalogParameter.s.bTxAmp100_P0", new DataTypeRaw(1), newArray(1, 0x2e)));
		fields.add(new Field("tAnalogParameter.s.bTxAmp100_P1", new DataTypeRaw(1), newArray(1, 0x2e)));
		fields.add(new Field("tAnalogParameter.s.bTxAmp10_P0", new DataTypeRaw(1), newArray(1, 0x30)));
		fields.add(new Field("tAnalogParameter.s.bTxAmp10_P1", new DataTypeRaw(1), newArray(1, 0x30)));
		fields.add(new Field("tAnalogParameter.s.usDcdcCalValue", new DataTypeRaw(2), newArray(2, 0x00)));
		// The default is a literal four-byte sequence. Nothing in this class computes it from the
		// analog defaults above, so editing those defaults does not change it.
		fields.add(new Field("ulAnalogParameterCrc32", new DataTypeRaw(4), newArrayFromValues(0x38, 0x0b, 0x44, 0xd7)));

		// ETHERNET
		fields.add(new Field("tEthernetParameter.s.aucCalibrationDate", new DataTypeRaw(8), newArray(8, 0x00)));
		// Both PHY macro blocks are 1020 bytes each, so together they take 2040 bytes of 0xff.
		fields.add(new Field("tEthernetParameter.s.aucPhyMacroIntern", new DataTypeRaw(1020), newArray(1020, 0xff)));
		fields.add(new Field("tEthernetParameter.s.aucPhyMacroExtern", new DataTypeRaw(1020), newArray(1020, 0xff)));
		// Forty-eight bytes of 0xff, the same size as the application page's tHashAppSwBoot field.
		fields.add(new Field("tEthernetParameterHash", new DataTypeRaw(48), newArray(48, 0xff)));

		// These two temp-diode groups repeat the names, sizes (24 bytes each) and 0xff defaults of
		// the application page. Unlike that page, no reserved block follows them.
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[0].s.aucCalDate", new DataTypeRaw(8), newArray(8, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[0].s.usADCValue", new DataTypeRaw(2), newArray(2, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[0].s.cRefTemperature", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[0].s.aucReserved", new DataTypeRaw(9), newArray(9, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[0].s.ulCrc32", new DataTypeRaw(4), newArray(4, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[1].s.aucCalDate", new DataTypeRaw(8), newArray(8, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[1].s.usADCValue", new DataTypeRaw(2), newArray(2, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[1].s.cRefTemperature", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[1].s.aucReserved", new DataTypeRaw(9), newArray(9, 0xff)));
		fields.add(new Field("tOtherData.aucOtherData.atTempDiode[1].s.ulCrc32", new DataTypeRaw(4), newArray(4, 0xff)));
	}

	public InfoPageCal() {
		super(fields);
	}

	/**
	 * The caller's byte array goes to InfoPage with the same field list, and this class does not
	 * check its length.
	 */
	public InfoPageCal(final byte[] sip) {
		super(fields, sip);
	}
}
