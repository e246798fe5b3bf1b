/*
 * Checks a helper binaries location in two stages and reports the result as an Eclipse IStatus.
 * validate first tests that the location exists and returns an ERROR status if it does not. It
 * then asks the injected IFlasher whether the binaries there have the expected version, returning
 * a WARNING if not and the shared OK status otherwise. checkHelperVersion is public and can also
 * be called on its own.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class HelperBinariesValidator {

    public final static String HELPER_BINARIES_MISSING_MESSAGE = "The helper binaries collection does not exist!";

    /**
     * String.format is used only to expand %n into the platform line separator; the text takes no
     * arguments.
     */
    public final static String HELPER_BINARIES_NEW_VERSION_MESSAGE = String.format(//
            "Certain helper binaries were either not found or do not have the correct version!%n" + //
                    "Please update your helper binaries to the correct version.");

    private final IFlasher flasher;

    public HelperBinariesValidator(IFlasher flasher) {
        this.flasher = flasher;
    }

    /**
     * Existence is tested before the version check so the flasher is never asked about a missing
     * location; IOException and FlasherException from that check reach the caller rather than
     * becoming a status.
     */
    public IStatus validate(File helperBinariesLocation, IProgressMonitor monitor) throws IOException, FlasherException {
        if (!helperBinariesLocation.exists()) {
            return error(HELPER_BINARIES_MISSING_MESSAGE);
        }

        if (!checkHelperVersion(helperBinariesLocation, monitor)) {
            return warning(HELPER_BINARIES_NEW_VERSION_MESSAGE);
        }

        return ok();
    }

    public boolean checkHelperVersion(File helperBinariesLocation, IProgressMonitor monitor)
            throws IOException, FlasherException {
        // A null monitor is replaced so that the flasher always receives a monitor it can report
        // to.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        monitor.beginTask("Checking helper binaries version...", IProgressMonitor.UNKNOWN);

        return flasher.checkHelperVersion(helperBinariesLocation, monitor);
    }

    private static IStatus ok() {
        return Status.OK_STATUS;
    }

    private static IStatus warning(String message) {
        return new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", message);
    }

    private static IStatus error(String message) {
        return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", message);
    }

}
