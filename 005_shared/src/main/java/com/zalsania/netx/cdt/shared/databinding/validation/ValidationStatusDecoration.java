/*
 * Shows a validation status as a decoration on an SWT control and keeps it in step with an
 * observable status. The constructor subscribes to the observable, pushes its current value, and
 * puts hover and exit listeners on the control and its whole child tree. Disposing the control
 * triggers dispose, which removes each of these registrations.
 */
package com.zalsania.netx.cdt.shared.databinding.validation;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Wrapper around ZalsaniaControlDecoration
 *
 *
 */
public class ValidationStatusDecoration {
	
	private final IObservableValue<IStatus> validationStatus;
	/**
	 * The listener is kept in a field so that dispose can remove the same instance; a new lambda
	 * would not match.
	 */
	private final IValueChangeListener<IStatus> validationStatusListener = e -> handleValidationStatusChange(e);
	private final ZalsaniaControlDecoration decoration;
	private final Control control;
	private final Listener mouseHoverListener = new Listener() {

		@Override
		public void handleEvent(Event event) {
			// Ignores hover events that arrive after the control or the decoration has been
			// disposed.
			if ((control == null) || control.isDisposed() || decoration.isDisposed()) {
				return;
			}
			decoration.showHover();
		}

	};

	private final MouseTrackListener mouseTrackListener = new MouseTrackAdapter() {
		@Override
		public void mouseExit(MouseEvent e) {
			if (decoration.isVisible()) {
				decoration.hideHover();
			}
		}
	};

	/**
	 * Creates a new {@link ValidationStatusDecoration}.
	 */
	public static ValidationStatusDecoration create(IObservableValue<IStatus> validationStatus, Control control) {
		// The default placement combines SWT.LEFT and SWT.CENTER with a margin width of 1.
		return new ValidationStatusDecoration(validationStatus, control, SWT.LEFT | SWT.CENTER, 1);
	}

	/**
	 * Creates a new {@link ValidationStatusDecoration} with custom properties.
	 */
	public static ValidationStatusDecoration create(IObservableValue<IStatus> validationStatus, Control control,
			int position, int marginWidth) {
		return new ValidationStatusDecoration(validationStatus, control, position, marginWidth);
	}

	protected ValidationStatusDecoration(IObservableValue<IStatus> validationStatus, Control control, int position,
			int marginWidth) {
		super();
		this.control = control;
		this.validationStatus = validationStatus;
		this.validationStatus.addValueChangeListener(validationStatusListener);
		this.decoration = createDecoration(this.control, position, marginWidth);
		// The initial status is set directly because the value listener only fires on later
		// changes.
		this.decoration.setStatus(this.validationStatus.getValue());
		// Only children that exist at this moment get the listeners; controls added to the
		// composite later are not covered.
		addOrRemoveMouseTrackListener(this.control, true);

		// Ties cleanup to the control, so callers do not need to call dispose themselves.
		this.control.addDisposeListener(e -> dispose());
	}

	/**
	 * Adds or removes the mouse listeners on a control and all of its children.
	 */
	private void addOrRemoveMouseTrackListener(Control ctrl, boolean add) {
		if (add) {
			ctrl.addMouseTrackListener(mouseTrackListener);
			ctrl.addListener(SWT.MouseHover, mouseHoverListener);
		} else {
			ctrl.removeMouseTrackListener(mouseTrackListener);
			ctrl.removeListener(SWT.MouseHover, mouseHoverListener);
		}

		// The recursion reaches every nested composite, so hovering over any child also shows and
		// hides the hover.
		if (ctrl instanceof Composite) {
			for (Control child : ((Composite) ctrl).getChildren()) {
				addOrRemoveMouseTrackListener(child, add);
			}
		}
	}

	/**
	 * Removes all listeners and disposes the decoration; called automatically
	 * when the control is disposed.
	 */
	public void dispose() {
		addOrRemoveMouseTrackListener(control, false);
		validationStatus.removeValueChangeListener(validationStatusListener);
		decoration.dispose();
	}

	private void handleValidationStatusChange(ValueChangeEvent<? extends IStatus> e) {
		// Re-reads the status from the observable and ignores the event payload.
		decoration.setStatus(validationStatus.getValue());
	}

	/**
	 * Creates the decoration used to show the validation status.
	 */
	protected ZalsaniaControlDecoration createDecoration(Control control, int position, int marginWidth) {
		// Protected so subclasses can supply a different decoration; it runs inside the
		// constructor, before any subclass fields are initialized.
		ZalsaniaControlDecoration decoration = new ZalsaniaControlDecoration(control, position);
		decoration.setMarginWidth(marginWidth);
		return decoration;
	}
}
