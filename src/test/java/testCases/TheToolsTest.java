/*
 * Runs TheTools.main with System.out redirected into a buffer, then requires that no printed line
 * says "failed" and that exactly 8 lines were printed.
 */
package testCases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TheToolsTest {
	@Test
	public void everyCheckPasses() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			TheTools.main(new String[0]);
		} finally {
			// Restores the console even if main throws, so later tests print normally.
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("failed"));
		assertEquals(8, printed.toString().split("\n").length);
	}
}
