/*
 * Adds a 48-byte tempDiode array, filled with 0xFF by the constructor, to the shared security
 * settings.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import java.util.Arrays;

@SuppressWarnings("javadoc")
public class SecuritySettingsApp extends SecuritySettings {

    private byte[] tempDiode = new byte[48];

    public SecuritySettingsApp() {
        Arrays.fill(tempDiode, (byte) 0xFF);
    }

    public byte[] getTempDiode() {
        return tempDiode;
    }

    public void setTempDiode(byte[] tempDiode) {
        this.tempDiode = tempDiode;
    }
}
