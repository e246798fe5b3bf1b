/*
 * Loads a whole file and looks for one of two label kinds, each marked by start and end tags that
 * must span an exact byte length. The 198-byte virtual ROM zone is tried first, then the 996-byte
 * product data. The bytes between the tags of the found label are sliced into its fields, and the
 * rest of the file is kept as other data. Returns null when neither label is found.
 */
package com.zalsania.netx.tools.fdl.io;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FDLVirtualROM;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class DeviceLabelReader {

	public DeviceLabel readLabel(File labelFile) throws IOException {

		byte[] fileContent = FileUtils.readFileToByteArray(labelFile);

		DeviceLabel label = null;
		int startOffset = -1;

		if ((startOffset = findLabel(fileContent, "+VirtualROMZone-", "-VirtualROMZone+", 198)) != -1) {
			label = new FDLVirtualROM();
			readLabel(fileContent, startOffset, label);

		} else if ((startOffset = findLabel(fileContent, "ProductData>", "<ProductData", 996)) != -1) {
			label = new FDLProductData();
			readLabel(fileContent, startOffset, label);
		}

		return label;
	}

	private int findLabel(byte[] fileContent, String startTag, String endTag, int labelSize) {

		// ISO-8859-1 maps each byte to exactly one char, so string indices equal byte offsets.
		String fileContentStr = new String(fileContent, StandardCharsets.ISO_8859_1);
		int startOffset = 0;
		int endOffset = 0;

		int fromIndex = startOffset;
		while ((startOffset = fileContentStr.indexOf(startTag, fromIndex)) != -1) {

			// If the end tag is missing, indexOf gives -1 and the size turns negative, so the
			// candidate is skipped. For example, a start at 10 with the 16-char end tag at 192
			// gives endOffset 207 and size 198, which matches.
			endOffset = fileContentStr.indexOf(endTag, startOffset) + endTag.length() - 1;
			int size = endOffset - startOffset + 1;
			if (size == labelSize) {
				return startOffset;
			}

			// Restarting one past the previous start lets later candidates be checked after a
			// wrong-sized match.
			fromIndex = startOffset + 1;
		}

		return -1;
	}

	private void readLabel(byte[] fileContent, int startOffset, DeviceLabel label) {

		// Set start offset
		label.setStartOffset(startOffset);

		// Read label content and fill it into fields
		byte[] labelContent = Arrays.copyOfRange(fileContent, startOffset + label.getStartTag().length(),
				startOffset + label.getLabelSize() - label.getEndTag().length());

		int offset = 0;
		for (Field field : label.getFields()) {
			int fieldSize = field.getDataType().getByteSize();
			// Fields are consumed in list order by byte size, and copyOfRange pads with zeros if
			// the fields run past the content.
			byte[] fieldBytes = Arrays.copyOfRange(labelContent, offset, offset + fieldSize);
			label.setBytes(field, fieldBytes);
			offset += fieldSize;
		}

		// Read all other data
		byte[] otherData;
		// A label at offset 0 keeps everything after it, while any other label keeps only the
		// bytes before it.
		if (startOffset == 0) {
			otherData = Arrays.copyOfRange(fileContent, startOffset + label.getLabelSize(), fileContent.length);
		} else {
			otherData = Arrays.copyOfRange(fileContent, 0, startOffset);
		}
		label.setOtherData(otherData);
	}

}
