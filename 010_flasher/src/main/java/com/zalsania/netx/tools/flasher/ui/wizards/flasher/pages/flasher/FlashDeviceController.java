/*
 * Asks the flash tool which flash chip sits behind one interface of the detected device and prints
 * its JEDEC ID and size through the wizard's message service. When the size is known, it is stored
 * both in the detected Device for that interface and in the MultiFilesBean. Returns the
 * FlashDevice, or null when the tool finds none, the run is cancelled or it fails.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;

/**
 * Controller for detecting the flash device of the connected device.
 */
public class FlashDeviceController {

  private final FlashWizard wizard;
  private final MultiFilesBean multiFilesBean;
  private final DeviceBean deviceBean;

  public FlashDeviceController(FlashWizard wizard) {
    this.wizard = wizard;
    this.multiFilesBean = this.wizard.getBean().getMultiFilesBean();
    this.deviceBean = this.wizard.getBean().getDeviceBean();
  }

  public FlashDevice detectFlashDevice(FlashInterface flashInterface) {
    try {
      // The connected interface comes from DeviceBean, so device detection must already have
      // filled that bean.
      FlashDevice flashDevice = wizard.getFlashTool().detectFlashDevice(deviceBean.getDetectedInterface(), flashInterface, wizard.getContainer());

      if (flashDevice == null) {
        return null;
      }

      wizard.getMessagePrintService().printMessage(String.format("Detected flash JEDEC ID: <i>%s</i>", flashDevice.getJedecId()));
      wizard.getMessagePrintService().printMessage(String.format("Detected flash size: <i>%s</i>",
          flashDevice.getSize() != 0 ? FileUtils.byteCountToDisplaySize(flashDevice.getSize()) : "Unknown"));
      // A size of 0 means unknown: it prints as "Unknown" and is not stored, which leaves any
      // earlier flash size in place.
      if (flashDevice.getSize() != 0) {
        deviceBean.getDetectedDevice().setFlashSize(flashInterface.getId(), flashDevice.getSize());
        multiFilesBean.setDetectedFlashSize(flashDevice.getSize());
      }
      return flashDevice;

    } catch (InterruptedException e) {
    } catch (InvocationTargetException ex) {
      FlashPlugin.log("Could not detect flash device", ex.getCause());
    }
    // Reached after a silent cancellation or a logged failure.
    return null;
  }

}
