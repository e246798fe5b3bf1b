package com.zalsania.netx.tools.fdl.io;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FDLVirtualROM;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Writes a label back in place at its original offset, recomputing checksums first.
 */
public class DeviceLabelWriter {

	public void writeLabel(File file, DeviceLabel label) throws IOException {

		// Update label checksums
		updateChecksums(label);

		// Write label to file
		try (RandomAccessFile ostream = new RandomAccessFile(file, "rws")) {

			// Move to the start of the label in the file
			int skippedBytes = ostream.skipBytes(label.getStartOffset());
			// A short skip means the file is shorter than the recorded label offset.
			if (skippedBytes != label.getStartOffset()) {
				throw new EOFException("label size exceeds file size");
			}

			// Write start tag
			byte[] startTag = label.getStartTag().getBytes(StandardCharsets.ISO_8859_1);
			ostream.write(startTag);

			// Write label content
			byte[] labelContent = getLabelContent(label);
			ostream.write(labelContent);

			// Write end tag
			byte[] endTag = label.getEndTag().getBytes(StandardCharsets.ISO_8859_1);
			ostream.write(endTag);

			// Write other data (if available)
			writeOtherData(ostream, label);
		}
	}

	private byte[] getLabelContent(DeviceLabel label) {

		// The buffer holds the label size minus both tags; fields that do not fill it leave
		// trailing zeros.
		int contentSize = label.getLabelSize() - label.getStartTag().length() - label.getEndTag().length();
		ByteBuffer content = ByteBuffer.allocate(contentSize);
		for (Field field : label.getFields()) {
			byte[] fieldBytes = label.getBytes(field);
			content.put(fieldBytes);
		}
		return content.array();
	}

	private void writeOtherData(RandomAccessFile ostream, DeviceLabel label) throws IOException {

		byte[] otherData = label.getOtherData();
		// A label at offset 0 is followed by the other data; otherwise the other data goes back to
		// the start of the file. This mirrors where the reader took the other data from.
		if (label.getStartOffset() == 0) {
			ostream.write(otherData);
		} else {
			ostream.seek(0);
			ostream.write(otherData);
		}
	}

	private void updateChecksums(DeviceLabel label) {

		if (label instanceof FDLProductData) {
			updateChecksums((FDLProductData) label);
		}
		if (label instanceof FDLVirtualROM) {
			updateChecksums((FDLVirtualROM) label);
		}
	}

	private void updateChecksums(FDLProductData label) {

		long checksum = calculateChecksum(label, label.getField("manufacturerId"),
				label.getField("libStorageChip3.ulMaxEnduranceCycles"));
		// The checksum covers every field from manufacturerId through
		// libStorageChip3.ulMaxEnduranceCycles, in list order.
		label.setValue("checksum", checksum);
	}

	private void updateChecksums(FDLVirtualROM label) {

		// Zone 1 checksum (CRC8-ATM over zone 1 bytes 0 till 30) lies inside the content CRC range.
		label.setValue("zone1Checksum", calculateCRC8(label, label.getField("macAddress"), label.getField("zone1Revision")));

		long contentCRC = calculateChecksum(label, label.getField("zone0DataRaw"), label.getField("hwAssemblyFeatures"));
		// The content CRC must be set before the footer CRC is computed, in case the footer range
		// includes it.
		label.setValue("contentCRC", contentCRC);

		long footerCRC = calculateChecksum(label, label.getField("contentType"), label.getField("totalSize"));
		label.setValue("footerCRC", footerCRC);
	}

	private long calculateChecksum(DeviceLabel label, Field fromField, Field toField) {

		CRC32 crc32 = new CRC32();

		int fromIdx = label.getFields().indexOf(fromField);
		int toIdx = label.getFields().indexOf(toField);

		// Both end fields are included in the range; the field order in the list defines what is
		// covered.
		for (int idx = fromIdx; idx <= toIdx; idx++) {
			crc32.update(label.getBytes(label.getFields().get(idx)));
		}

		return crc32.getValue();
	}

	private long calculateCRC8(DeviceLabel label, Field fromField, Field toField) {

		// CRC-8 with polynomial x^8 + x^2 + x + 1 (0x07), initial value 0, as used for ATM headers.
		int crc = 0;
		for (int idx = label.getFields().indexOf(fromField); idx <= label.getFields().indexOf(toField); idx++) {
			for (byte b : label.getBytes(label.getFields().get(idx))) {
				crc ^= b & 0xff;
				for (int bit = 0; bit < 8; bit++) {
					crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
				}
			}
		}
		return crc;
	}
}
