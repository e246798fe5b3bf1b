/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarUpdateInfo extends MIInfo {
    public MIVarUpdateInfo(MIOutput out) {
        super(out);
    }

    @SuppressWarnings("unchecked")
    public MIVarChange[] getMIVarChanges() {
        return list("changelist").stream().map(o -> new MIVarChange((Map<String, Object>) o)).toArray(MIVarChange[]::new);
    }
}
