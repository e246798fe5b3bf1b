/*
 * Builds command lines for the "hboot_image_compiler_com" executable and runs it as an external
 * process. Setters store options in fields; compile converts them into arguments, and exec runs
 * the process in the compiler directory. While it runs, exec forwards each output line to an
 * optional print service and throws HBootCompilerException on a non-zero exit. getVersion runs the
 * tool with "--version" and caches the parsed result until any file under the compiler directory
 * gets a newer modification time.
 */
package com.zalsania.netx.tools.hboot.compiler.internal;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.NetXTypeCompiler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class HBootCompiler implements IHBootCompiler {

  private static final String HBOOT_COMPILER_EXE_NAME = "hboot_image_compiler_com";

  /**
   * Marks output lines containing "Error:" or "Exception:" for error coloring; group 1 holds the
   * text after the colon, e.g. "Error: missing file" gives "missing file".
   */
  private static final Pattern ERROR_MESSAGE_PATTERN = Pattern.compile(".*(?:Error|Exception):\\s*(.*)", Pattern.MULTILINE);

  /**
   * Captures the first number with up to three dot-separated parts, e.g. "hboot compiler 1.2.3
   * (x)" gives "1.2.3" and "v2" gives "2".
   */
  private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+\\.)?(\\d+\\.)?(\\d+))", Pattern.DOTALL);

  private final File hbootCompilerExe;
  private final Path compilerPath;
  private final Path patchTablesPath;

  private NetXTypeCompiler netXType;

  /**
   * HashMaps do not preserve insertion order, so "-A" and "-D" arguments may appear in any order,
   * and a repeated key replaces the earlier value.
   */
  private Map<String, String> /* key, value */ aliases = new HashMap<>();
  private Map<String, String> /* key, value */ defines = new HashMap<>();
  private Path fileToAppendPath;
  private Path patchTableXmlPath;
  private Path snipLibPath;

  private List<Path> includePaths = new ArrayList<>();
  private File inputFile;
  private File outputFile;

  /**
   * Newest modification time seen in the compiler directory when version was last parsed; a newer
   * time invalidates the cache.
   */
  private long lastHbootCompilerModification;
  private String version;

  private ICommandPrintService printService;
  private INetXConsole netXConsole;

  public HBootCompiler(Path compilerPath, Path patchTablesPath) {
    this.hbootCompilerExe = new File(compilerPath.toFile(), HBOOT_COMPILER_EXE_NAME);
    this.compilerPath = compilerPath;
    this.patchTablesPath = patchTablesPath;
  }

  @Override
  public void setNetXConsole(INetXConsole console) {
    this.netXConsole = console;
  }

  @Override
  public void setNetXType(NetXTypeCompiler netXType) {
    this.netXType = netXType;
    // netXType must be non-null; for example NETX90 resolves to
    // "<patchTables>/hboot_netx90_patch_table.xml".
    this.patchTableXmlPath = patchTablesPath.resolve(netXType.getPatchTableFileName());
  }

  @Override
  public void setFileToAppendPath(Path fileToAppendPath) {
    this.fileToAppendPath = fileToAppendPath;
  }

  @Override
  public void setPatchTableXmlPath(Path patchTableXmlPath) {
    this.patchTableXmlPath = patchTableXmlPath;
  }

  @Override
  public void setSnipLibPath(Path snipLibPath) {
    this.snipLibPath = snipLibPath;
  }

  @Override
  public void setAlias(String key, String value) {
    aliases.put(key, value);
  }

  @Override
  public void setDefine(String key, String value) {
    defines.put(key, value);
  }

  @Override
  public void addIncludePath(Path includePath) {
    includePaths.add(includePath);
  }

  @Override
  public void setInputFile(File inputFile) {
    this.inputFile = inputFile;
  }

  @Override
  public void setOutputFile(File outputFile) {
    this.outputFile = outputFile;
  }

  @Override
  public void compile() throws IOException, HBootCompilerException {
    // Only netXType is checked; inputFile and outputFile are also dereferenced below and must be
    // set.
    if (netXType == null) {
      throw new IllegalStateException("netXType not set");
    }
    List<String> cmdLine = new ArrayList<>();
    cmdLine.add(hbootCompilerExe.getAbsolutePath());
    // Uses the enum constant name, e.g. "--netx-type=NETX90".
    cmdLine.add("--netx-type=" + netXType.name());
    for (Map.Entry<String, String> entry : aliases.entrySet()) {
      cmdLine.add("-A" + entry.getKey() + "=" + entry.getValue());
    }
    for (Map.Entry<String, String> entry : defines.entrySet()) {
      cmdLine.add("-D" + entry.getKey() + "=" + entry.getValue());
    }
    for (Path include : includePaths) {
      cmdLine.add("--include=" + include.toAbsolutePath().toString());
    }
    if (fileToAppendPath != null) {
      cmdLine.add("--append-file=" + fileToAppendPath.toAbsolutePath().toString());
    }
    // Always passed; the value comes from setNetXType or a later setPatchTableXmlPath.
    cmdLine.add("--patch-table=" + patchTableXmlPath.toAbsolutePath().toString());
    if (snipLibPath != null) {
      cmdLine.add("--sniplib=" + snipLibPath.toAbsolutePath().toString());
    }
    // Input and output files are the last two positional arguments, in that order.
    cmdLine.add(inputFile.getAbsolutePath());
    cmdLine.add(outputFile.getAbsolutePath());
    exec(cmdLine);
  }

  @Override
  public String getVersion() throws IOException, HBootCompilerException {
    // Walks the whole compiler directory on every call, so any touched file there triggers a fresh
    // "--version" run.
    long newestHbootCompilerModification = findNewestModificationTime(compilerPath.toFile());
    if (version == null || lastHbootCompilerModification < newestHbootCompilerModification) {
      List<String> cmdLine = new ArrayList<>();
      cmdLine.add(hbootCompilerExe.getAbsolutePath());
      cmdLine.add("--version");
      final String versionOutput = exec(cmdLine);
      Matcher matcher = VERSION_PATTERN.matcher(versionOutput);
      // If the output contains no digits, version stays null and the next call runs the tool
      // again.
      this.version = matcher.find() ? matcher.group(1) : null;
      lastHbootCompilerModification = newestHbootCompilerModification;
    }
    return version;
  }

  public void setCommandPrintService(ICommandPrintService printService) {
    this.printService = printService;
  }

  public Pattern[] getErrorColorPattern() {
    return new Pattern[] { ERROR_MESSAGE_PATTERN };
  }

  public Pattern[] getInfoColorPattern() {
    // Compiled on every call; highlights lines that mention "hboot_image_compiler_com.exe".
    return new Pattern[] { Pattern.compile("(.*" + HBOOT_COMPILER_EXE_NAME + "\\.exe.*)", Pattern.MULTILINE) };
  }

  private String exec(List<String> command) throws IOException, HBootCompilerException {
    final ProcessRunner processRunner = new ProcessRunner(command);
    processRunner.setConsole(netXConsole);
    // Interleaves stderr with stdout, so getOutput returns both and the exception receives the
    // full output.
    processRunner.setCombinedOutput(true);
    // Runs in the compiler directory; compile passes every path argument as absolute, so those
    // paths do not depend on this working directory.
    processRunner.getProcessBuilder().directory(compilerPath.toFile());
    processRunner.setOutputLineCallback(line -> {
      if (printService != null) {
        printService.onOutputLine(line);
      }
    });
    if (printService != null) {
      printService.onCommand(command, getClass());
    }
    // Goes through HBootPlugin.log at ERROR severity, so the plugin must be started.
    HBootPlugin.log(String.format("Executing:%n%s", ExecUtil.formatCmdLine(command)));
    processRunner.run();
    // Any non-zero exit becomes an exception carrying the formatted command, the exit code and the
    // combined output.
    if (processRunner.getExitValue() != 0) {
      throw new HBootCompilerException(ExecUtil.formatCmdLine(command), processRunner.getExitValue(), processRunner.getOutput());
    }
    return processRunner.getOutput();
  }

  private long findNewestModificationTime(File file) throws IOException {
    // A null directory counts as time 0; a missing directory makes Files.walk throw an
    // IOException.
    if (file == null) {
      return 0;
    }
    try (Stream<Path> paths = Files.walk(file.toPath())) {
      // The walk includes the start directory itself, so max finds a value whenever the walk
      // succeeds; orElse(0) only covers an empty stream.
      return paths.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
    }
  }

}
