/*
 * Checks HwConfigEditorPersister against the pinning built from the tool's peripherals. A template
 * is loaded, edited, saved and loaded back unchanged, and the saved file is then compiled by the
 * tool into an HBOOT XML. Files that disagree with the peripherals fail to load with an exact
 * message. Each test gets a fresh realm, pinning and persister from setUp, so edits made in one
 * test never reach another.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.hwconfig.HwConfigTestSupport;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HwConfigEditorPersisterTest {

	@TempDir
	Path tmp;

	private DefaultRealm realm;
	private Pinning pinning;
	/**
	 * Built on this test's pinning. Lookups through pin() and option() must use the same pinning,
	 * because Pin keeps Object identity and the state's maps are keyed by those instances.
	 */
	private HwConfigEditorPersister persister;

	@BeforeEach
	void setUp() throws Exception {
		realm = new DefaultRealm();
		pinning = HwConfigTestSupport.pinning();
		persister = new HwConfigEditorPersister(pinning);
	}

	@AfterEach
	void disposeRealm() {
		realm.dispose();
	}

	@Test
	void savedAssignmentLoadsBackAndBuildsWithTheTool() throws Exception {
		// The relative path resolves against the working directory, so the tests expect to run
		// from the module folder.
		HwConfigEditorState state = persister.load(new File("templates/netx90_uart_console.xml"));
		PinSharingOption uart = option("uart");
		assertEquals("standard", state.optionProperties().get(uart).getConfiguration().getId());
		// the signal's own pull-down on a pull-up pin survives the pad setting of the file
		assertEquals(InternalResistor.PULL_DOWN_ENABLED, state.optionProperties().get(uart).getPinConfig().get(pin("UART_RXD")).getInternalResistor());

		// assign the MMIO peripheral with its defaults and route GPIO 0 to MMIO0
		PinSharingOption mmio = option("mmio");
		state.assignedPinOptions().add(mmio);
		// Properties come from HwConfigEditorController's defaults, so the newly assigned option
		// is saved with the properties the editor would give it.
		state.optionProperties().put(mmio, HwConfigEditorController.getDefaultOptionProperties(mmio));
		MmioOption gpio0 = pinning.getMmioOptions().stream().filter(m -> m.getId().equals("gpio0")).findFirst().orElseThrow();
		state.assignedMmioOptions().put(pin("MMIO0"), gpio0);
		// A non-default drive strength on UART_TXD gives the round trip a changed pad value to
		// carry.
		state.optionProperties().get(uart).getPinConfig().get(pin("UART_TXD")).setDriveStrength(DriveStrength.LOW);
		File file = tmp.resolve("hw_config.xml").toFile();
		persister.save(file, state);

		HwConfigEditorState reloaded = persister.load(file);
		assertEquals(state.assignedPinOptions(), reloaded.assignedPinOptions());
		assertEquals(gpio0, reloaded.assignedMmioOptions().get(pin("MMIO0")));
		// Properties are compared per assigned option, with the option id as the failure message,
		// so a mismatch names its peripheral.
		for (PinSharingOption option : state.assignedPinOptions()) {
			assertEquals(state.optionProperties().get(option), reloaded.optionProperties().get(option), option.getId());
		}
		// Only MMIO0 was routed, so MMIO2, another pin of the MMIO peripheral, must still be
		// unselected after the reload.
		assertFalse(reloaded.optionProperties().get(mmio).getPinConfig().get(pin("MMIO2")).isSelected());

		File hboot = tmp.resolve("hboot.xml").toFile();
		// Chip type and board are read from the saved file itself, so this call also checks that
		// the save kept them.
		HwConfigTestSupport.plugin().getHwConfigTool().makeHBootXml(
				HwConfigTestSupport.plugin().getHwConfigChipType(file), HwConfigTestSupport.plugin().getHwConfigTargetBoard(file), file, hboot);
		String image = Files.readString(hboot.toPath());
		assertTrue(image.contains("<HBootImage"), image);
		// The image must also hold this exact address and value pair, produced from the saved
		// configuration.
		assertTrue(image.contains("address=\"0xff401800\" value=\"0x00000000\""), image);
	}

	@Test
	void fileThatContradictsThePeripheralsIsRejected() throws Exception {
		String template = Files.readString(Path.of("templates/netx90_uart_console.xml"));
		// Each case changes one spot of a valid template, so the load fails for exactly one reason
		// and the message is compared in full: an unknown peripheral, a left-out pin of the
		// peripheral, a missing parameter and an unknown configuration.
		assertLoadFails(template.replace("peripheral id=\"uart\"", "peripheral id=\"usb\""), "Invalid peripheral 'usb'");
		assertLoadFails(template.replace("<pin id=\"UART_RXD\" peripheral=\"uart\" function=\"uart_rxd\"/>", ""),
				"Pin 'UART_RXD' for peripheral 'uart' is missing");
		assertLoadFails(template.replace("<param id=\"baud\" value=\"115200\"/>", ""), "Missing parameter 'baud' for peripheral 'uart'");
		assertLoadFails(template.replace("config id=\"standard\"", "config id=\"fast\""), "Invalid configuration 'fast' for peripheral 'uart'");
	}

	/**
	 * Writes the content to the same bad.xml each time, overwriting the previous case, and expects
	 * load to throw HwConfigEditorPersisterException with exactly this message.
	 */
	private void assertLoadFails(String content, String message) throws Exception {
		File file = tmp.resolve("bad.xml").toFile();
		Files.writeString(file.toPath(), content);
		assertEquals(message, assertThrows(HwConfigEditorPersisterException.class, () -> persister.load(file)).getMessage());
	}

	/**
	 * Finds an option of this test's pinning by id; orElseThrow fails the test with
	 * NoSuchElementException when the peripherals lack it.
	 */
	private PinSharingOption option(String id) {
		return pinning.getPinOptions().stream().filter(o -> o.getId().equals(id)).findFirst().orElseThrow();
	}

	/**
	 * Returns the Pin instance held by this test's pinning, which is the instance the state's maps
	 * are keyed by.
	 */
	private Pin pin(String id) {
		return pinning.getPins().stream().filter(p -> p.getId().equals(id)).findFirst().orElseThrow();
	}
}
