/*
 * Drives the security configuration wizard's runnables one at a time against the device state kept
 * by SecurityTestSupport. It covers detecting the device, reading its info pages and unique ID,
 * compiling, signing, validating and applying a configuration, resetting locked pages, and
 * checking helper signatures. Before each test, setUp resets the device to chip type 18 with the
 * fixed unique ID and builds a fresh flasher, signer, wizard and bean. Tests then store page
 * contents through deviceState before running the runnables. Those pages are made by mapping
 * settings objects through the wizard's mapper and joining their field bytes, so reading them back
 * has to give the same settings.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsipChunk;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.SignedFileValidator;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.security.SecurityTestSupport;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.InfoPageApp;
import com.zalsania.netx.tools.security.config.model.InfoPageCal;
import com.zalsania.netx.tools.security.config.model.InfoPageCom;
import com.zalsania.netx.tools.security.config.ui.wizard.pages.InterfacesPage;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ApplyUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.CompileUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectDeviceRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectSecureBootModeRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ReadSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ReadUIDRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.SignUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ValidateUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.VerifyHelperSignatureRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Security Configuration wizard's steps, run as its pages run them, against the stand-in device and tools. */
class ConfigurationJobTest {

	/**
	 * Device interface given to every flasher-based runnable and flasher call in these tests.
	 */
	private static final DeviceInterface UART = new DeviceInterface("romloader_uart_ttyUSB0", "romloader_uart");
	/**
	 * The same string is handed to resetDevice and parsed into the bean, so the unique ID read
	 * from the device and the one the USIP is signed for agree.
	 */
	private static final String UID = "00112233445566778899AABB";
	/**
	 * Anchor placed in every settings object built by settings(); it is cloned there so that no
	 * test can change the constant through a settings object.
	 */
	private static final byte[] ANCHOR = HexFormat.of().parseHex("0102030405060708090a0b0c0d0e0f10");

	/**
	 * A new directory for each test, so signedHelpers signs at most once per test and compile
	 * always writes to the same fresh config.usp.
	 */
	@TempDir
	Path tmp;

	private IFlasher flasher;
	private IHBootImageSign signer;
	private ConfigWizard wizard;
	private ConfigWizardBean bean;
	/**
	 * Helper folder passed to the runnables. It starts as the unsigned helpers, and a test
	 * switches it to the signed folder before the device enters secure boot mode.
	 */
	private File sec;
	private PublicKey key;
	private File privateKey;
	private DefaultRealm realm;

	@BeforeEach
	void setUp() throws Exception {
		// Runs before the flasher is created, so each test starts from chip type 18 and the fixed
		// unique ID; later deviceState calls only add pages on top.
		SecurityTestSupport.resetDevice(18, UID);
		flasher = SecurityTestSupport.newFlasher();
		signer = SecurityTestSupport.newSigner();
		// Creates the SWT display on the test thread before the wizard is built; the reset test
		// later opens a Shell on it.
		Display.getDefault();
		realm = new DefaultRealm();
		wizard = new ConfigWizard(flasher, signer);
		bean = wizard.getWizardBean();
		// Uses the same chip id that resetDevice set, so the bean describes the device the
		// runnables talk to.
		bean.setChipType(flasher.getChipType(18));
		bean.setUniqueID(HexFormat.of().parseHex(UID));
		sec = SecurityTestSupport.HELPERS;
		// rsaKeys() returns the public key file first and the private key file second. The public
		// key goes into the settings, and the private key signs USIPs and helpers.
		key = KeyUtil.readPublicKey(SecurityTestSupport.rsaKeys()[0], null);
		privateKey = SecurityTestSupport.rsaKeys()[1];
	}

	@AfterEach
	void tearDown() {
		realm.dispose();
		wizard.dispose();
	}

	/**
	 * Runs the runnable on the calling thread. Whatever it throws, including
	 * InvocationTargetException, reaches the test unchanged.
	 */
	private static void run(IRunnableWithProgress runnable) throws Exception {
		runnable.run(new NullProgressMonitor());
	}

	/**
	 * Gives the firmware key and the master key the same value. With a null key both are null,
	 * which is what the development-level APP page in the first test expects.
	 */
	private static <T extends SecuritySettings> T settings(T settings, SecurityLevel level, PublicKey key) {
		settings.setSecurityLevel(level);
		settings.setFirmwareKey(key);
		settings.setMasterKey(key);
		settings.setAnchor(ANCHOR.clone());
		return settings;
	}

