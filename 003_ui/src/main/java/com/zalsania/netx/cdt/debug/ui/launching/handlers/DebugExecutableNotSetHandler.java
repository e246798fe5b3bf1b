package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Handler class for a launch whose debug executable is not set: the user chooses one of the
 * project's binaries.
 */
public class DebugExecutableNotSetHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) {
    Assert.isTrue(status.getCode() == 205);
    // The source is the launched project.
    IProject project = (IProject) source;

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(UIHelper.getShell(), new LabelProvider() {
      @Override
      public String getText(Object element) {
        // The project relative path tells apart binaries of the same name in different folders.
        return ((IBinary) element).getResource().getProjectRelativePath().toString();
      }
    });
    dialog.setTitle("Debug Executable");
    dialog.setMessage(String.format("Choose the executable of '%s' to debug:", project.getName()));
    // The choices are the binaries the CDT model knows for the project. With none, the list is
    // empty.
    dialog.setElements(CoreModel.getDefault().create(project).getBinaryContainer().getBinaries());

    // The chosen binary, or null when the dialog is cancelled.
    return dialog.open() == Window.OK ? dialog.getFirstResult() : null;
  }
}
