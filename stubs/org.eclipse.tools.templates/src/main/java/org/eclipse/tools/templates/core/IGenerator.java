/* Stand-in for org.eclipse.tools.templates.core: only the members the project calls, with plain working behaviour. */
package org.eclipse.tools.templates.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Generates resources from a model. */
public interface IGenerator {
    void generate(Map<String, Object> model, IProgressMonitor monitor) throws CoreException;
}
