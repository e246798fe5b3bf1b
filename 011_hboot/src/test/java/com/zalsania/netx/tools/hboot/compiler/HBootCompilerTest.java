/*
 * Compiles HBoot images with the compiler from HBootTestSupport and checks them by parsing the
 * output back. The first test compiles a small hardware configuration that uses an include path,
 * aliases, a define, a snip library and an appended boot switch file, then checks each of the four
 * chunks and the appended tail. The second test checks that a missing input file surfaces as an
 * HBootCompilerException carrying the exit code, the error text and the command line.
 */
package com.zalsania.netx.tools.hboot.compiler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.HBootTestSupport;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.model.ExecChunk;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;
import com.zalsania.netx.tools.hboot.parser.model.regi.RegiChunk;
import com.zalsania.netx.tools.hboot.parser.model.usip.InfoPageID;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsipChunk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HBootCompilerTest {

	@TempDir
	Path tmp;

	@Test
	void compilesImageThatTheParserReadsBack() throws Exception {
		HBootPlugin plugin = HBootTestSupport.plugin();
		Files.writeString(tmp.resolve("blob.bin"), "hello world!");
		Files.createDirectories(tmp.resolve("inc"));
		// The register address uses %INTFLASH_BASE%, which the compiler resolves for the chosen
		// netX type; the parser reads it back as 0x00100000.
		Files.writeString(tmp.resolve("inc/regs.xml"), "<HBootImage><Chunks><Register>"
				+ "<Set address=\"%INTFLASH_BASE%\" value=\"0x12345678\"/></Register></Chunks></HBootImage>");
		Files.createDirectories(tmp.resolve("snips"));
		Files.writeString(tmp.resolve("snips/start.xml"), "<HBootImage><Chunks><Execute address=\"0x200\"/></Chunks></HBootImage>");
		File hwConfig = tmp.resolve("hw_config.xml").toFile();
		// The plugin's top-level file is what gets compiled, and it reaches this file through the
		// hw_config alias. @blob refers to the blob alias, and %Target% is resolved by the Target
		// define as COM.
		Files.writeString(hwConfig.toPath(), "<HBootImage><Chunks><Include name=\"regs.xml\"/><Data><File name=\"@blob\"/></Data>"
				+ "<Usip page=\"%Target%\"><Hex>0400020011AA</Hex></Usip><Snip artifact=\"start\"/></Chunks></HBootImage>");
		File output = tmp.resolve("out.hwc").toFile();

		IHBootCompiler compiler = HBootTestSupport.newCompiler();
		compiler.setNetXType(NetXTypeCompiler.NETX90B);
		compiler.setAlias("hw_config", hwConfig.getAbsolutePath());
		compiler.setAlias("blob", tmp.resolve("blob.bin").toString());
		compiler.setDefine("Target", "COM");
		compiler.addIncludePath(tmp.resolve("inc"));
		compiler.setSnipLibPath(tmp.resolve("snips"));
		compiler.setFileToAppendPath(plugin.getBootSwitchFile().toPath());
		compiler.setInputFile(plugin.getHwcTopLevelXmlFile());
		compiler.setOutputFile(output);
		compiler.compile();

		List<HBootChunk> chunks = HBootImageParser.parse(output);
		// The four chunks come in source order: register, data, USIP, and then the execute chunk
		// taken from the snip. The appended boot switch bytes are not counted as a chunk.
		assertEquals(4, chunks.size());
		RegiChunk regi = (RegiChunk) chunks.get(0);
		assertEquals(0x00100000L, regi.getSetCommands().get(0).getAddress());
		assertEquals(0x12345678L, regi.getSetCommands().get(0).getValue());
		assertEquals("DATA", chunks.get(1).getId());
		assertArrayEquals("hello world!".getBytes(StandardCharsets.US_ASCII), chunks.get(1).getData());
		assertEquals(InfoPageID.COM, ((UsipChunk) chunks.get(2)).getInfoPageID());
		assertEquals(0x200L, ((ExecChunk) chunks.get(3)).getAddress());
		byte[] image = Files.readAllBytes(output.toPath());
		byte[] bootSwitch = Files.readAllBytes(plugin.getBootSwitchFile().toPath());
		// copyOfRange takes the last bootSwitch.length bytes of the image, and they must equal the
		// boot switch file.
		assertArrayEquals(bootSwitch, Arrays.copyOfRange(image, image.length - bootSwitch.length, image.length));

		assertEquals("1.1.0", compiler.getVersion());
	}

	@Test
	void compilerFailureBecomesHBootCompilerException() throws Exception {
		IHBootCompiler compiler = HBootTestSupport.newCompiler();
		// No alias, define or path is set, so only the missing input can make the compiler fail.
		compiler.setNetXType(NetXTypeCompiler.NETX90D);
		compiler.setInputFile(tmp.resolve("missing.xml").toFile());
		compiler.setOutputFile(tmp.resolve("out.bin").toFile());

		HBootCompilerException e = assertThrows(HBootCompilerException.class, compiler::compile);
		// The exit code and the error text come from the tool. The command line still contains
		// --patch-table, which comes from the patch table folder that newCompiler passes.
		assertEquals(1, e.exitCode());
		// The error output is also the assertion message, so a failed check shows what the tool
		// printed.
		assertTrue(e.stdError().contains("Error: Input file not found: " + tmp.resolve("missing.xml")), e.stdError());
		assertTrue(e.cmdLine().contains("--patch-table="), e.cmdLine());
	}
}
