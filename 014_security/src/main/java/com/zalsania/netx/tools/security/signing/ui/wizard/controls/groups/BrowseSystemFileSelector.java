/*
 * Lets the user pick a file for a path field through the native file dialog, in open or save mode
 * as chosen by SWT style bits. Open mode with MULTI spreads the chosen files over this selector's
 * bean and new wizard beans; single open sets the extension input path; save mode writes the
 * chosen path into the text field.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class BrowseSystemFileSelector
{

  private final Shell shell;

  private final int mode;

  private final SigningBean wizardBean;

  private final OperationFilesBean filesBean;

  private final Text filePathText;

  private List<String> extensions;

  BrowseSystemFileSelector( Shell shell,
                            int mode,
                            Text filePathText,
                            SigningBean wizardBean,
                            OperationFilesBean filesBean,
                            List<String> extensions )
  {
    this.shell = shell;
    this.mode = mode;
    this.filePathText = filePathText;
    this.wizardBean = wizardBean;
    this.filesBean = filesBean;
    this.extensions = extensions;
  }

  void setExtensions( List<String> extensions )
  {
    this.extensions = extensions;
  }

  void addSelectionListener( Button browseButton )
  {
    browseButton.addListener( SWT.Selection, this::onBrowseButtonClick );
  }

  private void onBrowseButtonClick( Event event )
  {
    // The mode bits are passed straight through as the dialog style.
    FileDialog dialog = new FileDialog( shell, mode );
    dialog.setFilterExtensions( SigningWizard.getFilterExtensions( extensions ) );
    // The dialog starts from the current text; for "C:/a/b.bin" the folder is "C:/a/" and the file
    // name is "b.bin".
    dialog.setFilterPath( FilenameUtils.getFullPath( filePathText.getText() ) );
    dialog.setFileName( FilenameUtils.getName( filePathText.getText() ) );
    String selectedFile = dialog.open();
    // null means the user cancelled the dialog.
    if (selectedFile == null) {
      return;
    }
    if ((mode & SWT.OPEN) == SWT.OPEN) {
      if ((mode & SWT.MULTI) == SWT.MULTI) {
        // open() returns only one path, so the full selection is rebuilt from the filter path and
        // the file names.
        setFilePaths( dialog.getFilterPath(), dialog.getFileNames() );
      }
      else {
        SigningWizard.setInputExtFilePath( selectedFile, filesBean );
      }
    }
    else if ((mode & SWT.SAVE) == SWT.SAVE) {
      filePathText.setText( selectedFile );
    }
  }

  private void setFilePaths( String filterPath, String[] fileNames )
  {
    for (int i = 0; i < fileNames.length; i++) {
      // For folder /x with names a.bin and b.bin, /x/a.bin goes into this selector's bean and
      // /x/b.bin into a newly added bean.
      String filePath = new File( filterPath,
                                    fileNames[i] ).getAbsolutePath();
      OperationFilesBean bean = i > 0 ? wizardBean.addOperationFiles() :
                                        filesBean;
      SigningWizard.setInputFilePath( filePath, bean );
    }
  }
}
