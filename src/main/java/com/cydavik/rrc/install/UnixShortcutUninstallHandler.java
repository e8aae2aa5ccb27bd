/*
 * Reads a .desktop shortcut and returns the path its Exec line launches, so the uninstall listener
 * can keep shortcuts whose target lies outside the product. Lines are skipped until "[Desktop
 * Entry]", then that group is scanned until the next "[" header. Null is returned if nothing
 * matches or the file cannot be read.
 */
package com.cydavik.rrc.install;

import com.izforge.izpack.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linux implementation of ShortcutUninstallHandler interface
 *
 */
public class UnixShortcutUninstallHandler implements ShortcutUninstallHandler {

	/**
	 * Group 1 takes the opening quote and \1 requires the same closing one; group 2 lazily takes
	 * the path after -jar. For example, Exec=java -jar "/opt/app/sMpc.jar" "443" yields
	 * /opt/app/sMpc.jar.
	 */
	private static final String patternStrJar = "Exec[ ]*=.+-jar[ ]+([\"|'])(.+?)\\1.*"; 			
	/**
	 * Matches only when the value starts with a quote, so an unquoted command such as Exec=java
	 * ... gives no match.
	 */
	private static final String patternStrShell = "Exec[ ]*= *([\"|'])(.+?)\\1.*"; 			
			
	/**
	 * group headers of the file
	 */
	private static final String GROUP_HEADER_DESKTOP = "[Desktop Entry]";
	private static final String GROUP_HEADER_START = "[";
	
	/**
	 * If the Exec tag of the DesktopEntry is spread over different lines this wont work
	 */
	public String getTargetPathOfShortcut(File f) {
		//Exec=java  '-Xmx256m' '-XX:MaxPermSize=256m'  -jar "/path/sMpc.jar" "192.168.56.101" "443" -l en_US

		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(f));
			String line = null;
			outer:
			while((line = reader.readLine()) != null){
				if(GROUP_HEADER_DESKTOP.equals(line)){
					while( (line = reader.readLine()) != null ){
						if(line.startsWith(GROUP_HEADER_START)){
							Debug.error("Unable to find Exec key within " + GROUP_HEADER_DESKTOP);
							break outer;
						}
						
						// The -jar pattern is tried first so that Exec="/usr/bin/java" -jar
						// "/a.jar" yields the jar and not the java binary.
						Matcher m = patternJar.matcher(line);
						if(m.matches()){
							return m.group(2);
						}
				
						m = patternShell.matcher(line);
						if(m.matches()){
							return m.group(2); 
						}
					}
				}
				
			}// end of while for reading a single line
		}catch(FileNotFoundException e){
			ShortcutUninstallListener.LOGGER.log(Level.FINE,"Exception occured when accessing " + f ,e);
		}catch(IOException e){
			ShortcutUninstallListener.LOGGER.log(Level.FINE,"Exception occured on parsing the .desktop file" ,e);
		}finally{
			try {
				if(reader != null)
					reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
		ShortcutUninstallListener.LOGGER.fine("Unable to find " + GROUP_HEADER_DESKTOP + " or " + "unable to find a Exec key within " + GROUP_HEADER_DESKTOP);
		return null;
	}

	/**
	 *@see ShortcutUninstallHandler#getShortcutExtension()
	 */
	public String getShortcutExtension() {
		return ".desktop";
	}
	
	private static final Pattern patternJar = Pattern.compile(patternStrJar);
	private static final Pattern patternShell = Pattern.compile(patternStrShell);
}
