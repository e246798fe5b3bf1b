/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;

/** A C/C++ line breakpoint kept in a marker of type {@link #MARKER_TYPE}. */
public class CLineBreakpoint extends LineBreakpoint implements ICLineBreakpoint {
    public static final String MARKER_TYPE = "org.eclipse.cdt.debug.core.cLineBreakpointMarker";

    public CLineBreakpoint() {
    }

    public CLineBreakpoint(IResource resource, Map<String, Object> attributes, boolean register) throws CoreException {
        this(resource, MARKER_TYPE, attributes, register);
    }

    protected CLineBreakpoint(IResource resource, String markerType, Map<String, Object> attributes, boolean register)
            throws CoreException {
        // Creating the marker and setting its attributes are two separate workspace changes here;
        // CDT wraps them in one workspace runnable.
        IMarker marker = resource.createMarker(markerType);
        setMarker(marker);
        marker.setAttributes(attributes);
        if (register) {
            org.eclipse.debug.core.DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
        }
    }

    @Override
    public String getModelIdentifier() {
        return "org.eclipse.cdt.debug.core";
    }

    @Override
    public int getType() throws CoreException {
        return ensureMarker().getAttribute(TYPE, REGULAR);
    }

    @Override
    public void setType(int type) throws CoreException {
        setAttribute(TYPE, type);
    }

    @Override
    public String getSourceHandle() throws CoreException {
        return ensureMarker().getAttribute(SOURCE_HANDLE, "");
    }
}
