/*
 * Decides which flash operations are active by running each operation's condition through an
 * external Lua script. The currently selected condition values are passed as name=value arguments,
 * and exit code 0 marks the operation active. evaluate fills an ordered activity map that
 * getActiveFlashOperations reads later. As an ICommandPrintClient, it forwards the command and its
 * output lines to an attached print service and marks the Lua command line for info coloring.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.wfp.FlashOperationCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WfpConditionsEvaluator implements ICommandPrintClient {
	private static final String LUA_EXE = "lua5.4";
	private static final String LUA_EVAL_SCRIPT = "/resources/eval_wfp_conditions.lua";
	private static final Pattern EVALUATOR_COMMAND_LINE_PATTERN =
			Pattern.compile("(.*lua5\\.4 .*eval_wfp_conditions\\.lua.*)", Pattern.MULTILINE);
	/**
	 * A LinkedHashMap keeps the input order, so getActiveFlashOperations returns operations in
	 * that order; the map is cleared at the start of each evaluate.
	 */
	private final Map<WfpBaseFlashOperation, Boolean> flashOperationActivityList = new LinkedHashMap<>();
	private List<FlashOperationCondition> conditions;
	private List<WfpBaseFlashOperation> flashOperations;
	private ICommandPrintService printService;

	@Override
	public void setCommandPrintService(final ICommandPrintService printService) {
		this.printService = printService;
	}

	@Override
	public Pattern[] getErrorColorPattern() {
		return new Pattern[] { };
	}

	@Override
	public Pattern[] getInfoColorPattern() {
		return new Pattern[] { EVALUATOR_COMMAND_LINE_PATTERN };
	}

	public void evaluate(final List<FlashOperationCondition> conditions, final List<WfpBaseFlashOperation> flashOperations,
			IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		this.conditions = conditions;
		this.flashOperations = flashOperations;
		this.flashOperationActivityList.clear();

		monitor.beginTask("Evaluating LUA conditions...", this.flashOperations.size());

		for (WfpBaseFlashOperation operation : this.flashOperations) {
			// An operation with a null or empty condition is always active and starts no process.
			if (operation.getCondition() != null && !operation.getCondition().isEmpty()) {
				flashOperationActivityList.put(operation, eval(operation));
			} else {
				flashOperationActivityList.put(operation, true);
			}

			monitor.worked(1);
		}

		// The lists are held only while evaluating, so getConditionValues works only inside
		// evaluate.
		this.conditions = null;
		this.flashOperations = null;

		monitor.done();
	}

	public List<WfpBaseFlashOperation> getActiveFlashOperations() {
		List<WfpBaseFlashOperation> result = new ArrayList<>();
		for (Map.Entry<WfpBaseFlashOperation, Boolean> entry : flashOperationActivityList.entrySet()) {
			if (entry.getValue()) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	private boolean eval(final WfpBaseFlashOperation operation) {
		final FlashPlugin flashPlugin = FlashPlugin.getDefault();
		final File flasherHomeDir = flashPlugin.getFlasherHomeDir();
		final File luaExe = new File(flasherHomeDir, LUA_EXE);
		final List<String> cmd = new ArrayList<>();
		cmd.add(luaExe.getAbsolutePath());
		cmd.add(flashPlugin.getFile(LUA_EVAL_SCRIPT).getAbsolutePath());
		// Double quotes become single quotes, and the expression is wrapped in parentheses and
		// quotes; for example, a == "x" becomes "(a == 'x')".
		cmd.add("\"(" + operation.getCondition().replace('"', '\'') + ")\"");
		cmd.addAll(getConditionValues());

		ProcessRunner processRunner = new ProcessRunner(cmd);
		// The process runs with the flasher home directory as its working directory.
		processRunner.getProcessBuilder().directory(flasherHomeDir);
		processRunner.setOutputLineCallback(line -> {
			if (printService != null) {
				printService.onOutputLine(line);
			}
		});
		FlashPlugin.log(String.format("Executing eval_wfp_conditions.lua:%n%s", ExecUtil.formatCmdLine(cmd)));

		try {
			if (printService != null) {
				printService.onCommand(cmd, getClass());
			}
			processRunner.run();
			// Any non-zero exit code, or an IOException, makes the operation inactive.
			if (processRunner.getExitValue() == 0) {
				return true;
			}
		} catch (IOException ex) {
			FlashPlugin.log("Error: Failed to evaluate WFP Condition.", ex);
		}

		return false;
	}

	private List<String> getConditionValues() {
		final List<String> result = new ArrayList<>();
		for (FlashOperationCondition con : conditions) {
			// For example, a condition shown as "board" with the selected value "1" gives the
			// argument board=1.
			result.add(String.format("%s=%s", con.getSelectedCondition().getDisplayName(), con.getSelectedValue().getValue()));
		}
		return result;
	}
}
