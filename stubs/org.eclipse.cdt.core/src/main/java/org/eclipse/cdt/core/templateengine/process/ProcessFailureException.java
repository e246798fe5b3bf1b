/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessFailureException extends CoreException {
    private static final long serialVersionUID = 1L;

    public ProcessFailureException(String msg) {
        this(msg, null);
    }

    public ProcessFailureException(String msg, Throwable cause) {
        super(new Status(IStatus.ERROR, "org.eclipse.cdt.core", msg, cause));
    }
}
