/*
 * Wraps a debug command action so it can be contributed as a workbench window action. Each
 * lifecycle call from the workbench (init, run, dispose) is forwarded to the wrapped action.
 * Subclasses choose the concrete action by passing it to the constructor.
 */
package com.zalsania.netx.cdt.debug.ui.commands.actions;

import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class implements a workbench window action delegate that forwards to a debug command action.
 */
@SuppressWarnings("restriction")
public abstract class DebugCommandActionDelegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

    // Delegating action.
    private DebugCommandAction fDebugAction;

    /**
     * Constructor for DebugCommandActionDelegate.
     */
    public DebugCommandActionDelegate(DebugCommandAction action) {
        // The wrapped action is owned by this delegate: dispose() disposes it together with the
        // delegate.
        fDebugAction = action;
    }

    @Override
    public void dispose() {
        fDebugAction.dispose();
    }

    @Override
    public void init(IAction action) {
        // Registering the workbench's action as proxy lets the wrapped action drive that proxy's
        // enabled state and label.
        fDebugAction.setActionProxy(action);
    }

    @Override
    public void init(IWorkbenchWindow window) {
        fDebugAction.init(window);
    }

    @Override
    public void run(IAction action) {
        fDebugAction.run();
    }

    @Override
    public void runWithEvent(IAction action, Event event) {
        // The SWT event is not used; both run paths end in the same call on the wrapped action.
        run(action);
    }

    /**
     * Left empty: enablement reaches the proxy through the wrapped action, not through selection
     * events here.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    protected DebugCommandAction getAction() {
        return fDebugAction;
    }
}
