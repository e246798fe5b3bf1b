/*
 * Runs the external tag tool batch script as a child process to list, edit or update the tags of a
 * firmware binary. The constructor resolves the tool home directory once from the plugin's
 * provider. Each execute method builds a command line of the script, a subcommand and file paths,
 * sets PATH_NXOEDITOR to that home directory, and runs it through ProcessRunner. The console given
 * to setNetXConsole is attached to every run started after that call, and a nonzero exit value
 * becomes a RuntimeException.
 */
package com.zalsania.netx.tools.taglist.wrapper;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.tools.taglist.ITagToolProvider;
import com.zalsania.netx.tools.taglist.TagListPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Path;

/**
 * Klasse zum Zugriff auf den nxoEditor / TagTool.
 * 
 */
public final class TagToolWrapper implements INetXConsoleClient {

    private static final Logger logger = Logger.getLogger(TagToolWrapper.class.getName());

    public static final String EDITOR_ENV_VAR = "PATH_NXOEDITOR";

    private final String tagtoolExecutable;

    private String tagtoolPath;

    private INetXConsole netXConsole;

    /**
     * Fails fast with a RuntimeException when no provider is registered or its home directory does
     * not exist, so a constructed instance always holds a resolved tool path.
     */
    public TagToolWrapper() {
        ITagToolProvider tagtoolProvider = TagListPlugin.getDefault().getTagToolProvider();
        if (tagtoolProvider == null) {
            throw new RuntimeException("Tagtool missing. Tagtool provider not available.");
        }

        File tagtoolDir = tagtoolProvider.getTagToolHomeDir();
        if (!tagtoolDir.exists()) {
            throw new RuntimeException(String.format("Tagtool missing. Cannot find tagtool installation in '%s'.", tagtoolDir));
        }

        tagtoolPath = tagtoolDir.getAbsolutePath();
        // Joining with Path and toOSString yields platform separators, e.g. home C:\tt becomes
        // C:\tt\nxo_editor\tagtool.bat on Windows.
        tagtoolExecutable = new Path(tagtoolPath).append("nxo_editor").append("tagtool.bat").toOSString();
    }

    public String getTagtoolPath() {
        return tagtoolPath;
    }

    public void setNetXConsole(INetXConsole console) {
        this.netXConsole = console;
    }

    public List<String> executeListCommand(String binary) throws IOException {
        List<String> cmdLine = new ArrayList<>();

        cmdLine.add(tagtoolExecutable);
        cmdLine.add("list");
        cmdLine.add(binary);

        ProcessRunner processRunner = new ProcessRunner(cmdLine);
        processRunner.setConsole(netXConsole);
        // The child process learns the tool home only through this variable; each execute method
        // sets it again on its own ProcessBuilder.
        processRunner.getProcessBuilder().environment().put(EDITOR_ENV_VAR, tagtoolPath);

        logger.log(Level.INFO, String.format("Executing tag tool:%n%s", ExecUtil.formatCmdLine(cmdLine)));

        processRunner.run();

        // Output is split on LF or CRLF line ends; on failure the first line is reused as the
        // detail text of the exception.
        List<String> list = new ArrayList<String>(Arrays.asList(processRunner.getOutput().split("\r?\n")));

        int exitValue = processRunner.getExitValue();
        if (exitValue != 0) {
            throw new RuntimeException(
                    String.format("Tagtool couldn't read the tag list. The file you are trying to open might not be a netX firmware file.\n\n%s",
                            list.get(0) != null ? list.get(0) : ""));
        }

        // On success an empty line is appended, so the returned list always ends with an empty
        // string after the tool output.
        list.add("");

        return list;
    }

    /**
     * @param inBinary
     * @param outBinary
     * @param diff
     * @throws IOException if any filesystem error occurs during execution of the sub process
     */
    public void executeEditCommand(final String inBinary, String outBinary, final String diff) throws IOException {
        // The diff text goes to a temporary file because it reaches the tool as a path argument,
        // passed below in canonical form.
        final File diffFile = File.createTempFile("tagtool_temp", ".diff");
        try (FileWriter writer = new FileWriter(diffFile)) {
            writer.write(diff);
        }

        List<String> cmdLine = new ArrayList<String>();
        cmdLine.add(tagtoolExecutable);
        cmdLine.add("edit");
        cmdLine.add(inBinary);
        cmdLine.add(diffFile.getCanonicalPath());
        cmdLine.add(outBinary);

        logger.log(Level.INFO, String.format("Executing tag tool:%n%s", ExecUtil.formatCmdLine(cmdLine)));

        ProcessRunner processRunner = new ProcessRunner(cmdLine);
        processRunner.setConsole(netXConsole);
        processRunner.getProcessBuilder().environment().put(EDITOR_ENV_VAR, tagtoolPath);

        processRunner.run();

        int exitValue = processRunner.getExitValue();
        if (exitValue != 0) {
            throw new RuntimeException("Tagtool couldn't write the tag list");
        }

        // Reached only after a zero exit value; a failing run throws before this line and leaves
        // the file in place.
        diffFile.delete();
    }

    /**
     * @param imageInput
     * @param extensionImageInput
     * @param imageOutput
     * @param extensionImageOutput
     * @throws IOException if any filesystem error occurs during execution of the sub process
     */
    public void executeUpdateFwCommand(final String imageInput, final String extensionImageInput, final String imageOutput,
            final String extensionImageOutput) throws IOException {

        List<String> cmdLine = new ArrayList<String>();
        cmdLine.add(tagtoolExecutable);

        // The argument order is base image, extension image, then the output path for each of them
        // in the same order.
        cmdLine.add("upd_extfw");
        cmdLine.add(imageInput);
        cmdLine.add(extensionImageInput);
        cmdLine.add(imageOutput);
        cmdLine.add(extensionImageOutput);

        logger.log(Level.INFO, String.format("Executing tag tool:%n%s", ExecUtil.formatCmdLine(cmdLine)));

        ProcessRunner processRunner = new ProcessRunner(cmdLine);
        processRunner.setConsole(netXConsole);
        processRunner.getProcessBuilder().environment().put(EDITOR_ENV_VAR, tagtoolPath);

        processRunner.run();

        int exitValue = processRunner.getExitValue();
        if (exitValue != 0) {
            throw new RuntimeException("Tagtool couldn't write the tag list");
        }
    }
}
