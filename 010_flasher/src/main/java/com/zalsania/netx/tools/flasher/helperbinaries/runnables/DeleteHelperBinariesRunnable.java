/*
 * Deletes a helper binaries directory that was fixed at construction, as a progress runnable for a
 * JFace operation.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.runnables;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Deletes the selected helper binaries directory.
 */
public final class DeleteHelperBinariesRunnable implements IRunnableWithProgress {

	private final File location;

	public DeleteHelperBinariesRunnable(File location) {
		this.location = location;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// Sets a one-unit task only to show the label; no work is reported afterwards.
			SubMonitor.convert(monitor, "Deleting the selected helper binaries directory...", 1); //$NON-NLS-1$
			// Removes the directory together with all of its contents. An IOException is passed to
			// the caller wrapped in an InvocationTargetException.
			FileUtils.deleteDirectory(location);

		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}

	}
}
