/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIOutput {
    private final MIResultRecord resultRecord;
    private final MIOOBRecord[] oobRecords;

    public MIOutput(MIResultRecord resultRecord, MIOOBRecord[] oobRecords) {
        this.resultRecord = resultRecord;
        this.oobRecords = oobRecords;
    }

    public MIResultRecord getMIResultRecord() {
        return resultRecord;
    }

    public MIOOBRecord[] getMIOOBRecords() {
        return oobRecords;
    }
}
