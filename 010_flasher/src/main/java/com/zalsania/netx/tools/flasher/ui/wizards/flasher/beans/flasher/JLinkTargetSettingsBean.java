package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

/**
 * The Class JLinkTargetSettingsBean.
 */
public class JLinkTargetSettingsBean extends ValidationBean {

  /**
   * Property names that bindings use to find these getters and setters by name; they must stay in
   * step with the accessor names.
   */
  public static final String TARGET_DEVICE_PROPERTY_NAME = "targetDevice";
  public static final String TARGET_CONNECTION_PROPERTY_NAME = "targetConnection";
  public static final String TARGET_CONNECTION_USB_SN_PROPERTY_NAME = "targetConnectionUsbSn";
  public static final String TARGET_CONNECTION_TCP_IP_PROPERTY_NAME = "targetConnectionTcpIp";
  public static final String TARGET_SPEED_SETTING_PROPERTY_NAME = "targetSpeedSetting";
  public static final String TARGET_SPEED_PROPERTY_NAME = "targetSpeed";
  public static final String TARGET_INTERFACE_PROPERTY_NAME = "targetInterface";

  /**
   * J-Link connection settings for the wizard. Defaults are JTAG, USB_AUTO, FIXED speed at 4000
   * and empty strings for the serial and TCP/IP fields.
   */
  private JLinkTargetInterface targetInterface;
  private JLinkTargetConnection targetConnection = JLinkTargetConnection.USB_AUTO;
  private String targetConnectionUsbSn;
  private String targetConnectionTcpIp;
  private JLinkDevice targetDevice;
  private JLinkTargetSpeedSetting targetSpeedSetting = JLinkTargetSpeedSetting.FIXED;
  private int targetSpeed;

  /**
   * Instantiates a new j-link target settings bean.
   */
  public JLinkTargetSettingsBean() {
    // Assigned directly, so no change events fire during construction; listeners attached later
    // see these values only by reading them.
    targetInterface = JLinkTargetInterface.JTAG;
    // The value 4000 is an int with no unit stated here. It sits next to the FIXED speed setting,
    // and other code reads it alongside that setting.
    targetSpeed = 4000;
    // Empty strings rather than null, so text bindings and validators get a value even before the
    // user chooses USB serial or TCP/IP connection.
    targetConnectionUsbSn = "";
    targetConnectionTcpIp = "";
  }

  /**
   * Gets the target device.
   *
   * @return the targetDevice
   */
  public JLinkDevice getTargetDevice() {
    return targetDevice;
  }

  /**
   * Sets the target device.
   *
   * @param targetDevice the targetDevice to set
   */
  public void setTargetDevice(final JLinkDevice targetDevice) {
    JLinkDevice old = this.targetDevice;
    this.targetDevice = targetDevice;
    firePropertyChange(TARGET_DEVICE_PROPERTY_NAME, old, targetDevice);
  }

  /**
   * Gets the target speed setting.
   *
   * @return the targetSpeedSetting
   */
  public JLinkTargetSpeedSetting getTargetSpeedSetting() {
    return targetSpeedSetting;
  }

  /**
   * Sets the target speed setting.
   *
   * @param targetSpeedSetting the new targetSpeedSetting
   */
  public void setTargetSpeedSetting(final JLinkTargetSpeedSetting targetSpeedSetting) {
    JLinkTargetSpeedSetting old = this.targetSpeedSetting;
    this.targetSpeedSetting = targetSpeedSetting;
    firePropertyChange(TARGET_SPEED_SETTING_PROPERTY_NAME, old, targetSpeedSetting);
  }

  /**
   * Gets the target speed.
   *
   * @return the targetSpeed
   */
  public int getTargetSpeed() {
    return targetSpeed;
  }

  /**
   * Sets the target speed.
   *
   * @param targetSpeed the targetSpeed to set
   */
  public void setTargetSpeed(final int targetSpeed) {
    // Boxed so the int can be passed as an Object in the change event. Setting the same number
    // again is handled by the base class's equality rules.
    Integer old = this.targetSpeed;
    this.targetSpeed = targetSpeed;
    firePropertyChange(TARGET_SPEED_PROPERTY_NAME, old, targetSpeed);
  }

  /**
   * Gets the target connection.
   *
   * @return the targetConnection
   */
  public JLinkTargetConnection getTargetConnection() {
    return targetConnection;
  }

  /**
   * Sets the target connection.
   *
   * @param targetConnection the new targetConnection
   */
  public void setTargetConnection(final JLinkTargetConnection targetConnection) {
    // The serial and TCP/IP fields are kept regardless of the connection type; switching type does
    // not clear them.
    JLinkTargetConnection old = this.targetConnection;
    this.targetConnection = targetConnection;
    firePropertyChange(TARGET_CONNECTION_PROPERTY_NAME, old, targetConnection);
  }

  /**
   * Gets the target connection usb sn.
   *
   * @return the targetConnectionUsbSn
   */
  public String getTargetConnectionUsbSn() {
    return targetConnectionUsbSn;
  }

  /**
   * Sets the target connection usb sn.
   *
   * @param targetConnectionUsbSn the targetConnectionUsbSn to set
   */
  public void setTargetConnectionUsbSn(final String targetConnectionUsbSn) {
    String old = this.targetConnectionUsbSn;
    this.targetConnectionUsbSn = targetConnectionUsbSn;
    firePropertyChange(TARGET_CONNECTION_USB_SN_PROPERTY_NAME, old, targetConnectionUsbSn);
  }

  /**
   * Gets the targetConnectionTcpIp.
   *
   * @return the targetConnectionTcpIp
   */
  public String getTargetConnectionTcpIp() {
    return targetConnectionTcpIp;
  }

  /**
   * Sets the targetConnectionTcpIp.
   *
   * @param targetConnectionTcpIp the new targetConnectionTcpIp
   */
  public void setTargetConnectionTcpIp(final String targetConnectionTcpIp) {
    String old = this.targetConnectionTcpIp;
    this.targetConnectionTcpIp = targetConnectionTcpIp;
    firePropertyChange(TARGET_CONNECTION_TCP_IP_PROPERTY_NAME, old, targetConnectionTcpIp);
  }

  /**
   * Gets the target interface.
   *
   * @return the targetInterface
   */
  public JLinkTargetInterface getTargetInterface() {
    return targetInterface;
  }

  /**
   * Sets the target interface.
   *
   * @param targetInterface the targetInterface to set
   */
  public void setTargetInterface(final JLinkTargetInterface targetInterface) {
    JLinkTargetInterface old = this.targetInterface;
    this.targetInterface = targetInterface;
    firePropertyChange(TARGET_INTERFACE_PROPERTY_NAME, old, targetInterface);
  }
}
