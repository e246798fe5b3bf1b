/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
    private static final Set<String> SOURCE = Set.of("c", "h", "cc", "cpp", "cxx", "c++", "hpp", "hh", "hxx", "s", "asm");
    private static final CoreModel DEFAULT = new CoreModel();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    /** Whether the file is a C/C++ source or header, by its extension. */
    public static boolean isTranslationUnit(IFile file) {
        String ext = file.getFileExtension();
        // Fixed extension list; CDT goes by content types.
        return ext != null && SOURCE.contains(ext.toLowerCase());
    }

    /** The project's C model; its binaries are the project's ELF and PE files, found by their magic bytes. */
    public ICProject create(IProject project) {
        return () -> () -> {
            List<IBinary> binaries = new ArrayList<>();
            try {
                project.accept(resource -> {
                    if (resource instanceof IFile && isBinary((IFile) resource)) {
                        binaries.add(() -> resource);
                    }
                    return true;
                });
            } catch (CoreException e) {
                // a closed or missing project has no binaries
            }
            return binaries.toArray(new IBinary[0]);
        };
    }

    private static boolean isBinary(IFile file) {
        try (InputStream in = file.getContents()) {
            byte[] magic = in.readNBytes(4);
            // Magic bytes only; CDT asks the project's binary parsers.
            return Arrays.equals(magic, new byte[] { 0x7f, 'E', 'L', 'F' }) || (magic.length >= 2 && magic[0] == 'M' && magic[1] == 'Z');
        } catch (IOException | CoreException e) {
            return false;
        }
    }
}
