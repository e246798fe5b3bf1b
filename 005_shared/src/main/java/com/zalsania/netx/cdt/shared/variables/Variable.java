/*
 * Base of a named string substitution variable: each subclass computes getValue, and can resolve
 * it through the manager that getVariableManager obtains from Variables.
 */
package com.zalsania.netx.cdt.shared.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;

/**
 * Represents an Eclipse string substitution variable by its name.
 */
public abstract class Variable {

    protected final String variableName;

    protected Variable(String variableName) {
        this.variableName = variableName;
    }

    public String getName() {
        return variableName;
    }

    public abstract String getValue() throws CoreException;

    protected IStringVariableManager getVariableManager() {
        return Variables.getVariableManager();
    }
}
