package com.cydavik.rrc.install;

import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This is the Listener which is invoked in the uninstall sequence
 * In the uninstall sequence we check whether a .desktop / .lnk shortcut that is 
 * being deleted points to a target that exists outside the uninstalled location.
 * Such shortcuts are copied before deletion and restored afterwards, 
 * so they survive the uninstall.
 *
 */
public class ShortcutUninstallListener extends SimpleUninstallerListener {
	
	/** the jar whose parent directory is the product location */
	private static final String JAR_PRODUCT = "sMpc.jar";
	
	/**
	 * _handler which handles the diff OSs. 
	 * chosen in the static initializer according to the OS
	 */
	private static ShortcutUninstallHandler _handler = null;
	
	/**
	 * to store the files which need to be restored
	 */
	private Map _fileToBeRestored;
	
	/**
	 * Package-visible so both handlers write to the same logger and log file.
	 */
	static Logger LOGGER = null;
	
	static{
		LOGGER = Logger.getLogger("ShortcutUninstallListener");
		LOGGER.setLevel(Level.FINEST);
        try {
			// %t puts the log in the system temp directory. If the file can't be created, the
			// listener still runs and only the logger's default output remains.
			FileHandler handler = new FileHandler("%t/izpack_shortcut_uninstall.log");
			handler.setFormatter(new SimpleFormatter());
			handler.setLevel(Level.ALL);
	        LOGGER.addHandler(handler);
		} catch (IOException e) {
			System.err.println("Unable to create the log file");
		}
		
		// On other platforms _handler stays null, and both deletion hooks return without doing
		// anything.
		if(OsVersion.IS_WINDOWS){
			_handler = new WinShortcutUninstallHandler();
			LOGGER.info("ShortcutUninstallListener initialized with : " + _handler);
		}else if(OsVersion.IS_UNIX){
			_handler = new UnixShortcutUninstallHandler();
			LOGGER.info("ShortcutUninstallListener initialized with : " + _handler);			
		}else{
			LOGGER.info("ShortcutUninstallListener not initialized");
		}
	}
	
	/**
	 * Called after the deletion.
	 * In this method we have to write back the files which were not deleted 
	 * in before delete
	 */
	public void afterDeletion(List list, AbstractUIProgressHandler iHandler)
			throws Exception {
		if(null == _handler)
			return;
		
		boolean result = true;
		// restore the files here 
		if(_fileToBeRestored != null){					
			// One failed rename doesn't stop the loop; every entry is tried before a single
			// exception is thrown.
			Iterator i = _fileToBeRestored.keySet().iterator();
			while (i.hasNext()) {
				File fileSrc = (File) i.next();	
				// the temporary file lives in the same directory, so a rename is enough
				File tmpFile = (File)_fileToBeRestored.get(fileSrc);			
				if(!tmpFile.renameTo(fileSrc))
					result = false;
			}
		}
		if(!result)
			throw new Exception("Unable to restore all Shortcut files");
	}

	/**
	 * Called before deletion takes place.
	 * In this method we will
	 * a) check the files in the InstallPath & 
	 * b) filter the shortcuts whose target lies outside the product location
	 * c) create temporary copies of those shortcuts. These files will 
	 *    be moved over to the previous locations on the after deletion step 
	 */	
	public void beforeDeletion(List list, AbstractUIProgressHandler iHandler)
			throws Exception {
		if(null == _handler)
			return;
		
		//1. find the root dir of the application
		// get all the files in canonical format. look for the "sMpc.jar"
		// the parent of this file is the root path
		String applicationRootPath = null;
		String message = "Unable to find the product location or certain files are missing";
		try{
			applicationRootPath = getProductLocation(list);
		}catch(IOException e){
			LOGGER.severe(message);
			LOGGER.log(Level.FINEST,message,e);
			throw e;
		}
		
		if(null == applicationRootPath){
			LOGGER.severe(message);
			throw new Exception(message);
		}else{
			// The trailing separator keeps a sibling folder from counting as inside. With root
			// "/opt/app/", a target "/opt/app2/run" fails startsWith, so its shortcut is kept.
			if(!applicationRootPath.endsWith(File.separator))
				applicationRootPath += File.separator;
		}
		LOGGER.finest("Uninstalled location : " + applicationRootPath);
		
		List listOfShortcuts = new ArrayList();
		Iterator i = list.iterator();
		String extension = _handler.getShortcutExtension();
		while (i.hasNext()) {
			File f = (File) i.next();
			File shortcutTarget = null;
			try{
				// Files already gone are skipped. The extension test uses the resolved path, so a
				// link is judged by what it points to.
				if(f.exists() && f.getCanonicalPath().endsWith(extension)){
					String targetPath = _handler.getTargetPathOfShortcut(f);
					if(null == targetPath){
						LOGGER.fine("Unable to get the Shortcut Target Path for " + f);
						continue;
					}
					shortcutTarget = new File(targetPath);					
					// Shortcuts whose target no longer exists are left to be deleted.
					if(shortcutTarget.exists()){
						if(!shortcutTarget.getCanonicalPath().startsWith(applicationRootPath)){
							listOfShortcuts.add(f);							
						}
					}
				}
			}catch(IOException e){
				// An I/O error on one entry is logged and that entry is skipped; the rest are
				// still checked.
				String m = "Exception on accessing " + f + " or " + shortcutTarget;
				LOGGER.severe(m);
				LOGGER.log(Level.FINEST,m,e);
			}			
		}
		
		LOGGER.finest("listOfShortcuts : " + listOfShortcuts);

		// CREATE TEMPORARY FILES for all the shortCuts files which are found 
		if(listOfShortcuts.size() > 0){	
			_fileToBeRestored = createTemporaryFiles(listOfShortcuts);
			LOGGER.finest("_fileToBeRestored : " + _fileToBeRestored);
		}
	}
	
