/*
 * Picks the icon and text for each tree node. Categories get a folder image. An option gets one of
 * three icons depending on whether the controller reports it assigned or enabled. The assigned
 * icon is also handed to PinOptionsTree for its filter button.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOptionCategory;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.wb.swt.ResourceManager;

public class PinOptionsTreeLabelProvider extends LabelProvider
{
	private final HwConfigEditorController controller;
	/**
	 * All images are looked up once in the constructor and reused for every node.
	 */
	private final Image categoryImage;
	private final Image optionImage;
	private final Image assignedOptionImage;
	private final Image disabledOptionImage;

	public PinOptionsTreeLabelProvider(HwConfigEditorController controller)
	{
		this.controller = controller;
		categoryImage = UIHelper.getSharedImage(ISharedImages.IMG_OBJ_FOLDER);
		optionImage = ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/pin_option.png");
		assignedOptionImage = ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/pin_option_assigned_ok.png");
		disabledOptionImage = ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/pin_option_disabled.png");
	}

	Image getAssignedOptionImage()
	{ return assignedOptionImage; }

  /**
   * Exactly the assigned and disabled properties trigger a label refresh on update. Any other
   * property leaves labels as they are.
   */
  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    if (!property.equals(PinOptionsTree.PROPERTY_ASSIGNED) && !property.equals(PinOptionsTree.PROPERTY_DISABLED))
      return false;

    return true;
  }

	@Override
	public Image getImage(Object element)
	{
		if (element instanceof PinSharingOptionCategory)
			return categoryImage;

		if (element instanceof PinSharingOption option)
		{
      // The assigned check runs first, so an option that is both assigned and not enabled shows
      // the assigned icon.
      if (controller.isAssigned(option))
        return assignedOptionImage;

      if (!controller.isEnabled(option))
        return disabledOptionImage;

      return optionImage;
		}
		// Elements that are neither categories nor options get no image.
		return null;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof PinSharingOptionCategory category)
			return category.getName();

		if (element instanceof PinSharingOption option)
			return option.getName();

		// Falls back to the default LabelProvider text, which is the element's toString, or empty
		// for null.
		return super.getText(element);
	}

}
