/*
 * Adds typed access to CDT launch attributes, each stored under a fixed string key in the wrapped
 * configuration. Getters return the key's default ("", false or -1) when it is unset. Enum-like
 * values are checked with isValue before fromValue, so an unknown or missing value yields null
 * rather than an exception. The GDB command and init file are written under both an MI-constant
 * key and a DSF key, and read back from the DSF key first. The project is stored both as a name
 * attribute and as a mapped resource. As in the base class, setters only change the working copy
 * until save() is called.
 */
package com.zalsania.netx.cdt.debug.core.launch.config;

import com.zalsania.netx.cdt.debug.core.launch.config.types.BuildBeforeLaunchOption;
import com.zalsania.netx.cdt.debug.core.launch.config.types.DebuggerStartMode;
import com.zalsania.netx.cdt.debug.core.launch.config.types.MIProtocol;
import com.zalsania.netx.cdt.shared.utils.core.resources.ProjectsUtil;

import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDTLaunchConfig extends BaseLaunchConfig
{

	public CDTLaunchConfig(ILaunchConfiguration config)
	{
		super(config);
	}
	
	public IProject getProject() throws CoreException
	{
		// The project comes from the stored name, not the mapped resources, and an empty or unset
		// name gives null.
		String projectName = getConfig().getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
		return (!projectName.isEmpty() ? ProjectsUtil.getProject(projectName) : null);
	}
	
	public void setProject(IProject project)
	{
		String projectName = (project != null ? project.getName() : null);
		// The name attribute and the mapped resource set by super are written together so both
		// lookups stay in step; a null project passes null to both.
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", projectName);
		super.setProject(project);
	}
	
	public String getProgramPath() throws CoreException
	{
		return getConfig().getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
	}
	
	public void setProgramPath(String programPath)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", programPath);
	}
	
	public String getBuildConfigurationId() throws CoreException
	{
		return getConfig().getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", "");
	}
	
	public void setBuildConfigurationId(String id)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", id);
	}

	public boolean isBuildConfigAutoEnabled() throws CoreException
	{
		return getConfig().getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", false);
	}
	
	public void setBuildConfigAutoEnabled(boolean buildConfigAutoEnabled)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", buildConfigAutoEnabled);
	}
	
	public BuildBeforeLaunchOption getBuildBeforeLaunch() throws CoreException
	{
		// -1 is the default when the attribute is unset, and isValue then rejects it, so the
		// method returns null.
		int buildBeforeLaunchValue = getConfig().getAttribute("org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", -1);
		return (BuildBeforeLaunchOption.isValue(buildBeforeLaunchValue) ? BuildBeforeLaunchOption.fromValue(buildBeforeLaunchValue) : null);
	}
	
	public void setBuildBeforeLaunch(BuildBeforeLaunchOption buildBeforeLaunch)
	{
		// The option's value is read directly, so buildBeforeLaunch must be non-null.
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", buildBeforeLaunch.getValue());
	}
	
	public DebuggerStartMode getDebuggerStartMode() throws CoreException
	{
		String mode = getConfig().getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "");
		return (DebuggerStartMode.isValue(mode) ? DebuggerStartMode.fromValue(mode) : null);
	}
	
	public void setDebuggerStartMode(DebuggerStartMode mode)
	{
		// mode must be non-null, because its string value is stored directly.
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", mode.getValue());
	}
	
	public String getGdbCommand() throws CoreException
	{
		String cdiGdbCommand = getConfig().getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "");
		String dsfGdbCommand = getConfig().getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "");
		// The DSF key wins whenever it is non-empty: DSF "" with MI "gdb" gives "gdb", while DSF
		// "arm-gdb" gives "arm-gdb".
		return (dsfGdbCommand.isEmpty() ? cdiGdbCommand : dsfGdbCommand);
	}

	public void setGdbCommand(String gdbCommand)
	{
		getConfigWorkingCopy().setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, gdbCommand);
		// Both keys receive the same command, so either key returns it when read back.
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand);
	}
	
	public String getGdbInitFile(String gdbInitFile) throws CoreException
	{
		String cdiGdbInitFile = getConfig().getAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, "");
		String dsfGdbInitFile = getConfig().getAttribute("org.eclipse.cdt.dsf.gdb.GDB_INIT", "");
		// The same precedence as the GDB command applies: an empty DSF init file falls back to the
		// MI value.
		return (dsfGdbInitFile.isEmpty() ? cdiGdbInitFile : dsfGdbInitFile);
	}

	public void setGdbInitFile(String gdbInitFile)
	{
		getConfigWorkingCopy().setAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, gdbInitFile);
		// Both keys are set together so the DSF-first read in the getter agrees with the MI key.
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.dsf.gdb.GDB_INIT", gdbInitFile);
	}

	public String getDebuggerId() throws CoreException
	{
		return getConfig().getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "");
	}
	
	public void setDebuggerId(String debuggerId)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", debuggerId);
	}
	
	public String getMICommandFactoryName() throws CoreException
	{
		return getConfig().getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_COMMAND_FACTORY, "");
	}
	
	public void setMICommandFactoryName(String miCommandFactoryName)
	{
		getConfigWorkingCopy().setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_COMMAND_FACTORY, miCommandFactoryName);
	}
	
	public MIProtocol getMIProtocol() throws CoreException
	{
		String miProtocolValue = getConfig().getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, "");
		// An unset or unrecognized protocol string returns null.
		return (MIProtocol.isValue(miProtocolValue) ? MIProtocol.fromValue(miProtocolValue) : null);
	}
	
	public void setMIProtocol(MIProtocol miProtocol)
	{
		// miProtocol must be non-null, because its value is stored as the attribute.
		getConfigWorkingCopy().setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, miProtocol.getValue());
	}
	
	public boolean isVerboseModeEnabled() throws CoreException
	{
		return getConfig().getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false);
	}
	
	public void setVerboseModeEnabled(boolean verboseModeEnabled)
	{
		getConfigWorkingCopy().setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, verboseModeEnabled);
	}

	public boolean isStopAtEnabled() throws CoreException
	{
		// This flag defaults to false and is stored separately from the stop symbol read by
		// getStopAtSymbol.
		return getConfig().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false);
	}
	
	public void setStopAtEnabled(boolean stopAtEnabled)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", stopAtEnabled);
	}

	public String getStopAtSymbol() throws CoreException
	{
		// The symbol is returned as "" when unset, whether or not stopping is enabled.
		return getConfig().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "");
	}
	
	public void setStopAtSymbol(String stopAtSymbol)
	{
		getConfigWorkingCopy().setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", stopAtSymbol);
	}
}
