/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/** An MI command line; getResult wraps the output in the command result type. */
public class MICommand<V extends MIInfo> implements ICommand<V> {
    private final IDMContext context;
    private final String operation;
    private final java.util.function.Function<MIOutput, V> result;

    @SuppressWarnings("unchecked")
    public MICommand(IDMContext ctx, String operation) {
        this(ctx, operation, o -> (V) new MIInfo(o));
    }

    public MICommand(IDMContext ctx, String operation, java.util.function.Function<MIOutput, V> result) {
        this.context = ctx;
        this.operation = operation;
        this.result = result;
    }

    @Override
    public IDMContext getContext() {
        return context;
    }

    public String constructCommand() {
        return operation;
    }

    public V getResult(MIOutput output) {
        return result.apply(output);
    }

    /** Quotes an argument the MI way when it holds blanks or quotes. */
    public static String quote(String arg) {
        if (arg.isEmpty() || arg.matches(".*[\\s\"\\\\].*")) {
            return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return arg;
    }

    @Override
    public String toString() {
        return operation;
    }
}
