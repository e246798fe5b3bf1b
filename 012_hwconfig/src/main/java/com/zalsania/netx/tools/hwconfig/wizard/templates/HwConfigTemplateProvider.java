/*
 * Loads a JSON index of the bundled hardware configuration templates once, at construction, using
 * Gson, and answers lookups per chip type from it. Each lookup takes the index entry for the
 * requested chip and turns its file names into local files through the plugin URL resolver.
 */
package com.zalsania.netx.tools.hwconfig.wizard.templates;

import com.google.gson.Gson;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.wizard.templates.configParser.TemplatesConfigurationDto;
import com.zalsania.netx.tools.hwconfig.wizard.templates.configParser.hwConfig.HwConfigTemplateDto;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;

/**
 * Class which loads the hardware configuration templates bundled with the plugin.
 *
 */
public class HwConfigTemplateProvider {

    /**
     * A file name from the index is appended directly, so "/a.json" becomes "/templates/a.json".
     */
    public static final String TEMPLATES_PATH = "/templates";

    private static final String TEMPLATES_CONFIG_FILE = "/templates/templates_config.json";
    /**
     * Filled once by the constructor, and every lookup reads this same parsed index.
     */
    private TemplatesConfigurationDto templateConfigDto;

    public HwConfigTemplateProvider() {

        try (FileReader reader = new FileReader(getFile(TEMPLATES_CONFIG_FILE))) {
            Gson gson = new Gson();
            templateConfigDto = gson.fromJson(reader, TemplatesConfigurationDto.class);
        } catch (IOException e) {
            // Read errors are logged and not rethrown, so construction still completes.
            HwConfigPlugin.log(e.getMessage(), e);
        }
    }

    /**
     * Resolves a path inside the plugin to a local file, or null if it cannot be resolved.
     */
    protected File getFile(String path) {
    	try {
            // FileLocator maps the platform URL to a file: URL on local disk that java.io.File can
            // use.
            URL url = FileLocator.toFileURL(URI.create("platform:/plugin/com.zalsania.netx.tools.hwconfig" + path).toURL());
            return new File(url.getFile());
        } catch (IOException e) {
        	// If resolution fails, null is returned and passed on to callers as is.
        	return null;
        }
    }

    public List<HwConfigTemplate> getHwConfigTemplates(NetX90ChipType chipType) {
    	// Only the first entry for this chip type is used, and later duplicates are ignored.
    	HwConfigTemplateDto hwConfigTemplateDto = templateConfigDto.getHwConfigTemplates().stream()
                .filter(hwConfig -> hwConfig.getChipType() == chipType)
                .findFirst()
                .orElse(null);
		// Templates keep the index order and their display names.
		return hwConfigTemplateDto.getTemplates().stream()
                .map(template -> new HwConfigTemplate(template.getDisplayName(), getFile(TEMPLATES_PATH + template.getFile())))
                .collect(Collectors.toList());
	}

    public File getEmptyHwConfigTemplate(NetX90ChipType chipType) {
    	HwConfigTemplateDto hwConfigTemplateDto = templateConfigDto.getHwConfigTemplates().stream()
                .filter(hwConfig -> hwConfig.getChipType() == chipType)
                .findFirst()
                .orElse(null);
        return getFile(TEMPLATES_PATH + hwConfigTemplateDto.getEmptyTemplate());
    }
}
