/*
 * An info-level status whose tooltip explains that J-Link devices stay hidden until a J-Link
 * directory is configured, and offers a link to configure it. The callback passed to the
 * constructor runs only after that link's configuration step reports success, so the owner can
 * refresh its device list.
 */
package com.zalsania.netx.tools.flasher.ui.shared.jlink;

import com.zalsania.netx.cdt.shared.databinding.validation.AbstractRichStatus;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

class JLinkConfigurationStatus extends AbstractRichStatus {

	/**
	 * Called after a successful configuration from the tooltip link.
	 */
	private final Runnable onPreferencePageClosed;

	public JLinkConfigurationStatus(Runnable onPreferencePageClosed) {
		// The message is empty; the explanation is shown only through the tooltip content built
		// below.
		super(IStatus.INFO, "com.zalsania.netx.tools.flasher", "");
		this.onPreferencePageClosed = onPreferencePageClosed;
	}

	@Override
	public void createTooltipContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).spacing(0, 0).create());

		Label lbMsg = new Label(parent, SWT.NONE);
		lbMsg.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.LEFT, SWT.CENTER).create());
		lbMsg.setText("J-Link devices will not be shown until a valid SEGGER J-Link directory path is configured.\n"
				+ "The chosen directory needs to contain a proper installation of SEGGER's J-Link tools.\n\n"
				+ "You can set the path from Edit > Preferences > SEGGER J-Link.");

		Link lnk = new Link(parent, SWT.NONE);
		lnk.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());
		lnk.setText("<a>Configure SEGGER J-Link path now...</a>");

		lnk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// When configureJLinkFlasher returns false nothing is refreshed; on true the
				// owner's callback runs.
				if (!FlashPlugin.getDefault().configureJLinkFlasher()) {
					return;
				}

				onPreferencePageClosed.run();
			}
		});
	}

}
