package com.zalsania.netx.tools.hwconfig.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The static methods of this class should be used for creating the various {@link IMarker}s within the {@link HwConfigBuilder}
 *
 */
public class HwConfigBuilderMarker
{

    private final IMarker marker;

    // Marker type Ids
    public static final String MARKER_TYPE = "com.zalsania.netx.tools.hwconfig.build";
    /**
     * Subtypes of MARKER_TYPE by name; whether they inherit from it is set outside this class, so
     * filtering by the base type depends on that.
     */
    public static final String PROBLEM_MARKER_TYPE = "com.zalsania.netx.tools.hwconfig.build.problem";
    public static final String WARNING_MARKER_TYPE = "com.zalsania.netx.tools.hwconfig.build.warning";

    /**
     * Wraps an existing marker; nothing is created or checked here, so a null marker fails only on
     * the first setter.
     */
    public HwConfigBuilderMarker(final IMarker marker)
    {
        this.marker = marker;
    }

    public void setSeverity(final int severity) throws CoreException
    {
        marker.setAttribute(IMarker.SEVERITY, severity);
    }

    public void setMessage(final String message) throws CoreException
    {
        marker.setAttribute(IMarker.MESSAGE, message);
    }

    public void setLocation(final String location) throws CoreException
    {
        marker.setAttribute(IMarker.LOCATION, location);
    }

    /**
     * Returns an error {@link IMarker} with the given {@code details} on the {@code file}. If {@code details} are empty, a default error message
     * is used.
     *
     * @param details the error details
     * @param file the {@link IResource} the marker is set onto
     * @return the error marker
     * @throws CoreException marker can not be created
     */
    public static HwConfigBuilderMarker createErrorMarker(final String details, final IResource file) throws CoreException
    {
        // The marker exists on the resource as soon as createMarker returns; if a later
        // setAttribute throws, it stays there without severity or message.
        final HwConfigBuilderMarker errorMarker = new HwConfigBuilderMarker(file.createMarker(HwConfigBuilderMarker.PROBLEM_MARKER_TYPE));
        String errorMessage = details;
        // Throws NullPointerException on null details; only the empty string falls back to the
        // default text.
        if (errorMessage.isEmpty())
        {
            // Path is relative to the project, so the message stays the same wherever the
            // workspace lives.
            errorMessage = String.format("Error building '%s' file", file.getProjectRelativePath().toOSString());
        }
        errorMarker.setSeverity(IMarker.SEVERITY_ERROR);
        errorMarker.setLocation("Hardware Configuration");
        errorMarker.setMessage(errorMessage);
        return errorMarker;
    }

    /**
     * Returns a warning {@link IMarker} with the given {@code message} on the {@code file}. The {@code message} is used directly.
     *
     * @param message the warning message
     * @param file the {@link IResource} the marker is set onto
     * @return the warning marker
     * @throws CoreException marker can not be created
     */
    public static HwConfigBuilderMarker createWarningMarker(final String message, final IResource file) throws CoreException
    {
        // Takes the message as given, with no empty-string fallback as in createErrorMarker.
        final HwConfigBuilderMarker errorMarker = new HwConfigBuilderMarker(file.createMarker(HwConfigBuilderMarker.WARNING_MARKER_TYPE));
        errorMarker.setSeverity(IMarker.SEVERITY_WARNING);
        errorMarker.setLocation("Hardware Configuration");
        errorMarker.setMessage(message);
        return errorMarker;
    }

}
