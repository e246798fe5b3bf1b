package com.zalsania.netx.tools.jlink;

import java.io.File;

/**
 * JLink provider interface
 *
 */
public interface IJLinkProvider {

    /**
     * Returns the configuration directory
     */
    public File getConfigDir();
}
