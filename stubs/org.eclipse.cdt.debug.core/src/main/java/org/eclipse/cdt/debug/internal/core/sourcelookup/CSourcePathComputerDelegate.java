/* Stand-in for CDT (org.eclipse.cdt.debug.core): the C/C++ source path computer the launch types name, plain. */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

/** The default source lookup path: the launch's C/C++ project with its folders. */
public class CSourcePathComputerDelegate implements ISourcePathComputerDelegate {

    @Override
    public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
            throws CoreException {
        String name = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
        IProject project = name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        return project != null && project.isOpen() ? new ISourceContainer[] { new ProjectSourceContainer(project, false) }
                : new ISourceContainer[0];
    }
}
