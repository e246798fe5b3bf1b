/*
 * Shows the update wizard's single page: the collection's location and name read-only, plus a
 * signature group that edits the bean's signature sub-bean. Unlike the new-collection page there
 * is no data binding, because both text fields are disabled and only signature settings can
 * change. Each property change on either bean reruns validate, which requires a netX type and a
 * key before the page can finish.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.updateWizard;

import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates the wizard page UI for updating a collection of signed helper binaries.
 */
public class UpdateHelperBinariesWizardPage extends WizardPage implements PropertyChangeListener {

    /**
     * The page ID.
     */
    private final static String PAGE_ID = "Update_Helper_Binaries_Page";
    /**
     * The page description.
     */
    private final static String PAGE_DESCRIPTION = "Update a collection of helper binaries to the latest version";
    /**
     * The wizard bean.
     */
    private final UpdateHelperBinariesWizardBean bean;
    private SignatureGroup signatureGroup;

    protected UpdateHelperBinariesWizardPage(UpdateHelperBinariesWizardBean bean) {

        super(PAGE_ID, "Update Collection", null);

        this.setDescription(PAGE_DESCRIPTION);
        // Stays incomplete until some property change on the beans triggers validate.
        this.setPageComplete(false);
        this.bean = bean;

        this.bean.addPropertyChangeListener(this);
        // Name and location are set before these listeners are added, and their fields below are
        // disabled, so in this page validation is driven by the signature sub-bean's events.
        this.bean.getSignatureBean().addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {

        validate();
    }

    @Override
    public void createControl(Composite parent) {

        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        wrapper.setLayout(GridLayoutFactory.fillDefaults().margins(5, 10).spacing(5, 5).numColumns(3).create());
        setControl(wrapper);

        Label locationLabel = new Label(wrapper, SWT.NONE);
        locationLabel.setText("Location:");
        locationLabel.setToolTipText("Location where the new collection will be stored");
        locationLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        Text locationText = new Text(wrapper, SWT.BORDER);
        locationText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
        // Filled from the values the wizard constructor put into the bean before this page
        // existed.
        locationText.setText(bean.getLocation());
        // Disabled and not bound, so the location of an existing collection cannot be changed
        // here.
        locationText.setEnabled(false);

        Label nameLabel = new Label(wrapper, SWT.NONE);
        nameLabel.setText("Name:");
        nameLabel.setToolTipText("User-friendly alias for the new collection");
        nameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        Text nameText = new Text(wrapper, SWT.BORDER);
        nameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
        nameText.setText(bean.getName());
        // The name is kept as well; performFinish reuses the bean's name for the resulting
        // collection.
        nameText.setEnabled(false);

        signatureGroup = new SignatureGroup(wrapper, bean.getSignatureBean(), KeyExtractor::extractPrivateKey);
        signatureGroup.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).indent(0, 10).grab(true, false).create());
        signatureGroup.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).create());
        signatureGroup.getKeyLabel().setText("Private Firmware Key");
        signatureGroup.getAnchorButton().setText("Bind to device data (anchor)");
        signatureGroup.getUniqueIDButton().setText("Bind to device unique ID");
        signatureGroup.getDeviceButton().setText("Bind to\nDevice...");

        // As on the new-collection page, both binding options are offered.
        bean.getSignatureBean().setBindToAnchorEnabled(true);
        bean.getSignatureBean().setBindToUniqueIDEnabled(true);
    }

    /**
     * Validates the input of this page.
     */
    private void validate() {

        // Messages are reset first because each check below returns early.
        this.setErrorMessage(null);
        this.setMessage(PAGE_DESCRIPTION);
        this.setPageComplete(true);

        if (bean.getSignatureBean().getNetXType() == null) {
            this.setPageComplete(false);
            return;
        }
        // This page checks the key itself, where the new-collection page checks the key file; a
        // missing key leaves the page incomplete without an error message.
        if (bean.getSignatureBean().getKey() == null) {
            this.setPageComplete(false);
            return;
        }
    }
}
