/*
 * Keeps the data and erase operations of the opened package consistent while they are edited. The
 * constructor attaches this listener to every operation under the current targets and attaches it
 * again whenever the whole package is replaced. Each property change on an attached operation is
 * passed to the params updater, then the operation is revalidated, renamed in the tree and the
 * workbench decorations are refreshed. A paused flag makes the listener ignore the changes that
 * its own updates fire. Deleting an operation detaches the listener and removes the operation's
 * markers from the item and its parents.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTargets;
import com.zalsania.netx.tools.flasher.model.wfp.events.IWfpItemDeletedListener;
import com.zalsania.netx.tools.flasher.model.wfp.events.WfpItemDeletedEvent;
import com.zalsania.netx.tools.flasher.ui.shared.WfpContentTreeStyler;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

public class WfpBaseFlashOperationListener implements PropertyChangeListener, IWfpItemDeletedListener
{
	/**
	 * Largest unsigned 32-bit value, used as the flash size when the flash interface reports none.
	 */
	private static final Long DEFAULT_MAX_FLASH_SIZE = 4294967295L;
	private final WfpContentController controller;
	private final WfpBaseFlashOperationParamsUpdater updater;
	private final WfpBaseFlashOperationValidator validator = new WfpBaseFlashOperationValidator();
	/**
	 * True while propertyChange runs, so the events fired by the updater's own setters are dropped
	 * instead of being handled again.
	 */
	private volatile boolean paused = false;

	/**
	 * Constructs a new instance of this {@link WfpBaseFlashOperationListener}.
	 * @param controller to use for interacting with the model and the view
	 */
	public WfpBaseFlashOperationListener(WfpContentController controller)
	{
		this.controller = controller;
		
		// On a package swap, the listener detaches from every operation of the old root before
		// attaching to the new one, so old operations stop driving the editor.
		this.controller.getEditorState().addPropertyChangeListener("wfpPackage", e->
		{
			WfpTargets oldValue = ((WfpRoot) e.getOldValue()).getTargets();
			WfpTargets newValue = ((WfpRoot) e.getNewValue()).getTargets();

			disposeFlashOperations(oldValue);
			initFlashOperations(newValue);
		});

		this.initFlashOperations(this.controller.getEditorState().getTargets());
		
		this.updater = new WfpBaseFlashOperationParamsUpdater(this.controller.getEditorState().getOpenedWfpFilePath().toFile());
		// The updater resolves relative data file paths against the directory of the opened file,
		// so it must follow renames and save-as.
		this.controller.getEditorState().addPropertyChangeListener("openedWfpFilePath", e -> this.updater.setWfpFile(((Path)e.getNewValue()).toFile()));
	}
	
	
	/**
	  * Method for handling an added {@link WfpBaseFlashOperation}. It ensures that every {@link WfpErase} is properly
	  * initialized with the associated values. 
	  * Furthermore this listener is registered for property changes and deletion of the {@link WfpBaseFlashOperation}.
	  * @param operation {@link WfpBaseFlashOperation} to listen to
	  */
	public void onWfpFlashOperationAdded(WfpBaseFlashOperation operation)
	{
		if(operation instanceof WfpErase)
		{
			WfpErase erase = (WfpErase)operation;
			FlashInterface flashInterface = erase.getWfpFlash().getFlashInterface();
			Long flashSize = flashInterface.getFlashSize() != null ? flashInterface.getFlashSize() : DEFAULT_MAX_FLASH_SIZE;
			
			// An erase counts as covering the entire memory only if its size equals the flash size
			// and both offsets are still 0, for example size 4096 on a 4096-byte flash, start 0,
			// end 0; its fields are then locked.
			if(Long.compare(flashSize, erase.getSize()) == 0 && Long.compare(erase.getStartOffset(), 0l) == 0 && Long.compare(erase.getEndOffset(), 0l) == 0)
			{
				erase.setCanEditOffset(false);
				erase.setCanEditSize(false);
				erase.setCanEditEndOffset(false);
				erase.setIsEntireMemory(true);
			}
		}
		//a size of 0 has no end offset, so it is set to 'null'.
		operation.setEndOffset(operation.getSize() != 0 ? operation.getStartOffset() + operation.getSize() - 1 : null);
		
		// The end offset is set before validation so the validator sees it, for example start 0
		// and size 4096 give end 4095. The listener is registered last so these setters are not
		// routed back through propertyChange.
		this.validator.validateWfpBaseFlashOperation(operation);
		this.updateFlashOperationDisplayName(operation);
		
		operation.addPropertyChangeListener(this);
		operation.addDeletedEvent(this);
		WfpBaseFlashOperationListener.updateDecorations();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		// Reentrancy guard: updater calls change further properties, which would otherwise recurse
		// into this method.
		if (this.paused)
		{
			return;
		}
		this.paused = true;

		//Exceptions are logged here so that the paused flag is always reset
		try
		{
			WfpBaseFlashOperation source = (WfpBaseFlashOperation) e.getSource();
			String propName = e.getPropertyName();

			switch (propName)
			{
				case "isEntireMemory":
					this.updater.onEntireMemorySelectionChanged((WfpErase) source);
					break;
				// A new file can make the updater move the data to another flash. The resulting
				// wfpFlash event is dropped while paused, so the move in the tree is detected here
				// by comparing the flash before and after.
				case "file":
					WfpData data = (WfpData) source;
					WfpFlash oldValue = data.getWfpFlash();
					this.updater.onWfpDataFileChanged((WfpData) source);
					WfpFlash newValue = data.getWfpFlash();

					if (!oldValue.equals(newValue))
					{
						this.onFlashDataInterfaceChanged(source, oldValue, newValue);
					}
					break;
				case "wfpFlash":
					// The operation is moved under its new flash first, then an entire-memory
					// erase takes its size from the new interface.
					this.onFlashDataInterfaceChanged(source, (WfpFlash) e.getOldValue(), (WfpFlash) e.getNewValue());
					this.updater.onFlashInterfaceChanged(source);
					break;
				case "startOffset":
					this.updater.onStartOffsetChanged(source);
					break;
				case "endOffset":
					this.updater.onEndOffsetChanged(source);
					break;
				case "size":
					this.updater.onSizeChanged(source);
					break;
				default:
					break;
			}
			// Validation runs for every property, including those the switch ignores.
			this.validator.validateWfpBaseFlashOperation(source);
			
			// Only these properties appear in the display name, so other changes skip the rename.
			if ("startOffset".equals(propName) || "endOffset".equals(propName) || "size".equals(propName) || "file".equals(propName) || "isEntireMemory".equals(propName))
			{
				this.updateFlashOperationDisplayName(source);
			}
			WfpBaseFlashOperationListener.updateDecorations();
			
		}
		catch (Throwable ex)
		{
			FlashPlugin.log(ex.getMessage(), ex);
		}
		// Reached after both success and a caught Throwable, so the listener never stays paused.
		this.paused = false;
	}


	@Override
	public void onItemDeleted(WfpItemDeletedEvent item)
	{
		WfpBaseFlashOperation operation = (WfpBaseFlashOperation)item.getDeletedItem();
		this.onWfpFlashOperationRemoved(operation);
		// Markers are passed as a copy, so the list being removed does not change while the
		// removal runs over the item and its parents.
		WfpBaseFlashOperationListener.removeMarkers(operation, new ArrayList<>(operation.getMarkers()));
		
		WfpBaseFlashOperationListener.updateDecorations();
	}


	
	
	/**
	 * Only detaches; the callers handle markers and decorations.
	 */
	private void onWfpFlashOperationRemoved(WfpBaseFlashOperation operation)
	{
		operation.removePropertyChangeListener(this);
		operation.removeDeletedEvent(this);
	}


	/**
	 * Only data and erase operations have display names; any other type throws, and inside
	 * propertyChange that is caught and logged.
	 */
	private void updateFlashOperationDisplayName(WfpBaseFlashOperation operation)
	{
		if(operation instanceof WfpData)
		{
			WfpContentTreeStyler.updateDataName((WfpData)operation);
		}
		else if(operation instanceof WfpErase)
		{
			WfpContentTreeStyler.updateEraseName((WfpErase)operation);
		}
		else
		{
			throw new RuntimeException("WfpBaseFlashOperationListener is attached to an unknown WFP Flash Operation.");
		}
	}

	/**
	 * Walks targets, their flashes and each flash's operations, attaching the listener to each
	 * operation.
	 */
	private void initFlashOperations(WfpTargets targets)
	{
		for (WfpTarget target : targets.getWfpTargets())
		{
			for (WfpFlash flash : target.getWfpFlashes())
			{
				for (WfpBaseFlashOperation operation : flash.getFlashOperations())
				{
					this.onWfpFlashOperationAdded(operation);
				}
			}
		}
	}

	/**
	 * Same walk as initFlashOperations, but detaches instead.
	 */
	private void disposeFlashOperations(WfpTargets targets)
	{
		for (WfpTarget target : targets.getWfpTargets())
		{
			for (WfpFlash flash : target.getWfpFlashes())
			{
				for (WfpBaseFlashOperation operation : flash.getFlashOperations())
				{
					this.onWfpFlashOperationRemoved(operation);
				}
			}
		}
	}

	/**
	 * Moves an operation between two flashes of the same target. Its markers are removed from the
	 * old flash and the flash's parents, then the operation is selected and expanded, and the
	 * children of both flashes are refreshed in the tree.
	 */
	private void onFlashDataInterfaceChanged(WfpBaseFlashOperation flashOperation, WfpFlash oldValue, WfpFlash newValue)
	{
		if (oldValue.getWfpTarget() != newValue.getWfpTarget())
		{
			throw new RuntimeException("From's target is not the same as to's target. Something is wrong.");
		}

		WfpBaseFlashOperationListener.removeMarkers(oldValue, flashOperation.getMarkers());
		WfpTarget wfpTarget = oldValue.getWfpTarget();
		wfpTarget.moveFlashOperation(flashOperation, oldValue, newValue);

		this.controller.getEditorState().setSelection(new BaseWfpItem[] { flashOperation });

		this.controller.getWfpContentTreeViewer().expandToLevel(flashOperation, -1);
		this.controller.getWfpContentTreeViewer().update(new Object[] { oldValue, newValue }, new String[] { "children" });
	}

	/**
	 * Removes the given markers from the item and from each of its parents.
	 */
	private static void removeMarkers(BaseWfpItem item, List<WfpMarker> markers)
	{
		WfpHierarchieNavigator.iterateParents(item, curr ->
		{
			curr.getMarkers().removeAll(markers);
		});
	}
	
	/**
	 * Refreshes the tree decorator by its id so that marker changes become visible.
	 */
	private static void updateDecorations()
	{
		//decorate
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		decoratorManager.update("com.zalsania.netx.tools.flasher.wfptree.decorator");
	}
}
