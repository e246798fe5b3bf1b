/*
 * Builds the single page of the new-collection wizard and decides when it may finish. The location
 * and name text fields are bound to the bean, so each edit updates the bean. The bean and its
 * signature sub-bean both notify this page, which reruns validate on every change, while the
 * signature group widget edits the sub-bean directly. validate clears earlier messages, checks the
 * location and then the signing settings, and leaves the page complete only when every check
 * passes.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.newWizard;

import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroup;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates the wizard page UI for creating a collection of signed helper binaries.
 */
public class NewHelperBinariesWizardPage extends WizardPage implements PropertyChangeListener {

    /**
     * The page ID.
     */
    private final static String PAGE_ID = "New_Helper_Binaries_Page";
    /**
     * The page description.
     */
    private final static String PAGE_DESCRIPTION = "Create a new collection of signed helper binaries to a specified location.";
    /**
     * The wizard bean.
     */
    private final NewHelperBinariesWizardBean bean;
    /**
     * Kept as fields so initDataBindings can observe them once createControl has built them.
     */
    private Text locationText;
    private Text nameText;
    private SignatureGroup signatureGroup;

    protected NewHelperBinariesWizardPage(NewHelperBinariesWizardBean bean) {

        super(PAGE_ID, "New Collection", null);

        this.setDescription(PAGE_DESCRIPTION);
        // Starts incomplete and changes only when a bean property change triggers validate.
        this.setPageComplete(false);
        this.bean = bean;

        // Both beans are listened to because a location edit and a signature setting edit must
        // each rerun validate.
        this.bean.addPropertyChangeListener(this);
        this.bean.getSignatureBean().addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {

        validate();
    }

    @Override
    public void createControl(Composite parent) {

        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayoutData(GridDataFactory.fillDefaults().create());
        // Three columns: label, field and Browse button for the location row. The name field spans
        // the last two columns and the signature group spans all three.
        wrapper.setLayout(GridLayoutFactory.fillDefaults().margins(5, 10).spacing(5, 5).numColumns(3).create());
        setControl(wrapper);

        Label locationLabel = new Label(wrapper, SWT.NONE);
        locationLabel.setText("Location:");
        locationLabel.setToolTipText("Location where the new collection will be stored");
        locationLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        locationText = new Text(wrapper, SWT.BORDER);
        locationText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        Button selectLocationButton = new Button(wrapper, SWT.NONE);
        selectLocationButton.setText("Browse...");
        selectLocationButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
        selectLocationButton.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell(), 4);
            String selectedPath = dialog.open();
            // A null path means the dialog was cancelled, so the text is left unchanged.
            if (selectedPath != null) {
                File selectedDirectory = new File(selectedPath.trim());
                // Setting the text fires SWT.Modify, which updates the bean location through the
                // binding and so triggers validation.
                locationText.setText(selectedDirectory.getAbsolutePath());
            }
        });

        Label nameLabel = new Label(wrapper, SWT.NONE);
        nameLabel.setText("Name:");
        nameLabel.setToolTipText("User-friendly alias for the new collection");
        nameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        nameText = new Text(wrapper, SWT.BORDER);
        nameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());

        signatureGroup = new SignatureGroup(wrapper, bean.getSignatureBean(), KeyExtractor::extractPrivateKey);
        signatureGroup.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).indent(0, 10).grab(true, false).create());
        signatureGroup.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).create());
        signatureGroup.getKeyLabel().setText("Private Firmware Key");
        signatureGroup.getAnchorButton().setText("Bind to device data (anchor)");
        signatureGroup.getUniqueIDButton().setText("Bind to device unique ID");
        signatureGroup.getDeviceButton().setText("Bind to\nDevice...");

        // Set after the signature group exists, turning on both binding options for this page.
        bean.getSignatureBean().setBindToAnchorEnabled(true);
        bean.getSignatureBean().setBindToUniqueIDEnabled(true);

        // Must run last because it observes locationText and nameText, which are null until
        // created above.
        initDataBindings();
    }

    /**
     * Validates the input of this page.
     */
    private void validate() {

        // All messages are reset first, because each check below returns early and would otherwise
        // leave a stale message from an earlier call.
        this.setErrorMessage(null);
        this.setMessage(PAGE_DESCRIPTION);
        this.setPageComplete(true);

        // An empty location only blocks finishing and shows no error, so a freshly opened page is
        // not flagged.
        if (bean.getLocation() == null || bean.getLocation().isEmpty()) {
            this.setPageComplete(false);
            return;
        }

        File location = new File(bean.getLocation());
        // Relative paths such as "out" fail isAbsolute, and strings the platform cannot parse as a
        // path fail validPath.
        if (!validPath(bean.getLocation()) || !location.isAbsolute()) {
            this.setErrorMessage("The specified location is not valid");
            this.setPageComplete(false);
            return;
        }

        // Only a warning: the page stays complete if the remaining checks pass.
        if (new File(bean.getLocation(), ChipType.NETX90.getValue()).exists()) {
            this.setMessage(String.format("The specified location already contains a '%s' subfolder", ChipType.NETX90.getValue()), IMessageProvider.WARNING);
        }

        if (location.getName().equalsIgnoreCase("unsigned")) {
            this.setErrorMessage("The specified location is not allowed");
            this.setPageComplete(false);
            return;
        }

        // Both a netX type and a key file are required; if either is missing, the page stays
        // incomplete without an error message.
        if (bean.getSignatureBean().getNetXType() == null) {
            this.setPageComplete(false);
            return;
        }
        if (bean.getSignatureBean().getKeyFile() == null) {
            this.setPageComplete(false);
            return;
        }
    }

    /**
     * Reports whether the platform can parse the string as a path, treating null as invalid
     * instead of letting the exception escape.
     */
    public static boolean validPath(String location) {
        try {
            Paths.get(location);
        } catch (InvalidPathException | NullPointerException ex) {
            return false;
        }
        return true;
    }

    private void initDataBindings() {
        DataBindingContext dbc = new DataBindingContext();

        // SWT.Modify pushes every keystroke into the bean rather than waiting for focus to leave,
        // so validation follows the typing.
        dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(locationText), BeanProperties.value(NewHelperBinariesWizardBean.LOCATION_PROP_NAME).observe(bean));
        dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(nameText), BeanProperties.value(NewHelperBinariesWizardBean.NAME_PROP_NAME).observe(bean));
    }
}
