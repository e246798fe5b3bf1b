/*
 * Debug command action that restarts the selected debug target through whichever IRestartHandler
 * the debug framework finds for the current context. It also supplies the label, tooltip, command
 * definition id and enabled/disabled icons shown in the workbench.
 */
package com.zalsania.netx.cdt.debug.ui.commands.actions;

import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("restriction")
public class RestartCommandAction extends DebugCommandAction {

    /**
     * Constructor of RestartCommandAction.
     */
    public RestartCommandAction() {
        // Binds the action to its command definition so key bindings declared for that command
        // trigger it.
        setActionDefinitionId("com.zalsania.netx.cdt.debug.ui.Restart");
    }

    @Override
    public String getText() {
        return "Restart";
    }

    @Override
    public String getHelpContextId()
    {
        return "org.eclipse.debug.ui.disconnect_action_context";
    }

    @Override
    public String getId() {
        return "com.hilsher.netx.cdt.debug.ui.RestartAction";
    }

    @Override
    public String getToolTipText() {
        return "Restart";
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.zalsania.netx.cdt.debug.ui", "icons/restart_disabled.gif");
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor() {
        // No separate hover image is supplied.
        return null;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        // Both icons are loaded from this plugin's bundle by relative path.
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.zalsania.netx.cdt.debug.ui", "icons/restart_enabled.gif");
    }

    @Override
    protected Class<IRestartHandler> getCommandType()
    {
        // The framework uses this handler type to find the restart implementation for the selected
        // debug element, and to compute whether the action is enabled.
        return IRestartHandler.class;
    }
}
