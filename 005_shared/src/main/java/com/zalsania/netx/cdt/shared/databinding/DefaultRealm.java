package com.zalsania.netx.cdt.shared.databinding;

import org.eclipse.core.databinding.observable.Realm;

public class DefaultRealm extends Realm {
	/**
	 * Constructing this realm installs it as the default at once; the realm it replaces is kept so
	 * dispose can restore it.
	 */
	private Realm previousRealm = setDefault(this);

	@Override
	public boolean isCurrent() {
		return true;
	}

	@Override
	protected void syncExec(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void asyncExec(Runnable runnable) {
		throw new UnsupportedOperationException("asyncExec is unsupported"); //$NON-NLS-1$
	}

	/**
	 * Reverts the default realm to the one registered at the time this realm was
	 * created.
	 */
	public void dispose() {
		// Only restore when still the default, so a realm created later is not displaced.
		if (getDefault() == this) {
			setDefault(previousRealm);
		}
	}
}
