/*
 * Maps the revision-1 protection options flag word to a security level, and also to console mode
 * on Com pages. Reading decodes the word with either the Com or the App flag set, sized to the
 * field, and takes the highest level flag present. Writing rebuilds the word from scratch with
 * cumulative level flags, so it reads back as the same level. Intram ECC is not mapped in either
 * direction.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.ProtectionOptionsFlags;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

class SecuritySettingsMapperRev1 extends SecuritySettingsMapper {

    @Override
    protected void mapProtectionOptions(final InfoPage page, final SecuritySettingsCom settings) {
        Field field = page.getField("tProtectionOptions.usProtectionOptionsFlags");
        // The field is reinterpreted with the Com flag enum, keeping only the field's byte size,
        // so the same bits decode as Com flags here and as App flags in the App variant.
        DataTypeFlags dataType = new DataTypeFlags(ProtectionOptionsFlags.Communication.values(),
                field.getDataType().getByteSize());
        Set<ProtectionOptionsFlags.Communication> flags = Arrays.stream(dataType.getFlags((long) page.getValue(field)))
                                  .map(e -> (ProtectionOptionsFlags.Communication) e)
                                  .collect(Collectors.toSet());
        // Checks run from highest to lowest, so the strongest level flag decides. A word with
        // SECURITY_LEVEL_1 and SECURE_BOOT_VIA_SIGNATURE but no SECURITY_LEVEL_2 reads as
        // AUTHENTICATE, and a word with none of the three reads as DISABLED.
        if (flags.contains(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_2)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_IMMUTABLE);
        } else if (flags.contains(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_AUTHENTICATE);
        } else if (flags.contains(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_DEVELOPMENT);
        } else {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_DISABLED);
        }
        // Console mode is read independently of the security level.
        settings.setDisableConsoleMode(flags.contains(ProtectionOptionsFlags.Communication.DISABLE_CONSOLE_MODE));
    }

    @Override
    protected void mapProtectionOptions(final InfoPage page, final SecuritySettingsApp settings) {
        Field field = page.getField("tProtectionOptions.usProtectionOptionsFlags");
        // Same decoding as the Com variant but with the App flag set; App pages carry no console
        // mode flag.
        DataTypeFlags dataType = new DataTypeFlags(ProtectionOptionsFlags.Application.values(), field.getDataType().getByteSize());
        Set<ProtectionOptionsFlags.Application> flags = Arrays.stream(dataType.getFlags((long) page.getValue(field)))
                                                              .map(e -> (ProtectionOptionsFlags.Application) e)
                                                              .collect(Collectors.toSet());
        if (flags.contains(ProtectionOptionsFlags.Application.SECURITY_LEVEL_2)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_IMMUTABLE);
        } else if (flags.contains(ProtectionOptionsFlags.Application.SECURITY_LEVEL_1)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_AUTHENTICATE);
        } else if (flags.contains(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE)) {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_DEVELOPMENT);
        } else {
            settings.setSecurityLevel(SecurityLevel.SECURITY_LEVEL_DISABLED);
        }
    }

    @Override
    protected void mapProtectionOptions(final SecuritySettingsCom settings, final InfoPage page) {
        // The two copy-to-intram flags are set for every level, including DISABLED.
        Set<ProtectionOptionsFlags.Communication> flags = new HashSet<>();
        flags.add(ProtectionOptionsFlags.Communication.COPY_COM_LOWER_PART_TO_INTRAM);
        flags.add(ProtectionOptionsFlags.Communication.COPY_COM_UPPER_PART_TO_INTRAM);
        // Levels are cumulative: IMMUTABLE also sets the AUTHENTICATE and DEVELOPMENT flags,
        // AUTHENTICATE also sets the DEVELOPMENT ones, and each of the three sets both hide flags,
        // so the reader's highest-first checks return the same level. DISABLED and any other level
        // add nothing. A null level throws NullPointerException from the switch.
        switch (settings.getSecurityLevel()) {
            case SECURITY_LEVEL_IMMUTABLE:
                flags.add(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_2);
                flags.add(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1);
                flags.add(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART);
                break;
            case SECURITY_LEVEL_AUTHENTICATE:
                flags.add(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1);
                flags.add(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART);
                break;
            case SECURITY_LEVEL_DEVELOPMENT:
                flags.add(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART);
                flags.add(ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART);
                break;
            default:
                break;
        }
        if (settings.getDisableConsoleMode()) {
            flags.add(ProtectionOptionsFlags.Communication.DISABLE_CONSOLE_MODE);
        }

        // The value is built only from this set, so any bit the field held before that is not in
        // the set is cleared.
        Field field = page.getField("tProtectionOptions.usProtectionOptionsFlags");
        DataTypeFlags dataType = new DataTypeFlags(ProtectionOptionsFlags.Communication.values(), field.getDataType().getByteSize());
        page.setValue(field, dataType.getValue(flags.toArray(new DataTypeFlags.Flags[0])));
    }

    @Override
    protected void mapProtectionOptions(final SecuritySettingsApp settings, final InfoPage page) {
        Set<ProtectionOptionsFlags.Application> flags = new HashSet<>();
        flags.add(ProtectionOptionsFlags.Application.COPY_APP_LOWER_PART_TO_INTRAM);
        flags.add(ProtectionOptionsFlags.Application.COPY_APP_UPPER_PART_TO_INTRAM);
        // App levels set only the lower-part hide flag, where the Com writer hides both parts;
        // otherwise the cumulative pattern matches the Com writer.
        switch (settings.getSecurityLevel()) {
            case SECURITY_LEVEL_IMMUTABLE:
                flags.add(ProtectionOptionsFlags.Application.SECURITY_LEVEL_2);
                flags.add(ProtectionOptionsFlags.Application.SECURITY_LEVEL_1);
                flags.add(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART);
                break;
            case SECURITY_LEVEL_AUTHENTICATE:
                flags.add(ProtectionOptionsFlags.Application.SECURITY_LEVEL_1);
                flags.add(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART);
                break;
            case SECURITY_LEVEL_DEVELOPMENT:
                flags.add(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE);
                flags.add(ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART);
                break;
            default:
                break;
        }

        // No console mode flag is ever written for App pages, and the word is rebuilt from this
        // set alone.
        Field field = page.getField("tProtectionOptions.usProtectionOptionsFlags");
        DataTypeFlags dataType = new DataTypeFlags(ProtectionOptionsFlags.Application.values(), field.getDataType().getByteSize());
        page.setValue(field, dataType.getValue(flags.toArray(new DataTypeFlags.Flags[0])));
    }

    /**
     * Revision 1 reads no intram ECC value, so the settings object is left unchanged.
     */
    @Override
    protected void mapIntramEcc(InfoPage page, SecuritySettingsCom settings) {
    }

    /**
     * Writing likewise leaves the page's ECC fields as they are.
     */
    @Override
    protected void mapIntramEcc(SecuritySettingsCom settings, InfoPage page) {
    }
}
