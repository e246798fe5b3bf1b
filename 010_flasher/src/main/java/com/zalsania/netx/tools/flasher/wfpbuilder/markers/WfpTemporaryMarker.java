/*
 * Carries a severity and a property name in memory with no backing Eclipse marker. Setters do
 * nothing, and the message, location and id getters return fixed empty values, so only getSeverity
 * and getPropertyName hold real data.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers;

import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import org.eclipse.core.runtime.CoreException;

/**
 * Marker for inner builder usage
 */
public class WfpTemporaryMarker extends WfpMarker {

    private final int severity;
    private final String propertyName;

    public WfpTemporaryMarker(String propertyName, int severity) {
        // The backing marker is null, so every inherited method that reads it must be overridden
        // here; getPath is not overridden.
        super(null);
        this.propertyName = propertyName;
        this.severity = severity;
    }

    /**
     * Severity is fixed at construction, and ignoring this call keeps getSeverity returning the
     * constructor's value.
     */
    @Override
    public void setSeverity(int severity) throws CoreException {
        // do nothing
    }

    @Override
    public int getSeverity() {
        return severity;
    }

    @Override
    public void setMessage(String message) throws CoreException {
        // do nothing
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public void setLocation(String location) throws CoreException {
        // do nothing
    }

    @Override
    public String getLocation() {
        return "";
    }

    /**
     * With no Eclipse marker behind it, each instance reports id 0.
     */
    @Override
    public long getId() {
        return 0;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