	/**
	 * Joins the bytes of the page's fields in getFields order into the raw page image that
	 * deviceState stores; a page with no fields gives an empty array.
	 */
	private static byte[] bytes(InfoPage page) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Field field : page.getFields()) {
			out.write(page.getBytes(field));
		}
		return out.toByteArray();
	}

	/**
	 * Each call writes to the same config.usp, so a later compile in the same test replaces the
	 * earlier file in place.
	 */
	private File compile(SecuritySettingsCom com, SecuritySettingsApp app) throws Exception {
		File usip = tmp.resolve("config.usp").toFile();
		run(new CompileUSIPRunnable(SecurityTestSupport.newCompiler(), wizard.getMapper(), bean.getChipType(), com, app,
				ConfigWizard.COM_FIELDS_IDS, ConfigWizard.APP_FIELDS_IDS, usip, IMessagePrintService.NULL));
		return usip;
	}

	/**
	 * Signs the USIP in place with the private key, bound to the given unique ID.
	 */
	private void sign(File usip, byte[] uniqueId) throws Exception {
		run(new SignUSIPRunnable(signer, NetXTypeSign.NETX90_REV2, privateKey, uniqueId, usip, IMessagePrintService.NULL));
	}

	/**
	 * Reduces the status to "OK" or its message so tests can compare plain strings. The check runs
	 * against the wizard and the settings currently held in the bean.
	 */
	private String validate(File usip) throws Exception {
		ValidateUSIPRunnable validate = new ValidateUSIPRunnable(signer, wizard.getMapper(), usip, wizard, bean, IMessagePrintService.NULL);
		run(validate);
		return validate.getStatus().isOK() ? "OK" : validate.getStatus().getMessage();
	}

	@Test
	void leavingTheInterfacesPageDetectsTheDeviceAndReadsItsSettingsAndUniqueId() throws Exception {
		SecuritySettingsMapper mapper = wizard.getMapper();
		// The COM page is at authenticate level with the key, which puts the device in secure boot
		// mode.
		SecurityTestSupport.deviceState("com_sip.bin", bytes(mapper.map(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key))));
		// The APP page is at development level with no keys, so the two read-back pages are
		// expected to differ.
		SecurityTestSupport.deviceState("app_sip.bin", bytes(mapper.map(settings(new SecuritySettingsApp(), SecurityLevel.SECURITY_LEVEL_DEVELOPMENT, null))));
		// Authenticate on the COM page: the device is in secure boot mode
		sec = signedHelpers();

		DetectDeviceRunnable detect = new DetectDeviceRunnable(flasher, UART, IMessagePrintService.NULL);
		detect.secFolder(sec);
		run(detect);
		// Id 18 is the chip type that setUp gave resetDevice.
		assertEquals(18, detect.getDetectedDevice().getChipType().getId());
		DetectSecureBootModeRunnable secureBoot = new DetectSecureBootModeRunnable(flasher, UART, sec, IMessagePrintService.NULL);
		run(secureBoot);
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_ENABLED, secureBoot.getMode());

		ReadSIPRunnable read = read(false);
		SecuritySettingsCom com = mapper.map(new InfoPageCom(read.getInfoPageComBytes()));
		SecuritySettingsApp app = mapper.map(new InfoPageApp(read.getInfoPageAppBytes()));
		assertEquals(SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, com.getSecurityLevel());
		assertEquals(key, com.getMasterKey());
		assertArrayEquals(ANCHOR, com.getAnchor());
		assertEquals(SecurityLevel.SECURITY_LEVEL_DEVELOPMENT, app.getSecurityLevel());
		assertEquals(null, app.getFirmwareKey());
		// The COM and APP settings differ in level and keys, so the wizard must not treat their UI
		// fields as equal.
		assertFalse(wizard.areUIFieldsEqual(com, app));

		ReadUIDRunnable uid = new ReadUIDRunnable(flasher, UART, IMessagePrintService.NULL);
		uid.secFolder(sec);
		run(uid);
		assertArrayEquals(HexFormat.of().parseHex(UID), uid.getUniqueID());
	}

	@Test
	void finishCompilesSignsAndAppliesTheConfigurationWhichTheDeviceReadsBack() throws Exception {
		// the configuration puts the device in secure boot mode
		sec = signedHelpers();
		File usip = compile(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key),
				settings(new SecuritySettingsApp(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key));
		// Only the USIP chunks of the parsed image are counted; other chunk types are filtered
		// out.
		List<UsipChunk> chunks = HBootImageParser.parse(usip).stream().filter(UsipChunk.class::isInstance).map(UsipChunk.class::cast).toList();
		assertEquals(2, chunks.size());
		// Bound to the bean's unique ID, which equals the device's, so applying it is accepted.
		sign(usip, bean.getUniqueID());

		ApplyUSIPRunnable apply = new ApplyUSIPRunnable(flasher, UART, usip, IMessagePrintService.NULL);
		apply.secFolder(sec);
		// Both the helpers used to apply and those used after the reset are the signed ones,
		// because the applied pages turn secure boot on.
		apply.resetFolder(sec);
		run(apply);
		// verify throws FlasherException on a mismatch, so reaching the next line means the device
		// holds what the file describes.
		flasher.verify(UART, usip, sec, null);
		SecuritySettingsCom com = wizard.getMapper().map(new InfoPageCom(read(false).getInfoPageComBytes()));
		assertEquals(SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, com.getSecurityLevel());
		assertEquals(key, com.getFirmwareKey());
		assertArrayEquals(ANCHOR, com.getAnchor());
		// The COM and APP settings were compiled with the same values, so the two read-back pages
		// match.
		assertTrue(wizard.areUIFieldsEqual(com, wizard.getMapper().map(new InfoPageApp(read(false).getInfoPageAppBytes()))));

		// compile overwrites config.usp itself, so the file now holds a default COM-only
		// configuration that the device's pages no longer match.
		Files.write(usip.toPath(), Files.readAllBytes(compile(new SecuritySettingsCom(), null).toPath()));
		assertThrows(FlasherException.class, () -> flasher.verify(UART, usip, sec, null));
	}

	@Test
	void resetSipOfALockedSecureDeviceFlashesTheDefaultPagesAndRestoresTheTemperatureDiodeData() throws Exception {
		SecuritySettingsMapper mapper = wizard.getMapper();
		// Both pages are immutable, which is the locked state the reset has to get through.
		SecurityTestSupport.deviceState("com_sip.bin", bytes(mapper.map(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_IMMUTABLE, key))));
		SecurityTestSupport.deviceState("app_sip.bin", bytes(mapper.map(settings(new SecuritySettingsApp(), SecurityLevel.SECURITY_LEVEL_IMMUTABLE, key))));
		InfoPageCal cal = new InfoPageCal();
		// A 48-byte pattern 0, 1, ..., 47 lets the test check that every calibration byte is put
		// back unchanged.
		byte[] tempDiode = new byte[48];
		for (int i = 0; i < tempDiode.length; i++) {
			tempDiode[i] = (byte) i;
		}
		// Spreads the pattern over the temperature diode fields in list order. copyOfRange reads
		// the old offset before offset += size moves it, so with a first field of 4 bytes that
		// field gets bytes 0 to 3 and offset becomes 4.
		for (int i = 0, offset = 0; i < ConfigWizard.APP_TEMP_DIODE_FIELDS_IDS.size(); i++) {
			Field field = cal.getField(ConfigWizard.APP_TEMP_DIODE_FIELDS_IDS.get(i));
			int size = field.getDataType().getByteSize();
			cal.setBytes(field, Arrays.copyOfRange(tempDiode, offset, offset += size));
		}
		SecurityTestSupport.deviceState("cal_sip.bin", bytes(cal));
		// the pages put the device in secure boot mode: the wizard works with signed helper binaries
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_ENABLED, flasher.detectSecureBootMode(UART, null));
		bean.setSelectedInterface(UART);
		// The bean is given the interface and the signed helpers that the interfaces page works
		// with.
		bean.setHelperBinaries(new HelperBinaries("signed", signedHelpers().getPath(), ChipType.NETX90));

		// the wizard's dialog without its window: operations run in the calling thread, messages go nowhere
		new ConfigWizardDialog(new Shell(Display.getDefault()), wizard) {
			@Override
			public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
				// Ignores fork, so the reset's operations finish before the reflective invoke
				// returns.
				runnable.run(new NullProgressMonitor());
			}

			@Override
			public IMessagePrintService getMessagePrintService() {
				return message -> {
				};
			}

			@Override
			public void reloadPrintClients() {
			}
		};
		InterfacesPage page = new InterfacesPage(wizard);
		page.setWizard(wizard);
		bean.setChipType(flasher.getChipType(18));
		// resetSIP is private, so it is called through reflection; any failure inside it arrives
		// wrapped in InvocationTargetException.
		Method resetSIP = InterfacesPage.class.getDeclaredMethod("resetSIP");
		resetSIP.setAccessible(true);
		resetSIP.invoke(page);

		// The reset must leave secure boot turned off.
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED, flasher.detectSecureBootMode(UART, null));
		ReadSIPRunnable read = read(false);
		SecuritySettingsCom com = mapper.map(new InfoPageCom(read.getInfoPageComBytes()));
		SecuritySettingsApp app = mapper.map(new InfoPageApp(read.getInfoPageAppBytes()));
		// Default settings objects describe the default pages that the reset writes.
		assertTrue(wizard.areUIFieldsEqual(new SecuritySettingsCom(), com));
		assertTrue(wizard.areUIFieldsEqual(new SecuritySettingsApp(), app));
		// The APP settings carry the temperature diode data written to the calibration page, so
		// this checks that the data was restored.
		assertArrayEquals(tempDiode, app.getTempDiode());
	}

	/** The stand-in's helper binaries signed with the test key, as a device in secure boot mode needs them. */
	private File signedHelpers() throws Exception {
		File signed = tmp.resolve("signed").toFile();
		if (!signed.exists()) {
			signer.sign(List.of(SecurityTestSupport.HELPERS), List.of(signed), privateKey,
					new com.zalsania.netx.tools.hboot.sign.model.Bindings(null, null), NetXTypeSign.NETX90_REV2, null);
		}
		return signed;
	}

	/**
	 * Uses whatever sec holds at call time, so a caller must switch to the signed helpers before
	 * reading from a device in secure boot mode.
	 */
	private ReadSIPRunnable read(boolean readCal) throws Exception {
		ReadSIPRunnable read = new ReadSIPRunnable(flasher, UART, IMessagePrintService.NULL);
		read.readCal(readCal);
		read.secFolder(sec);
		run(read);
		return read;
	}

	@Test
	void importAcceptsOnlyConfigurationsThatTheDeviceMasterKeyAndBindingsAccept() throws Exception {
		// These bean settings stand for the device's current pages, which validation compares the
		// USIP against.
		bean.setSecuritySettingsCom(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key));
		bean.setSecuritySettingsApp(settings(new SecuritySettingsApp(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key));
		File usip = compile(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key),
				settings(new SecuritySettingsApp(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key));
		// An unsigned USIP is rejected before any other check is reported.
		assertEquals("Configuration must be signed in order to update the security settings.", validate(usip));

		// The copy is taken before signing, so it can be signed for a different unique ID.
		File copy = Files.copy(usip.toPath(), tmp.resolve("other.usp")).toFile();
		sign(usip, bean.getUniqueID());
		assertEquals("OK", validate(usip));
		// A twelve-byte unique ID that differs from the bean's, so the certificate binding must
		// fail.
		sign(copy, new byte[12]);
		assertEquals("Configuration cannot be applied because certificate binding does not match.", validate(copy));

		// Locking the APP settings in the bean makes the device look locked, even though the USIP
		// is unchanged.
		bean.getSecuritySettingsApp().setSecurityLevel(SecurityLevel.SECURITY_LEVEL_IMMUTABLE);
		assertEquals("Configuration cannot be applied because application security settings are locked.", validate(usip));
		// The APP level is still immutable here; with both the lock and the changed anchor
		// present, the device-data message is the one reported.
		bean.getSecuritySettingsApp().setAnchor(new byte[16]);
		assertEquals("Configuration must contain the same device data as the device.", validate(usip));
	}

	@Test
	void secureBootDetectionRetriesAnUnknownModeAndFailsOnErrors() throws Exception {
		// An authenticate-level COM page makes the first detection report secure boot enabled.
		SecurityTestSupport.deviceState("com_sip.bin", bytes(wizard.getMapper().map(settings(new SecuritySettingsCom(), SecurityLevel.SECURITY_LEVEL_AUTHENTICATE, key))));
		DetectSecureBootModeRunnable detect = new DetectSecureBootModeRunnable(flasher, UART, sec, IMessagePrintService.NULL);
		run(detect);
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_ENABLED, detect.getMode());

		// deviceState overrides the mode the device answers, and the same runnable is run again
		// with the new answer.
		SecurityTestSupport.deviceState("secure_boot_answer", "2".getBytes());
		run(detect);
		assertEquals(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED, detect.getMode());

		SecurityTestSupport.deviceState("secure_boot_answer", "1".getBytes());
		// The FlasherException reaches the test wrapped in InvocationTargetException, because the
		// runnable's run declares that type.
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> run(detect));
		assertInstanceOf(FlasherException.class, e.getCause());
	}

	@Test
	void enablingSecurityFirstVerifiesTheHelperBinariesAgainstTheFirmwareKey() throws Exception {
		// The bindings hold the anchor as hex and the unique ID string; the unsigned helpers in
		// sec must fail verification against the key.
		VerifyHelperSignatureRunnable unsigned = new VerifyHelperSignatureRunnable(signer, bean.getChipType(), sec, key,
				new com.zalsania.netx.tools.hboot.sign.model.Bindings(HexFormat.of().formatHex(ANCHOR), UID), IMessagePrintService.NULL);
		run(unsigned);
		assertFalse(unsigned.getResult());

		File signed = signedHelpers();
		VerifyHelperSignatureRunnable verify = new VerifyHelperSignatureRunnable(signer, bean.getChipType(), signed, key,
				new com.zalsania.netx.tools.hboot.sign.model.Bindings(HexFormat.of().formatHex(ANCHOR), UID), IMessagePrintService.NULL);
		run(verify);
		assertTrue(verify.getResult());
		// the signed-file decorator's rule on the helper binaries
		assertFalse(SignedFileValidator.isSigned(new File(sec, "netx90/helper_com.bin")));
		assertTrue(SignedFileValidator.isSigned(new File(signed, "netx90/helper_com.bin")));
	}
}
