/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** Marks a managed-build project; its build info is in its .cproject file. */
public class ManagedCProjectNature implements IProjectNature {
    public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";

    private IProject project;

    /**
     * Empty here; CDT's adds the managed builder.
     */
    @Override
    public void configure() {
    }

    @Override
    public void deconfigure() {
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
