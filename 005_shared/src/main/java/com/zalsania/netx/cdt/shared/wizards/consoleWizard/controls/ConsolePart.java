/*
 * Builds a tab folder with a "Messages" tab, a "Console" tab, or both, as the wizard chooses, and
 * receives text for them through the print service interfaces. Command lines and tool output go to
 * the console tab, where they are timestamped and coloured by ConsoleFormatter. Messages go to the
 * messages tab, where MessagesFormatter turns inline tags into coloured text. Commands that pass
 * the wizard's filter are recorded so that a right-click menu can export them as a batch script
 * that changes into each tool's directory. Maximizing the tab folder moves it into a
 * ConsoleDialog; whether that dialog was open is saved on dispose and used to reopen it the next
 * time the shell is shown.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls;

import com.zalsania.netx.cdt.shared.SharedPlugin;
import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ConsolePart extends Composite implements ICommandPrintService, IMessagePrintService {

	private static final String CONSOLE_DETACHED = "CONSOLE_DETACHED";
	/**
	 * Produces the "HH:mm:ss" prefix that ConsoleFormatter's patterns expect before each console
	 * line.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final Image EXPORT_IMAGE = SharedPlugin.getImage("icons/export.png");
	private static final Image CLEAR_IMAGE = SharedPlugin.getImage("icons/clear.png");
	/**
	 * Package-visible so that both formatters use the same colours.
	 */
	static final Color INFO_COLOR = SharedPlugin.getColor(new RGB(91, 155, 213));
	static final Color OK_COLOR = SharedPlugin.getColor(new RGB(0, 176, 80));
	static final Color ERROR_COLOR = SharedPlugin.getColor(new RGB(243, 113, 97));

	private static final int TAB_HEIGHT = DPIUtil.scale(23);

	private final IDialogSettings dialogSettings;
	private final List<ConsoleCommand> commands = new ArrayList<>();
	private final IConsoleWizard wizard;
	private final CTabFolder tabFolder;
	private final StyledText messages;
	private final StyledText console;
	private final ConsoleFormatter formatter;
	private ConsoleDialog consoleDialog;
	private Runnable onDialogClosing;

	public ConsolePart(Composite parent, int style, IDialogSettings dialogSettings, IConsoleWizard wizard, Runnable onDialogClosing) {
		super(parent, style);
		setLayout(GridLayoutFactory.fillDefaults().create());

		this.dialogSettings = dialogSettings;
		this.wizard = wizard;
		this.onDialogClosing = onDialogClosing;

		// Records on dispose whether the console dialog was open; isConsoleDetached reads this
		// back on the next construction.
		addDisposeListener(e -> this.saveConsoleDetached());

		tabFolder = new CTabFolder(this, SWT.BORDER);
		tabFolder.setMaximizeVisible(true);
		tabFolder.setTabHeight(TAB_HEIGHT);
		tabFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// The maximize button does not maximize in place; instead it detaches the tabs into the
		// dialog.
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void maximize(CTabFolderEvent event) {
				openConsoleDialog();
			}
		});

		CTabItem selectedTab = null;
		if (this.wizard.isMessagesViewVisible()) {
			messages = new StyledText(tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			messages.setEditable(false);
			messages.setAlwaysShowScrollBars(false);
			messages.setMenu(new Menu(messages));
			// The menu is emptied and refilled on every right-click so that item enablement
			// matches the current selection, text and recorded commands.
			messages.addMenuDetectListener(event -> {
				if (messages.getMenu() == null) return;
				for(MenuItem menuItem : messages.getMenu().getItems()) {
					menuItem.dispose();
				}
				fillMenu(messages);
			});
			CTabItem messagesTab = new CTabItem(tabFolder, SWT.NONE);
			messagesTab.setText("Messages");
			messagesTab.setControl(messages);
			selectedTab = messagesTab;
			// The formatter registers its own listeners on the widget, so no reference to it is
			// kept.
			new MessagesFormatter(messages);
		} else {
			messages = null;
		}

		if (this.wizard.isConsoleViewVisible()) {
			console = new StyledText(tabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			console.setEditable(false);
			console.setAlwaysShowScrollBars(false);
			console.setMenu(new Menu(console));
			console.addMenuDetectListener(event -> {
				if (console.getMenu() == null) return;
				for(MenuItem menuItem : console.getMenu().getItems()) {
					menuItem.dispose();
				}
				fillMenu(console);
			});
			CTabItem consoleTab = new CTabItem(tabFolder, SWT.NONE);
			consoleTab.setText("Console");
			consoleTab.setControl(console);
			// The messages tab is selected when both tabs exist; the console tab is selected only
			// when messages are hidden.
			if (selectedTab == null) {
				selectedTab = consoleTab;
			}
			formatter = new ConsoleFormatter(console, this.wizard.getPrintClients());
		} else {
			// Both stay null when the console is hidden; printLine ignores a null widget, so
			// console output is then dropped.
			console = null;
			formatter = null;
		}

		if (selectedTab != null) {
			tabFolder.setSelection(selectedTab);
		}

		// Opening is deferred to the shell's Show event; the listener stays registered, and each
		// Show reuses the same dialog instance.
		if (isConsoleDetached()) {
			getShell().addListener(SWT.Show, (Event e) -> {
				openConsoleDialog();
			});
		}
	}

	public ConsoleFormatter getFormatter() {
		return formatter;
	}

	private void openConsoleDialog() {
		if (consoleDialog == null) {
			// Created once and reused; after the tab folder has been put back, the caller's
			// callback runs and this part lays itself out again so the tabs fill it.
			consoleDialog = new ConsoleDialog(this, tabFolder, () -> {
				onDialogClosing.run();
				layout();
			}) ;
		}
		consoleDialog.open();
	}

	private boolean isConsoleDetached() {
		return dialogSettings.getBoolean(CONSOLE_DETACHED);
	}

	private void saveConsoleDetached() {
		// JFace sets the dialog's shell to null once it is closed, so true means the dialog was
		// still open when this part was disposed.
		dialogSettings.put(CONSOLE_DETACHED, consoleDialog != null && consoleDialog.getShell() != null);
	}

	private void fillMenu(StyledText widget) {
		if (widget == console && wizard.isScriptExportMenuEnabled()) {

			MenuItem exportScriptMenuItem = new MenuItem(widget.getMenu(), SWT.NONE);
			exportScriptMenuItem.setImage(EXPORT_IMAGE);
			exportScriptMenuItem.setText("Export Script...");
			// Disabled while no commands are recorded.
			exportScriptMenuItem.setEnabled(!commands.isEmpty());
			exportScriptMenuItem.addListener(SWT.Selection, e -> exportScript());

			new MenuItem(widget.getMenu(), SWT.SEPARATOR);
		}

		MenuItem copyMenuItem = new MenuItem(widget.getMenu(), SWT.NONE);
		copyMenuItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
		copyMenuItem.setText("Copy");
		copyMenuItem.setEnabled(widget.isTextSelected());
		copyMenuItem.addListener(SWT.Selection, e -> {
			widget.copy();
		});

		MenuItem clearMenuItem = new MenuItem(widget.getMenu(), SWT.NONE);
		clearMenuItem.setImage(CLEAR_IMAGE);
		clearMenuItem.setText("Clear");
		clearMenuItem.setEnabled(!widget.getText().isEmpty());
		clearMenuItem.addListener(SWT.Selection, e -> {
			widget.setText("");
			// Clearing the console also forgets the recorded commands, so a later export matches
			// what is shown.
			if (widget == console) {
				commands.clear();
			}
		});

		new MenuItem(widget.getMenu(), SWT.SEPARATOR);

		MenuItem selectAllMenuItem = new MenuItem(widget.getMenu(), SWT.NONE);
		selectAllMenuItem.setText("Select All");
		// Disabled when everything is already selected; an empty widget counts as fully selected,
		// with 0 of 0 characters.
		selectAllMenuItem.setEnabled(widget.getSelectionCount() != widget.getText().length());
		selectAllMenuItem.addListener(SWT.Selection, e -> widget.selectAll());
	}

	private void exportScript() {
		FileDialog saveAsDialog = new FileDialog(getShell(), SWT.SAVE);
		saveAsDialog.setFilterExtensions(new String[] { "*.bat" });
		String output = saveAsDialog.open();
		if (output == null) {
			return;
		}
		try {
			// Files.write puts the platform line separator after each line and writes UTF-8.
			Files.write(Paths.get(output), getCommands(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			SharedPlugin.log(String.format("Could not write the executed flasher commands to the output file: %s", output), ex);
			MessageDialog.openError(getShell(), "Error", String.format("Could not write the executed flasher commands to the output file: %s", output));
		}
	}

	private List<String> getCommands() {
		List<String> toolCommands = new ArrayList<>();
		Class<? extends ICommandPrintClient> lastCmdTool = null;
		for (ConsoleCommand consoleCommand : commands) {
			Class<? extends ICommandPrintClient> toolClass = consoleCommand.getToolClass();
			// Commands are grouped into runs from the same tool class: for A and B from tool X and
			// then C from tool Y, the script is pushd dirX, A, B, popd, pushd dirY, C, popd, and
			// the final popd closes the last run.
			if (! toolClass.equals(lastCmdTool)) {
				if (lastCmdTool != null) {
					toolCommands.add("popd");
				}
				String toolDirectory = wizard.getToolDirectory(toolClass);
				toolCommands.add(String.format("pushd %s", toolDirectory));
			}
			toolCommands.add(consoleCommand.getCommand());
			lastCmdTool = toolClass;
		}
		toolCommands.add("popd");
		return toolCommands;
	}

	private void printToConsole(String line) {
		printLine(console, line);
	}

	private static void printLine(StyledText text, String line) {
		if (text == null) {
			return;
		}

		// Whether to follow must be decided before appending, because the append changes the line
		// count.
		boolean shouldScroll = shouldScroll(text);
		text.append(String.format("%s: %s%n", TIME_FORMAT.format(new Date()), line));
		if (shouldScroll) {
			text.setTopIndex(text.getLineCount() - 1);
		}
	}

	private static boolean shouldScroll(StyledText text) {
		// A zero-height client area, as before the widget is laid out, always follows new output.
		if (text.getClientArea().height == 0) {
			return true;
		}
		int lineHeight = text.getLineHeight();
		// For example, a 200-pixel client area with 20-pixel lines shows 10 lines; with 25 lines a
		// top index of 15 means the last line is in view, so new output keeps scrolling, while any
		// other top index leaves the view where the user put it.
		int visibleLinesCount = (lineHeight != 0 ? text.getClientArea().height / lineHeight : 1);
		if (text.getTopIndex() == text.getLineCount() - visibleLinesCount) {
			return true;
		}
		return false;
	}

	@Override
	public void onCommand(List<String> cmdLine, Class<? extends ICommandPrintClient> toolClass) {
		String command = ExecUtil.formatCmdLine(cmdLine);
		Pattern scriptExportCommandFilter = wizard.getScriptExportCommandFilter();
		// Only commands that match the whole filter are recorded for export; every command is
		// still printed.
		if (wizard.isScriptExportMenuEnabled() && scriptExportCommandFilter.matcher(command).matches()) {
			commands.add(new ConsoleCommand(command, toolClass));
		}
		// The command is recorded immediately on the calling thread, while the append is queued
		// with asyncExec to run on the UI thread.
		getDisplay().asyncExec(() -> printToConsole(command));
	}

	@Override
	public void onOutputLine(String outputLine) {
		getDisplay().asyncExec(() -> printToConsole(outputLine));
	}

	@Override
	public void printMessage(String message) {
		// Unlike the console methods this appends directly, so it has to be called on the UI
		// thread; each line gets its own timestamp.
		String[] lines = message.split(System.lineSeparator());
		for (String line : lines) {
			printLine(messages, line);
		}
	}

	/**
	 * Pairs an exported command line with the tool class that getCommands uses to look up its
	 * working directory.
	 */
	private class ConsoleCommand {

		private String command;
		private Class<? extends ICommandPrintClient> toolClass;

		public ConsoleCommand(String command, Class<? extends ICommandPrintClient> toolClass) {
			this.command = command;
			this.toolClass = toolClass;
		}

		public String getCommand() {
			return command;
		}
		public Class<? extends ICommandPrintClient> getToolClass() {
			return toolClass;
		}
	}
}
