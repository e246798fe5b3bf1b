/*
 * Bean that keeps one observable validation status for each property name. It also publishes a
 * summary error flag under PROPERTY_HAS_ERRORS, so views can bind to a single status or to the
 * overall state.
 */
package com.zalsania.netx.cdt.shared.databinding.validation;

import com.zalsania.netx.cdt.shared.databinding.bean.IBean;

import java.util.List;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;

public interface IValidationBean extends IBean {

	public final static String PROPERTY_HAS_ERRORS = "validationChanged"; //$NON-NLS-1$

	public IObservableValue<IStatus> getValidationStatusObservableValue(String propetyName);

	public IStatus getValidationStatus(String propetyName);

	public void setValidationStatus(String propetyName, IStatus status);

	public List<IStatus> getValidationStatuses();

	public void clearValidationStatuses();

	public boolean getHasErrors();
}
