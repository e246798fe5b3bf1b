/*
 * Checks every file entry of the signing wizard and decides whether the files page may be
 * completed. validate(SigningBean) runs four path checks per entry and stores each result on the
 * entry under the matching property name, so the page can show it beside that field. If every
 * entry is error-free and filled in and the operation is not REMOVE, a second pass rejects mixing
 * '.usp' inputs with other inputs. That pass reads the containsSecurityConfiguration flag and the
 * stored input statuses, so it only works after the per-entry pass in the same run.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.pages;

import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;

public class FilesPageValidator {

    private final WizardPage page;

    // file bean validation
    private boolean containsSecurityConfiguration;

    public FilesPageValidator(WizardPage page) {
	this.page = page;
    }

    public void validate(SigningBean wizardBean) {
	// With no entries the page is marked incomplete and nothing else runs, so stored statuses and
	// the '.usp' flag keep their values from the previous run.
	if (wizardBean.getOperationFiles().isEmpty()) {
	    page.setPageComplete(false);
	    return;
	}

	boolean isComplete = true;
	// Reset before the loop because the input check only ever sets the flag to true; without this,
	// a '.usp' entry that was removed would still trigger the mixed-input check.
	containsSecurityConfiguration = false;

	for (OperationFilesBean filesBean : wizardBean.getOperationFiles()) {
	    // Every entry is validated even after an earlier one failed, so each entry always gets
	    // fresh statuses to display.
	    MultiStatus status = validate(wizardBean, filesBean);
	    // A MultiStatus takes the highest severity of its children, so a single ERROR child marks
	    // the whole entry.
	    boolean hasErrors = status.getSeverity() == IStatus.ERROR;
	    // An empty path validates as OK, so an entry with no errors can still fail here when a
	    // required field is blank.
	    if (hasErrors || !isComplete(filesBean)) {
		isComplete = false;
	    }
	}

	if (isComplete && wizardBean.getOperation() != Operation.REMOVE) {
	    boolean mixedInputFiles = validateMixedInputFiles(wizardBean);
	    // Only reached while isComplete is true, so the page is complete exactly when no mix was
	    // found.
	    isComplete = !mixedInputFiles;
	}

	page.setPageComplete(isComplete);
    }

    /**
     * Old statuses are cleared first so errors from an earlier run do not remain on fields that
     * are now valid; the returned MultiStatus only summarises the four fresh results.
     */
    private MultiStatus validate(SigningBean wizardBean, OperationFilesBean filesBean) {
	filesBean.clearValidationStatuses();

	filesBean.setValidationStatus("inputFilePath",
		validateInputFilePath(filesBean.getInputFilePath(), wizardBean, filesBean));

	filesBean.setValidationStatus("inputExtFilePath",
		validateInputExtFilePath(filesBean.getInputExtFilePath(), wizardBean, filesBean));

	filesBean.setValidationStatus("outputFilePath",
		validateOutputFilePath(filesBean.getOutputFilePath(), wizardBean, filesBean));

	filesBean.setValidationStatus("outputExtFilePath",
		validateOutputExtFilePath(filesBean.getOutputExtFilePath(), wizardBean, filesBean));

	return createMultiStatus(filesBean.getValidationStatuses());
    }

    /**
     * Runs the shared existence check, then matches the file against the operation's supported
     * list, then checks duplicates and signed state. For example, '/fw/FWUPDATE.ZIP' is matched by
     * its lowercased full name 'fwupdate.zip', while '/fw/app.NXI' is matched by its extension
     * 'nxi'.
     */
    private IStatus validateInputFilePath(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	IStatus status;

	status = validateInputFilePath(filePath);
	if (!status.isOK()) {
	    return status;
	}

	// Blank paths pass here; isComplete is what keeps the page incomplete for them.
	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	final String inputFileExtension = FilenameUtils.getExtension(filePath).toLowerCase();
	List<String> supportedFiles = SigningWizard.getSupportedFileExtensions(wizardBean.getOperation());

	// A file with no extension, such as '/tmp/image', gets its whole name in the message because
	// there is no extension to report.
	if (inputFileExtension.isEmpty()) {
	    String name = FilenameUtils.getName(filePath);
	    return error(String.format("'%s' file is not supported for '%s' operation. Supported file formats: %s",
		    name, wizardBean.getOperation().getName(), String.join(", ", supportedFiles)));
	}

	if (inputFileExtension.equalsIgnoreCase("zip")
		|| inputFileExtension.equalsIgnoreCase("nxs")) {
	    // zip and nxs firmware is checked by its file name
	    String filename = FilenameUtils.getName(filePath);
	    if (!supportedFiles.contains(filename.toLowerCase())) {
		return error(String.format("'%s' is not a supported file for '%s' operation. Supported file formats: %s",
			filename, wizardBean.getOperation().getName(), String.join(", ", supportedFiles)));
	    }
	} else {
	    // other files are checked by their extension
	    if (!supportedFiles.contains(inputFileExtension)) {
		return error(String.format("'.%s' is not a supported file format for '%s' operation. Supported file formats: %s", 
			inputFileExtension, wizardBean.getOperation().getName(), String.join(", ", supportedFiles)));
	    }
	    // Only this branch sets the flag, which is enough because '.usp' is never 'zip' or 'nxs'.
	    if (isSecurityConfiguration(filePath)) {
		containsSecurityConfiguration = true;
	    }
	}

	return isInputFileValid(filePath, wizardBean, filesBean);
    }

    /**
     * The extension file must pair with the main input: an 'nxi' input needs an '.nxe' file and an
     * 'nai' input needs an '.nae' file. Any other input type accepts an existing file with any
     * extension. The file then goes through the same duplicate and signed-state checks as the main
     * input.
     */
    private IStatus validateInputExtFilePath(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	IStatus status;

	status = validateInputFilePath(filePath);
	if (!status.isOK()) {
	    return status;
	}

	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	// Not lowercased, so every comparison below uses equalsIgnoreCase.
	final String inputFileExtension = FilenameUtils.getExtension(filesBean.getInputFilePath());
	final String inputExtFileExtension = FilenameUtils.getExtension(filePath);

	if (inputFileExtension.equalsIgnoreCase("nxi")
		&& !inputExtFileExtension.equalsIgnoreCase("nxe")) {
	    return error(String.format("'%s' has to be a file with '.nxe' extension", FilenameUtils.getName(filePath)));
	}

	if (inputFileExtension.equalsIgnoreCase("nai")
		&& !inputExtFileExtension.equalsIgnoreCase("nae")) {
	    return error(String.format("'%s' has to be a file with '.nae' extension", FilenameUtils.getName(filePath)));
	}

	return isInputFileValid(filePath, wizardBean, filesBean);
    }

    /**
     * For zip and nxs inputs the output name is fixed by operation: SIGN must write 'fwupdate.nxs'
     * and REMOVE must write 'fwupdate.zip'. Any other output must keep the input's extension, so
     * input 'a.nxi' accepts 'b.NXI' and rejects 'b.bin' with "has to be a file with '.nxi'
     * extension". With no input extension there is nothing to compare against, so the result is
     * OK.
     */
    private IStatus validateOutputFilePath(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	if (wizardBean.getOperation() == Operation.VERIFY) {
	    // verify operation does not need output file path
	    return ok();
	}
	
	IStatus status;

	status = validateOutputFilePath(filePath);
	if (!status.isOK()) {
	    return status;
	}

	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	final String inputFileExtension = FilenameUtils.getExtension(filesBean.getInputFilePath());
	if (inputFileExtension == null || inputFileExtension.isEmpty()) {
	    return ok();
	}
	final String outputFileExtension = FilenameUtils.getExtension(filePath);

	if (inputFileExtension.equalsIgnoreCase("zip")
		|| inputFileExtension.equalsIgnoreCase("nxs")) {
	    String filename = FilenameUtils.getName(filePath);
	    if (wizardBean.getOperation() == Operation.SIGN && !filename.equalsIgnoreCase("fwupdate.nxs")) {
		return error(String.format("'%s' has to be 'fwupdate.nxs'", filename));
	    } else if (wizardBean.getOperation() == Operation.REMOVE
		    && !filename.equalsIgnoreCase("fwupdate.zip")) {
		return error(String.format("'%s' has to be 'fwupdate.zip'", filename));
	    }
	} else if (!outputFileExtension.equalsIgnoreCase(inputFileExtension)) {
	    return error(String.format("'%s' has to be a file with '.%s' extension",FilenameUtils.getName(filePath), inputFileExtension));
	}

	return ok();
    }

    /**
     * Applies the same nxi/nxe and nai/nae pairing as the extension input, but without the
     * duplicate or signed-state checks, because the output is a target that need not exist yet.
     */
    private IStatus validateOutputExtFilePath(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	if (wizardBean.getOperation() == Operation.VERIFY) {
	    // verify operation does not need output file path
	    return ok();
	}

	IStatus status;

	status = validateOutputFilePath(filePath);
	if (!status.isOK()) {
	    return status;
	}

	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	final String inputFileExtension = FilenameUtils.getExtension(filesBean.getInputFilePath());
	if (inputFileExtension == null || inputFileExtension.isEmpty()) {
	    return ok();
	}
	final String outputExtFileExtension = FilenameUtils.getExtension(filePath);

	if (inputFileExtension.equalsIgnoreCase("nxi")
		&& !outputExtFileExtension.equalsIgnoreCase("nxe")) {
	    return error(String.format("'%s' has to be a file with '.nxe' extension", FilenameUtils.getName(filePath)));
	}

	if (inputFileExtension.equalsIgnoreCase("nai")
		&& !outputExtFileExtension.equalsIgnoreCase("nae")) {
	    return error(String.format("'%s' has to be a file with '.nae' extension", FilenameUtils.getName(filePath)));
	}

	return ok();
    }

    /**
     * An input must be syntactically valid for an Eclipse Path, absolute, and an existing regular
     * file. A relative name such as 'fw.nxi' is rejected before the disk is checked.
     */
    private IStatus validateInputFilePath(String filePath) {
	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	if (!Path.EMPTY.isValidPath(filePath)) {
	    return error(String.format("'%s' is not a valid path", filePath));
	}

	File file = new File(filePath);
	if (!file.isAbsolute()) {
	    return error(String.format("'%s' is not an absolute path", file));
	}

	if (!file.isFile()) {
	    return error(String.format("'%s' is not a file or does not exist", file));
	}

	return ok();
    }

    /**
     * An output file may not exist yet, but it must not be a directory and its parent directory
     * must exist; '/out/new.nxi' passes whenever '/out' exists.
     */
    private IStatus validateOutputFilePath(String filePath) {
	if (filePath == null || filePath.isEmpty()) {
	    return ok();
	}

	if (!Path.EMPTY.isValidPath(filePath)) {
	    return error(String.format("'%s' is not a valid path", filePath));
	}

	File file = new File(filePath);
	if (!file.isAbsolute()) {
	    return error(String.format("'%s' is not an absolute path", file));
	}

	if (file.isDirectory()) {
	    return error(String.format("'%s' is a directory", file));
	}

	if (!file.getParentFile().exists()) {
	    return error(String.format("Directory '%s' does not exist", file.getParentFile()));
	}

	return ok();
    }

    /**
     * Returns true when '.usp' inputs are combined with other inputs. Every other entry whose
     * input status is still OK has that status replaced by the mixing error, so the message
     * appears on those entries rather than on the '.usp' ones. A list made up only of '.usp' files
     * marks nothing and returns false.
     */
    private boolean validateMixedInputFiles(SigningBean wizardBean) {
	if (!containsSecurityConfiguration) {
	    return false;
	}

	boolean mixedInputFiles = false;
	for (OperationFilesBean filesBean : wizardBean.getOperationFiles()) {

	    IStatus status = filesBean.getValidationStatus("inputFilePath");
	    // Entries that already failed keep their own error, and '.usp' entries are the allowed
	    // group, so both are skipped.
	    if (!status.isOK() || isSecurityConfiguration(filesBean.getInputFilePath())) {
		continue;
	    }

	    List<String> supportedFiles = new ArrayList<>(
		    SigningWizard.getSupportedFileExtensions(wizardBean.getOperation()));
	    // The removal happens on a new copy, so the list returned by SigningWizard is left
	    // unchanged, and the message lists only the non-'.usp' formats.
	    supportedFiles.remove("usp");

	    // The verb is built by lowercasing the operation name and appending 'ing'.
	    IStatus error = error(String.format("Signing Tool supports %sing either files with '.usp' extension only or files with '%s' extension.", 
		    wizardBean.getOperation().getName().toLowerCase(), String.join(", ", supportedFiles)));
	    filesBean.setValidationStatus("inputFilePath", error);
	    mixedInputFiles = true;
	}

	return mixedInputFiles;
    }

    /**
     * Duplicates are checked first. After that, SIGN rejects files that are already signed, while
     * VERIFY and REMOVE reject unsigned files. A '.wfp' file gets a message that refers to the
     * files it contains.
     */
    private IStatus isInputFileValid(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	if (isAddedToList(filePath, wizardBean, filesBean)) {
	    return error(String.format("'%s' is already added to the list", FilenameUtils.getName(filePath)));
	}

	String inputFileExtension = FilenameUtils.getExtension(filePath);

	if (wizardBean.getOperation() == Operation.SIGN && filesBean.isSigned()) {
	    if (inputFileExtension.equalsIgnoreCase("wfp")) {
		return error(String.format("'%s' cannot be signed because it contains files which are already signed", FilenameUtils.getName(filePath)));
	    }
	    return error(String.format("'%s' is already signed", FilenameUtils.getName(filePath)));
	}

	if (wizardBean.getOperation() == Operation.VERIFY && !filesBean.isSigned()) {
	    if (inputFileExtension.equalsIgnoreCase("wfp")) {
		return error(String.format("Files signature in '%s' cannot be verified because it contains files which are not signed", FilenameUtils.getName(filePath)));
	    }
	    return error(String.format("'%s' cannot be verified because it is not signed", FilenameUtils.getName(filePath)));
	}

	if (wizardBean.getOperation() == Operation.REMOVE && !filesBean.isSigned()) {
	    if (inputFileExtension.equalsIgnoreCase("wfp")) {
		return error(String.format("Files signature in '%s' cannot be removed because it contains files which are not signed", FilenameUtils.getName(filePath)));
	    }
	    return error(String.format("'%s' signature cannot be removed because it is not signed", FilenameUtils.getName(filePath)));
	}

	return ok();
    }

    /**
     * The entry being checked is skipped by identity. The path is compared case-insensitively
     * against both the input and extension-input paths of every other entry, so 'C:\A.nxi' counts
     * as a duplicate of 'c:\a.NXI'.
     */
    private boolean isAddedToList(String filePath, SigningBean wizardBean, OperationFilesBean filesBean) {
	for (OperationFilesBean operationFilesBean : wizardBean.getOperationFiles()) {
	    if (operationFilesBean == filesBean) {
		continue;
	    }

	    String inputFilePath = operationFilesBean.getInputFilePath();
	    String inputExtFilePath = operationFilesBean.getInputExtFilePath();

	    if (filePath.equalsIgnoreCase(inputFilePath) || filePath.equalsIgnoreCase(inputExtFilePath)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Required fields follow visibility: output paths are needed only when they are shown, and
     * both extension paths only when the extension fields are shown.
     */
    private boolean isComplete(OperationFilesBean filesBean) {
	if (filesBean.getInputFilePath() == null || filesBean.getInputFilePath().isEmpty()) {
	    return false;
	}

	if (filesBean.isOutputFilePathsVisible()
		&& (filesBean.getOutputFilePath() == null || filesBean.getOutputFilePath().isEmpty())) {
	    return false;
	}

	if (filesBean.isExtFilePathsVisible()) {
	    if (filesBean.getInputExtFilePath() == null || filesBean.getInputExtFilePath().isEmpty()) {
		return false;
	    }

	    if (filesBean.isOutputFilePathsVisible()
		    && (filesBean.getOutputExtFilePath() == null || filesBean.getOutputExtFilePath().isEmpty())) {
		return false;
	    }
	}

	return true;
    }

    private boolean isSecurityConfiguration(String filePath) {
	final String inputFileExtension = FilenameUtils.getExtension(filePath);
	if (inputFileExtension.equalsIgnoreCase("usp")) {
	    return true;
	}
	return false;
    }

    private IStatus ok() {
	return Status.OK_STATUS;
    }

    private IStatus error(String message) {
	return new Status(IStatus.ERROR, "com.zalsania.netx.tools.security", message);
    }

    private MultiStatus createMultiStatus(List<IStatus> childStatuses) {
	// The OK code only sets the starting value; the children added through the constructor raise
	// the severity to their highest one.
	return new MultiStatus("com.zalsania.netx.tools.security", IStatus.OK, childStatuses.toArray(new IStatus[0]), null, null);
    }
}
