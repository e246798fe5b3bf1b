/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

/** Starts the GDB process of the launch (--interpreter=mi2) and hands out its streams. */
public class GDBBackend extends AbstractDsfService implements IGDBBackend {
    public static final String ATTR_DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME";
    public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
    public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";

    private final ILaunchConfiguration config;
    private Process process;

    public GDBBackend(DsfSession session, ILaunchConfiguration lc) {
        super(session);
        this.config = lc;
    }

    @Override
    protected BundleContext getBundleContext() {
        return GdbPlugin.getBundleContext();
    }

    private String attr(String key, String def) {
        try {
            return config.getAttribute(key, def);
        } catch (CoreException e) {
            return def;
        }
    }

    @Override
    public IPath getGDBPath() {
        // The path is used as written, with no string variable substitution, unlike CDT, which
        // expands launch variables in the GDB path.
        return IPath.fromOSString(attr(ATTR_DEBUG_NAME, "gdb"));
    }

    @Override
    public IPath getProgramPath() {
        IPath p = IPath.fromOSString(attr(ATTR_PROGRAM_NAME, ""));
        String project = attr(ATTR_PROJECT_NAME, "");
        if (!p.isAbsolute() && !project.isEmpty()) {
            IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
            if (proj.getLocation() != null) {
                return proj.getLocation().append(p);
            }
        }
        return p;
    }

    /** The GDB command line: the GDB path, then its arguments. */
    protected String[] getDebuggerCommandLine() {
        return new String[] { getGDBPath().toOSString(), "--interpreter=mi2", "--nx" };
    }

    @Override
    public void initialize(RequestMonitor rm) {
        List<String> cmd = List.of(getDebuggerCommandLine());
        try {
            // Registration follows as soon as the process starts, and GDB's error output is
            // discarded; CDT's backend instead starts GDB in a sequence that waits, within a
            // timeout, for GDB to answer.
            process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            rm.done(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "Cannot start GDB " + cmd.get(0), e));
            return;
        }
        register(new String[] { IGDBBackend.class.getName() }, new Hashtable<String, Object>());
        rm.done();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void register(String[] classes, Dictionary properties) {
        super.register(classes, properties);
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        destroy();
        unregister();
        super.shutdown(rm);
    }

    /** The GDB process, null before initialize. */
    public Process getProcess() {
        return process;
    }

    @Override
    public OutputStream getMIOutputStream() {
        return process.getOutputStream();
    }

    @Override
    public InputStream getMIInputStream() {
        return process.getInputStream();
    }

    @Override
    public void destroy() {
        if (process != null) {
            process.destroy();
        }
    }
}
