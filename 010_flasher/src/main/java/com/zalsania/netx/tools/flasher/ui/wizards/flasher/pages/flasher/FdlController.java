/*
 * Reads the FDL from a connected chip and applies the flash area layout it lists to the Device
 * model, or falls back to the flash tool's default layout for that chip type. canDetectFDL decides
 * whether detection may run, and detectFDL does the read. On a readable FDL, updateFlashAreas maps
 * each FDL area onto matching device areas; in every other case setDefaultFlashAreas restores the
 * defaults. overwriteFDL writes a new FDL file into the device's "FDL" area, then always resets to
 * defaults and clears the detected label. Both methods share the NetX90ParamsBean's detected label
 * and the Device's flash area parameters.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl.MissingDeviceLabel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.widgets.Display;

/**
 * Controller class for FDL.
 */
public class FdlController {

  private final FlashWizard wizard;
  private final NetX90ParamsBean bean;

  public FdlController(FlashWizard wizard) {
    this.wizard = wizard;
    this.bean = this.wizard.getBean().getNetX90ParamsBean();
  }

  /**
   * True only when automatic detection is enabled in the bean and the device's chip type is
   * compatible with either chip type the flash tool returns for indices 14 and 11.
   */
  public boolean canDetectFDL(DeviceInterface deviceInterface, Device device) {
    return bean.isAutomaticFDLDetectionEnable() && (
        wizard.isCompatibleChipType(device.getChipType(), wizard.getFlashTool().getChipType(14)) ||
            wizard.isCompatibleChipType(device.getChipType(), wizard.getFlashTool().getChipType(11)));
  }

  public void detectFDL(DeviceInterface deviceInterface, Device detectedDevice, File secFolder) {
    // asyncExec queues the work on the SWT display thread and returns at once, so the bean is not
    // yet updated when this method returns.
    Display.getDefault().asyncExec(() -> {
      try {
        DeviceLabel detectedFDL = wizard.getFlashTool().detectFDL(deviceInterface, detectedDevice, secFolder, wizard.getContainer());

        // A result that is not FDLProductData, null included, stores the MissingDeviceLabel
        // marker; detection failures below store null instead, which keeps "no label found" apart
        // from "detection failed".
        if (detectedFDL instanceof FDLProductData) {
          updateFlashAreas(detectedDevice, (FDLProductData) detectedFDL);
          bean.setDetectedDeviceLabel(detectedFDL);
        } else {
          setDefaultFlashAreas(detectedDevice);
          bean.setDetectedDeviceLabel(MissingDeviceLabel.INSTANCE);
        }

      } catch (InterruptedException e) {
        setDefaultFlashAreas(detectedDevice);
        bean.setDetectedDeviceLabel(null);
      } catch (InvocationTargetException ex) {
        setDefaultFlashAreas(detectedDevice);
        bean.setDetectedDeviceLabel(null);

        // Only a FlasherException cause opens an error dialog; any other cause is only logged.
        if (ex.getCause() instanceof FlasherException) {
          FlasherException flasherException = (FlasherException) ex.getCause();
          // Zalsania errors name the failing command taken from the third element of the command
          // list.
          String errorMessage = (flasherException.getFlasherVendor() == IFlasher.FlasherVendor.ZALSANIA)
              ? String.format("Couldn't execute '%s' command. The tool returned error status.", flasherException.getCmd().get(2))
              : "Couldn't execute a J-Link command. The tool returned error status.";
          FlashPlugin.showErrorDialogWithDetails(FlashPlugin.getDefault().getWorkbenchShell(), errorMessage, ex);
        }
        FlashPlugin.log("Could not detect FDL", ex.getCause());
      }
    });
  }

  public void overwriteFDL(DeviceInterface deviceInterface, Device detectedDevice, File fdlFile) {
    try {
      FlashArea fdlArea = detectedDevice.getFlashArea("FDL");

      if (fdlArea == null) {
        // This RuntimeException is not caught by the catch clauses below, so it reaches the
        // caller, but the finally block still resets the areas and label.
        throw new RuntimeException("FDL flash area definition is missing.");
      }

      // The location of the selected helper binaries is passed to the tool as the security folder.
      File secFolder = new File(wizard.getBean().getDeviceBean().getSelectedHelperBinaries().getLocation());

      wizard.getFlashTool().write(deviceInterface, fdlArea.getFlashInterface(),
          fdlFile, fdlArea.getOffset(), secFolder, wizard.getContainer());

    } catch (InterruptedException e) {
    } catch (InvocationTargetException ex) {
      FlashPlugin.log("Could not overwrite FDL", ex.getCause());
    } finally {
      // Runs after success, cancellation, a logged failure or a thrown exception alike. Any
      // earlier FDL-based layout is dropped, so a new detection is needed to apply the FDL just
      // written.
      setDefaultFlashAreas(detectedDevice);
      bean.setDetectedDeviceLabel(null);
    }
  }

  /**
   * For each defined FDL area, every device area whose content-type and name patterns both match
   * (as String.matches regular expressions) takes that area's interface, offset and size. A later
   * matching FDL area overwrites an earlier one.
   */
  private void updateFlashAreas(Device device, FDLProductData fdl) {
    for (com.zalsania.netx.tools.fdl.model.FlashArea flashAreaFromFDL : fdl.getFlashAreas()) {
      if (flashAreaFromFDL.isUndefined()) {
        continue;
      }
      for (FlashArea flashArea : device.getFlashAreas()) {
        // Skip if flash area cannot be checked or its content type or name does not match
        if ((flashArea.getFdlAreaContentType() != null && flashArea.getFdlAreaName() != null) &&
            flashAreaFromFDL.getContentType().name().matches(flashArea.getFdlAreaContentType()) &&
            flashAreaFromFDL.getName().matches(flashArea.getFdlAreaName())) {
          // The interface is looked up by the FDL area's absolute start address; an area that lies
          // in no known interface is skipped.
          FlashInterface flashInterface = device.getFlashInterface(flashAreaFromFDL.getStartAddress());
          if (flashInterface == null) {
            continue;
          }
          // For example, a start of 0x00101000 on an interface mapped at 0x00100000 gives offset
          // 0x1000.
          long startOffset = flashAreaFromFDL.getStartAddress() - flashInterface.getMemoryAddress();
          long size = flashAreaFromFDL.getSize();
          // If the device area's own interface covers that base address, the offset is rebased
          // onto it. If getOffset returned 0x2000, the offset of 0x1000 would become 0x3000, and
          // that interface is used instead.
          if (flashArea.getFlashInterface().inRangeOf(flashInterface.getMemoryAddress())) {
            startOffset += flashArea.getFlashInterface().getOffset(flashInterface.getMemoryAddress());
            flashInterface = flashArea.getFlashInterface();
          }
          wizard.getDialog().getMessagePrintService().printMessage(
              String.format("Found <i>%s</i> area at offset <i>0x%X</i> at <i>%s</i>",
                  flashAreaFromFDL.getContentType().getName(), startOffset, flashInterface.getDisplayName()));
          device.setFlashAreaParams(flashArea.getId(), flashInterface.getId(), startOffset, size);
        }
      }
    }
  }

  private void setDefaultFlashAreas(Device device) {
    // The flash tool's device for the same chip type supplies the default parameters, which undo
    // any FDL-based changes on the detected device.
    Device defaultDevice = wizard.getFlashTool().getDevice(device.getChipType());
    for (FlashArea flashArea : defaultDevice.getFlashAreas()) {
      device.setFlashAreaParams(flashArea.getId(), flashArea.getFlashInterface().getId(), flashArea.getOffset(), flashArea.getSize());
    }
  }

}
