package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.projects.INetXProjectManager;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.jtagdevice.JLinkDebugDevice;
import com.zalsania.netx.cdt.debug.core.jtagdevice.NetXDebugDevice;
import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.debug.core.launch.config.LaunchConfigUtils;
import com.zalsania.netx.cdt.debug.core.server.GDBServerConfig;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebuggerUtils;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.tools.jlink.TargetChipType;
import com.zalsania.netx.cdt.tools.IToolchain;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * This class offers a method to initialize the given GDBJtagLaunchConfig to create a DebugConfig.
 */
public class GdbJtagConfigFactory
{
  /**
   * Initializes the given GDBJtagLaunchConfig
   *
   * @param config
   * @param project
   * @param executablePath
   * @param toolchain
   * @param settings
   * @throws CoreException
   */
  public GDBJtagLaunchConfig createDebugConfig(ILaunchConfigurationWorkingCopy config, IProject project,
      IPath executablePath, IToolchain toolchain, DebugSettings settings) throws CoreException
  {
    String targetName = config.getAttribute("com.zalsania.netx.cdt.debug.core.target", "");
    INetXProjectManager projectManager = NetXCorePlugin.getDefault().getProjectManager();
    // An empty or unknown target name is passed straight to getTargetByName; the target is then
    // handed to getDebuggerSettings unchanged.
    INetXTarget target = projectManager.getProject(project).getTargetByName(targetName);
    GDBJtagLaunchConfig jtagLaunchConfig = LaunchConfigUtils.newGDBJtagLaunchConfig(config);
    GdbSettings gdbSettings = getDebuggerSettings(toolchain, settings, target);

    // append GDB settings to launch config
    jtagLaunchConfig.setProject(project);
    jtagLaunchConfig.setProgramPath(executablePath.toOSString());
    jtagLaunchConfig.setGdbCommand(gdbSettings.gdbCommand);
    jtagLaunchConfig.setGdbExtraArguments(gdbSettings.gdbArguments);
    jtagLaunchConfig.setRemoteTarget(true);
    jtagLaunchConfig.setRemoteTargetAddress(gdbSettings.remoteTargetAddress);
    jtagLaunchConfig.setRemoteTargetPort(gdbSettings.remoteTargetPort);
    jtagLaunchConfig.setJtagDevice(getDebugDevice(settings));
    jtagLaunchConfig.setLoadImageEnabled(settings.getLoadImage());
    jtagLaunchConfig.setStopAtEnabled(settings.getBreakpointAtEnable());
    jtagLaunchConfig.setStopAtSymbol(settings.getBreakpointAtSymbol());
    // Passing null when run commands are disabled keeps commands that are stored but switched off
    // from being sent.
    jtagLaunchConfig.setRunCommands(settings.getRunCommandsEnable() ? settings.getRunCommands() : null);
    jtagLaunchConfig.setResumeEnabled(settings.getResumeEnable());
    // Without an auto-started server, no GDBServerConfig is attached and GDB connects to an
    // already running server at the configured address and port.
    if (settings.getStartGdbServer())
    {
      jtagLaunchConfig.setGdbServerProvider("com.zalsania.netx.cdt.debug.core.GDBServerProvider");
      jtagLaunchConfig.setGDBServerConfig(createGDBServerConfig(settings, project, isXpicToolchain(toolchain)));
    }

    // The initialization and register commands are set for every launch, whether or not a server
    // is auto-started.
    jtagLaunchConfig.setInitializationCommands(gdbSettings.initializationCommands);
    jtagLaunchConfig.setInitRegistersCommands(gdbSettings.initRegistersCommands);

    return jtagLaunchConfig;
  }

