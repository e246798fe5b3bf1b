/*
 * Connects the signing wizard's beans to the completeness of the files page and the signature
 * page. It keeps one FilesPageUpdater per file entry and adds or removes entries, and its listener
 * on them, as the observable list changes. After each relevant property change it runs the
 * matching updater hook, then revalidates the files page and the signature page. The paused flag
 * keeps changes made during that work from re-entering the handler.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.pages;

import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;

public class SigningWizardChangeListener implements PropertyChangeListener, IListChangeListener<OperationFilesBean> {

    private final SigningBean wizardBean;
    private final FilesPageValidator filesPageValidator;
    private final SignaturePage signaturePage;
    /**
     * Looked up with the event source, so entries must be registered through addOperationFiles
     * before their events arrive.
     */
    private final Map<OperationFilesBean, FilesPageUpdater> updaters = new HashMap<>();

    // loop breaker
    private boolean paused = false;

    /**
     * Existing entries are registered here; entries added later are picked up by the list listener
     * registered at the end.
     */
    public SigningWizardChangeListener(FilesPage page, SignaturePage signaturePage, SigningBean wizardBean) {
	this.wizardBean = wizardBean;
	this.filesPageValidator = new FilesPageValidator(page);
	this.signaturePage = signaturePage;

	for (OperationFilesBean filesBean : wizardBean.getOperationFiles()) {
	    addOperationFiles(filesBean);
	}

	// operation listeners
	wizardBean.addPropertyChangeListener("operation", this);

	// signing listeners
	wizardBean.getSignatureBean().addPropertyChangeListener("netXType", this);
	wizardBean.getSignatureBean().addPropertyChangeListener("key", this);
	wizardBean.getSignatureBean().addPropertyChangeListener("anchor", this);
	wizardBean.getSignatureBean().addPropertyChangeListener("anchorMask", this);
	wizardBean.getSignatureBean().addPropertyChangeListener("uniqueID", this);
	wizardBean.getSignatureBean().addPropertyChangeListener("uniqueIDMask", this);

	// list listeners
	wizardBean.getOperationFilesObservableList().addListChangeListener(this);
    }

    /**
     * React on property changes of the operation files, the operation and the
     * signature settings.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
	// Updater hooks and validation can change bean properties that fire back into this method;
	// those nested events are dropped, and validation still runs once at the end of the outer
	// call.
	if (paused) {
	    return;
	}
	paused = true;

	try {
	    // Events from the wizard or signature bean give a null entry and so a null updater; only
	    // the two file-path cases use the updater.
	    OperationFilesBean filesBean = e.getSource() instanceof OperationFilesBean ? (OperationFilesBean) e.getSource() : null;
	    FilesPageUpdater updater = updaters.get(filesBean);
	    
	    switch (e.getPropertyName()) {
	    case "inputFilePath":
		updater.onInputFileChanged();
		break;
	    case "inputExtFilePath":
		updater.onInputExtFileChanged();
		break;
	    case "operation":
		onOperationChanged();
		break;
	    }

	    filesPageValidator.validate(wizardBean);
	    validateSignaturePage();
	} catch (Exception ex) {
	    // Exceptions are logged, not thrown, and the code then continues, so paused is cleared and
	    // later events are handled again.
	    SecurityPlugin.log(ex.getMessage(), ex);
	}

	paused = false;
    }

    @Override
    public void handleListChange(ListChangeEvent<? extends OperationFilesBean> event) {
	// Each added element gets an updater and this listener, and each removed element loses both,
	// before the files page is revalidated against the new list.
	event.diff.accept(new ListDiffVisitor<OperationFilesBean>() {

	    @Override
	    public void handleAdd(int index, OperationFilesBean element) {
		addOperationFiles(element);
	    }

	    @Override
	    public void handleRemove(int index, OperationFilesBean element) {
		removeOperationFiles(element);
	    }
	});

	filesPageValidator.validate(wizardBean);
    }

    /**
     * Full refresh: runs both input hooks for every entry, then recomputes the signature page. The
     * files validator is not called directly here.
     */
    public void validate() {
	// update entire page
	for (FilesPageUpdater updater : updaters.values()) {
	    updater.onInputFileChanged();
	    updater.onInputExtFileChanged();
	}

	validateSignaturePage();
    }

    private void validateSignaturePage() {
	// REMOVE needs no signature, so the page is complete; other operations need a chip type and a
	// key, and the bindings are optional.
	if (wizardBean.getOperation() == Operation.REMOVE) {
	    signaturePage.setPageComplete(true);
	} else {
	    signaturePage.setPageComplete(wizardBean.getSignatureBean().getNetXType() != null
		    && wizardBean.getSignatureBean().getKey() != null);
	}
    }

    private void onOperationChanged() {
	for (FilesPageUpdater updater : updaters.values()) {
	    updater.onOperationChanged();
	}
    }

    private void addOperationFiles(OperationFilesBean filesBean) {
	updaters.put(filesBean, new FilesPageUpdater(wizardBean, filesBean));
	filesBean.addPropertyChangeListener(this);
    }

    /**
     * The listener is removed before the updater, so the removed entry's events stop reaching this
     * listener.
     */
    private void removeOperationFiles(OperationFilesBean filesBean) {
	filesBean.removePropertyChangeListener(this);
	updaters.remove(filesBean);
    }
}
