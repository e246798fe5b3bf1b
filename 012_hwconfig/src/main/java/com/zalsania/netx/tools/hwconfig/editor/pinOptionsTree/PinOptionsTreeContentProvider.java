/*
 * Gives the tree its shape from a Pinning. The top level is the pinning's option categories. Under
 * each category its subcategories are listed before its options.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree;

import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOptionCategory;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PinOptionsTreeContentProvider implements ITreeContentProvider
{
	private Pinning pinning;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// Any non-Pinning input leaves the field null, so getElements then returns null.
		pinning = newInput instanceof Pinning ? (Pinning) newInput : null;
	}

	@Override
	public Object[] getElements(Object inputElement)
	{
		// Returns null for anything other than the recorded pinning.
		if (!inputElement.equals(pinning))
			return null;
		return pinning.getPinOptionCategories().toArray();
	}

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof PinSharingOptionCategory category)
    {
      List<Object> children = new ArrayList<>();
      children.addAll(category.getCategories());
      children.addAll(category.getOptions());
      return children.toArray();
    }
    return null;
  }

  /**
   * True for every category, even an empty one, which still gets an expand arrow.
   */
  @Override
  public boolean hasChildren(Object parentElement)
  { return parentElement instanceof PinSharingOptionCategory; }

  /**
   * Parents are not tracked, so the viewer cannot walk upward from an element.
   */
  @Override
  public Object getParent(Object element)
  { return null; }

  @Override
  public void dispose()
  { }

}
