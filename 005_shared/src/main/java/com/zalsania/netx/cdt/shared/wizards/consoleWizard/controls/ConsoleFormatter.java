/*
 * Colours lines in the console text widget as they are appended, using regular expressions
 * supplied by the print clients. Each client pattern is prefixed so that it matches text directly
 * after the "HH:mm:ss: " timestamp that the console part writes before every line. The text of the
 * pattern's first capture group is then made bold in the error or info colour.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

public class ConsoleFormatter {

	private final StyledText styledText;
	private Pattern [] infoColorPattern;
	private Pattern [] errorColorPattern;

	public ConsoleFormatter (StyledText styledText, ICommandPrintClient [] printClients) {
		this.styledText = styledText;
		this.styledText.addExtendedModifyListener(this::textModified);
		loadPrintClients(printClients);
	}

	public void loadPrintClients(ICommandPrintClient[] printClients) {
		List<Pattern> infoPatternList = new ArrayList<>();
		List<Pattern> errorPatternList = new ArrayList<>();

		for (ICommandPrintClient pClient : printClients) {
			Pattern [] errorPatterns = pClient.getErrorColorPattern();
			Pattern [] infoPatterns = pClient.getInfoColorPattern();

			// The prefix matches three two-digit fields, each followed by a colon, and then a
			// space, e.g. "10:05:07: ", so a client pattern applies to the text that follows a
			// timestamp.
			errorPatternList.addAll(Arrays.asList(errorPatterns).stream().map(p -> Pattern.compile("(?:\\d\\d\\:){3} " + p.pattern())).collect(Collectors.toList()));
			infoPatternList.addAll(Arrays.asList(infoPatterns).stream().map(p -> Pattern.compile("(?:\\d\\d\\:){3} " + p.pattern())).collect(Collectors.toList()));
		}

		errorColorPattern = errorPatternList.toArray(new Pattern[0]);
		infoColorPattern = infoPatternList.toArray(new Pattern[0]);
	}

	private void textModified(ExtendedModifyEvent e) {
		// Zero length means text was only removed, as when the console is cleared, so there is
		// nothing to colour.
		if (e.length == 0) {
			return;
		}

		// getText takes an inclusive end offset, hence the minus one; matcher offsets are then
		// relative to e.start.
		String newText = styledText.getText(e.start, e.start + e.length - 1);
		for (Pattern errorPattern : errorColorPattern) {
			matchPattern(e, newText, errorPattern, ConsolePart.ERROR_COLOR);
		}
		// Info patterns run after error patterns, so where both style the same range the info
		// style is the one that stays.
		for (Pattern infoPattern : infoColorPattern) {
			matchPattern(e, newText, infoPattern, ConsolePart.INFO_COLOR);
		}
	}

	private void matchPattern(ExtendedModifyEvent e, String newText, Pattern pattern, Color color) {
		Matcher matcher = pattern.matcher(newText);
		while (matcher.find()) {
			// Every client pattern needs a capture group 1; only that group is styled, not the
			// timestamp or the rest of the match.
			int formattedTextStart = e.start + matcher.start(1);
			int formattedTextLength = matcher.group(1).length();
			StyleRange styleRange = newStyleRange(formattedTextStart, formattedTextLength, color);
			styledText.setStyleRange(styleRange);
		}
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
