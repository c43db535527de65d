/*
 * Runs hand-written checks on the Tools string helpers and prints one passed or failed line per
 * check. Nothing is asserted and the program ends normally either way, so results can only be read
 * from the console.
 */
package testCases;

import control.Tools;

import java.io.File;

/** Simple checks for the helper methods in Tools */
public class TheTools {
	/** Just do some tests */
	public static void main(String[] bar) {
		// Expects zero padding up to the width, and only the last digits when the number is
		// longer: 1234 at width 3 gives 234.
		if (Tools.intToStr(123, 5).equals("00123") &&
				Tools.intToStr(12345, 5).equals("12345") &&
				Tools.intToStr(1234, 3).equals("234"))
			System.out.println("intToStr works");
		else
			System.out.println("intToStr failed");
		if (Tools.addIfWithoutFileEnding("blah", ".txt").equals("blah.txt"))
			System.out.println("addIfWithoutFileEnding test1 passed");
		else
			System.out.println("addIfWithoutFileEnding test1 failed");
		// An existing ending is kept even when it differs from the one offered.
		if (Tools.addIfWithoutFileEnding("out.o", ".txt").equals("out.o"))
			System.out.println("addIfWithoutFileEnding test2 passed");
		else
			System.out.println("addIfWithoutFileEnding test2 failed");
		// A dot in a directory name must not count as a file ending, so .txt is still appended.
		if (Tools.addIfWithoutFileEnding("foo.bar" + File.separatorChar + "blub", ".txt").equals("foo.bar" + File.separatorChar + "blub.txt"))
			System.out.println("addIfWithoutFileEnding test3 passed");
		else
			System.out.println("addIfWithoutFileEnding test3 failed");
		if (Tools.replaceFileEnding("foo.bar" + File.separatorChar + "blub", ".txt").equals("foo.bar" + File.separatorChar + "blub.txt"))
			System.out.println("replaceFileEnding test1 passed");
		else
			System.out.println("replaceFileEnding test1 failed");
		// Expects the part after the last dot to be swapped for the new ending.
		if (Tools.replaceFileEnding("foo.bar", ".txt").equals("foo.txt"))
			System.out.println("replaceFileEnding test2 passed");
		else
			System.out.println("replaceFileEnding test2 failed");
		// Expects a name ending in .java to come back unchanged, not switched to .txt.
		if (Tools.replaceFileEnding("foo.java", ".txt").equals("foo.java"))
			System.out.println("replaceFileEnding test3 passed");
		else
			System.out.println("replaceFileEnding test3 failed");
		if (Tools.replaceFileEnding("foobar", ".txt").equals("foobar.txt"))
			System.out.println("replaceFileEnding test4 passed");
		else
			System.out.println("replaceFileEnding test4 failed");
	}
}
