/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public abstract class MIStreamRecord extends MIOOBRecord {
    private final String text;

    protected MIStreamRecord(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
