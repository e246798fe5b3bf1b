/*
 * Bundles the netX90-specific wizard options: the device label found by detection and two flags
 * for automatic FDL detection and protection. Each is a bound property whose setter fires a change
 * event with its old and new value.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;

public class NetX90ParamsBean extends AbstractBean {

  public static final String PROPERTY_DETECTED_DEVICE_LABEL = "detectedDeviceLabel";
  public static final String PROPERTY_AUTOMATIC_FDL_DETECTION_ENABLE = "automaticFDLDetectionEnable";
  public static final String PROPERTY_PROTECTION_ENABLED = "protectionEnabled";

  private DeviceLabel detectedDeviceLabel;
  private boolean automaticFDLDetectionEnable;
  private boolean protectionEnabled;

  /**
   * Instantiates a new netX90 params bean.
   */
  public NetX90ParamsBean() {
    // Both flags default to true. Setting them through the setters rather than field initialisers
    // also fires events from false to true.
    setAutomaticFDLDetectionEnable(true);
    setProtectionEnabled(true);
  }

  /**
   * Restores only protection to true; the detected label and the automatic FDL detection flag keep
   * their current values.
   */
  public void resetBean() {
    setProtectionEnabled(true);
  }

  /**
   * @return the detectedDeviceLabel
   */
  public DeviceLabel getDetectedDeviceLabel() {
    return detectedDeviceLabel;
  }

  /**
   * @param deviceLabel the detectedDeviceLabel to set
   */
  public void setDetectedDeviceLabel(final DeviceLabel deviceLabel) {
    DeviceLabel oldDeviceLabel = this.detectedDeviceLabel;
    this.detectedDeviceLabel = deviceLabel;
    firePropertyChange(PROPERTY_DETECTED_DEVICE_LABEL, oldDeviceLabel, deviceLabel);
  }

  /**
   * Sets the automaticFDLDetectionEnable flag.
   *
   * @param automaticFDLDetectionEnable the new automaticFDLDetectionEnable
   */
  public void setAutomaticFDLDetectionEnable(final boolean automaticFDLDetectionEnable) {
    // The primitive is boxed so it can be passed as an object old value to firePropertyChange.
    Boolean oldValue = this.automaticFDLDetectionEnable;
    this.automaticFDLDetectionEnable = automaticFDLDetectionEnable;
    firePropertyChange(PROPERTY_AUTOMATIC_FDL_DETECTION_ENABLE, oldValue, automaticFDLDetectionEnable);
  }

  public boolean isAutomaticFDLDetectionEnable() {
    return automaticFDLDetectionEnable;
  }

  public boolean isProtectionEnabled() {
    return protectionEnabled;
  }

  public void setProtectionEnabled(boolean protectionEnabled) {
    Boolean oldValue = this.protectionEnabled;
    this.protectionEnabled = protectionEnabled;
    firePropertyChange(PROPERTY_PROTECTION_ENABLED, oldValue, protectionEnabled);
  }
}
