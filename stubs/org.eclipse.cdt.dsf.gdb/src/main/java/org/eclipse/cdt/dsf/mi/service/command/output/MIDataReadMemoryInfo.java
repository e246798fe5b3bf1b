/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

public class MIDataReadMemoryInfo extends MIInfo {
    public MIDataReadMemoryInfo(MIOutput out) {
        super(out);
    }

    /** The bytes of memory=[{addr=..,data=[..]}], in the order read. */
    @SuppressWarnings("unchecked")
    public org.eclipse.debug.core.model.MemoryByte[] getMIMemoryBlock() {
        java.util.List<org.eclipse.debug.core.model.MemoryByte> bytes = new java.util.ArrayList<>();
        for (Object row : list("memory")) {
            Object data = ((Map<String, Object>) row).get("data");
            if (data instanceof java.util.List) {
                for (Object d : (java.util.List<Object>) data) {
                    bytes.add(new org.eclipse.debug.core.model.MemoryByte((byte) Long.decode((String) d).intValue()));
                }
            }
        }
        return bytes.toArray(new org.eclipse.debug.core.model.MemoryByte[0]);
    }
}
