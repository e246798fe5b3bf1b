/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Not a plug-in activator and no getDefault(), unlike CDT's GdbPlugin.
 */
public final class GdbPlugin {
    public static final String PLUGIN_ID = "org.eclipse.cdt.dsf.gdb";

    private GdbPlugin() {
    }

    /** The context of this bundle (active once a class of it is loaded: lazy activation), or null outside OSGi. */
    public static BundleContext getBundleContext() {
        Bundle b = FrameworkUtil.getBundle(GdbPlugin.class);
        return b == null ? null : b.getBundleContext();
    }
}
