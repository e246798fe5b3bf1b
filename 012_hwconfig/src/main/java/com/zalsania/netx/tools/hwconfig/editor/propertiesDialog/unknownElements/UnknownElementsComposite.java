/*
 * Shows editors for those unknown XML elements of the configuration that have a registered UI
 * factory, and writes edits back. createControls unmarshals each supported element with JAXB into
 * a model object and places the factory's composite in a titled group. Each factory receives
 * saveLocalModelToElement as its dirty callback, which marshals the model back into a DOM element
 * and swaps it into the configuration. Any other change to unknownElements rebuilds the whole UI.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.PropertiesDialogData;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UnknownElementsComposite extends Composite {

	/**
	 * Links each unmarshalled model to the DOM element it currently stands for; the write-back
	 * updates the entry so the next edit replaces the newest element.
	 */
	private final Map<Object, Element> modelToElementMap = new HashMap<>();
	private final PropertiesDialogData data;
	private final PropertyChangeListener configChangedListener = new ConfigChangedListener();
	private final UnknownElementsMapper mapper = new UnknownElementsMapper();
	private Consumer<Boolean> visibilyChangedCallback;
	private Composite container;
	/**
	 * Set during saveLocalModelToElement so the change listener does not rebuild the controls in
	 * answer to this composite's own update.
	 */
	private boolean pauseEvents = false;

	public UnknownElementsComposite(Composite parent, PropertiesDialogData data) {
		super(parent, SWT.NONE);
		this.data = data;
		this.data.addPropertyChangeListener("unknownElements", configChangedListener);
		this.setLayout(new FillLayout());
		createControls();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visibilyChangedCallback != null) {
			visibilyChangedCallback.accept(visible);
		}
	}

	/**
	 * Replaces any earlier callback, so only one is kept; it also hears the setVisible calls made
	 * by createControls.
	 */
	public void addVisibilityChanged(Consumer<Boolean> callback) {
		visibilyChangedCallback = callback;
	}

	private void createControls() {
		Element[] unknownElements = data.getUnknownElements();
		// The composite hides itself when there are no unknown elements or none of them has a
		// factory.
		if ((unknownElements == null) || !mapper.canCreateUIForElements(unknownElements)) {
			setVisible(false);
			return;
		}

		// A rebuild drops the old mappings and widgets first, so models from an earlier pass are
		// no longer written back.
		modelToElementMap.clear();
		if (container != null) {
			container.dispose();
		}
		container = new Composite(this, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().create());

		for (Element element : unknownElements) {
			IUnknownElementsUIFactory<?> factory = mapper.getFactory(element);
			if (factory != null) {
				Object model = null;
				try {
					// A context is created per element for the factory's model class; a JAXB
					// failure is rethrown unchecked and aborts the rebuild.
					JAXBContext jaxbContext = JAXBContextFactory.createContext(new Class[] { factory.getModelClass() }, null);
					Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
					model = unmarshaller.unmarshal(element);
				} catch (JAXBException e) {
					throw new RuntimeException(e);
				}

				Group group = new Group(container, SWT.NONE);
				group.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
				group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
				// The group title is the element name with its first letter upper-cased, e.g.
				// devices becomes Devices.
				group.setText(StringUtils.capitalize(element.getNodeName()));

				Composite elementComposite = factory.createComposite(group, model, this::saveLocalModelToElement);
				Point hint = factory.getLayoutHint();
				// A null hint falls back to (-1, -1), which SWT treats as the default size in both
				// directions.
				elementComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(hint != null ? hint : new Point(-1, -1)).create());

				modelToElementMap.put(model, element);
			}
		}

		setVisible(true);
	}

	/**
	 * Writes one edited model back by replacing its element at the same position. Example: for
	 * elements [a, devices, b] the old devices element is found at index 1, removed, and the newly
	 * parsed root element is inserted again at index 1, so the order is kept.
	 */
	private void saveLocalModelToElement(Object model) {
		pauseEvents = true;
		List<Element> unknownElements = new ArrayList<>();
		unknownElements.addAll(Arrays.asList(data.getUnknownElements()));

		Element oldElement = modelToElementMap.get(model);
		int elementIndex = unknownElements.indexOf(oldElement);
		unknownElements.remove(oldElement);

		Element newElement = null;
		try (StringBuilderWriter writer = new StringBuilderWriter()) {
			JAXBContext context = JAXBContextFactory.createContext(new Class[] { model.getClass() }, null);
			Marshaller marshaller = context.createMarshaller();

			marshaller.marshal(model, writer);

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(writer.toString()));

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(is);

			newElement = doc.getDocumentElement();
		} catch (JAXBException | SAXException | IOException | ParserConfigurationException e) {
			throw new RuntimeException(e);
		}

		modelToElementMap.put(model, newElement);
		unknownElements.add(elementIndex, newElement);
		data.setUnknownElements(unknownElements.toArray(new Element[0]));
		pauseEvents = false;
	}

	private class ConfigChangedListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Ignores changes made by saveLocalModelToElement; any other change of the unknown
			// elements rebuilds all editors.
			if (pauseEvents) {
				return;
			}
			createControls();
		}
	}
}
