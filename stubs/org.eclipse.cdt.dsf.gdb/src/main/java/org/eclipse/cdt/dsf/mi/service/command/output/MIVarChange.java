/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVarChange {
    private final Map<String, Object> m;

    public MIVarChange(Map<String, Object> m) {
        this.m = m;
    }

    public String getVarName() {
        return (String) m.get("name");
    }

    public String getValue() {
        return (String) m.get("value");
    }
}
