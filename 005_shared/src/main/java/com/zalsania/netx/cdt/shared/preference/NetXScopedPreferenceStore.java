package com.zalsania.netx.cdt.shared.preference;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference store of one plug-in qualifier in a given scope (project, instance ...).
 */
public class NetXScopedPreferenceStore extends ScopedPreferenceStore {

	/**
	 * Values are read and written under the qualifier node of the given scope context.
	 */
	public NetXScopedPreferenceStore(IScopeContext context, String qualifier) {
		super(context, qualifier);
	}
}
