/* Stand-in for CDT (org.eclipse.cdt.debug.core): the C/C++ source locator the launch types name, plain. */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.cdt.debug.core.model.ICStackFrame;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/** Finds a C/C++ stack frame's source file in the source lookup path. */
public class CSourceLookupDirector extends AbstractSourceLookupDirector {

    @Override
    public void initializeParticipants() {
        addParticipants(new AbstractSourceLookupParticipant[] { new AbstractSourceLookupParticipant() {
            @Override
            public String getSourceName(Object object) throws CoreException {
                return object instanceof ICStackFrame ? ((ICStackFrame) object).getFile() : null;
            }
        } });
    }
}
