package com.zalsania.netx.tools.security.config.ui.wizard;

/**
 * An enumeration of all the modes that the wizard can operate in.
 */
public enum WizardMode
{
    /**
     * The text passed to each constant is what getName returns, not the constant name.
     */
    CONNECT_APPLY_EXPORT( "Connect to a device to create and apply/export a security configuration" ),
    CONNECT_IMPORT_APPLY( "Connect to a device to apply an exported security configuration" ),
    CREATE_EXPORT( "Create and export a security configuration" );

    private final String name;


    private WizardMode( final String name )
    {
        this.name = name;
    }


    public String getName()
    {
        return name;
    }
}
