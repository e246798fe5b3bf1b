package com.zalsania.netx.cdt.shared.preference.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Finds install folders that installers record in the Windows registry.
 */
public class Discoverer {

	private static final String DEFAULT_ROOT = "HKEY_LOCAL_MACHINE\\SOFTWARE";

	private Discoverer() {
		// disable ctor
	}

	/**
	 * Reads the registry value {@code valueName} under {@code root + subKey} (root defaults to
	 * HKEY_LOCAL_MACHINE\SOFTWARE). Returns null where there is no registry or no such value.
	 */
	public static String getRegistryInstallFolder(String root, String subKey, String valueName) {
		if (!EclipseUtils.isWindows()) {
			return null;
		}
		// subKey is appended as given, so it must start with a backslash. A null root selects the
		// default.
		String key = (root != null ? root : DEFAULT_ROOT) + subKey;
		try {
			// Error output is merged so the pipe cannot block. Error text simply fails to match
			// below.
			Process process = new ProcessBuilder("reg", "query", key, "/v", valueName).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines of reg query output look like "name    REG_SZ    data". Splitting on
					// runs of two or more spaces or a tab, into at most three parts, keeps spaces
					// inside the data.
					String[] parts = line.trim().split("\\s{2,}|\\t", 3);
					// Registry value names are case-insensitive, so the match is too.
					if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName)) {
						return parts[2].trim();
					}
				}
			}
			return null;
		} catch (IOException e) {
			// If reg cannot be started, the result is null, the same as a missing value.
			return null;
		}
	}
}
