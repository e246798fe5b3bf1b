package com.zalsania.netx.cdt.shared.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;

/**
 * Represents an Eclipse <a
 * href="http://help.eclipse.org/kepler/index.jsp?topic=%2Forg.eclipse.platform.doc.user%2Fconcepts%2Fconcepts-vari.htm">string
 * substitution variable</a>. This variables contain elements that have to be
 * calculated.
 */
public class DynamicVariable extends Variable {

    /**
     * Holds the platform variable; every value is computed by it on request, never cached here.
     */
    private final IDynamicVariable variable;

    /**
     * Creates an initialized {@link DynamicVariable}. It requires an existing
     * {@link IDynamicVariable}.
     * 
     * @param variable
     *            the existing {@link IDynamicVariable}
     */
    public DynamicVariable(IDynamicVariable variable) {
        super(variable.getName());
        this.variable = variable;
    }

    /* (non-Javadoc)
     * @see com.zalsania.netx.cdt.shared.variables.Variable#getValue()
     */
    public String getValue() throws CoreException {
        // A null argument means the variable is evaluated without an argument.
        return getValue(null);
    }

    /**
     * Same as {@link #getValue()}, but with an additional argument..
     * 
     * @param argument
     *            the argument to be used for the evaluation
     */
    public String getValue(String argument) throws CoreException {
        return variable.getValue(argument);
    }

    /**
     * Returns the command string required to put this variable in a placeholder expression.
     *  
     * @return the expression for this variable
     */ 
    public String getExpression(String argument) {
        // Uses the variable's name as passed to the superclass constructor, so the expression
        // refers to the same platform variable.
        return getVariableManager().generateVariableExpression(variableName, argument);
    }

    /**
     * @return the resolved value of the string expression using {@link Variables#resolve(String)}
     */
    public String resolve(String argument) throws CoreException {
        // Builds the placeholder expression first and lets the manager substitute it, so the
        // result matches what Variables.resolve gives for that expression.
        return getVariableManager().performStringSubstitution(getExpression(argument));
    }
}
