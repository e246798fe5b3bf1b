/*
 * Asks the shared signer for its version as one wizard task. The constructor sets a placeholder,
 * execute queries the signer, and the getter returns the stored value, so it should be read after
 * execute.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.tasks;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardTask;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DetectHBootImageSignVersionTask extends SigningWizardTask {

    private String hbootImageSignVersion;

    public DetectHBootImageSignVersionTask(IHBootImageSign hbootImageSign) {
        super(hbootImageSign);
        this.setTaskName("Detect");

        // This value stays "unknown" if execute never runs or the signer only reports null.
        hbootImageSignVersion = "unknown";
    }

    public String getHBootImageSignVersion() {
        return hbootImageSignVersion;
    }

    public void execute(IProgressMonitor monitor) throws IOException, HBootImageSignException {
        String version = this.hbootImageSign.getVersion(monitor);
        // A null answer keeps the earlier value instead of overwriting it.
        if (version != null) {
            this.hbootImageSignVersion = version;
        }
    }

}
