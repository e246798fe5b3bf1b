/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarListChildrenInfo extends MIInfo {
    public MIVarListChildrenInfo(MIOutput out) {
        super(out);
    }

    @SuppressWarnings("unchecked")
    public MIVar[] getMIVars() {
        return list("children").stream().map(o -> new MIVar((Map<String, Object>) o)).toArray(MIVar[]::new);
    }
}
