/*
 * Converts between raw info pages and the wizard's security settings in both directions, for a
 * communication (Com) page and an application (App) page. Each public map builds a fresh target
 * object and runs a fixed series of per-field helpers. Each helper looks up a named field on the
 * page, decodes or encodes it through that field's data type, and copies one setting. Protection
 * options and intram ECC are supplied by subclasses for each revision; the other helpers are
 * shared, and the master key helper picks its field by page kind.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.security.config.model.DataTypeAsymmetricKey;
import com.zalsania.netx.tools.security.config.model.DisableRootKeysFlags;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.InfoPageApp;
import com.zalsania.netx.tools.security.config.model.InfoPageCom;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public abstract class SecuritySettingsMapper {

    // Value of the ROM startup protection field when SIP protection is enabled
    private static final byte[] SIP_PROTECTION_COOKIE = new byte[] { (byte) 0x8B, 0x42, 0x3B, 0x75, (byte) 0xE2, 0x63, 0x25, 0x62, (byte) 0x8A, 0x1E, 0x31, 0x6B, 0x28,
            (byte) 0xB4, (byte) 0xD7, 0x03 };

    /**
     * Dispatches on the runtime type of the page and checks Com before App; any other subtype, or
     * null, gives null.
     */
    public SecuritySettings map(final InfoPage page) {
        if (page instanceof InfoPageCom) {
            return map((InfoPageCom) page);
        }
        if (page instanceof InfoPageApp) {
            return map((InfoPageApp) page);
        }
        return null;
    }

    /**
     * Reads an App page: only App pages carry the temperature diode data, and no intram ECC step
     * runs here.
     */
    public SecuritySettingsApp map(final InfoPageApp page) {
        SecuritySettingsApp settings = new SecuritySettingsApp();
        mapProtectionOptions(page, settings);
        mapDisableRootkeys(page, settings);
        mapDisableDebug(page, settings);
        mapFirmwareKey(page, settings);
        mapMasterKey(page, settings);
        mapAnchor(page, settings);
        mapTempDiode(page, settings);
        return settings;
    }

    /**
     * Reads a Com page: the SIP cookie check and intram ECC are Com-only steps, and no temperature
     * diode data is read.
     */
    public SecuritySettingsCom map(final InfoPageCom page) {
        SecuritySettingsCom settings = new SecuritySettingsCom();
        mapSipProtectionCookie(page, settings);
        mapProtectionOptions(page, settings);
        mapDisableRootkeys(page, settings);
        mapDisableDebug(page, settings);
        mapFirmwareKey(page, settings);
        mapMasterKey(page, settings);
        mapIntramEcc(page, settings);
        mapAnchor(page, settings);
        return settings;
    }


    /**
     * Builds a new Com page and fills it from the settings, calling the write direction of the
     * same helpers used by the Com read.
     */
    public InfoPageCom map(final SecuritySettingsCom settings) {
        InfoPageCom page = new InfoPageCom();
        mapProtectionOptions(settings, page);
        mapDisableRootkeys(settings, page);
        mapDisableDebug(settings, page);
        mapFirmwareKey(settings, page);
        mapMasterKey(settings, page);
        mapIntramEcc(settings, page);
        mapAnchor(settings, page);
        return page;
    }

    /**
     * Write counterpart of the App read, with the temperature diode step in place of intram ECC.
     */
    public InfoPageApp map(final SecuritySettingsApp settings) {
        InfoPageApp page = new InfoPageApp();
        mapProtectionOptions(settings, page);
        mapDisableRootkeys(settings, page);
        mapDisableDebug(settings, page);
        mapFirmwareKey(settings, page);
        mapMasterKey(settings, page);
        mapAnchor(settings, page);
        mapTempDiode(settings, page);
        return page;
    }

    /**
     * Protection options and intram ECC are revision-specific, so a subclass supplies both
     * directions for each page kind: page to settings and settings to page.
     */
    protected abstract void mapProtectionOptions(final InfoPage page, final SecuritySettingsCom settings);

    protected abstract void mapProtectionOptions(final InfoPage page, final SecuritySettingsApp settings);

    protected abstract void mapProtectionOptions(final SecuritySettingsCom settings, final InfoPage page);

    protected abstract void mapProtectionOptions(final SecuritySettingsApp settings, final InfoPage page);

    protected abstract void mapIntramEcc(final InfoPage page, final SecuritySettingsCom settings);

    protected abstract void mapIntramEcc(final SecuritySettingsCom settings, final InfoPage page);

    /**
     * The setting becomes true only when the field's raw bytes equal the cookie byte for byte; any
     * other content or a different length gives false. Non-Com pages return early and leave the
     * setting untouched.
     */
    private void mapSipProtectionCookie(final InfoPage page, final SecuritySettingsCom settings) {
        if (!(page instanceof InfoPageCom)) {
            return;
        }
        Field field = page.getField("tRed.aucRomStartupProtect");
        DataTypeRaw dataType = (DataTypeRaw) field.getDataType();
        byte[] cookie = dataType.getBytes(page.getValue(field));
        settings.setSipProtectionEnabled(Arrays.equals(SIP_PROTECTION_COOKIE, cookie));
    }

    /**
     * Decodes the flag word into DisableRootKeysFlags and reports root keys disabled only if every
     * constant of that enum is present; with all but one flag set, the result is false.
     */
    protected void mapDisableRootkeys(final InfoPage page, final SecuritySettings settings) {
        Field field = page.getField("tProtectionOptions.usDisabledRootKeys");
        DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        Set<DisableRootKeysFlags> flags = Arrays.stream(dataType.getFlags((long) page.getValue(field)))
                                                .map(DisableRootKeysFlags.class::cast)
                                                .collect(Collectors.toSet());
        settings.setDisableRootKeys(flags.containsAll(EnumSet.allOf(DisableRootKeysFlags.class)));
    }

    /**
     * All or nothing: true writes every DisableRootKeysFlags constant and false writes none. A
     * page read with only some flags set therefore reads as false and is written back with no
     * flags.
     */
    protected void mapDisableRootkeys(final SecuritySettings settings, final InfoPage page) {
        Field field = page.getField("tProtectionOptions.usDisabledRootKeys");
        DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        Set<DisableRootKeysFlags> flags;
        if (settings.getDisableRootKeys()) {
            flags = Arrays.stream(DisableRootKeysFlags.values())
                  .collect(Collectors.toSet());
        } else {
            flags = Collections.emptySet();
        }
        page.setValue(field, dataType.getValue(flags.toArray(new DataTypeFlags.Flags[0])));
    }

    // Debugging counts as enabled only while every flag of the field is set
    protected void mapDisableDebug(final InfoPage page, final SecuritySettings settings) {
        // The full flag list comes from the field's own data type rather than from an enum, as it
        // does for root keys. Debug is reported disabled as soon as any one flag is cleared.
        Field field = page.getField("tProtectionOptions.ucDisableCM4Debug");
        DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        Set<DataTypeFlags.Flags> flags = new HashSet<>(Arrays.asList(dataType.getFlags((long) page.getValue(field))));
        settings.setDisableDebug(!flags.containsAll(Arrays.asList(dataType.getFlags())));
    }

    /**
     * Inverse of the read: disabling debug writes no flags and enabling writes every flag of the
     * field's data type. A partial set that was read as disabled is therefore written back empty.
     */
    protected void mapDisableDebug(final SecuritySettings settings, final InfoPage page) {
        Field field = page.getField("tProtectionOptions.ucDisableCM4Debug");
        DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        Set<DataTypeFlags.Flags> flags;
        if (settings.getDisableDebug()) {
            flags = Collections.emptySet();
        } else {
            flags = new HashSet<>(Arrays.asList(dataType.getFlags()));
        }
        page.setValue(field, dataType.getValue(flags.toArray(new DataTypeFlags.Flags[0])));
    }

    /**
     * The field's asymmetric-key data type turns the stored bytes into a public key; the writer
     * below reverses this through the same type.
     */
    protected void mapFirmwareKey(final InfoPage page, final SecuritySettings settings) {
        Field field = page.getField("tFwInformation.tPublicFwKey.aucKey");
        DataTypeAsymmetricKey dataType = (DataTypeAsymmetricKey) field.getDataType();
        PublicKey key = dataType.getKey(page.getBytes(field));
        settings.setFirmwareKey(key);
    }

    protected void mapFirmwareKey(final SecuritySettings settings, final InfoPage page) {
        Field field = page.getField("tFwInformation.tPublicFwKey.aucKey");
        DataTypeAsymmetricKey dataType = (DataTypeAsymmetricKey) field.getDataType();
        page.setValue(field, dataType.getBytes(settings.getFirmwareKey()));
    }

    protected void mapMasterKey(final InfoPage page, final SecuritySettings settings) {
        // The field name depends on the page kind: Com pages use tComMasterKey and every other
        // page uses the App master key field.
        Field field = page.getField(page instanceof InfoPageCom ? "tComMasterKey.aucKey" : "tAppMasterKey.aucKey");
        DataTypeAsymmetricKey dataType = (DataTypeAsymmetricKey) field.getDataType();
        PublicKey key = dataType.getKey(page.getBytes(field));
        settings.setMasterKey(key);
    }

    protected void mapMasterKey(final SecuritySettings settings, final InfoPage page) {
        // Uses the same field choice as the read, so a key round-trips through the field it came
        // from.
        Field field = page.getField(page instanceof InfoPageCom ? "tComMasterKey.aucKey" : "tAppMasterKey.aucKey");
        DataTypeAsymmetricKey dataType = (DataTypeAsymmetricKey) field.getDataType();
        page.setValue(field, dataType.getBytes(settings.getMasterKey()));
    }

    /**
     * Concatenates the four anchor entries in index order into one array. Its length is the sum of
     * the entry sizes, which is 16 bytes when each entry is 4 bytes, as the writer assumes.
     */
    protected void mapAnchor(final InfoPage page, final SecuritySettings settings) {
        byte[] anchor = new byte[0];
        anchor = ArrayUtils.addAll(anchor, page.getBytes(page.getField("tStaticDeviceData.aulAnchors[0]")));
        anchor = ArrayUtils.addAll(anchor, page.getBytes(page.getField("tStaticDeviceData.aulAnchors[1]")));
        anchor = ArrayUtils.addAll(anchor, page.getBytes(page.getField("tStaticDeviceData.aulAnchors[2]")));
        anchor = ArrayUtils.addAll(anchor, page.getBytes(page.getField("tStaticDeviceData.aulAnchors[3]")));
        settings.setAnchor(anchor);
    }

    /**
     * Splits the anchor into four 4-byte slices for entries 0 to 3 and ignores bytes past 16.
     * copyOfRange pads with zeros past the end but throws once the start exceeds the length: for a
     * 6-byte anchor, slice 4..8 gets two bytes plus two zeros and slice 8..12 throws. A null
     * anchor throws as well.
     */
    protected void mapAnchor(final SecuritySettings settings, final InfoPage page) {
        page.setBytes(page.getField("tStaticDeviceData.aulAnchors[0]"), Arrays.copyOfRange(settings.getAnchor(), 0, 4));
        page.setBytes(page.getField("tStaticDeviceData.aulAnchors[1]"), Arrays.copyOfRange(settings.getAnchor(), 4, 8));
        page.setBytes(page.getField("tStaticDeviceData.aulAnchors[2]"),
                Arrays.copyOfRange(settings.getAnchor(), 8, 12));
        page.setBytes(page.getField("tStaticDeviceData.aulAnchors[3]"),
                Arrays.copyOfRange(settings.getAnchor(), 12, 16));
    }

    /**
     * Concatenates two calibration records, entry 0 then entry 1. Each record is laid out as date,
     * ADC value, reference temperature, reserved bytes and CRC, in the order the writer slices
     * them.
     */
    protected void mapTempDiode(final InfoPage page, final SecuritySettingsApp settings) {
        byte[] tempDiode = new byte[0];
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[0].s.aucCalDate")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[0].s.usADCValue")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[0].s.cRefTemperature")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[0].s.aucReserved")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[0].s.ulCrc32")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[1].s.aucCalDate")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[1].s.usADCValue")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[1].s.cRefTemperature")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[1].s.aucReserved")));
        tempDiode = ArrayUtils.addAll(tempDiode, page.getBytes(page
                .getField("tOtherData.aucOtherData.atTempDiode[1].s.ulCrc32")));
        settings.setTempDiode(tempDiode);
    }


    /**
     * Each record spans 24 bytes: date 8, ADC value 2, reference temperature 1, reserved 9 and CRC
     * 4, so record 1 starts at offset 24 and its CRC ends at 48. copyOfRange follows the same
     * rules as for the anchor: a shorter array is zero-filled until a slice start passes its end,
     * where it throws.
     */
    protected void mapTempDiode(final SecuritySettingsApp settings, final InfoPage page) {
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[0].s.aucCalDate"), Arrays.copyOfRange(settings.getTempDiode(), 0, 8));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[0].s.usADCValue"), Arrays.copyOfRange(settings.getTempDiode(), 8, 10));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[0].s.cRefTemperature"), Arrays.copyOfRange(settings.getTempDiode(), 10, 11));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[0].s.aucReserved"), Arrays.copyOfRange(settings.getTempDiode(), 11, 20));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[0].s.ulCrc32"), Arrays.copyOfRange(settings.getTempDiode(), 20, 24));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[1].s.aucCalDate"), Arrays.copyOfRange(settings.getTempDiode(), 24, 32));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[1].s.usADCValue"), Arrays.copyOfRange(settings.getTempDiode(), 32, 34));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[1].s.cRefTemperature"), Arrays.copyOfRange(settings.getTempDiode(), 34, 35));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[1].s.aucReserved"), Arrays.copyOfRange(settings.getTempDiode(), 35, 44));
        page.setBytes(page.getField("tOtherData.aucOtherData.atTempDiode[1].s.ulCrc32"), Arrays.copyOfRange(settings.getTempDiode(), 44, 48));
    }

}
