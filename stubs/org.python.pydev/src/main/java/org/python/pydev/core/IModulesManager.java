// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.core;

/**
 * The modules an interpreter sees on its pythonpath.
 */
public interface IModulesManager {

	void save();
}
