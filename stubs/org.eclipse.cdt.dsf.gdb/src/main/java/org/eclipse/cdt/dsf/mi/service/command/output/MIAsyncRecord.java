/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

/** An exec/status/notify record such as *stopped or =thread-created. */
public class MIAsyncRecord extends MIOOBRecord {
    private final char kind;
    private final String asyncClass;
    private final Map<String, Object> results;

    public MIAsyncRecord(char kind, String asyncClass, Map<String, Object> results) {
        this.kind = kind;
        this.asyncClass = asyncClass;
        this.results = results;
    }

    public char getKind() {
        return kind;
    }

    public String getAsyncClass() {
        return asyncClass;
    }

    public Map<String, Object> getResults() {
        return results;
    }
}
