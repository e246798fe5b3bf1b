/*
 * Collects what one signing run needs: input and output file lists, the private key file, bindings
 * and netX type. Its execute passes them all in a single call to the shared signer, together with
 * the progress monitor. Getters expose only the files and the key, not the bindings or type. No
 * result is kept, so success shows only as execute returning without an exception.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.tasks;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SignTask extends SigningWizardTask {

    private final List<File>    inputFiles;
    private final List<File>    outputFiles;
    /**
     * This class only hands this file reference to the signer and never reads the file itself.
     */
    private final File          privateKey;
    private final Bindings      bindings;
    private final NetXTypeSign      netXType;

    public SignTask(final IHBootImageSign hbootImageSign, final List<File> inputFiles, final List<File> outputFiles, final File privateKey, final Bindings bindings, final NetXTypeSign netXType) {
        super(hbootImageSign);
        this.setTaskName("Sign");
        this.inputFiles  = inputFiles;
        this.outputFiles = outputFiles;
        this.privateKey  = privateKey;
        this.bindings    = bindings;
        this.netXType    = netXType;
    }

    public List<File> getInputFiles() {
        return inputFiles;
    }

    public List<File> getOutputFiles() {
        return outputFiles;
    }

    public File getPrivateKey() {
        return privateKey;
    }

    public void execute(IProgressMonitor monitor) throws IOException, HBootImageSignException {
        // The input and output lists go to the signer as separate lists, and this class does no
        // pairing or size check between them.
        this.hbootImageSign.sign(this.inputFiles, this.outputFiles, this.privateKey, this.bindings, this.netXType, monitor);
    }

}
