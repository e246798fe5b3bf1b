/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.*;

/** Builds the MI commands the project sends. */
public class CommandFactory {

    private static String q(String s) {
        return MICommand.quote(s);
    }

    public ICommand<MIVarCreateInfo> createMIVarCreate(IExpressionDMContext ctx, String expression) {
        return new MICommand<>(ctx, "-var-create - * " + q(expression), MIVarCreateInfo::new);
    }

    public ICommand<MIVarEvaluateExpressionInfo> createMIVarEvaluateExpression(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-evaluate-expression " + name, MIVarEvaluateExpressionInfo::new);
    }

    public ICommand<MIDataEvaluateExpressionInfo> createMIDataEvaluateExpression(ICommandControlDMContext ctx, String expr) {
        return new MICommand<>(ctx, "-data-evaluate-expression " + q(expr), MIDataEvaluateExpressionInfo::new);
    }

    public ICommand<MIVarShowAttributesInfo> createMIVarShowAttributes(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-show-attributes " + name, MIVarShowAttributesInfo::new);
    }

    public ICommand<MIDataReadMemoryInfo> createMIDataReadMemory(IDMContext ctx, long offset, String address,
            int wordFormat, int wordSize, int rows, int cols, Character asChar) {
        return new MICommand<>(ctx, "-data-read-memory" + (offset != 0 ? " -o " + offset : "") + " " + q(address)
                + " " + (char) wordFormat + " " + wordSize + " " + rows + " " + cols
                + (asChar != null ? " " + asChar : ""), MIDataReadMemoryInfo::new);
    }

    public ICommand<MIVarInfoPathExpressionInfo> createMIVarInfoPathExpression(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-info-path-expression " + name, MIVarInfoPathExpressionInfo::new);
    }

    public ICommand<MIVarListChildrenInfo> createMIVarListChildren(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-list-children --all-values " + name, MIVarListChildrenInfo::new);
    }

    public ICommand<MIVarListChildrenInfo> createMIVarListChildren(ICommandControlDMContext ctx, String name,
            int from, int to) {
        return new MICommand<>(ctx, "-var-list-children --all-values " + name + " " + from + " " + to,
                MIVarListChildrenInfo::new);
    }

    public ICommand<MIVarDeleteInfo> createMIVarDelete(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-delete " + name, MIVarDeleteInfo::new);
    }

    public ICommand<MIVarUpdateInfo> createMIVarUpdate(ICommandControlDMContext ctx, String name) {
        return new MICommand<>(ctx, "-var-update --all-values " + name, MIVarUpdateInfo::new);
    }

    public ICommand<MIVarAssignInfo> createMIVarAssign(ICommandControlDMContext ctx, String name, String value) {
        return new MICommand<>(ctx, "-var-assign " + name + " " + q(value), MIVarAssignInfo::new);
    }

    /** fmt is a format id such as HEX.Format; it is sent as the MI format name. */
    public ICommand<MIVarSetFormatInfo> createMIVarSetFormat(ICommandControlDMContext ctx, String name, String fmt) {
        String f;
        switch (fmt) {
        case "HEX.Format": f = "hexadecimal"; break;
        case "OCTAL.Format": f = "octal"; break;
        case "BINARY.Format": f = "binary"; break;
        case "DECIMAL.Format": f = "decimal"; break;
        default: f = "natural";
        }
        return new MICommand<>(ctx, "-var-set-format " + name + " " + f, MIVarSetFormatInfo::new);
    }
}
