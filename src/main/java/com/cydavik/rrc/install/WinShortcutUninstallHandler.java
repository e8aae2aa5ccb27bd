package com.cydavik.rrc.install;

import com.izforge.izpack.util.os.ShellLink;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Implementation for Win32 platforms
 *
 */
public class WinShortcutUninstallHandler implements ShortcutUninstallHandler 
{
	/**
	 * tries to load the .lnk file and does a getTargetPath()
	 * @param file the .lnk file
 	 * @see ShortcutUninstallHandler#getTargetPathOfShortcut(File)
	 */
	public String getTargetPathOfShortcut(File file)
	{
		try{
			// Any failure to read or resolve the link yields null, and the listener then leaves
			// that shortcut to be deleted.
			return (new ShellLink(file.getCanonicalPath(),ShellLink.CURRENT_USER).getTargetPath());
		}catch(IOException ioe)	{
			ShortcutUninstallListener.LOGGER.log(Level.FINE, "Exception on accessing " + file,ioe);
		}catch(Exception e){
			ShortcutUninstallListener.LOGGER.log(Level.FINE, "Exception on attempting to parse " + file,e);
		}
		return null;
	}
    
	/**
	 *@see ShortcutUninstallHandler#getShortcutExtension()
	 */
	public String getShortcutExtension() {
		return ".lnk";
	}
}
