/*
 * Exercises JLinkPlugin with its devices.json and its JLink command runner. The tests cover device
 * lookup and a run that erases, loads, verifies and reads back memory. They also show how a
 * failing verify ends with and without stop on error. The plugin is shared across tests, and setUp
 * points its JLink location preference at the JLinkTools folder before each one.
 */
package com.zalsania.netx.tools.jlink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JLinkTest {

	@TempDir
	Path tmp;

	private JLinkPlugin plugin;

	@BeforeEach
	void setUp() throws Exception {
		plugin = JLinkTestSupport.plugin();
		plugin.getPreferenceStore().setValue(JLinkPlugin.PREF_KEY_JLINK_LOCATION,
				new File(JLinkTestSupport.BUILDTOOLS, "JLinkTools").getAbsolutePath());
	}

	/** The connection commands 010's JFlash sends before each operation. */
	private static List<String> connect(String... commands) {
		// Every run opens with the same connection sequence, and the given commands are appended
		// after the reset.
		List<String> list = new ArrayList<>(List.of("USB", "Speed auto", "SelectInterface JTAG", "Device netX90_Com", "Connect", "Reset"));
		list.addAll(List.of(commands));
		return list;
	}

	@Test
	void devicesJsonLoadsIntoJLinkDevices() {
		JLinkDevice device = plugin.getDevice("NETX90_COM");
		assertEquals("netX90_COM", device.getName());
		assertEquals("netX90_Com", device.getDevice());
		assertEquals(TargetChipType.NETX_90, TargetChipType.fromValue(device.getChipType()));
		// Exactly two devices have ids ending in _xpic.
		assertEquals(2, plugin.getDevices(d -> d.getId().endsWith("_xpic")).size());
		// An unknown id gives null rather than an exception.
		assertNull(plugin.getDevice("netx4000"));
	}

	@Test
	void runnerRunsACommandListAgainstTheDevice() throws Exception {
		assertTrue(plugin.isJLinkInstalled());
		IJLinkRunner runner = plugin.newJLinkRunner();
		assertEquals("V7.88a", runner.getVersion());

		File image = tmp.resolve("image.bin").toFile();
		File readBack = tmp.resolve("read.bin").toFile();
		Files.write(image.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// Erases 0x00100000 to 0x001000FF, loads the 8 bytes at 0x00100010, verifies them and
		// saves the 12 bytes starting at 0x0010000C.
		String output = runner.execJLinkCommands(connect("Erase 0x00100000 0x001000FF noreset",
				"LoadFile \"" + image + "\" 0x00100010 noreset", "VerifyBin \"" + image + "\" 0x00100010",
				"SaveBin \"" + readBack + "\" 0x0010000C 0x0000000C"), null);

		assertTrue(output.contains("Verify successful"), output);
		// The 12 saved bytes are the 4 erased bytes from 0x0010000C to 0x0010000F, which read 0xFF
		// (-1 as Java bytes), followed by the loaded bytes 1 to 8.
		assertArrayEquals(new byte[] { -1, -1, -1, -1, 1, 2, 3, 4, 5, 6, 7, 8 }, Files.readAllBytes(readBack.toPath()));
	}

	@Test
	void failingExitBecomesJLinkRunnerException() throws Exception {
		File image = tmp.resolve("image.bin").toFile();
		Files.write(image.toPath(), new byte[] { 9, 9, 9, 9 });
		// The erase runs in its own session, so the verify below compares the four 9s against
		// erased memory and must fail.
		runnerFor("Erase 0x00200000 0x002000FF noreset");
		String verify = "VerifyBin \"" + image + "\" 0x00200000";

		// With the default behaviour, a failed verify ends the run with exit value 1, and the
		// exception keeps the runner's output.
		JLinkRunnerException e = assertThrows(JLinkRunnerException.class, () -> runnerFor(verify));
		assertEquals(1, e.getExitValue());
		assertTrue(e.getJLinkOutput().contains("Verify failed @ address 0x00200000"), e.getJLinkOutput());

		// without stop on error the run ends normally and the output tells the mismatch
		String output = plugin.newJLinkRunner().execJLinkCommands(connect(verify, "Reset"), false, null);
		assertTrue(output.contains("Verify failed @ address 0x00200000"), output);
	}

	/**
	 * Runs a single command after the connection sequence, with the default stop-on-error
	 * behaviour.
	 */
	private String runnerFor(String command) throws Exception {
		return plugin.newJLinkRunner().execJLinkCommands(connect(command), null);
	}
}
