package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Persists control files from/to.
 */
public final class WfpControlFilePersister {

    /**
     * Built once; JAXBContext is thread safe, while marshallers and unmarshallers are created per
     * call.
     */
    private static final JAXBContext xmlContext = initContext();

    private WfpControlFilePersister() {
    }

    /**
     * Saves control file as xml to given filepath.
     * @param filePath Path to control file xml.
     * @param flasherPackage Flasher package data transfer object.
     * @throws IOException Exception if file could not be saved.
     * @throws JAXBException Exception if control file could not be marshaled.
     */
    public static void save(File filePath, FlasherPackage flasherPackage) throws IOException, JAXBException {
        // The file is created or truncated before marshalling, so a failed marshal can leave it
        // partial.
        try (FileOutputStream fileStream = new FileOutputStream(filePath)) {
            Marshaller marshaller = xmlContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(flasherPackage, fileStream);
        }
    }

    /**
     * Load an control file.
     *
     * @param xmlContent XML data of the control file.
     * @return Flasher package data transfer object.
     * @throws JAXBException Exception if control file could not be loaded.
     */
    public static FlasherPackage load(String xmlContent) throws JAXBException {
        Unmarshaller deserializer = xmlContext.createUnmarshaller();
        FlasherPackage flasherPackage;
        try (StringReader reader = new StringReader(xmlContent)) {
            // Parsed through a SAX source with external entities and external DTD loading turned
            // off.
            flasherPackage = (FlasherPackage) deserializer.unmarshal(createSecureSource(reader));
        }
        return flasherPackage;
    }

    /**
     * Creates a SAX source whose parser does not resolve external entities or DTDs.
     * @param reader Reader providing the XML data.
     * @return SAX source for unmarshaling.
     * @throws JAXBException Exception if the parser could not be configured.
     */
    private static SAXSource createSecureSource(StringReader reader) throws JAXBException {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness is needed for JAXB to match element names.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is parser specific; setFeature throws if the parser does not know
            // it, which is reported as JAXBException.
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            return new SAXSource(xmlReader, new InputSource(reader));
        } catch (ParserConfigurationException | SAXException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Initialized JAXB context for control file marshaling/unmarshaling.
     * @return Properly initialized JAXB context.
     */
    private static JAXBContext initContext() {
		try {
			// EclipseLink MOXy context, needed for @XmlLocation; classes used by FlasherPackage
			// are found from its fields.
			return JAXBContextFactory.createContext(new Class[] {FlasherPackage.class}, null);
		} catch (JAXBException e) {
			// Failure here stops class initialisation, so later uses fail with
			// NoClassDefFoundError.
			throw new RuntimeException(e);
		}
	}
}
