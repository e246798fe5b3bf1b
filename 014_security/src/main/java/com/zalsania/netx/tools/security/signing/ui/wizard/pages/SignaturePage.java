/*
 * Wizard page for choosing chip type, key and bindings for the current operation. It shows the
 * operation buttons in a disabled mode above a SigningGroup that edits the shared wizard bean. A
 * listener on 'operation' keeps the page message in step with the chosen operation. Whether the
 * page is complete is decided by SigningWizardChangeListener, not by the page itself.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.pages;

import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;
import com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups.OperationButtonsComposite;
import com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups.SigningGroup;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignaturePage extends WizardPage {

    private final static String PAGE_ID = "Signature_Page";

    private final SigningBean bean;

    public SignaturePage(SigningWizard wizard) {
	super(PAGE_ID, "Select Signature", SecurityPlugin.WIZARD_NETX90_ICON);
	// Stays incomplete until SigningWizardChangeListener.validateSignaturePage finds a chip type
	// and key, or the operation is REMOVE.
	setPageComplete(false);
	this.bean = wizard.getWizardBean();
    }

    @Override
    public void createControl(Composite parent) {
	Composite container = new Composite(parent, SWT.NONE);
	container.setLayout(GridLayoutFactory.fillDefaults().create());
	setControl(container);

	OperationButtonsComposite operationButtonsComposite = new OperationButtonsComposite(container, bean);
	operationButtonsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	operationButtonsComposite.setMode(OperationButtonsComposite.Mode.DISABLED);

	SigningGroup signatureGroup = new SigningGroup(container, bean);
	signatureGroup.setLayoutData(GridDataFactory.fillDefaults().create());

	// Later operation changes refresh the message through the listener, and the direct call sets
	// the message for the operation that is current when the page is built.
	bean.addPropertyChangeListener("operation", e -> updatePageMessage(), parent);
	updatePageMessage();
    }

    private void updatePageMessage() {
	setMessage(getPageMessage(bean.getOperation()));
    }

    private String getPageMessage(Operation operation) {
	// REMOVE needs no signature input, so it gets an empty message; the final return covers any
	// constant not listed.
	switch (operation) {
	case SIGN:
	    return "Select a chip type, private key and bindings for the signature";
	case VERIFY:
	    return "Select a chip type, public key and bindings against which the signed files will be verified";
	case REMOVE:
	    return "";
	}
	return "";
    }
}
