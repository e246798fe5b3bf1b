/*
 * Lets the user pick workspace files for the multi-file operation through tree dialogs. The filter
 * combines the detected device's file extensions, 'bin' and, for a compatible chip type, two
 * firmware update names. WRITE and VERIFY open a multi-select dialog and READ opens a save dialog.
 * The first chosen path goes into the shared text field, and each further path becomes a new
 * operation entry in the MultiFilesBean. setFilePathText must be called before a click, since both
 * the initial selection and the result use that field.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.dialogs.FileSaveDialog;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class BrowseProjectFileSelector {
    private final Shell shell;
    private final MultiFilesBean multiFilesBean;
    private final DeviceBean deviceBean;
    private final FlashWizard wizard;
    private Text filePathText;

    public BrowseProjectFileSelector(Shell shell, FlashWizard wizard) {
        this.shell = shell;
        multiFilesBean = wizard.getBean().getMultiFilesBean();
        deviceBean = wizard.getBean().getDeviceBean();
        this.wizard = wizard;
    }

    public void addSelectionListener(MenuItem browseButton) {
        // Enabled only if the workspace holds at least one project when the listener is attached;
        // the state is not updated afterwards.
        browseButton.setEnabled(isProjectOpen());
        browseButton.addListener(SWT.Selection, e -> {
            onBrowseProjectButtonClick();
        });
    }

    public void setFilePathText(Text filePathText) {
        this.filePathText = filePathText;
    }

    public boolean isProjectOpen() {
        if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length != 0) {
            return true;
        }
        return false;
    }

    public void onBrowseProjectButtonClick() {
        // Copied into a new list so the added names do not change the device's own list.
        List<String> extensions = new ArrayList<>(deviceBean.getDetectedDevice().getFileExtensions());
        extensions.add("bin");

        // The firmware update names are offered only when the wizard finds the detected chip type
        // compatible with the one getChipType(14) returns.
        if (wizard.isCompatibleChipType(deviceBean.getDetectedDevice().getChipType(),
                wizard.getFlashTool().getChipType(14))) {
            extensions.add("fwupdate.zip");
            extensions.add("fwupdate.nxs");
        }

        FileType[] fileTypes = getFileTypesByExtensions(extensions);
        FileTypeFilter filter = FileTypeFilter.newFilter(fileTypes);

        // Operations other than WRITE, VERIFY and READ open no dialog.
        if (multiFilesBean.getOperation() == MultiFilesOperation.WRITE
                || multiFilesBean.getOperation() == MultiFilesOperation.VERIFY) {
            FileSelectionDialog dialog = new FileSelectionDialog(shell, "Select File",
                    String.format("Select file(s) to %s:", multiFilesBean.getOperation().getName().toLowerCase()));
            dialog.setAllowMultiple(true);
            dialog.addFilter(filter);
            setInitialSelection(dialog);
            dialog.create();
            dialog.setExpandLevel(2);
            if (dialog.open() == Window.OK) {
                setFilePaths(dialog.getSelectedFiles());
            }
        } else if (multiFilesBean.getOperation() == MultiFilesOperation.READ) {
            FileSaveDialog dialog = new FileSaveDialog(shell);
            // The save dialog keeps directories that hold no matching files, so any folder can
            // serve as a target.
            filter.setFilterEmptyDirectories(false);
            dialog.addFilter(filter);
            setInitialSelection(dialog);
            dialog.create();
            dialog.setExpandLevel(2);
            if (dialog.open() == Window.OK) {
                // Only one file is saved to, so it replaces the text field and adds no extra
                // entries.
                filePathText.setText(dialog.getSelectedFile().getLocation().toFile().getAbsolutePath());
            }
        }
    }

    /**
     * Preselects what the text field names. An empty, invalid or relative path selects nothing, a
     * file that does not exist yet selects its parent folder, and an existing file is selected
     * itself.
     */
    private void setInitialSelection(ElementTreeSelectionDialog dialog) {
        // Get file path from textfield is valid path
        String filePath = filePathText.getText();
        if (filePath.isEmpty()) {
            return;
        }
        if (!Path.EMPTY.isValidPath(filePath)) {
            return;
        }

        // Check if path leads to file that exists
        File file = new File(filePath);
        // A relative path would resolve against the process working directory, not the workspace.
        if (!file.isAbsolute()) {
            return;
        }
        if (!file.exists()) {
            // select folder
            dialog.setInitialSelection(ResourceUtil.getFolder(file.getParentFile()));
            // Only the save dialog takes a file name, so a new target keeps the typed name.
            if (dialog instanceof FileSaveDialog) {
                ((FileSaveDialog) dialog).setFileName(file.getName());
            }
        } else {
            // select file
            dialog.setInitialSelection(ResourceUtil.getFile(file));
        }
    }

    /**
     * Entries with a dot match whole file names and the others match extensions: 'bin' matches by
     * extension, 'fwupdate.zip' by full name.
     */
    private static FileType[] getFileTypesByExtensions(List<String> extensions) {
        FileType[] fileTypes = new FileType[extensions.size()];

        for (int i = 0; i < extensions.size(); i++) {
            String extension = extensions.get(i);
            if (!extension.contains(".")) {
                fileTypes[i] = FileType.withExtension(extension);
            } else {
                fileTypes[i] = FileType.withFilename(extension);
            }
        }
        return fileTypes;
    }

    /**
     * For three files, the text field gets the first and two operation entries are added. An empty
     * array changes nothing.
     */
    private void setFilePaths(IFile[] files) {
        for (int i = 0; i < files.length; i++) {
            String filePath = files[i].getLocation().toFile().getAbsolutePath();
            if (i == 0) {
                filePathText.setText(filePath);
            } else {
                multiFilesBean.addOperationParams().setFilePath(filePath);
            }
        }
    }
}
