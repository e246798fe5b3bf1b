/*
 * Starts OpenOcdPlugin outside OSGi with the bundle's plugin.xml and a provider pointing into
 * buildtools.home, then checks the openocd.json lookups, the command line a runner builds and real
 * script runs. The plugin is started once for the whole class and every test reads that shared
 * instance. The script test runs the OpenOCD found under buildtools.home, so it needs that tree
 * with its board, interface and launch scripts.
 */
package com.zalsania.netx.tools.openocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.tools.jlink.TargetChipType;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;

/**
 * OpenOcdPlugin started as the IDE starts it, with a provider contribution naming the stand-in
 * OpenOCD of buildtools.home (as 007's OpenOcdProvider does).
 */
class OpenOcdPluginTest {

	/**
	 * JUnit gives each test a new empty directory here for the image and dump files.
	 */
	@TempDir
	Path tmp;

	static OpenOcdPlugin plugin;

	@BeforeAll
	static void start() throws Exception {
		// Registers plugin.xml first, then the provider under the point id the plugin reads, so
		// start can find it.
		PluginTestSupport.contribute(OpenOcdPlugin.PLUGIN_ID, Path.of("plugin.xml"));
		PluginTestSupport.contributeProvider(StandInOpenOcdProvider.class, OpenOcdPlugin.PLUGIN_ID + ".OpenOcdProviders");
		plugin = new OpenOcdPlugin();
		plugin.start(PluginTestSupport.context(OpenOcdPlugin.PLUGIN_ID));
	}

	@Test
	void targetsChainFromCpuToBoardToAdapter() {
		List<TargetBoard> boards = plugin.getTargetBoardsByTargetCPU(plugin.getTargetCPU("netx90_com"));
		assertEquals(List.of(plugin.getTargetBoard("nxhx90-jtag_com")), boards);
		assertEquals(TargetChipType.NETX_90, boards.get(0).getChipType());
		// Adapter ids come back in openocd.json's adapter order.
		assertEquals(List.of("nxhx90_onboard", "jlink"), plugin.getDebugAdaptersByTargetBoard(boards.get(0)).stream().map(DebugAdapter::getId).toList());
		assertTrue(plugin.getBoardConfig(boards.get(0)).isFile());
		assertTrue(plugin.getInterfaceConfig(plugin.getDebugAdapter("jlink")).isFile());
		assertEquals(List.of(), plugin.getTargetBoardsByTargetCPU(null));
	}

	@Test
	void commandLineSetsSpeedInterfaceCommandsAndScript() {
		// The script need not exist: getCommandLine only turns it into an absolute path.
		File script = new File("run.cfg");
		CommandLine cmdLine = plugin.newScriptRunner().getCommandLine(plugin.getDebugAdapter("jlink"), 1000,
				new String[] { "set ADDRESS {0x0}" }, script);
		String[] args = cmdLine.getArguments();
		// The first four arguments are the two -s search paths, skipped here; commons-exec quotes
		// arguments that contain spaces, hence the quotes around both -c values.
		assertEquals(List.of("-c", "\"set JTAG_SPEED 1000\"", "-f", plugin.getInterfaceConfig(plugin.getDebugAdapter("jlink")).getAbsolutePath(),
				"-c", "\"set ADDRESS {0x0}\"", "-f", script.getAbsolutePath()), List.of(args).subList(4, args.length));
	}

	@Test
	void scriptsVerifyAndDumpTheDeviceFlash() throws Exception {
		DebugAdapter adapter = plugin.getDebugAdapter("nxhx90_onboard");
		OpenOcdScriptRunner runner = plugin.newScriptRunner();
		// The space in "image bin" checks that a path with a blank survives inside the Tcl braces
		// of the commands.
		File image = tmp.resolve("image bin").toFile();
		File dump = tmp.resolve("dump.bin").toFile();
		// Dumps SIZE 0x10 bytes from the address into the image, which the length check below
		// confirms as 16.
		runner.runScript(adapter, new String[] { "set OUTPUT_FILE {" + image + "}", "set ADDRESS {0x200000}", "set SIZE {0x10}" },
				"launch/netx90_dump_image.cfg", null);
		assertEquals(16, image.length());

		// Verifying against the image just dumped must succeed, and OpenOCD's message names the
		// file.
		String output = runner.runScript(adapter, new String[] { "set INPUT_FILE {" + image + "}", "set ADDRESS {0x200000}" },
				"launch/netx90_verify_image.cfg", null);
		assertTrue(output.contains("Verify successful " + image), output);
		Files.write(dump.toPath(), new byte[] { 1, 2, 3 });
		// A 3-byte file gives no success message, yet runScript returns normally, so the script
		// must still exit with 0 here.
		output = runner.runScript(adapter, new String[] { "set INPUT_FILE {" + dump + "}", "set ADDRESS {0x200000}" },
				"launch/netx90_verify_image.cfg", null);
		assertTrue(!output.contains("Verify successful"), output);

		// Dumping into a directory that does not exist makes OpenOCD exit nonzero; the exception
		// carries the combined output, which holds an Error: line.
		OpenOcdRunnerException failed = assertThrows(OpenOcdRunnerException.class, () -> runner.runScript(adapter,
				new String[] { "set OUTPUT_FILE {" + tmp + "/missing/dump.bin}" }, "launch/netx90_dump_image.cfg", null));
		assertTrue(failed.stdError().contains("Error:"), failed.stdError());
	}
}
