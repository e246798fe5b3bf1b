package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.FlashDevicesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;

/**
 * Root model of the flash wizard. It owns one instance of each page bean for the whole wizard, so
 * pages share state through these instances instead of creating their own.
 */
public class FlashWizardBean extends AbstractBean {
  public static final String MODE_PROPERTY_NAME = "mode";
  public static final String FLASHER_BACKEND = "flasherBackend";
  public static final String VERIFY_HASH_ONLY_PROPERTY_NAME = "verifyHashOnly";
  public static final String VERIFY_HASH_ONLY_ENABLED_PROPERTY_NAME = "verifyHashOnlyEnabled";

  private final NetX90ParamsBean netX90ParamsBean;
  private final DeviceBean deviceBean;
  private final JLinkTargetSettingsBean jlinkTargetSettingsBean;
  private final MultiFilesBean multiFilesBean;
  private final WfpBean wfpBean;
  private final FlashDevicesBean flashDevicesBean;

  /**
   * Starts as NONE and the ZALSANIA backend until the user changes them; code that reads mode
   * should handle NONE.
   */
  private FlasherFeature mode = FlasherFeature.NONE;
  private IFlasher.FlasherVendor flasherBackend = IFlasher.FlasherVendor.ZALSANIA;
  private boolean verifyHashOnly;
  private boolean verifyHashOnlyEnabled;

  /**
   * Instantiates a new flash wizard bean.
   */
  public FlashWizardBean() {
    // Sub-beans are final and created once here. Callers must reset their contents through the
    // beans' own reset methods, because the instances themselves can never be swapped.
    netX90ParamsBean = new NetX90ParamsBean();
    deviceBean = new DeviceBean();
    jlinkTargetSettingsBean = new JLinkTargetSettingsBean();
    multiFilesBean = new MultiFilesBean();
    wfpBean = new WfpBean();
    flashDevicesBean = new FlashDevicesBean();
  }

  public FlasherFeature getMode() {
    return mode;
  }

  public void setMode(FlasherFeature mode) {
    FlasherFeature oldMode = this.mode;
    this.mode = mode;
    firePropertyChange(MODE_PROPERTY_NAME, oldMode, mode);
  }

  public boolean isVerifyHashOnly() {
    return verifyHashOnly;
  }

  public void setVerifyHashOnly(boolean verifyHashOnly) {
    // The old value is boxed so it can be passed as an Object to firePropertyChange. Setting the
    // same value again is handled by the base class's equality rules.
    Boolean oldValue = this.verifyHashOnly;
    this.verifyHashOnly = verifyHashOnly;
    firePropertyChange(VERIFY_HASH_ONLY_PROPERTY_NAME, oldValue, verifyHashOnly);
  }

  public boolean isVerifyHashOnlyEnabled() {
    return verifyHashOnlyEnabled;
  }

  /**
   * Only records whether verify-hash-only may be used. It does not clear verifyHashOnly, so a true
   * value can remain while the option is disabled.
   */
  public void setVerifyHashOnlyEnabled(boolean verifyHashOnlyEnabled) {
    Boolean oldValue = this.verifyHashOnlyEnabled;
    this.verifyHashOnlyEnabled = verifyHashOnlyEnabled;
    firePropertyChange(VERIFY_HASH_ONLY_ENABLED_PROPERTY_NAME, oldValue, verifyHashOnlyEnabled);
  }

  /**
   * Gets the netX90 params bean.
   *
   * @return the netX90 params bean
   */
  public NetX90ParamsBean getNetX90ParamsBean() {
    return netX90ParamsBean;
  }

  /**
   * Gets the device bean.
   *
   * @return the device bean
   */
  public DeviceBean getDeviceBean() {
    return deviceBean;
  }

  /**
   * Gets the j-link target settings bean.
   *
   * @return the j-link target settings bean
   */
  public JLinkTargetSettingsBean getJLinkTargetSettingsBean() {
    return jlinkTargetSettingsBean;
  }

  /**
   * Gets the multi files bean.
   *
   * @return the multi files bean
   */
  public MultiFilesBean getMultiFilesBean() {
    return multiFilesBean;
  }

  /**
   * Gets the wfp bean.
   *
   * @return the wfp bean
   */
  public WfpBean getWfpBean() {
    return wfpBean;
  }

  /**
   * Gets the flash devices bean.
   *
   * @return the flash devices bean
   */
  public FlashDevicesBean getFlashDevicesBean() {
    return flashDevicesBean;
  }

  public IFlasher.FlasherVendor getFlasherBackend() {
    return flasherBackend;
  }

  /**
   * Listeners on FLASHER_BACKEND see each change, including a switch to the J-Link settings in
   * jlinkTargetSettingsBean.
   */
  public void setFlasherBackend(IFlasher.FlasherVendor flasherBackend) {
    IFlasher.FlasherVendor oldFlasherBackend = this.flasherBackend;
    this.flasherBackend = flasherBackend;
    firePropertyChange(FLASHER_BACKEND, oldFlasherBackend, flasherBackend);
  }
}
