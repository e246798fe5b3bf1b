/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/** Console commands passed to GDB as typed. */
public class CLICommand<V extends MIInfo> extends MICommand<V> {
    public CLICommand(IDMContext ctx, String oper) {
        super(ctx, oper);
    }

    /** Each line of the command text goes to GDB's console interpreter, all in one MI request. */
    @Override
    public String constructCommand() {
        StringBuilder b = new StringBuilder("-interpreter-exec console");
        for (String line : String.valueOf(super.constructCommand()).split("\\R")) {
            if (!line.isBlank()) {
                b.append(' ').append('"').append(line.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return b.toString();
    }
}
