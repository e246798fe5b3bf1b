/*
 * Runs the hardware configuration tool through the plugin from HwConfigTestSupport. The tests
 * cover reading the tool version, chip type, board and file versions, updating a file, and turning
 * a tool failure into an exception and into a problem marker. They also map the tool's
 * peripherals, with the overlays, into a Pinning. The marker test alone starts a workspace, with
 * this module's plugin.xml contributed beforehand.
 */
package com.zalsania.netx.tools.hwconfig.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.TestWorkspace;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.HwConfigTestSupport;
import com.zalsania.netx.tools.hwconfig.builder.HwConfigBuilderMarker;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HwConfigToolTest {

	/**
	 * A template, relative to the module folder, that declares tool_version 4.1.7, chip type
	 * NETX90_Rev1 and the default board, as the first test asserts.
	 */
	private static final File TEMPLATE = new File("templates/netx90_uart_console.xml");

	@TempDir
	Path tmp;

	@Test
	void readsVersionsAndUpdatesOnlyWhenGivenAnOutput() throws Exception {
		HwConfigPlugin plugin = HwConfigTestSupport.plugin();
		IHwConfigTool tool = plugin.getHwConfigTool();
		assertEquals("4.1.7", tool.getVersion());
		assertEquals(ChipType.NETX90_Rev1, plugin.getHwConfigChipType(TEMPLATE));
		assertEquals(TargetBoard.DEFAULT, plugin.getHwConfigTargetBoard(TEMPLATE));

		File old = tmp.resolve("old.xml").toFile();
		// A copy carrying the older tool version 4.0.2, so any update of the file would show in
		// its version.
		Files.writeString(old.toPath(), Files.readString(TEMPLATE.toPath()).replace("tool_version=\"4.1.7\"", "tool_version=\"4.0.2\""));
		// With only the input given, the file keeps 4.0.2, as the next line checks.
		tool.updateHwConfig(old);
		assertEquals("4.0.2", plugin.getHwConfigToolVersion(old));

		File updated = tmp.resolve("updated.xml").toFile();
		// With an output file given, the updated config is written there with 4.1.7 and the input
		// keeps 4.0.2.
		tool.updateHwConfig(old, updated);
		assertEquals("4.1.7", plugin.getHwConfigToolVersion(updated));
		assertEquals("4.0.2", plugin.getHwConfigToolVersion(old));
	}

	@Test
	void toolErrorBecomesExceptionWithItsMessage() throws Exception {
		File notAConfig = tmp.resolve("other.xml").toFile();
		// Well-formed XML whose root is not hwconfig, so the tool itself rejects it.
		Files.writeString(notAConfig.toPath(), "<project/>");
		IHwConfigTool tool = HwConfigTestSupport.plugin().getHwConfigTool();

		HwConfigExeException ex = assertThrows(HwConfigExeException.class,
				() -> tool.makeHBootXml(ChipType.NETX90, TargetBoard.DEFAULT, notAConfig, tmp.resolve("out.xml").toFile()));
		assertEquals(1, ex.exitCode());
		assertTrue(ex.getMessage().startsWith("Expected 'hwconfig' as root of"), ex.getMessage());
		// The command line kept in the exception shows the arguments: ChipType.NETX90 is passed as
		// netx90_rev1 and the default board as default.
		assertTrue(ex.cmdLine().contains("--netx-type-public netx90_rev1 --board-id default"), ex.cmdLine());
		// Reading the chip type from such a file fails too, with HwConfigToolException.
		assertThrows(HwConfigToolException.class, () -> tool.getHwConfigChipType(notAConfig));
	}

	@Test
	void buildErrorOfTheToolIsAProblemMarkerThatTheBuilderClears() throws Exception {
		// Contributes this module's plugin.xml before the workspace starts, so the workspace sees
		// its extensions.
		TestWorkspace.contribute(HwConfigPlugin.PLUGIN_ID, Path.of("plugin.xml"));
		IProject project = TestWorkspace.start().getRoot().getProject("hw");
		project.create(null);
		project.open(null);
		IFile config = project.getFile("bad.xml");
		// The template with UART_TXD renamed to an unknown pin id; the tool fails on it with the
		// message checked below.
		String badPin = Files.readString(TEMPLATE.toPath()).replace("<pin id=\"UART_TXD\"", "<pin id=\"NO_SUCH_PIN\"");
		config.create(new ByteArrayInputStream(badPin.getBytes(StandardCharsets.UTF_8)), true, null);
		HwConfigToolException ex = assertThrows(HwConfigToolException.class, () -> HwConfigTestSupport.plugin().getHwConfigTool()
				.makeHBootXml(ChipType.NETX90, TargetBoard.DEFAULT, config.getLocation().toFile(), tmp.resolve("out.xml").toFile()));

		HwConfigBuilderMarker.createErrorMarker(ex.getMessage(), config);
		// the Problems view shows the problem markers and their subtypes
		IMarker[] problems = config.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		// Exactly one marker is found, and the PROBLEM search finds the builder's marker only
		// because it includes subtypes.
		assertEquals(1, problems.length);
		assertEquals("Pin 'NO_SUCH_PIN' cannot carry function 'uart_txd'", problems[0].getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_ERROR, problems[0].getAttribute(IMarker.SEVERITY));
		// Deleting by the builder's marker type over the whole project removes the marker, after
		// which the file has no problem left.
		project.deleteMarkers(HwConfigBuilderMarker.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		assertEquals(0, config.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
	}

	@Test
	void peripheralsOfTheToolAndOverlaysMapToThePinning() throws Exception {
		Pinning pinning = HwConfigTestSupport.pinning();

		// The package's ball grid is 4 wide in X.
		assertEquals(4, pinning.getBGA().getSizeX());
		Pin mmio2 = pinning.getPins().stream().filter(p -> p.getId().equals("MMIO2")).findFirst().orElseThrow();
		// Pin options keep mux order: the pin's own MMIO2 signal first, then SPI_CLK.
		assertEquals(List.of("MMIO2", "SPI_CLK"), mmio2.getOptions());
		assertEquals(Set.of("general"), ids(pinning.getFixedOptions()));
		assertEquals(Set.of("eth"), ids(pinning.getDisabledOptions()));
		// The first mutually exclusive group holds mmio and spi, which MMIO2's options show
		// sharing a pin.
		assertEquals(Set.of("mmio", "spi"), ids(pinning.getMutuallyExclusiveOptions().get(0)));
		PinSharingOption sqi = pinning.getPinOptions().stream().filter(o -> o.getId().equals("sqi")).findFirst().orElseThrow();
		// the overlay adds its configuration after the tool's own
		assertEquals(List.of("default", "mx25"), List.copyOf(sqi.getConfigurations().keySet()));
		// None of SQI's pins carries an MMIO signal, so none of them gets an MMIO selection.
		assertTrue(sqi.getPinAssignment().values().stream().noneMatch(a -> a.getSignal().isMmio()));
	}

	/**
	 * Reduces options to their ids, so the sets compare without relying on how PinSharingOption
	 * defines equality.
	 */
	private static Set<String> ids(Set<PinSharingOption> options) {
		return options.stream().map(PinSharingOption::getId).collect(Collectors.toSet());
	}
}
