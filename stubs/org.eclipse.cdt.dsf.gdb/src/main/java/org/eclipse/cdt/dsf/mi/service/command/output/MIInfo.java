/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

public class MIInfo implements ICommandResult {
    private final MIOutput miOutput;

    public MIInfo(MIOutput record) {
        miOutput = record;
    }

    public MIOutput getMIOutput() {
        return miOutput;
    }

    private String resultClass() {
        return miOutput == null || miOutput.getMIResultRecord() == null ? "" : miOutput.getMIResultRecord().getResultClass();
    }

    public boolean isDone() {
        return "done".equals(resultClass());
    }
    public boolean isError() {
        return "error".equals(resultClass());
    }

    public String getErrorMsg() {
        return isError() ? str("msg") : "";
    }

    protected Map<String, Object> results() {
        return miOutput == null || miOutput.getMIResultRecord() == null ? Collections.emptyMap()
                : miOutput.getMIResultRecord().getResults();
    }

    protected String str(String key) {
        Object v = results().get(key);
        return v instanceof String ? (String) v : null;
    }

    protected static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof String ? (String) v : null;
    }

    protected static int num(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    protected List<Object> list(String key) {
        Object v = results().get(key);
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }
}
