/*
 * Adapts a plain ILabelProvider to the IStyledLabelProvider that DelegatingStyledCellLabelProvider
 * expects. Text, image, listener, label-property and dispose calls all go to the wrapped provider,
 * and the text carries no style ranges.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Offers a plain label provider as a styled one: the text comes unstyled from the delegate, and
 * subclasses override getStyledText to add styles.
 */
public class StyledLabelProviderAdapter implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	private final ILabelProvider labelProvider;

	public StyledLabelProviderAdapter(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public StyledString getStyledText(Object element) {
		String text = labelProvider.getText(element);
		// A null text from the delegate becomes an empty StyledString, so callers never get null.
		return new StyledString(text != null ? text : "");
	}

	@Override
	public Image getImage(Object element) {
		return labelProvider.getImage(element);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		labelProvider.addListener(listener);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		labelProvider.removeListener(listener);
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return labelProvider.isLabelProperty(element, property);
	}

	@Override
	public void dispose() {
		// The wrapped provider belongs to this adapter, and disposing the adapter disposes it too.
		labelProvider.dispose();
	}
}
