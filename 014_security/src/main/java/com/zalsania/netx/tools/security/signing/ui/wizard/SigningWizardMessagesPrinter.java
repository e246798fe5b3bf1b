/*
 * Supplies the console texts for the signing tasks. initMessages registers, per task class,
 * lambdas that build the started, finished and failed messages from the task's own data. The
 * messages use tags such as <i>, <ok> and <err> for markup. Verify results are reduced to a single
 * line, and file lists are joined so that each name keeps its own italic tag.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.BaseWizardMessagesPrinter;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.DetectHBootImageSignVersionTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.RemoveTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.SignTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.VerifyTask;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SigningWizardMessagesPrinter extends BaseWizardMessagesPrinter<SigningWizardTask> {

    public SigningWizardMessagesPrinter(IConsoleWizard consoleWizard) {
        super(consoleWizard);
    }

    @Override
    protected void initMessages() {
        // Version detection registers only finished and failed messages, with no started message.
        taskFinishedMessages.add(DetectHBootImageSignVersionTask.class,
                taskParams -> String.format("hboot_image_sign version is <i>%s</i>",
                        taskParams.getHBootImageSignVersion()));
        taskFailedMessages.add(DetectHBootImageSignVersionTask.class,
                taskParams -> "<err>Failed to detect hboot_image_sign version!</err>");

        taskStartedMessages.add(SignTask.class,
                taskParams -> String.format("Signing <i>%s</i> with <i>%s</i>...",
                        getFileNames(taskParams.getInputFiles()), taskParams.getPrivateKey().getName()));
        taskFinishedMessages.add(SignTask.class,
                taskParams -> String.format("<ok>Done!</ok> %s <i>%s</i> signed successfully.",
                        taskParams.getOutputFiles().size() == 1 ? "File" : "Files",
                        getFileNames(taskParams.getOutputFiles())));
        taskFailedMessages.add(SignTask.class,
                taskParams -> String.format("<err>Failed to sign</err> <i>%s</i>",
                        getFileNames(taskParams.getInputFiles())));

        taskStartedMessages.add(VerifyTask.class,
                taskParams -> String.format("Verifying <i>%s</i> with <i>%s</i>...",
                        getFileNames(taskParams.getInputFiles()), taskParams.getKey().getName()));
        // The finished text for verification depends on the task's results instead of being fixed.
        taskFinishedMessages.add(VerifyTask.class, SigningWizardMessagesPrinter::getVerifyResultMessage);
        taskFailedMessages.add(VerifyTask.class,
                taskParams -> String.format("<err>Failed to verify</err> %s <i>%s</i>",
                        taskParams.getInputFiles().size() == 1 ? "file" : "files",
                        getFileNames(taskParams.getInputFiles())));

        taskStartedMessages.add(RemoveTask.class,
                taskParams -> String.format("Removing signature from <i>%s</i>...",
                        getFileNames(taskParams.getInputFiles())));
        taskFinishedMessages.add(RemoveTask.class,
                taskParams -> String.format("<ok>Done!</ok> Signature was successfully removed from <i>%s</i>.",
                        getFileNames(taskParams.getOutputFiles())));
        taskFailedMessages.add(RemoveTask.class,
                taskParams -> String.format("<err>Failed to remove signature</err> from <i>%s</i>",
                        getFileNames(taskParams.getInputFiles())));
    }

    /* ------------------- Print Methods ------------------- */

    private static String getVerifyResultMessage(VerifyTask task) {
        // Checks all results in order of precedence. A failed signature check overrides everything
        // else; next comes a result failing both unique ID and anchor, then unique ID alone, then
        // anchor alone. One failing result makes the whole message a failure, and an empty result
        // list yields the success text.
        String fileNames = getFileNames(task.getInputFiles());
        List<VerifyResult> verifyResults = task.getResults();
        if (verifyResults.stream().anyMatch(r -> !r.isSignatureVerifySuccessful())) {
            return String
                    .format("<err>Verify failed!</err> Signature does not match the public key for <i>%s</i>",
                            fileNames);
        } else if (verifyResults.stream().anyMatch(r -> !r.isUniqueIdVerifySuccessful() && !r.isAnchorsVerifySuccessful())) {
            return String.format("<err>Verify failed!</err> Unique ID and Anchor does not match for <i>%s</i>",
                    fileNames);
        } else if (verifyResults.stream().anyMatch(r -> !r.isUniqueIdVerifySuccessful())) {
            return String.format("<err>Verify failed!</err> Unique ID does not match for <i>%s</i>", fileNames);
        } else if (verifyResults.stream().anyMatch(r -> !r.isAnchorsVerifySuccessful())) {
            return String.format("<err>Verify failed!</err> Anchor does not match for <i>%s</i>", fileNames);
        }
        return String
                .format("<ok>Verify success!</ok> Signature matches the public key for <i>%s</i>", fileNames);
    }

    /* ------------------- Helper Methods ------------------- */

    private static String getFileNames(List<File> files) {
        // The separator closes and reopens the italic tag because callers wrap the result in
        // <i>...</i>. For example, [a.nxi, a.nxe] becomes <i>a.nxi</i> and <i>a.nxe</i>.
        return StringUtils.join(files.stream().map(File::getName).collect(Collectors.toList()), "</i> and <i>");
    }

}
