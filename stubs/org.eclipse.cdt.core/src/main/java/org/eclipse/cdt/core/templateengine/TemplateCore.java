/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.templateengine;

/** A template the template engine runs; the process runners get it as a parameter only. */
public class TemplateCore {
}
