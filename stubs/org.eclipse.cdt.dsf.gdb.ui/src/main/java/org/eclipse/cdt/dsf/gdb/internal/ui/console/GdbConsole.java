/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb.ui): the GDB console of a session, plain. */
package org.eclipse.cdt.dsf.gdb.internal.ui.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.IEventListener;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStreamRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITargetStreamOutput;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * Shows what GDB prints (console and target output) and runs each line typed as a GDB command; a command GDB refuses
 * shows its error in red. Created on the UI thread.
 */
public class GdbConsole extends IOConsole implements IGDBDebuggerConsole, IEventListener {
    private static final String TERMINATED = " <terminated>";
    private final GdbLaunch launch;
    private final IGDBControl control;
    private final IOConsoleOutputStream out = newOutputStream();
    private final IOConsoleOutputStream err = newOutputStream();

    public GdbConsole(GdbLaunch launch, IGDBControl control) {
        super(launch.getLaunchConfiguration().getName() + " [GDB]", null);
        this.launch = launch;
        this.control = control;
        err.setColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        control.addEventListener(this);
        Thread input = new Thread(this::readCommands, getName() + " input");
        input.setDaemon(true);
        input.start();
    }

    @Override
    public ILaunch getLaunch() {
        return launch;
    }

    @Override
    public void eventReceived(Object output) {
        for (MIOOBRecord r : ((MIOutput) output).getMIOOBRecords()) {
            if (r instanceof MIConsoleStreamOutput || r instanceof MITargetStreamOutput) {
                write(out, ((MIStreamRecord) r).getString());
            }
        }
    }

    private void readCommands() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                if (!line.isBlank()) {
                    control.queueCommand(new CLICommand<MIInfo>(control.getContext(), line),
                            new DataRequestMonitor<MIInfo>(control.getExecutor(), null) {
                                @Override
                                protected void handleCompleted() {
                                    if (!isSuccess()) {
                                        write(err, getStatus().getMessage() + "\n");
                                    }
                                }
                            });
                }
            }
        } catch (IOException e) {
            // the console was closed
        }
    }

    private static void write(IOConsoleOutputStream stream, String text) {
        try {
            stream.write(text);
        } catch (IOException e) {
            // the console was closed
        }
    }

    /** The session ended: GDB prints no more. */
    public void terminated() {
        if (!getName().endsWith(TERMINATED)) {
            control.removeEventListener(this);
            setName(getName() + TERMINATED);
        }
    }
}
