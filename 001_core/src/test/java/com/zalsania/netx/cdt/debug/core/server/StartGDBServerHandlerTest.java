/*
 * Starts real OpenOCD processes through StartGDBServerHandler. It checks that the server answers
 * GDB, that the next start kills the previous server, and that a failed start reports OpenOCD's
 * error line. Each handler gets an OpenOCD-backend configuration with the given arguments and a
 * tools manager proxy built on the OpenOCD binary. startProcess is overridden to record every
 * process, so stop can terminate them.
 */
package com.zalsania.netx.cdt.debug.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.tools.INetXToolsManager;

/**
 * The GDB server start of a netX launch, against the OpenOCD stand-in.
 */
class StartGDBServerHandlerTest {

	private static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	private static final File OPENOCD = new File(BUILDTOOLS, "openocd/0.12.0/bin/openocd");
	private static final File CONFIG = new File(BUILDTOOLS, "openocd/config");

	/**
	 * Every process the handlers started in this test, in start order; the first test reads the
	 * first one's process id.
	 */
	private final List<IProcess> started = new ArrayList<>();

	private final ILaunch launch = PluginTestSupport.proxy(ILaunch.class, null);

	@BeforeAll
	static void startDebugPlugin() {
		// Creates the default DebugPlugin only once, even when other test classes run in the same
		// JVM.
		if (DebugPlugin.getDefault() == null) {
			new DebugPlugin(); // the default instance: process events and stream monitors, no workspace
		}
	}

	@AfterEach
	void stop() throws Exception {
		for (IProcess p : started) {
			p.terminate();
		}
	}

	private StartGDBServerHandler handler(List<String> args) {
		GDBServerConfig config = new GDBServerConfig();
		config.setGdbBackend(DebugSettings.GdbBackend.OpenOCD);
		config.setOpenOcdArgs(args);
		INetXToolsManager tools = PluginTestSupport.proxy(INetXToolsManager.class, OPENOCD);
		return new StartGDBServerHandler(tools, launch, config) {
			@Override
			protected IProcess startProcess(String cmd, List<String> a) throws CoreException {
				// Records the process only after super has started it; a failed start records
				// nothing.
				IProcess p = super.startProcess(cmd, a);
				started.add(p);
				return p;
			}
		};
	}

	/**
	 * RUN mode with the onboard interface; only the port and the board file vary.
	 */
	private static List<String> args(int port, String board) {
		return List.of("-s", CONFIG.getAbsolutePath(), "-c", "gdb_port " + port, "-c", "set MODE RUN", "-f",
				"interface/nxhx90_onboard.cfg", "-f", board);
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void startsOpenOcdThatServesGdbAndKillsItOnTheNextStart() throws Exception {
		int port = freePort();
		// A null progress monitor; the call must return only once the server is running.
		handler(args(port, "board/nxhx90-jtag_com.cfg")).startServer(null);
		try (Socket gdb = new Socket("127.0.0.1", port)) {
			OutputStream out = gdb.getOutputStream();
			// The GDB remote protocol's "?" query, with checksum 3f, the byte value of '?'; a '+'
			// at the start of the reply is the server's acknowledgement.
			out.write("$?#3f".getBytes(StandardCharsets.US_ASCII));
			InputStream in = gdb.getInputStream();
			byte[] reply = new byte[16];
			int n = in.read(reply);
			assertTrue(new String(reply, 0, n, StandardCharsets.US_ASCII).startsWith("+"));
		}
		// The process id comes from the IProcess attribute, so the test can check later whether
		// that OpenOCD is still alive.
		ProcessHandle first = ProcessHandle.of(Long.parseLong(started.get(0).getAttribute(IProcess.ATTR_PROCESS_ID))).get();

		// A different free port, so the first server's port does not matter; only the kill is
		// under test.
		handler(args(freePort(), "board/nxhx90-jtag_com.cfg")).startServer(null);
		assertTrue(!first.isAlive(), "the OpenOCD of the previous launch is killed");
	}

	@Test
	void reportsTheFailLineWhenOpenOcdEnds() throws Exception {
		// A board file that does not exist makes OpenOCD exit during startup.
		CoreException e = assertThrows(CoreException.class,
				() -> handler(args(freePort(), "board/missing.cfg")).startServer(null));
		// The message is "OpenOCD failed.", a blank line, "Reason:", then the failing line OpenOCD
		// printed.
		assertEquals("OpenOCD failed.\n\nReason:\nCan't find board/missing.cfg", e.getStatus().getMessage());
	}
}
