/*
 * Checks that the helper binaries in a folder carry a valid signature for a given public key, and
 * reports progress through the message service. run prints a start line, calls verifyCertificate
 * and stores the outcome in result. Callers read that outcome with getResult after run returns.
 * verifyCertificate writes the key to a temporary PEM file and passes the folder, key file,
 * bindings and the sign type derived from the chip id to IHBootImageSign.verify. It deletes the
 * key file afterwards. Checked failures are printed and then rethrown wrapped in
 * InvocationTargetException.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.crypto.KeyFormat;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.KeyWriteException;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;
import com.zalsania.netx.tools.security.SecurityPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

  /**
   * Operation to verify the netX90 helper binaries.
   */
  public class VerifyHelperSignatureRunnable extends BaseRunnableWithOutput {
    
    private final IHBootImageSign hbootImageSign;
    
    private final ChipType chipType;
    
    private final File secFolder;
    
    private final PublicKey publicKey;
    
    private final Bindings bindings;
    
    /**
     * Stays false until run finishes a verification; if run throws, it keeps its earlier value.
     */
    private boolean result;
    
    public VerifyHelperSignatureRunnable(IHBootImageSign hbootImageSign, ChipType chipType,
      File secFolder, PublicKey publicKey, Bindings bindings, IMessagePrintService messageService) {
      
      super(VerifyHelperSignatureRunnable.class.getName(), messageService);
      
      this.hbootImageSign = hbootImageSign;
      this.chipType = chipType;
      this.secFolder = secFolder;
      this.publicKey = publicKey;
      this.bindings = bindings;
    }
    
    public boolean getResult() {
      return result;
    }
    
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      try {
        printMessage("Verifying helper binaries signature...");
        // -1 starts the task with no known amount of work, so the monitor shows indeterminate
        // progress.
        monitor.beginTask(getRunnableId(), -1);
        
        this.result = verifyCertificate(secFolder, publicKey, bindings, monitor);
        
        if (result) {
          printMessage("<ok>Done!</ok> Helper binaries were verified successfully.");
        } else {
          printMessage("<err>The signature of the helper binaries is not valid for the current device!</err>");
        }
      } catch(HBootImageSignException | KeyWriteException | IllegalStateException | IOException e) {
        printMessage("<err>Verifying helper binaries signature failed.</err> See console for more details.");
        // The error line is printed first, then the cause is wrapped as run's signature requires;
        // result is not updated on this path.
        throw new InvocationTargetException(e);
      }
    }
    
    private boolean verifyCertificate(File secFolder, PublicKey publicKey, Bindings bindings, IProgressMonitor monitor)
    throws HBootImageSignException, IOException, IllegalStateException, KeyWriteException {
      File publicKeyFile = null;
      try {
        // Write public key to file and verify binary files.
        publicKeyFile = File.createTempFile("key", ".pem", SecurityPlugin.getDefault().getStateLocation().toFile());
        // verify takes a key file rather than a key object, so the in-memory key is first written
        // as PEM into the plugin's state folder.
        KeyUtil.writeKey(publicKeyFile, publicKey, KeyFormat.PEM);
        // The folder goes in as a one-element list, together with the sign type from getNetXType.
        List<VerifyResult> verifyResults = hbootImageSign.verify(Arrays.asList(new File[] { secFolder }), publicKeyFile, bindings,
          getNetXType(chipType), monitor);
        // True only when no result reports a failed signature; an empty result list also gives
        // true, because anyMatch over nothing is false.
        return ! signatureVerifyFailed(verifyResults);
      } finally {
        // Runs on success and on every exception. publicKeyFile is null when createTempFile threw,
        // so nothing is deleted then. A failed delete is only logged and never replaces the return
        // value or the exception.
        if (publicKeyFile != null && !publicKeyFile.delete()) {
          SecurityPlugin.log(String.format("Could not delete the temporary key file '%s'", publicKeyFile.getAbsolutePath())); 
        }
      }
    }
    
    private static NetXTypeSign getNetXType(ChipType chipType) {
      // Only ids 14 and 18 map to a sign type (NETX90_REV1 and NETX90_REV2); every other id falls
      // through to null.
      switch (chipType.getId()) {
        case 14:
          return NetXTypeSign.NETX90_REV1;
        case 18:
          return NetXTypeSign.NETX90_REV2;
      }
      return null;
    }
    
    private static boolean signatureVerifyFailed(List<VerifyResult> verifyResults) {
      // Stops at the first result whose signature check did not succeed.
      return verifyResults.stream().anyMatch(r -> !r.isSignatureVerifySuccessful());
    }
    
  }
