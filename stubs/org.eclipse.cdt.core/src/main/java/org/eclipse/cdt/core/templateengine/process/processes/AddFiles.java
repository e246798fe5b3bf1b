/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine.process.processes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process type org.eclipse.cdt.core.AddFiles: copies files that lie beside the template.xml into the project.
 * Arguments: projectName, and files, a complex array of source (path beside template.xml) and target (path in the
 * project).
 */
public class AddFiles extends ProcessRunner {

    @Override
    public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
            throws ProcessFailureException {
        IProject project = null;
        ProcessArgument[][] files = new ProcessArgument[0][];
        for (ProcessArgument arg : args) {
            if (arg.getName().equals("projectName")) {
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(arg.getSimpleValue());
            } else if (arg.getName().equals("files")) {
                files = arg.getComplexArrayValue();
            }
        }
        for (ProcessArgument[] file : files) {
            String source = null;
            String target = null;
            // Only source and target are read from each row, so any replaceable flag is ignored
            // and the bytes are copied unchanged; CDT's AddFiles can expand template macros in
            // files marked replaceable.
            for (ProcessArgument arg : file) {
                if (arg.getName().equals("source")) {
                    source = arg.getSimpleValue();
                } else if (arg.getName().equals("target")) {
                    target = arg.getSimpleValue();
                }
            }
            URL url = template.getResourceURL(source);
            if (url == null) {
                throw new ProcessFailureException(processId + ": the template has no file " + source);
            }
            IFile targetFile = project.getFile(target);
            try (InputStream in = url.openStream()) {
                createFolders(targetFile.getParent(), monitor);
                // An existing target file makes create fail here; CDT's AddFiles sets the contents
                // of an existing file instead.
                targetFile.create(in, true, monitor);
            } catch (IOException | CoreException e) {
                throw new ProcessFailureException(processId + ": cannot add " + targetFile.getFullPath() + ": " + e.getMessage(), e);
            }
        }
    }

    private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
        if (container instanceof IFolder folder && !folder.exists()) {
            createFolders(folder.getParent(), monitor);
            folder.create(true, true, monitor);
        }
    }
}
