/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

/** ^done, ^running, ^connected, ^error or ^exit with its results: values are String, Map or List. */
public class MIResultRecord {
    private final int token;
    private final String resultClass;
    private final Map<String, Object> results;

    public MIResultRecord(int token, String resultClass, Map<String, Object> results) {
        this.token = token;
        this.resultClass = resultClass;
        this.results = results;
    }

    public int getToken() {
        return token;
    }

    public String getResultClass() {
        return resultClass;
    }

    public Map<String, Object> getResults() {
        return results;
    }
}
