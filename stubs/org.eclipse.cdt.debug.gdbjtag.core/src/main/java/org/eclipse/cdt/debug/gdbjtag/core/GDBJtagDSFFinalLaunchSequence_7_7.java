/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.service.DsfSession;

public class GDBJtagDSFFinalLaunchSequence_7_7 extends GDBJtagDSFFinalLaunchSequence {
    public GDBJtagDSFFinalLaunchSequence_7_7(DsfSession session, Map<String, Object> attributes,
            RequestMonitorWithProgress rm) {
        super(session, attributes, rm);
    }
}
