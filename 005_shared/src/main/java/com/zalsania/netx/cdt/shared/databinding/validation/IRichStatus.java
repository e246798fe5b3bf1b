/*
 * Status that builds its own tooltip content and reacts to tooltip hiding and disposal.
 */
package com.zalsania.netx.cdt.shared.databinding.validation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public interface IRichStatus extends IStatus {

	public abstract void createTooltipContent(Composite parent);

	public void onTooltipHiding();

	public void dispose();
}
