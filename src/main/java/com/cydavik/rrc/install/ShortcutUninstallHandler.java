package com.cydavik.rrc.install;

import java.io.File;

/**
 * This is the interface which needs to be implemented 
 * This interface is used by ShortcutUninstallListener
 *
 */
public interface ShortcutUninstallHandler {

	/**
	 * returns the extension that needs to be worked on
	 * @return String extension
	 */
	public String getShortcutExtension();
	
	/**
	 * returns the target path of the shortcut
	 * @param file the shortcut file
	 * @return the target path, or null if it cannot be determined
	 */
	public String getTargetPathOfShortcut(File file);
}
