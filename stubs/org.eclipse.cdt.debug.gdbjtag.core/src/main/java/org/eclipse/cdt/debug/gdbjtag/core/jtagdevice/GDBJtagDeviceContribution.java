/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/** One device of the JTagDevice extension point. */
public class GDBJtagDeviceContribution {
    private final IConfigurationElement element;

    public GDBJtagDeviceContribution(IConfigurationElement element) {
        this.element = element;
    }

    public String getDeviceId() {
        return element.getAttribute("id");
    }

    public String getDeviceName() {
        return element.getAttribute("name");
    }

    public String getDeviceClassName() {
        return element.getAttribute("class");
    }
    public IGDBJtagDevice getDevice() {
        try {
            return (IGDBJtagDevice) element.createExecutableExtension("class");
        } catch (CoreException e) {
            return null;
        }
    }
}
