/*
 * Builds, once at class load, an ordered static list of named fields, each with a data type and a
 * default value. Both constructors hand that same list to InfoPage, one also passing a caller's
 * byte array. Every raw field here defaults to 0xff bytes, while the protection counter and flag
 * words default to 0.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;
import com.zalsania.netx.cdt.shared.datatypes.Field;

import java.util.ArrayList;
import java.util.List;

public class InfoPageApp extends InfoPage {

	/**
	 * Public name of the 16-bit protection-options field. The static block registers that field
	 * under this same constant, so code naming it through the constant matches the entry exactly.
	 */
	public static final String tProtectionOptions_usProtectionOptionsFlags = "tProtectionOptions.usProtectionOptionsFlags";

	/**
	 * Only the static block below fills this list, and being static, the one list backs every
	 * InfoPageApp.
	 */
	private static List<Field> fields = new ArrayList<Field>();

	static {
		fields.add(new Field("tRed.aucReserved", new DataTypeRaw(16), newArray(16, 0xff)));
		fields.add(new Field("tAppMasterKey.aucKey", new DataTypeAsymmetricKey(), newArray(517, 0xff)));
		// These 3 padding bytes bring the key's 517 default bytes to 520, a multiple of 4.
		fields.add(new Field("tAppMasterKey.aucPadding", new DataTypeRaw(3), newArray(3, 0xff)));
		// Each of the four anchors defaults to 0xffffffff, every bit set, matching the 0xff fill
		// of the raw fields.
		fields.add(new Field("tStaticDeviceData.aulAnchors[0]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[1]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[2]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[3]", DataTypeUnsigned.UINT32, 0xffffffffL));
		// This is a plain unsigned 16-bit value with default 0, unlike usDisabledRootKeys and
		// ucDisableCM4Debug, which use flag types.
		fields.add(new Field(tProtectionOptions_usProtectionOptionsFlags, DataTypeUnsigned.UINT16, 0L));
		fields.add(new Field("tProtectionOptions.usUpdateCounter", DataTypeUnsigned.UINT16, 0L));
		fields.add(new Field("tProtectionOptions.usDisabledRootKeys", new DataTypeFlags(DisableRootKeysFlags.values(), 2), 0L));
		fields.add(new Field("tProtectionOptions.ucRollbackNumber", DataTypeUnsigned.UINT8, 0xffL));
		// The default 0xff sets all eight bits of this one-byte field, while usDisabledRootKeys
		// defaults to 0.
		fields.add(new Field("tProtectionOptions.ucDisableCM4Debug", new DataTypeFlags(DisableDebugFlags.Application.values(), 1), 0xffL));
		fields.add(new Field("tProtectionOptions.aucReserved", new DataTypeRaw(8), newArray(8, 0xff)));
		fields.add(new Field("tFwInformation.tPublicFwKey.aucKey", new DataTypeAsymmetricKey(), newArray(517, 0xff)));
		fields.add(new Field("tFwInformation.tPublicFwKey.aucPadding", new DataTypeRaw(3), newArray(3, 0xff)));
		fields.add(new Field("tFwInformation.tHashAppSwBoot", new DataTypeRaw(48), newArray(48, 0xff)));
		fields.add(new Field("tFwInformation.aucAnyData", new DataTypeRaw(912), newArray(912, 0xff)));
		// Two identical temp-diode groups follow, each 8+2+1+9+4 = 24 bytes, all defaulting to
		// 0xff.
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
		// The two 24-byte temp-diode groups plus these 1952 bytes total 2000, the size of the
		// communication page's single tOtherData.aucOtherData block.
		fields.add(new Field("tOtherData.aucOtherData.aucReserved", new DataTypeRaw(1952), newArray(1952, 0xff)));
	}

	public InfoPageApp() {
		super(fields);
	}

	/**
	 * The caller's byte array goes to InfoPage with the same field list, and this class does not
	 * check its length.
	 */
	public InfoPageApp(final byte[] sip) {
		super(fields, sip);
	}
}
