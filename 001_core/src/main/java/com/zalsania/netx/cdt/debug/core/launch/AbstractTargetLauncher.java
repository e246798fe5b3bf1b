package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.core.INetXCore;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettingsPrefStore;
import com.zalsania.netx.cdt.shared.variables.ValueVariable;
import com.zalsania.netx.cdt.shared.variables.Variables;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Helper class for target launchers.
 */
public abstract class AbstractTargetLauncher implements ILaunchConfigurationDelegate2 {

	private final static Logger logger = Logger.getLogger(AbstractTargetLauncher.class.getName());
	
	/**
	 * The netX target.
	 */
	protected final INetXTarget target;
	
	/**
	 * The current project.
	 */
	protected final IProject project;
	
	/**
	 * The debug preference store.
	 */
	protected final DebugSettingsPrefStore prefs;
	
	/**
	 * Initializes a new instance of this class.
	 * @param project The current project.
	 * @param target The netX target.
	 */
	protected AbstractTargetLauncher(IProject project, INetXTarget target) {
        this.target = target;
        this.project = project;
        // The preference store is bound to the target given here, so settings are read and saved
        // per target; a launch configured by the debug UI's tabs has no target and no such store.
        this.prefs = target == null ? null : new DebugSettingsPrefStore(target);
    }

	/**
	 * Returns the executable path to be loaded for debugging.
	 * In case no executable is set then prompt the user for selection.
	 * @param settings The debug settings.
	 * @return The executable path or null if no executable was selected.
	 * @throws CoreException An error occurred while retrieving the executable path.
	 */
	protected IPath getExecutablePath(DebugSettings settings) throws CoreException {
		// A stored executable is returned as is, without prompting.
		IPath executablePath = settings.getExecutable();
		if (executablePath != null) {
			// Executable path exists.
			return executablePath;
		}

        // Status code 205: debug executable not set.
        IStatus debugExecutableNotSet = createInfoStatus(205);
        // The project is passed as the source so the prompt can offer its binaries; when no
        // handler is registered the dummy handler returns null, which counts as no selection.
        Object result = getStatusHandler(debugExecutableNotSet).handleStatus(debugExecutableNotSet, project);
        // Anything other than a binary, including a cancelled dialog, yields null and the settings
        // stay unchanged.
        if (!(result instanceof IBinary)) {
        	return null;
        }
        IBinary selectedExecutable = (IBinary) result;
        
		// Stored relative to the project, so the settings stay valid if the workspace moves.
		executablePath = selectedExecutable.getResource().getProjectRelativePath();
		// The choice is written into the settings object only; the caller must call
		// saveDebugSettings to persist it.
		settings.setExecutable(executablePath);
		// Marks the executable as chosen explicitly rather than defaulted.
		settings.setDefaultExecutable(false);

		return executablePath;
	}

	/**
	 * Saves the given debug settings.
	 * @param settings The debug settings to save.
	 */
	protected void saveDebugSettings(DebugSettings settings) {
		// A failed save is logged and not rethrown, so the launch can continue with the in-memory
		// settings.
		try {
			// Save updated settings.
			prefs.save(settings);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Saving debug preferences failed.", ex);
		}
	}
	
