/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IPath;

public interface IGDBBackend extends IDsfService {
    IPath getProgramPath();

    IPath getGDBPath();

    OutputStream getMIOutputStream();

    InputStream getMIInputStream();

    void destroy();
}
