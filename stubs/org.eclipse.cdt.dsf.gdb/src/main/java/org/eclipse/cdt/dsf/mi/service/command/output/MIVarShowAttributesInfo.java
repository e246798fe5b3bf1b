/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarShowAttributesInfo extends MIInfo {
    public MIVarShowAttributesInfo(MIOutput out) {
        super(out);
    }

    public boolean isEditable() {
        return "editable".equals(str("attr"));
    }
}
