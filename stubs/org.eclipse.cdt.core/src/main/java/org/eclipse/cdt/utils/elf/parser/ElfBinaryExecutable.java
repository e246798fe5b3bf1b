/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/** An ELF executable; adapts to its {@link Elf}. */
public class ElfBinaryExecutable implements IAdaptable {
    private final IPath path;

    public ElfBinaryExecutable(IPath path) {
        this.path = path;
    }

    public IPath getPath() {
        return path;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == Elf.class) {
            try {
                return (T) new Elf(path.toOSString());
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
