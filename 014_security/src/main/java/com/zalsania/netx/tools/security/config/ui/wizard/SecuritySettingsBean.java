/*
 * Holds the security wizard's editable settings as bound properties and moves them to and from the
 * settings model. Each setter keeps the old value, stores the new one and passes both to
 * firePropertyChange under the matching PROPERTY_ name, so listeners bound through those names
 * follow every change. The update methods copy values in from a SecuritySettingsCom and/or a
 * SecuritySettingsApp through those setters, and export copies them back out to any
 * SecuritySettings. The Enabled, Visible and Editable flags are never copied by export or update;
 * they change only through their own setters.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;

import java.util.Arrays;

public class SecuritySettingsBean extends ValidationBean {

  /**
   * Each string is the name firePropertyChange reports for its setter, so renaming one changes
   * which listeners receive that property's events.
   */
  public static final String PROPERTY_SECURITY_LEVEL = "securityLevel";
  public static final String PROPERTY_SECURITY_LEVEL_ENABLED = "securityLevelEnabled";
  public static final String PROPERTY_DISABLE_ROOT_KEYS = "disableRootKeys";
  public static final String PROPERTY_DISABLE_ROOT_KEYS_ENABLED = "disableRootKeysEnabled";
  public static final String PROPERTY_DISABLE_DEBUG = "disableDebug";
  public static final String PROPERTY_DISABLE_DEBUG_ENABLED = "disableDebugEnabled";
  public static final String PROPERTY_DISABLE_CONSOLE_MODE = "disableConsoleMode";
  public static final String PROPERTY_DISABLE_CONSOLE_MODE_ENABLED = "disableConsoleModeEnabled";
  public static final String PROPERTY_DISABLE_CONSOLE_MODE_VISIBLE = "disableConsoleModeVisible";
  public static final String PROPERTY_ENABLE_INTRAM_ECC = "enableIntramEcc";
  public static final String PROPERTY_ENABLE_INTRAM_ECC_ENABLED = "enableIntramEccEnabled";
  public static final String PROPERTY_ENABLE_INTRAM_ECC_VISIBLE = "enableIntramEccVisible";
  public static final String PROPERTY_MASTER_KEY = "masterKey";
  public static final String PROPERTY_MASTER_KEY_EDITABLE = "masterKeyEditable";
  public static final String PROPERTY_FIRMWARE_KEY = "firmwareKey";
  public static final String PROPERTY_FIRMWARE_KEY_EDITABLE = "firmwareKeyEditable";
  public static final String PROPERTY_ANCHOR = "anchor";
  public static final String PROPERTY_ANCHOR_EDITABLE = "anchorEditable";

  /**
   * Starts at the disabled level, and export copies this default to the target if no update or
   * setter has replaced it.
   */
  private SecurityLevel securityLevel = SecurityLevel.SECURITY_LEVEL_DISABLED;
  /**
   * Starts true, while the Enabled flags for root keys, debug, console mode and ECC all start
   * false.
   */
  private boolean securityLevelEnabled = true;

  private boolean disableRootKeys = false;
  private boolean disableRootKeysEnabled = false;
  private boolean disableDebug = false;
  private boolean disableDebugEnabled = false;
  private boolean disableConsoleMode = false;
  private boolean disableConsoleModeEnabled = false;
  /**
   * Console mode starts visible but ECC starts hidden; export still copies both values to a
   * SecuritySettingsCom whatever these flags hold.
   */
  private boolean disableConsoleModeVisible = true;
  private boolean enableIntramEcc = false;
  private boolean enableIntramEccEnabled = false;
  private boolean enableIntramEccVisible = false;

  /**
   * Both keys start null, and export passes null to the target until an update or setter supplies
   * a key.
   */
  private PublicKey firmwareKey = null;
  private boolean firmwareKeyEditable = true;
  private PublicKey masterKey = null;
  private boolean masterKeyEditable = true;

  /**
   * The default anchor is 16 bytes, each 0xFF, built fresh for every bean by newArray.
   */
  private byte[] anchor = newArray(16, 0xFF);
  private boolean anchorEditable = true;

  /**
   * Console mode and ECC are written only when the target is a SecuritySettingsCom, because only
   * that type has those setters here. The anchor passed on is the bean's own array, not a copy, so
   * later writes to its bytes show in both objects. A null target skips the instanceof branch and
   * then throws NullPointerException at the first setter call.
   */
  public void export(SecuritySettings to) {
    if (to instanceof SecuritySettingsCom) {
      SecuritySettingsCom comTo = (SecuritySettingsCom) to;
      comTo.setDisableConsoleMode(getDisableConsoleMode());
      comTo.setEnableIntramEcc(isEnableIntramEcc());
    }

    to.setSecurityLevel(getSecurityLevel());
    to.setDisableRootKeys(getDisableRootKeys());
    to.setDisableDebug(getDisableDebug());
    to.setFirmwareKey(getFirmwareKey());
    to.setMasterKey(getMasterKey());
    to.setAnchor(getAnchor());
  }

  /**
   * The Com settings are applied first and the App settings second, so for every value both carry
   * (level, root keys, debug, both keys, anchor) the App value wins, while console mode and ECC
   * come only from the Com object. For example, Com at one level and App at another leaves the App
   * level set. Every setter fires, so listeners may see each shared property change twice.
   */
  public void update(SecuritySettingsCom settingsCom, SecuritySettingsApp settingsApp) {
    update(settingsCom);
    update(settingsApp);
  }

  /**
   * Copies all eight values through the setters, so each one fires its property change; the SIP
   * protection flag is not copied.
   */
  public void update(SecuritySettingsCom settingsCom) {
    setSecurityLevel(settingsCom.getSecurityLevel());
    setDisableRootKeys(settingsCom.getDisableRootKeys());
    setDisableDebug(settingsCom.getDisableDebug());
    setDisableConsoleMode(settingsCom.getDisableConsoleMode());
    setEnableIntramEcc(settingsCom.getEnableIntramEcc());
    setFirmwareKey(settingsCom.getFirmwareKey());
    setMasterKey(settingsCom.getMasterKey());
    setAnchor(settingsCom.getAnchor());
  }

  /**
   * Leaves disableConsoleMode and enableIntramEcc untouched, since this type supplies only the six
   * shared values.
   */
  public void update(SecuritySettingsApp settingsApp) {
    setSecurityLevel(settingsApp.getSecurityLevel());
    setDisableRootKeys(settingsApp.getDisableRootKeys());
    setDisableDebug(settingsApp.getDisableDebug());
    setFirmwareKey(settingsApp.getFirmwareKey());
    setMasterKey(settingsApp.getMasterKey());
    setAnchor(settingsApp.getAnchor());
  }

  public SecurityLevel getSecurityLevel() {
    return securityLevel;
  }

  public void setSecurityLevel(SecurityLevel securityLevel) {
    // Reading the old value before the assignment lets the change event carry both the previous
    // and the new level; the same pattern repeats in every setter below.
    SecurityLevel oldSecurityLevel = this.securityLevel;
    this.securityLevel = securityLevel;
    firePropertyChange(PROPERTY_SECURITY_LEVEL, oldSecurityLevel, securityLevel);
  }

  public boolean getSecurityLevelEnabled() {
    return securityLevelEnabled;
  }

  public void setSecurityLevelEnabled(boolean securityLevelEnabled) {
    Boolean oldValue = this.securityLevelEnabled;
    this.securityLevelEnabled = securityLevelEnabled;
    firePropertyChange(PROPERTY_SECURITY_LEVEL_ENABLED, oldValue, securityLevelEnabled);
  }

  public boolean getDisableRootKeys() {
    return disableRootKeys;
  }

  public void setDisableRootKeys(boolean disableRootKeys) {
    Boolean oldValue = this.disableRootKeys;
    this.disableRootKeys = disableRootKeys;
    firePropertyChange(PROPERTY_DISABLE_ROOT_KEYS, oldValue, disableRootKeys);
  }

  public boolean getDisableRootKeysEnabled() {
    return disableRootKeysEnabled;
  }

  public void setDisableRootKeysEnabled(boolean disableRootKeysEnabled) {
    Boolean oldValue = this.disableRootKeysEnabled;
    this.disableRootKeysEnabled = disableRootKeysEnabled;
    firePropertyChange(PROPERTY_DISABLE_ROOT_KEYS_ENABLED, oldValue, disableRootKeysEnabled);
  }

  public boolean getDisableDebug() {
    return disableDebug;
  }

  public void setDisableDebug(boolean disableDebug) {
    Boolean oldValue = this.disableDebug;
    this.disableDebug = disableDebug;
    firePropertyChange(PROPERTY_DISABLE_DEBUG, oldValue, disableDebug);
  }

  public boolean getDisableDebugEnabled() {
    return disableDebugEnabled;
  }

  public void setDisableDebugEnabled(boolean disableDebugEnabled) {
    Boolean oldValue = this.disableDebugEnabled;
    this.disableDebugEnabled = disableDebugEnabled;
    firePropertyChange(PROPERTY_DISABLE_DEBUG_ENABLED, oldValue, disableDebugEnabled);
  }

  public boolean getDisableConsoleMode() {
    return disableConsoleMode;
  }

  public void setDisableConsoleMode(boolean disableConsoleMode) {
    Boolean oldValue = this.disableConsoleMode;
    this.disableConsoleMode = disableConsoleMode;
    firePropertyChange(PROPERTY_DISABLE_CONSOLE_MODE, oldValue, disableConsoleMode);
  }

  public boolean getDisableConsoleModeEnabled() {
    return disableConsoleModeEnabled;
  }

  public void setDisableConsoleModeEnabled(boolean disableConsoleModeEnabled) {
    Boolean oldValue = this.disableConsoleModeEnabled;
    this.disableConsoleModeEnabled = disableConsoleModeEnabled;
    firePropertyChange(PROPERTY_DISABLE_CONSOLE_MODE_ENABLED, oldValue, disableConsoleModeEnabled);
  }

  public boolean getDisableConsoleModeVisible() {
    return disableConsoleModeVisible;
  }

  public void setDisableConsoleModeVisible(boolean disableConsoleModeVisible) {
    Boolean oldValue = this.disableConsoleModeVisible;
    this.disableConsoleModeVisible = disableConsoleModeVisible;
    firePropertyChange(PROPERTY_DISABLE_CONSOLE_MODE_VISIBLE, oldValue, disableConsoleModeVisible);
  }

  /**
   * Uses the is prefix, unlike most getters here; export calls it when writing ECC to a
   * SecuritySettingsCom.
   */
  public boolean isEnableIntramEcc() {
    return enableIntramEcc;
  }

  public void setEnableIntramEcc(boolean enableIntramEcc) {
    Boolean oldValue = this.enableIntramEcc;
    this.enableIntramEcc = enableIntramEcc;
    firePropertyChange(PROPERTY_ENABLE_INTRAM_ECC, oldValue, enableIntramEcc);
  }

  public boolean isEnableIntramEccEnabled() {
    return enableIntramEccEnabled;
  }

  public void setEnableIntramEccEnabled(boolean enableIntramEccEnabled) {
    Boolean oldValue = this.enableIntramEccEnabled;
    this.enableIntramEccEnabled = enableIntramEccEnabled;
    firePropertyChange(PROPERTY_ENABLE_INTRAM_ECC_ENABLED, oldValue, enableIntramEccEnabled);
  }

  public boolean isEnableIntramEccVisible() {
    return enableIntramEccVisible;
  }

  public void setEnableIntramEccVisible(boolean enableIntramEccVisible) {
    Boolean oldValue = this.enableIntramEccVisible;
    this.enableIntramEccVisible = enableIntramEccVisible;
    firePropertyChange(PROPERTY_ENABLE_INTRAM_ECC_VISIBLE, oldValue, enableIntramEccVisible);
  }

  public PublicKey getFirmwareKey() {
    return firmwareKey;
  }

  public void setFirmwareKey(PublicKey firmwareKey) {
    PublicKey oldFirmwareKey = this.firmwareKey;
    this.firmwareKey = firmwareKey;
    firePropertyChange(PROPERTY_FIRMWARE_KEY, oldFirmwareKey, firmwareKey);
  }

  public boolean getFirmwareKeyEditable() {
    return firmwareKeyEditable;
  }

  public void setFirmwareKeyEditable(boolean firmwareKeyEditable) {
    Boolean oldValue = this.firmwareKeyEditable;
    this.firmwareKeyEditable = firmwareKeyEditable;
    firePropertyChange(PROPERTY_FIRMWARE_KEY_EDITABLE, oldValue, firmwareKeyEditable);
  }

  public PublicKey getMasterKey() {
    return masterKey;
  }

  public void setMasterKey(PublicKey masterKey) {
    PublicKey oldMasterKey = this.masterKey;
    this.masterKey = masterKey;
    firePropertyChange(PROPERTY_MASTER_KEY, oldMasterKey, masterKey);
  }

  public boolean getMasterKeyEditable() {
    return masterKeyEditable;
  }

  public void setMasterKeyEditable(boolean masterKeyEditable) {
    Boolean oldValue = this.masterKeyEditable;
    this.masterKeyEditable = masterKeyEditable;
    firePropertyChange(PROPERTY_MASTER_KEY_EDITABLE, oldValue, masterKeyEditable);
  }

  /**
   * Returns the stored array itself, so a caller that writes into it changes the bean without any
   * property change being fired.
   */
  public byte[] getAnchor() {
    return anchor;
  }

  /**
   * Stores the given reference as is, with no length check, so an array of any size, or null, is
   * kept.
   */
  public void setAnchor(byte[] anchor) {
    byte[] oldAnchor = this.anchor;
    this.anchor = anchor;
    firePropertyChange(PROPERTY_ANCHOR, oldAnchor, anchor);
  }

  public boolean getAnchorEditable() {
    return anchorEditable;
  }

  public void setAnchorEditable(boolean anchorEditable) {
    Boolean oldValue = this.anchorEditable;
    this.anchorEditable = anchorEditable;
    firePropertyChange(PROPERTY_ANCHOR_EDITABLE, oldValue, anchorEditable);
  }

  /**
   * Casting fillValue to byte keeps only its low 8 bits, so 0xFF becomes the byte -1 with every
   * bit set; a negative size throws NegativeArraySizeException.
   */
  private static byte[] newArray(int size, int fillValue) {
    byte[] array = new byte[size];
    Arrays.fill(array, (byte) fillValue);

    return array;
  }

}
