/*
 * Lets the user pick a workspace file for a path field through project-tree dialogs, in open or
 * save mode as chosen by SWT style bits. In open mode a multiple selection writes input paths, the
 * first into this selector's files bean and each further one into a new bean added to the wizard
 * bean, while a single selection sets the extension input path. In save mode the chosen location
 * goes straight into the text field. The dialog's initial selection is derived from the text
 * currently in the field.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.dialogs.FileSaveDialog;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

class BrowseProjectFileSelector
{

  private final Shell shell;

  /**
   * SWT style bits; OPEN is tested before SAVE, and MULTI decides between multiple and single
   * selection.
   */
  private final int mode;

  private final SigningBean wizardBean;

  private final OperationFilesBean filesBean;

  private final Text filePathText;

  /**
   * The filter is built from this list on each click, so a change made through setExtensions
   * applies to the next dialog opened.
   */
  private List<String> extensions;

  BrowseProjectFileSelector( Shell shell,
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
    // Enabled only if the workspace root lists at least one project when the listener is added;
    // the state is not re-checked later.
    browseButton.setEnabled( isProjectOpen() );
    browseButton.addListener( SWT.Selection, this::onBrowseProjectButtonClick );
  }

  private void onBrowseProjectButtonClick( Event e )
  {
    FileTypeFilter filter = SigningWizard.getFileTypeFilter( extensions );

    if ((mode & SWT.OPEN) == SWT.OPEN) {
      FileSelectionDialog dialog = new FileSelectionDialog( shell,
                                                            "Select File",
                                                            String.format( "Select file(s) to %s:",
                                                                           wizardBean.getOperation()
                                                                                     .getName()
                                                                                     .toLowerCase() ) );
      dialog.setAllowMultiple( (mode & SWT.MULTI) == SWT.MULTI );
      dialog.addFilter( filter );
      setInitialSelection( dialog, filePathText.getText() );
      dialog.create();
      dialog.setExpandLevel( 2 );
      if (dialog.open() == Window.OK) {
        if ((mode & SWT.MULTI) == SWT.MULTI) {
          setFilePaths( dialog.getSelectedFiles() );
        }
        else {
          // Single-selection open mode fills the extension input path, not the main one.
          SigningWizard.setInputExtFilePath( dialog.getSelectedFile()
                                                   .getLocation()
                                                   .toOSString(),
                                             filesBean );
        }
      }
    }
    else if ((mode & SWT.SAVE) == SWT.SAVE) {
      FileSaveDialog dialog = new FileSaveDialog( shell );
      filter.setFilterEmptyDirectories( false );
      dialog.addFilter( filter );
      setInitialSelection( dialog, filePathText.getText() );
      dialog.create();
      dialog.setExpandLevel( 2 );
      if (dialog.open() == Window.OK) {
        filePathText.setText( dialog.getSelectedFile()
                                    .getLocation()
                                    .toOSString() );
      }
    }
  }

  private void setFilePaths( IFile[] files )
  {
    // Index 0 reuses this selector's bean and each later file gets a fresh one; for example, three
    // selected files fill this bean plus two new beans.
    for (int i = 0; i < files.length; i++) {
      String filePath = files[i].getLocation()
                                .toOSString();
      OperationFilesBean bean = i > 0 ? wizardBean.addOperationFiles() :
                                        filesBean;
      SigningWizard.setInputFilePath( filePath, bean );
    }
  }

  private static boolean isProjectOpen()
  {
    // True when the workspace root lists any project at all.
    if (ResourcesPlugin.getWorkspace()
                       .getRoot()
                       .getProjects().length != 0) {
      return true;
    }
    return false;
  }

  private static void setInitialSelection( ElementTreeSelectionDialog dialog,
                                           String filePath )
  {
    // Empty, invalid or relative paths leave the dialog's default selection untouched.
    if (filePath.isEmpty()) {
      return;
    }
    if (!Path.EMPTY.isValidPath( filePath )) {
      return;
    }
    File file = new File( filePath );
    if (!file.isAbsolute()) {
      return;
    }
    // For a path that does not exist yet, such as a missing /ws/p/out.bin, the parent folder /ws/p
    // is selected and a save dialog is prefilled with the name out.bin.
    if (!file.exists()) {
      dialog.setInitialSelection( ResourceUtil.getFolder( file.getParentFile() ) );
      if (dialog instanceof FileSaveDialog) {
        ((FileSaveDialog)dialog).setFileName( file.getName() );
      }
    }
    else {
      dialog.setInitialSelection( ResourceUtil.getFile( file ) );
    }
  }
}
