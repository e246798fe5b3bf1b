/*
 * Base for flash operations placed under a WfpFlash. It holds the owning flash, a size, start and
 * end offsets that begin at zero, and a condition text that begins empty. Every setter stores the
 * value and fires a property change with the old and new value; none of them relates size to the
 * offsets. Deleting the operation also removes it from its flash's operation list.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import org.eclipse.swt.graphics.Image;

public abstract class WfpBaseFlashOperation extends BaseWfpItem {

    public static final String WFP_FLASH_INTERFACE_PROPERTY_NAME = "wfpFlash";
    public static final String SIZE_PROPERTY_NAME = "size";
    public static final String END_OFFSET_PROPERTY_NAME = "endOffset";
    public static final String START_OFFSET_PROPERTY_NAME = "startOffset";
    public static final String CONDITION_PROPERTY_NAME = "condition";

    private WfpFlash wfpFlash;
    /**
     * Boxed Longs, so a setter can store null.
     */
    private Long size = 0L;
    private Long startOffset = 0L;
    private Long endOffset = 0L;
    /**
     * Empty rather than null when no condition is set.
     */
    private String condition = "";

    protected WfpBaseFlashOperation(Location location, Image icon, WfpFlash wfpFlash) {
        super(location, icon);
        // Going through the setter fires a change from null to the given flash during
        // construction.
        this.setWfpFlash(wfpFlash);
        this.wfpFlash = wfpFlash;
    }

    @Override
    public void delete() {
        super.delete();
        // Runs after the base deletion and needs a non-null owning flash.
        wfpFlash.getFlashOperations().remove(this);
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        Long previousSize = this.size;
        this.size = size;
        firePropertyChange(SIZE_PROPERTY_NAME, previousSize, size);
    }

    public Long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Long startOffset) {
        Long previousStartOffset = this.startOffset;
        this.startOffset = startOffset;
        firePropertyChange(START_OFFSET_PROPERTY_NAME, previousStartOffset, startOffset);
    }

    public WfpFlash getWfpFlash() {
        return wfpFlash;
    }

    public void setWfpFlash(WfpFlash wfpFlash) {
        WfpFlash previousWfpFlash = this.wfpFlash;
        this.wfpFlash = wfpFlash;
        firePropertyChange(WFP_FLASH_INTERFACE_PROPERTY_NAME, previousWfpFlash, wfpFlash);
    }

    public Long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Long endOffset) {
        Long previousEndOffset = this.endOffset;
        this.endOffset = endOffset;
        firePropertyChange(END_OFFSET_PROPERTY_NAME, previousEndOffset, endOffset);
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        String previousCondition = this.condition;
        this.condition = condition;
        firePropertyChange(CONDITION_PROPERTY_NAME, previousCondition, condition);
    }

}
