/*
 * Runs TagMigrationTool.main with an output path in a JUnit temporary directory. It then checks
 * that the written JSON equals the model.json in the working directory, and reads one tag back
 * through ModelTemplate to check its name, layout and field editors.
 */
package com.zalsania.netx.tools.taglist.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zalsania.netx.tools.taglist.TestTemplates;
import com.zalsania.netx.tools.taglist.model.ModelTemplate;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.model.TagChild;
import com.zalsania.netx.tools.taglist.model.TagField;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagMigrationToolTest {
	@TempDir
	Path dir;

	@Test
	void dumpOfTheToolBecomesTheModel() throws Exception {
		File out = dir.resolve("model.json").toFile();

		// The only argument is the path of the JSON file to write.
		TagMigrationTool.main(new String[] { out.getPath() });

		// The bundle's model.json is this migration of the tool's definitions.
		assertEquals(TestTemplates.readJson(new File("model.json")), TestTemplates.readJson(out));
		// 0x10820000 is the id looked up, and the next assertion expects it to resolve to
		// TAG_DEVICE_IDENTIFICATION.
		Tag tag = ModelTemplate.fromJson(TestTemplates.readJson(out)).createTagInstance("0x10820000");
		assertEquals("TAG_DEVICE_IDENTIFICATION", tag.getName());
		assertEquals("szName", tag.getNameField());
		assertEquals(TagChild.Type.LAYOUT, tag.getLayout().getChildren().get(0).getType());
		TagField mode = tag.getFields().get(".bMode");
		assertEquals(TagField.EditorType.COMBO, mode.getEditorType());
		// The combo's values map goes from the shown label to the value written, so "Service"
		// gives "0x01".
		assertEquals("0x01", mode.getEditorParameters().getValuesMap().get("Service"));
		// Members of nested structures are keyed by their dotted path.
		assertNotNull(tag.getFields().get(".tTiming.usRetries"));
	}
}
