/*
 * Runs GDB/JTAG debug launches for a netX project target: it checks the debug settings, tools and
 * build state, rewrites the launch configuration, and hands each launch phase to one GDB/JTAG
 * delegate. The delegate is read from an instance preference when the launcher is created.
 * preLaunchCheck fills the settings and executablePath fields, so it has to run before any step
 * that reads them. It saves the generated configuration and calls stopActiveLaunches before the
 * delegate's own check runs. finalLaunchCheck reads waf build-problem markers on the project and
 * its referenced projects. Each problem is reported through a status handler looked up by a code
 * from INetXLaunchConstants.
 */
package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.debug.core.launch.config.types.DebuggerStartMode;
import com.zalsania.netx.cdt.debug.core.launch.services.ZalsaniaGDBJtagDSFLaunchConfigurationDelegate;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebuggerUtils;
import com.zalsania.netx.tools.jlink.TargetChipType;
import com.zalsania.netx.cdt.tools.INetXToolsManager;
import com.zalsania.netx.cdt.tools.IToolchain;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.cdt.tools.install.IToolsInstallationManager;
import com.zalsania.netx.cdt.tools.install.InstallableTool;
import com.zalsania.netx.cdt.shared.utils.core.resources.ProjectsUtil;
import com.zalsania.netx.tools.jlink.JLinkPlugin;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagLaunchConfigurationDelegate;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Launcher for GDB/JTAG launches. The preferences decide which GDB/JTAG delegate (DSF or CDI) the calls are
 * delegated to.
 */
public class GdbJtagTargetLauncher extends AbstractTargetLauncher
{
    /**
     * Both delegates are static, so every launcher shares them; gdbJtagDelegate always holds one
     * of these two instances, which is why it can be compared with DSF_DELEGATE below.
     */
    private static final ILaunchConfigurationDelegate2 DSF_DELEGATE = new ZalsaniaGDBJtagDSFLaunchConfigurationDelegate();
    private static final ILaunchConfigurationDelegate2 CDI_DELEGATE = new GDBJtagLaunchConfigurationDelegate();
    private static final GdbJtagConfigFactory launchConfigFactory = new GdbJtagConfigFactory();

    /**
     * Chosen once per launcher, during construction; a later change to the preference only affects
     * launchers created after it.
     */
    private final ILaunchConfigurationDelegate2 gdbJtagDelegate = getActiveGDBJtagDelegate();
    /**
     * Filled by loadDebugSettings inside preLaunchCheck and null until then; it may be replaced by
     * the user's input from the settings prompt.
     */
    protected DebugSettings settings;
    protected IPath executablePath;

    public GdbJtagTargetLauncher(IProject project, INetXTarget target)
    {
        super(project, target);
    }

    @Override
    public ILaunch getLaunch(ILaunchConfiguration config, String mode) throws CoreException
    {
        return gdbJtagDelegate.getLaunch(config, mode);
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        // Settings must be loaded before the check below; if the user dismisses the prompt, the
        // incomplete settings stay and the launch stops at the next check.
        loadDebugSettings();

        // Returning false from preLaunchCheck cancels the launch without going on to the delegate.
        if (!DebuggerUtils.areDebuggerSettingsConfigurated(settings))
        {
            return false;
        }

        // if we should start gdbServer then verify details
        if (settings.getStartGdbServer())
        {
            // The chip-type comparison only matters when a gdbServer is started for this launch.
            if (!verifyTargetChipType()) {
                return false;
            }
        }

        // A null path stops the launch; the path is kept in the field for the configuration
        // factory below.
        executablePath = getExecutablePath(settings);
        if (executablePath == null) {
            return false;
        }

        // Settings are saved before the OpenOCD and J-Link checks, so the resolved settings
        // persist even if a tool turns out to be missing.
        saveDebugSettings(settings);

        // Only the backend that is configured gets its installation checked; the OpenOCD and
        // J-Link checks never both apply.
        if (settings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD) {
            if (!checkOpenOCD()) {
                return false;
            }
        }

        if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink) {
            if (!checkJLink()) {
                return false;
            }
        }

