/*
 * Loads the tag model for tests from model.json and dev_header.json in the working directory, and
 * installs a TagListPlugin singleton by reflection so that code asking the plug-in for its
 * template or its tag tool provider gets these. startPluginWithStandInTool sets the static
 * "plugin" field, the instance's "modelTemplate" field, and the provider extension list inside the
 * plug-in's ProvidersExtensionPoint. Tests that run the tag tool must call it before they do.
 */
package com.zalsania.netx.tools.taglist;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.tools.taglist.model.ModelTemplate;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Test helper: the bundle's model template as TagListPlugin.start reads it, and a plug-in instance
 * whose tag tool provider points at the stand-in (as 007 contributes it in the IDE).
 */
public final class TestTemplates {
	private TestTemplates() {
	}

	/**
	 * The cast fails with ClassCastException when the file's top-level JSON value is not an
	 * object.
	 */
	public static JsonObject readJson(File file) throws IOException {
		try (Reader reader = new FileReader(file)) {
			return (JsonObject) JsonParser.parseReader(reader);
		}
	}

	public static ModelTemplate modelTemplate() throws IOException {
		ModelTemplate template = ModelTemplate.fromJson(readJson(new File("model.json")));
		// The dev_header.json definitions are merged into the template built from model.json, so
		// both sets are in the one template.
		template.putAll(ModelTemplate.fromJson(readJson(new File("dev_header.json"))));
		return template;
	}

	public static void startPluginWithStandInTool() throws ReflectiveOperationException, IOException {
		File home = new File(System.getProperty("buildtools.home"), "taglist/1.5.0.4");
		TagListPlugin plugin = new TagListPlugin();
		Field instance = TagListPlugin.class.getDeclaredField("plugin");
		instance.setAccessible(true);
		// The field is static, so the target object is null.
		instance.set(null, plugin);
		Field template = TagListPlugin.class.getDeclaredField("modelTemplate");
		template.setAccessible(true);
		template.set(plugin, modelTemplate());
		Field providers = TagListPlugin.class.getDeclaredField("tagtoolProviders");
		providers.setAccessible(true);
		Field extensions = ProvidersExtensionPoint.class.getDeclaredField("providerExtensions");
		extensions.setAccessible(true);
		// The list held by the plug-in's ProvidersExtensionPoint is replaced by an immutable
		// one-element list whose provider always returns the tool home directory.
		extensions.set(providers.get(plugin), List.of(new ProviderExtension("standin", (ITagToolProvider) () -> home, null)));
	}
}
