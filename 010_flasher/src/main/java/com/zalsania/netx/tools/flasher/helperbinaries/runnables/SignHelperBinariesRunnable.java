/*
 * Builds a signed copy of the helper binaries through the injected signer. It takes the "netx90"
 * subfolder of the default location as input and writes to the "netx90" subfolder of the target
 * location, using the given private key, bindings and chip type. All inputs are fixed at
 * construction. run reports two units of work, and signing or I/O errors reach the caller wrapped
 * in an InvocationTargetException.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.runnables;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Creates a folder with signed helper binaries.
 */
public final class SignHelperBinariesRunnable implements IRunnableWithProgress {

	private final IHBootImageSign hbootImageSign;
	private final File defaultHelperBinariesLocation;
	private final File helperBinariesLocation;
	private final File privateKey;
	private final Bindings bindings;
	private final NetXTypeSign netXType;

	public SignHelperBinariesRunnable(IHBootImageSign hbootImageSign, File defaultHelperBinariesLocation,
			File helperBinariesLocation, File privateKey, Bindings bindings, NetXTypeSign netXType) {
		this.hbootImageSign = hbootImageSign;
		this.defaultHelperBinariesLocation = defaultHelperBinariesLocation;
		this.helperBinariesLocation = helperBinariesLocation;
		this.privateKey = privateKey;
		this.bindings = bindings;
		this.netXType = netXType;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Of the two units, one is marked done at once and the other is split off and handed to
		// the signer for its own progress.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, "Creating a folder with signed helper binaries...", 2); //$NON-NLS-1$
		subMonitor.worked(1);
		try {
			// Both lists hold exactly one entry, pairing the source folder "netx90" under the
			// default location with the target folder of the same name under
			// helperBinariesLocation.
			this.hbootImageSign.sign(Arrays.asList(new File(this.defaultHelperBinariesLocation, "netx90")), //$NON-NLS-1$
					Arrays.asList(new File(this.helperBinariesLocation, "netx90")), this.privateKey, this.bindings, //$NON-NLS-1$
					this.netXType, subMonitor.split(1));
		} catch (IOException | HBootImageSignException e) {
			throw new InvocationTargetException(e);
		}
	}
}
