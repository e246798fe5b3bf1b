/*
 * Runs the hardware-config tool's update step from an input XML to an output file as a
 * progress-reporting runnable, suited to ModalContext or a progress dialog.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Performs the updating of the hardware configuration on the hardware config XML file
 *
 */
public class UpdateHwConfigOperation implements IRunnableWithProgress
{
    private final File input;
    private final File output;

    public UpdateHwConfigOperation(final File input, final File output)
    {
        this.input = input;
        this.output = output;
    }

    @Override
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        // A null monitor is replaced so progress calls need no null checks.
        final IProgressMonitor mon = monitor == null ? new NullProgressMonitor() : monitor;

        final int totalWork = 2;
        mon.beginTask("Updating hardware configuration...", totalWork);
        try
        {
            // Of the two work units, one is reported before the tool call and one after it.
            mon.worked(1);
            HwConfigPlugin.getDefault().getHwConfigTool().updateHwConfig(input, output);
            mon.worked(1);
        }
        catch (final HwConfigToolException ex)
        {
            // Wrapping the tool's error fits the IRunnableWithProgress contract, so callers such
            // as the resolutions catch it as InvocationTargetException.
            throw new InvocationTargetException(ex);
        }
        finally
        {
            // don't forget to call done when all work has been done
            mon.done();
        }
    }

}
