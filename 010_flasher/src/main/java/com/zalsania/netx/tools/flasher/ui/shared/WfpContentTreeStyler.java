/*
 * Builds display names for WFP erase and data entries and then highlights the hex addresses inside
 * those names for a tree. updateEraseName and updateDataName write names in a fixed "0x%X" format,
 * and getStyledText later parses such a name with the matching regex and bolds the start and end
 * address. The two patterns have to stay in step with the String.format calls; if a name does not
 * match, the text comes back with only the base style.
 */
package com.zalsania.netx.tools.flasher.ui.shared;

import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledString;

public final class WfpContentTreeStyler {

	private WfpContentTreeStyler() {}

	private static final String RANGE_START_GROUP = "rangeS";
	private static final String RANGE_END_GROUP = "rangeE";

	//based on bean property displayname (erase)
	private static final Pattern ERASE_NAME_PATTERN = Pattern
			.compile("Erase (?<" + RANGE_START_GROUP + ">0[xX][0-9a-fA-F]+) - (?<" + RANGE_END_GROUP + ">0[xX][0-9a-fA-F]+)");

	//based on bean property displayname (data)
	private static final Pattern DATA_NAME_PATTERN = Pattern
			.compile("(?<file>.*?) (?<" + RANGE_START_GROUP + ">0[xX][0-9a-fA-F]+)" + "( - (?<" + RANGE_END_GROUP + ">0[xX][0-9a-fA-F]+))?");

	public static void updateEraseName(WfpErase erase) {
		// A zero size gets a placeholder name instead of a range. Otherwise the end address is
		// inclusive: start 0x1000 with size 0x100 gives "Erase 0x1000 - 0x10FF".
		if (erase.getSize() == 0) {
			erase.setDisplayName("Empty Range");
		} else {
			// homogenize hex string by always uppercase x
			erase.setDisplayName(String.format("Erase 0x%X - 0x%X", erase.getStartOffset(), erase.getStartOffset() + erase.getSize() - 1));
		}
	}

	public static void updateDataName(WfpData data) {
		// Null and empty file paths are treated the same way.
		if (data.getFile() == null || data.getFile().isEmpty()) {
			data.setDisplayName("Empty Data");
		} else {
			// Only the last path element is shown, so "/a/b/app.bin" appears as "app.bin".
			File file = new File(data.getFile());
			// With a size of 0 only the start address is written, which is why DATA_NAME_PATTERN
			// makes the end group optional.
			if (data.getSize() != 0) {
				// homogenize hex string by always uppercase x
				data.setDisplayName(String.format("%s 0x%X - 0x%X", file.getName(), data.getStartOffset(),
						data.getStartOffset() + data.getSize() - 1));
			} else {
				data.setDisplayName(String.format("%s 0x%X", file.getName(), data.getStartOffset()));
			}
		}
	}

	/**
	 * The bean's type picks the pattern. Group offsets come from text, and styledString starts
	 * with that same text, so the offsets line up even with the appended space.
	 */
	public static StyledString getStyledText(String text, Object bean) {
		StyledString styledString = new StyledString(text + " ", new CustomStyler());
		if (bean instanceof WfpData) {
			Matcher matcher = DATA_NAME_PATTERN.matcher(text);
			if (!matcher.find()) {
				return styledString;
			}
			// For "Erase 0x10 - 0x1F" the start group covers characters 6 to 10, so 4 characters
			// are styled.
			int startOffset = matcher.start(RANGE_START_GROUP);
			int endOffset = matcher.end(RANGE_START_GROUP);
			int length = endOffset - startOffset;
			CustomStyler styler = new CustomStyler();
			styler.setForegroundColor(CustomStyler.COUNTER_COLOR);
			styler.setFont(CustomStyler.BOLD_FONT);
			styledString.setStyle(startOffset, length, styler);
			// Matcher.start returns -1 for a group that did not take part in the match, so the end
			// address is highlighted only when the name contains one.
			startOffset = matcher.start(RANGE_END_GROUP);
			if (startOffset != -1) {
				endOffset = matcher.end(RANGE_END_GROUP);
				length = endOffset - startOffset;
				styler = new CustomStyler();
				styler.setForegroundColor(CustomStyler.COUNTER_COLOR);
				styler.setFont(CustomStyler.BOLD_FONT);
				styledString.setStyle(startOffset, length, styler);
			}
		} else if (bean instanceof WfpErase) {
			Matcher matcher = ERASE_NAME_PATTERN.matcher(text);
			if (!matcher.find()) {
				return styledString;
			}
			int startOffset = matcher.start(RANGE_START_GROUP);
			int endOffset = matcher.end(RANGE_START_GROUP);
			int length = endOffset - startOffset;
			CustomStyler styler = new CustomStyler();
			styler.setForegroundColor(CustomStyler.COUNTER_COLOR);
			styler.setFont(CustomStyler.BOLD_FONT);
			styledString.setStyle(startOffset, length, styler);
			// The end group is required in ERASE_NAME_PATTERN, so a successful find always sets it
			// here.
			startOffset = matcher.start(RANGE_END_GROUP);
			endOffset = matcher.end(RANGE_END_GROUP);
			length = endOffset - startOffset;
			styler = new CustomStyler();
			styler.setForegroundColor(CustomStyler.COUNTER_COLOR);
			styler.setFont(CustomStyler.BOLD_FONT);
			styledString.setStyle(startOffset, length, styler);
		}
		return styledString;
	}

}
