package com.zalsania.netx.cdt.shared.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Static methods to resolve {@link Variable}s or strings which use them.
 * 
 */

public class Variables {


    /**
     * Returns the {@link Variable} for the given name.
     * 
     * @param variableName
     *            the name of the {@link Variable}
     */
    public static Variable get(String variableName) {
        // Value variables are looked up before dynamic ones, so a value variable shadows a dynamic
        // variable of the same name.
        IValueVariable valueVariable = getVariableManager().getValueVariable(variableName);
        if (valueVariable != null)
            return new ValueVariable(valueVariable);

        IDynamicVariable dynamicVariable = getVariableManager().getDynamicVariable(variableName);
        if (dynamicVariable != null)
            return new DynamicVariable(dynamicVariable);

        // Returns null when neither kind exists; callers must check.
        return null;
    }


    /**
     * Sets the value for the {@link Variable} of the given name.
     * 
     * @param variableName
     *            the name of the {@link Variable}
     * @param variableValue
     *            its value
     */
    public static void set(String variableName, String variableValue) {
        // Only value variables can be set; an unknown name or a dynamic variable name yields null
        // here and the next line throws NullPointerException.
        IValueVariable variableToSet = getVariableManager().getValueVariable(variableName);
        variableToSet.setValue(variableValue);
    }


    /**
     * Resolves {@link Variable}s in the given {@link String} to string
     * representations of their values.
     * 
     */
    public static String resolve(String expression) throws CoreException {
        // Throws CoreException when a referenced variable cannot be resolved.
        return getVariableManager().performStringSubstitution(expression);
    }

    /**
     * Same as {@link #resolve(String)}, but in case of an exception, returns an empty string
     * instead of the exception. Use this only if you are sure that the expression is
     * right!
     * 
     * @param expression
     *            the input expression 
     * @return
     *            the output expression, or an empty string in case of an exception
     */
    public static String resolveQuietly(String expression) {
        try {
            return resolve(expression);
        } catch (CoreException e) {
            // An empty result cannot be told apart from an expression that really resolves to
            // empty.
            return "";
        }
    }


    /**
     * Package private helper, to get the central string manager of Eclipse.
     * 
     * @return the string variable manager
     */
    static IStringVariableManager getVariableManager() {
        // Every caller goes through this, so all lookups and substitutions share the one
        // workspace-wide manager.
        return VariablesPlugin.getDefault().getStringVariableManager();
    }


}
