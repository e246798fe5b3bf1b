/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;

/** Reads the devices registered under org.eclipse.cdt.debug.gdbjtag.core.JTagDevice. */
public class GDBJtagDeviceContributionFactory {
    private static final GDBJtagDeviceContributionFactory INSTANCE = new GDBJtagDeviceContributionFactory();

    public static GDBJtagDeviceContributionFactory getInstance() {
        return INSTANCE;
    }

    public GDBJtagDeviceContribution[] getGDBJtagDeviceContribution() {
        if (Platform.getExtensionRegistry() == null) {
            return new GDBJtagDeviceContribution[0];
        }
        return Arrays.stream(Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.cdt.debug.gdbjtag.core", "JTagDevice"))
                .filter(e -> "device".equals(e.getName())).map(GDBJtagDeviceContribution::new)
                .toArray(GDBJtagDeviceContribution[]::new);
    }
}
