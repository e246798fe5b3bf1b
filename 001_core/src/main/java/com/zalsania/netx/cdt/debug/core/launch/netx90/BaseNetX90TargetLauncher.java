/*
 * Prepares and starts GDB/JTAG debug sessions for a dual-CPU netX 90 target, deciding from the
 * program's ELF sections whether code runs from flash. finalLaunchCheck inspects the settings and
 * the ELF, resolves the internal and external flash images, and sets two instance flags. launch
 * later reads those flags to size the progress bar, check the hardware config and run the
 * subclass's auto flasher before the base launch, so both calls must go to the same instance in
 * that order. The hardware config check parses the config area as HBoot chunks and reports
 * failures through status handlers that can abort the launch. For OpenOCD, a launch listener and a
 * breakpoint listener turn regular breakpoints into hardware ones while a flash-executing debug
 * launch runs.
 */
package com.zalsania.netx.cdt.debug.core.launch.netx90;

import com.zalsania.netx.cdt.core.model.build.BuildDescription;
import com.zalsania.netx.cdt.core.model.build.BuildTask;
import com.zalsania.netx.cdt.core.model.build.HBootImageBuildTask;
import com.zalsania.netx.cdt.core.model.build.NetX90AppImageBuildTask;
import com.zalsania.netx.cdt.core.projects.INetXProject;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.breakpoints.BreakpointType;
import com.zalsania.netx.cdt.debug.core.breakpoints.BreakpointsUtil;
import com.zalsania.netx.cdt.debug.core.launch.GdbJtagTargetLauncher;
import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.debug.core.server.GDBServerConfig;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebuggerUtils;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;
import com.zalsania.netx.tools.hboot.parser.model.HBootImageType;
import com.zalsania.netx.tools.hboot.parser.model.SkipChunk;
import com.zalsania.netx.tools.hboot.parser.model.mdup.MdupChunk;
import com.zalsania.netx.tools.hboot.parser.model.mdup.MemoryDevice;
import com.zalsania.netx.tools.hboot.parser.model.regi.RegiChunk;
import com.zalsania.netx.tools.hboot.parser.model.regi.SetCommand;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryExecutable;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointsListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public abstract class BaseNetX90TargetLauncher extends GdbJtagTargetLauncher {

  private static final Logger logger = Logger.getLogger(BaseNetX90TargetLauncher.class.getName());

  /**
   * Instance-scope preferences; read only for the ALWAYS_FLASH_ENABLE and VALIDATE_HWC_ENABLE
   * keys, which count as false when unset.
   */
  private static final IPersistentPreferenceStore store =
      new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.zalsania.netx.cdt.debug.core");

  /**
   * Flasher
   */
  protected static final IFlasher flasher = FlashPlugin.getDefault().newFlasher();
  /**
   * Resolved once at class load from the shared flasher and shared by every launcher; if a lookup
   * throws here, class initialization fails.
   */
  protected static final Device NETX90 = flasher.getDevice(13);
  protected static final FlashInterface INTFLASH01 = NETX90.getFlashInterface("INTFLASH01");
  protected static final FlashInterface INTFLASH2 = NETX90.getFlashInterface("INTFLASH2");
  protected static final FlashInterface SQI_FLASH = NETX90.getFlashInterface("SQI_FLASH");

  /**
   * Offsets
   */
  protected static final long NXI_START_OFFSET = NETX90.getFlashAreaByExtension("nxi").getOffset();
  /**
   * Flash offsets come from the device's flash areas, chosen by image file extension;
   * getStartOffset and the hardware config check use them.
   */
  protected static final long NAI_START_OFFSET = NETX90.getFlashAreaByExtension("nai").getOffset();
  protected static final long NXE_START_OFFSET = NETX90.getFlashAreaByExtension("nxe").getOffset();

  protected static final long HWC_START_OFFSET = NETX90.getFlashAreaByExtension("hwc").getOffset();
  protected static final long HWC_SIZE = NETX90.getFlashAreaByExtension("hwc").getSize();
  /**
   * Used only in the error text when the TEXT chunk is missing or does not start with
   * HWC_INFO_FILE_TYPE.
   */
  protected static final long HWC_INFO_OFFSET = 0x608;
  /**
   * Compared as US-ASCII bytes against the start of the first TEXT chunk's data.
   */
  protected static final String HWC_INFO_FILE_TYPE = "HWC";

  /**
   * The final SKIP chunk of a valid hardware config must jump exactly to this offset, the start of
   * the NXI area plus the NXI header's data offset.
   */
  private static final long HWC_SKIP_TO_NXI_OFFSET = NXI_START_OFFSET + HBootImageType.NXI.getDataOffset();

  /**
   * JLink can write flash itself only when the ELF has a section with this exact name (see
   * canWriteToFlash).
   */
  private static final String ELF_UPDATE_SECTION_NAME = ".hil_nxt_hboot_elf_update";

  /**
   * Addresses
   */
  protected static final long INTFLASH01_BASE_ADDRESS = 0x100000;
  /**
   * Bases added to an image's flash offset in getStartAddress, e.g. an nai image at offset 0x1000
   * maps to 0x201000.
   */
  protected static final long INTFLASH2_BASE_ADDRESS = 0x200000;
  protected static final long SQIFLASH_BASE_ADDRESS = 0x64000000;

  protected static final IAddressFactory ADDR_FACTORY = new Addr32Factory();

  /**
   * All address ranges below are half-open: start is included, end is not (see addressInRange).
   */
  protected static final IAddress INTFLASH01_START_ADDRESS = ADDR_FACTORY.createAddress("0x00100000");
  protected static final IAddress INTFLASH01_END_ADDRESS = ADDR_FACTORY.createAddress("0x00200000");

  /**
   * Internal flash range used for the application CPU, while the 0x00100000 range above is used
   * for the communication CPU.
   */
  protected static final IAddress INTFLASH2_START_ADDRESS = ADDR_FACTORY.createAddress("0x00000000");
  protected static final IAddress INTFLASH2_END_ADDRESS = ADDR_FACTORY.createAddress("0x00080000");

  protected static final IAddress SQIFLASH_START_ADDRESS = ADDR_FACTORY.createAddress("0x64000000");
  protected static final IAddress SQIFLASH_END_ADDRESS = ADDR_FACTORY.createAddress("0x68000000");

  protected static final IAddress SDRAM_START_ADDRESS = ADDR_FACTORY.createAddress("0x10000000");
  /**
   * The end is exclusive, so a section at exactly 0x1FFFFFFC does not count as SDRAM.
   */
  protected static final IAddress SDRAM_END_ADDRESS = ADDR_FACTORY.createAddress("0x1FFFFFFC");

  /**
   * Also used by LauncherListener to count launches and to unregister itself.
   */
  protected final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

  protected BaseNetX90TargetLauncher(IProject project, INetXTarget target) {
    super(project, target);
  }

  /**
   * Set by finalLaunchCheck only when the program runs from flash; either image may be null or
   * name a file that does not exist.
   */
  protected IFile intflashImage;
  protected IFile extflashImage;

  /**
   * Assigned only to true, in finalLaunchCheck, and read by launch to decide which extra steps to
   * run.
   */
  private boolean validateHardwareConfig;
  private boolean runAutoFlasher;

  /**
   * Runs the base check first and returns false at once if it fails. It then decides whether the
   * ELF executes from flash for the selected CPU, resolves the flash images, may disable image
   * loading in the saved launch configuration, decides whether to auto flash, and for OpenOCD
   * shows the breakpoint limit dialog, converts breakpoints and registers a launch listener.
   * Status handlers called here can abort the launch by throwing. A false return from checkFlasher
   * cancels the launch.
   */
  @Override
  public boolean finalLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
      throws CoreException {
    if (!super.finalLaunchCheck(config, mode, monitor)) {
      return false;
    }

    boolean isComCPU = DebuggerUtils.isComCPU(settings);
    boolean isExecutingFromFlash = isExecutingFromFlash(project, executablePath, isComCPU);
    // The hardware config is checked only in RUN mode and only when the preference is on, whether
    // or not the code runs from flash.
    if (isValidateHardwareConfigEnabled() && settings.getMode() == DebugSettings.Mode.RUN) {
      validateHardwareConfig = true;
    }

    if (isExecutingFromFlash) {
      boolean canWriteToFlash = canWriteToFlash(project, executablePath, settings);

      // getExtflashImage reads intflashImage, so the internal image must be resolved first.
      intflashImage = getIntflashImage(isComCPU);
      extflashImage = getExtflashImage(isComCPU);

      // If GDB cannot write the flash, image loading is turned off and saved, so the auto flasher
      // has to place the image instead.
      if (!canWriteToFlash && settings.getLoadImage()) {
        setLoadImageEnabled(config, false);
      }

      boolean canAutoFlash = settings.getStartGdbServer()
        && settings.getMode() == DebugSettings.Mode.RUN
        && settings.getAutoFlasherEnable();

      // Auto flash is needed whenever GDB will not load the image. With JLink, the update section
      // present and load image on, this is false. With OpenOCD, canWriteToFlash is always false,
      // so this is true.
      boolean shouldAutoFlash = !canWriteToFlash || !settings.getLoadImage();

      if (canAutoFlash && shouldAutoFlash) {
        if (!checkFlasher()) {
          return false;
        }

        runAutoFlasher = true;
      }

      // OpenOCD gets a server argument forcing hardware breakpoints, because software breakpoints
      // cannot be written into flash.
      if (settings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD) {
        configureGdbServerForFlashDebuggin(config);
      }
    }

    if (settings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD) {
      // The info dialog is shown on every OpenOCD launch; its argument tells it whether
      // breakpoints will be forced to hardware, and a false result aborts.
      handleBreakpointsLimitInfo(isExecutingFromFlash);
      if (isExecutingFromFlash && areRegularBreakpointsSet()) {
        BreakpointsUtil.convertBreakpointsType(BreakpointType.HARDWARE);
      }

      logger.log(Level.INFO, "Adding Launch listener.");
      // A new listener is registered on each call; it removes itself later through
      // LauncherListener's own rules.
      launchManager.addLaunchListener(new LauncherListener());
    }

    return true;
  }

  @Override
  public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {
    // Progress units: 50 for the base launch, plus 1 for the hardware config check and 50 for the
    // auto flasher. With both flags set the total is 101.
    int totalWork = 50;

    if (validateHardwareConfig) {
      totalWork += 1;
    }

    if (runAutoFlasher) {
      totalWork += 50;
    }

    monitor.beginTask("", totalWork);

    if (validateHardwareConfig) {
      IProgressMonitor submonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
      // Passes the instance's intflashImage, which stays null unless the program runs from flash;
      // with a null image the SQI FLASH check is skipped.
      validateHardwareConfig(project, executablePath, intflashImage, submonitor);
    }

    if (runAutoFlasher) {
      // Flashing is done before the base launch so that the debugger connects to a target that
      // already holds the image.
      runAutoFlasher(new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
    }

    super.launch(config, mode, launch, new SubProgressMonitor(monitor, 50));
  }

  /**
   * Static check whether an auto flash option applies to the settings. It is true only when the
   * settings are complete, a GDB server is started, the mode is not ATTACH, the executable
   * resolves, and the ELF executes from flash.
   */
  public static boolean isAutoFlasherEnableAllowed(INetXTarget target, DebugSettings settings) {
    // can't assure all settings are valid therefore take the default value
    if (!DebuggerUtils.areDebuggerSettingsConfigurated(settings)) {
      return false;
    }

    if (settings.getStartGdbServer() && settings.getMode() != DebugSettings.Mode.ATTACH) {
      IPath executablePath = settings.getExecutable();

      // executable path is "Project Default" and can't be resolved
      if (executablePath == null) {
        return false;
      }

      try {
        // Any CoreException while resolving the project or reading the ELF means false rather than
        // an error.
        IProject project = target.getProject().getUnderlyingProject();
        boolean isComCPU = DebuggerUtils.isComCPU(settings);
        return isExecutingFromFlash(project, executablePath, isComCPU);
      }
      catch (CoreException ex) {
        return false;
      }
    }

    return false;
  }

  /**
   * The hardware configuration check of a launch configured by the debug UI's tabs (no netX target): made by the
   * launcher of the settings' GDB backend with the launch's settings and program.
   */
  public static void validateHardwareConfig(IProject project, IPath executablePath, DebugSettings settings,
      IProgressMonitor monitor) throws CoreException {
    // Builds a temporary launcher for the settings' backend with no target and fills its settings
    // and executablePath fields directly, because getIntflashImage and the instance check read
    // them. An absolute executable path gets no internal image, so the SQI FLASH check is skipped.
    BaseNetX90TargetLauncher launcher = settings.getGdbBackend() == DebugSettings.GdbBackend.JLink
        ? new JLinkNetX90TargetLauncher(project, null) : new OpenOcdNetX90TargetLauncher(project, null);
    launcher.settings = settings;
    launcher.executablePath = executablePath;
    launcher.validateHardwareConfig(project, executablePath,
        executablePath.isAbsolute() ? null : launcher.getIntflashImage(DebuggerUtils.isComCPU(settings)), monitor);
  }

  /**
   * Called from launch with 50 units of work when runAutoFlasher is set.
   */
  protected abstract void runAutoFlasher(IProgressMonitor monitor) throws CoreException;

  /**
   * The returned file is deleted by validateHardwareConfig once it has been checked, also when the
   * check fails.
   */
  protected abstract File readHardwareConfig(IProgressMonitor monitor) throws IOException, CoreException;

  /**
   * Returning false makes finalLaunchCheck cancel the launch.
   */
  protected abstract boolean checkFlasher() throws CoreException;

  /**
   * Returns true without asking when the always-flash preference is set. Otherwise each image adds
   * three dialog parameters: its project-relative path, its flash interface's display name and its
   * start offset in uppercase hex (an offset of 8192 becomes "0x2000"). The handler's answer is
   * cast to Boolean, so the handler must return one.
   */
  protected static boolean confirmAutoFlash(Map<IFile, Long> imagesToStartOffset) throws CoreException {
    if (isAlwaysFlashEnabled()) {
      return true;
    }

    List<String> params = new ArrayList<>();

    for (Map.Entry<IFile, Long> entry : imagesToStartOffset.entrySet()) {
      params.add(entry.getKey().getProjectRelativePath().toOSString());
      params.add(getFlashInterface(entry.getKey()).getDisplayName());
      params.add(String.format("0x%X", entry.getValue()));
    }

    IStatus confirmAutoFlash = createInfoStatus(215);
    Object result = getStatusHandler(confirmAutoFlash, false).handleStatus(confirmAutoFlash, params.toArray());
    return (Boolean) result;
  }

  /**
   * Matches the extension in any case; nxe and nae both go to SQI flash, and any other extension
   * throws a CoreException naming the file.
   */
  protected static FlashInterface getFlashInterface(IFile image) throws CoreException {
    switch (image.getFileExtension().toLowerCase()) {
    case "nxi":
      return INTFLASH01;
    case "nai":
      return INTFLASH2;
    case "nxe":
      return SQI_FLASH;
    case "nae":
      return SQI_FLASH;
    default:
      throw newCoreException(String.format("Unknown image type: %n%s", image.getProjectRelativePath().toOSString()));
    }
  }

  /**
   * Only internal images have fixed offsets here; extension images get theirs from
   * getExtensionStartOffset.
   */
  protected static long getStartOffset(IFile image) throws CoreException {
    if (image.getFileExtension().equalsIgnoreCase("nxi")) {
      return NXI_START_OFFSET;
    } else if (image.getFileExtension().equalsIgnoreCase("nai")) {
      return NAI_START_OFFSET;
    } else {
      throw newCoreException(String.format("Unknown image type: %n%s", image.getProjectRelativePath().toOSString()));
    }
  }

  /**
   * An nxe image has a fixed area offset. For an nae image the offset is read from the header of
   * the internal image passed as image, and parser errors are rethrown as CoreException.
   */
  protected static long getExtensionStartOffset(IFile image, IFile extensionImage) throws CoreException {
    try {
      if (extensionImage.getFileExtension().equalsIgnoreCase("nxe")) {
        return NXE_START_OFFSET;
      } else if (extensionImage.getFileExtension().equalsIgnoreCase("nae")) {
        return HBootImageParser.getExtensionStartOffset(image.getLocation().toFile());
      } else {
        throw newCoreException(String.format("Unknown image type: %n%s", extensionImage.getProjectRelativePath().toOSString()));
      }
    } catch (HBootImageParserException e) {
      throw newCoreException(e);
    }
  }

  /**
   * Adds the offset to the base address of the image's flash, e.g. an nxi image at offset 0x2000
   * gives 0x102000.
   */
  protected static long getStartAddress(IFile image, long startOffset) throws CoreException {
    switch (image.getFileExtension().toLowerCase()) {
    case "nxi":
      return INTFLASH01_BASE_ADDRESS + startOffset;
    case "nai":
      return INTFLASH2_BASE_ADDRESS + startOffset;
    case "nxe":
      return SQIFLASH_BASE_ADDRESS + startOffset;
    case "nae":
      return SQIFLASH_BASE_ADDRESS + startOffset;
    default:
      throw newCoreException(String.format("Unknown image type: %n%s", image.getProjectRelativePath().toOSString()));
    }
  }

  /**
   * An image is split when its HBoot header declares an extension part; a null or missing image
   * counts as not split.
   */
  protected static boolean isSplitFirmwareImage(IFile intflashImage) throws CoreException {
    if (intflashImage != null && intflashImage.exists()) {
      try {
        return HBootImageParser.hasExtension(intflashImage.getLocation().toFile());
      } catch (HBootImageParserException ex) {
        throw newCoreException(ex.getMessage(), ex);
      }
    } else {
      return false;
    }
  }

  /**
   * Only an explicit false from the handler aborts; any other result lets the launch continue with
   * the invalid config.
   */
  protected static void handleInvalidHwConfig(String error) throws CoreException {
    logger.log(Level.SEVERE, "Hardware config validation failed. " + error);
    IStatus hwconfigInvalid = createErrorStatus(136, error);
    Object result = getStatusHandler(hwconfigInvalid).handleStatus(hwconfigInvalid, null);

    if (result instanceof Boolean && ((Boolean) result) == false) {
      abortLaunch();
    }
  }

  /**
   * Reports the failure without aborting; the caller decides how to go on.
   */
  protected static void handleAutoFlasherFailed(String error) throws CoreException {
    logger.log(Level.SEVERE, "Auto flasher failed. " + error);
    IStatus autoFlasherFailed = createErrorStatus(115, error);
    getStatusHandler(autoFlasherFailed).handleStatus(autoFlasherFailed, null);
  }

  /**
   * Logs the flasher's own output so that it can be seen in the log along with the error status.
   */
  protected static void handleAutoFlasherFailed(FlasherException ex) throws CoreException {
    logger.log(Level.SEVERE, "Auto flasher failed. Flasher output:\n" + ex.getFlasherOutput());
    IStatus autoFlasherFailed = createErrorStatus(115, ex);
    getStatusHandler(autoFlasherFailed).handleStatus(autoFlasherFailed, null);
  }

  /**
   * True when any executable PROGBITS section starts in the selected CPU's internal flash or in
   * SQI flash. A section at 0x00100400 counts for the communication CPU but not for the
   * application CPU, whose internal range ends at 0x00080000.
   */
  private static boolean isExecutingFromFlash(IProject project, IPath executablePath, boolean isComCPU)
      throws CoreException {
    IAddress INTFLASH_START_ADDRESS = isComCPU ? INTFLASH01_START_ADDRESS : INTFLASH2_START_ADDRESS;
    IAddress INTFLASH_END_ADDRESS = isComCPU ? INTFLASH01_END_ADDRESS : INTFLASH2_END_ADDRESS;
    return hasElfSections(project, executablePath, section -> {
      return (section.sh_type & Elf.Section.SHT_PROGBITS) == Elf.Section.SHT_PROGBITS
        && (section.sh_flags & Elf.Section.SHF_EXECINSTR) == Elf.Section.SHF_EXECINSTR
        && (addressInRange(section.sh_addr, INTFLASH_START_ADDRESS, INTFLASH_END_ADDRESS)
          || addressInRange(section.sh_addr, SQIFLASH_START_ADDRESS, SQIFLASH_END_ADDRESS));
    });
  }

  /**
   * True when any allocated PROGBITS section starts in the SDRAM range; then the hardware config
   * must set up SDRAM.
   */
  private static boolean hasSDRAMSections(IProject project, IPath executablePath) throws CoreException {
    return hasElfSections(project, executablePath, section -> {
      return (section.sh_type & Elf.Section.SHT_PROGBITS) == Elf.Section.SHT_PROGBITS
        && (section.sh_flags & Elf.Section.SHF_ALLOC) == Elf.Section.SHF_ALLOC
        && addressInRange(section.sh_addr, SDRAM_START_ADDRESS, SDRAM_END_ADDRESS);
    });
  }

  /**
   * Example: with the SQI range, 0x64000000 is inside and 0x68000000 is outside.
   */
  private static boolean addressInRange(IAddress address, IAddress startAddress, IAddress endAddress) {
    if (address.compareTo(startAddress) >= 0 && address.compareTo(endAddress) < 0) {
      return true;
    }
    return false;
  }

  /**
   * A relative path is resolved against the project. A missing file gives false rather than an
   * error, the first matching section ends the scan, and the parsed ELF is disposed in every case.
   */
  private static boolean hasElfSections(IProject project, IPath executablePath, Predicate<Elf.Section> sectionFilter)
      throws CoreException {
    Elf elf = null;
    try {
      if (!executablePath.isAbsolute()) {
        executablePath = project.getFile(executablePath).getLocation();
      }
      if (!new File(executablePath.toOSString()).exists()) {
        return false;
      }

      ElfParser elfParser = new ElfParser();
      ElfBinaryExecutable elfBinary = (ElfBinaryExecutable) elfParser.getBinary(executablePath);
      elf = (Elf) elfBinary.getAdapter(Elf.class);
      for (Elf.Section section : elf.getSections()) {
        if (sectionFilter.test(section)) {
          return true;
        }
      }
      return false;
    } catch (IOException ex) {
      throw newCoreException(ex);
    } finally {
      if (elf != null) {
        elf.dispose();
      }
    }
  }

  /**
   * Picks the application image task for the application CPU and the HBoot image task for the
   * communication CPU. Of these, it takes the first task that depends on this target and returns
   * that task's output file, or null if there is none.
   */
  private static IFile getIntflashImageFromBuildDescription(INetXTarget target, boolean isComCPU) {
    INetXProject project = target.getProject();
    BuildDescription description = project.getBuildDescription();
    Class<? extends BuildTask> generateIntflashImageTaskType =
        isComCPU ? HBootImageBuildTask.class : NetX90AppImageBuildTask.class;
    List<? extends BuildTask> generateIntflashImageTasks = description.getBuildTasksByType(generateIntflashImageTaskType);

    BuildTask generateIntflashImageTask = generateIntflashImageTasks.stream()
        .filter(t -> t.getDependencies().contains(target.getName()))
        .findFirst()
        .orElse(null);

    if (generateIntflashImageTask == null) {
      return null;
    }

    return project.getOutputFile(generateIntflashImageTask);
  }

  /**
   * Reads the config with one unit of progress. An all-0xFF area is reported as missing. The
   * checks then run in a fixed order (file type, skip to the communication firmware, application
   * CPU enable, SQI FLASH and SDRAM setup), and only the first failing one is reported. Parse
   * errors count as an invalid config, and I/O errors become CoreException.
   */
  private void validateHardwareConfig(IProject project, IPath executablePath, IFile intflashImage,
      IProgressMonitor monitor) throws CoreException {

    File hwc = null;
    try {
      hwc = readHardwareConfig(new SubProgressMonitor(monitor, 1));
      if (isErased(hwc)) {
        handleMissingHwConfig();
        return;
      }

      List<HBootChunk> chunks = HBootImageParser.parse(hwc);
      if (!hasHardwareConfigFileType(chunks)) {
        handleInvalidHwConfig(String.format(
          "Expected \"%s\" file type definition at offset 0x%X but was not found.",
          HWC_INFO_FILE_TYPE, HWC_INFO_OFFSET));
      } else if (!isHardwareConfigJumpToNXI(chunks)) {
        handleInvalidHwConfig(String.format(
          "Expected SKIP chunk to the communication firmware at offset 0x%X but was not found.",
          HWC_SKIP_TO_NXI_OFFSET));
      } else if (!DebuggerUtils.isComCPU(settings)
        && !isHardwareConfigEnableAppCpu(chunks)) {
          handleInvalidHwConfig("The application CPU is not enabled.");
      } else if (isSplitFirmwareImage(intflashImage)
        && !isHardwareConfigInitSQIFLASH(chunks)) {
          handleInvalidHwConfig("The SQI FLASH is not initialized.");
      } else if (hasSDRAMSections(project, executablePath)
        && !isHardwareConfigInitSDRAM(chunks)) {
          handleInvalidHwConfig("The SDRAM is not initialized.");
      }
    } catch (HBootImageParserException ex) {
      handleInvalidHwConfig(ex.getMessage());
    } catch (IOException ex) {
      throw newCoreException("Validate hardware config failed.", ex);
    } finally {
      // The config file is a temporary copy from the subclass, so it is deleted here even when a
      // check throws.
      if (hwc != null && hwc.exists()) {
        hwc.delete();
      }
    }
  }

  /**
   * Erased flash reads as 0xFF, so a file of only 0xFF bytes, or an empty file, counts as no
   * config.
   */
  private static boolean isErased(File imageFile) throws IOException {
    byte[] image = FileUtils.readFileToByteArray(imageFile);
    for (byte b : image) {
      if ((b & 0xFF) != 0xFF) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only the first TEXT chunk counts. copyOf pads short data with zeros, so data holding only "HW"
   * fails the comparison, while "HWC" followed by anything passes.
   */
  private static boolean hasHardwareConfigFileType(List<HBootChunk> chunks) {
    HBootChunk text = chunks.stream().filter(c -> c.getId().equals("TEXT")).findFirst().orElse(null);
    if (text == null) {
      return false;
    }

    byte[] fileType = Arrays.copyOf(text.getData(), HWC_INFO_FILE_TYPE.length());
    return Arrays.equals(fileType, HWC_INFO_FILE_TYPE.getBytes(StandardCharsets.US_ASCII));
  }

  /**
   * Uses the last SKIP chunk in the list; earlier SKIP chunks do not matter.
   */
  private static boolean isHardwareConfigJumpToNXI(List<HBootChunk> chunks) {
    SkipChunk skip = chunks.stream()
        .filter(SkipChunk.class::isInstance)
        .map(SkipChunk.class::cast)
        .reduce((first, second) -> second)
        .orElse(null);

    if (skip == null) {
      return false;
    }

    if (skip.getSkipTo() == HWC_SKIP_TO_NXI_OFFSET) {
      return true;
    }
    return false;
  }

  /**
   * True when any MDUP chunk lists the SQI chip-select 0 memory device.
   */
  private static boolean isHardwareConfigInitSQIFLASH(List<HBootChunk> chunks) {
    List<MdupChunk> mdups = chunks.stream()
        .filter(MdupChunk.class::isInstance)
        .map(MdupChunk.class::cast)
        .collect(Collectors.toList());

    for (MdupChunk mdup : mdups) {
      for (MemoryDevice memoryDevice : mdup.getMemoryDevices()) {
        if (memoryDevice.equals(MemoryDevice.MEMDEV_SQI_CS0)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only the 8-bit-width SDRAM device entry counts; other SDRAM entries do not satisfy this check.
   */
  private static boolean isHardwareConfigInitSDRAM(List<HBootChunk> chunks) {
    List<MdupChunk> mdups = chunks.stream()
        .filter(MdupChunk.class::isInstance)
        .map(MdupChunk.class::cast)
        .collect(Collectors.toList());

    for (MdupChunk mdup : mdups) {
      for (MemoryDevice memoryDevice : mdup.getMemoryDevices()) {
        if (memoryDevice.equals(MemoryDevice.MEMDEV_SDRAM_AND_MEMORY_WIDTH_08BIT)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The last set command that writes the clock enable mask register decides the result. A write of
   * 0x800 followed by one of 0x0 gives false, and no such write also gives false.
   */
  private static boolean isHardwareConfigEnableAppCpu(List<HBootChunk> chunks) {
    List<RegiChunk> regis = chunks.stream()
        .filter(RegiChunk.class::isInstance)
        .map(RegiChunk.class::cast)
        .collect(Collectors.toList());

    boolean enableApp = false;
    for (RegiChunk regi : regis) {
      for (SetCommand setCommand : regi.getSetCommands()) {
        final long clockEnable0MaskRegister = 0xFF40126CL;
        final long armAppEnable = 0x800;
        if (setCommand.getAddress() == clockEnable0MaskRegister) {
          enableApp = (setCommand.getValue() & armAppEnable) == armAppEnable;
        }
      }
    }
    return enableApp;
  }

  private static boolean isAlwaysFlashEnabled() {
    return store.getBoolean("ALWAYS_FLASH_ENABLE");
  }

  private static boolean isValidateHardwareConfigEnabled() {
    return store.getBoolean("VALIDATE_HWC_ENABLE");
  }

  private static void handleMissingHwConfig() throws CoreException {
    logger.log(Level.SEVERE, "Hardware config validation failed. Missing hardware config.");
    IStatus hwconfigMissing = createErrorStatus(135);
    Object result = getStatusHandler(hwconfigMissing).handleStatus(hwconfigMissing, null);

    if (result instanceof Boolean && ((Boolean) result) == false) {
      abortLaunch();
    }
  }

  /**
   * The flag lets the dialog say whether breakpoints will be forced to hardware. Only an explicit
   * false result aborts the launch.
   */
  private static void handleBreakpointsLimitInfo(boolean setHardwareBpType) throws CoreException {
    IStatus breakpointsLimitStatus = createInfoStatus(220);
    Object result = getStatusHandler(breakpointsLimitStatus).handleStatus(
      breakpointsLimitStatus,
      Boolean.valueOf(setHardwareBpType));

    if (result instanceof Boolean && ((Boolean) result) == false) {
      abortLaunch();
    }
  }

  /**
   * Scans every breakpoint in the workspace, not only those of this project.
   */
  private static boolean areRegularBreakpointsSet() {
    for (IBreakpoint breakpoint : (DebugPlugin.getDefault().getBreakpointManager().getBreakpoints())) {
      if (BreakpointsUtil.isRegularBreakpoint(breakpoint)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Changes the stored launch configuration, so the setting stays off for later launches too.
   */
  private static void setLoadImageEnabled(ILaunchConfiguration config, boolean enabled) throws CoreException {
    GDBJtagLaunchConfig jtagLaunchConfig = new GDBJtagLaunchConfig(config.getWorkingCopy());
    jtagLaunchConfig.setLoadImageEnabled(enabled);
    jtagLaunchConfig.save();
  }

  /**
   * Appends "-c gdb_breakpoint_override hard" to the OpenOCD arguments read from the saved
   * configuration and saves it back.
   */
  private static void configureGdbServerForFlashDebuggin(ILaunchConfiguration config) throws CoreException {
    GDBJtagLaunchConfig jtagLaunchConfig = new GDBJtagLaunchConfig(config.getWorkingCopy());
    GDBServerConfig gdbServerConfig = jtagLaunchConfig.getGDBServerConfig();
    List<String> openOcdArgs = gdbServerConfig.getOpenOcdArgs();
    openOcdArgs.add("-c");
    openOcdArgs.add("gdb_breakpoint_override hard");
    gdbServerConfig.setOpenOcdArgs(openOcdArgs);
    jtagLaunchConfig.setGDBServerConfig(gdbServerConfig);
    jtagLaunchConfig.save();
  }

  /**
   * Looks for a file next to the executable with the same name and an nxi or nai extension. Only
   * for the project-default executable does it fall back to the build description's output.
   */
  private IFile getIntflashImage(boolean isComCPU) throws CoreException {
    IFile image = ResourceUtil.getFileWithExtension(project.getFile(executablePath), isComCPU ? "nxi" : "nai");
    if (image == null && settings.isDefaultExecutable()) {
      image = getIntflashImageFromBuildDescription(target, isComCPU);
    }
    return image;
  }

  /**
   * Looks for the nxe or nae file that sits next to an existing internal image; it returns null
   * when there is no internal image.
   */
  private IFile getExtflashImage(boolean isComCPU) throws CoreException {
    if (intflashImage != null && intflashImage.exists()) {
      return ResourceUtil.getFileWithExtension(intflashImage, isComCPU ? "nxe" : "nae");
    }
    return null;
  }

  /**
   * Only the JLink backend can write flash through GDB, and only when the ELF contains the update
   * section, matched by the section's string form.
   */
  private static boolean canWriteToFlash(IProject project, IPath executablePath, DebugSettings settings)
      throws CoreException {
    if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink) {
      if (hasElfSections(project, executablePath, section -> ELF_UPDATE_SECTION_NAME.equals(section.toString()))) {
        return true;
      }
    }
    
    return false;
  }

  // launches listener
  private class LauncherListener implements ILaunchesListener2 {
    /**
     * Each launch listener owns its own breakpoint listener, so removeListeners unregisters
     * exactly the one it added.
     */
    private final BreakpointsListener breakpointListener = new BreakpointsListener();
    private final IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();

    /**
     * Acts only when the added launch is the only one in the manager. A debug launch that executes
     * from flash with the server started gets the breakpoint listener. Any other launch makes this
     * listener unregister itself at once.
     */
    @Override
    public void launchesAdded(ILaunch[] launches) {
      if (launchManager.getLaunches().length == 1 && launches.length == 1) {
        if (launches[0].getLaunchMode().equals(ILaunchManager.DEBUG_MODE) && !areSoftwareBreakpointsAllowed()) {
          breakpointManager.addBreakpointListener(breakpointListener);
          logger.log(Level.INFO, "Adding Breakpoint listener.");
        } else {
          logger.log(Level.INFO, "Removing Launch listener.");
          launchManager.removeLaunchListener(this);
        }
      }
    }

    @Override
    public void launchesTerminated(ILaunch[] launches) {
      // Ending a single RUN launch keeps the listeners; any other termination removes both.
      if (launches.length == 1 && launches[0].getLaunchMode().equals(ILaunchManager.RUN_MODE)) {
        return;
      }
      removeListeners();
    }

    @Override
    public void launchesRemoved(ILaunch[] launches) {
      // Removal is ignored while other launches remain, so the listeners stay until the last
      // launch is gone.
      if (launchManager.getLaunches().length > 0) {
        return;
      }
      removeListeners();
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {
    }

    private void removeListeners() {
      logger.log(Level.INFO, "Removing Launch listener and Breakpoint listener.");
      breakpointManager.removeBreakpointListener(breakpointListener);
      launchManager.removeLaunchListener(this);
    }

    /**
     * Software breakpoints are disallowed only when the GDB server is started and the code runs
     * from flash. If the ELF cannot be read, they are allowed.
     */
    private boolean areSoftwareBreakpointsAllowed() {
      try {
        if (settings.getStartGdbServer()
          && isExecutingFromFlash(project, executablePath, DebuggerUtils.isComCPU(settings))) {
            return false;
        }
      } catch (CoreException e) {
        /* ignore and just allow breakpoints */
      }
      return true;
    }
  }

  // breakpoints listener
  private class BreakpointsListener implements IBreakpointsListener {
    @Override
    public void breakpointsAdded(IBreakpoint[] breakpoints) {
      breakpointChanges(breakpoints);
    }

    @Override
    public void breakpointsChanged(IBreakpoint[] breakpoints, IMarkerDelta[] deltas) {
      breakpointChanges(breakpoints);
    }

    @Override
    public void breakpointsRemoved(IBreakpoint[] breakpoints, IMarkerDelta[] deltas) {
    }

    /**
     * Turns every regular breakpoint in an added or changed batch into a hardware breakpoint and
     * then shows the limit info at most once per batch. An empty batch, or one with no regular
     * breakpoints, does nothing.
     */
    private void breakpointChanges(IBreakpoint[] breakpoints) {
      if (breakpoints.length == 0) {
        return;
      }
      boolean showSoftwareLimitInfo = false;
      for (IBreakpoint bp : breakpoints) {
        if (BreakpointsUtil.isRegularBreakpoint(bp)) {
          BreakpointsUtil.setBreakpointType(bp, BreakpointType.HARDWARE);
          showSoftwareLimitInfo = true;
        }
      }
      if (!showSoftwareLimitInfo) {
        return;
      }

      // Display breakpoint info dialog in a non-UI thread.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // A CoreException here, including an abort from the dialog, is only logged because it
            // is thrown on this separate thread.
            handleBreakpointsLimitInfo(true);
          } catch (CoreException e) {
            logger.log(Level.SEVERE, "Failed to dispatch info dialog.", e);
          }
        }
      }).start();
    }
  }
}
