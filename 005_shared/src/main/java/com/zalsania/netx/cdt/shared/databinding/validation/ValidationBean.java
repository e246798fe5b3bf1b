/*
 * Keeps one lazily created WritableValue for each property name, each starting at OK. After every
 * set, it recomputes the error flag by scanning all statuses for ERROR severity. Clearing resets
 * the existing entries to OK instead of removing them, so observables that views have already
 * bound stay valid.
 */
package com.zalsania.netx.cdt.shared.databinding.validation;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class ValidationBean extends AbstractBean implements IValidationBean {

	private final Map<String, IObservableValue<IStatus>> validationStatuses = new HashMap<>();
	private boolean hasErrors;

	protected ValidationBean() {
	}

	@Override
	public IObservableValue<IStatus> getValidationStatusObservableValue(String propetyName) {
		// Every lookup creates the entry, including a plain get, so asking about an unknown
		// property adds an OK status to the map.
		if (!validationStatuses.containsKey(propetyName)) {
			validationStatuses.put(propetyName, new WritableValue(Status.OK_STATUS, IStatus.class));
		}
		return validationStatuses.get(propetyName);
	}

	@Override
	public IStatus getValidationStatus(String propetyName) {
		return getValidationStatusObservableValue(propetyName).getValue();
	}

	@Override
	public void setValidationStatus(String propetyName, IStatus status) {
		getValidationStatusObservableValue(propetyName).setValue(status);
		// Only ERROR counts: a WARNING or INFO status leaves the flag false.
		setHasErrors(getValidationStatuses().stream().anyMatch(i -> i.getSeverity() == IStatus.ERROR));
	}

	@Override
	public List<IStatus> getValidationStatuses() {
		List<IStatus> validationStatuses = new ArrayList<>();
		for (IObservableValue<IStatus> statusObservableValue : this.validationStatuses.values()) {
			validationStatuses.add(statusObservableValue.getValue());
		}
		return validationStatuses;
	}

	@Override
	public void clearValidationStatuses() {
		for (IObservableValue<IStatus> statusObservableValue : validationStatuses.values()) {
			statusObservableValue.setValue(Status.OK_STATUS);
		}
		setHasErrors(false);
	}

	@Override
	public boolean getHasErrors() {
		return hasErrors;
	}

	private void setHasErrors(boolean hasErrors) {
		Boolean b = this.hasErrors;
		this.hasErrors = hasErrors;
		// The old value is passed boxed so PropertyChangeSupport can compare the two values; an
		// unchanged flag, such as false to false, fires no event.
		firePropertyChange(PROPERTY_HAS_ERRORS, b, hasErrors);
	}
}
