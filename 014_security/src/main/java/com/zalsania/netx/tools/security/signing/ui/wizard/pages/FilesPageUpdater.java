package com.zalsania.netx.tools.security.signing.ui.wizard.pages;

import com.zalsania.netx.tools.flasher.WfpSignedFileValidator;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.sign.SignedFileValidator;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Path;

/**
 * Listener class for updating state or UI changes of the files page
 */
public class FilesPageUpdater
{
    /** General output bean */
    private final SigningBean wizardBean;

    /** Operation bean that holds the selected file paths */
    private final OperationFilesBean filesBean;

    /**
     * Create a new FilesPageUpdater
     *
     * @param wizardBean
     *     General output bean
     * @param filesBean
     *     Operation bean that holds the selected file paths
     */
    public FilesPageUpdater(SigningBean wizardBean, OperationFilesBean filesBean)
    {
        this.wizardBean = wizardBean;
        this.filesBean = filesBean;
    }

    /** Listener method that is called when the operation changes */
    public void onOperationChanged()
    {
        // Verification mode requires no output files
        filesBean.setOutputFilePathsVisible(wizardBean.getOperation() != Operation.VERIFY);
    }

    /** Listener method that is called when an input file changes */
    public void onInputFileChanged()
    {
        // Get the input path to the file
        String input = filesBean.getInputFilePath();

        // No input means the operation was removed
        if (input.isEmpty())
        {
            // Remove the operation files bean
            wizardBean.removeOperationFilesBean(filesBean);
        }
        else if (validateInputFilePath(input))
        {
            try
            {
                File inputFile = new File(input);

                // Check if file has an extension file
                setExtFilePathsVisible(HBootImageParser.hasExtension(inputFile));

                // Get file extension
                String fileExtension = FilenameUtils.getExtension(input);

                // For a .nai file that has an extension, the signed flag is left unchanged here;
                // onInputExtFileChanged sets it from the .nae file.
                if (filesBean.isExtFilePathsVisible() && fileExtension.equalsIgnoreCase("nai"))
                {
                    // Ignore files with an extension file, but handle the .nae file instead
                }
                else if (fileExtension.equalsIgnoreCase("wfp"))
                {
                    // WFPs have their own signing check and need to be handled separately
                    filesBean.setSigned(WfpSignedFileValidator.isSignedWFP(inputFile));
                }
                else
                {
                    // Check if file is signed
                    filesBean.setSigned(SignedFileValidator.isSigned(inputFile));
                }
            }
            catch (HBootImageParserException e)
            {
                // A parse failure is only logged, and the visibility and signed state stay as they
                // were.
                SecurityPlugin.log(String.format("Invalid firmware image %s", input), e);
            }
        }
        else
        {
            // We currently do not have valid file -> turn off unsigned warning and .nae browser
            setExtFilePathsVisible(false);
            // An invalid path also clears the signed flag, so no stale state from the previous
            // file stays behind.
            filesBean.setSigned(false);
        }
    }

    /** Listener method that is called when the extension input file changes */
    public void onInputExtFileChanged()
    {
        // Get paths
        String input = filesBean.getInputFilePath();
        String extensionInput = filesBean.getInputExtFilePath();

        // The bean is removed only when both paths are empty; clearing just the extension path
        // keeps the entry.
        if (input.isEmpty() && extensionInput.isEmpty())
        {
            // No input means the operation was removed
            wizardBean.removeOperationFilesBean(filesBean);
        }
        else if (validateInputFilePath(extensionInput))
        {
            // Get file extension
            String fileExtension = FilenameUtils.getExtension(extensionInput);

            // Only a .nae file updates the signed flag; any other valid file leaves it unchanged.
            if (fileExtension.equalsIgnoreCase("nae"))
            {
                File extensionInputFile = new File(extensionInput);
                filesBean.setSigned(SignedFileValidator.isSigned(extensionInputFile));
            }
        }
    }

    /**
     * Update the visibility of the extension file paths, and clear them if hidden
     */
    private void setExtFilePathsVisible(boolean visible)
    {
        filesBean.setExtFilePathsVisible(visible);

        if (!visible)
        {
            // Hiding the fields also clears them, so stale extension paths are never used for
            // processing.
            filesBean.setInputExtFilePath("");
            filesBean.setOutputExtFilePath("");
        }
    }

    /**
     * Checks the input file path to determine if it is valid.
     *
     * @param filePath
     *     The input file path
     * @return True if the path is valid, absolute and leads to a file
     */
    private boolean validateInputFilePath(String filePath)
    {
        // No path is specified
        if (filePath == null || filePath.isEmpty())
        {
            return false;
        }

        // Check if the path is valid
        if (!Path.EMPTY.isValidPath(filePath))
        {
            return false;
        }

        // Check if the file path is absolute
        File file = new File(filePath);

        // Relative paths are rejected so the result does not depend on the process working
        // directory.
        if (!file.isAbsolute())
        {
            return false;
        }

        // Check if the input file path leads to a file
        if (!file.isFile())
        {
            return false;
        }

        return true;
    }
}
