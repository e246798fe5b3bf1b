/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.templateengine.processes;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process type org.eclipse.cdt.managedbuilder.core.NewManagedProject: creates and opens the managed-build project
 * of a template. Arguments: name, location (empty: in the workspace) and projectType, the id of a declared project
 * type the project's build info is made from.
 */
public class NewManagedProject extends ProcessRunner {

    @Override
    public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
            throws ProcessFailureException {
        String name = null;
        String location = "";
        String projectType = null;
        for (ProcessArgument arg : args) {
            switch (arg.getName()) {
            case "name" -> name = arg.getSimpleValue();
            case "location" -> location = arg.getSimpleValue();
            case "projectType" -> projectType = arg.getSimpleValue();
            default -> throw new ProcessFailureException(processId + ": unexpected argument " + arg.getName());
            }
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        IProjectDescription description = project.getWorkspace().newProjectDescription(name);
        if (!location.isEmpty()) {
            description.setLocation(IPath.fromOSString(location));
        }
        description.setNatureIds(new String[] { ManagedCProjectNature.MNG_NATURE_ID });
        try {
            project.create(description, monitor);
            project.open(monitor);
            ManagedBuildManager.createBuildInfo(project, projectType);
        } catch (CoreException e) {
            throw new ProcessFailureException(processId + ": cannot create the project " + name + ": " + e.getMessage(), e);
        }
    }
}
