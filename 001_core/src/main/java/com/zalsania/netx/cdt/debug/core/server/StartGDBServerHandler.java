package com.zalsania.netx.cdt.debug.core.server;

import com.zalsania.netx.cdt.debug.core.server.util.CaptureStreamListener;
import com.zalsania.netx.cdt.debug.core.server.util.WaitWithPolling;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.tools.INetXToolsManager;
import com.zalsania.netx.cdt.shared.process.ProcessUtil;
import com.zalsania.netx.tools.jlink.JLinkPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

/**
 * Launches an internal debug server for the GDB backend of the debug session.
 */
public class StartGDBServerHandler {

    private static final Logger logger = Logger.getLogger(StartGDBServerHandler.class.getName());

    /** Start external tools */
    private final INetXToolsManager tools;
    /** The launch */
    private final ILaunch launch;
    /** The configuration */
    private final GDBServerConfig config;
    /** JLink command */
    private String jlinkCommand;

    /**
     * Both timeouts are in milliseconds (30 s) and are given to WaitWithPolling.until.
     */
    private static final int OPENOCD_TIMEOUT = 30_000;
    private static final int JLINK_GDB_SERVER_TIMEOUT = 30_000;
    private static final String OPENOCD_READY_TOKEN = "gdb-server-ready";
    private static final String JLINK_GDB_SERVER_RDY_TOKEN = "Waiting for GDB connection...";

    /**
     * Shared by all handlers, keyed by executable file name, so a later launch can kill a server
     * left over from an earlier one. It is a plain HashMap, so concurrent launches from different
     * threads are not guarded.
     */
    private static final Map<String, Integer> STARTED_PROCESS_NAME_TO_PID = new HashMap<>();

    private static final Pattern FAIL_MESSAGE_PATTERN = Pattern.compile("Fail : (.*)$", Pattern.MULTILINE);

    /**
     * Constructor.
     *
     * @param tools Start external tools.
     * @param launch The launch.
     * @param config The configuration to be used.
     */
    public StartGDBServerHandler(
            INetXToolsManager tools,
            ILaunch launch,
            GDBServerConfig config) {

        this.tools = tools;
        this.launch = launch;
        this.config = config;
    }


