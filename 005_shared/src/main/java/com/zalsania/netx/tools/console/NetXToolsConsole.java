package com.zalsania.netx.tools.console;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.exec.CommandLine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * The console of the Console view in which the tools show the command lines they run and their
 * output: the command line in blue, standard output in the default colour, errors in red.
 */
public class NetXToolsConsole extends IOConsole implements INetXConsole {

	public static final String NAME = "netX Tools";

	private final IOConsoleOutputStream cmdStream;
	private final IOConsoleOutputStream outStream;
	private final IOConsoleOutputStream errStream;

	public NetXToolsConsole() {
		super(NAME, null);
		// All three streams feed the same console, so their text appears in the order it was
		// written.
		cmdStream = newOutputStream();
		outStream = newOutputStream();
		errStream = newOutputStream();
		Display display = Display.getDefault();
		// Colours are set on the UI thread via asyncExec, so the constructor may run on any
		// thread. Text written before this runs shows in the default colour. outStream keeps the
		// default colour.
		display.asyncExec(() -> {
			cmdStream.setColor(display.getSystemColor(SWT.COLOR_DARK_BLUE));
			errStream.setColor(display.getSystemColor(SWT.COLOR_RED));
		});
	}

	@Override
	public OutputStream getCmdStream() {
		return cmdStream;
	}

	@Override
	public OutputStream getOutStream() {
		return outStream;
	}

	@Override
	public OutputStream getErrStream() {
		return errStream;
	}

	/**
	 * No file takes the output: it goes to the out and err streams.
	 */
	@Override
	public OutputStream getFileStream() {
		return null;
	}

	@Override
	public void printStartCommand(CommandLine cmd) throws IOException {
		print(cmdStream, ExecUtil.formatCmdLine(cmd));
	}

	@Override
	public void printFinishedCommand() throws IOException {
		print(cmdStream, "Finished");
	}

	@Override
	public void printFailedCommand() throws IOException {
		print(errStream, "Failed");
	}

	@Override
	public void printCancelledCommand() throws IOException {
		print(errStream, "Cancelled");
	}

	@Override
	public void showOnFail() {
		// Brings the Console view forward; called only on failure.
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(this);
	}

	private static void print(IOConsoleOutputStream stream, String line) throws IOException {
		// Each message gets the platform line separator and is encoded as UTF-8. The console must
		// decode with the same charset for non-ASCII text.
		stream.write((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
		// Flushed so the line appears at once rather than when the buffer fills.
		stream.flush();
	}
}
