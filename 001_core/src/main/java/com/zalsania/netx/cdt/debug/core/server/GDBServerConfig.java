/*
 * Holds the settings for starting a GDB server: which backend to use and separate argument lists
 * for OpenOCD, J-Link and the GDB switch, each set and read through plain accessors that store and
 * return the given list reference.
 */
package com.zalsania.netx.cdt.debug.core.server;

import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;

import java.util.List;

public class GDBServerConfig {

  private DebugSettings.GdbBackend gdbBackend;

  private List<String> openOcdArgs;
  private List<String> gdbSwitchArgs;
  private List<String> jlinkArgs;

  public DebugSettings.GdbBackend getGdbBackend() {
    return this.gdbBackend;
  }
  public void setGdbBackend(DebugSettings.GdbBackend gdbBackend) {
    this.gdbBackend = gdbBackend;
  }

  public List<String> getOpenOcdArgs() {
    return this.openOcdArgs;
  }
  public void setOpenOcdArgs(List<String> openOcdArgs) {
    this.openOcdArgs = openOcdArgs;
  }

  /**
   * True whenever gdbSwitchArgs has been set, even to an empty list; only null means no switch.
   */
  public boolean startGdbSwitch() {
    if (gdbSwitchArgs != null) {
      return true;
    }
      return false;
  };

  public List<String> getGdbSwitchArgs() {
    return this.gdbSwitchArgs;
  }
  public void setGdbSwitchArgs(List<String> gdbSwitchArgs) {
    this.gdbSwitchArgs = gdbSwitchArgs;
  }

  public List<String> getJlinkArgs() {
    return this.jlinkArgs;
  }
  public void setJlinkArgs(List<String> jlinkArgs) {
    this.jlinkArgs = jlinkArgs;
  }
}
