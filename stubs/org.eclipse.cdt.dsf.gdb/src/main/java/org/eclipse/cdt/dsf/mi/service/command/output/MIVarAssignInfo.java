/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarAssignInfo extends MIInfo {
    public MIVarAssignInfo(MIOutput out) {
        super(out);
    }

    public String getValue() {
        return str("value");
    }
}
