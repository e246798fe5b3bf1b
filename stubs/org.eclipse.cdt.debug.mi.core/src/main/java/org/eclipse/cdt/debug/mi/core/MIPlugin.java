/* Stand-in for CDT (org.eclipse.cdt.debug.mi.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.mi.core;

/** The MI debugger plug-in: knows the standard command factory. */
public class MIPlugin {
    private static final MIPlugin INSTANCE = new MIPlugin();

    public static MIPlugin getDefault() {
        return INSTANCE;
    }

    public CommandFactoryManager getCommandFactoryManager() {
        return new CommandFactoryManager();
    }

    public static class CommandFactoryManager {
        public CommandFactoryDescriptor getDefaultDescriptor(String debuggerID) {
            // debuggerID is ignored; CDT looks up that debugger's registered default.
            return new CommandFactoryDescriptor("Standard");
        }
    }

    public static class CommandFactoryDescriptor {
        private final String name;

        CommandFactoryDescriptor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
