/*
 * Checks two encodings that the wizard's reading and writing of info pages depend on. The first is
 * an RSA public key written into the fixed-size key slot and read back. The second is COM and APP
 * settings passed through each mapper revision and back for every security level.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.crypto.RSAPublicKey;
import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.security.config.model.DataTypeAsymmetricKey;

import java.math.BigInteger;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules the wizard's reading and writing of security info pages rest on. */
class InfoPageMappingTest {

	@Test
	void rsaKeysOfAnyExponentEncodeToTheFixedKeySlotAndBack() {
		DataTypeAsymmetricKey type = new DataTypeAsymmetricKey();
		// Sets bit 2047 and fills the lower 2046 bits from a generator seeded with 1, so the
		// modulus is exactly 2048 bits long and the same on every run.
		BigInteger modulus = BigInteger.ONE.shiftLeft(2047).or(new BigInteger(2046, new Random(1)));
		for (long exponent : new long[] { 3, 65537 }) {
			RSAPublicKey key = new RSAPublicKey(modulus, BigInteger.valueOf(exponent));
			byte[] bytes = type.getBytes(key);
			// Exponent 3 and exponent 65537 must fill the same slot length.
			assertEquals(517, bytes.length);
			assertEquals(key, type.getKey(bytes));
		}
	}

	@Test
	void settingsSurviveTheInfoPagesOfEitherRevision() {
		// The realm is created for the mappers' use and disposed in finally, even when an
		// assertion fails.
		DefaultRealm realm = new DefaultRealm();
		try {
			for (SecuritySettingsMapper mapper : new SecuritySettingsMapper[] { new SecuritySettingsMapperRev1(), new SecuritySettingsMapperRev2() }) {
				for (SecurityLevel level : SecurityLevel.values()) {
					SecuritySettingsCom com = new SecuritySettingsCom();
					com.setSecurityLevel(level);
					com.setDisableRootKeys(true);
					com.setDisableDebug(true);
					com.setDisableConsoleMode(true);
					com.setEnableIntramEcc(true);
					com.setAnchor(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
					// Settings to page and back to settings, which is the path a read after a
					// write takes.
					SecuritySettingsCom read = mapper.map(mapper.map(com));
					assertEquals(level, read.getSecurityLevel());
					assertTrue(read.getDisableRootKeys() && read.getDisableDebug() && read.getDisableConsoleMode());
					assertArrayEquals(com.getAnchor(), read.getAnchor());
					// Only the Rev2 mapper keeps the intram ECC flag; with Rev1 it reads back as
					// false.
					assertEquals(mapper instanceof SecuritySettingsMapperRev2, read.getEnableIntramEcc());

					SecuritySettingsApp app = new SecuritySettingsApp();
					app.setSecurityLevel(level);
					SecuritySettingsApp readApp = mapper.map(mapper.map(app));
					assertEquals(level, readApp.getSecurityLevel());
					// The APP settings never set disableDebug, so it must come back false.
					assertFalse(readApp.getDisableDebug());
				}
			}
		} finally {
			realm.dispose();
		}
	}
}
