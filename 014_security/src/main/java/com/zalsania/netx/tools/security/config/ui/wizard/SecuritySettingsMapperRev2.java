/*
 * Translates between the raw flag words stored in an InfoPage and the Com and App security
 * settings objects, in both directions, by overriding the mapping methods of
 * SecuritySettingsMapper. Each reading method decodes a field's stored Long into a set of enum
 * flags and derives settings values from which flags are present. Each writing method builds a
 * fresh flag set from the settings, encodes it and overwrites the field. The static
 * ENABLE_INTRAM_ECC_FLAGS set is shared by the two INTRAM ECC methods, so reading and writing
 * agree on which flags mean "enabled".
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.IntramEcc;
import com.zalsania.netx.tools.security.config.model.ProtectionOptionsFlags;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class to implement mapping methods that are specific for certain silicon revisions.
 */
class SecuritySettingsMapperRev2 extends SecuritySettingsMapper
{
    /** The INTRAM flags that together mean that INTRAM ECC is enabled. */
    private static final Set<IntramEcc> ENABLE_INTRAM_ECC_FLAGS;

    /**
     * Builds the 20-flag set once at class load. It is both the exact set written when ECC is
     * enabled and the set that must all be present for ECC to be read back as enabled.
     */
    static
    {
        final Set<IntramEcc> flags = new HashSet<IntramEcc>();

        flags.add( IntramEcc.INTRAM0_CLEAR );
        flags.add( IntramEcc.INTRAM0_CLEAR_BIST );
        flags.add( IntramEcc.INTRAM0_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM1_CLEAR );
        flags.add( IntramEcc.INTRAM1_CLEAR_BIST );
        flags.add( IntramEcc.INTRAM1_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM2_CLEAR );
        flags.add( IntramEcc.INTRAM2_CLEAR_BIST );
        flags.add( IntramEcc.INTRAM2_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM3_CLEAR );
        flags.add( IntramEcc.INTRAM3_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM4_CLEAR );
        flags.add( IntramEcc.INTRAM4_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM5_CLEAR );
        flags.add( IntramEcc.INTRAM5_ENABLE_ECC );
        flags.add( IntramEcc.INTRAM6_CLEAR_BIST );
        flags.add( IntramEcc.INTRAM7_CLEAR_BIST );
        flags.add( IntramEcc.INTRAMHS_CLEAR );
        flags.add( IntramEcc.INTRAMHS_CLEAR_BIST );
        flags.add( IntramEcc.INTRAMHS_ENABLE_ECC );

        // Wrapping the set as unmodifiable means no caller can change it, so every read and write
        // sees the same 20 flags.
        ENABLE_INTRAM_ECC_FLAGS = Collections.unmodifiableSet( flags );
    }


    @Override
    protected void mapProtectionOptions( InfoPage page, SecuritySettingsCom settings )
    {
        final Field field = page.getField( "tProtectionOptions.usProtectionOptionsFlags" );

        // The decoder uses the Communication constants with the field's byte size, rather than the
        // field's own data type, so the decoded values can be cast to Communication on the next
        // line.
        final DataTypeFlags dataType = new DataTypeFlags( ProtectionOptionsFlags.Communication.values(), field.getDataType().getByteSize() );
        // The stored value must be a Long. Any other type throws ClassCastException, and null
        // throws NullPointerException on longValue().
        final Set<ProtectionOptionsFlags.Communication> flags = Arrays.stream( dataType.getFlags( ( (Long) page.getValue( field ) ).longValue() ) ).map( e -> (ProtectionOptionsFlags.Communication) e ).collect( Collectors.toSet() );

        // The levels are tested from highest to lowest, so the strongest bit present decides the
        // result. For example, a word with SECURITY_LEVEL_1 and SECURE_BOOT_VIA_SIGNATURE but not
        // SECURITY_LEVEL_2 maps to AUTHENTICATE.
        if ( flags.contains( ProtectionOptionsFlags.Communication.SECURITY_LEVEL_2 ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_IMMUTABLE );
        }
        else if ( flags.contains( ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1 ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_AUTHENTICATE );
        }
        else if ( flags.contains( ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_DEVELOPMENT );
        }
        else
        {
            // None of the three level bits is set. The other bits in the word do not affect the
            // level.
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_DISABLED );
        }

