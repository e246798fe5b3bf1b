/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;

/** The property page that hosts the tabs. */
public interface ICPropertyProvider {
    ICResourceDescription getResDesc();
}
