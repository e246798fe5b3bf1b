/*
 * Watches a loaded package model and runs the given callback whenever anything in it changes. One
 * shared property listener is attached to the root and to every condition, possible value, target,
 * flash and flash operation it reaches. List listeners sit on the conditions and targets lists and
 * on each nested list. When a list change adds elements, the tracker starts watching them (and
 * their children); when it removes elements, it stops watching them; either way it marks the model
 * dirty. dispose detaches the root's property listener and the two top-level list listeners.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition.PossibleValue;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;

import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;

public class WfpEditorDirtyTracker {

  /**
   * The same listener instance is registered on every item so that each removal can pass the exact
   * reference that was added.
   */
  private final PropertyChangeListener propChangeListener;
  private final WfpRoot model;
  private final Runnable setDirtyRunnable;

  /**
   * Field initializers run before the constructor body, so these listeners already exist when the
   * constructor calls addDirtyListeners.
   */
  private final IListChangeListener<WfpCondition> conditionsListChangeListener = getConditionsListChangeListener();
  private final IListChangeListener<WfpTarget> targetsListChangeListener = getTargetsListChangeListener();
  private final IListChangeListener<PossibleValue> possibleValuesListChangeListener = getPossibleValuesListChangeListener();
  private final IListChangeListener<WfpFlash> flashesListChangeListener = getFlashListChangeListener();
  private final IListChangeListener<WfpBaseFlashOperation> flashOperationListChangeListener = getFlashOperationListChangeListener();


  public WfpEditorDirtyTracker(WfpRoot model, Runnable setDirtyRunnable) {
    this.model = model;
    this.setDirtyRunnable = setDirtyRunnable;
    // The event content is ignored: any property change on a watched item marks the model dirty.
    this.propChangeListener = e -> setDirtyFlag();
    addDirtyListeners();
  }

  public void dispose() {
    removeDirtyListeners();
  }

  private void setDirtyFlag() {
    setDirtyRunnable.run();
  }

  private void addDirtyListeners() {
    model.addPropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpCondition> wfpConditions = (IObservableList<WfpCondition>) model.getConditions().getWfpCondtions();
    @SuppressWarnings("unchecked")
    IObservableList<WfpTarget> wfpTargets = (IObservableList<WfpTarget>) model.getTargets().getWfpTargets();

    wfpConditions.addListChangeListener(conditionsListChangeListener);
    wfpTargets.addListChangeListener(targetsListChangeListener);

    // Items that exist at construction are attached here; items added later are picked up by the
    // list listeners.
    for (WfpCondition condition : wfpConditions) {
      addListeners(condition);
    }

    for (WfpTarget target : wfpTargets) {
      addListeners(target);
    }
  }

  private void removeDirtyListeners() {
    model.removePropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpCondition> wfpConditions = (IObservableList<WfpCondition>) model.getConditions().getWfpCondtions();
    @SuppressWarnings("unchecked")
    IObservableList<WfpTarget> wfpTargets = (IObservableList<WfpTarget>) model.getTargets().getWfpTargets();

    wfpConditions.removeListChangeListener(conditionsListChangeListener);
    wfpTargets.removeListChangeListener(targetsListChangeListener);
  }

  /**
   * Watches a target's own properties and its flashes list, then goes down into each existing
   * flash and its operations.
   */
  private void addListeners(WfpTarget element) {
    element.addPropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpFlash> wfpFlashes = (IObservableList<WfpFlash>) element.getWfpFlashes();
    wfpFlashes.addListChangeListener(flashesListChangeListener);
    for (WfpFlash flash : wfpFlashes) {
      addListeners(flash);
    }
  }

  /**
   * Detaches the target's property listener and its flashes list listener.
   */
  private void removeListeners(WfpTarget element) {
    element.removePropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpFlash> wfpFlashes = (IObservableList<WfpFlash>) element.getWfpFlashes();
    wfpFlashes.removeListChangeListener(flashesListChangeListener);
  }

  /**
   * Watches a flash's properties and its operations list, plus every operation already in that
   * list.
   */
  private void addListeners(WfpFlash element) {
    element.addPropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpBaseFlashOperation> flashOperations = (IObservableList<WfpBaseFlashOperation>) element.getFlashOperations();
    flashOperations.addListChangeListener(flashOperationListChangeListener);
    for (WfpBaseFlashOperation operation : flashOperations) {
      addListeners(operation);
    }
  }

  private void removeListeners(WfpFlash element) {
    element.removePropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<WfpBaseFlashOperation> flashOperations = (IObservableList<WfpBaseFlashOperation>) element.getFlashOperations();
    flashOperations.removeListChangeListener(flashOperationListChangeListener);
  }

  private void addListeners(WfpBaseFlashOperation element) {
    element.addPropertyChangeListener(propChangeListener);
  }

  private void removeListeners(WfpBaseFlashOperation element) {
    element.removePropertyChangeListener(propChangeListener);
  }

  /**
   * Watches a condition's properties and its possible-values list, plus every value already in
   * that list.
   */
  private void addListeners(WfpCondition element) {
    element.addPropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<PossibleValue> possibleValues = (IObservableList<PossibleValue>) element.getPossibleValues();
    possibleValues.addListChangeListener(possibleValuesListChangeListener);
    for(PossibleValue possibleValue : possibleValues) {
      addListeners(possibleValue);
    }
  }

  private void removeListeners(WfpCondition element) {
    element.removePropertyChangeListener(propChangeListener);

    @SuppressWarnings("unchecked")
    IObservableList<PossibleValue> possibleValues = (IObservableList<PossibleValue>) element.getPossibleValues();
    possibleValues.removeListChangeListener(possibleValuesListChangeListener);
  }

  private void addListeners(PossibleValue element) {
    element.addPropertyChangeListener(propChangeListener);
  }

  private void removeListeners(PossibleValue element) {
    element.removePropertyChangeListener(propChangeListener);
  }

  private IListChangeListener<WfpBaseFlashOperation> getFlashOperationListChangeListener() {
    return e -> {
      // A list diff holds one entry per added or removed element; replacing one element, for
      // example, yields a removal and an addition, which detach the old element and attach the new
      // one.
      for (ListDiffEntry<? extends WfpBaseFlashOperation> diff : e.diff.getDifferences()) {
        if (diff.isAddition()) {
          addListeners(diff.getElement());
        } else {
          removeListeners(diff.getElement());
        }
      }
      // In the nested-list listeners the callback runs once per change event, after all diff
      // entries have been handled.
      setDirtyFlag();
    };
  }

  private IListChangeListener<WfpFlash> getFlashListChangeListener() {
    return e -> {
      for (ListDiffEntry<? extends WfpFlash> diff : e.diff.getDifferences()) {
        if (diff.isAddition()) {
          addListeners(diff.getElement());
        } else {
          removeListeners(diff.getElement());
        }
      }
      setDirtyFlag();
    };
  }

  private IListChangeListener<PossibleValue> getPossibleValuesListChangeListener() {
    return e -> {
      for (ListDiffEntry<? extends PossibleValue> diff : e.diff.getDifferences()) {
        if (diff.isAddition()) {
          addListeners(diff.getElement());
        } else {
          removeListeners(diff.getElement());
        }
      }
      setDirtyFlag();
    };
  }

  private IListChangeListener<WfpCondition> getConditionsListChangeListener() {
    return e -> {
      for (ListDiffEntry<? extends WfpCondition> diff : e.diff.getDifferences()) {
        if (diff.isAddition()) {
          // Attaching a new condition also attaches listeners to its possible values.
          addListeners(diff.getElement());
        } else {
          removeListeners(diff.getElement());
        }
        // For conditions and targets the callback runs once per diff entry, so a replace with two
        // entries runs it twice.
        setDirtyFlag();
      }
    };
  }

  private IListChangeListener<WfpTarget> getTargetsListChangeListener() {
    return e -> {
      for (ListDiffEntry<? extends WfpTarget> diff : e.diff.getDifferences()) {
        if (diff.isAddition()) {
          // Attaching a new target goes down through its flashes and their operations.
          addListeners(diff.getElement());
        } else {
          removeListeners(diff.getElement());
        }
        setDirtyFlag();
      }
    };
  }
}
