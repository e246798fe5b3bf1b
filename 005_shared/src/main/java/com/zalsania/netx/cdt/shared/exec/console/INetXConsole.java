/*
 * Declares an Eclipse console that exposes separate streams for command text, standard output,
 * error output and file output. It also has hooks to announce an Apache Commons Exec command's
 * start, finish, failure or cancellation, and to reveal itself on failure.
 */
package com.zalsania.netx.cdt.shared.exec.console;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.exec.CommandLine;
import org.eclipse.ui.console.IConsole;

public interface INetXConsole extends IConsole {

	public OutputStream getCmdStream();

	public OutputStream getOutStream();

	public OutputStream getErrStream();

	public OutputStream getFileStream();

	public void printStartCommand(CommandLine cmd) throws IOException;

	public void printFinishedCommand() throws IOException;

	public void printFailedCommand() throws IOException;

	public void printCancelledCommand() throws IOException;

	public void showOnFail();
}
