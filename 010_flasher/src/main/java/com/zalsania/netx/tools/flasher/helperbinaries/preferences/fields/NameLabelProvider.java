package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefBean;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Provides different images and text (label and tooltip) for the column.
 *
 */
public class NameLabelProvider extends ColumnLabelProvider {

    /**
     * Shared workbench images belong to the workbench and must not be disposed here.
     */
    private static final Image WARNING_IMAGE = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
    private static final Image ERROR_IMAGE = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);

    private final HelperBinariesPrefBean bean;

    /**
     * Constructor.
     *
     * @param bean the Helper Binaries Bean
     */
    public NameLabelProvider(HelperBinariesPrefBean bean) {
        this.bean = bean;
    }

    /**
     * Provide an icon representing the status of the location value.
     * A warning icon indicates that there is a warning associated with the location.
     * A red X icon indicates that the location of the helper binaries is invalid, and hence,
     * it will not possible to proceed with this location.
     * <p>
     * If the status is not correlated to the location, the default image is returned.
     */
    @Override
    public Image getImage(Object element) {

        HelperBinaries helperBinaries = (HelperBinaries) element;
        // The status is looked up by location, so entries that share a location share one icon.
        IStatus status = bean.getValidationStatus(helperBinaries.getLocation());

        // ERROR is checked before WARNING so the more severe status wins.
        if (status.getSeverity() == IStatus.ERROR) {
            return ERROR_IMAGE;
        }

        if (status.getSeverity() == IStatus.WARNING) {
            return WARNING_IMAGE;
        }

        return super.getImage(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element) {

        if (element instanceof HelperBinaries) {
            return ((HelperBinaries) element).getName();
        }

        return super.getText(element);
    }

    /**
     * Provide a tooltip describing the status of the location value.
     * For example, an invalid location will be accompanied by a description of what makes that location invalid.
     * A valid location will receive no accompanying text.
     * <p>
     * For other status, the default text is returned.
     */
    @Override
    public String getToolTipText(Object element) {

        HelperBinaries helperBinaries = (HelperBinaries) element;
        IStatus status = bean.getValidationStatus(helperBinaries.getLocation());

        // Any non-OK status, including INFO, shows its message as the tooltip.
        if (!status.isOK()) {
            return status.getMessage();
        }

        return super.getToolTipText(element);
    }
}
