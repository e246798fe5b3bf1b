/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A project template registered under org.eclipse.cdt.core.templates: its template.xml gives a label, a description
 * and the processes that make the project, each a process type with simple and complex-array arguments; "$(name)" in
 * an argument value is the value store's entry for name when the processes run.
 */
public class TemplateCore {
    private static final Pattern MACRO = Pattern.compile("\\$\\(([^)]+)\\)");

    private final String id;
    private final Bundle bundle;
    private final String folder;
    private final Element root;
    private final Map<String, String> valueStore = new HashMap<>();

    TemplateCore(IConfigurationElement element) throws CoreException {
        id = element.getAttribute("id");
        bundle = Platform.getBundle(element.getContributor().getName());
        String location = element.getAttribute("location");
        folder = location.substring(0, location.lastIndexOf('/') + 1);
        URL url = bundle.getEntry(location);
        if (url == null) {
            throw new ProcessFailureException("Template " + id + ": no " + location + " in " + bundle.getSymbolicName());
        }
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new ProcessFailureException("Template " + id + ": cannot read " + location, e);
        }
    }

    public String getTemplateId() {
        return id;
    }

    public String getLabel() {
        return root.getAttribute("label");
    }

    public String getDescription() {
        return root.getAttribute("description");
    }

    /** The values the "$(name)" macros of the process arguments stand for; the wizard fills it. */
    public Map<String, String> getValueStore() {
        return valueStore;
    }

    /** A file beside template.xml, or null. */
    public URL getResourceURL(String path) {
        return bundle.getEntry(folder + path);
    }

    /** Runs the template's processes in order; the first that fails ends the run. */
    public void executeTemplateProcesses(IProgressMonitor monitor) throws CoreException {
        // Stops with an exception at the first failing process; CDT's version returns a status per
        // process.
        List<Element> processes = children(root, "process");
        SubMonitor progress = SubMonitor.convert(monitor, getLabel(), processes.size());
        for (Element process : processes) {
            String type = process.getAttribute("type");
            TemplateEngine.getDefault().getProcessRunner(type).process(this, arguments(process), type, progress.split(1));
        }
    }

    private ProcessArgument[] arguments(Element parent) {
        List<ProcessArgument> arguments = new ArrayList<>();
        for (Element e : children(parent, null)) {
            // Only simple and complex-array arguments are read; simple-array and complex ones,
            // which CDT also accepts, are dropped silently.
            if (e.getTagName().equals("simple")) {
                arguments.add(new ProcessArgument(e.getAttribute("name"), expand(e.getAttribute("value"))));
            } else if (e.getTagName().equals("complex-array")) {
                List<Element> rows = children(e, "element");
                ProcessArgument[][] value = new ProcessArgument[rows.size()][];
                for (int i = 0; i < value.length; i++) {
                    value[i] = arguments(rows.get(i));
                }
                arguments.add(new ProcessArgument(e.getAttribute("name"), value));
            }
        }
        return arguments.toArray(new ProcessArgument[0]);
    }

    private String expand(String value) {
        Matcher m = MACRO.matcher(value);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(valueStore.getOrDefault(m.group(1), m.group())));
        }
        return m.appendTail(b).toString();
    }

    /** The child elements with this tag name (all with null), in order. */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (name == null || e.getTagName().equals(name))) {
                result.add(e);
            }
        }
        return result;
    }
}
