/*
 * Builds device label files byte by byte in little-endian order, reads them with the plug-in and
 * checks each decoded field. It then edits labels it has read and writes them back, checking the
 * checksums and that the bytes outside the label stay unchanged. Two label kinds are covered: a
 * ProductData label framed by 12-byte tags and a VirtualROM label framed by 16-byte tags. Each
 * test writes its files into a fresh temporary folder. The helpers compute buffers, fill patterns
 * and checksums on their own, so expected values never come from the code under test.
 */
package com.zalsania.netx.tools.fdl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.fdl.model.DeviceClass;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FDLVirtualROM;
import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.model.FlashAreaAccessType;
import com.zalsania.netx.tools.fdl.model.FlashAreaContentType;
import com.zalsania.netx.tools.fdl.model.FlashChip;
import com.zalsania.netx.tools.fdl.model.HostInterface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FDLPluginTest {

	@TempDir
	File dir;

	/**
	 * The tests only call readFDL and writeFDL on this instance, without starting the plug-in.
	 */
	private final FDLPlugin plugin = new FDLPlugin();
	private DefaultRealm realm;

	/**
	 * Each test runs with a fresh DefaultRealm that is disposed after it.
	 */
	@BeforeEach
	void createRealm() {
		realm = new DefaultRealm();
	}

	@AfterEach
	void disposeRealm() {
		realm.dispose();
	}

	@Test
	void readsProductDataAndVirtualROMLabelsFieldByField() throws IOException {
		// ProductData label at offset 0, followed by other data
		ByteBuffer pd = le(996 + 10);
		pd.put("ProductData>".getBytes(StandardCharsets.ISO_8859_1));
		// c is where the content starts, right after the 12-byte start tag; every field offset
		// below is relative to it.
		int c = 12;
		pd.putShort(c, (short) 996).putShort(c + 2, (short) 964).putShort(c + 4, (short) 0x1234).putShort(c + 6, (short) 12);
		// 0xFEDCBA98 is negative as a Java int, yet it is expected back as the positive long
		// 0xFEDCBA98L, so 32-bit fields are read as unsigned.
		pd.putInt(c + 8, 7700000).putInt(c + 12, 0xFEDCBA98).put(c + 16, (byte) 3).put(c + 17, (byte) 4).putShort(c + 18, (short) 2312);
		pd.put(c + 36, new byte[] { 0, 2, (byte) 0xa2, 1, 2, 3 }).put(c + 124, new byte[] { 0, 2, (byte) 0xa2, 1, 2, 14 });
		pd.putShort(c + 132, (short) 0x1939).put(c + 152, ascii("netX 90"));
		pd.putInt(c + 244, 0x9).put(c + 324, ascii("2023-06-01T10:00:00Z"));
		// Area entries are 36 bytes apart, so ten of them fill c+480 to c+840, and entry 9 sits at
		// c+804.
		putArea(pd, c + 480, 3, 0x3000, 0xF5000, 0, "FW", 0);
		putArea(pd, c + 480 + 9 * 36, 6, 0xF8000, 0x8000, 2, "REMANENT", 2);
		// Chip entries are 32 bytes apart from c+840, so chip 3 starts at c+936 and four entries
		// end exactly at the checksum at c+968.
		pd.putInt(c + 840 + 3 * 32, 3).put(c + 840 + 3 * 32 + 4, ascii("SQIFLASH")).putInt(c + 840 + 3 * 32 + 20, 0x1000)
				.putInt(c + 840 + 3 * 32 + 24, 0x800000).putInt(c + 840 + 3 * 32 + 28, 100000);
		// This checksum is arbitrary and is expected back unchanged, so reading does not require
		// it to match the content.
		pd.putInt(c + 968, 0xCAFE0001);
		// The end tag starts at 984, after 12 tag bytes and 972 content bytes, and the label ends
		// at 996, matching labelSize.
		pd.position(984);
		pd.put("<ProductData".getBytes(StandardCharsets.ISO_8859_1)).put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

		FDLProductData p = assertInstanceOf(FDLProductData.class, plugin.readFDL(write("pd.fdl", pd.array())));
		assertEquals(0, p.getStartOffset());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, p.getOtherData());
		assertEquals(996L, p.getValue("labelSize"));
		assertEquals(964L, p.getValue("contentSize"));
		assertEquals(0x1234L, p.getValue("manufacturerId"));
		assertEquals(DeviceClass.CHIP_NETX_50.getValue(), p.getValue("deviceClass"));
		assertEquals(7700000L, p.getValue("deviceNumber"));
		assertEquals(0xFEDCBA98L, p.getValue("serialNumber"));
		assertEquals(3L, p.getValue("hwCompatibility"));
		assertEquals(4L, p.getValue("hwRevision"));
		assertEquals(2312L, p.getValue("productionDate"));
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xa2, 1, 2, 3 }, (byte[]) p.getValue("mac1"));
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xa2, 1, 2, 14 }, (byte[]) p.getValue("mac12"));
		assertEquals(0x1939L, p.getValue("usbVendorId"));
		assertEquals("netX 90", p.getValue("usbProductName"));
		assertEquals(0x9L, p.getValue("oemDataOptionFlags"));
		assertEquals("2023-06-01T10:00:00Z", p.getValue("oemProdDate"));
		assertArea(p.getFlashAreas().get(0), "FW", FlashAreaContentType.STGCID_FW, 0, 0x3000, 0xF5000, FlashAreaAccessType.O_RDONLY);
		assertArea(p.getFlashAreas().get(9), "REMANENT", FlashAreaContentType.STGCID_REMANENT, 2, 0xF8000, 0x8000, FlashAreaAccessType.O_RDWR);
		FlashChip chip = p.getFlashChips().get(3);
		assertEquals(3, chip.getChipNumber());
		assertEquals("SQIFLASH", chip.getFlashName());
		assertEquals(0x1000, chip.getBlockSize());
		assertEquals(0x800000, chip.getFlashSize());
		assertEquals(100000, chip.getMaxEnduranceCycles());
		assertEquals(0xCAFE0001L, p.getValue("checksum"));

		// VirtualROM label at the end of a 4 KiB sector, preceded by other data
		ByteBuffer vr = le(0xf3a + 198);
		// Bytes 0 to 0xf3a hold a counting pattern that must come back as the other data before
		// the label.
		for (int i = 0; i < 0xf3a; i++) {
			vr.put((byte) i);
		}
		vr.put("+VirtualROMZone-".getBytes(StandardCharsets.ISO_8859_1));
		// 0xf3a is 4096 minus 198, so the 16-byte start tag, 166 content bytes and 16-byte end tag
		// end exactly at 4096; 198 is also the value written as totalSize.
		c = 0xf3a + 16;
		vr.put(c + 32, new byte[] { 0, 2, (byte) 0xa2, 9, 8, 7 }).putInt(c + 38, 0x03C23251).putInt(c + 42, 0x00A13262).put(c + 46, (byte) 0x1a);
		vr.putShort(c + 53, (short) 0xBEEF).put(c + 55, (byte) 0x5).put(c + 62, (byte) 1).put(c + 63, (byte) 0x77);
		vr.putShort(c + 128, (short) 0x0001).putInt(c + 130, 1234567).putInt(c + 134, 20001).put(c + 138, (byte) 2);
		vr.putShort(c + 139, (short) 1012).putShort(c + 141, (short) 7).put(c + 143, (byte) 1).put(c + 144, (byte) 2).put(c + 145, (byte) 0x81);
		vr.putInt(c + 146, 0x11223344).putInt(c + 154, 1).putInt(c + 158, 198).putInt(c + 162, 0x55667788);
		vr.position(c + 166);
		vr.put("-VirtualROMZone+".getBytes(StandardCharsets.ISO_8859_1));

		FDLVirtualROM v = assertInstanceOf(FDLVirtualROM.class, plugin.readFDL(write("vr.fdl", vr.array())));
		assertEquals(0xf3a, v.getStartOffset());
		assertArrayEquals(Arrays.copyOf(vr.array(), 0xf3a), v.getOtherData());
		// The first 32 content bytes are never written, so they read as zeros.
		assertArrayEquals(new byte[32], (byte[]) v.getValue("zone0DataRaw"));
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xa2, 9, 8, 7 }, (byte[]) v.getValue("macAddress"));
		assertEquals(0x03C23251L, v.getValue("sdramControl"));
		assertEquals(0x00A13262L, v.getValue("sdramTiming"));
		assertEquals(0x1aL, v.getValue("sdramSize"));
		assertEquals(0xBEEFL, v.getValue("hwOption4"));
		assertEquals(5L, v.getValue("bootOptions"));
		assertEquals(1L, v.getValue("zone1Revision"));
		// Like the ProductData checksum, 0x77 is arbitrary and comes back as stored.
		assertEquals(0x77L, v.getValue("zone1Checksum"));
		assertEquals(1L, v.getValue("manufacturerId"));
		assertEquals(1234567L, v.getValue("deviceNumber"));
		assertEquals(20001L, v.getValue("serialNumber"));
		assertEquals(2L, v.getValue("hwRevision"));
		assertEquals(1012L, v.getValue("productionDate"));
		assertEquals(DeviceClass.CHIP_NETX_100.getValue(), v.getValue("deviceClass"));
		assertEquals(1L, v.getValue("hwCompatibility"));
		assertEquals(HostInterface.DPM.getValue(), v.getValue("hostInterface"));
		assertEquals(0x81L, v.getValue("hwAssemblyFeatures"));
		assertEquals(0x11223344L, v.getValue("contentCRC"));
		assertEquals(0L, v.getValue("contentType"));
		assertEquals(1L, v.getValue("contentId"));
		assertEquals(198L, v.getValue("totalSize"));
		assertEquals(0x55667788L, v.getValue("footerCRC"));
	}

	@Test
	void editedProductDataIsWrittenWithValidChecksumAndKeepsTheBytesAroundIt() throws IOException {
		// a label somewhere inside the file, with data before and after it
		FDLProductData label = new FDLProductData();
		// The file holds 100 fill bytes, room for a 996-byte label and 50 more bytes; the new
		// label is written into it at offset 100.
		File file = write("pd.fdl", filled(100 + 996 + 50));
		label.setStartOffset(100);
		plugin.writeFDL(file, label);
		// The bytes after this first write are the baseline, and the edit below may change only
		// the label.
		byte[] before = Files.readAllBytes(file.toPath());

		FDLProductData read = (FDLProductData) plugin.readFDL(file);
		assertEquals(100, read.getStartOffset());
		read.setValue("serialNumber", 4711L);
		read.getFlashAreas().get(2).setName("APP");
		plugin.writeFDL(file, read);

		byte[] after = Files.readAllBytes(file.toPath());
		assertEquals(before.length, after.length);
		assertArrayEquals(Arrays.copyOfRange(before, 0, 100), Arrays.copyOfRange(after, 0, 100));
		// 1096 is 100 + 996, the first byte after the label.
		assertArrayEquals(Arrays.copyOfRange(before, 1096, before.length), Arrays.copyOfRange(after, 1096, after.length));
		int content = 100 + 12;
		// The CRC32 covers the 964 bytes from content+4, after labelSize and contentSize, up to
		// the checksum at content+968; here that is bytes 116 to 1080.
		assertEquals(crc32(after, content + 4, content + 968), uint32(after, content + 968));

		FDLProductData reread = (FDLProductData) plugin.readFDL(file);
		assertEquals(4711L, reread.getValue("serialNumber"));
		assertEquals("APP", reread.getFlashAreas().get(2).getName());
	}

	@Test
	void editedVirtualROMIsWrittenWithValidChecksumsAndKeepsTheBytesAroundIt() throws IOException {
		// 4096 + 32 bytes, so the label has room to end at the 4 KiB boundary with 32 bytes after
		// it.
		File file = write("vr.fdl", filled(4096 + 32));
		// No start offset is set; the offsets checked below expect the label at 0xf3a, so that it
		// ends at 4096.
		plugin.writeFDL(file, new FDLVirtualROM());
		byte[] before = Files.readAllBytes(file.toPath());

		FDLVirtualROM read = (FDLVirtualROM) plugin.readFDL(file);
		read.setValue("macAddress", new byte[] { 0, 2, (byte) 0xa2, 0x20, 0x30, 0x40 });
		read.setValue("sdramSize", 0x1aL);
		read.setValue("serialNumber", 815L);
		plugin.writeFDL(file, read);

		byte[] after = Files.readAllBytes(file.toPath());
		assertEquals(before.length, after.length);
		assertArrayEquals(Arrays.copyOfRange(before, 0, 0xf3a), Arrays.copyOfRange(after, 0, 0xf3a));
		assertArrayEquals(Arrays.copyOfRange(before, 4096, before.length), Arrays.copyOfRange(after, 4096, after.length));
		int content = 0xf3a + 16;
		// There are three checksums. A CRC-8 over the 31 bytes from content+32 to content+63 is
		// stored in the byte at content+63. A CRC32 over the first 146 content bytes follows them.
		// A CRC32 over the 12 bytes from content+150 to content+162 is stored at content+162.
		assertEquals(crc8(after, content + 32, content + 63), after[content + 63] & 0xff);
		assertEquals(crc32(after, content, content + 146), uint32(after, content + 146));
		assertEquals(crc32(after, content + 150, content + 162), uint32(after, content + 162));

		FDLVirtualROM reread = (FDLVirtualROM) plugin.readFDL(file);
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xa2, 0x20, 0x30, 0x40 }, (byte[]) reread.getValue("macAddress"));
		assertEquals(815L, reread.getValue("serialNumber"));
	}

	@Test
	void fileWithoutLabelReadsAsNone() throws IOException {
		// A file without any tags reads as null, not as an exception.
		assertNull(plugin.readFDL(write("none.bin", filled(2048))));
		// tags present, but not at the distance of a label
		byte[] bytes = (FDLProductData.START_LABEL_TAG + "short" + FDLProductData.END_LABEL_TAG
				+ FDLVirtualROM.START_LABEL_TAG + FDLVirtualROM.END_LABEL_TAG).getBytes(StandardCharsets.ISO_8859_1);
		// Both pairs of tags are present but closer together than a full label, so neither is
		// accepted and the result is still null.
		assertNull(plugin.readFDL(write("tags.bin", bytes)));
	}

	private static void putArea(ByteBuffer b, int at, int contentType, int start, int size, int chip, String name, int access) {
		// In each entry, content type, start, size and chip number are 32-bit ints at +0 to +12,
		// the name starts at +16 and the access type is one byte at +32.
		b.putInt(at, contentType).putInt(at + 4, start).putInt(at + 8, size).putInt(at + 12, chip).put(at + 16, ascii(name)).put(at + 32, (byte) access);
	}

	private static void assertArea(FlashArea area, String name, FlashAreaContentType type, long chip, long start, long size,
			FlashAreaAccessType access) {
		assertEquals(name, area.getName());
		assertEquals(type, area.getContentType());
		assertEquals(chip, area.getChipNumber());
		assertEquals(start, area.getStartAddress());
		assertEquals(size, area.getSize());
		assertEquals(access, area.getAccessType());
	}

	private static ByteBuffer le(int size) {
		// Every multi-byte field of both label kinds is little-endian, so every buffer comes from
		// here.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ascii(String s) {
		// ISO-8859-1 maps each char to one byte, so a name's length in bytes equals its length in
		// chars.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] filled(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// i*7+3 repeats only every 256 bytes because 7 and 256 share no factor, so
			// neighbouring bytes differ and a shifted or overwritten region is caught by the
			// comparisons.
			bytes[i] = (byte) (i * 7 + 3);
		}
		return bytes;
	}

	private File write(String name, byte[] bytes) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static long uint32(byte[] b, int at) {
		// The mask keeps the stored value unsigned, matching what CRC32.getValue returns.
		return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
	}

	private static long crc32(byte[] b, int from, int to) {
		CRC32 crc = new CRC32();
		crc.update(b, from, to - from);
		return crc.getValue();
	}

	/** CRC-8/ATM: polynomial 0x07, initial value 0, no reflection, no final xor. */
	private static int crc8(byte[] b, int from, int to) {
		int crc = 0;
		for (int i = from; i < to; i++) {
			crc ^= b[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				// When the top bit is set, it is shifted out and the polynomial 0x07 is xored in;
				// the mask keeps crc within 0..255 after each shift.
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
			}
		}
		return crc;
	}
}
