/*
 * Feeds a tag list in the tool's text format to TagListProcessor.parseTagList and checks the
 * parsed header, tags, values and field modes. It then edits the tags and checks the text that
 * generateTagDiff produces. A second test parses the same list without a trailing blank line.
 */
package com.zalsania.netx.tools.taglist.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.tools.taglist.TestTemplates;
import com.zalsania.netx.tools.taglist.model.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TagListProcessorTest {
	/**
	 * A header block comes first, then tag blocks separated by blank lines; each block has "Tag n:
	 * NAME (id)", ENABLED or DISABLED, and ".field = value" lines; Tag 1's id is not in the model.
	 */
	private static final String LIST = String.join("\n",
			"DEVICE_HEADER_V1_T",
			".ulStructVersion = 0x00010000",
			".ulSerialNumber = 0x00004e20",
			"",
			"Tag 0: TAG_DEVICE_IDENTIFICATION (0x10820000)",
			"ENABLED",
			".szName = \"netX\"",
			".usVendorId = 0x0044",
			".bMode = 0x01",
			".tTiming.ulDelay = 0x00000064",
			"",
			"Tag 1: TAG_NOT_IN_MODEL (0x12345678)",
			"ENABLED",
			".ulValue = 0x00000001",
			"",
			"Tag 2: TAG_PROTOCOL_PORTS (0x30019000)",
			"DISABLED",
			".ulNumberOfProtocolStackPorts = 0x00000002",
			".ausPortList_0 = 0x8892",
			".ausPortList_1 = 0x88a4",
			".ausPortList_2 = 0x0000");

	@Test
	void parsesListAndWritesDiffByTheToolsTagNumbers() throws Exception {
		// A blank line is appended so the list ends after a separator; the second test covers a
		// list without one.
		List<String> lines = new ArrayList<>(Arrays.asList(LIST.split("\n")));
		lines.add("");
		TagListProcessor processor = new TagListProcessor();
		List<Tag> tags = processor.parseTagList(TestTemplates.modelTemplate(), lines);

		// There are four blocks but three tags, because the block whose id is not in the model is
		// dropped; that leaves header, Tag 0 and Tag 2 at indexes 0, 1 and 2.
		assertEquals(3, tags.size());
		assertEquals(TagListProcessor.DEVICE_HEADER_ID, tags.get(0).getId());
		Tag ident = tags.get(1);
		// The instance name comes from the tag's name field, szName.
		assertEquals("netX", ident.getInstanceName());
		assertEquals("0x01", ident.getFields().get(".bMode").getValue());
		assertEquals("0x00000064", ident.getFields().get(".tTiming.ulDelay").getValue());
		Tag ports = tags.get(2);
		assertFalse(ports.isEnabled());
		assertEquals("read-only", ports.getFields().get(".ausPortList_1").getMode());
		assertEquals(null, ports.getFields().get(".ausPortList_2").getMode());

		// Only fields marked changed get a SET line; .bMode is left unmarked and must not get one,
		// as checked at the end.
		ident.getFields().get(".usVendorId").setValue("0x55");
		ident.getFields().get(".usVendorId").setChanged(true);
		ports.setEnabled(true);
		String diff = processor.generateTagDiff(tags);

		// Headings keep the numbers from the list, so the ports tag is still "Tag 2" although Tag
		// 1 was dropped; enabling it gives "SET ENABLED".
		assertTrue(diff.contains("Tag 0: TAG_DEVICE_IDENTIFICATION (0x10820000)\nSET ENABLED\n"), diff);
		// The name field is written without SET and without the quotes it had in the list.
		assertTrue(diff.contains(".szName = netX\n"), diff);
		assertTrue(diff.contains("SET .usVendorId = 0x55\n"), diff);
		assertTrue(diff.contains("Tag 2: TAG_PROTOCOL_PORTS (0x30019000)\nSET ENABLED\n"), diff);
		assertTrue(diff.startsWith("DEVICE_HEADER_V1_T\n"), diff);
		assertFalse(diff.contains("SET .bMode"), diff);
	}

	@Test
	void parsesAListThatEndsWithTheLastTagsFields() throws Exception {
		// Without a trailing blank line, the last tag's fields must still be stored.
		List<Tag> tags = new TagListProcessor().parseTagList(TestTemplates.modelTemplate(), Arrays.asList(LIST.split("\n")));

		assertEquals(3, tags.size());
		assertEquals("0x8892", tags.get(2).getFields().get(".ausPortList_0").getValue());
		assertEquals("0x0000", tags.get(2).getFields().get(".ausPortList_2").getValue());
	}
}
