/*
 * Describes one read job that copies a flash range into a local file. Before running, canExecute
 * tests the output file by opening and closing a stream on it, and any failure shows up in an
 * error dialog. execute then passes the device, interface, file, range, security folder and
 * monitor to IFlasher.read. This class never reads or writes the file's contents itself.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard task: Read the specified flash area and store into a file.
 */
public class ReadTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final FlashInterface flashInterface;
    private final File outputFile;
    private final long startOffset;
    private final long size;
    private final File secFolder;

    public ReadTask(IFlasher flasher, DeviceInterface deviceInterface, FlashInterface flashInterface, File outputFile, long startOffset, long size, File secFolder) {
        super(flasher);

        setTaskName("read");
        setCancelConfirmRequired(true);

        this.deviceInterface = deviceInterface;
        this.flashInterface = flashInterface;
        this.outputFile = outputFile;
        this.startOffset = startOffset;
        this.size = size;
        this.secFolder = secFolder;
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean canExecute() {
        // FileUtils.openOutputStream creates missing parent directories and opens without append,
        // so this check truncates an existing file to zero length. Try-with-resources then closes
        // the stream at once, and an IOException from closing is caught as well.
        try (FileOutputStream fos = FileUtils.openOutputStream(outputFile)) {
            // opening the stream only checks that the output file can be written
            return true;
        } catch (IOException exception) {
            // A failure, such as a target that is a directory or cannot be written, shows the
            // exception message in a dialog on the workbench shell, and the method then returns
            // false below.
            FlashPlugin.showErrorDialog(FlashPlugin.getDefault().getWorkbenchShell(), "Read Failed", exception.getMessage());
        }
        return false;
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Exceptions from the flasher reach the caller unchanged.
        flasher.read(deviceInterface, flashInterface, outputFile, startOffset, size, secFolder, monitor);
    }

    @Override
    public String toString() {
        // For offset 0 and size 1024 this appends "(<interface> <path> 0 400)", since %s on a File
        // prints its path and %X prints the numbers in hex.
        return super.toString() + String.format("(%s %s %X %X)", flashInterface, outputFile, startOffset, size);
    }
}
