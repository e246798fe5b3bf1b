/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** The templates and process types registered with the template engine's extension points. */
public class TemplateEngine {
    private static final TemplateEngine DEFAULT = new TemplateEngine();

    public static TemplateEngine getDefault() {
        return DEFAULT;
    }

    /** The registered templates that can be read; one that cannot is logged and left out. */
    public TemplateCore[] getTemplates() {
        List<TemplateCore> templates = new ArrayList<>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.core.templates")) {
            try {
                templates.add(new TemplateCore(e));
            } catch (CoreException ex) {
                Platform.getLog(TemplateEngine.class).log(ex.getStatus());
            }
        }
        return templates.toArray(new TemplateCore[0]);
    }

    /** A new runner of the process type "<contributing bundle>.<name>". */
    ProcessRunner getProcessRunner(String type) throws CoreException {
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.core.templateProcessTypes")) {
            if (type.equals(e.getContributor().getName() + "." + e.getAttribute("name"))) {
                return (ProcessRunner) e.createExecutableExtension("processRunner");
            }
        }
        throw new ProcessFailureException("No template process type " + type);
    }
}
