package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.ViewState;

import org.eclipse.jface.viewers.ITreeSelection;

/**
 * This is the view interface presented to models which need access
 * to objects and data from the LiveExpressionsView.
 */

public interface ILiveExpressionsView {
    /**
     * Returns the ViewState instance that maintains a longlived
     * View state for the ILiveExpressionsView.
     * 
     * @return An instance of a ViewState
     */
    ViewState getViewState();

    /**
     * Returns the LiveExpressions instance that holds all data model state
     * optains from the concerned MI/GDB service(s).
     * 
     * @return An instance of a LiveExpressions
     */
    LiveExpressions getDataModel();

    /**
     * Returns the current selection in the ILiveExpressionsView TreeViewer.
     * 
     * @return An object containing nodes selected by the user 
     */
    ITreeSelection getSelection();
}
