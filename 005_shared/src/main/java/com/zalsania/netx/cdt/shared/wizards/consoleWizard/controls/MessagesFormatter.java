/*
 * Turns inline tags such as <ok>done</ok> in text added to the messages widget into bold coloured
 * text. A verify listener strips the tags from the text before it is inserted and records where
 * each formatted span will land. The modify listener that fires after the insertion applies those
 * ranges and empties the list. The two listeners share styleRanges, so they depend on SWT firing
 * verify before modify for each change.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;

public class MessagesFormatter {

	/**
	 * The lazy .*? ends each span at the nearest closing tag, so two spans on one line match
	 * separately; a span cannot cross a line break.
	 */
	private static final Pattern FORMATTED_TEXT_PATTERN = Pattern.compile("(<(i|ok|err)>(.*?)</(i|ok|err)>)");

	private final StyledText styledText;
	private final Map<String, Color> formattingColors;
	private List<StyleRange> styleRanges = new ArrayList<>();

	public MessagesFormatter(StyledText styledText) {
		this.styledText = styledText;

		formattingColors = new HashMap<>();
		formattingColors.put("i", ConsolePart.INFO_COLOR);
		formattingColors.put("ok", ConsolePart.OK_COLOR);
		formattingColors.put("err", ConsolePart.ERROR_COLOR);

		this.styledText.addVerifyListener(this::verifyText);
		this.styledText.addModifyListener(this::textModified);
	}

	private void verifyText(VerifyEvent e) {
		Matcher matcher = FORMATTED_TEXT_PATTERN.matcher(e.text);
		int startDisplacement = 0;
		while (matcher.find()) {
			String openingTagName = matcher.group(2);
			String closingTagName = matcher.group(4);
			String textWithFormattingTags = matcher.group(1);
			String textWithoutFormattingTags = matcher.group(3);

			// A mismatched pair such as <ok>x</err> throws out of the verify listener instead of
			// being styled.
			if (! openingTagName.equals(closingTagName)) {
				throw new IllegalArgumentException("Formatting tags do not match: " + textWithFormattingTags);
			}

			// Matcher positions refer to the original text, so tag characters removed earlier are
			// subtracted: inserting "a <ok>x</ok> <i>y</i>" at offset 100 puts x at 102, then
			// removes 9 tag characters, so y, found at 13, lands at 100 + 13 - 9 = 104.
			int formattedTextStart = e.start + matcher.start() - startDisplacement;
			int formattedTextLength = textWithoutFormattingTags.length();
			e.text = e.text.replace(textWithFormattingTags, textWithoutFormattingTags);

			styleRanges.add(newStyleRange(formattedTextStart, formattedTextLength, formattingColors.get(openingTagName)));

			startDisplacement += (textWithFormattingTags.length() - textWithoutFormattingTags.length());
		}
	}

	private void textModified(ModifyEvent e) {
		// The offsets were computed against the final inserted text, so they are valid only now,
		// after the insertion.
		for (StyleRange styleRange : styleRanges) {
			styledText.setStyleRange(styleRange);
		}
		styleRanges.clear();
	}

	private StyleRange newStyleRange(int start, int length, Color color)
	{
		final StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.fontStyle = SWT.BOLD;
		styleRange.foreground = color;
		return styleRange;
	}
}