	/**
	 * Returns true if the current build type is RELEASE else false.
	 * @return True if the current build type is RELEASE else false.
	 */
	protected boolean inReleaseMode() throws CoreException {
		// The cast assumes the build_type variable is a value variable; any other kind throws a
		// ClassCastException.
		ValueVariable buildType = (ValueVariable) Variables.get("build_type");

		// Compared by equality on the variable's value, so a null value would throw here.
		if (buildType.getValue().equals(INetXCore.BUILD_RELEASE)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows an info message about the RELEASE build mode.
	 */
	protected void showReleaseInfoMsg() throws CoreException {
		// Status code 210: in release mode.
		IStatus inReleaseMode = createInfoStatus(210);
		// A default result of false is passed, so with no handler registered the message is
		// silently skipped.
		getStatusHandler(inReleaseMode, false).handleStatus(inReleaseMode, null);
	}
	
	/**
	 * Stops active launches that can be terminated.
	 */
	protected void stopActiveLaunches() throws CoreException {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		// Every terminable launch in the workspace is stopped, not just those for this project or
		// target.
		for (ILaunch launch : launchManager.getLaunches()) {
			if (launch.canTerminate()) {
				launch.terminate();
			}
		}
	}

	/**
	 * Verifies the binary to be loaded.
	 * @param config The current launch configuration.
	 * @throws CoreException If the verification fails.
	 */
	protected void verifyBinary(ILaunchConfiguration config) throws CoreException {
		// Checks the project first, then the program path; either throws a CoreException that
		// stops the launch.
		CDebugUtils.verifyCProject(config);
		CDebugUtils.verifyProgramPath(config);
	}
	
	/**
	 * Aborts the current launch.
	 */
	protected static void abortLaunch() throws CoreException {
		// A cancel status lets the debug framework end the launch quietly instead of showing an
		// error.
		throw new CoreException(Status.CANCEL_STATUS);
	}

	/**
	 * Creates a new CoreException from the given internal plugin message.
	 * @param message The message.
	 * @return The CoreException.
	 */
	protected static CoreException newCoreException(String message) {
		return new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", message));
	}

	/**
	 * Creates a new CoreException from the given exception.
	 * @param ex The exception.
	 * @return The CoreException.
	 */
	protected static CoreException newCoreException(Throwable ex) {
		// The message is taken from the cause and may be null.
		return newCoreException(ex.getMessage(), ex);
	}

	/**
	 * Creates a new CoreException from the given internal plugin message and exception.
	 * @param message The message.
	 * @param ex The exception.
	 * @return The CoreException.
	 */
	protected static CoreException newCoreException(String message, Throwable ex) {
		return new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", message, ex));
	}

	/**
	 * Creates a new error status from the given internal plugin error code. 
	 * @param errorCode The error code.
	 * @return The error status.
	 */
	protected static IStatus createErrorStatus(int errorCode) {
		// The empty message is expected to be supplied by the status handler registered for the
		// code.
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", errorCode, "", null); //$NON-NLS-1$
	}
	
	/**
	 * Creates a new error status from the given internal plugin error code and message. 
	 * @param errorCode The error code.
	 * @param message The error message.
	 * @return The error status.
	 */
	protected static IStatus createErrorStatus(int errorCode, String message) {
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", errorCode, message, null);
	}

	/**
	 * Creates a new error status from the given internal plugin error code and exception.
	 * @param errorCode The error code.
	 * @param ex The exception.
	 * @return The error status.
	 */
	protected static IStatus createErrorStatus(int errorCode, Throwable ex) {
		// The cause's message may be null.
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", errorCode, ex.getMessage(), ex);
	}

	/**
	 * Creates a new error status from the given internal plugin error code, message, and exception.
	 * @param errorCode The error code.
	 * @param message The error message.
	 * @param ex The exception.
	 * @return The error status.
	 */
	protected static IStatus createErrorStatus(int errorCode, String message, Throwable ex) {
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", errorCode, message, ex);
	}

	/**
	 * Creates a new info status from the given internal plugin info code. 
	 * @param infoCode The info code.
	 * @return The info status.
	 */
	protected static IStatus createInfoStatus(int infoCode) {
		// Info codes share the plugin id with error codes; handlers are looked up by plugin id and
		// code.
		return new Status(IStatus.INFO, "com.zalsania.netx.cdt.debug.core", infoCode, "", null); //$NON-NLS-1$
	}
	
	/**
	 * Returns the registered debug status handler for the given status. 
	 * If no handler was registered then a dummy handler is returned that returns null.
	 * @param status The IStatus instance for the status.
	 * @return The status handler.
	 */
	protected static IStatusHandler getStatusHandler(IStatus status) {
		return getStatusHandler(status, null);
	}
	
	/**
	 * Returns the registered debug status handler for the given status. 
	 * If no handler was registered then a dummy handler is returned that returns the given default result.
	 * @param status The IStatus instance for the status.
	 * @param defaultResult The default result value that is returned from the dummy handler.
	 * @return The status handler.
	 */
	protected static IStatusHandler getStatusHandler(IStatus status, Object defaultResult) {
        // Looked up by the status's plugin id and code, so each code needs its own registered
        // handler.
        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
        if (handler != null) {
        	return handler;
        }
        // A fresh dummy handler is created on each call; it ignores the status and the source.
        return new NullStatusHandler(defaultResult);
	}
	
	/**
	 * Dummy status handler that returns the given default result value.
	 */
	private static class NullStatusHandler implements IStatusHandler {
		
		private final Object defaultResult;

		/**
		 * Initializes a new instance of this class.
		 * @param defaultResult The default result value.
		 */
		public NullStatusHandler(Object defaultResult) {
			this.defaultResult = defaultResult;
		}
		
		@Override
		public Object handleStatus(IStatus status, Object source) throws CoreException {
			// The status and source are ignored; the same default is always returned.
			return defaultResult;
		}
	}
}
