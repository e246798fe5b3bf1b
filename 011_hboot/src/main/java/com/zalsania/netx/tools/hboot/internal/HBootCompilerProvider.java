/*
 * Maps a configured directory string to the two HBoot image compiler directories beneath it. Each
 * getter resolves the string afresh through Variables.resolve, so nothing is cached between calls.
 */
package com.zalsania.netx.tools.hboot.internal;

import com.zalsania.netx.cdt.shared.variables.Variables;
import com.zalsania.netx.tools.hboot.IHBootCompilerProvider;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public class HBootCompilerProvider implements IHBootCompilerProvider {

    private final String dir;

    public HBootCompilerProvider(String dir) {
        this.dir = dir;
    }

    @Override
    public File getHBootCommunicationCompilerDir() {
        return new File(getRootDir(), "hboot_image_compiler_com");
    }

    @Override
    public File getHBootApplicationCompilerDir() {
        return new File(getRootDir(), "hboot_image_compiler_app");
    }

    private File getRootDir() {
        try {
            return new File(Variables.resolve(dir));
        } catch (CoreException e) {
            // The getters declare no checked exception, so a resolution failure reaches callers as
            // a RuntimeException wrapping the CoreException.
            throw new RuntimeException(e);
        }
    }

}
