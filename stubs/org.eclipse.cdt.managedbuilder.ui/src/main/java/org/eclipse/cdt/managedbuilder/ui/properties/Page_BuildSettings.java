/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The C/C++ Build property page of a managed-build project: the contributed tabs on the project folder in the
 * project's first configuration. OK and Apply save the build info into the project, Cancel drops the changes.
 */
public class Page_BuildSettings extends AbstractPage {
    private ICResourceDescription resDesc;

    private IProject getProject() {
        return Adapters.adapt(getElement(), IProject.class);
    }

    @Override
    public ICResourceDescription getResDesc() {
        IManagedBuildInfo info = resDesc == null ? ManagedBuildManager.getBuildInfo(getProject()) : null;
        if (info != null) {
            // Always the first configuration; CDT's page lets the user choose one.
            IConfiguration configuration = info.getManagedProject().getConfigurations()[0];
            ICProjectDescription project = this::getProject;
            ICConfigurationDescription cfgDesc = new ICConfigurationDescription() {
                @Override
                public String getId() {
                    return configuration.getId();
                }

                @Override
                public ICProjectDescription getProjectDescription() {
                    return project;
                }
            };
            resDesc = new ICFolderDescription() {
                @Override
                public ICConfigurationDescription getConfiguration() {
                    return cfgDesc;
                }

                @Override
                public IPath getPath() {
                    return getProject().getProjectRelativePath();
                }
            };
        }
        return resDesc;
    }

    @Override
    protected void save() throws CoreException {
        ManagedBuildManager.saveBuildInfo(getProject());
    }

    @Override
    protected void discard() {
        ManagedBuildManager.setLoaddedBuildInfo(getProject(), null);
    }
}
