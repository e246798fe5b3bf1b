/*
 * Builds, once at class load, the ordered field list for this information page. It mirrors the
 * application page but adds a four-byte IntramEcc flag word, four rollback bytes and three
 * boot-hash blocks. All instances share the static list, which both constructors pass to InfoPage,
 * one together with a caller's byte array.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;
import com.zalsania.netx.cdt.shared.datatypes.Field;

import java.util.ArrayList;
import java.util.List;

public class InfoPageCom extends InfoPage {

	/**
	 * Same string as the constant in InfoPageApp. The static block registers the flags field under
	 * this constant.
	 */
	public static final String tProtectionOptions_usProtectionOptionsFlags = "tProtectionOptions.usProtectionOptionsFlags";

	private static List<Field> fields = new ArrayList<Field>();

	static {
		// The first 16 bytes of this page default to 0xff.
		fields.add(new Field("tRed.aucRomStartupProtect", new DataTypeRaw(16), newArray(16, 0xff)));
		fields.add(new Field("tComMasterKey.aucKey", new DataTypeAsymmetricKey(), newArray(517, 0xff)));
		fields.add(new Field("tComMasterKey.aucPadding", new DataTypeRaw(3), newArray(3, 0xff)));
		fields.add(new Field("tStaticDeviceData.aulAnchors[0]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[1]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[2]", DataTypeUnsigned.UINT32, 0xffffffffL));
		fields.add(new Field("tStaticDeviceData.aulAnchors[3]", DataTypeUnsigned.UINT32, 0xffffffffL));
		// Four-byte flag word built from the IntramEcc bits; the default 0 leaves every bit clear.
		fields.add(new Field("tProtectionOptions.ulIntramEcc", new DataTypeFlags(IntramEcc.values(), 4), 0L));
		fields.add(new Field(tProtectionOptions_usProtectionOptionsFlags, DataTypeUnsigned.UINT16, 0L));
		// Here usDisabledRootKeys comes before usUpdateCounter, the reverse of the application
		// page's order.
		fields.add(new Field("tProtectionOptions.usDisabledRootKeys", new DataTypeFlags(DisableRootKeysFlags.values(), 2), 0L));
		fields.add(new Field("tProtectionOptions.usUpdateCounter", DataTypeUnsigned.UINT16, 0L));
		// Each of the four one-byte rollback entries defaults to 0xff.
		fields.add(new Field("tProtectionOptions.ucRollbackCOMStandardSwPart1", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tProtectionOptions.ucRollbackCOMStandardSwPart234", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tProtectionOptions.ucRollbackCOMAlternativeSwPart1", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tProtectionOptions.ucRollbackCOMAlternativeSwPart234", new DataTypeRaw(1), newArray(1, 0xff)));
		// Uses the communication variant of the debug flags, where the application page uses its
		// Application variant. The default 0xff sets all eight bits.
		fields.add(new Field("tProtectionOptions.ucDisableCM4Debug", new DataTypeFlags(DisableDebugFlags.Communication.values(), 1), 0xffL));
		fields.add(new Field("tProtectionOptions.aucReserved", new DataTypeRaw(1), newArray(1, 0xff)));
		fields.add(new Field("tFwInformation.tPublicFwKey.aucKey", new DataTypeAsymmetricKey(), newArray(517, 0xff)));
		fields.add(new Field("tFwInformation.tPublicFwKey.aucPadding", new DataTypeRaw(3), newArray(3, 0xff)));
		// 384 bytes is twice each of the following 192-byte blocks. With aucAnyData, the four
		// blocks total 960 bytes, the same as the application page's hash plus aucAnyData (48 +
		// 912).
		fields.add(new Field("tFwInformation.atHashDataExeBoot", new DataTypeRaw(384), newArray(384, 0xff)));
		fields.add(new Field("tFwInformation.atHashCOMStandardBoot", new DataTypeRaw(192), newArray(192, 0xff)));
		fields.add(new Field("tFwInformation.atHashCOMAlternativeBoot", new DataTypeRaw(192), newArray(192, 0xff)));
		fields.add(new Field("tFwInformation.aucAnyData", new DataTypeRaw(192), newArray(192, 0xff)));
		// A single 2000-byte block of 0xff, where the application page splits the same 2000 bytes
		// into temp-diode groups and a reserved block.
		fields.add(new Field("tOtherData.aucOtherData", new DataTypeRaw(2000), newArray(2000, 0xff)));
	}

	public InfoPageCom() {
		super(fields);
	}

	public InfoPageCom(final byte[] sip) {
		super(fields, sip);
	}
}
