/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The build info of one managed-build project, kept in its .cproject file: a copy of the declared project type
 * (org.eclipse.cdt.managedbuilder.core.buildDefinitions) with the values set since. An option's value is its value
 * attribute, its defaultValue until set; a configuration's build properties are its buildProperties attribute,
 * "property=value" pairs separated by commas.
 */
class ManagedBuildInfo implements IManagedBuildInfo, IManagedProject {
    static final String FILE = ".cproject";

    private final IProject project;
    private final Document document;
    private final IConfiguration[] configurations;

    private ManagedBuildInfo(IProject project, Document document) {
        this.project = project;
        this.document = document;
        configurations = children(document.getDocumentElement(), "configuration").stream().map(Configuration::new)
                .toArray(IConfiguration[]::new);
    }

    /** The build info the project keeps, or null where it keeps none. */
    static ManagedBuildInfo load(IProject project) {
        IPath location = project.getFile(FILE).getLocation();
        File file = location == null ? null : location.toFile();
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            Document document = builder().parse(file);
            // Only a file whose root is a projectType element, as this class writes it, is read; a
            // .cproject written by CDT itself has a cproject root, so here it yields no build
            // info.
            if (!document.getDocumentElement().getTagName().equals("projectType")) {
                return null;
            }
            stripBlankText(document.getDocumentElement());
            return new ManagedBuildInfo(project, document);
        } catch (IOException | SAXException e) {
            Platform.getLog(ManagedBuildInfo.class).error("Cannot read " + file, e);
            return null;
        }
    }

    /** A new build info of the declared project type, saved in the project. */
    static ManagedBuildInfo create(IProject project, String projectTypeId) throws CoreException {
        for (IConfigurationElement e : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.core.buildDefinitions")) {
            if (e.getName().equals("projectType") && e.getAttribute("id").equals(projectTypeId)) {
                Document document = builder().newDocument();
                document.appendChild(copy(document, e));
                ManagedBuildInfo info = new ManagedBuildInfo(project, document);
                info.save();
                return info;
            }
        }
        throw new CoreException(Status.error("No managed-build project type " + projectTypeId));
    }

    void save() throws CoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (TransformerException e) {
            throw new CoreException(Status.error("Cannot write the build info of " + project.getName(), e));
        }
        IFile file = project.getFile(FILE);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE, null);
        } else {
            file.create(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE, null);
        }
    }

    @Override
    public IManagedProject getManagedProject() {
        return this;
    }

    @Override
    public IProjectType getProjectType() {
        PropertyValue artefactType = new PropertyValue(document.getDocumentElement().getAttribute("buildArtefactType"));
        return () -> artefactType;
    }

    @Override
    public IConfiguration[] getConfigurations() {
        return configurations;
    }

    private static DocumentBuilder builder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element copy(Document document, IConfigurationElement element) {
        Element copy = document.createElement(element.getName());
        for (String name : element.getAttributeNames()) {
            copy.setAttribute(name, element.getAttribute(name));
        }
        for (IConfigurationElement child : element.getChildren()) {
            copy.appendChild(copy(document, child));
        }
        return copy;
    }

    /** Drops the indentation read with the file, which the next save writes anew. */
    private static void stripBlankText(Node node) {
        for (Node n = node.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank()) {
                node.removeChild(n);
            } else {
                stripBlankText(n);
            }
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(name)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * A configuration with its tool-chain and the tools in it. It is also its own resource info (one for all its
     * resources) and its own build properties.
     */
    private static class Configuration implements IConfiguration, IResourceInfo, IBuildObjectProperties {
        private final Element element;
        private final IToolChain toolChain;
        private final ITool[] tools;

        Configuration(Element element) {
            this.element = element;
            Element toolChainElement = children(element, "toolChain").get(0);
            toolChain = new OptionHolder(toolChainElement);
            tools = children(toolChainElement, "tool").stream().map(OptionHolder::new).toArray(ITool[]::new);
        }

        @Override
        public String getId() {
            return element.getAttribute("id");
        }

        @Override
        public IToolChain getToolChain() {
            return toolChain;
        }

        @Override
        public IBuildObjectProperties getBuildProperties() {
            return this;
        }

        @Override
        public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
            // The path and exactPath are ignored, so every resource shares the configuration's one
            // resource info, whereas CDT can keep separate settings for folders and files.
            return this;
        }

        @Override
        public Object getParent() {
            return this;
        }

        @Override
        public ITool[] getTools() {
            return tools;
        }

        @Override
        public IBuildProperty getProperty(String id) {
            String value = properties().get(id);
            return value == null ? null : () -> new PropertyValue(value);
        }

        @Override
        public IBuildProperty setProperty(String propertyId, String propertyValue) throws CoreException {
            Map<String, String> properties = properties();
            properties.put(propertyId, propertyValue);
            StringBuilder b = new StringBuilder();
            properties.forEach((id, value) -> b.append(b.length() == 0 ? "" : ",").append(id).append('=').append(value));
            element.setAttribute("buildProperties", b.toString());
            return getProperty(propertyId);
        }

        private Map<String, String> properties() {
            Map<String, String> properties = new LinkedHashMap<>();
            for (String pair : element.getAttribute("buildProperties").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    properties.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            return properties;
        }
    }

    /** A tool-chain or a tool: the options it holds. */
    private static class OptionHolder implements IToolChain, ITool {
        private final IOption[] options;

        OptionHolder(Element element) {
            options = children(element, "option").stream().map(Option::new).toArray(IOption[]::new);
        }

        @Override
        public IOption[] getOptions() {
            return options;
        }
    }

    /** An option; a boolean one (valueType "boolean") has a Boolean value, any other its value's id. */
    private record Option(Element element) implements IOption {
        @Override
        public String getId() {
            return element.getAttribute("id");
        }

        @Override
        public Object getValue() {
            String value = element.getAttribute(element.hasAttribute("value") ? "value" : "defaultValue");
            return element.getAttribute("valueType").equals("boolean") ? Boolean.valueOf(value) : value;
        }

        @Override
        public void setValue(String value) {
            element.setAttribute("value", value);
        }

        @Override
        public void setValue(boolean value) {
            element.setAttribute("value", String.valueOf(value));
        }
    }

    /** A build property's value (or an artefact type); its text is its id. */
    private record PropertyValue(String id) implements IBuildPropertyValue {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
