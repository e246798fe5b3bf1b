/* Stand-in for org.eclipse.tools.templates.freemarker: only the members the project calls, with plain working behaviour. */
package org.eclipse.tools.templates.freemarker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A template manifest: {@code <templateManifest>} with {@code <srcRoot dir=""/>} and
 * {@code <file src="" dest="" copy="true|false"/>} elements.
 */
public class TemplateManifest {
    /** A file element: a bundle path, a workspace path, and whether the file is copied as it is. */
    record FileTemplate(String src, String dest, boolean copy) {
    }

    private final List<SourceRoot> srcRoots = new ArrayList<>();
    final List<FileTemplate> files = new ArrayList<>();

    static TemplateManifest parse(String xml) throws IOException {
        TemplateManifest manifest = new TemplateManifest();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList roots = root.getElementsByTagName("srcRoot");
            for (int i = 0; i < roots.getLength(); i++) {
                manifest.srcRoots.add(new SourceRoot(((Element) roots.item(i)).getAttribute("dir")));
            }
            NodeList files = root.getElementsByTagName("file");
            for (int i = 0; i < files.getLength(); i++) {
                Element file = (Element) files.item(i);
                manifest.files.add(new FileTemplate(file.getAttribute("src"), file.getAttribute("dest"),
                        Boolean.parseBoolean(file.getAttribute("copy"))));
            }
        } catch (Exception e) {
            throw new IOException("Invalid template manifest: " + e.getMessage(), e);
        }
        return manifest;
    }

    public List<SourceRoot> getSrcRoots() {
        return srcRoots;
    }
}
