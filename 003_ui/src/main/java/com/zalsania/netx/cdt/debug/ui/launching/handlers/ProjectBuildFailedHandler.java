package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for a launched project, or a project it references, with waf build errors.
 */
public class ProjectBuildFailedHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) throws CoreException {
    // The source may be a project the launched one references, so the message names the project
    // with the errors.
    Assert.isTrue(status.getCode() == 130);

    String message = String.format("The project '%s' has build errors.\n\nLaunch anyway?", ((IProject) source).getName());

    // Yes goes on with the launch, No ends it.
    return MessageDialog.openQuestion(UIHelper.getShell(), "Build Errors", message);
  }
}
