/*
 * Asks the flasher for its version string, prints it and keeps it for getFlasherVersion.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class DetectFlasherVersionRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;
    /**
     * Stays "unknown" if run fails or the flasher returns null.
     */
    private String flasherVersion = "unknown";

    public DetectFlasherVersionRunnable(IFlasher flasher, IMessagePrintService messageService) {
        super(DetectInterfacesRunnable.class.getName(), messageService);
        this.flasher = flasher;
    }

    public String getFlasherVersion() {
        return flasherVersion;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            // Here beginTask is posted to the SWT display thread rather than called on the worker,
            // so it may run after getVersion has already started.
            Display.getDefault().asyncExec(() -> monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN));

            String version = flasher.getVersion();

            // A null version leaves the previous value in place, so on a first run the printed
            // line then shows "unknown".
            if (version != null) {
                flasherVersion = version;
            }

            printMessage(String.format("CLI Flasher version is <i>%s</i>", flasherVersion));
        } catch (FlasherException | IOException e) {
            printMessage("<err>Failed to detect flasher version!</err> See console for more details.");
            throw new InvocationTargetException(e);
        }
    }
}
