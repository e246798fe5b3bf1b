/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** A C/C++ dynamic printf at a line, kept in a marker of type {@link #MARKER_TYPE}. */
public class CLineDynamicPrintf extends CLineBreakpoint implements ICDynamicPrintf {
    public static final String MARKER_TYPE = "org.eclipse.cdt.debug.core.cLineDynamicPrintfMarker";

    public CLineDynamicPrintf() {
    }

    public CLineDynamicPrintf(IResource resource, Map<String, Object> attributes, boolean register) throws CoreException {
        super(resource, MARKER_TYPE, attributes, register);
    }

    @Override
    public String getPrintfString() throws CoreException {
        return ensureMarker().getAttribute(PRINTF_STRING, "");
    }
}
