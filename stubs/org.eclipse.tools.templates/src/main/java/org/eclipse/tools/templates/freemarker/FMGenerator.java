/* Stand-in for org.eclipse.tools.templates.freemarker: only the members the project calls, with plain working behaviour. */
package org.eclipse.tools.templates.freemarker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.tools.templates.core.IGenerator;
import org.osgi.framework.Bundle;

import freemarker.cache.URLTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

/**
 * Generates the files of a template manifest into the workspace: the manifest and each file are
 * FreeMarker templates in the source bundle, processed with the model; dest paths are workspace
 * paths such as {@code /${projectName}/src/main.c}.
 */
public abstract class FMGenerator implements IGenerator {
    private final String manifestPath;
    private TemplateManifest manifest;

    protected FMGenerator(String manifestPath) {
        this.manifestPath = manifestPath;
    }

    protected abstract Bundle getSourceBundle();

    public TemplateManifest getManifest() {
        return manifest;
    }

    protected void populateModel(Map<String, Object> model) {
    }

    @Override
    public void generate(Map<String, Object> model, IProgressMonitor monitor) throws CoreException {
        populateModel(model);
        Configuration config = new Configuration(Configuration.VERSION_2_3_32);
        config.setDefaultEncoding("UTF-8");
        config.setLocalizedLookup(false);
        config.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        config.setTemplateLoader(new URLTemplateLoader() {
            @Override
            protected URL getURL(String name) {
                return FileLocator.find(getSourceBundle(), new Path(name));
            }
        });
        try {
            manifest = TemplateManifest.parse(process(config, manifestPath, model));
            for (TemplateManifest.FileTemplate fileTemplate : manifest.files) {
                byte[] content;
                if (fileTemplate.copy()) {
                    URL url = FileLocator.find(getSourceBundle(), new Path(fileTemplate.src()));
                    if (url == null) {
                        throw new IOException("Template file not found: " + fileTemplate.src());
                    }
                    try (InputStream in = url.openStream()) {
                        content = in.readAllBytes();
                    }
                } else {
                    content = process(config, fileTemplate.src(), model).getBytes(StandardCharsets.UTF_8);
                }
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fileTemplate.dest()));
                createFolders(file.getParent(), monitor);
                if (file.exists()) {
                    file.setContents(new ByteArrayInputStream(content), true, true, monitor);
                } else {
                    file.create(new ByteArrayInputStream(content), true, monitor);
                }
            }
        } catch (IOException | TemplateException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.tools.templates.freemarker",
                    "Generating from " + manifestPath + " failed: " + e.getMessage(), e));
        }
    }

    private static String process(Configuration config, String templatePath, Map<String, Object> model)
            throws IOException, TemplateException {
        StringWriter out = new StringWriter();
        config.getTemplate(templatePath).process(model, out);
        return out.toString();
    }

    private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
        if (container instanceof IFolder folder && !folder.exists()) {
            createFolders(folder.getParent(), monitor);
            folder.create(true, true, monitor);
        }
    }
}
