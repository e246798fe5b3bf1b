/*
 * Applies a WFP archive to a device by flashing it with the flasher, and prints start, success or
 * failure lines to the message service. The helper binaries folder defaults to the flasher
 * plugin's directory. It can be replaced with secFolder before run, which reads it only at flash
 * time.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class WriteWFPRunnable extends BaseRunnableWithOutput {
  
  private final IFlasher flasher;
  
  private final DeviceInterface deviceInterface;
  
  private final File wfpArchive;
  
  /**
   * Not final, so secFolder(File) can override the default that the constructor sets.
   */
  private File secFolder;
  
  public WriteWFPRunnable(IFlasher flasher, DeviceInterface deviceInterface, File wfpArchive, IMessagePrintService messageService) {
    super(WriteWFPRunnable.class.getName(), messageService);
    
    this.flasher = flasher;
    this.deviceInterface = deviceInterface;
    this.wfpArchive = wfpArchive;
    this.secFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
  }
  
  /**
   * Set sec folder
   * @param secFolder The folder with the helper binaries.
   */
  public void secFolder(File secFolder) {
    this.secFolder = secFolder;
  }
  
  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    try {
      printMessage("Applying default security settings...");
      // -1 marks the amount of work as unknown.
      monitor.beginTask(getRunnableId(), -1);
      
      // The archive is flashed with an empty list as the fourth argument and the current
      // secFolder; a failure surfaces as FlasherException or IOException.
      flasher.flash(deviceInterface, wfpArchive, Collections.emptyList(), secFolder, monitor);
      
      printMessage("<ok>Done!</ok> Security settings were applied successfully.");
    } catch(FlasherException | IOException e) {
      printMessage("<err>Applying security settings failed!</err> See console for more details.");
      // The cause is wrapped so callers of run get a single exception type after the error line is
      // printed.
      throw new InvocationTargetException(e);
    }
  }
}
