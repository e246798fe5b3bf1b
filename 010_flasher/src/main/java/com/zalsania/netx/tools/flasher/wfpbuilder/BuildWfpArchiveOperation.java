package com.zalsania.netx.tools.flasher.wfpbuilder;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Packs a WFP control file into a WFP archive with the flasher. The archive file may already
 * exist (a temp file) and is overwritten. Flasher and IO failures arrive wrapped in an
 * InvocationTargetException.
 */
public class BuildWfpArchiveOperation implements IRunnableWithProgress {

	private final File controlFile;
	private final File wfpArchive;
	private final IFlasher flasher;

	public BuildWfpArchiveOperation(File controlFile, File wfpArchive, IFlasher flasher) {
		this.controlFile = controlFile;
		this.wfpArchive = wfpArchive;
		this.flasher = flasher;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Building writable flasher package " + wfpArchive.getName(), IProgressMonitor.UNKNOWN);
		try {
			flasher.pack(controlFile, wfpArchive, true, false, monitor);
		} catch (FlasherException | IOException e) {
			// The flasher or IO failure stays available through getCause() of the wrapper.
			throw new InvocationTargetException(e);
		} finally {
			// done() runs on success and on failure alike, so the monitor's task always ends.
			monitor.done();
		}
	}
}
