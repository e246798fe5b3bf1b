/*
 * Mutable holder for one target's debug launch configuration: launch mode, executable choice,
 * image loading, symbol-based options, extra run commands, resume, live expressions, GDB server
 * choice with per-backend nested settings, and a remote endpoint. It has no logic of its own;
 * DebugSettingsPrefStore fills it in load() and getDefault() and reads every property back in
 * save(). Each boolean flag and its matching symbol or command string are separate properties, so
 * a string is kept while its flag is off.
 */
package com.zalsania.netx.cdt.debug.core.settings;

import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;

import org.eclipse.core.runtime.IPath;

public class DebugSettings {
	/**
	 * The pref store writes this with toString(), which is the constant name here, and reads it
	 * with valueOf, so renaming a constant makes stored values throw IllegalArgumentException on
	 * load.
	 */
	public static enum Mode {
		RUN,
		ATTACH
	}
	
	/**
	 * Persisted by name() rather than by display text, so labels can change freely but renaming a
	 * constant breaks reading stored values.
	 */
	public static enum GdbBackend {
		OpenOCD("OpenOCD (Default)"),
		JLink("J-Link GDB Server");

		/**
		 * Label text only; the pref store never writes it.
		 */
		private String name;
		
		private GdbBackend(String name) {
			this.name = name;
		}
		
		public String getDisplayName() {
			return name;
		}
	}

	/**
	 * May be null: the pref store returns null when the stored string is empty, and writes the
	 * default string when saving null.
	 */
	private Mode mode;
	private boolean autoFlasherEnable;
	/**
	 * When defaultExecutable is true this must equal the target's current debug executable path,
	 * or save() fails its assertion.
	 */
	private IPath executable;
	/**
	 * True means no path is stored and the target's own debug executable is followed even if it
	 * later changes.
	 */
	private boolean defaultExecutable;
	private boolean loadImage;
	private boolean vectorTableOffsetAtEnable;
	private String vectorTableOffsetAtSymbol;
	private boolean breakpointAtEnable;
	private String breakpointAtSymbol;
	private boolean runCommandsEnable;
	private String runCommands;
	private boolean resumeEnable;
	private boolean startGdbServer;
	/**
	 * Null under the same rules as mode.
	 */
	private GdbBackend gdbBackend;
	/**
	 * Starts non-null so a fresh object can be filled or saved directly; a setter can still
	 * replace it, and save() hands whatever is held to the nested store.
	 */
	private OpenOcdDebuggerSettings openOcdSettings = new OpenOcdDebuggerSettings();
	private JLinkDebuggerSettings jlinkSettings = new JLinkDebuggerSettings();
	private String remoteTargetAddress;
	/**
	 * Zero until set; the pref store reads it as an integer preference.
	 */
	private int remoteTargetPort;
	private boolean enableLiveExpressions;
	
	public Mode getMode() {
		return mode;
	}
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	public boolean getAutoFlasherEnable() {
		return autoFlasherEnable;
	}
	public void setAutoFlasherEnable(boolean autoFlasherEnable) {
		this.autoFlasherEnable = autoFlasherEnable;
	}
	public IPath getExecutable() {
		return executable;
	}
	/**
	 * Change together with setDefaultExecutable: a new path with the default flag still true makes
	 * save() fail.
	 */
	public void setExecutable(IPath executable) {
		this.executable = executable;
	}
	public boolean isDefaultExecutable() {
		return defaultExecutable;
	}
	public void setDefaultExecutable(boolean defaultExecutable) {
		this.defaultExecutable = defaultExecutable;
	}
	public boolean getLoadImage() {
		return loadImage;
	}
	public void setLoadImage(boolean loadImage) {
		this.loadImage = loadImage;
	}
	public boolean getVectorTableOffsetAtEnable() {
		return vectorTableOffsetAtEnable;
	}
	public void setVectorTableOffsetAtEnable(boolean vectorTableOffsetAtEnable) {
		this.vectorTableOffsetAtEnable = vectorTableOffsetAtEnable;
	}
	public String getVectorTableOffsetAtSymbol() {
		return vectorTableOffsetAtSymbol;
	}
	public void setVectorTableOffsetAtSymbol(String vectorTableOffsetAtSymbol) {
		this.vectorTableOffsetAtSymbol = vectorTableOffsetAtSymbol;
	}
	public boolean getRunCommandsEnable() {
		return runCommandsEnable;
	}
	public void setRunCommandsEnable(boolean runCommandsEnable) {
		this.runCommandsEnable = runCommandsEnable;
	}
	public String getRunCommands() {
		return runCommands;
	}
	public void setRunCommands(String runCommands) {
		this.runCommands = runCommands;
	}
	public boolean getBreakpointAtEnable() {
		return breakpointAtEnable;
	}
	public void setBreakpointAtEnable(boolean breakpointAtEnable) {
		this.breakpointAtEnable = breakpointAtEnable;
	}
	public String getBreakpointAtSymbol() {
		return breakpointAtSymbol;
	}
	public void setBreakpointAtSymbol(String breakpointAtSymbol) {
		this.breakpointAtSymbol = breakpointAtSymbol;
	}
	public boolean getResumeEnable() {
		return resumeEnable;
	}
	public void setResumeEnable(boolean resumeEnable) {
		this.resumeEnable = resumeEnable;
	}
	public boolean getStartGdbServer() {
		return startGdbServer;
	}
	public void setStartGdbServer(boolean startGdbServer) {
		this.startGdbServer = startGdbServer;
	}
	public GdbBackend getGdbBackend() {
		return gdbBackend;
	}
	public void setGdbBackend(GdbBackend gdbBackend) {
		this.gdbBackend = gdbBackend;
	}
	public OpenOcdDebuggerSettings getOpenOcdSettings() {
		return openOcdSettings;
	}
	public void setOpenOcdSettings(OpenOcdDebuggerSettings openOcdSettings) {
		this.openOcdSettings = openOcdSettings;
	}
	public JLinkDebuggerSettings getJlinkSettings() {
		return jlinkSettings;
	}
	public void setJlinkSettings(JLinkDebuggerSettings jlinkSettings) {
		this.jlinkSettings = jlinkSettings;
	}
	public String getRemoteTargetAddress() {
		return remoteTargetAddress;
	}
	public void setRemoteTargetAddress(String remoteTargetAddress) {
		this.remoteTargetAddress = remoteTargetAddress;
	}
	public int getRemoteTargetPort() {
		return remoteTargetPort;
	}
	public void setRemoteTargetPort(int remoteTargetPort) {
		this.remoteTargetPort = remoteTargetPort;
	}
	public boolean getEnableLiveExpressions() {
		return enableLiveExpressions;
	}
	public void setEnableLiveExpressions(boolean enableLiveExpressions) {
		this.enableLiveExpressions = enableLiveExpressions;
	}
}
