package com.zalsania.netx.cdt.shared.variables;

import org.eclipse.core.variables.IValueVariable;

/**
 * Represents an Eclipse <a
 * href="http://help.eclipse.org/kepler/index.jsp?topic=%2Forg.eclipse.platform.doc.user%2Fconcepts%2Fconcepts-vari.htm">string
 * substitution variable</a>. This variables are used as placeholder and has a simple String value.
 */
public class ValueVariable extends Variable {

    /**
     * The value lives in the platform variable; this class only reads through it.
     */
    private final IValueVariable variable;

    /**
     * Creates an initialized {@link ValueVariable}. It requires an existing
     * {@link IValueVariable}.
     * 
     * @param variable
     *            the existing {@link IValueVariable}
     */
    public ValueVariable(IValueVariable variable) {
        super(variable.getName());
        this.variable = variable;
    }

    /* (non-Javadoc)
     * @see com.zalsania.netx.cdt.shared.variables.Variable#getValue()
     */
    @Override
    public String getValue() {
        // Reads the current value each call, so a later Variables.set is seen here.
        return variable.getValue();
    }
}
