/*
 * Holds the new-collection input: a name and a location as strings, plus a nested signature
 * settings bean. Each setter fires a property change with the old and new value, so listeners such
 * as the wizard page can revalidate.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.newWizard;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroupBean;

/**
 * This class is the model for the new helper binaries wizard bean. It is the input for the wizard.
 */
public class NewHelperBinariesWizardBean extends ValidationBean {

    public static final String NAME_PROP_NAME = "name";
    public static final String LOCATION_PROP_NAME = "location";

    private String name;
    private String location;
    /**
     * Created once together with the bean and never replaced, so listeners the page adds to it
     * stay attached for the wizard's whole life.
     */
    private SignatureGroupBean signatureBean = new SignatureGroupBean();

    public NewHelperBinariesWizardBean() {

        // nothing to do
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        String oldName = this.name;
        this.name = name;
        // Fired after the field is assigned, so a listener that calls getName sees the new value.
        firePropertyChange(NAME_PROP_NAME, oldName, name);
    }

    public String getLocation() {

        return location;
    }

    public void setLocation(String location) {

        String oldLocation = this.location;
        this.location = location;
        firePropertyChange(LOCATION_PROP_NAME, oldLocation, location);
    }

    public SignatureGroupBean getSignatureBean() {

        return signatureBean;
    }
}
