/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Reads the C launch attributes. */
public class CDebugUtils {
    private static final String PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR";
    private static final String PROGRAM = "org.eclipse.cdt.launch.PROGRAM_NAME";

    public static String getProgramName(ILaunchConfiguration config) throws CoreException {
        return config.getAttribute(PROGRAM, (String) null);
    }

    /**
     * This gives the plain workspace project and checks only that it is open; CDT's version
     * returns an ICProject and also requires a C/C++ project.
     */
    public static IProject verifyCProject(ILaunchConfiguration config) throws CoreException {
        String name = config.getAttribute(PROJECT, (String) null);
        if (name == null || name.isEmpty()) {
            throw error("C Project not specified");
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.isOpen()) {
            throw error("Project " + name + " does not exist or is closed");
        }
        return project;
    }

    public static IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
        IProject project = verifyCProject(config);
        String program = getProgramName(config);
        if (program == null || program.isEmpty()) {
            throw error("Program file not specified");
        }
        IPath path = IPath.fromOSString(program);
        if (!path.isAbsolute()) {
            IFile file = project.getFile(path);
            if (!file.exists()) {
                throw error("Program file does not exist");
            }
            return file.getLocation();
        }
        if (!path.toFile().exists()) {
            throw error("Program file does not exist");
        }
        return path;
    }

    private static CoreException error(String message) {
        return new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.core", message));
    }

    public static boolean getAttribute(Map<String, Object> attributes, String key, boolean defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public static int getAttribute(Map<String, Object> attributes, String key, int defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public static String getAttribute(Map<String, Object> attributes, String key, String defaultValue) {
        Object v = attributes.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }
}
