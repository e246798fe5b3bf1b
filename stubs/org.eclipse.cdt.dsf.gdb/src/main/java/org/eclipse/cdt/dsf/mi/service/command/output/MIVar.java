/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIVar {
    private final Map<String, Object> m;

    /**
     * The stub builds an MIVar from a plain map. CDT builds one from an MITuple.
     */
    public MIVar(Map<String, Object> m) {
        this.m = m;
    }

    private String s(String k) {
        Object v = m.get(k);
        return v instanceof String ? (String) v : null;
    }

    public String getVarName() {
        return s("name");
    }

    public String getExp() {
        return s("exp");
    }

    public String getType() {
        return s("type");
    }

    public String getValue() {
        return s("value");
    }

    public int getNumChild() {
        try {
            return Integer.parseInt(s("numchild"));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
