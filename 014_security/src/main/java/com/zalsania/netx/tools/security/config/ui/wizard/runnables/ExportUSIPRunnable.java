/*
 * Copies an already compiled USIP file to a chosen destination with commons-io and, on success,
 * reports the absolute destination path.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExportUSIPRunnable extends BaseRunnableWithOutput {

    private final File srcFile;
    private final File destFile;

    public ExportUSIPRunnable(File srcFile, File destFile, IMessagePrintService messageService) {
        super(ExportUSIPRunnable.class.getName(), messageService);
        this.srcFile = srcFile;
        this.destFile = destFile;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage("Exporting security settings...");
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
            // FileUtils.copyFile replaces an existing destFile; a missing source or an unwritable
            // destination raises IOException, which is wrapped below.
            FileUtils.copyFile(srcFile, destFile);
            printMessage(String.format("<ok>Done!</ok> Security settings were exported successfully to <i>%s</i>", destFile.getAbsolutePath()));
        } catch (IOException e) {
            printMessage("<err>Exporting security settings failed!</err> See console for more details.");
            // The cause travels inside InvocationTargetException, so the wizard receives the
            // underlying copy error.
            throw new InvocationTargetException(e);
        }
    }
}
