/* Stand-in for org.eclipse.tools.templates.freemarker: only the members the project calls, with plain working behaviour. */
package org.eclipse.tools.templates.freemarker;

/** A srcRoot element of a template manifest. */
public class SourceRoot {
    private final String dir;

    SourceRoot(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }
}
