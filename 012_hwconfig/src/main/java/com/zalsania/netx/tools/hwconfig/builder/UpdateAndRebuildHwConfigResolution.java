/*
 * Fixes a hardware-config marker in two stages: UpdateHwConfigOperation writes an updated copy of
 * the marked XML to a temp file, which then overwrites the original. BuildHwConfigOperation then
 * compiles that XML into two temp binaries, which are copied next to it with hwc and mwc
 * extensions. Both operations run through ModalContext on a forked thread, and failures are
 * logged, not rethrown. Temp files are held in locals so the finally block can remove whichever
 * were created.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import com.zalsania.netx.cdt.shared.file.FilenameUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

/**
 * Marker resolution that allows updating and rebuilding the hwconfig file. Two files are copied: the .hwc and the .mwc
 *
 */
public class UpdateAndRebuildHwConfigResolution extends WorkbenchMarkerResolution
{
    private static final Logger logger = Logger.getLogger(UpdateAndRebuildHwConfigResolution.class.getName());

    /**
     * Reference marker for findOtherMarkers; run works on the marker passed to it instead.
     */
    private final IMarker marker;

    public UpdateAndRebuildHwConfigResolution(final IMarker marker)
    {
        this.marker = marker;
    }

    @Override
    public String getLabel()
    {
        return "Update and rebuild hardware config(s)";
    }

    @Override
    public void run(final IMarker marker)
    {
        File updatedHwcTemp = null;
        File hwcOutputTempFile = null;
        File mwcOutputTempFile = null;
        try
        {
            // The marker's resource must have a local file-system location; this path is both the
            // update input and the copy target.
            final String location = marker.getResource().getLocation().toOSString();
            final File hwConfigXml = new File(location);

            // update file
            updatedHwcTemp = File.createTempFile("hwconfig_updated_", ".xml");
            // Writing to a temp file first leaves the original XML untouched if the tool fails;
            // such failures arrive as InvocationTargetException.
            ModalContext.run(new UpdateHwConfigOperation(hwConfigXml, updatedHwcTemp), true, new NullProgressMonitor(), Display.getDefault());
            FileUtils.copyFile(updatedHwcTemp, hwConfigXml);
            // The refresh makes the workspace see the java.io write; the marker is removed once
            // the update succeeds, before the rebuild starts.
            marker.getResource().refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
            marker.delete();

            // rebuild hwconfig.hwc
            hwcOutputTempFile = File.createTempFile("hwconfig_", ".bin");
            mwcOutputTempFile = File.createTempFile("mwconfig_", ".bin");
            // The advanced-build flag is read from the project's preferences at the moment of the
            // fix.
            ModalContext.run(new BuildHwConfigOperation(hwConfigXml, hwcOutputTempFile, mwcOutputTempFile, isHwConfigAdvancedBuildEnabled(marker.getResource().getProject())), true, new NullProgressMonitor(), Display.getDefault());

            // Output paths come from the XML's absolute path, with the extension swapped for hwc
            // and mwc by FilenameUtil.
            final File hwcOutputFile = replaceExtension(hwConfigXml, "hwc");
            final File mwcOutputFile = replaceExtension(hwConfigXml, "mwc");
            FileUtils.copyFile(hwcOutputTempFile, hwcOutputFile);
            FileUtils.copyFile(mwcOutputTempFile, mwcOutputFile);
            // The parent is refreshed one level deep so both new binaries show up in the
            // workspace.
            marker.getResource().getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
        catch (IOException | InvocationTargetException e)
        {
            logger.log(Level.SEVERE, String.format("Could not update and rebuild the hardware config: %s", marker.getResource().getProjectRelativePath().toOSString()), e);
        }
        catch (CoreException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so code further up the thread can still see it; nothing
            // is logged.
            Thread.currentThread().interrupt();
        }
        finally
        {
            try
            {
                // Each temp file is deleted only if its creation was reached and it still exists.
                if (updatedHwcTemp != null && updatedHwcTemp.exists())
                {
                    Files.delete(updatedHwcTemp.toPath());
                }
                if (hwcOutputTempFile != null && hwcOutputTempFile.exists())
                {
                    Files.delete(hwcOutputTempFile.toPath());
                }
                if (mwcOutputTempFile != null && mwcOutputTempFile.exists())
                {
                    Files.delete(mwcOutputTempFile.toPath());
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
        // Null input gives an empty array; otherwise every other marker of the same type is
        // offered the same fix, and markers whose type cannot be read are left out.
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

    private static File replaceExtension(final File file, final String extension)
    {
        return new File(FilenameUtil.replaceExtension(file.getAbsolutePath(), extension));
    }

    private static boolean isHwConfigAdvancedBuildEnabled(final IProject project)
    {

        final ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), "com.zalsania.netx.tools.hwconfig");
        // An unset key reads as false, the JFace default for booleans.
        return store.getBoolean("HWCONFIG_ADVANCED_BUILD_ENABLED");
    }

}