  /**
   * Creates the GDB server (and, for xPIC, GDBSwitch) start arguments of the settings' backend.
   */
  public GDBServerConfig createGDBServerConfig(DebugSettings settings, IProject project, boolean xpic) throws CoreException
  {
      DebugSettings.GdbBackend gdbBackend = settings.getGdbBackend();

      GDBServerConfig gdbServerConfig = new GDBServerConfig();
      gdbServerConfig.setGdbBackend(gdbBackend);

      switch (gdbBackend)
      {
      case OpenOCD:
        gdbServerConfig.setOpenOcdArgs(getOpenOcdArgs(settings, project));
        break;
      case JLink:
        gdbServerConfig.setJlinkArgs(getJLinkGdbServerArgs(project, settings));
        break;
      // Only OpenOCD and JLink can be auto-started; any other backend aborts the launch with a
      // CoreException.
      default:
        throw new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", String.format(
            "Error! '%s' is not supported as auto start gdb backend server.", gdbBackend)));
      }

      DebuggerUtils.getChipTypeFromDebuggerSettings(settings);

      // GDBSwitch arguments are added only for xPIC, matching the GDB_SWITCH_PORT redirect in
      // getDebuggerSettings.
      if (xpic)
      {
        gdbServerConfig.setGdbSwitchArgs(getGdbSwitchArgs(settings));
      }

      return gdbServerConfig;
  }

  /**
   * Converts the given data into GDB specific settings.
   *
   * @param toolchain       The toolchain to be used when debugging.
   * @param debuggerSettings    The settings for the chip to be debugged.
   * @param target          The target provides additional information describing the chip to be debugged.
   */
  private GdbSettings getDebuggerSettings(IToolchain toolchain, DebugSettings debuggerSettings, INetXTarget target)
  {
    // some variables used in this code are defined here to add clarity to the code
    TargetChipType targetChipType = DebuggerUtils.getChipTypeFromDebuggerSettings(debuggerSettings);
    DebugSettings.Mode mode = debuggerSettings.getMode();
    boolean setVTOR = debuggerSettings.getVectorTableOffsetAtEnable();
    String setVTORSymbol = debuggerSettings.getVectorTableOffsetAtSymbol();

    GdbSettings settings = new GdbSettings();
    settings.gdbCommand = toolchain.getDebugger().getPath();
    settings.remoteTargetAddress = debuggerSettings.getRemoteTargetAddress();
    settings.remoteTargetPort = debuggerSettings.getRemoteTargetPort();

    // clear command strings, then add selected commands
    settings.initializationCommands = "";
    settings.initRegistersCommands = "";

    // For OpenOCD, shut the server down when GDB detaches.
    if (debuggerSettings.getStartGdbServer() && (debuggerSettings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD))
    {
      // This command runs only when this plugin starts OpenOCD itself. An externally started
      // server is left running after detach.
      settings.initializationCommands += "monitor [target current] configure -event gdb-detach {shutdown}\n";
    }

    // For JLink, enable or disable flash breakpoints as configured.
    if (debuggerSettings.getStartGdbServer() && (debuggerSettings.getGdbBackend() == DebugSettings.GdbBackend.JLink))
    {
      JLinkDebuggerSettings jlinkSettings = debuggerSettings.getJlinkSettings();
      // Writes 1 or 0, for example "monitor flash breakpoints = 1".
      settings.initializationCommands += String.format("monitor flash breakpoints = %d\n",
          jlinkSettings.isEnableFlashBreakpoints() ? 1 : 0);
    }

    // For netX90, if not using XPIC, the SP and PC are loaded into registers from the vector table
    // at the symbol location.
    if ((targetChipType == TargetChipType.NETX_90) && !isXpicToolchain(toolchain) && mode == DebugSettings.Mode.RUN && setVTOR)
    {
      // The first word of the vector table at the symbol is the initial stack pointer. The second
      // word, read as (int*)symbol + 1, i.e. 4 bytes further on, is the reset entry point loaded
      // into $pc.
      settings.initRegistersCommands += String.format("set $sp = *(int*)%s\n", setVTORSymbol);
      settings.initRegistersCommands += String.format("set $pc = *((int*)%s+1)\n", setVTORSymbol);
      // Set the vector table offset.
      settings.initRegistersCommands += String.format("set {int}0xE000ED08 = %s\n", setVTORSymbol);
    }

    
      // Only for the xPIC toolchain: GDB connects to the GDBSwitch port instead of the configured
      // remote port, and the port chosen earlier from the user settings is overwritten.
      if (isXpicToolchain(toolchain))
      {
        settings.remoteTargetPort = GDB_SWITCH_PORT;

        // Add a command line parameter to set the xPIC DRAM address.
        settings.gdbArguments = Arrays.asList("--xpic-int-dram-addr", XPIC_DRAM_ADDRESSES.get(getGDBChipTypeValue(debuggerSettings)));


        // Set the hardware breakpoint limit.
        settings.initializationCommands += "set remote hardware-breakpoint-limit 2\n";

        // In run mode reset the core, otherwise halt it.
        if (mode == DebugSettings.Mode.RUN)
        {
          settings.initializationCommands += "monitor reset init\n";
        }
        else
        {
          settings.initializationCommands += "monitor halt\n";
        }
      }

    // Set the hardware breakpoint limit of the chip; with JLink flash breakpoints the limit is lifted.
    if (HW_BREAKPOINTS_LIMIT.containsKey(targetChipType) && !isXpicToolchain(toolchain))
    {
      int hwBreakpointLimit = HW_BREAKPOINTS_LIMIT.get(targetChipType);

      if (debuggerSettings.getGdbBackend() == DebugSettings.GdbBackend.JLink
          && debuggerSettings.getJlinkSettings().isEnableFlashBreakpoints())
      {
        // -1 is written as the limit when JLink flash breakpoints are on, so GDB does not cap the
        // number of hardware breakpoints.
        hwBreakpointLimit = -1;
      }
      settings.initializationCommands += "set remote hardware-breakpoint-limit " + hwBreakpointLimit;

    }

    return settings;
  }

  /**
   * Creates OpenOCD related startup arguments, which are passed to the GDBServerController.
   *
   * @param settings The debugger settings for OpenOCD configurations
   * @param project The project under debug.
   */
  private List<String> getOpenOcdArgs(DebugSettings settings, IProject project)
  {
    OpenOcdDebuggerSettings openOcdSettings = settings.getOpenOcdSettings();
    List<String> args = new ArrayList<>();
    args.add("-s");
    args.add(OpenOcdPlugin.getDefault().getConfigDir().getAbsolutePath());
    args.add("-c");
    args.add("gdb_port " + OPEN_OCD_PORT);
    args.add("-c");
    args.add("set MODE " + settings.getMode().toString());
    args.add("-c");
    args.add("set JTAG_SPEED " + openOcdSettings.getJtagSpeed());
    // The debug adapter plugged at this USB location (from the flasher's device scan), when one is chosen.
    if (openOcdSettings.getUsbLocation() != null && !openOcdSettings.getUsbLocation().isBlank())
    {
      args.add("-c");
      args.add("adapter usb location " + openOcdSettings.getUsbLocation().trim());
    }
    // The project directory is added as a search path only when a config script is set, so a
    // script given relative to the project can be found.
    if (!openOcdSettings.getConfigScript().trim().equals(""))
    {
      args.add("-s");
      args.add(project.getLocation().toOSString());
      args.add("-c");
      // Backslashes become forward slashes so Windows paths stay valid inside the OpenOCD Tcl
      // command.
      args.add("set CONFIG_SCRIPT " + openOcdSettings.getConfigScript().replace("\\", "/"));
    }
    args.add("-f");
    // Interface and board files are given relative to the config dir, which was added as the first
    // -s search path above.
    args.add(getRelativePath(OpenOcdPlugin.getDefault().getConfigDir(),
        OpenOcdPlugin.getDefault().getInterfaceConfig(openOcdSettings.getDebugAdapter())));
    args.add("-f");
    args.add(getRelativePath(OpenOcdPlugin.getDefault().getConfigDir(),
        OpenOcdPlugin.getDefault().getBoardConfig(openOcdSettings.getTargetBoard())));

    return args;
  }

  /**
   * Creates JLinkGDBServer related startup arguments, which are passed to the GDBServerController.
   *
   * @param project The project under debug.
   * @param settings The debugger settings for JLink configurations.
   */
  private List<String> getJLinkGdbServerArgs(IProject project, DebugSettings settings)
  {
    JLinkDebuggerSettings jlinkSettings = settings.getJlinkSettings();
    List<String> args = new ArrayList<>();

    args.add("-select");
    switch (jlinkSettings.getTargetConnection())
    {
    case USB_AUTO:
      args.add("USB");
      break;
    case USB_SN:
      args.add("USB=" + jlinkSettings.getTargetConnectionUsbSn());
      break;
    case TCP_IP:
      args.add("IP=" + jlinkSettings.getTargetConnectionTcpIp());
      break;
    default:
      throw new RuntimeException("Unsupported target speed settings was selected.");
    }

    args.add("-device");
    // FIXME: Is it correct that device is available globally here?
    args.add(jlinkSettings.getTargetDevice().getDevice());

    // FIXME: Is it correct that target interface is available globally here?
    args.add("-if");
    args.add(jlinkSettings.getTargetInterface().name());

    args.add("-speed");
    switch (jlinkSettings.getTargetSpeedSetting())
    {
    case AUTO_SELECTION:
      args.add("auto");
      break;
    case ADAPTIVE_CLOCKING:
      args.add("adaptive");
      break;
    case FIXED:
      args.add(String.valueOf(jlinkSettings.getTargetSpeed()));
      break;
    default:
      throw new RuntimeException("Unsupported target speed settings was selected.");
    }

    // set the gdb port to the "default" value
    args.add("-port");
    // JLink listens on the same port number as OpenOCD, so GDB's remote port setting serves either
    // backend.
    args.add(String.valueOf(OPEN_OCD_PORT));

    // GDB server specific parameters
    args.add("-singlerun");
    args.add("-nosilent");
    args.add("-nogui");
    args.add("-nohalt");

    // Attach mode specific parameters
    if (settings.getMode() == DebugSettings.Mode.ATTACH)
    {
      args.add("-noreset");
      args.add("-noir");
    }

    // Run mode specific paramters
    if (settings.getMode() == DebugSettings.Mode.RUN)
    {
      args.add("-ir");

      // The chip type comes from the JLink target device here, not from DebuggerUtils.
      if (TargetChipType.NETX_90.getValue().equals(settings.getJlinkSettings().getTargetDevice().getChipType()))
      {
        // Run the GDB server init script for netX90.
        args.add("-x");
        args.add(JLinkPlugin.getDefault().getGdbServerInitScript().getAbsolutePath());
      }
    }

    if (!jlinkSettings.getScriptFile().trim().equals(""))
    {
      args.add("-jlinkscriptfile");

      // FIXME: Can we use IPath.isAbsolute() here?
      String scriptPath;
      File scriptFile = new File(jlinkSettings.getScriptFile());

      // A relative script path is resolved against the project location.
      if (scriptFile.isAbsolute())
      {
        scriptPath = jlinkSettings.getScriptFile();
      }
      else
        scriptPath = String.format("%s/%s", project.getLocation(), jlinkSettings.getScriptFile());

      // Forward slashes are converted to backslashes for the JLink script file path, e.g.
      // "C:/proj/a.jlinkscript" becomes "C:\proj\a.jlinkscript".
      args.add(scriptPath.replace('/', '\\'));
    }

    return args;
  }

  /**
   * Creates GDBSwitch related startup arguments, which are passed to the GDBServerController.
   *
   * @param settings The user settings stored in the CDT launch configuration.
   */
  private List<String> getGdbSwitchArgs(DebugSettings settings)
  {
    List<String> args = new ArrayList<>();

    args.add("-c");
    args.add(getGDBSwitchChipTypeValue(settings));
    args.add("-v");
    args.add("-singlerun");

    // The backend type to use.
    args.add("-backendType");
    // Any backend other than JLink is reported to GDBSwitch as OpenOCD.
    if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink)
    {
      args.add("JLink");
    }
    else
    {
      args.add("OpenOCD");
    }

    return args;
  }

  /**
   * Returns the chip type for the GDB server.
   *
   * @param settings    The debugger settings for chip type selection.
   * @return string representation of the chip type.
   */
  private String getGDBChipTypeValue(DebugSettings settings)
  {
    TargetChipType targetChipType = DebuggerUtils.getChipTypeFromDebuggerSettings(settings);

    if (targetChipType == TargetChipType.NETX_90)
    {
      // For the netX90 communication core '_com' is added to the chip type (e.g. netx90_com).
      return DebuggerUtils.isComCPU(settings)
          ? "" + TargetChipType.NETX_90.getValue() + "_com"
          : targetChipType.getValue();
    }
    else
    {
      // Other chip types use their value unchanged.
      return targetChipType.getValue();
    }
  }

  /**
   * Returns the chip type for the GDBSwitch module.
   * @param settings    The debugger settings for chip type selection.
   * @return string representation of the chip type.
   */
  private String getGDBSwitchChipTypeValue(DebugSettings settings)
  {
    TargetChipType targetChip = DebuggerUtils.getChipTypeFromDebuggerSettings(settings);
    // GDBSwitch expects a capital X, e.g. "netx90" becomes "netX90". For netX90 a ".com" or ".app"
    // core suffix is then added.
    String chipType = targetChip.getValue().replace("netx", "netX");

    if (targetChip == TargetChipType.NETX_90)
    {
      return DebuggerUtils.isComCPU(settings)
          ? String.format("%s.com", chipType)
          : String.format("%s.app", chipType);
    }
    else
    {
      return chipType;
    }
  }


  /**
   * Checks whether the given toolchain is the xPIC toolchain.
   *
   * @return true if the toolchain ID is the xPIC one
   */
  private boolean isXpicToolchain(IToolchain toolchain)
  {
    return ToolchainId.fromValue(toolchain.getId()) == ToolchainId.XPIC;
  }

  /**
   * Converts an absolute path to a relative one.
   *
   * @param dir
   *          the base directory
   * @param file
   *          the absolute path
   * @return relative link from base directory to absolute path
   */
  private String getRelativePath(File dir, File file)
  {
    IPath filePath = new Path(file.getPath());
    IPath dirPath = new Path(dir.getPath());

    // For example a file "/cfg/interface/a.cfg" with the dir "/cfg" gives "interface/a.cfg".
    return filePath.makeRelativeTo(dirPath).toOSString();
  }

  /**
   * Gets the Debug device to use for debugging the chip of the given Debugger settings.
   */
  private Class<? extends GenericDevice> getDebugDevice(DebugSettings settings)
  {
    // Without an auto-started server the generic device is used, whatever backend is selected.
    if (!settings.getStartGdbServer())
    {
      return GenericDevice.class;
    }

    switch (settings.getGdbBackend())
    {
    case OpenOCD:
      return NetXDebugDevice.class;
    case JLink:
      return JLinkDebugDevice.class;
    default:
      return GenericDevice.class;
    }
  }

  /**
   * GDB_SWITCH_PORT differs from OPEN_OCD_PORT so GDBSwitch and the backend server can listen at
   * the same time.
   */
  private static final int OPEN_OCD_PORT = 3333;
  private static final int GDB_SWITCH_PORT = 3335;

  /**
   * A chip without an entry here gets no hardware breakpoint limit command.
   */
  private static final Map<TargetChipType, Integer> HW_BREAKPOINTS_LIMIT;
  private static final Map<String, String> XPIC_DRAM_ADDRESSES;

  static
  {
    HW_BREAKPOINTS_LIMIT = new HashMap<>();
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_10, 2);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_50, 2);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_51, 2);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_52, 2);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_500, 2);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_4000, 6);
    HW_BREAKPOINTS_LIMIT.put(TargetChipType.NETX_90, 6);

    // Provide the xPIC DRAM address for each chip type
    XPIC_DRAM_ADDRESSES = new HashMap<>();
    XPIC_DRAM_ADDRESSES.put(TargetChipType.NETX_10.getValue(), "0x1018E000");
    XPIC_DRAM_ADDRESSES.put(TargetChipType.NETX_51.getValue(), "0x10280000");
    XPIC_DRAM_ADDRESSES.put(TargetChipType.NETX_52.getValue(), "0x10280000");
    XPIC_DRAM_ADDRESSES.put(TargetChipType.NETX_90.getValue(), "0xFF880000");
    XPIC_DRAM_ADDRESSES.put("" + TargetChipType.NETX_90.getValue() + "_com", "0xFF180000");
  }

  /**
   * A mutable holder filled only by getDebuggerSettings. gdbArguments stays null unless the xPIC
   * toolchain is used.
   */
  private static class GdbSettings
  {
    public String gdbCommand;
    public List<String> gdbArguments;
    public String remoteTargetAddress;
    public int remoteTargetPort;
    public String initializationCommands;
    public String initRegistersCommands;
  }
}
