/*
 * Hands out the signing tool directory, resolving the stored string through Variables.resolve on
 * every call to getToolDir.
 */
package com.zalsania.netx.tools.hboot.internal;

import com.zalsania.netx.cdt.shared.variables.Variables;
import com.zalsania.netx.tools.hboot.IHBootImageSignProvider;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public class HBootImageSignProvider implements IHBootImageSignProvider {

    private final String toolDir;

    public HBootImageSignProvider(String toolDir) {
        this.toolDir = toolDir;
    }

    @Override
    public File getToolDir() {
        try {
            return new File(Variables.resolve(toolDir));
        } catch (CoreException e) {
            // getToolDir declares no checked exception, so a resolution failure surfaces as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
