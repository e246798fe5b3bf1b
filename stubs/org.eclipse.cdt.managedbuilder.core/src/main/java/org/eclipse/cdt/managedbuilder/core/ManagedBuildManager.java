/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** The managed build information of the projects, as loaded from their .cproject files. */
public class ManagedBuildManager {
    private static final Map<IProject, IManagedBuildInfo> INFOS = new ConcurrentHashMap<>();

    /** The project's build info, loaded from its .cproject file the first time; null where it has none. */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        return project == null ? null : INFOS.computeIfAbsent(project, ManagedBuildInfo::load);
    }

    /** Makes the project's build info from the declared project type and saves it in the project. */
    public static IManagedBuildInfo createBuildInfo(IProject project, String projectTypeId) throws CoreException {
        IManagedBuildInfo info = ManagedBuildInfo.create(project, projectTypeId);
        INFOS.put(project, info);
        return info;
    }

    /** Writes the project's build info, as it is now, into its .cproject file. */
    public static void saveBuildInfo(IProject project) throws CoreException {
        if (INFOS.get(project) instanceof ManagedBuildInfo info) {
            info.save();
        }
    }

    /** Sets the project's build info as loaded; null drops it, so that the next use loads the saved one. */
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

    /**
     * Ignores resConfig and holder and sets the value on the option given; CDT's may set it on a
     * copy in the holder and return that.
     */
    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value) {
        option.setValue(value);
        return option;
    }

    public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, boolean value) {
        option.setValue(value);
        return option;
    }
}
