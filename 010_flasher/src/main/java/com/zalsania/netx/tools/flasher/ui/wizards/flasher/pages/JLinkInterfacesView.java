/*
 * Shows the J-Link target settings editor for a J-Link view model, offering only devices whose id
 * does not end in "xpic" or "app". Each time the view becomes visible, it queues a routine on the
 * UI thread. That routine detects the flasher version if none is known, restores saved target
 * settings from the wizard's dialog settings, and recomputes page completion. Disposing the view
 * also detaches the view model's listeners from the shared beans.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.tools.flasher.ui.shared.jlink.JLinkTargetComposite;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class JLinkInterfacesView extends Composite {

  private final Wizard wizard;
  private final JLinkInterfacesViewModel controller;
  private final DeviceBean bean;



  public JLinkInterfacesView(final Wizard wizard, final Composite parent, final JLinkInterfacesViewModel controller) {
    super(parent, SWT.NONE);
    
    this.wizard = wizard;
    this.controller = controller;
    this.bean = this.controller.getBean();

    this.setLayout(GridLayoutFactory.fillDefaults().create());

    // Offer only devices whose id does not end in "xpic" or "app"
    JLinkTargetComposite jlinkTargetComposite =
        new JLinkTargetComposite(this, this.controller.getJlinkTargetSettings(), device -> {
          String devId = device.getId();
          // For example, an id ending in "app" is rejected, and so is one ending in "xpic"; every
          // other id is offered.
          if (!devId.endsWith("xpic") && !devId.endsWith("app")) {
            return true;
          } else {
            return false;
          }
        });
    jlinkTargetComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
  }

  

  @Override
  public void dispose() {
    // The view model is disposed with this view, which removes the listeners it placed on the
    // settings bean and the device bean.
    controller.dispose();
    super.dispose();
  }



  /**
   * Loading settings fires changes on the settings bean, and the view model recomputes completion
   * on each one. The final explicit call covers the case where no stored value changed anything.
   */
  public void onControlShown() {
    // The version is null on first display and after each backend switch, because InterfacesPage
    // clears it there.
    if (bean.getFlasherVersion() == null) {
      controller.detectFlasherVersion();
    }
    loadDialogSettings();

    controller.updatePageComplete();
  }



  @Override
  public void setVisible(final boolean visible) {
    super.setVisible(visible);

    if (visible) {
      // Runs the routine later on the event loop, so setVisible returns first and the parent's
      // layout call finishes before detection and settings loading begin.
      Display.getDefault().asyncExec(this::onControlShown);
    }
  }



  private void loadDialogSettings() {
    IDialogSettings dialogSettings = wizard.getDialogSettings();

    final JLinkTargetSettingsBean jlinkTargetSettingsBean = controller.getJlinkTargetSettings();

    // Each setting is applied only when its key is stored, so a missing key leaves the bean's
    // current value in place. The interface is the one exception: it falls back to JTAG.
    if (dialogSettings.get("targetDevice") != null) {
      jlinkTargetSettingsBean
          .setTargetDevice(JLinkPlugin.getDefault().getDevice(dialogSettings.get("targetDevice")));
    }

    if (dialogSettings.get("targetInterface") != null) {
      jlinkTargetSettingsBean.setTargetInterface(
          JLinkTargetInterface.fromString(dialogSettings.get("targetInterface")));
    } else {
      jlinkTargetSettingsBean.setTargetInterface(JLinkTargetInterface.JTAG);
    }

    if (dialogSettings.get("targetConnection") != null) {
      // The stored string must match an enum constant name exactly, or valueOf throws
      // IllegalArgumentException.
      jlinkTargetSettingsBean.setTargetConnection(
          JLinkTargetConnection.valueOf(dialogSettings.get("targetConnection")));
    }

    if (dialogSettings.get("targetConnectionUsbSn") != null) {
      jlinkTargetSettingsBean.setTargetConnectionUsbSn(dialogSettings.get("targetConnectionUsbSn"));
    }

    if (dialogSettings.get("targetConnectionTcpIp") != null) {
      jlinkTargetSettingsBean.setTargetConnectionTcpIp(dialogSettings.get("targetConnectionTcpIp"));
    }

    if (dialogSettings.get("targetSpeedSetting") != null) {
      jlinkTargetSettingsBean.setTargetSpeedSetting(
          JLinkTargetSpeedSetting.valueOf(dialogSettings.get("targetSpeedSetting")));
    }

    if (dialogSettings.get("targetSpeed") != null) {
      // getInt parses the stored string and throws NumberFormatException if it is not an integer.
      jlinkTargetSettingsBean.setTargetSpeed(dialogSettings.getInt("targetSpeed"));
    }
  }

}
