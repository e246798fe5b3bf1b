/*
 * Exercises the flasher's WFP packages, each built from the control XML that setUp writes beside
 * two binaries in a temporary directory. The control file is parsed, edited and saved back. It is
 * packed into a .wfp archive that is unpacked and flashed under its condition values. It is also
 * packed with a file missing, to check the error, and given to the wizard's validator, which must
 * refuse a device whose protected areas are at error level. setUp runs before each test, so every
 * test starts from the same files and a fresh flasher.
 */
package com.zalsania.netx.tools.flasher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.serialization.Condition;
import com.zalsania.netx.tools.flasher.serialization.Data;
import com.zalsania.netx.tools.flasher.serialization.Erase;
import com.zalsania.netx.tools.flasher.serialization.Flash;
import com.zalsania.netx.tools.flasher.serialization.FlasherPackage;
import com.zalsania.netx.tools.flasher.serialization.WfpControlFilePersister;
import com.zalsania.netx.tools.flasher.serialization.archive.ArchiveFileEntry;
import com.zalsania.netx.tools.flasher.serialization.archive.TarXzArchiver;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp.WfpCompositeValidator;
import com.zalsania.netx.tools.flasher.wfpbuilder.BuildWfpArchiveOperation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WfpTest {

	/**
	 * The interface that every flash and verify call below goes through.
	 */
	private static final DeviceInterface UART = new DeviceInterface("romloader_uart_ttyUSB0", "romloader_uart");

	@TempDir
	Path tmp;

	private IFlasher flasher;
	private File control;

	@BeforeEach
	void setUp() throws Exception {
		flasher = FlasherTestSupport.plugin().newFlasher();
		Files.createDirectories(tmp.resolve("bin"));
		Files.write(tmp.resolve("bin/app.bin"), new byte[] { 1, 2, 3, 4 });
		Files.write(tmp.resolve("bin/common.bin"), new byte[] { 9, 8, 7, 6, 5, 4, 3, 2 });
		// Condition variant defaults to A and accepts A or B. common.bin (8 bytes) goes to 0x7000,
		// inside the 0x100 erased bytes. app.bin (4 bytes) goes to 0x7010, but only when variant
		// is B.
		control = Files.writeString(tmp.resolve("wfp.xml"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<FlasherPackage version="1.3.0" has_subdirs="true">
				  <Conditions>
				    <Condition name="variant" default="A" test="list" test_value="A,B"/>
				  </Conditions>
				  <Target netx="NETX90">
				    <Flash bus="IFlash" unit="2" chip_select="0">
				      <Erase offset="0x7000" size="0x100"/>
				      <Data file="bin/common.bin" offset="0x7000"/>
				      <Data file="bin/app.bin" offset="0x7010" condition="variant == 'B'"/>
				    </Flash>
				  </Target>
				</FlasherPackage>
				""").toFile();
	}

	@Test
	void controlFileLoadsSavesAndLoadsAgain() throws Exception {
		FlasherPackage dto = WfpControlFilePersister.load(Files.readString(control.toPath()));
		assertTrue(dto.getHasSubDirectories());
		Condition condition = dto.getConditions().get(0);
		assertEquals(List.of("variant", "A", "list", "A,B"),
				List.of(condition.getName(), condition.getDefaultValue(), condition.getTestType(), condition.getTestValue()));
		Flash flash = dto.getTargets().get(0).getFlashInterfaces().get(0);
		assertEquals(List.of("IFlash", 2, 0), List.of(flash.getBus(), flash.getUnit(), flash.getChipSelect()));
		// Operation 2 is the third of the flash's operations in document order: Erase, common.bin,
		// then app.bin.
		Data app = (Data) flash.getFlashOperations().get(2);
		// The app.bin Data element is the tenth line of the control text, counting the XML
		// declaration as the first, so the parser keeps each element's source location.
		assertEquals(10, app.getLocation().getLineNumber());
		assertInstanceOf(Erase.class, flash.getFlashOperations().get(0));

		// Changing one offset before saving checks that save writes the object's current values,
		// not the text it was read from.
		app.setOffset("0x7020");
		File saved = tmp.resolve("saved.xml").toFile();
		WfpControlFilePersister.save(saved, dto);
		FlasherPackage reloaded = WfpControlFilePersister.load(Files.readString(saved.toPath()));
		assertEquals("1.3.0", reloaded.getVersion());
		Data reloadedApp = (Data) reloaded.getTargets().get(0).getFlashInterfaces().get(0).getFlashOperations().get(2);
		assertEquals(List.of("bin/app.bin", "0x7020", "variant == 'B'"),
				List.of(reloadedApp.getFilePath(), reloadedApp.getOffset(), reloadedApp.getCondition()));
		// The erase size stays a hex string after the round trip.
		assertEquals("0x100", ((Erase) reloaded.getTargets().get(0).getFlashInterfaces().get(0).getFlashOperations().get(0)).getSize());
	}

	@Test
	void packedArchiveUnpacksAndFlashesWithConditions() throws Exception {
		File archive = File.createTempFile("wfp_", ".wfp", tmp.toFile());
		new BuildWfpArchiveOperation(control, archive, flasher).run(new NullProgressMonitor());

		// Only entries with the xml or bin extension are returned. The control file comes first,
		// then the binaries in the order the control file names them.
		List<ArchiveFileEntry> entries = TarXzArchiver.unpack(archive, Set.of("xml", "bin"));
		assertEquals(List.of("wfp.xml", "bin/common.bin", "bin/app.bin"), entries.stream().map(ArchiveFileEntry::getFileName).toList());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, entries.get(2).getData());

		// Under A only common.bin is written, so this verify succeeds.
		flasher.flash(UART, archive, List.of("variant=A"), null, null);
		assertTrue(flasher.verify(UART, archive, List.of("variant=A"), null, null));
		// bin/app.bin was left out under variant A
		assertFalse(flasher.verify(UART, archive, List.of("variant=B"), null, null));
		// Flashing under B adds app.bin at 0x7010, after which B verifies too.
		flasher.flash(UART, archive, List.of("variant=B"), null, null);
		assertTrue(flasher.verify(UART, archive, List.of("variant=B"), null, null));
	}

	@Test
	void packFailureNamesTheMissingFile() throws Exception {
		// The control file still names app.bin, so packing has to fail on it.
		Files.delete(tmp.resolve("bin/app.bin"));
		File archive = tmp.resolve("out.wfp").toFile();
		// run wraps the FlasherException in an InvocationTargetException. The message gives the
		// absolute path and ends with a line separator.
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> new BuildWfpArchiveOperation(control, archive, flasher).run(new NullProgressMonitor()));
		assertInstanceOf(FlasherException.class, e.getCause());
		assertEquals("The path \"" + tmp.resolve("bin/app.bin") + "\" does not exist." + System.lineSeparator(), e.getCause().getMessage());
	}

	@Test
	void writeBeforeTheTargetIsEvaluatedIsBlockedByErrorLevelAreasOnly() {
		DefaultRealm realm = new DefaultRealm();
		try {
			DeviceBean deviceBean = new DeviceBean();
			Device device = flasher.getDevice(14);
			deviceBean.setDetectedDevice(device);
			WfpBean wfpBean = new WfpBean();
			wfpBean.setInputFilePath(control.getPath());
			// The validator reads the device through deviceBean and the package through the
			// control file path in wfpBean.
			WfpCompositeValidator validator = new WfpCompositeValidator(deviceBean, wfpBean);
			// the hardware configuration and the FDL are protected at error level
			assertFalse(validator.validatePageComplete());

			// Lowering both areas to WARNING is enough to complete the page, so warning-level
			// areas don't block writing.
			device.setFlashAreaProtectionLevel("HWCONFIG", ProtectionLevel.WARNING);
			device.setFlashAreaProtectionLevel("FDL", ProtectionLevel.WARNING);
			assertTrue(validator.validatePageComplete());
		} finally {
			realm.dispose();
		}
	}
}
