/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.ui;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.graphics.Image;

/** Images of the hardware debugging tabs. */
public class GDBJtagImages {
    public static Image getDebuggerTabImage() {
        // The platform's debug action icon stands in here; CDT's own tab icons are not used.
        return DebugUITools.getImage(IDebugUIConstants.IMG_ACT_DEBUG);
    }

    public static Image getStartupTabImage() {
        return DebugUITools.getImage(IDebugUIConstants.IMG_ACT_RUN);
    }
}
