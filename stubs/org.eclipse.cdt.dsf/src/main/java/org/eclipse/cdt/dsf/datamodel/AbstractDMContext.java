/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.datamodel;

import java.util.Arrays;

public class AbstractDMContext implements IDMContext {
    private final String sessionId;
    private final IDMContext[] parents;

    public AbstractDMContext(String sessionId, IDMContext[] parents) {
        this.sessionId = sessionId;
        this.parents = parents;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public IDMContext[] getParents() {
        return parents;
    }

    /**
     * Always null in this stub; CDT looks the adapter up among the session's model adapters.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && sessionId.equals(((AbstractDMContext) o).sessionId)
                && Arrays.equals(parents, ((AbstractDMContext) o).parents);
    }

    @Override
    public int hashCode() {
        return sessionId.hashCode() + Arrays.hashCode(parents);
    }
}
