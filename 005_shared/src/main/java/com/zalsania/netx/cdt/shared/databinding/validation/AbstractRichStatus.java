/*
 * Status base class with empty tooltip-hiding and dispose hooks, so subclasses only have to supply
 * the tooltip content.
 */
package com.zalsania.netx.cdt.shared.databinding.validation;

import org.eclipse.core.runtime.Status;

public abstract class AbstractRichStatus extends Status implements IRichStatus {

	public AbstractRichStatus(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}

	@Override
	public void onTooltipHiding() {
		// no default Action
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}
}
