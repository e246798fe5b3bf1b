/*
 * Tracks whether the J-Link table's settings are complete and fires "isPageComplete" changes,
 * which InterfacesPage forwards. It listens to every property change on the target settings bean
 * and revalidates each time. When the settings pass, it builds a JLinkDeviceInterface from them
 * and stores it as the device bean's selected interface. When the selected interface is set to
 * null, it clears the target device and interface. It also runs flasher version detection through
 * the given runnable context, and dispose must be called to remove the two listeners the
 * constructor adds.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.JLinkDeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools.FlashWizardTool;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.operation.IRunnableContext;

public class JLinkInterfacesViewModel extends AbstractBean implements PropertyChangeListener {

  public static final String IS_PAGE_COMPLETE_PROPRETY_NAME = "isPageComplete";

  private final DeviceBean bean;
  private final FlashWizardTool flashTool;
  private final IRunnableContext context;
  private final JLinkTargetSettingsBean jlinkTargetSettings;



  public JLinkInterfacesViewModel(final DeviceBean bean,
      final JLinkTargetSettingsBean jlinkTargetSettings,
      final FlashWizardTool flashTool,
      final IRunnableContext context) {

    this.bean = bean;
    this.jlinkTargetSettings = jlinkTargetSettings;
    this.flashTool = flashTool;
    this.context = context;

    this.jlinkTargetSettings.addPropertyChangeListener(this);

    // The listener is a field initializer, which runs before this constructor body, so it is
    // already non-null here.
    this.bean.addPropertyChangeListener(deviceBeanListener);
  }



  private final PropertyChangeListener deviceBeanListener = e -> {
    switch (e.getPropertyName()) {
      case "selectedInterface":
        // Only a null new value clears the target device and interface. Those clears fire on the
        // settings bean, which drives updatePageComplete to false. updatePageComplete only ever
        // sets a non-null interface, so this cannot loop.
        if (e.getNewValue() == null) {
          getJlinkTargetSettings().setTargetDevice(null);
          getJlinkTargetSettings().setTargetInterface(null);
        }
        break;
      default:
        break;
    }
  };



  public void detectFlasherVersion() {
    try {
      // If detection is interrupted, the version stays null, so the view tries again the next time
      // it is shown.
      String flasherVersion = flashTool.detectFlasherVersion(context);
      bean.setFlasherVersion(flasherVersion);
    } catch (InterruptedException e1) {
      // do nothing
    } catch (InvocationTargetException e2) {
      // Only the underlying cause is logged, and the version stays null.
      FlashPlugin.log("Could not detect flasher version", e2.getCause());
    }
  }



  public DeviceBean getBean() {
    return bean;
  }



  public void dispose() {
    this.jlinkTargetSettings.removePropertyChangeListener(this);
    this.bean.removePropertyChangeListener(deviceBeanListener);
  }



  public List<JLinkDevice> getTargetDevices() {
    return JLinkPlugin.getDefault().getJLinkDevices();
  }



  public String[] getDeviceSpeedPresets() {
    return JLinkPlugin.JLINK_DEVICE_SPEED_PRESETS;
  }



  private boolean isPageComplete = false;


  public boolean isPageComplete() {
    return isPageComplete;
  }


  public void setPageComplete(final boolean isPageComplete) {
    // The old value is captured before assignment so listeners receive both the old and the new
    // state.
    Boolean b = this.isPageComplete;
    this.isPageComplete = isPageComplete;
    firePropertyChange(IS_PAGE_COMPLETE_PROPRETY_NAME, b, isPageComplete);
  }



  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    updatePageComplete();
  }



  /**
   * Checks run in order, and the first failure reports incomplete. For example, TCP_IP with an
   * empty address gives false, and FIXED speed with speed 0 gives false. Only when every check
   * passes is the interface built.
   */
  public void updatePageComplete() {
    if (!FlashPlugin.getDefault().isJLinkFlasherInstalled()) {
      setPageComplete(false);
      return;
    }

    if (jlinkTargetSettings.getTargetDevice() == null || jlinkTargetSettings.getTargetInterface() == null) {
      setPageComplete(false);
      return;
    }

    if (this.jlinkTargetSettings.getTargetConnection() == JLinkTargetConnection.TCP_IP
        && this.jlinkTargetSettings.getTargetConnectionTcpIp().isEmpty()) {
      setPageComplete(false);
      return;
    }
    
    if (this.jlinkTargetSettings.getTargetConnection() == JLinkTargetConnection.USB_SN
        && this.jlinkTargetSettings.getTargetConnectionUsbSn().isEmpty()) {
      setPageComplete(false);
      return;
    }
    
    if (this.jlinkTargetSettings.getTargetSpeedSetting() == JLinkTargetSpeedSetting.FIXED
        && this.jlinkTargetSettings.getTargetSpeed() == 0) {
      setPageComplete(false);
      return;
    }

    // The selected interface is stored before true is fired, so listeners that react to completion
    // already find it in place. Each successful pass replaces it with a new object.
    bean.setSelectedInterface(createJLinkDeviceInterface());
    setPageComplete(true);
  }



  public JLinkTargetSettingsBean getJlinkTargetSettings() {
    return jlinkTargetSettings;
  }



  private JLinkDeviceInterface createJLinkDeviceInterface() {
    // getTargetDevice() was checked for null above, so calling getDevice() on it here is reached
    // only with a device set.
    return new JLinkDeviceInterface(jlinkTargetSettings.getTargetDevice().getDevice(), jlinkTargetSettings.getTargetInterface(),
        jlinkTargetSettings.getTargetConnection(), jlinkTargetSettings.getTargetConnectionUsbSn(),
        jlinkTargetSettings.getTargetConnectionTcpIp(), jlinkTargetSettings.getTargetSpeedSetting(),
        jlinkTargetSettings.getTargetSpeed());
  }

}
