package com.zalsania.netx.cdt.shared.exec;

import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

/**
 * This class contains util methods used during command execution.
 */
public class ExecUtil {

	/**
	 * Format command line string using create quoted command string according to the given command list.
	 * If the passed string list is null or empty an IllegalArgumentException is thrown.
	 * 
	 * @param command  The command to execute
	 * @return the command string created
	 */
	public static String formatCmdLine(List<String> command) {
		return formatCmdLine(command, true);
	}
	
	/**
	 * Format command line string using create quoting mechanism enabled/disabled command string according to the given command list.
	 * If the passed string list is null or empty an IllegalArgumentException is thrown.
	 * 
	 * @param command  The command to execute
	 * @param handleQuoting set to true if special characters within the command should by escaped (if required) by surrounding with quotes
	 * @return the command string created
	 */
	public static String formatCmdLine(List<String> command, boolean handleQuoting) {
		// The first element is the executable, so at least one element is required.
		if (command == null || command.isEmpty()) {
			throw new IllegalArgumentException("command is null or empty");
		}

		String executable = command.get(0);
		CommandLine cmdLine = new CommandLine(executable);

		for (int i = 1; i < command.size(); i++) {
			// With quoting on, arguments holding spaces are wrapped in quotes, e.g. a b becomes "a
			// b".
			cmdLine.addArgument(command.get(i), handleQuoting);
		}

		return formatCmdLine(cmdLine);
	}

	/**
	 * Format command line string using create quoting mechanism enabled command string according to the given command line object.
	 * 
	 * @param cmdLine  The command line to format.
	 * @return the command string created. 
	 */
	public static String formatCmdLine(CommandLine cmdLine) {
		// Only the executable is quoted here; the arguments already carry the quoting chosen when
		// they were added.
		String quotedExecutable = StringUtils.quoteArgument(cmdLine.getExecutable());
		String quotedArguments = String.join(" ", cmdLine.getArguments());

		// With no arguments the result ends with a trailing space, e.g. "tool ".
		return quotedExecutable + " " + quotedArguments;
	}	
	
}
