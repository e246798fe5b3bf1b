/*
 * Runs the signing wizard's sign tool for SIGN, VERIFY and REMOVE on a freshly compiled image, and
 * checks after each step whether SignedFileDecorator marks the file. IFile and IDecoration are
 * supplied by dynamic proxies, and operations run synchronously through a lambda context. A
 * separate test checks how setInputFiles pairs selected files and names their outputs.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.NetXTypeCompiler;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.security.SecurityTestSupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Signing Tool wizard's operations and the signed-file decorator, against the stand-in signer. */
class SigningJobTest {

	/**
	 * Runs each operation on the calling thread, ignoring fork and cancelable, so
	 * executeOperations returns only after the work is done.
	 */
	private static final IRunnableContext CONTEXT = (fork, cancelable, runnable) -> runnable.run(new NullProgressMonitor());

	@TempDir
	Path tmp;

	private DefaultRealm realm;

	@BeforeEach
	void setUp() throws Exception {
		SecurityTestSupport.start();
		Display.getDefault();
		realm = new DefaultRealm();
	}

	@AfterEach
	void tearDown() {
		realm.dispose();
	}

	/**
	 * Each call builds a new wizard with a new signer and flasher. The key file and the REV1 chip
	 * type are set on its signature bean.
	 */
	private SigningWizard wizard(Operation operation, File input, File key) throws Exception {
		SigningWizard wizard = new SigningWizard(List.of(input.getAbsolutePath()), operation, SecurityTestSupport.newSigner(),
				SecurityTestSupport.newFlasher());
		wizard.getWizardBean().getSignatureBean().setKeyFile(key);
		wizard.getWizardBean().getSignatureBean().setNetXType(NetXTypeSign.NETX90_REV1);
		return wizard;
	}

	private static boolean decorated(File file) {
		List<Object> overlays = new ArrayList<>();
		// The proxy answers only exists, getFileExtension and getLocation; every other IFile
		// method returns null.
		IFile resource = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "exists" -> true;
					case "getFileExtension" -> "bin";
					case "getLocation" -> IPath.fromFile(file);
					default -> null;
				});
		IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (proxy, method, args) -> method.getName().equals("addOverlay") && overlays.add(args[1]) ? null : null);
		new SignedFileDecorator().decorate(resource, decoration);
		return !overlays.isEmpty();
	}

	@Test
	void signsVerifiesAndRemovesTheSignatureOfTheSelectedFile() throws Exception {
		// A minimal image with a single data chunk gives the compiler something to build.
		Path xml = Files.writeString(tmp.resolve("app.xml"), "<HBootImage><Chunks><Data><Hex>0102030405060708</Hex></Data></Chunks></HBootImage>");
		File image = tmp.resolve("app.bin").toFile();
		IHBootCompiler compiler = SecurityTestSupport.newCompiler();
		compiler.setNetXType(NetXTypeCompiler.NETX90B);
		compiler.setInputFile(xml.toFile());
		compiler.setOutputFile(image);
		compiler.compile();
		byte[] unsigned = Files.readAllBytes(image.toPath());
		File[] keys = SecurityTestSupport.rsaKeys();
		// A freshly compiled image must not be marked as signed.
		assertFalse(decorated(image));

		// The private key file signs and the public key file verifies.
		assertTrue(wizard(Operation.SIGN, image, keys[1]).getSignTool().executeOperations(CONTEXT));
		assertTrue(wizard(Operation.VERIFY, image, keys[0]).getSignTool().executeOperations(CONTEXT));
		assertTrue(decorated(image));

		assertTrue(wizard(Operation.REMOVE, image, null).getSignTool().executeOperations(CONTEXT));
		// Removing the signature must restore the compiled bytes exactly.
		assertArrayEquals(unsigned, Files.readAllBytes(image.toPath()));
		assertFalse(wizard(Operation.VERIFY, image, keys[0]).getSignTool().executeOperations(CONTEXT));
		assertFalse(decorated(image));
	}

	@Test
	void selectedFilesArePairedWithTheirExtendedImagesAndZipsSignToNxs() throws Exception {
		File nai = Files.createFile(tmp.resolve("app.nai")).toFile();
		File nae = Files.createFile(tmp.resolve("app.nae")).toFile();
		File zip = Files.createFile(tmp.resolve("fwupdate.zip")).toFile();
		SigningBean bean = new SigningBean();
		// The files are passed in the order nae, zip, nai, so pairing cannot depend on the order
		// of selection.
		SigningWizard.setInputFiles(List.of(nae.getPath(), zip.getPath(), nai.getPath()), bean);

		// The .nai and .nae files become one operation entry and the zip another.
		assertEquals(2, bean.getOperationFiles().size());
		OperationFilesBean app = bean.getOperationFiles().get(0);
		// Both images of the pair are written back to their own paths.
		assertEquals(List.of(nai.getPath(), nae.getPath(), nai.getPath(), nae.getPath()),
				List.of(app.getInputFilePath(), app.getInputExtFilePath(), app.getOutputFilePath(), app.getOutputExtFilePath()));
		// The zip's output is an .nxs file with the same base name in the same folder.
		assertEquals(tmp.resolve("fwupdate.nxs").toString(), bean.getOperationFiles().get(1).getOutputFilePath());
	}
}
