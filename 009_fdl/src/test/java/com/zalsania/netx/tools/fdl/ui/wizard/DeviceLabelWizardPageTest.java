/*
 * For each of the three use cases, selects its radio button on the wizard page and takes the
 * template file the page then offers. It checks that the file reads as a ProductData label. It
 * also checks that the stored checksum equals both a CRC32 computed here over the file's bytes and
 * the value the reader reports.
 */
package com.zalsania.netx.tools.fdl.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.fdl.FDLPlugin;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.ui.localization.UIMessages;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class DeviceLabelWizardPageTest {

	@Test
	void templateOfEachUseCaseReadsAsLabel() throws IOException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		DefaultRealm realm = new DefaultRealm();
		try {
			// the templates folder of the bundle, as FDLPlugin.getFile("/templates") resolves it
			DeviceLabelWizardPage page = new DeviceLabelWizardPage(new File("templates"));
			page.createControl(shell);
			for (String useCase : new String[] { UIMessages.USE_CASE_A_BUTTON, UIMessages.USE_CASE_B_BUTTON,
					UIMessages.USE_CASE_C_BUTTON }) {
				selectOnly((Composite) page.getControl(), useCase);
				File template = page.getSelectedTemplate();
				FDLProductData label = assertInstanceOf(FDLProductData.class, new FDLPlugin().readFDL(template), useCase);
				byte[] bytes = Files.readAllBytes(template.toPath());
				CRC32 crc = new CRC32();
				// With the label at byte 0, the content starts after the 12-byte tag and the CRC
				// skips its first 4 bytes. It therefore covers 964 bytes from byte 16, and the
				// checksum sits at 12 + 968 = 980.
				crc.update(bytes, 16, 964);
				assertEquals(crc.getValue(), ByteBuffer.wrap(bytes, 980, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL, useCase);
				assertEquals(crc.getValue(), label.getValue("checksum"), useCase);
			}
		} finally {
			realm.dispose();
			shell.dispose();
		}
	}

	/** Selects the radio button with the given text and deselects the others, as a click does. */
	private static void selectOnly(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button) {
				((Button) child).setSelection(text.equals(((Button) child).getText()));
			} else if (child instanceof Composite) {
				selectOnly((Composite) child, text);
			}
		}
	}
}
