package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Tree filter that hides flash interfaces with no operations, depending on read-only mode and the
 * show-hidden setting.
 */
public class FlashInterfaceVisibilityFilter extends ViewerFilter
{
	private final WfpEditorState editorState;
	private boolean showHidden;

	public FlashInterfaceVisibilityFilter(WfpEditorState editorState)
	{
		super();
		this.editorState = editorState;
		// Seeds the flag from the editor state; later changes arrive only through setShowHidden.
		setShowHidden(this.editorState.getShowHiddenFlashInterfaces());
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		// check if it is a WfpFlash object
		if (element instanceof WfpFlash) {
			WfpFlash flash = (WfpFlash) element;

			// in a read-only package, hide flash interfaces without operations
			if (this.editorState.isPackageReadOnly() && flash.getFlashOperations().isEmpty()) {
				return false;
			}

			// empty interfaces follow their visibility unless hidden ones are shown
			return !this.showHidden && flash.getFlashOperations().isEmpty() ? flash.getFlashInterface().isVisible() : true;
		}

		return true;
	}

	public void setShowHidden(boolean showHidden)
	{
		this.showHidden = showHidden;
	}

	/**
	 * Any property change on a WfpFlash makes the viewer refilter it, since operations and
	 * visibility decide the result.
	 */
	@Override
	public boolean isFilterProperty(Object element, String property)
	{
		// only Flash model objects are affected by this filter
		if (element instanceof WfpFlash) {
			return true;
		}

		return false;
	}
}
