/*
 * Erase operation on a WfpFlash, with flags for whether the offset, size and end offset may be
 * edited (all true at first) and whether the whole memory is meant (false at first). The setters
 * only store a flag and announce it; none of them changes the size or offsets.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;

public class WfpErase extends WfpBaseFlashOperation {

    /**
     * The constants match the bean names derived from the accessors: getIsEntireMemory gives
     * isEntireMemory, and isCanEditEndOffset gives canEditEndOffset.
     */
    public static final String CAN_EDIT_OFFSET_PROPERTY_NAME = "canEditOffset";
    public static final String CAN_EDIT_SIZE_PROPERTY_NAME = "canEditSize";
    public static final String CAN_EDIT_END_OFFSET_PROPERTY_NAME = "canEditEndOffset";
    public static final String IS_ENTIRE_MEMORY_PROPERTY_NAME = "isEntireMemory";

    private boolean canEditEndOffset = true;
    private boolean canEditOffset = true;
    private boolean canEditSize = true;
    /**
     * Kept separately from size and offsets; setting it does not clear them.
     */
    private boolean isEntireMemory = false;

    public WfpErase(WfpFlash wfpFlash) {
        this(null, wfpFlash);
    }

    public WfpErase(Location location, WfpFlash wfpFlash) {
        super(location, FlashPlugin.getImage("icons/erase.gif"), wfpFlash);
    }

    public boolean getCanEditOffset() {
        return canEditOffset;
    }

    public void setCanEditOffset(boolean canEditOffset) {
        // The old value is boxed so the event gets Boolean objects; the same holds for the other
        // setters.
        Boolean previousCanEditOffset = this.canEditOffset;
        this.canEditOffset = canEditOffset;
        firePropertyChange(CAN_EDIT_OFFSET_PROPERTY_NAME, previousCanEditOffset, canEditOffset);
    }

    public boolean getCanEditSize() {
        return canEditSize;
    }

    public void setCanEditSize(boolean canEditSize) {
        Boolean previousCanEditSize = this.canEditSize;
        this.canEditSize = canEditSize;
        firePropertyChange(CAN_EDIT_SIZE_PROPERTY_NAME, previousCanEditSize, canEditSize);
    }

    public boolean getIsEntireMemory() {
        return isEntireMemory;
    }

    public void setIsEntireMemory(boolean isEntireMemory) {
        Boolean previousIsEntireMemory = this.isEntireMemory;
        this.isEntireMemory = isEntireMemory;
        firePropertyChange(IS_ENTIRE_MEMORY_PROPERTY_NAME, previousIsEntireMemory, isEntireMemory);
    }

	public boolean isCanEditEndOffset() {
		return canEditEndOffset;
	}

	public void setCanEditEndOffset(boolean canEditEndOffset) {
		Boolean previousCanEditEndOffset = this.canEditEndOffset;
		this.canEditEndOffset = canEditEndOffset;
        firePropertyChange(CAN_EDIT_END_OFFSET_PROPERTY_NAME, previousCanEditEndOffset, canEditEndOffset);
	}
}
