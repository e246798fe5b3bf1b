/*
 * Looks up the UI factory for an unknown element by its node name; only devices is registered.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.DevicesUIFactory;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class UnknownElementsMapper {

	private final Map<String, IUnknownElementsUIFactory<?>> elementNameToUIFactoryMap = new HashMap<>();

	public UnknownElementsMapper() {
		elementNameToUIFactoryMap.put("devices", new DevicesUIFactory());
	}

	/**
	 * Returns null for names without a factory.
	 */
	public IUnknownElementsUIFactory<?> getFactory(Element element) {
		if (!elementNameToUIFactoryMap.containsKey(element.getNodeName())) {
			return null;
		}
		return elementNameToUIFactoryMap.get(element.getNodeName());
	}

	/**
	 * True when at least one element has a factory, e.g. [foo, devices] gives true, while an empty
	 * array gives false.
	 */
	public boolean canCreateUIForElements(Element[] elements) {
		return elementNameToUIFactoryMap.keySet().stream().anyMatch(elementName -> {
			for (Element element : elements) {
				if (element.getNodeName().equals(elementName)) {
					return true;
				}
			}
			return false;
		});
	}
}
