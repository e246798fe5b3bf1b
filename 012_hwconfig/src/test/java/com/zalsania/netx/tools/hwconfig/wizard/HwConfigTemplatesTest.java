/*
 * Opens every hardware configuration template the new-file wizards offer, both the empty one and
 * the named ones, for each netX 90 chip type. Each file must exist, declare its chip type's board
 * and load into an editor state with at least one assigned pin option.
 */
package com.zalsania.netx.tools.hwconfig.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.hwconfig.HwConfigTestSupport;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorPersister;
import com.zalsania.netx.tools.hwconfig.model.peripherals.PeripheralsMapper;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;
import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplate;
import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplateProvider;
import com.zalsania.netx.tools.hwconfig.wizard.templates.NetX90ChipType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HwConfigTemplatesTest {

	@Test
	void everyTemplateOfTheWizardOpensForItsBoard() throws Exception {
		// The provider's bundle paths start with a slash; stripping it resolves them against the
		// module folder.
		HwConfigTemplateProvider provider = new HwConfigTemplateProvider() {
			@Override
			protected File getFile(String path) {
				return new File(path.substring(1));
			}
		};
		DefaultRealm realm = new DefaultRealm();
		try {
			for (NetX90ChipType chipType : NetX90ChipType.values()) {
				List<File> files = new ArrayList<>();
				files.add(provider.getEmptyHwConfigTemplate(chipType));
				provider.getHwConfigTemplates(chipType).stream().map(HwConfigTemplate::getFile).forEach(files::add);
				// The NETX90_REV1_NETX90 chip type uses the DEFAULT board, and every other chip
				// type uses NRPEB_H90_RE_FXDX.
				TargetBoard board = chipType == NetX90ChipType.NETX90_REV1_NETX90 ? TargetBoard.DEFAULT : TargetBoard.NRPEB_H90_RE_FXDX;
				// The pinning is built once per chip type, from the tool's peripherals for that
				// board plus the overlays, and every file of that chip type is loaded against it.
				Pinning pinning = new PeripheralsMapper(HwConfigTestSupport.plugin().getHwConfigTool()
						.getPeripherals(ChipType.NETX90_Rev1, board, HwConfigTestSupport.OVERLAY_DIR)).mapTo(new Pinning());
				for (File file : files) {
					assertTrue(file.isFile(), file.getPath());
					assertEquals(board, HwConfigTestSupport.plugin().getHwConfigTargetBoard(file));
					// A new persister for each file; a template that loads but assigns nothing
					// fails here.
					assertTrue(new HwConfigEditorPersister(pinning).load(file).assignedPinOptions().size() > 0, file.getPath());
				}
			}
		} finally {
			realm.dispose();
		}
	}
}
