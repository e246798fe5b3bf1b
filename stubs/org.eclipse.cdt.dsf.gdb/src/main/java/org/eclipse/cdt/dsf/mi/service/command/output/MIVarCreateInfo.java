/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarCreateInfo extends MIInfo {
    public MIVarCreateInfo(MIOutput out) {
        super(out);
    }

    public String getName() {
        return str("name");
    }

    public String getType() {
        return str("type");
    }

    public String getValue() {
        return str("value");
    }

    public int getNumChildren() {
        return num(str("numchild"));
    }
}
