/*
 * Settings model for the Com side, adding SIP protection, console mode and intram ECC flags, all
 * false by default, to the fields inherited from SecuritySettings.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

public class SecuritySettingsCom extends SecuritySettings {

  /**
   * Neither export nor the update methods of SecuritySettingsBean read or write this flag.
   */
  private boolean sipProtectionEnabled = false;
  private boolean disableConsoleMode = false;
  private boolean enableIntramEcc = false;

  public boolean getSipProtectionEnabled() {
    return sipProtectionEnabled;
  }

  public void setSipProtectionEnabled(boolean sipProtectionEnabled) {
    this.sipProtectionEnabled = sipProtectionEnabled;
  }

  public boolean getDisableConsoleMode() {
    return disableConsoleMode;
  }

  public void setDisableConsoleMode(boolean disableConsoleMode) {
    this.disableConsoleMode = disableConsoleMode;
  }

  public boolean getEnableIntramEcc() {
    return enableIntramEcc;
  }

  public void setEnableIntramEcc(boolean enableIntramEcc) {
    this.enableIntramEcc = enableIntramEcc;
  }
}
