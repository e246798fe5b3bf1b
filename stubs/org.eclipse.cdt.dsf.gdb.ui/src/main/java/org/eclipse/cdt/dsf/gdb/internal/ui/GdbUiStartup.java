/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb.ui): gives each GDB session its console, plain. */
package org.eclipse.cdt.dsf.gdb.internal.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.gdb.internal.ui.console.GdbConsole;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.osgi.framework.FrameworkUtil;

/** Adds a GDB console to the Console view once a GDB launch has its debugger, and removes it with the launch. */
public class GdbUiStartup implements IStartup, ILaunchesListener2 {
    private final Map<ILaunch, GdbConsole> consoles = new ConcurrentHashMap<>();

    @Override
    public void earlyStartup() {
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            if (launch instanceof GdbLaunch && launch.getDebugTarget() != null) {
                Display.getDefault().asyncExec(() -> addConsole((GdbLaunch) launch));
            }
        }
    }

    private void addConsole(GdbLaunch launch) {
        if (consoles.containsKey(launch) || launch.isTerminated()) {
            return;
        }
        DsfServicesTracker tracker = new DsfServicesTracker(FrameworkUtil.getBundle(getClass()).getBundleContext(),
                launch.getSession().getId());
        IGDBControl control = tracker.getService(IGDBControl.class);
        tracker.dispose();
        if (control != null) {
            GdbConsole console = new GdbConsole(launch, control);
            consoles.put(launch, console);
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
        }
    }

    @Override
    public void launchesTerminated(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            GdbConsole console = consoles.get(launch);
            if (console != null) {
                Display.getDefault().asyncExec(console::terminated);
            }
        }
    }

    @Override
    public void launchesRemoved(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            GdbConsole console = consoles.remove(launch);
            if (console != null) {
                ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
            }
        }
    }

    @Override
    public void launchesAdded(ILaunch[] launches) {
    }
}
