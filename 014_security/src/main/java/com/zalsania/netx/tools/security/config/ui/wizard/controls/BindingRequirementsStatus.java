/*
 * Gives a status with a caller-chosen severity whose rich tooltip explains the signature binding
 * rule. The rule is that at least one whole 32-bit word of the anchor binding mask must be set, or
 * else the full unique-ID binding mask must be set. The tooltip shows a plain sentence followed by
 * a table of those mask conditions.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls;

import com.zalsania.netx.cdt.shared.databinding.validation.AbstractRichStatus;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class BindingRequirementsStatus extends AbstractRichStatus {

	public BindingRequirementsStatus(int iSeverity) {
		// The message is empty because the explanation is built only in the tooltip content.
		super(iSeverity, "com.zalsania.netx.tools.security", "");
	}

	@Override
	public void createTooltipContent(Composite toolTip) {
		String tipText = "The signature has to be bound to at least one 32-bit part of the anchor or the chip unique ID.\n"
				+ "The signature binding has to meet the following requirement:";

		String preFormattedText = "Anchor_Binding_Mask & FFFFFFFF 00000000 00000000 00000000 ==\n"
				+ "                      FFFFFFFF 00000000 00000000 00000000\n" + "  ||\n"
				+ "Anchor_Binding_Mask & 00000000 FFFFFFFF 00000000 00000000 ==\n"
				+ "                      00000000 FFFFFFFF 00000000 00000000\n" + "  ||\n"
				+ "Anchor_Binding_Mask & 00000000 00000000 FFFFFFFF 00000000 ==\n"
				+ "                      00000000 00000000 FFFFFFFF 00000000\n" + "  ||\n"
				+ "Anchor_Binding_Mask & 00000000 00000000 00000000 FFFFFFFF ==\n"
				+ "                      00000000 00000000 00000000 FFFFFFFF\n" + "  ||\n"
				+ "UniqueID_Binding_Mask == FFFFFFFF FFFFFFFF FFFFFFFF";

		StyledText content = new StyledText(toolTip, SWT.NONE);
		content.setText(String.format("%s\n\n%s", tipText, preFormattedText));

		// The range starts right after tipText, so it covers the "\n\n" separator and the whole
		// mask table. Null colors keep the default foreground and background, and only the font
		// changes so the space-aligned columns can line up.
		StyleRange range = new StyleRange(tipText.length(), content.getText().length() - tipText.length(), null, null,
				SWT.NORMAL);
		range.font = JFaceResources.getTextFont();

		content.setStyleRanges(new StyleRange[] { range });
	}
}
