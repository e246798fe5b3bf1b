/*
 * Base class for one set of security settings: the level, root-key and debug switches, firmware
 * and master public keys, and a 16-byte anchor. Subclasses add their own fields, as
 * SecuritySettingsApp does.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.crypto.PublicKey;

import java.util.Arrays;

@SuppressWarnings("javadoc")
public abstract class SecuritySettings {

    /**
     * A new instance starts at the disabled level, with both switches off and no keys set.
     */
    private SecurityLevel securityLevel = SecurityLevel.SECURITY_LEVEL_DISABLED;
    private boolean disableRootKeys = false;
    private boolean disableDebug = false;
    private PublicKey firmwareKey = null;
    private PublicKey masterKey = null;

    /**
     * The anchor is sixteen bytes, all 0xFF. The getter returns this array itself, and the setter
     * stores the caller's array without copying.
     */
    private byte[] anchor = newArray(16, 0xFF);

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public boolean getDisableRootKeys() {
        return disableRootKeys;
    }

    public void setDisableRootKeys(boolean disabled) {
        this.disableRootKeys = disabled;
    }

    public boolean getDisableDebug() {
        return disableDebug;
    }

    public void setDisableDebug(boolean disabled) {
        this.disableDebug = disabled;
    }

    public PublicKey getFirmwareKey() {
        return firmwareKey;
    }

    public void setFirmwareKey(PublicKey firmwareKey) {
        this.firmwareKey = firmwareKey;
    }

    public PublicKey getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(PublicKey masterKey) {
        this.masterKey = masterKey;
    }

    public byte[] getAnchor() {
        return anchor;
    }

    public void setAnchor(byte[] anchor) {
        this.anchor = anchor;
    }

    /**
     * The fill value is cast to byte, which keeps only its low eight bits, so 0xFF becomes -1 and
     * 0x1FF would also become -1.
     */
    protected static byte[] newArray(int size, int fillValue) {
        byte[] array = new byte[size];
        Arrays.fill(array, (byte) fillValue);
        return array;
    }
}
