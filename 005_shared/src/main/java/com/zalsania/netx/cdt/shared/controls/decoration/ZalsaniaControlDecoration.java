/*
 * Decorates an SWT control with a status icon and shows its own DecorationToolTip in place of
 * JFace's hover. Hover and exit listeners on the composite show the tooltip when the pointer lies
 * in the decoration's rectangle and hide it when the pointer leaves. setStatus chooses the icon
 * from the severity and sets the description text, which releases the tooltip so that the next
 * showHover builds one from the current text or rich status. The tooltip is created on demand and
 * released on a new description text or on dispose.
 */
package com.zalsania.netx.cdt.shared.controls.decoration;

import com.zalsania.netx.cdt.shared.databinding.validation.IRichStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A control decoration whose hover is a {@link DecorationToolTip}: plain description text, or the
 * content an {@link IRichStatus} creates. {@link #setStatus(IStatus)} shows the image of the
 * status' severity and hides the decoration for an OK status.
 */
public class ZalsaniaControlDecoration extends ControlDecoration {

	private final Control control;
	private final Composite composite;
	private final Listener hoverListener = e -> {
		// The event's coordinates are relative to the widget that received it, so the rectangle is
		// computed relative to that same widget.
		if (getDecorationRectangle((Control) e.widget).contains(e.x, e.y)) {
			showHover();
		}
	};
	private final Listener exitListener = e -> hideHover();

	private DecorationToolTip toolTip;
	private IRichStatus richStatus;
	/**
	 * Replaces the parent's hover flag, which the constructor keeps off.
	 */
	private boolean showHover = true;
	private boolean arrowOnLeft = true;
	private boolean autoArrowPosition = true;

	public ZalsaniaControlDecoration(Control control, int position) {
		this(control, position, null);
	}

	public ZalsaniaControlDecoration(Control control, int position, Composite composite) {
		super(control, position, composite);
		this.control = control;
		this.composite = composite != null ? composite : control.getParent();
		// the own tooltip replaces JFace's hover
		super.setShowHover(false);
		this.composite.addListener(SWT.MouseHover, hoverListener);
		this.composite.addListener(SWT.MouseExit, exitListener);
	}

	public void setStatus(IStatus status) {
		// Set before the OK check, so an OK or null status also drops an earlier rich status.
		richStatus = status instanceof IRichStatus ? (IRichStatus) status : null;
		if (status == null || status.isOK()) {
			hideHover();
			hide();
			return;
		}
		// CANCEL shows the error icon; INFO and any other severity show the information icon.
		String decorationId = switch (status.getSeverity()) {
			case IStatus.ERROR, IStatus.CANCEL -> FieldDecorationRegistry.DEC_ERROR;
			case IStatus.WARNING -> FieldDecorationRegistry.DEC_WARNING;
			default -> FieldDecorationRegistry.DEC_INFORMATION;
		};
		setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(decorationId).getImage());
		// Releases the old tooltip, so the next hover builds one with this status's text or rich
		// content.
		setDescriptionText(status.getMessage());
		show();
	}

	@Override
	public void setDescriptionText(String text) {
		super.setDescriptionText(text);
		disposeToolTip();
	}

	@Override
	public void setShowHover(boolean showHover) {
		this.showHover = showHover;
		if (!showHover) {
			hideHover();
		}
	}

	public void showHover() {
		// Without a rich status and with null or empty text there is nothing to show.
		if (!showHover || !isVisible() || control.isDisposed()
				|| (richStatus == null && (getDescriptionText() == null || getDescriptionText().isEmpty()))) {
			return;
		}
		// A tooltip's content is fixed when it is built, so it is reused only until the
		// description text changes.
		if (toolTip == null || toolTip.isDisposed()) {
			toolTip = new DecorationToolTip(control.getShell(), control);
			if (richStatus != null) {
				toolTip.initialize(richStatus);
			} else {
				toolTip.initialize();
				toolTip.setDescription(getDescriptionText());
			}
		}
		toolTip.setArrowOnLeft(arrowOnLeft);
		toolTip.setAutoArrowPosition(autoArrowPosition);
		toolTip.setLocationAndSize(getDecorationRectangle(control.getParent()), control);
		toolTip.setVisible(true);
	}

	@Override
	public void hideHover() {
		super.hideHover();
		if (toolTip != null && !toolTip.isDisposed()) {
			toolTip.setVisible(false);
		}
	}

	@Override
	public void hide() {
		hideHover();
		super.hide();
	}

	public void setArrowOnLeft(boolean arrowOnLeft) {
		this.arrowOnLeft = arrowOnLeft;
	}

	public void setAutoArrowPosition(boolean autoArrowPosition) {
		this.autoArrowPosition = autoArrowPosition;
	}

	public boolean isDisposed() {
		return getControl() == null;
	}

	@Override
	public void dispose() {
		// Removing listeners from a disposed SWT widget would throw, so the check avoids that.
		if (!composite.isDisposed()) {
			composite.removeListener(SWT.MouseHover, hoverListener);
			composite.removeListener(SWT.MouseExit, exitListener);
		}
		disposeToolTip();
		super.dispose();
	}

	private void disposeToolTip() {
		// hidden first, so that it leaves DecorationToolTip's list of visible tooltips before it is
		// released; one that the pointer keeps shown hides itself later and goes with its shell
		hideHover();
		if (toolTip != null && (toolTip.isDisposed() || !toolTip.isVisible())) {
			toolTip.finalRelease();
		}
		toolTip = null;
	}
}
