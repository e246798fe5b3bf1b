/*
 * Creates launch configurations through the Eclipse launch manager and fills them with starting
 * values. newConfig looks up a configuration type by id, such as the two type ids declared here,
 * and creates an unsaved working copy named after the project. The two factory methods then wrap a
 * working copy in CDTLaunchConfig or GDBJtagLaunchConfig and set their attributes to starting
 * values. Nothing here calls doSave, so persisting the working copy is left to the caller.
 */
package com.zalsania.netx.cdt.debug.core.launch.config;

import com.zalsania.netx.cdt.debug.core.launch.config.types.BuildBeforeLaunchOption;
import com.zalsania.netx.cdt.debug.core.launch.config.types.MIProtocol;

import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class LaunchConfigUtils {
    public static final String LAUNCH_CONFIG_TYPE_CDT = "org.eclipse.cdt.launch.applicationLaunchType";
    public static final String LAUNCH_CONFIG_TYPE_GDB_JTAG = "org.eclipse.cdt.debug.gdbjtag.launchConfigurationType";
    
    public static CDTLaunchConfig newCDTLaunchConfig(ILaunchConfigurationWorkingCopy configWC) {
        // create default launch configuration
        CDTLaunchConfig config = new CDTLaunchConfig(configWC);
        // The configuration starts unbound: no project, an empty program path and an empty build
        // configuration id.
        config.setProject(null);
        config.setProgramPath("");
        config.setBuildConfigurationId(""); //$NON-NLS-1$
        config.setBuildConfigAutoEnabled(true);
        
        config.setBuildBeforeLaunch(BuildBeforeLaunchOption.BUILD_BEFORE_LAUNCH_USE_WORKSPACE_SETTING);
        
        // Main
        config.setGdbCommand("gdb");
        config.setGdbInitFile(".gdbinit");
        config.setDebuggerId("gdb");
        
        // Debugger
        config.setMIProtocol(MIProtocol.MI);
        
        return config;        
    }
    
    public static GDBJtagLaunchConfig newGDBJtagLaunchConfig(ILaunchConfigurationWorkingCopy configWC) {
        // create launch configuration with default values
        GDBJtagLaunchConfig config = new GDBJtagLaunchConfig(configWC);

        // Main
        config.setProject(null);
        config.setProgramPath("");
        config.setBuildConfigurationId(""); //$NON-NLS-1$
        config.setBuildConfigAutoEnabled(true);

        config.setBuildBeforeLaunch(BuildBeforeLaunchOption.BUILD_BEFORE_LAUNCH_USE_WORKSPACE_SETTING);
        
        config.setGdbCommand("gdb");
        // Stores the name of the default command factory descriptor that MIPlugin reports for the
        // debugger id CDebuggerNew. The value is taken when this method runs, so it depends on the
        // MI command factories registered at that moment.
        String commandFactoryID = MIPlugin.getDefault().getCommandFactoryManager().getDefaultDescriptor("org.eclipse.cdt.debug.mi.core.CDebuggerNew").getName();
        config.setMICommandFactoryName(commandFactoryID);
        
        // Debugger
        config.setMIProtocol(MIProtocol.MI);
        config.setVerboseModeEnabled(false);
        
        // Device
        config.setJtagDeviceName("");
        
        // Connection
        config.setRemoteTarget(true);
        // The remote target is enabled with a fixed address text and port 0, and neither value is
        // checked here.
        config.setRemoteTargetAddress("unspecified-ip-address");
        config.setRemoteTargetPort(0);

        // Reset / Delay / Halt
        config.setResetEnabled(false);
        // Reset is off, yet a delay of 3 is still stored, and halt is on.
        config.setDelayAfterReset(3);
        config.setHaltEnabled(true);
        
        // Init commands
        config.setInitializationCommands("");
        
        // Load image
        config.setLoadImageEnabled(true);
        // The image and the symbols both default to coming from the project binary, with the file
        // alternative off and an empty file and offset. Each pair of source flags is written
        // explicitly.
        config.setLoadImageFromProjectBinaryEnabled(true);
        config.setLoadImageFromFileEnabled(false);
        config.setImageFile("");
        config.setImageOffset("");
        
        // Load symbols
        config.setLoadSymbolsEnabled(true);
        config.setLoadSymbolsFromProjectBinaryEnabled(true);
        config.setLoadSymbolsFromFileEnabled(false);
        config.setSymbolsFile("");
        config.setSymbolsOffset("");
        
        // Set PC Register
        config.setInitProgramCounterEnabled(false);
        config.setProgramCounter("");
        
        // Set breakpoint at
        config.setStopAtEnabled(false);
        config.setStopAtSymbol("");
        
        // Resume
        config.setResumeEnabled(false);
        config.setRunCommands("");
        
        return config;
    }

    /**
     * The null container makes newInstance create a local configuration kept in workspace
     * metadata, named projectName. A CoreException is rethrown as an unchecked RuntimeException,
     * so callers need no throws clause but must expect a runtime failure.
     */
    public static ILaunchConfigurationWorkingCopy newConfig(String configTypeId, String projectName) {
        ILaunchConfigurationWorkingCopy launchConfig = null;
        
        try {
            ILaunchConfigurationType configType = getLaunchConfigType(configTypeId);
            launchConfig = configType.newInstance(null, projectName);
        } catch (CoreException ex) {
            throw new RuntimeException(ex);
        }
        
        return launchConfig;
    }
    
    private static ILaunchConfigurationType getLaunchConfigType(String configType) {
        // Looks up the type by its identifier in the launch manager of the running DebugPlugin.
        return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(configType);
    }
}
