/* Stand-in for org.eclipse.tools.templates.ui: only the members the project calls, with plain working behaviour. */
package org.eclipse.tools.templates.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.tools.templates.core.IGenerator;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/** A new-resource wizard that runs the generator its subclass gives, inside the wizard's progress. */
public abstract class TemplateWizard extends BasicNewResourceWizard {

    protected abstract IGenerator getGenerator();

    @Override
    public boolean performFinish() {
        IGenerator generator = getGenerator();
        try {
            getContainer().run(true, true, new WorkspaceModifyOperation() {
                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException {
                    generator.generate(new HashMap<>(), monitor);
                }
            });
            return true;
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            IStatus status = cause instanceof CoreException ce ? ce.getStatus()
                    : new Status(IStatus.ERROR, "org.eclipse.tools.templates.ui", String.valueOf(cause.getMessage()), cause);
            ErrorDialog.openError(getShell(), getWindowTitle(), "Generating the project failed", status);
            return false;
        }
    }
}
