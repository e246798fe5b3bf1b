/*
 * Resolves Eclipse dynamic variables that name build tool locations into path strings. The
 * variable name is matched in one if/else chain, and the path comes from the tools manager, a
 * freshly created provider or the hardware config plugin. resolveValue delegates to
 * innerResolveValue and then turns every backslash into a forward slash. Directory variables end
 * with a separator, but waf_command gives the executable path without one.
 */
package com.zalsania.netx.cdt.tools.variables;

import com.zalsania.netx.cdt.tools.INetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.cdt.tools.providers.FlasherProvider;
import com.zalsania.netx.cdt.tools.providers.HBootCompilerProvider;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * The BuildToolsVariablesResolver implements the resolvement of the used variables.
 */
public class BuildToolsVariablesResolver implements IDynamicVariableResolver {
	
	/**
	 * Fetched once when the resolver is constructed, so the plugin's default instance and its
	 * tools manager must already exist at that point.
	 */
	private final INetXToolsManager toolsManager = NetXToolsPlugin.getDefault().getToolsManager();

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IDynamicVariableResolver#resolveValue(org.eclipse.core.variables.IDynamicVariable, java.lang.String)
	 */
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		final String value = innerResolveValue(variable, argument);
		// The conversion runs after the trailing separator is appended, so a Windows value such as
		// C:\tools\cmake\ becomes C:/tools/cmake/.
		return value.replace("\\", "/");
	}
	
	/**
	 * Matching uses only the variable name; no branch reads the argument parameter.
	 */
	private String innerResolveValue(final IDynamicVariable variable, final String argument) throws CoreException {
		// Stays null when no name matches.
		String value = null;
		// Each comparison is exact and case-sensitive.
		if ("cmake_path".equals(variable.getName())) {
			// The trailing separator lets the variable be placed directly in front of a file name.
			value = toolsManager.getCmakeDir().getPath() + File.separator;
		} else if ("build_tools".equals(variable.getName())) {
			value = toolsManager.getBuildToolsPath().toString() + File.separator;
		} else if ("waf_home".equals(variable.getName())) {
			value = toolsManager.getWafRootDir().getPath() + File.separator;
		} else if ("waf_command".equals(variable.getName())) {
			// Names the executable itself, so unlike the directory branches no separator is
			// appended.
			value = toolsManager.getWafExe().getPath();
		} else if ("gnu_core_utils_path".equals(variable.getName())) {
			value = toolsManager.getGnuCoreUtilsDir().getPath() + File.separator;
		} else if ("python_home".equals(variable.getName())) {
			value = toolsManager.getPythonRootDir().getPath() + File.separator;
		} else if ("gnu_make_path".equals(variable.getName())) {
			value = toolsManager.getGnuMakeDir().getPath() + File.separator;
		} else if ("hboot_image_compiler_app_path".equals(variable.getName())) 
			value = new HBootCompilerProvider().getHBootApplicationCompilerDir().getPath() +  File.separator;
		else if ("hboot_image_compiler_com_path".equals(variable.getName())) 
			value = new HBootCompilerProvider().getHBootCommunicationCompilerDir().getPath() +  File.separator;
		else if ("flasher_path".equals(variable.getName())) 
			value = new FlasherProvider().getFlasherHomeDir().getPath() + File.separator;
		else if ("hwc_path".equals(variable.getName())) 
			value = HwConfigPlugin.getDefault().getHwConfigToolDirectory().getPath() + File.separator;
		else if ("codesourcery_toolchain".equals(variable.getName()))
			value = toolsManager.getActiveToolchain("codesourcery").getRootDir().getPath() + File.separator;
		else if ("ecoscentric_toolchain".equals(variable.getName()))
			value = toolsManager.getActiveToolchain("ecoscentric").getRootDir().getPath() + File.separator;
		else if ("mingw_toolchain".equals(variable.getName()))
			value = toolsManager.getActiveToolchain("mingw32").getRootDir().getPath() + File.separator;
		else if ("gccarmemb_toolchain".equals(variable.getName()))
			value = toolsManager.getActiveToolchain("gccarmemb").getRootDir().getPath() + File.separator;
		else if ("xpic_toolchain".equals(variable.getName()))
			value = toolsManager.getActiveToolchain("llvm-xpic").getRootDir().getPath() + File.separator;
		// Toolchain branches return the root directory of the active toolchain registered under a
		// fixed key.
		return value;
	}
}
