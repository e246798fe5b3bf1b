/* Stand-in for CDT (org.eclipse.cdt.launch): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.launch.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The C/C++ main tab: the project and the program of the launch. */
public class CMainTab2 extends AbstractLaunchConfigurationTab {
    public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";
    public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

    private Text project;
    private Text program;

    /**
     * Unlike CDT's main tab, this stub shows only two plain text fields with no browse buttons,
     * and it does not override isValid, so the dialog accepts an empty or unknown project or
     * program.
     */
    @Override
    public void createControl(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(2, false));
        project = field(c, "Project:");
        program = field(c, "C/C++ Application:");
        setControl(c);
    }

    private Text field(Composite c, String label) {
        new Label(c, SWT.NONE).setText(label);
        Text t = new Text(c, SWT.BORDER);
        t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        t.addModifyListener(e -> {
            setDirty(true);
            updateLaunchConfigurationDialog();
        });
        return t;
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        configuration.setAttribute(ATTR_PROJECT_NAME, "");
        configuration.setAttribute(ATTR_PROGRAM_NAME, "");
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            project.setText(configuration.getAttribute(ATTR_PROJECT_NAME, ""));
            program.setText(configuration.getAttribute(ATTR_PROGRAM_NAME, ""));
        } catch (CoreException e) {
            setErrorMessage(e.getMessage());
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        configuration.setAttribute(ATTR_PROJECT_NAME, project.getText().trim());
        configuration.setAttribute(ATTR_PROGRAM_NAME, program.getText().trim());
    }

    @Override
    public String getName() {
        return "Main";
    }
}
