/*
 * Supplies the wizard's console text for each flash wizard task by filling three inherited
 * registries, one each for started, finished and failed tasks, all keyed by task class. Every
 * entry is a lambda that builds its line from that task's getters, such as versions, interface
 * counts, the detected device, offsets, sizes and files, with offsets and sizes printed in
 * uppercase hex. Not every task has all three messages: erase has only a start message, whose end
 * address is start plus size minus one, so 0x1000 bytes at offset 0x0 show as 0x0 to 0xFFF.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.BaseWizardMessagesPrinter;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.CheckHelperVersionTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectDeviceTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFDLTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFlashDevice;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFlasherVersionTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectInterfacesTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.EraseTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.ReadTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.VerifyTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.WriteTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpReadTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpVerifyTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpWriteTask;

import java.util.Arrays;
import java.util.stream.Collectors;

public class FlashWizardMessagesPrinter extends BaseWizardMessagesPrinter<FlashWizardTask> {

    /**
     * The console wizard is only passed on to the base printer; this class keeps no state of its
     * own.
     */
    public FlashWizardMessagesPrinter(IConsoleWizard consoleWizard) {
        super(consoleWizard);
    }

    /**
     * Each add call pairs a task class with a lambda that receives the task typed as that class,
     * which is what lets the lambdas call subclass getters such as getFlasherVendor or
     * getWfpArchive.
     */
    @Override
    protected void initMessages() {
        /*==========================================
                           Detect flasher version task
         ============================================*/
        taskFinishedMessages.add(DetectFlasherVersionTask.class, t -> {
            // Only the SEGGER vendor is named J-Link; any other vendor value, null included, since
            // the enum is compared with ==, is labelled CLI Flasher.
            String flasherType = (t.getFlasherVendor() == IFlasher.FlasherVendor.SEGGER) ? "J-Link" : "CLI Flasher";
            return String.format("%s version is <i>%s</i>", flasherType, t.getFlasherVersion());
        });
        // Failure messages here are fixed text and read nothing from the task.
        taskFailedMessages.add(DetectFlasherVersionTask.class, t -> "<err>Failed to detect flasher version!</err>");

        /*==========================================
                           Detect interfaces task
         ============================================*/
        taskStartedMessages.add(DetectInterfacesTask.class, t -> "Detecting available interfaces...");
        // The count is the size of the detected interface collection, so three detected interfaces
        // print as 3 interfaces found.
        taskFinishedMessages.add(DetectInterfacesTask.class, t -> String.format("<i>%d interfaces</i> found.", t.getDetectedInterfaces().size()));
        taskFailedMessages.add(DetectInterfacesTask.class, t -> "<err>Detecting interfaces failed.</err> See console for more details.");


        /*==========================================
                           Check helper binaries task
         ============================================*/
        taskStartedMessages.add(CheckHelperVersionTask.class, t -> "Checking helper binaries version...");
        // A helper check that completes with a non-OK status is still reported through the
        // finished message, as error text, rather than through the failed message.
        taskFinishedMessages.add(CheckHelperVersionTask.class, t -> {
            if (t.getStatus().isOK()) {
                return "<ok>Done!</ok> Helper binaries have the correct version.";
            } else {
                // The status message is split at the platform line separator, each line is wrapped
                // in err tags and the lines are joined again, so a two-line status yields two
                // separately marked error lines.
                return Arrays.stream(t.getStatus().getMessage().split(System.lineSeparator()))
                        .map(line -> String.format("<err>%s</err>", line))
                        .collect(Collectors.joining(System.lineSeparator()));
            }
        });
        taskFailedMessages.add(CheckHelperVersionTask.class, t -> "<err>Checking helper binaries version failed.</err> See console for more details.");

        /*==========================================
                           Detect device task
         ============================================*/
        taskStartedMessages.add(DetectDeviceTask.class, t -> String.format("Identifying device for interface <i>%s</i>...", t.getDeviceInterface()));
        taskFinishedMessages.add(DetectDeviceTask.class, t -> {
            // A chip type id of zero is shown as an unknown device or an unconnected interface;
            // detection itself still counts as finished.
            if (t.getDetectedDevice().getChipType().getId() != 0) {
                return String.format("Detected <i>%s</i> device.", t.getDetectedDevice().getChipType().getDisplayName());
            } else {
                return "<err>Device is unknown or interface is not connected!</err>";
            }
        });
        taskFailedMessages.add(DetectDeviceTask.class, t -> "<err>Identifying device failed.</err> See console for more details.");


        /*==========================================
                          Detect flash task
        ============================================*/
        taskStartedMessages.add(DetectFlashDevice.class, t -> String.format("Detecting <i>%s</i> flash...", t.getFlashInterface().getDisplayName()));
        // The flash name comes from the device found by the task, while the start message named
        // the flash interface that was probed.
        taskFinishedMessages.add(DetectFlashDevice.class, t -> String.format("Detected flash name: <i>%s</i>", t.getFlashDevice().getName()));
        taskFailedMessages.add(DetectFlashDevice.class, t -> "<err>Detecting flash failed.</err> See console for more details.");


        /*==========================================
                           Detect FDL task
         ============================================*/
        taskStartedMessages.add(DetectFDLTask.class, t -> "Detecting flash device label...");
        taskFinishedMessages.add(DetectFDLTask.class, t -> {
            // A null label is reported as an error line from the finished message; no failed
            // message is registered for this task.
            if (t.getFDL() != null) {
                // Every character that is not an ASCII letter is removed from the start tag, so a
                // tag such as AB_12CD is shown as ABCD.
                return String.format("Detected <i>%s</i> flash device label.", t.getFDL().getStartTag().replaceAll("[^a-zA-Z]", ""));
            } else {
                return "<err>Could not detect flash device label!</err>";
            }
        });

        /*==========================================
                          Read task
         ============================================*/
        taskStartedMessages.add(ReadTask.class, t -> String.format("Reading <i>0x%X</i> bytes at offset <i>0x%X</i> from <i>%s</i>...", t.getSize(), t.getStartOffset(), t.getFlashInterface().getDisplayName()));
        // The matching start message prints size and offset in hex, for example 4096 bytes at
        // offset 65536 as 0x1000 at 0x10000; this line reports the absolute path of the saved
        // file.
        taskFinishedMessages.add(ReadTask.class, t -> String.format("<ok>Done!</ok> File saved as %s", t.getOutputFile().getAbsolutePath()));


        /*==========================================
                          Write task
         ============================================*/
        taskStartedMessages.add(WriteTask.class, t -> String.format("Writing <i>%s</i> at offset <i>0x%X</i> at <i>%s</i>...", t.getInputFile().getName(), t.getStartOffset(), t.getFlashInterface().getDisplayName()));
        // The start message shows only the input file name, while this line shows its absolute
        // path.
        taskFinishedMessages.add(WriteTask.class, t -> String.format("<ok>Done!</ok> File %s written successfully.", t.getInputFile().getAbsolutePath()));


        /*==========================================
                           Verify task
         ============================================*/
        taskStartedMessages.add(VerifyTask.class, t -> String.format("Verifying <i>%s</i> at offset <i>0x%X</i> at <i>%s</i>...", t.getInputFile().getName(), t.getStartOffset(), t.getFlashInterface().getDisplayName()));
        taskFinishedMessages.add(VerifyTask.class, t -> {
            // A false result means differences were found; it is still reported as a finished
            // task, with error text, not as a failed one.
            if (t.getResult()) {
                return "<ok>Verify success!</ok> Memory content matches the input file.";
            } else {
                return "<err>Verify failed!</err> Memory content does not match the input file - differences were found!";
            }
        });

        /*==========================================
                           Erase task
         ============================================*/
        taskStartedMessages.add(EraseTask.class, t -> String.format("Erasing bytes <i>0x%X</i> to <i>0x%X</i> from <i>%s</i>...", t.getStartOffset(), t.getStartOffset() + t.getSize() - 1L, t.getFlashInterface().getDisplayName()));


        /*==========================================
                           Write writable flasher package task
         ============================================*/
        taskStartedMessages.add(WfpWriteTask.class, t -> String.format("Writing <i>%s</i>...", t.getWfpArchive().getName()));
        // The archive's absolute path is used here, while the start message shows only its name.
        taskFinishedMessages.add(WfpWriteTask.class, t -> String.format("<ok>Done!</ok> File <i>%s</i> written successfully.", t.getWfpArchive().getAbsolutePath()));


        /*==========================================
                           Verify writable flasher package task
         ============================================*/
        taskStartedMessages.add(WfpVerifyTask.class, t -> String.format("Verifying <i>%s</i>...", t.getWfpArchive().getName()));
        taskFinishedMessages.add(WfpVerifyTask.class, t -> {
            // As with the plain verify task, a mismatch comes from getResult and is reported in
            // the finished message.
            if (t.getResult()) {
                return "<ok>Verify success!</ok> Memory content matches the writable flasher package.";
            } else {
                return "<err>Verify failed!</err> Memory content does not match the writable flasher package - differences were found!";
            }
        });

        /*==========================================
                           Read writable flasher package task
         ============================================*/
        taskStartedMessages.add(WfpReadTask.class, t -> String.format("Reading <i>%s</i>...", t.getWfpControlFile().getName()));
        // The start message names the control file that was read; the finish message names the
        // output directory where the files were saved.
        taskFinishedMessages.add(WfpReadTask.class, t -> String.format("<ok>Done!</ok> Files are saved in <i>%s</i>.", t.getOutputDir().getAbsolutePath()));
    }

}
