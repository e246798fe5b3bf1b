/*
 * Registers itself with the part service of the watched part's window when constructed, and
 * unregisters only when dispose is called. Each of the five IPartListener callbacks is forwarded
 * to a matching no-argument hook only if the event concerns the watched part. Subclasses override
 * just the hooks they need, and the others do nothing.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;

class PartListener implements IPartListener {
    
    private final IWorkbenchPart part;
    private final IPartService partService;
    
    public PartListener(IWorkbenchPart part) {
        this.part = part;
        // The part must already have a site with a window, because the service is looked up here.
        partService = this.part.getSite().getWorkbenchWindow().getPartService();
        partService.addPartListener(this);
    }
    
    public void dispose() {
        partService.removePartListener(this);
    }
    
    @Override
    public void partActivated(IWorkbenchPart part) {
        // Events for every other part in the window reach this listener too and are dropped here.
        if (part.equals(this.part)) {
            partActivated();
        }
    }
    
    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
        if (part.equals(this.part)) {
            partBroughtToTop();
        }
    }
    
    @Override
    public void partClosed(IWorkbenchPart part) {
        if (part.equals(this.part)) {
            partClosed();
        }
    }
    
    @Override
    public void partDeactivated(IWorkbenchPart part) {
        if (part.equals(this.part)) {
            partDeactivated();
        }
    }
    
    @Override
    public void partOpened(IWorkbenchPart part) {
        if (part.equals(this.part)) {
            partOpened();
        }
    }
    
    /**
     * Called only for the watched part; empty unless a subclass overrides it, as are the other
     * hooks below.
     */
    protected void partActivated() {
    }
    
    protected void partBroughtToTop() {
    }
    
    protected void partClosed() {
    }
    
    protected void partDeactivated() {
    }
    
    protected void partOpened() {
    }
    
}
