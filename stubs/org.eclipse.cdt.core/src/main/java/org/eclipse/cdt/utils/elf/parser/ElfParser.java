/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IPath;

public class ElfParser {
    /**
     * Any ELF file gives an executable here, unlike CDT, which picks the kind by ELF type.
     */
    public ElfBinaryExecutable getBinary(IPath path) throws IOException {
        new Elf(path.toOSString()).dispose();
        return new ElfBinaryExecutable(path);
    }
}
