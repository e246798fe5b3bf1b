/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;

/** The managed build information of the projects, as loaded. */
public class ManagedBuildManager {
    private static final Map<IProject, IManagedBuildInfo> INFOS = new ConcurrentHashMap<>();

    public static IManagedBuildInfo getBuildInfo(IProject project) {
        return project == null ? null : INFOS.get(project);
    }

    public static void setLoaddedBuildInfo(IProject project, IManagedBuildInfo info) {
        if (info == null) {
            INFOS.remove(project);
        } else {
            INFOS.put(project, info);
        }
    }

    /** The configuration with the id of the description, in the build info of its project. */
    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
        IManagedBuildInfo info = getBuildInfo(cfgDes.getProjectDescription().getProject());
        if (info == null) {
            return null;
        }
        for (IConfiguration c : info.getManagedProject().getConfigurations()) {
            if (c.getId().equals(cfgDes.getId())) {
                return c;
            }
        }
        return null;
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value) {
        option.setValue(value);
        return option;
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, boolean value) {
        option.setValue(value);
        return option;
    }
}
