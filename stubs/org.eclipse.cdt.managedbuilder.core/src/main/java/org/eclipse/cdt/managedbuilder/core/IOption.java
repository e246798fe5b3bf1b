/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {
    String getId();

    Object getValue();

    void setValue(String value);

    void setValue(boolean value);
}