        // update the generated configuration
        GDBJtagLaunchConfig gdbJtagConfig = launchConfigFactory.createDebugConfig(
                config.getWorkingCopy(), project, executablePath, getTargetToolchain(), settings);
        // The DSF delegate gets the REMOTE start mode; with the CDI delegate the start mode stays
        // as createDebugConfig set it.
        if (DSF_DELEGATE.equals(gdbJtagDelegate)) {
            gdbJtagConfig.setDebuggerStartMode(DebuggerStartMode.REMOTE);
        }
        // The configuration is persisted before the delegate's preLaunchCheck runs, and the
        // delegate is given config rather than the working copy.
        gdbJtagConfig.save();

        // stop launches that are still active
        stopActiveLaunches();

        // The delegate's answer becomes the final answer once all the netX checks have passed.
        return gdbJtagDelegate.preLaunchCheck(config, mode, monitor);

    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        return gdbJtagDelegate.buildForLaunch(config, mode, monitor);
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        try
        {
            // A launch that is already cancelled returns false, and the finally block still calls
            // done on the monitor.
            if (monitor != null && monitor.isCanceled())
            {
                return false;
            }
            // One unit of work, used only to show the subtask label while markers are searched.
            SubMonitor localMonitor = SubMonitor.convert(monitor, "", 1);
            localMonitor.subTask("Searching for errors");


            // check if other projects have problems (waf build failed earlier)
            // if the current project has no build errors.
            if (problemsExists(project) == false)
            {
                // The list comes back in build order and may contain the project itself, which the
                // loop skips.
                List<IProject> projects = getReferencedProjects(project);
                for (IProject referencedProject : projects)
                {
                    // skip current project
                    if (referencedProject.equals(project))
                    {
                        continue;
                    }

                    // Each failing referenced project is reported on its own; the handler can
                    // abort the launch on any of them.
                    if (problemsExists(referencedProject))
                    {
                        handleProjectBuildFailedError(referencedProject);
                    }
                }
            } else {
                // When the current project itself has errors, only it is reported and its
                // referenced projects are not checked.
                handleProjectBuildFailedError(project);
            }

            // The binary is still checked after a build-failure report if the handler let the
            // launch continue.
            verifyBinary(config);

        }
        finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        // Build problems end the launch only through the status handlers and abortLaunch, never
        // through this return value.
        return true;

    }

    @Override
    public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException
    {
        // The release-mode message is shown only after the delegate's launch call returns
        // normally.
        gdbJtagDelegate.launch(config, mode, launch, monitor);

        if (inReleaseMode())
        {
            showReleaseInfoMsg();
        }
    }

    /**
     * A target with no default chip type skips the comparison. Otherwise the chip type derived
     * from the debugger settings must be identical: a NETX_90 target whose settings yield another
     * chip type reports a mismatch, passes both values to the handler and returns false.
     */
    protected boolean verifyTargetChipType() throws CoreException {

        TargetChipType targetChipType = target.getDefaultSettings().getChipType();
        TargetChipType boardChipType = DebuggerUtils.getChipTypeFromDebuggerSettings(target);
        if (targetChipType != null && targetChipType != boardChipType)
        {

            IStatus targetChipTypeMismatch = createErrorStatus(INetXLaunchConstants.ERR_TARGET_CHIP_TYPE_MISMATCH);
            getStatusHandler(targetChipTypeMismatch).handleStatus(
                    targetChipTypeMismatch,
                    new Object[] {targetChipType, boardChipType});

            return false;
        }

        return true;
    }

    /**
     * Looks up the installable tool with id "openocd"; when it is not installed, the tool is
     * passed to the status handler and the launch is stopped.
     */
    protected boolean checkOpenOCD() throws CoreException {

        IToolsInstallationManager installationManager = NetXToolsPlugin.getDefault().getInstallationManager();
        InstallableTool openOCD = installationManager.getTool("openocd");
        if (openOCD.isInstalled() == false)
        {
            IStatus openOcdNotInstalled = createErrorStatus(INetXLaunchConstants.ERR_OPENOCD_NOT_INSTALLED);
            getStatusHandler(openOcdNotInstalled).handleStatus(openOcdNotInstalled, openOCD);
            return false;
        }
        return true;
    }

    /**
     * The J-Link handler gets no parameters, unlike the OpenOCD one, which gets the tool.
     */
    protected boolean checkJLink() throws CoreException {

        if (JLinkPlugin.getDefault().isJLinkInstalled() == false)
        {
            IStatus flasherNotInstalled = createErrorStatus(INetXLaunchConstants.ERR_JLINK_NOT_INSTALLED);
            getStatusHandler(flasherNotInstalled).handleStatus(flasherNotInstalled,
                    null);
            return false;
        }
        return true;
    }

    /**
     * Resolves the active toolchain from the string value of the target's toolchain id; the result
     * goes to the configuration factory.
     */
    protected IToolchain getTargetToolchain()
    {
        return getToolsManager().getActiveToolchain(target.getToolchainId().getValue());
    }

    protected INetXToolsManager getToolsManager()
    {
        return NetXToolsPlugin.getDefault().getToolsManager();
    }


    /**
     * Loads debug settings. If the target toolchain id is xPIC or the gdbServer should be started, and
     * {@linkplain com.zalsania.netx.cdt.debug.core.settings.DebuggerUtils#areDebuggerSettingsConfigurated(DebugSettings)
     * the settings are not configured}, then it prompts the user to fill those values and stores user's input.
     */
    private void loadDebugSettings() throws CoreException
    {
        // prefs is inherited; this first loads the stored values, and they are used as they are
        // when no prompt is needed.
        settings = prefs.load();

        // The prompt appears only for xPIC targets or when a gdbServer will be started, and only
        // while the settings are incomplete.
        if ((target.getDefaultSettings().getToolchainId() == ToolchainId.XPIC || settings.getStartGdbServer())
                && DebuggerUtils.areDebuggerSettingsConfigurated(settings) == false)
        {
            IStatus gdbJtagSettingsNotSet = createInfoStatus(INetXLaunchConstants.INFO_GDB_JTAG_SETTINGS_NOT_SET);
            Object[] params = new Object[] {target, settings};
            Object result = getStatusHandler(gdbJtagSettingsNotSet).handleStatus(gdbJtagSettingsNotSet, params);
            // Any result that is not DebugSettings, such as a dismissed dialog, keeps the loaded
            // settings and saves nothing.
            if (result instanceof DebugSettings == false)
            {
                return;
            }
            settings = (DebugSettings) result;

            // Saved at once so the user's input persists even if a later check stops the launch.
            saveDebugSettings(settings);
        }
    }

    /**
     * Get the active GDB/JTAG delegate according to preferences.
     *
     * @return an instance of either {@link #CDI_DELEGATE} or {@link #DSF_DELEGATE}
     */
    private static ILaunchConfigurationDelegate2 getActiveGDBJtagDelegate()
    {
        // Reads the instance-scope preferences of the debug core plugin on each call.
        IPersistentPreferenceStore prefs = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                "com.zalsania.netx.cdt.debug.core");
        String debuggingFramework = prefs.getString("debuggingFramework");

        // Only the last three characters are compared, ignoring case: a value ending in "Dsf"
        // selects DSF, while any other value, including an empty one, selects CDI.
        return StringUtils.right(debuggingFramework, 3).equalsIgnoreCase("dsf") ? DSF_DELEGATE : CDI_DELEGATE;
    }

    private static List<IProject> getReferencedProjects(IProject project) throws CoreException
    {
        // The referenced projects are collected as a set and then put into build order, so they
        // are checked in the order they would be built.
        Set<IProject> referencedProjects = ProjectsUtil.getAllReferencedProjects(project);
        return ProjectsUtil.getBuildOrder(referencedProjects);
    }

    private static boolean problemsExists(IResource resource) throws CoreException
    {
        // Searches the waf build-problem marker type, including its subtypes, on the resource and
        // all of its descendants.
        final IMarker[] markers = resource.findMarkers("com.zalsania.netx.cdt.markers.waf.build.problem", true,
                IResource.DEPTH_INFINITE);
        for (IMarker marker : markers)
        {
            Object severityAttribute = marker.getAttribute(IMarker.SEVERITY);
            // Only error severity counts; warnings, infos and markers with no severity are
            // ignored.
            if (severityAttribute != null && (Integer) severityAttribute == IMarker.SEVERITY_ERROR)
            {
                return true;
            }
        }
        return false;
    }

    private static void handleProjectBuildFailedError(IProject project) throws CoreException
    {
        IStatus status = createErrorStatus(INetXLaunchConstants.ERR_PROJECT_BUILD_FAILED);
        // The handler gets the failing project; only an explicit Boolean false aborts, while true,
        // null or any other result lets the launch continue.
        Object result = getStatusHandler(status).handleStatus(status, project);
        if (result instanceof Boolean && (Boolean) result == false)
        {
            abortLaunch();
        }
    }

}
