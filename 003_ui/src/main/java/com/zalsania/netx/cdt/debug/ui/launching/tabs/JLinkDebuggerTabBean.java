/*
 * Holds the settings of the J-Link debugger tab as bean properties. Each property has a public
 * name constant, a getter and a setter, and that setter reports the old and new value to
 * firePropertyChange under the constant. Defaults come from two places: field initializers give
 * USB_AUTO and FIXED, and the constructor gives JTAG, 4000 and empty strings. The rest start as
 * null, false or 0. Each constant spells its getter's property name (for example, "gdbCommand" for
 * getGdbCommand), so renaming one side means renaming the other.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

class JLinkDebuggerTabBean extends ValidationBean {

  // Debugger tab
  public static final String PROPERTY_GDB_COMMAND = "gdbCommand";
  /**
   * Null until set; no default is provided.
   */
  private String gdbCommand;

  public static final String PROPERTY_START_GDB_SERVER = "startGdbServer";
  /**
   * False until set.
   */
  private boolean startGdbServer;

  public static final String TARGET_DEVICE_PROPERTY_NAME = "targetDevice";
  /**
   * Null until a device is chosen.
   */
  private JLinkDevice targetDevice;

  public static final String TARGET_CONNECTION_PROPERTY_NAME = "targetConnection";
  /**
   * Set by the field initializer, before the constructor body runs.
   */
  private JLinkTargetConnection targetConnection = JLinkTargetConnection.USB_AUTO;

  public static final String TARGET_CONNECTION_USB_SN_PROPERTY_NAME = "targetConnectionUsbSn";
  /**
   * The constructor sets it to "" rather than null, so readers get an empty string before any
   * value is set.
   */
  private String targetConnectionUsbSn;

  public static final String TARGET_CONNECTION_TCP_IP_PROPERTY_NAME = "targetConnectionTcpIp";
  /**
   * Also "" after construction, like the USB field.
   */
  private String targetConnectionTcpIp;
  
  public static final String TARGET_SPEED_SETTING_PROPERTY_NAME = "targetSpeedSetting";
  /**
   * Selects how targetSpeed is applied; FIXED is the initial choice.
   */
  private JLinkTargetSpeedSetting targetSpeedSetting = JLinkTargetSpeedSetting.FIXED;

  public static final String TARGET_SPEED_PROPERTY_NAME = "targetSpeed";
  /**
   * The constructor sets it to 4000; the setter accepts any int, including 0 or negative values.
   */
  private int targetSpeed;

  public static final String TARGET_INTERFACE_PROPERTY_NAME = "targetInterface";
  /**
   * The constructor sets it to JTAG.
   */
  private JLinkTargetInterface targetInterface;

  public static final String SCRIPT_FILE_PROPERTY_NAME = "scriptFile";
  /**
   * Null until set.
   */
  private String scriptFile;

  public static final String PROPERTY_MODE = "mode";
  /**
   * Two values; the mode field below starts null, so neither is selected until setMode is called.
   */
  public enum Mode {
    RUN,
    ATTACH,
  }

  private Mode mode;
  
  public static final String PROPERTY_ENABLE_LIVE_EXPRESSIONS = "enableLiveExpressions";
  /**
   * False until set.
   */
  private boolean enableLiveExpressions;

  public static final String PROPERTY_REMOTE_TARGET_ADDRESS = "remoteTargetAddress";
  /**
   * Null until set.
   */
  private String remoteTargetAddress;

  public static final String PROPERTY_REMOTE_TARGET_PORT = "remoteTargetPort";
  /**
   * 0 until set; the setter performs no range check on the port.
   */
  private int remoteTargetPort;
  
  /**
   * Only these four fields get values here; the connection and speed setting are already set by
   * their initializers.
   */
  public JLinkDebuggerTabBean() {

    // Initialize the target interface and speed
    this.targetInterface = JLinkTargetInterface.JTAG;
    this.targetSpeed = 4000;
    this.targetConnectionUsbSn = "";
    this.targetConnectionTcpIp = "";
  }

  /**
   * @return the gdbCommand
   */
  public String getGdbCommand() {
    return gdbCommand;
  }

  /**
   * @param gdbCommand
   *          the gdbCommand to set
   */
  public void setGdbCommand(String gdbCommand) {
    // The previous value is read before the assignment so that the event can carry both the old
    // and new values.
    String oldGdbCommand = this.gdbCommand;
    this.gdbCommand = gdbCommand;
    firePropertyChange(PROPERTY_GDB_COMMAND, oldGdbCommand, gdbCommand);
  }

  /**
   * @return the startGdbServer
   */
  public boolean getStartGdbServer() {
    return startGdbServer;
  }

  /**
   * @param startGdbServer
   *          the startGdbServer to set
   */
  public void setStartGdbServer(boolean startGdbServer) {
    // Assigning the boolean to a Boolean boxes it; the new value is boxed at the call in the same
    // way.
    Boolean oldStartGdbServer = this.startGdbServer;
    this.startGdbServer = startGdbServer;
    firePropertyChange(PROPERTY_START_GDB_SERVER, oldStartGdbServer, startGdbServer);
  }

  /**
   * @return the targetDevice
   */
  public JLinkDevice getTargetDevice() {
    return targetDevice;
  }

  /**
   * @param targetDevice
   *          the targetDevice to set
   */
  public void setTargetDevice(JLinkDevice targetDevice) {
    // Same old-then-new order as the other setters; null is accepted as either value.
    JLinkDevice oldTargetDevice = this.targetDevice;
    this.targetDevice = targetDevice;
    firePropertyChange(TARGET_DEVICE_PROPERTY_NAME, oldTargetDevice, targetDevice);
  }

  /**
   * @return the targetInterface
   */
  public JLinkTargetInterface getTargetInterface() {
    return targetInterface;
  }

  /**
   * @param targetInterface
   *          the targetInterface to set
   */
  public void setTargetInterface(JLinkTargetInterface targetInterface) {
    JLinkTargetInterface oldTargetInterface = this.targetInterface;
    this.targetInterface = targetInterface;
    firePropertyChange(TARGET_INTERFACE_PROPERTY_NAME, oldTargetInterface, targetInterface);
  }

  /**
   * @return the targetConnection
   */
  public JLinkTargetConnection getTargetConnection() {
    return targetConnection;
  }

  /**
   * @param targetConnection the targetConnection to set
   */
  public void setTargetConnection(JLinkTargetConnection targetConnection) {
    // Replacing the connection does not clear targetConnectionUsbSn or targetConnectionTcpIp; both
    // keep their values.
    JLinkTargetConnection oldTargetConnection = this.targetConnection;
    this.targetConnection = targetConnection;
    firePropertyChange(TARGET_CONNECTION_PROPERTY_NAME, oldTargetConnection, targetConnection);
  }

  /**
   * @return the targetConnectionUsbSn
   */
  public String getTargetConnectionUsbSn() {
    return targetConnectionUsbSn;
  }

  /**
   * @param targetConnectionUsbSn the targetConnectionUsbSn to set
   */
  public void setTargetConnectionUsbSn(String targetConnectionUsbSn) {
    String oldTargetConnectionUsbSn = this.targetConnectionUsbSn;
    this.targetConnectionUsbSn = targetConnectionUsbSn;
    firePropertyChange(TARGET_CONNECTION_USB_SN_PROPERTY_NAME, oldTargetConnectionUsbSn, targetConnectionUsbSn);
  }

  /**
   * @return the targetConnectionTcpIp
   */
  public String getTargetConnectionTcpIp() {
    return targetConnectionTcpIp;
  }

  /**
   * @param targetConnectionTcpIp the targetConnectionTcpIp to set
   */
  public void setTargetConnectionTcpIp(String targetConnectionTcpIp) {
    String oldConnectionTcpIp = this.targetConnectionTcpIp;
    this.targetConnectionTcpIp = targetConnectionTcpIp;
    firePropertyChange(TARGET_CONNECTION_TCP_IP_PROPERTY_NAME, oldConnectionTcpIp, targetConnectionTcpIp);
  }

  /**
   * @return the targetSpeedSetting
   */
  public JLinkTargetSpeedSetting getTargetSpeedSetting() {
    return targetSpeedSetting;
  }

  /**
   * @param targetSpeedSetting the targetSpeedSetting to set
   */
  public void setTargetSpeedSetting(JLinkTargetSpeedSetting targetSpeedSetting) {
    // Changing the setting leaves targetSpeed unchanged.
    JLinkTargetSpeedSetting oldTargetSpeedSetting = this.targetSpeedSetting;
    this.targetSpeedSetting = targetSpeedSetting;
    firePropertyChange(TARGET_SPEED_SETTING_PROPERTY_NAME, oldTargetSpeedSetting, targetSpeedSetting);
  }

  /**
   * @return the targetSpeed
   */
  public int getTargetSpeed() {
    return targetSpeed;
  }

  /**
   * @param targetSpeed
   *          the targetSpeed to set
   */
  public void setTargetSpeed(int targetSpeed) {
    // Boxed to Integer so that the old value can be passed alongside the new one.
    Integer oldTargetSpeed = this.targetSpeed;
    this.targetSpeed = targetSpeed;
    firePropertyChange(TARGET_SPEED_PROPERTY_NAME, oldTargetSpeed, targetSpeed);
  }

  public String getScriptFile() {
    return scriptFile;
  }

  public void setScriptFile(String scriptFile) {
    // Accepts null; no check is made that the file exists.
    String oldScriptFile = this.scriptFile;
    this.scriptFile = scriptFile;
    firePropertyChange(SCRIPT_FILE_PROPERTY_NAME, oldScriptFile, scriptFile);
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(Mode mode) {
    // The old value is null on the first call, because mode has no default.
    Mode oldMode = this.mode;
    this.mode = mode;
    firePropertyChange(PROPERTY_MODE, oldMode, mode);
  }

  public boolean getEnableLiveExpressions() {
    return enableLiveExpressions;
  }

  public void setEnableLiveExpressions(boolean enableLiveExpressions) {
    // Boxed like the other boolean properties.
    Boolean oldValue = this.enableLiveExpressions;
    this.enableLiveExpressions = enableLiveExpressions;
    firePropertyChange(PROPERTY_ENABLE_LIVE_EXPRESSIONS, oldValue, enableLiveExpressions);
  }

  public String getRemoteTargetAddress() {
    return remoteTargetAddress;
  }

  public void setRemoteTargetAddress(String remoteTargetAddress) {
    String oldValue = this.remoteTargetAddress;
    this.remoteTargetAddress = remoteTargetAddress;
    firePropertyChange(PROPERTY_REMOTE_TARGET_ADDRESS, oldValue, remoteTargetAddress);
  }

  public int getRemoteTargetPort() {
    return remoteTargetPort;
  }

  public void setRemoteTargetPort(int remoteTargetPort) {
    // Any int is accepted; for example, 70000 is stored as given.
    Integer oldValue = this.remoteTargetPort;
    this.remoteTargetPort = remoteTargetPort;
    firePropertyChange(PROPERTY_REMOTE_TARGET_PORT, oldValue, remoteTargetPort);
  }
}
