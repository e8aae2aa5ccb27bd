/*
 * Checks that beforeDeletion rejects a deletion list without the product jar. Given only other.jar
 * and a null second argument, it must throw with exactly the asserted message, and returning
 * normally fails the test.
 */
package com.cydavik.rrc.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShortcutUninstallListenerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void beforeDeletionWithoutTheProductJarThrows() throws Exception {
		List list = new ArrayList();
		list.add(tmp.newFile("other.jar"));
		try {
			new ShortcutUninstallListener().beforeDeletion(list, null);
			fail("no exception");
		} catch (Exception e) {
			assertEquals("Unable to find the product location or certain files are missing", e.getMessage());
		}
	}
}
