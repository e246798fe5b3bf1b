// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.core.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PydevPrefs {

	public static IEclipsePreferences getEclipsePreferences() {
		return InstanceScope.INSTANCE.getNode("org.python.pydev");
	}
}
