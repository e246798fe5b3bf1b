/*
 * Lists the device interfaces the flasher can reach, keeps them for getDetectedInterfaces and
 * prints how many were found.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class DetectInterfacesRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;

    /**
     * Empty, not null, until run succeeds, so callers can iterate without a check; on failure it
     * keeps its prior value.
     */
    private List<DeviceInterface> interfaces = Collections.emptyList();

    public DetectInterfacesRunnable(IFlasher flasher, IMessagePrintService messageService) {
        super(DetectInterfacesRunnable.class.getName(), messageService);
        this.flasher = flasher;
    }

    public List<DeviceInterface> getDetectedInterfaces() {
        return interfaces;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage("Detecting available interfaces...");
            // beginTask is queued to the display thread and may run after the listInterfaces call
            // has begun.
            Display.getDefault().asyncExec(() -> monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN));
            interfaces = flasher.listInterfaces(monitor);
            // The count comes from the list the flasher returned, so three interfaces print as "3
            // interfaces found."
            printMessage(String.format("<i>%d interfaces</i> found.", interfaces.size()));
        } catch (FlasherException | IOException e) {
            printMessage("<err>Detecting interfaces failed.</err> See console for more details.");
            throw new InvocationTargetException(e);
        }
    }
}
