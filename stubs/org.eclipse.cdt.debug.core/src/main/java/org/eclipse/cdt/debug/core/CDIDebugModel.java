/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.debug.core.model.CLineBreakpoint;
import org.eclipse.cdt.debug.core.model.CLineDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/** Creates and finds C line breakpoints and dynamic printfs. */
public class CDIDebugModel {

    public static ICLineBreakpoint lineBreakpointExists(String sourceHandle, IResource resource, int lineNumber)
            throws CoreException {
        // Source handles match here only as equal strings, and a null handle throws; CDT compares
        // them as paths when both are valid paths.
        for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("org.eclipse.cdt.debug.core")) {
            if (b instanceof ICLineBreakpoint && resource.equals(b.getMarker().getResource())
                    && ((ICLineBreakpoint) b).getLineNumber() == lineNumber
                    && sourceHandle.equals(((ICLineBreakpoint) b).getSourceHandle())) {
                return (ICLineBreakpoint) b;
            }
        }
        return null;
    }

    public static ICLineBreakpoint createLineBreakpoint(String sourceHandle, IResource resource, int type,
            int lineNumber, boolean enabled, int ignoreCount, String condition, boolean register) throws CoreException {
        return new CLineBreakpoint(resource, attributes(sourceHandle, resource, type, lineNumber, enabled, ignoreCount,
                condition, "Line breakpoint"), register);
    }

    public static ICDynamicPrintf createLineDynamicPrintf(String sourceHandle, IResource resource, int type,
            int lineNumber, boolean enabled, int ignoreCount, String condition, String printfString, boolean register)
            throws CoreException {
        Map<String, Object> a = attributes(sourceHandle, resource, type, lineNumber, enabled, ignoreCount, condition,
                "Dynamic Printf");
        a.put(ICDynamicPrintf.PRINTF_STRING, printfString);
        return new CLineDynamicPrintf(resource, a, register);
    }

    private static Map<String, Object> attributes(String sourceHandle, IResource resource, int type, int lineNumber,
            boolean enabled, int ignoreCount, String condition, String kind) {
        Map<String, Object> a = new HashMap<>();
        a.put(IBreakpoint.ID, "org.eclipse.cdt.debug.core");
        a.put(IMarker.LINE_NUMBER, lineNumber);
        a.put(IBreakpoint.ENABLED, enabled);
        a.put("org.eclipse.cdt.debug.core.ignoreCount", ignoreCount);
        a.put("org.eclipse.cdt.debug.core.condition", condition);
        a.put(ICLineBreakpoint.SOURCE_HANDLE, sourceHandle);
        a.put(ICLineBreakpoint.TYPE, type);
        a.put(IMarker.MESSAGE, kind + ": " + resource.getName() + " [line: " + lineNumber + "]");
        return a;
    }
}
