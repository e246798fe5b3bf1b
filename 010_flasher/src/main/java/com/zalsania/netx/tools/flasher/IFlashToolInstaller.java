package com.zalsania.netx.tools.flasher;

/**
 * Contributed through the "installerProvider" extension; FlashPlugin.installFlasher calls the
 * no-argument install.
 */
public interface IFlashToolInstaller {
	
    public boolean isInstalled();
    
    /**
     * Shows progress bar during installing
     * @return true if installation is succeeded
     */
	public boolean install();

	/**
	 * Installs flash tool without showing progress bar 
	 * @param onFinish a method executed on finish
	 * @return true if installation is succeeded
	 */
	public boolean install(Runnable onFinish);
}
