/*
 * Adds one wizard page after template selection; it wraps the hardware-config template page and
 * shares a single wizard bean with it. When the engine asks for page data, the page turns the
 * chosen chip type into a folder name and the chosen template into an absolute file path, and
 * returns both under the two key constants. These keys match the argument names that
 * CopyHwcTemplateProcess reads.
 */
package com.zalsania.netx.cdt.templates.pages;

import com.zalsania.netx.tools.hwconfig.wizard.NewHwConfigTemplatePage;
import com.zalsania.netx.tools.hwconfig.wizard.NewHwConfigWizardBean;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.ui.templateengine.IPagesAfterTemplateSelectionProvider;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class CmsisTemplatePages implements IPagesAfterTemplateSelectionProvider {

	
	/**
	 * Key for the absolute path of the chosen hwc template, or of the empty template when none is
	 * chosen.
	 */
	public static final String HWC_TEMPLATE_FILE_LOCATION="hwconfig.selectedHwc.file.location";
	public static final String HWC_TEMPLATE_FILE_PARENT_DIR ="hwconfig.parentdir";
	
	
	/**
	 * Holds the array built by createAdditionalPages, so getCreatedPages returns those same pages;
	 * it is null until that method has run.
	 */
	private IWizardDataPage[] pages;
	
	@Override
	public IWizardDataPage[] createAdditionalPages(IWorkbenchWizard wizard, IWorkbench workbench,
			IStructuredSelection projectSelection) {
		
		// Each call builds a new bean and page, replacing any earlier ones.
		pages = new IWizardDataPage[] {new NewHwConfigTemplatePageWrapper(new NewHwConfigWizardBean())};
		
		return pages;
	}

	@Override
	public IWizardDataPage[] getCreatedPages(IWorkbenchWizard wizard) {
		return pages;
	}	
	
	private class NewHwConfigTemplatePageWrapper extends NewHwConfigTemplatePage implements IWizardDataPage {
		
		/**
		 * The constructor overwrites this initial bean with the one given to super, so getPageData
		 * reads the same bean the page edits.
		 */
		private NewHwConfigWizardBean hwConfigBean = new NewHwConfigWizardBean();
		private IWizardPage nextPage;
		
		public NewHwConfigTemplatePageWrapper(NewHwConfigWizardBean hwConfigBean) {
			super(hwConfigBean);
			this.hwConfigBean= hwConfigBean;
		}

		@Override
		public Map<String, String> getPageData() {
			String hwConfigTemplate;
			String hwConfigParentDir;
			
			// Maps the chip type to the HWC subfolder name, so NETX90_REV1_NETRAPID gives
			// "netRAPID90"; any other type throws and yields no page data.
			switch (hwConfigBean.getHwConfigChipType()) {
			case NETX90_REV1_NETX90:
				hwConfigParentDir ="netX90";
				break;
			case NETX90_REV1_NETRAPID:
				hwConfigParentDir="netRAPID90";
				break;
			default:
				throw new IllegalArgumentException("Unexpected value: " + hwConfigBean.getHwConfigChipType());
			}
			
			if (hwConfigBean.getSelectedTemplate() != null) {
				hwConfigTemplate = hwConfigBean.getSelectedTemplate().getFile().getAbsolutePath();
			} else {
				// With no template selected, the path of the page's empty template is used
				// instead.
				hwConfigTemplate =  getEmptyTemplate().getAbsolutePath();
			}
			
			Map<String, String> pageData = new HashMap<>();
			pageData.put(HWC_TEMPLATE_FILE_LOCATION, hwConfigTemplate);
			pageData.put(HWC_TEMPLATE_FILE_PARENT_DIR, hwConfigParentDir);
			
			return pageData;
		}
		
		/**
		 * getNextPage returns this stored page, not one derived by the superclass, and it stays
		 * null until this setter is called.
		 */
		public void setNextPage(IWizardPage p) {
			nextPage = p;
		}
		
		@Override
		public IWizardPage getNextPage() {
			return nextPage;
		}
		
	}

}
