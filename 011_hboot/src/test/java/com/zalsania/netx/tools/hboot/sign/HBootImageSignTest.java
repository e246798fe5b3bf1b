/*
 * Exercises the image signer end to end on files in a JUnit temporary directory. setUp builds a
 * fresh signer and two key pairs for each test, and compile turns a chunk snippet into a compiled
 * image. The tests then sign, verify, strip or inspect those images. They check that verification
 * reports a wrong key apart from a wrong unique id, that removing a signature gives back the exact
 * unsigned bytes, and that SignedFileValidator tells signed from unsigned files both from a File
 * and from raw bytes with a type string.
 */
package com.zalsania.netx.tools.hboot.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.tools.hboot.HBootTestSupport;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.NetXTypeCompiler;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.sign.internal.HBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HBootImageSignTest {

	/**
	 * Bound into the signature in the first test; the wrong-id case differs from it only in its
	 * first byte pair, 0a against 0b.
	 */
	private static final String UNIQUE_ID = "0aff00112233445566778899";

	/**
	 * JUnit creates and deletes this directory for each test, so keys, XML sources and images
	 * never leak between tests.
	 */
	@TempDir
	Path tmp;

	private IHBootImageSign signer;
	private File[] keys;
	private File[] otherKeys;

	@BeforeEach
	void setUp() throws Exception {
		// the signer HBootPlugin.getHBootImageSign creates, without the IDE console
		signer = new HBootImageSign(HBootTestSupport.plugin().getHBootImageSignHomeDir());
		// The tests pass index 0 to sign and index 1 to verify; the "other" pair only supplies a
		// verifying key that does not match.
		keys = HBootTestSupport.writeKeyPair(tmp.toFile(), "key");
		otherKeys = HBootTestSupport.writeKeyPair(tmp.toFile(), "other");
	}

	/**
	 * Wraps the chunks in an HBootImage root, writes them to name.xml and compiles for NETX90B
	 * into a file with exactly the given name, extension included, which is what the tests later
	 * hand to the signer and the validator.
	 */
	private File compile(String chunks, String name) throws Exception {
		Path xml = tmp.resolve(name + ".xml");
		Files.writeString(xml, "<HBootImage><Chunks>" + chunks + "</Chunks></HBootImage>");
		File output = tmp.resolve(name).toFile();
		IHBootCompiler compiler = HBootTestSupport.newCompiler();
		compiler.setNetXType(NetXTypeCompiler.NETX90B);
		compiler.setInputFile(xml.toFile());
		compiler.setOutputFile(output);
		compiler.compile();
		return output;
	}

	@Test
	void signsVerifiesAndRemovesTheSignature() throws Exception {
		File image = compile("<Data><Hex>0102030405060708</Hex></Data>", "app.hwc");
		File signed = tmp.resolve("signed.hwc").toFile();
		File restored = tmp.resolve("restored.hwc").toFile();
		// The same bindings are used for sign and for the successful verify, so only the key and
		// the id are varied in the failing cases.
		Bindings bindings = new Bindings(null, UNIQUE_ID);

		assertEquals("1.0.1", signer.getVersion(null));
		signer.sign(List.of(image), List.of(signed), keys[0], bindings, NetXTypeSign.NETX90_REV1, null);

		List<VerifyResult> good = signer.verify(List.of(signed), keys[1], bindings, NetXTypeSign.NETX90_REV1, null);
		assertEquals(1, good.size());
		assertTrue(good.get(0).isVerifySuccessful());
		// Verifies with null bindings and the unrelated public key, so only the signature check is
		// meant to fail here.
		VerifyResult wrongKey = signer.verify(List.of(signed), otherKeys[1], null, NetXTypeSign.NETX90_REV1, null).get(0);
		assertFalse(wrongKey.isSignatureVerifySuccessful());
		// Same key but a different unique id: the signature still verifies while the id check
		// fails, which shows the two results are reported separately.
		VerifyResult wrongId = signer.verify(List.of(signed), keys[1], new Bindings(null, "0bff00112233445566778899"),
				NetXTypeSign.NETX90_REV1, null).get(0);
		assertTrue(wrongId.isSignatureVerifySuccessful());
		assertFalse(wrongId.isUniqueIdVerifySuccessful());

		// Stripping the signature must reproduce the compiled image byte for byte.
		signer.remove(List.of(signed), List.of(restored), null);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(restored.toPath()));
	}

	@Test
	void signedFileValidatorTellsSignedFromUnsignedFiles() throws Exception {
		File image = compile("<Data><Hex>01020304</Hex></Data>", "fw.bin");
		File usip = compile("<Usip page=\"APP\"><Hex>1000040011223344</Hex></Usip>", "settings.usp");
		File signedImage = tmp.resolve("signed.bin").toFile();
		File signedUsip = tmp.resolve("signed.usp").toFile();
		// One call signs both inputs, and outputs are paired with inputs by list position; there
		// are no bindings and the chip variant is NETX90_REV2 here.
		signer.sign(List.of(image, usip), List.of(signedImage, signedUsip), keys[0], null, NetXTypeSign.NETX90_REV2, null);

		assertFalse(SignedFileValidator.isSigned(image));
		assertTrue(SignedFileValidator.isSigned(signedImage));
		assertFalse(SignedFileValidator.isSigned(usip));
		assertTrue(SignedFileValidator.isSigned(signedUsip));
		// The byte overload takes the file type as a string; the test passes it once in upper case
		// and once in lower case.
		assertTrue(SignedFileValidator.isSigned(Files.readAllBytes(signedImage.toPath()), "BIN"));
		assertFalse(SignedFileValidator.isSigned(Files.readAllBytes(image.toPath()), "bin"));
	}

	/**
	 * The same malformed bytes must yield an empty chunk list from the parser and "unsigned" from
	 * the validator, not an exception.
	 */
	@Test
	void truncatedApplicationImageIsUnsignedAndHasNoChunks() throws Exception {
		// NAE hboot header whose image size (0x10, in words) reaches past the end of the content
		byte[] truncated = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(0x00, 0xF3BEAF00).putInt(0x10, 4).putInt(0x18, 0x41505041).array();

		assertTrue(HBootImageParser.parse(truncated, "nae").isEmpty());
		assertFalse(SignedFileValidator.isSigned(truncated, "nae"));
	}

	@Test
	void toolErrorBecomesHBootImageSignExceptionWithItsErrorLine() throws Exception {
		// The file is never created, so signing fails before any output list or binding is needed.
		File missing = tmp.resolve("missing.bin").toFile();
		HBootImageSignException e = assertThrows(HBootImageSignException.class,
				() -> signer.sign(List.of(missing), null, keys[0], null, null, null));
		// The exception message carries the tool's error line with the absolute input path, and
		// the exit value 1 comes from that same tool error.
		assertEquals("Input not found: " + missing.getAbsolutePath(), e.getMessage());
		assertEquals(1, e.getExitValue());
	}
}
