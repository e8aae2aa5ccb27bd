/*
 * Runs the packaged installer end to end to check that the desktop shortcut belongs to whichever
 * installation wrote it last. Two copies are installed into temporary folders that share one user
 * home, and the shortcut must point at the second copy. Uninstalling the first copy must leave the
 * shortcut unchanged, and uninstalling the second must delete it. Both install and uninstall go
 * through run, so any nonzero exit fails the test.
 */
package com.cydavik.rrc.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs target/sMpc-installer.jar twice and uninstalls both copies with
 * IzPack's own uninstaller, in which the listener runs.
 */
public class ShortcutUninstallIT {

	/**
	 * Child processes use the same runtime as the test.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File install(String name) throws Exception {
		File dir = new File(tmp.getRoot(), name);
		// newFile fails if the file already exists, so each install name may be used only once per
		// test.
		File auto = tmp.newFile("auto" + name + ".xml");
		FileWriter w = new FileWriter(auto);
		w.write("<AutomatedInstallation langpack=\"eng\"><com.izforge.izpack.panels.TargetPanel id=\"t\"><installpath>"
				+ dir + "</installpath></com.izforge.izpack.panels.TargetPanel>"
				+ "<com.izforge.izpack.panels.InstallPanel id=\"i\"/></AutomatedInstallation>");
		w.close();
		// Pointing user.home into the temporary folder puts the shortcut under tmp/home/Desktop
		// instead of the real home.
		run(new ProcessBuilder(JAVA, "-Duser.home=" + new File(tmp.getRoot(), "home"), "-jar",
				"target/sMpc-installer.jar", auto.getPath()));
		return dir;
	}

	private void uninstall(File dir) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(JAVA, "-jar", dir + "/Uninstaller/uninstaller.jar", "-c", "-f");
		// Every JVM started with this environment, including the one the uninstaller spawns,
		// ignores -XX options it does not recognise.
		pb.environment().put("JAVA_TOOL_OPTIONS", "-XX:+IgnoreUnrecognizedVMOptions");
		run(pb);
		// a child JVM does the work; the folder goes only after afterDeletion has run
		for (int i = 0; i < 600 && dir.exists(); i++)
			Thread.sleep(100);
		assertFalse(dir + " still there", dir.exists());
	}

	private static void run(ProcessBuilder pb) throws Exception {
		// Inherited IO shows the child's output in the test log.
		assertEquals(0, pb.inheritIO().start().waitFor());
	}

	@Test
	public void shortcutTakenOverByAnotherInstallationSurvivesTheUninstall() throws Exception {
		File a = install("A");
		File b = install("B");
		File shortcut = new File(tmp.getRoot(), "home/Desktop/sMpc.desktop");
		// This is the exact form the test expects in the shortcut's Exec line.
		String exec = "-jar \"" + new File(b, "sMpc.jar") + "\"";
		assertTrue(new String(Files.readAllBytes(shortcut.toPath())).contains(exec));

		uninstall(a);
		assertTrue(shortcut.exists());
		assertTrue(new String(Files.readAllBytes(shortcut.toPath())).contains(exec));

		uninstall(b);
		assertFalse(shortcut.exists());
	}
}
