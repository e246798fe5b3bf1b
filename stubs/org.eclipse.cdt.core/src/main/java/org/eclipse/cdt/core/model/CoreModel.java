/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.model;

import java.util.Set;

import org.eclipse.core.resources.IFile;

public class CoreModel {
    private static final Set<String> SOURCE = Set.of("c", "h", "cc", "cpp", "cxx", "c++", "hpp", "hh", "hxx", "s", "asm");

    /** Whether the file is a C/C++ source or header, by its extension. */
    public static boolean isTranslationUnit(IFile file) {
        String ext = file.getFileExtension();
        return ext != null && SOURCE.contains(ext.toLowerCase());
    }
}
