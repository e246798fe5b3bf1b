/*
 * Holds the update input: name and location, which the wizard sets from the existing collection,
 * plus a nested signature settings bean. Each setter fires a property change carrying the old and
 * new value.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.updateWizard;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroupBean;

/**
 * This class is the model for the update helper binaries wizard bean. It is the input for the wizard.
 */
public class UpdateHelperBinariesWizardBean extends ValidationBean {

    public static final String NAME_PROP_NAME = "name";
    public static final String LOCATION_PROP_NAME = "location";

    private String name;
    private String location;
    /**
     * A single instance for the bean's lifetime, shared with the page's signature group and
     * listened to by the page.
     */
    private SignatureGroupBean signatureBean = new SignatureGroupBean();

    public UpdateHelperBinariesWizardBean() {
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        String oldName = this.name;
        this.name = name;
        firePropertyChange(NAME_PROP_NAME, oldName, name);
    }

    public String getLocation() {

        return location;
    }

    public void setLocation(String location) {

        String oldLocation = this.location;
        this.location = location;
        // Fired after assignment, so listeners that call getLocation see the new value.
        firePropertyChange(LOCATION_PROP_NAME, oldLocation, location);
    }

    public SignatureGroupBean getSignatureBean() {

        return signatureBean;
    }
}
