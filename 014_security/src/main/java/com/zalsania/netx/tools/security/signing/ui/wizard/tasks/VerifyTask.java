/*
 * Verifies the input files against one key file, bindings and netX type through the shared signer,
 * and keeps the list of results the signer returns. Unlike the sign and remove tasks, this task
 * has a result, so getResults only has meaning after execute has run.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.tasks;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class VerifyTask extends SigningWizardTask {

    private final List<File>    inputFiles;
    private final File          key;
    private final Bindings      bindings;
    private final NetXTypeSign      netXType;
    
    /**
     * This stays null until execute completes; if the signer throws, the field keeps its earlier
     * value.
     */
    private List<VerifyResult> verifyResults;

    public VerifyTask(IHBootImageSign hbootImageSign, final List<File> inputFiles, final File key, final Bindings bindings, final NetXTypeSign netXType) {
        super(hbootImageSign);
        this.setTaskName("Verify");
        this.inputFiles  = inputFiles;
        this.key         = key;
        this.bindings    = bindings;
        this.netXType    = netXType;
    }

    public List<File> getInputFiles() {
        return inputFiles;
    }

    public File getKey() {
        return key;
    }

    /**
     * Returns the stored list itself, so callers share the object the signer returned.
     */
    public List<VerifyResult> getResults() {
        return verifyResults;
    }
    
    public void execute(IProgressMonitor monitor) throws IOException, HBootImageSignException {
        // Each run replaces the stored list, so running the task twice keeps only the latest
        // results.
        verifyResults = this.hbootImageSign.verify(this.inputFiles, this.key, this.bindings, this.netXType, monitor);
    }

}
