/*
 * Exercises the flasher plugin started by FlasherTestSupport. The tests load the bundled
 * flasher.xml model and a small hand-written one, then run detection, write, verify, read, erase,
 * helper checks, secure boot detection and UID and SIP reads over a UART interface. The last test
 * writes through a JFlash instance over J-Link and checks the result with the CLI flasher on the
 * same device. The plugin is shared by all tests, while each test gets a fresh flasher and its own
 * temporary folder.
 */
package com.zalsania.netx.tools.flasher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.FlasherModel;
import com.zalsania.netx.tools.flasher.model.JLinkDeviceInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlasherTest {

	/**
	 * This is the interface the flasher must report with type romloader_uart; the detection test
	 * compares it by equality against the filtered listing.
	 */
	private static final DeviceInterface UART = new DeviceInterface("romloader_uart_ttyUSB0", "romloader_uart");

	@TempDir
	Path tmp;

	private FlashPlugin plugin;
	private IFlasher flasher;

	@BeforeEach
	void setUp() throws Exception {
		// FlasherTestSupport caches the plugin, so only the flasher is rebuilt before each test.
		plugin = FlasherTestSupport.plugin();
		flasher = plugin.newFlasher();
	}

	private File file(String name, byte[] data) throws Exception {
		// Writes the bytes into this test's temporary folder, replacing any file of that name, and
		// returns the file.
		return Files.write(tmp.resolve(name), data).toFile();
	}

	@Test
	void flasherXmlLoadsChipTypesInterfacesAndAreas() {
		FlasherModel model = FlasherModel.load(plugin.getFile("/flasher.xml"));
		// Chip type id 0 is the unknown chip, and the device built from it has no flash
		// interfaces.
		assertEquals("Unknown", model.getChipType(0).getDisplayName());
		assertTrue(model.newDevice(0).getFlashInterfaces().isEmpty());

		Device netX90 = model.newDevice(18);
		// The listing leaves out INTFLASH01, which the next lines find by id even though it is not
		// visible.
		assertEquals(List.of("INTFLASH0", "INTFLASH1", "INTFLASH2", "SQI_FLASH"),
				netX90.getFlashInterfaces().stream().map(FlashInterface::getId).toList());
		FlashInterface intflash01 = netX90.getFlashInterface("INTFLASH01");
		assertFalse(intflash01.isVisible());
		FlashArea fdl = netX90.getFlashArea("FDL");
		assertEquals(0x2000L, fdl.getOffset());
		// the areas are bound to this device's interface copies; INTFLASH01 sees them at the same offsets
		assertEquals(List.of("FDL"), netX90.getProtectedFlashAreas(0x2800L, 0x2900L, intflash01).stream().map(FlashArea::getId).toList());
		// Looking up the extension NAI must return the very same area object as looking up APP by
		// id.
		assertEquals(netX90.getFlashArea("APP"), netX90.getFlashAreaByExtension("NAI"));
	}

	@Test
	void flasherXmlAreaFindsTheInterfaceOfItsOwnNetXBlock() throws Exception {
		// The model holds one chip type, 14, and one NetX block containing INTFLASH2 and an APP
		// area placed on it at offset 0.
		File xml = file("flasher.xml", ("<Flasher><ChipType id=\"14\" name=\"netx90\" display_name=\"netX 90\"/>"
				+ "<NetX chip_types=\"14\"><FlashInterface id=\"INTFLASH2\" bus=\"2\" unit=\"2\" chip_select=\"0\" size=\"0x80000\"/>"
				+ "<FlashArea id=\"APP\" file_extension=\"nai\" description=\"Application\"><Area flash_interface=\"INTFLASH2\" offset=\"0x0\"/></FlashArea>"
				+ "</NetX></Flasher>").getBytes());
		Device device = FlasherModel.load(xml).newDevice(14);
		// The area must point to the INTFLASH2 instance of this device, resolved inside its own
		// NetX block.
		assertEquals(device.getFlashInterface("INTFLASH2"), device.getFlashArea("APP").getFlashInterface());
	}

	@Test
	void chipTypeOfAnotherFlasherFindsTheSameDevice() {
		// a WFP package is loaded with a flasher of its own; the wizard looks its chip type up in the wizard's flasher
		IFlasher packageFlasher = plugin.newFlasher();
		// The device is looked up with a ChipType object that came from the other flasher.
		Device device = flasher.getDevice(packageFlasher.getChipType(18));
		// This non-empty check stops the equality below from passing on two empty lists.
		assertFalse(device.getFlashInterfaces(true).isEmpty());
		assertEquals(packageFlasher.getDevice(18).getFlashInterfaces(true), device.getFlashInterfaces(true));
		assertEquals(packageFlasher.getDevice(18).getFlashAreas(), device.getFlashAreas());
	}

	@Test
	void flasherDetectsWritesVerifiesReadsAndErases() throws Exception {
		// The version and both interface counts come from the flasher tool that the test plugin
		// points at. The filter keeps only the UART interface out of the two listed.
		assertEquals("2.0.3", flasher.getVersion());
		assertEquals(2, flasher.listInterfaces(null).size());
		assertEquals(List.of(UART), flasher.listInterfaces(i -> i.getType().equals("romloader_uart"), null));

		// No helper folder and no monitor are given, and the device behind UART must report chip
		// type 14.
		Device device = flasher.detectDevice(UART, null, null);
		assertEquals(14, device.getChipType().getId());
		FlashInterface sqi = device.getFlashInterface("SQI_FLASH");
		FlashDevice chip = flasher.detectFlashDevice(UART, sqi, null);
		assertEquals(0x400000L, chip.getSize());
		assertEquals("0xEF, 0x40, 0x16", chip.getJedecId());

		// Writes 3000 bytes of 0x5A at 0x10000. Verify then passes with both the full and the
		// hash-only check, and fails one byte further on, at 0x10001.
		byte[] data = new byte[3000];
		Arrays.fill(data, (byte) 0x5A);
		File image = file("image.bin", data);
		flasher.write(UART, sqi, image, 0x10000, null, null);
		assertTrue(flasher.verify(UART, sqi, image, 0x10000, false, null, null));
		assertTrue(flasher.verify(UART, sqi, image, 0x10000, true, null, null));
		assertFalse(flasher.verify(UART, sqi, image, 0x10001, false, null, null));

		File readBack = tmp.resolve("read.bin").toFile();
		flasher.read(UART, sqi, readBack, 0x10000, data.length, null, null);
		assertArrayEquals(data, Files.readAllBytes(readBack.toPath()));

		// Erasing 0x1000 bytes from 0x10000 covers the whole 3000-byte (0xBB8) image, so verify
		// fails and the first four bytes read back as erased 0xFF, which Java's signed byte shows
		// as -1.
		flasher.erase(UART, sqi, 0x10000, 0x1000, null, null);
		assertFalse(flasher.verify(UART, sqi, image, 0x10000, false, null, null));
		flasher.read(UART, sqi, readBack, 0x10000, 4, null, null);
		assertArrayEquals(new byte[] { -1, -1, -1, -1 }, Files.readAllBytes(readBack.toPath()));
	}

	@Test
	void toolFailuresBecomeFlasherExceptionsOrResults() throws Exception {
		// An unknown interface id makes the tool fail. The exception carries the tool's message
		// and its command line, whose third element is the detect_netx command.
		FlasherException e = assertThrows(FlasherException.class,
				() -> flasher.detectDevice(new DeviceInterface("romloader_usb_99", "romloader_usb"), null, null));
		assertEquals("Interface romloader_usb_99 not found.", e.getMessage());
		assertEquals("detect_netx", e.getCmd().get(2));

		File unsigned = plugin.getFlasherHelperBinariesDir();
		// The plugin's helper binaries pass the version check, and an empty temporary folder does
		// not.
		assertTrue(flasher.checkHelperVersion(unsigned, null));
		assertFalse(flasher.checkHelperVersion(tmp.toFile(), null));

		// a COM info page with secure boot via signature in its protection options (u16 at 0x22C)
		File secureBoot = new File(FlasherTestSupport.DEVICE, "com_sip.bin");
		secureBoot.getParentFile().mkdirs();
		byte[] comPage = new byte[0x1000];
		comPage[0x22C] = 0x04;
		Files.write(secureBoot.toPath(), comPage);
		// The page file is deleted in finally, so the check after the try sees secure boot
		// disabled again and later tests find no such page.
		try {
			assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_ENABLED, flasher.detectSecureBootMode(UART, null));
			// On the secure device, the signature check rejects the unsigned helpers.
			assertFalse(flasher.checkHelperSignature(UART, unsigned, null));
			// unsigned helpers on a secure device: exit code 2, which OperationPage reports as secure boot mode
			assertEquals(2, assertThrows(FlasherException.class, () -> flasher.detectDevice(UART, unsigned, null)).getExitValue());
		} finally {
			secureBoot.delete();
		}
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED, flasher.detectSecureBootMode(UART, null));
	}

	@Test
	void usipPlayerReadsSipsAndTheUniqueId() throws Exception {
		// The UID must be 12 bytes, not all zero, and the same on a second read.
		byte[] uid = flasher.readUID(UART, null, null);
		assertEquals(12, uid.length);
		assertFalse(Arrays.equals(new byte[12], uid));
		assertArrayEquals(uid, flasher.readUID(UART, null, null));

		// Reading the SIPs into the temporary folder must produce two files, the first 0x1000
		// (4096) bytes long.
		File[] sips = flasher.read(UART, tmp.toFile(), false, null, null);
		assertEquals(2, sips.length);
		assertEquals(0x1000, sips[0].length());
	}

	@Test
	void jflashWorksOnTheSameDeviceThroughJLink() throws Exception {
		// JFlash is built from the same flasher.xml, so its device, chip type 14 and INTFLASH2
		// match what the CLI flasher sees.
		IFlasher jflash = new JFlash(plugin.getFile("/flasher.xml"));
		JLinkDeviceInterface app = new JLinkDeviceInterface("netX90_App", JLinkTargetInterface.SWD, JLinkTargetConnection.USB_AUTO,
				"", "", JLinkTargetSpeedSetting.AUTO_SELECTION, 0);
		Device device = jflash.detectDevice(app, null, null);
		assertEquals(14, device.getChipType().getId());
		FlashInterface intflash2 = device.getFlashInterface("INTFLASH2");

		File image = file("app.nai", new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// Erases 0x100 bytes from 0 so that the area around the image reads as 0xFF, then writes
		// the 8-byte image at 0x40.
		jflash.erase(app, intflash2, 0, 0x100, null, null);
		jflash.write(app, intflash2, image, 0x40, null, null);
		assertTrue(jflash.verify(app, intflash2, image, 0x40, false, null, null));
		assertFalse(jflash.verify(app, intflash2, image, 0x44, false, null, null));
		// the CLI flasher sees what J-Link wrote
		assertTrue(flasher.verify(UART, intflash2, image, 0x40, false, null, null));

		File readBack = tmp.resolve("read.bin").toFile();
		// Reading 8 bytes from 0x3C spans four erased bytes (0x3C to 0x3F, read as -1) and the
		// image's first four bytes at 0x40 to 0x43.
		jflash.read(app, intflash2, readBack, 0x3C, 8, null, null);
		assertArrayEquals(new byte[] { -1, -1, -1, -1, 1, 2, 3, 4 }, Files.readAllBytes(readBack.toPath()));
	}
}
