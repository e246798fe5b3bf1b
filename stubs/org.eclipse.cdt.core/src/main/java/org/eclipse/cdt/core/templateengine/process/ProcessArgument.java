/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine.process;

/** A named argument of a template process: a simple value or a complex array (rows of arguments). */
public class ProcessArgument {
    private final String name;
    private final String simpleValue;
    private final ProcessArgument[][] complexArrayValue;

    /**
     * No simple-array or complex kinds, unlike CDT.
     */
    public ProcessArgument(String name, String value) {
        this(name, value, null);
    }

    public ProcessArgument(String name, ProcessArgument[][] value) {
        this(name, null, value);
    }

    private ProcessArgument(String name, String simpleValue, ProcessArgument[][] complexArrayValue) {
        this.name = name;
        this.simpleValue = simpleValue;
        this.complexArrayValue = complexArrayValue;
    }

    public String getName() {
        return name;
    }

    public String getSimpleValue() {
        return simpleValue;
    }

    public ProcessArgument[][] getComplexArrayValue() {
        return complexArrayValue;
    }
}
