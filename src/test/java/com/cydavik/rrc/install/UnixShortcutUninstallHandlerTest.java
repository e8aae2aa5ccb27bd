/*
 * Checks how getTargetPathOfShortcut reads a .desktop file. The target helper writes the given
 * text to a fresh temporary file and returns the parsed path. The tests expect the quoted program
 * path from the Exec key of the [Desktop Entry] group, and null when that group has no Exec key.
 */
package com.cydavik.rrc.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixShortcutUninstallHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String target(String content) throws IOException {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(content);
		w.close();
		return new UnixShortcutUninstallHandler().getTargetPathOfShortcut(f);
	}

	@Test
	public void execGivesTheBarePathBeforeFurtherQuotedArguments() throws IOException {
		// The single-quoted JVM options and the arguments after the jar must all be ignored, so
		// only the double-quoted jar path is returned.
		assertEquals("/path/sMpc.jar", target("[Desktop Entry]\nName=sMpc\n"
				+ "Exec=java  '-Xmx256m' '-XX:MaxPermSize=256m'  -jar \"/path/sMpc.jar\" \"192.168.56.101\" \"443\" -l en_US\n"));
		assertEquals("/opt/app/run.sh", target("[Desktop Entry]\nExec=\"/opt/app/run.sh\" \"x\"\n"));
	}

	@Test
	public void noExecInTheDesktopEntryGivesNull() throws IOException {
		// An Exec key under another group does not count, whether or not a [Desktop Entry] group
		// is present.
		assertNull(target("[Desktop Entry]\nName=sMpc\n[Desktop Action x]\nExec=\"/opt/app/run.sh\"\n"));
		assertNull(target("[Other]\nExec=\"/opt/app/run.sh\"\n"));
	}
}
