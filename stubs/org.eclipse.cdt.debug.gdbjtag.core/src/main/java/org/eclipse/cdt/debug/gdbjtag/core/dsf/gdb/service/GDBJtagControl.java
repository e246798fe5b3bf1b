/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service;

import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFFinalLaunchSequence_7_7;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBJtagControl extends GDBControl {
    public GDBJtagControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
        super(session, config, factory);
    }

    @Override
    public Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
        // CDT's version-specific controls choose their own sequences, but this stub always returns
        // the 7.7 one.
        return new GDBJtagDSFFinalLaunchSequence_7_7(getSession(), attributes, rm);
    }
}
