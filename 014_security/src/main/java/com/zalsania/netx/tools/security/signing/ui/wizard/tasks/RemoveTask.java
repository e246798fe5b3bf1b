/*
 * Runs one removal through the shared signer as a wizard task. The task holds the input and output
 * file lists and passes both, with the progress monitor, to the signer's remove call. The lists
 * are kept by reference, so any change the caller makes to them before execute is seen by that
 * call.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.tasks;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class RemoveTask extends SigningWizardTask {

    private final List<File> inputFiles;
    private final List<File> outputFiles;

    public RemoveTask(IHBootImageSign hbootImageSign, final List<File> inputFiles, final List<File> outputFiles) {
        super(hbootImageSign);
        this.setTaskName("Remove");
        this.inputFiles  = inputFiles;
        this.outputFiles = outputFiles;
    }

    public List<File> getInputFiles() {
        return inputFiles;
    }

    public List<File> getOutputFiles() {
        return outputFiles;
    }

    /**
     * The task stores no result; failures reach the caller only as exceptions thrown by the
     * signer.
     */
    public void execute(IProgressMonitor monitor) throws IOException, HBootImageSignException {
        this.hbootImageSign.remove(inputFiles, outputFiles, monitor);
    }

}
