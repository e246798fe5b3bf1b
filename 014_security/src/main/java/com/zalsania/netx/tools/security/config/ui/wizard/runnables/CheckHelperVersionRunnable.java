/*
 * Checks that the helper binaries in a given folder match what the flasher expects, and reports
 * the outcome. run delegates to a HelperBinariesValidator built over the same flasher, stores the
 * returned status and prints either a success line or the status text. Callers read getStatus
 * after run; exceptions from validation are wrapped in InvocationTargetException.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckHelperVersionRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;
    private final File secFolder;
    private final HelperBinariesValidator validator;
    /**
     * Starts as OK, so getStatus before run, or after run threw, reports success.
     */
    private IStatus status = Status.OK_STATUS;

    public CheckHelperVersionRunnable(IFlasher flasher, File secFolder, IMessagePrintService messageService) {
        super(CheckHelperVersionRunnable.class.getName(), messageService);
        this.flasher = flasher;
        this.secFolder = secFolder;
        this.validator = new HelperBinariesValidator(this.flasher);
    }

    public IStatus getStatus() {
        return status;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage("Checking helper binaries version...");
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
            status = validator.validate(secFolder, monitor);

            if (status.isOK()) {
                printMessage("<ok>Done!</ok> Helper binaries have the correct version.");
            }
            else {
                // Each line of a multi-line message is wrapped on its own, so lines "a" and "b"
                // become two separate err elements joined by the same line separator.
                printMessage(Arrays.stream(status.getMessage().split(System.lineSeparator()))
                        .map(line -> String.format("<err>%s</err>", line))
                        .collect(Collectors.joining(System.lineSeparator())));
            }

        } catch (FlasherException | IOException e) {
            printMessage("<err>Checking helper binaries version failed.</err> See console for more details.");
            throw new InvocationTargetException(e);
        }
    }
}
