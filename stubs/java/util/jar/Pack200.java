/*
 * Stand-in for java.util.jar.Pack200, which JDK 14 removed. IzPack 4.3.5's compiler
 * creates a packer on every build and reads its properties; the sample installer asks
 * for no Pack200 compression, so nothing is ever packed. Only the two members that
 * the compiler calls are here. Compiled with javac --patch-module java.base=stubs.
 */
package java.util.jar;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

	/**
	 * Unlike the JDK's Packer, this lacks pack().
	 */
	public interface Packer {
		SortedMap<String, String> properties();
	}

	public static Packer newPacker() {
		final SortedMap<String, String> properties = new TreeMap<String, String>();
		return new Packer() {
			public SortedMap<String, String> properties() {
				return properties;
			}
		};
	}
}
