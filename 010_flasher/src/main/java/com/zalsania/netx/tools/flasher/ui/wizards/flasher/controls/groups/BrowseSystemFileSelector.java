/*
 * Does the same job as the project browser, but uses the native file dialog over the whole file
 * system. The filter string is built from the same extension list, and the dialog starts from the
 * directory and name in the text field. The chosen names are joined with the dialog's directory
 * before they are written to the text field and the MultiFilesBean.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BrowseSystemFileSelector {
    private final Shell shell;
    private final DeviceBean wizardBean;
    private final MultiFilesBean multiFilesBean;
    private final FlashWizard wizard;
    private Text filePathText;

    public BrowseSystemFileSelector(Shell shell, FlashWizard wizard) {
        this.shell = shell;
        wizardBean = wizard.getBean().getDeviceBean();
        multiFilesBean = wizard.getBean().getMultiFilesBean();
        this.wizard = wizard;
    }

    public void setFilePathText(Text filePathText) {
        this.filePathText = filePathText;
    }

    public void addSelectionListener(MenuItem browseButton) {
        browseButton.addListener(SWT.Selection, e -> {
            onBrowseButtonClick();
        });
    }

    public void onBrowseButtonClick() {
        // READ saves to a single file; every other operation opens with multiple selection
        // allowed.
        int mode = multiFilesBean.getOperation() == MultiFilesOperation.READ ? SWT.SAVE : SWT.OPEN | SWT.MULTI;
        FileDialog dialog = new FileDialog(shell, mode);
        List<String> extensions = new ArrayList<>(wizardBean.getDetectedDevice().getFileExtensions());
        extensions.add("bin");

        if (wizard.isCompatibleChipType(wizardBean.getDetectedDevice().getChipType(),
                wizard.getFlashTool().getChipType(14))) {
            extensions.add("fwupdate.zip");
            extensions.add("fwupdate.nxs");
        }

        // Build filters out of file extensions
        String filter = createFilterWithMultipleExtensions(extensions);
        // The second filter lets any file be picked regardless of extension.
        dialog.setFilterExtensions(new String[] { filter, "*.*" });
        // Split into directory and name so an earlier choice reopens where it was; an empty field
        // gives empty strings.
        dialog.setFilterPath(FilenameUtils.getFullPath(filePathText.getText()));
        dialog.setFileName(FilenameUtils.getName(filePathText.getText()));

        // Open dialog and set file path(s)
        String selectedFile = dialog.open();
        // open returns null when the dialog is cancelled, leaving the field and bean untouched.
        if (selectedFile != null) {
            setFilePaths(dialog.getFilterPath(), dialog.getFileNames());
        }
    }

    /**
     * For ['bin', 'fwupdate.zip'] this gives '*.bin;fwupdate.zip', and an empty list gives an
     * empty string.
     */
    private static String createFilterWithMultipleExtensions(List<String> extensions) {
        StringBuilder builder = new StringBuilder();
        for (String extension : extensions) {
            if (!extension.contains(".")) {
                builder.append(String.format("*.%s;", extension));
            } else {
                builder.append(String.format("%s;", extension));
            }
        }
        // remove last trailing semicolon
        String filter = builder.toString();
        if (!filter.isEmpty()) {
            filter = filter.substring(0, filter.length() - 1);
        }
        return filter;
    }

    /**
     * getFileNames holds bare names relative to the filter path, so each is joined with it. The
     * first fills the text field and the rest become new operation entries.
     */
    private void setFilePaths(String filterPath, String[] fileNames) {
        for (int i = 0; i < fileNames.length; i++) {
            File file = new File(filterPath, fileNames[i]);
            if (i == 0) {
                filePathText.setText(file.getAbsolutePath());
            } else {
                multiFilesBean.addOperationParams().setFilePath(file.getAbsolutePath());
            }
        }
    }
}