        // Console mode is read from its own bit, independently of whichever level was chosen
        // above.
        settings.setDisableConsoleMode( flags.contains( ProtectionOptionsFlags.Communication.DISABLE_CONSOLE_MODE ) );
    }


    @Override
    protected void mapProtectionOptions( InfoPage page, SecuritySettingsApp settings )
    {
        final Field field = page.getField( "tProtectionOptions.usProtectionOptionsFlags" );

        final DataTypeFlags dataType = new DataTypeFlags( ProtectionOptionsFlags.Application.values(), field.getDataType().getByteSize() );
        final Set<ProtectionOptionsFlags.Application> flags = Arrays.stream( dataType.getFlags( ( (Long) page.getValue( field ) ).longValue() ) ).map( e -> (ProtectionOptionsFlags.Application) e ).collect( Collectors.toSet() );

        // This uses the same precedence ladder as the Com variant, applied to the Application
        // flags. App settings carry no console-mode flag.
        if ( flags.contains( ProtectionOptionsFlags.Application.SECURITY_LEVEL_2 ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_IMMUTABLE );
        }
        else if ( flags.contains( ProtectionOptionsFlags.Application.SECURITY_LEVEL_1 ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_AUTHENTICATE );
        }
        else if ( flags.contains( ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE ) )
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_DEVELOPMENT );
        }
        else
        {
            settings.setSecurityLevel( SecurityLevel.SECURITY_LEVEL_DISABLED );
        }
    }


    @Override
    protected void mapProtectionOptions( SecuritySettingsCom settings, InfoPage page )
    {
        // The word is rebuilt from scratch, so any bit in the field that this method does not add
        // is cleared on write.
        final Set<ProtectionOptionsFlags.Communication> flags = new HashSet<ProtectionOptionsFlags.Communication>();

        // These baseline flags are set at every security level, including DISABLED.
        flags.add( ProtectionOptionsFlags.Communication.ENABLE_MI_UART_IN_SECURE );

        flags.add( ProtectionOptionsFlags.Communication.COPY_COM_LOWER_PART_TO_INTRAM );
        flags.add( ProtectionOptionsFlags.Communication.COPY_COM_UPPER_PART_TO_INTRAM );

        flags.add( ProtectionOptionsFlags.Communication.DISABLE_TFTP_BOOT );

        flags.add( ProtectionOptionsFlags.Communication.USIP_MODE_PROBE_INTRAM_FIRST );

        flags.add( ProtectionOptionsFlags.Communication.ENABLE_MI_ETH_IN_SECURE );

        // Each higher level sets every flag of the level below plus its own level bit. IMMUTABLE
        // therefore writes SECURITY_LEVEL_2, SECURITY_LEVEL_1 and SECURE_BOOT_VIA_SIGNATURE, which
        // the reader maps back to IMMUTABLE. A null level throws NullPointerException in the
        // switch.
        switch ( settings.getSecurityLevel() )
        {
        case SECURITY_LEVEL_DEVELOPMENT:
            flags.add( ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_LOWER_PART );
            break;
        case SECURITY_LEVEL_AUTHENTICATE:
            flags.add( ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1 );
            flags.add( ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_LOWER_PART );
            break;
        case SECURITY_LEVEL_IMMUTABLE:
            flags.add( ProtectionOptionsFlags.Communication.SECURITY_LEVEL_2 );
            flags.add( ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1 );
            flags.add( ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_COM_LOWER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_UPPER_PART );
            flags.add( ProtectionOptionsFlags.Communication.HIDE_CAL_LOWER_PART );
            break;
        // DISABLED and any other level add nothing, leaving only the baseline flags and the
        // optional console bit.
        default:
            break;
        }

        if ( settings.getDisableConsoleMode() )
        {
            flags.add( ProtectionOptionsFlags.Communication.DISABLE_CONSOLE_MODE );
        }

        final Field field = page.getField( "tProtectionOptions.usProtectionOptionsFlags" );

        final DataTypeFlags dataType = new DataTypeFlags( ProtectionOptionsFlags.Communication.values(), field.getDataType().getByteSize() );

        // Converting to a DataTypeFlags.Flags array needs every element to be a Flags instance, or
        // toArray throws ArrayStoreException.
        page.setValue( field, dataType.getValue( flags.toArray( new DataTypeFlags.Flags[0] ) ) );
    }


    @Override
    protected void mapProtectionOptions( SecuritySettingsApp settings, InfoPage page )
    {
        final Set<ProtectionOptionsFlags.Application> flags = new HashSet<ProtectionOptionsFlags.Application>();

        // Signed binding and both INTRAM copy flags are always written for the App side, whatever
        // the level.
        flags.add( ProtectionOptionsFlags.Application.ASIG_SIGNED_BINDING );

        flags.add( ProtectionOptionsFlags.Application.COPY_APP_LOWER_PART_TO_INTRAM );
        flags.add( ProtectionOptionsFlags.Application.COPY_APP_UPPER_PART_TO_INTRAM );

        // The levels build on each other here as well, but the App side hides only the lower part,
        // unlike the Com side, which hides four parts.
        switch ( settings.getSecurityLevel() )
        {
        case SECURITY_LEVEL_DEVELOPMENT:
            flags.add( ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART );
            break;
        case SECURITY_LEVEL_AUTHENTICATE:
            flags.add( ProtectionOptionsFlags.Application.SECURITY_LEVEL_1 );
            flags.add( ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART );
            break;
        case SECURITY_LEVEL_IMMUTABLE:
            flags.add( ProtectionOptionsFlags.Application.SECURITY_LEVEL_1 );
            flags.add( ProtectionOptionsFlags.Application.SECURITY_LEVEL_2 );
            flags.add( ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE );
            flags.add( ProtectionOptionsFlags.Application.HIDE_APP_LOWER_PART );
            break;
        default:
            break;
        }

        final Field field = page.getField( "tProtectionOptions.usProtectionOptionsFlags" );

        final DataTypeFlags dataType = new DataTypeFlags( ProtectionOptionsFlags.Application.values(), field.getDataType().getByteSize() );

        page.setValue( field, dataType.getValue( flags.toArray( new DataTypeFlags.Flags[0] ) ) );
    }


    @Override
    protected void mapIntramEcc( InfoPage page, SecuritySettingsCom settings )
    {
        final Field field = page.getField( "tProtectionOptions.ulIntramEcc" );

        // Unlike the protection options, this decoder is taken from the field itself. The field's
        // data type must therefore be a DataTypeFlags, or the cast throws ClassCastException.
        final DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        final Set<IntramEcc> flags = Arrays.stream( dataType.getFlags( ( (Long) page.getValue( field ) ).longValue() ) ).map( e -> (IntramEcc) e ).collect( Collectors.toSet() );

        // ECC counts as enabled only if all 20 flags are present; extra bits are ignored. A word
        // that lacks even one flag, such as INTRAM7_CLEAR_BIST, reads as disabled.
        settings.setEnableIntramEcc( flags.containsAll( ENABLE_INTRAM_ECC_FLAGS ) );
    }


    @Override
    protected void mapIntramEcc( SecuritySettingsCom settings, InfoPage page )
    {
        final Field field = page.getField( "tProtectionOptions.ulIntramEcc" );

        final DataTypeFlags dataType = (DataTypeFlags) field.getDataType();
        // When ECC is enabled, exactly the 20 shared flags are written; when it is disabled, no
        // flags are written. Either way, any other bits in the field are overwritten.
        final Set<IntramEcc> flags = settings.getEnableIntramEcc() ? ENABLE_INTRAM_ECC_FLAGS : Collections.emptySet();

        page.setValue( field, dataType.getValue( flags.toArray( new DataTypeFlags.Flags[0] ) ) );
    }
}
