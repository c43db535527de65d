package control;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Tools {
	public static final String newline = "\r\n";

	/**
	 * Each byte read becomes one char from 0 to 255. The '\n' is dropped but a '\r' is kept, and
	 * callers trim it. At end of stream, the partial line is returned, or an empty one.
	 */
	public static String extractline(InputStream input) {
		// Extracts a line from an data input stream.
		// Returns a line including all characters until the next newline sign
		// (\n)
		String line = "";
		char[] oneChar = new char[1];

		try {
			while (oneChar[0] != '\n') {
				int code = input.read();
				if (code < 0) {
					// End of stream: return what was read so far
					return line;
				}

				oneChar[0] = (char) code;
				String s = new String(oneChar);
				if (oneChar[0] != '\n') {
					line = line.concat(s);
				}
			}
		} catch (IOException e) { 
			// A read error ends the line; what was read so far is returned
		}
		return line;
	}

	/**
	 * Negative numbers become 0. The loop pads to at least digits+1 characters, and the last
	 * digits are then kept. For example, (5,2) gives "05" and (123,2) gives "23".
	 */
	public static String intToStr(int number, int digits) {
		if (number < 0) {
			number = 0;
		}
		String str = String.valueOf(number);
		for (int i = str.length(); i <= digits; i++) {
			str = "0" + str;
		}
		if (str.length() > digits) {
			str = str.substring(str.length() - digits, str.length());
		}
		return str;
	}

	/**
	 * Forces an exception only to print the call stack, and always returns 0.
	 */
	public static int debugWho() {
		int a = 1;
		int b = 0;
		try {
			a = a / b;
		} catch (Exception e) {
			System.out.println("This call came from:");
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An empty array returns Integer.MIN_VALUE.
	 */
	public static int max(int[] selected) {
		int m = Integer.MIN_VALUE;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] > m) {
				m = selected[i];
			}
		}
		return m;
	}

	/**
	 * 4 samples per second means 240 samples per minute and 14400 per hour. For example, 15000
	 * samples gives "1:02:30".
	 */
	public static String getTimeFromSamples(int samno) {
		int sps = 4; // samples per second
		int h = samno / (sps * 60 * 60);
		int m = (samno % (sps * 60 * 60)) / (sps * 60);
		int s = (samno % (sps * 60)) / (sps);
		return h + ":" + intToStr(m, 2) + ":" + intToStr(s, 2);
	}

	/**
	 * An ending of at most 3 characters after the last dot is replaced, and a name without a dot
	 * gets one added. For example, "data.txt" becomes "data.crf" and "Unknown" becomes
	 * "Unknown.crf", but "a.jpeg" stays unchanged.
	 */
	public static String replaceFileEnding(String filename, String newending) {
		int dotpos = filename.lastIndexOf('.');
		int lastseperator = filename.lastIndexOf(File.separatorChar);
		String suggested;
		// Crop .ending if it exists
		if ((dotpos > lastseperator) && (dotpos >= filename.length() - 4)) {
			// file has an ending of at most 3 chars
			// we replace this with the new ending
			suggested = filename.substring(0, dotpos) + newending;
		} else if ((filename.length() > 0)
				&& (dotpos <= lastseperator)) {
			// file does not have any ending => simply add the new ending
			suggested = filename + newending;
		} else {
			// maybe we already have that ending
			suggested = filename;
		}
		return suggested;
	}

	/**
	 * The ending is added only when the last path segment has no dot, and an empty name is
	 * returned unchanged.
	 */
	public static String addIfWithoutFileEnding(String filename,String newending) {
		int dotpos = filename.lastIndexOf('.');
		int lastseperator = filename.lastIndexOf(File.separatorChar);
		String suggested;
		if ((filename.length() > 0)
				&& (dotpos <= lastseperator)) {
			// file does not have any ending => simply add the new ending
			suggested = filename + newending;
		} else {
			// maybe we already have that ending
			suggested = filename;
		}
		return suggested;
	}
}
