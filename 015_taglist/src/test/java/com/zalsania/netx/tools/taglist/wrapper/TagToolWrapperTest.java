/*
 * Runs TagToolWrapper's list, edit and update commands against the tag tool set up by
 * TestTemplates.startPluginWithStandInTool. Lists are parsed with TagListProcessor, and edits go
 * in as the text from generateTagDiff. The tests check that edits are read back by the next list,
 * that listing a missing file fails, and that a firmware update writes both output images.
 */
package com.zalsania.netx.tools.taglist.wrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.tools.taglist.TestTemplates;
import com.zalsania.netx.tools.taglist.model.ModelTemplate;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.processor.TagListProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagToolWrapperTest {
	@TempDir
	Path dir;

	/**
	 * This runs once per class; the plug-in state it sets lives in static fields, so every test
	 * here sees it.
	 */
	@BeforeAll
	static void startPlugin() throws Exception {
		TestTemplates.startPluginWithStandInTool();
	}

	@Test
	void editIsReadBackByList() throws Exception {
		Path firmware = Files.write(dir.resolve("fw.nxi"), new byte[] { 1, 2, 3 });
		ModelTemplate template = TestTemplates.modelTemplate();
		TagListProcessor processor = new TagListProcessor();
		TagToolWrapper tool = new TagToolWrapper();
		List<Tag> tags = processor.parseTagList(template, tool.executeListCommand(firmware.toString()));
		Tag ident = tags.get(1);
		// szName is not marked changed, yet the next list must return it, because the diff always
		// writes the name field's line.
		ident.getFields().get(".szName").setValue("Box 7");
		// Short bytes such as 0x1 are read back in two-digit form, "0x01".
		ident.getFields().get(".abMac").setValue("0x1, 0x2, 0x3, 0x4, 0x5, 0x6");
		ident.getFields().get(".abMac").setChanged(true);
		// The header serial 0x10 is read back as the eight-digit "0x00000010".
		tags.get(0).getFields().get(".ulSerialNumber").setValue("0x10");
		tags.get(0).getFields().get(".ulSerialNumber").setChanged(true);
		tags.get(2).setEnabled(false);

		// Input and output are the same path, so the firmware is edited in place.
		tool.executeEditCommand(firmware.toString(), firmware.toString(), processor.generateTagDiff(tags));

		tags = processor.parseTagList(template, tool.executeListCommand(firmware.toString()));
		assertEquals("Box 7", tags.get(1).getInstanceName());
		assertEquals("0x01, 0x02, 0x03, 0x04, 0x05, 0x06", tags.get(1).getFields().get(".abMac").getValue());
		assertEquals("0x00000010", tags.get(0).getFields().get(".ulSerialNumber").getValue());
		assertFalse(tags.get(2).isEnabled());
		// Only tag 2 was disabled, so tag 1 must stay enabled.
		assertTrue(tags.get(1).isEnabled());
	}

	@Test
	void listOfAFileTheToolCannotReadFails() {
		TagToolWrapper tool = new TagToolWrapper();
		// A file the tool cannot read must raise a RuntimeException whose message names the file.
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> tool.executeListCommand(dir.resolve("missing.nxf").toString()));
		assertTrue(e.getMessage().contains("missing.nxf"), e.getMessage());
	}

	@Test
	void updateFirmwareWritesBothImages() throws Exception {
		Path image = Files.write(dir.resolve("fw.nxi"), new byte[] { 1 });
		Path extension = Files.write(dir.resolve("fw.nxe"), new byte[] { 9, 8, 7 });
		Path extensionOut = dir.resolve("out.nxe");
		TagToolWrapper tool = new TagToolWrapper();

		// The arguments are the image in, the extension in, the image out and the extension out.
		tool.executeUpdateFwCommand(image.toString(), extension.toString(), dir.resolve("out.nxi").toString(), extensionOut.toString());

		// The extension file must come out byte for byte unchanged.
		assertArrayEquals(new byte[] { 9, 8, 7 }, Files.readAllBytes(extensionOut));
		assertEquals(3, new TagListProcessor().parseTagList(TestTemplates.modelTemplate(),
				tool.executeListCommand(dir.resolve("out.nxi").toString())).size());
	}
}