    public void startServer(IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // Progress budget: 2 for killing old tools, 4 for the backend, and 2 more when GDBSwitch
        // is started.
        int totalWork = 6;
        if (config.startGdbSwitch()) {
            totalWork = totalWork + 2;
        }

        monitor.beginTask("", totalWork);

        try {
            // Leftover tools from a previous launch are killed before anything starts, so they no
            // longer hold the debug probe or ports.
            killDebugTools();
            monitor.worked(2);

            final DebugSettings.GdbBackend gdbBackend = config.getGdbBackend();

            monitor.subTask(String.format("Starting %s", gdbBackend));

            switch (gdbBackend) {
                case OpenOCD:
                    startOpenOCD(tools.getOpenOCD(), config.getOpenOcdArgs(), monitor);
                    monitor.worked(4);
                    break;

                case JLink:
                    startJLinkGdbServer(config.getJlinkArgs(), monitor);
                    monitor.worked(4);
                    break;

                default:
                    throw new CoreException(
                            new Status(
                                    IStatus.ERROR,
                                    "com.zalsania.netx.cdt.debug.core",
                                    String.format("Error: '%s' is not supported as internal GDB backend server.", gdbBackend)));
            }

            // GDBSwitch is started only after the backend has reported ready, or after the short
            // pause for GDBSwitch itself.
            if (config.startGdbSwitch()) {
                startGDBSwitch(tools.getGDBSwitch(), config.getGdbSwitchArgs(), monitor);
                monitor.worked(2);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Kills all NetX debug tools previously started by this handler.
     *
     * @throws CoreException If killing a debug tool failed.
     */
    protected void killDebugTools() throws CoreException {

        try {
            String[] processes = {
                    tools.getOpenOCD().getName(),
                    tools.getGDBSwitch().getName(),
                    jlinkCommand
            };

            for (int i = 0; i < processes.length; i++) {
                String processName = processes[i];
            /*
             * Kill only the processes previously started by
             * this handler.
             */
                if (processName != null
                        && STARTED_PROCESS_NAME_TO_PID.containsKey(processName)) {
                    // The entry is removed before killing, so a failed kill still drops the PID
                    // and the next launch will not retry it.
                    Integer pid = STARTED_PROCESS_NAME_TO_PID.remove(processName);

                    if (pid == null) {
                        throw newCoreException(String.format("Unexpected error. Launch tool ('%s') PID was null.", processName));
                    }

                    List<Integer> tasks = ProcessUtil.tasklist(processName);

                    // The process is killed only if the recorded PID is still listed under the
                    // same name, so a PID reused by an unrelated program is left alone.
                    if (tasks.contains(pid)) {
                        if (!ProcessUtil.taskkill(pid)) {
                            throw newCoreException(String.format("Failed to terminate %s from previous launches.", processName));
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw newCoreException("Failed to terminate debug tools.", ex);
        }
    }

    /**
     * Launches the JLink GDB Server.
     *
     * @param jlinkArgs The parameters for JLinkGDBServer.
     * @param monitor The monitor progress monitor.
     * @throws CoreException If the JLink GDB Server could not be started.
     */
    protected void startJLinkGdbServer(List<String> jlinkArgs, IProgressMonitor monitor) throws CoreException {

        /* Globally remember the PID of the started JLink GDB Server.*/
        String gdbServerPath = JLinkPlugin.getDefault().getGdbServerExecutable().getAbsolutePath();
        // The file name is stored so that killDebugTools can find the JLink entry. It stays null
        // until the first JLink start, and a null name is skipped there.
        String processName = jlinkCommand = new File(gdbServerPath).getName();

        List<Integer> preRunningProcesses = ProcessUtil.tasklist(processName);

        IProcess jlinkGdbServer = startProcess(gdbServerPath, jlinkArgs);

        /* Need to check stdErr content as well.*/
        CaptureStreamListener outputListener = new CaptureStreamListener();
        jlinkGdbServer.getStreamsProxy().getOutputStreamMonitor().addListener(outputListener);

        JLinkGdbServerOutputListener processOutput = new JLinkGdbServerOutputListener(jlinkGdbServer);

        // The new PID is found by diffing the process list taken before and after the start. If
        // another process of the same name starts or ends in between, the difference holds zero or
        // several PIDs and nothing is recorded.
        List<Integer> postRunningProcesses = ProcessUtil.tasklist(processName);
        postRunningProcesses.removeAll(preRunningProcesses);

        try {
            // The wait stops at the first of these: exit, ready token, or cancel. Cancel is
            // checked first afterwards, so a user cancel wins even if the process also ended. If
            // the token was seen, neither branch throws and startup succeeds.
            WaitWithPolling.until(
                    () -> {
                        if (jlinkGdbServer.isTerminated()
                                || outputListener.getContents().contains(JLINK_GDB_SERVER_RDY_TOKEN)
                                || monitor.isCanceled()) {
                            // The process is ready, has ended or was canceled
                            return true;
                        } else {
                            // The process has not ended yet
                            return false;
                        }
                    },
                    JLINK_GDB_SERVER_TIMEOUT);

            if (monitor.isCanceled()) {
                jlinkGdbServer.terminate();
                throw new OperationCanceledException();
            } else if (jlinkGdbServer.isTerminated()) {
                String log = processOutput.getJLinkGdbServerLog();
                logger.log(Level.INFO, "JLinkGDBServerCL.exe failed. Full error log:\n\n" + log);
                throw newCoreException("JLinkGDBServerCL.exe failed. Full error log:\n\n" + log);
            }
        } catch (TimeoutException ex) {
            jlinkGdbServer.terminate();
            throw newCoreException("Failed to start JLinkGDBServerCL.exe (timeout).");
        } catch (InterruptedException ex) {
            // The interrupt flag is restored after cleanup, so callers further up can still see
            // the interruption.
            jlinkGdbServer.terminate();
            Thread.currentThread().interrupt();
            throw new OperationCanceledException();
        } finally {
            // The capture listener is removed on every path, including errors. The log listener
            // created above stays attached for the failure report.
            jlinkGdbServer.getStreamsProxy().getOutputStreamMonitor().removeListener(outputListener);
        }

        // The PID is recorded only after the server is confirmed ready. On any failure path,
        // terminate() was already called, so nothing is stored.
        if (postRunningProcesses.size() == 1) {
        /*
         * Save the process ID. This enables to kill the process if it is still
         * running as leftover from a previous launch attempt.
         */
            STARTED_PROCESS_NAME_TO_PID.put(processName, postRunningProcesses.get(0));
        } else {
            logger.log(Level.WARNING,
                    String.format(
                            "Unexpected number of processes (%d) for '%s'. Will kill everything at next launch.",
                            postRunningProcesses.size(),
                            processName));
        }
    }

    /**
     * Lauches OpenOCD.
     *
     * @param openOcdExe Path to OpenOCD.
     * @param openOcdArgs The parameters for OpenOCD.
     * @param monitor The monitor progress monitor.
     * @throws CoreException If OpenOCD could not be started.
     */
    protected void startOpenOCD(File openOcdExe, List<String> openOcdArgs, IProgressMonitor monitor)
            throws CoreException {
        // The caller's list is copied before the ready command is appended, so the caller's list
        // is left unchanged. OpenOCD runs the "-c" command after its startup commands, so the
        // token only appears on its output once startup has got that far.
        openOcdArgs = new ArrayList<>(openOcdArgs);
        openOcdArgs.add("-c");
        openOcdArgs.add("puts " + OPENOCD_READY_TOKEN);

        /* Globally remember the PID of the started OpenOCD. */
        String processName = tools.getOpenOCD().getName();

        List<Integer> preRunningProcesses = ProcessUtil.tasklist(processName);

        IProcess openOcd = startProcess(openOcdExe.toPath().toString(), openOcdArgs);

        /*
         * Need to check stderr content as well.
         */
        CaptureStreamListener outputListener = new CaptureStreamListener();
        openOcd.getStreamsProxy().getOutputStreamMonitor().addListener(outputListener);

        OpenOcdErrorStreamListener errorListener = new OpenOcdErrorStreamListener(openOcd);

        List<Integer> postRunningProcesses = ProcessUtil.tasklist(processName);
        postRunningProcesses.removeAll(preRunningProcesses);

        try {
            WaitWithPolling.until(
                    () -> {
                        if (openOcd.isTerminated()
                                || outputListener.getContents().contains(OPENOCD_READY_TOKEN)
                                || monitor.isCanceled()) {
                            // The process is ready, has ended or was canceled
                            return true;
                        } else {
                            // The process has not ended yet
                            return false;
                        }
                    },
                    OPENOCD_TIMEOUT);

            if (monitor.isCanceled()) {
                openOcd.terminate();
                throw new OperationCanceledException();
            } else if (openOcd.isTerminated()) {
                logger.log(Level.INFO, "OpenOCD failed. OpenOCD full error log:\n\n" + errorListener.getOpenOcdLog());
                // Only the first "Fail : " line of the error log is shown as the reason. The full
                // log goes to the logger.
                Matcher matcher = FAIL_MESSAGE_PATTERN.matcher(errorListener.getOpenOcdLog());
                String reason = matcher.find() ? matcher.group(1) : null;
                throw newCoreException("OpenOCD failed." + (reason != null ? ("\n\nReason:\n" + reason) : ""));
            }
        } catch (TimeoutException ex) {
            openOcd.terminate();
            throw newCoreException("Failed to start OpenOCD (timeout).");
        } catch (InterruptedException ex) {
            openOcd.terminate();
            Thread.currentThread().interrupt();
            throw new OperationCanceledException();
        } finally {
            openOcd.getStreamsProxy().getOutputStreamMonitor().removeListener(outputListener);
        }

        if (postRunningProcesses.size() == 1) {
        /*
         * Save the process ID. This enables to kill the process if it is still
         * running as leftover from a previous launch attempt.
         */
            STARTED_PROCESS_NAME_TO_PID.put(processName, postRunningProcesses.get(0));
        } else {
            logger.log(Level.WARNING,
                    String.format(
                            "Unexpected number of processes (%d) for '%s'. Will kill everything at next launch.",
                            postRunningProcesses.size(),
                            processName));
        }
    }

    /**
     * Lauches GDBSwitch.
     *
     * @param gdbSwitchExe Path to GDBSwitch.
     * @param gdbSwitchArgs The parameters for GDBSwitch.
     * @param monitor The monitor progress monitor.
     * @throws CoreException If GDBSwitch could not be started.
     */
    protected void startGDBSwitch(File gdbSwitchExe, List<String> gdbSwitchArgs, IProgressMonitor monitor)
            throws CoreException {
        String processName = tools.getGDBSwitch().getName();

        List<Integer> preRunningProcesses = ProcessUtil.tasklist(processName);
        IProcess gdbSwitch = startProcess(gdbSwitchExe.toPath().toString(), gdbSwitchArgs);

        List<Integer> postRunningProcesses = ProcessUtil.tasklist(processName);
        postRunningProcesses.removeAll(preRunningProcesses);

        try {
            // GDBSwitch prints no ready token, so a short fixed pause is the only chance to notice
            // an immediate exit before success is reported.
            Thread.sleep(100); // somehow we shall wait here
        } catch (InterruptedException ex) {
            gdbSwitch.terminate();
            Thread.currentThread().interrupt();
            throw new OperationCanceledException();
        }

        if (monitor.isCanceled()) {
            gdbSwitch.terminate();
            throw new OperationCanceledException();
        } else if (gdbSwitch.isTerminated()) {
            throw newCoreException("Failed to start GDBSwitch.");
        }

        if (postRunningProcesses.size() == 1) {
        /*
         * Save the process ID. This enables to kill the process if it is still
         * running as leftover from a previous launch attempt.
         */
            STARTED_PROCESS_NAME_TO_PID.put(processName, postRunningProcesses.get(0));
        } else {
            logger.log(Level.WARNING,
                    String.format(
                            "Unexpected number of processes (%d) for '%s'. Will kill everything at next launch.",
                            postRunningProcesses.size(),
                            processName));
        }
    }

    /**
     * Starts a process.
     *
     * @param cmd The command.
     * @param args The command arguments.
     * @return The started process.
     * @throws CoreException If the process fails to start.
     */
    protected IProcess startProcess(String cmd, List<String> args) throws CoreException {
        List<String> cmdLine = new ArrayList<>();
        cmdLine.add(cmd);
        cmdLine.addAll(args);

        String[] cmdArray = cmdLine.toArray(new String[0]);
        // The process runs in the directory that contains the executable. A bare command without a
        // path gives a null parent, and the current directory of the JVM is used instead.
        File workingDir = new File(cmd).getParentFile();

        try {
            logger.log(Level.INFO, "Executing " + StringUtils.join(cmdArray, " "));
            // The arguments are passed as an array, so no shell parses them and spaces inside one
            // argument stay intact.
            Process process = Runtime.getRuntime().exec(cmdArray, null, workingDir);
            return new GDBServerRuntimeProcess(launch, process, cmd);
        } catch (IOException ex) {
            String error = String.format("Start process '%s' failed (%s).", cmd, cmdLine);
            throw newCoreException(error, ex);
        }
    }

    /**
     * Create a {@link CoreException} from the given arguments.
     *
     * @param message
     *
     * @return The {@link CoreException}.
     */
    protected CoreException newCoreException(String message) {
        return new CoreException(
                new Status(
                        IStatus.ERROR,
                        "com.zalsania.netx.cdt.debug.core",
                        message));
    }

    /**
     * Create a {@link CoreException} from the given arguments.
     *
     * @param message
     * @param ex
     *
     * @return The {@link CoreException}.
     */
    protected CoreException newCoreException(String message, Throwable ex) {
        return new CoreException(
                new Status(
                        IStatus.ERROR,
                        "com.zalsania.netx.cdt.debug.core",
                        message,
                        ex));
    }

}
