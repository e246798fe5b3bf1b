package com.zalsania.netx.tools.fdl.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A label file that exists on disk but whose content is no longer a readable label must make the
 * reload report an error.
 */
class DeviceLabelEditorTest {

	@TempDir
	File dir;

	@Test
	void reloadOfFileWhoseLabelWasRemovedReportsError() throws IOException {
		File file = new File(dir, "label.fdl");
		// The file is 1024 bytes, all zero. The reload must report this as an error status instead
		// of succeeding.
		Files.write(file.toPath(), new byte[1024]);
		IStatus status = new DeviceLabelEditor().reloadEditorState(file);
		assertEquals(IStatus.ERROR, status.getSeverity());
	}
}
