/*
 * Fixes a hardware-config marker by running UpdateHwConfigOperation on the marked XML into a temp
 * file, copying the result over the original, refreshing the resource and deleting the marker. The
 * operation runs on a forked thread through ModalContext. Errors are logged, not rethrown, and the
 * finally block removes the temp file whether or not the update succeeded.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

/**
 * {@link WorkbenchMarkerResolution} that allows updating one or all hardware config file(s) in the current project
 *
 */
public class UpdateHwConfigResolution extends WorkbenchMarkerResolution
{

    private static final Logger logger = Logger.getLogger(UpdateHwConfigResolution.class.getName());

    /**
     * Reference marker for findOtherMarkers; run acts on its own argument instead.
     */
    private final IMarker marker;

    public UpdateHwConfigResolution(final IMarker marker)
    {
        this.marker = marker;
    }

    @Override
    public String getLabel()
    {
        return "Update hardware config(s)";
    }

    @Override
    public void run(final IMarker marker)
    {
        File updatedHwcTemp = null;
        try
        {
            final String location = marker.getResource().getLocation().toOSString();

            // update file
            final File hwConfigXml = new File(location);
            updatedHwcTemp = File.createTempFile("hwconfig_updated_", ".xml");
            // Until the copy below, the original XML is unchanged, so a failing tool call leaves
            // it as it was.
            ModalContext.run(new UpdateHwConfigOperation(hwConfigXml, updatedHwcTemp), true, new NullProgressMonitor(), Display.getDefault());
            FileUtils.copyFile(updatedHwcTemp, hwConfigXml);
            // The refresh syncs the workspace with the java.io write; the marker is deleted only
            // after the copy and refresh succeed.
            marker.getResource().refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
            marker.delete();
        }
        catch (IOException | InvocationTargetException e)
        {
            logger.log(Level.SEVERE, String.format("Could not update the hardware config: %s", marker.getResource().getProjectRelativePath().toOSString()), e);
        }
        catch (CoreException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag instead of logging, so the caller's thread still sees
            // the interruption.
            Thread.currentThread().interrupt();
        }
        finally
        {
            try
            {
                if (updatedHwcTemp != null && updatedHwcTemp.exists())
                {
                    Files.delete(updatedHwcTemp.toPath());
                }
            }
            catch (IOException e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    @Override
    public IMarker[] findOtherMarkers(final IMarker[] markers)
    {
        // Null input gives an empty array; otherwise all other markers of the same type are
        // returned, and any whose type lookup throws are dropped.
        return markers == null ? new IMarker[0] : Arrays.stream(markers).filter(m ->
        {
            try
            {
                return !marker.equals(m) && marker.getType().equals(m.getType());
            }
            catch (CoreException e)
            {
                return false;
            }
        }).toArray(IMarker[]::new);
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public Image getImage()
    {
        return null;
    }
}