 	/**
 	 * goes through the list and returns the parent directory of the file 
 	 * which corresponds to "sMpc.jar"
	 * @param list
	 * @return canonical path of the product location, or null if not found
	 */	
	private static String getProductLocation(List list) throws IOException{
		Iterator i = list.iterator();
		while (i.hasNext()) {
			File f = (File) i.next();
			// The first existing entry whose canonical path ends with JAR_PRODUCT decides the
			// product location.
			if(f.exists() && f.getCanonicalPath().endsWith(JAR_PRODUCT)){
				return f.getParentFile().getCanonicalPath();
			}
		}
		return null;
	}
	
	
	/**
	 * returns Map of [srcFile->targetFile] 
	 * targetFile is the file at which all the contents of srcFile can be retrieved
	 * @param list of Files to be replicated
	 * @return map [srcFile->targetFile]
	 */
	private static Map createTemporaryFiles(List list) throws IOException{
		Map srcVsTarget = new HashMap();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			File file = (File) i.next();
			// get a unique tmp filename
			String postfix = ".tmp." + System.currentTimeMillis();
			String tmpFileName = file.getName() + postfix;
			
			File tmpFile = new File(file.getParent(),tmpFileName);

			boolean result = true;
			// create an empty file using java
			try{
				// createNewFile returns false when the name is taken. The existing file is then
				// not overwritten but is still mapped and renamed back later.
				result = tmpFile.createNewFile();
			}catch(IOException e){
				LOGGER.severe("Exception occured on attempting to create " + tmpFile);
				throw e;
			}
			// copy the file to the temporary location
			if(result){
				copyFiles(file,tmpFile);	
			}else{
				LOGGER.info("File with name " + tmpFileName + "exisiting already");
			}
			srcVsTarget.put(file,tmpFile);
		}
		return srcVsTarget;
	}
	
	
	/**
	 * Copy file from the src to the dest 
	 * its upto the caller to delete the src 
	 * @param src
	 * @param dest
	 */
	private static void copyFiles(File src, File dest) throws IOException{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inFc = null, outFc = null;
		try{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			inFc = fis.getChannel();
			outFc = fos.getChannel();
			// One transferTo call may move fewer bytes than asked; a short count is treated as a
			// failed copy.
			long bytesTransferred = inFc.transferTo(0,inFc.size(),outFc);
			if(bytesTransferred != inFc.size()){
				LOGGER.severe("Not all bytes from " + src + " transferred to " + dest);
				throw new IOException("File copy failed src : " + src + " dest : " + dest);
			}
		}catch(IOException e){
			LOGGER.severe("Exception on attempting to copy file");
			LOGGER.log(Level.FINEST,"Exception on attempting to copy file" ,e);
			throw e;
		}finally{
			// Close errors are ignored so they can't replace an exception already being thrown.
			try{
				if(inFc != null)
					inFc.close();
				if(outFc != null)
					outFc.close();
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();				
			}catch(IOException e){/* Ignore */}
		}
	}
}
