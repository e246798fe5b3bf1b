/*
 * Runs the message filter end to end against real tools. A J-Link GDB server starts on a free
 * port, and a first batch GDB loads the program through it. GdbMessageFilterService then connects
 * to that server, and a second GDB reads and writes a variable through the filter's front-end
 * port. The test needs the buildtools.home system property and gdb-multiarch on the path, and the
 * server is told to pick its probe over USB. Plugins start once per class, and each test's filter
 * and server are stopped afterwards.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.GdbMessageFilterService;
import com.zalsania.netx.cdt.shared.PluginTestSupport;

/**
 * Live Expressions: the second GDB reads the program's variables through the message filter, the
 * RSP proxy in front of the GDB server that the debug session already uses.
 */
class GdbMessageFilterServiceTest {

	/**
	 * new File throws NullPointerException during class setup if buildtools.home is not set.
	 */
	private static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	private static final File ELF = new File("src/test/resources/app.elf");

	private Process server;

	@BeforeAll
	static void startPlugins() throws Exception {
		// Reuses the plugin setup of TabLaunchConfigurationTest, which starts each plugin only if
		// it is not already running.
		TabLaunchConfigurationTest.startPlugins();
		// The same guard, so running several test classes in one JVM does not start the core
		// plugin twice.
		if (NetXDebugCore.getDefault() == null) {
			new NetXDebugCore().start(PluginTestSupport.context(NetXDebugCore.PLUGIN_ID));
		}
	}
	private GdbMessageFilterService filter;

	@AfterEach
	void stop() {
		// Shuts the filter down first, then kills the server; either may be null if the test
		// failed before creating it.
		if (filter != null) {
			filter.shutdown(new ImmediateRequestMonitor());
		}
		if (server != null) {
			server.destroyForcibly();
		}
	}

	private static String gdb(int port, String... commands) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of("gdb-multiarch", "-nx", "-batch", "-ex", "target extended-remote 127.0.0.1:" + port));
		for (String c : commands) {
			cmd.add("-ex");
			cmd.add(c);
		}
		cmd.add(ELF.getAbsolutePath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "GDB ended");
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void secondGdbReadsAndWritesAVariableThroughTheFilter() throws Exception {
		int port;
		// Binds port 0 to get a free port, then closes the socket so the server can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder(new File(BUILDTOOLS, "JLinkTools/JLinkGDBServerCL").getPath(), "-select", "USB", "-device",
				"netX90_App", "-if", "JTAG", "-speed", "auto", "-port", String.valueOf(port), "-nogui").start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		// The loop starts with an empty line, so the first readLine comes after the first check. A
		// null line means the server exited before it printed its ready message.
		for (String line = ""; !line.contains("Waiting for GDB connection"); line = out.readLine()) {
			assertTrue(line != null, "the GDB server is ready");
		}
		// the debug session's GDB loads the program
		assertTrue(gdb(port, "load").contains("Start address 0x00100000"));

		filter = new GdbMessageFilterService(DsfSession.startSession(new DefaultDsfExecutor("test"), "test"));
		filter.setGdbBackendAddr("127.0.0.1", port);
		AtomicBoolean ready = new AtomicBoolean();
		// ready is asserted as soon as connect returns, so the callback must already have run by
		// then.
		filter.connect(ready::set);
		assertTrue(ready.get());

		// print numbers its results: $1 is the value before the write, $2 the assignment, and $3
		// the value read again, which must be 7.
		String read = gdb(filter.getGdbFrontendPort(), "print counter", "print counter = 7", "print counter");
		assertTrue(read.contains("$1 = 42") && read.contains("$3 = 7"), read);
	}
}
