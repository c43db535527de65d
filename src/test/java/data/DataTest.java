/*
 * Checks the data classes through their text forms: pushToStream output split at CRLF, and
 * addToVector entries rendered by getAsString. It covers block averaging, smoothing of charging
 * and DSO values with a round trip back through add, and how OtherData stores lines.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import model.RecordedData;

import org.junit.Test;

public class DataTest {
	static List<String> pushed(RecordedData data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		data.pushToStream(out);
		return Arrays.asList(out.toString().split("\r\n"));
	}

	static List<String> shown(UsefulData data, int averagefactor) {
		Vector<DataEntry> v = new Vector<DataEntry>();
		// averagefactor is the block size; a factor of 1 keeps every entry.
		data.addToVector(v, averagefactor);
		List<String> lines = new ArrayList<String>();
		v.forEach(e -> lines.add(e.getAsString()));
		return lines;
	}

	@Test
	public void averagingShowsTheMeanOfEachBlockAndOfTheRest() {
		ChargingData cd = new ChargingData(null);
		for (String line : new String[] { "I:2;01000;0100", "I:2;01002;0200", "I:2;01004;0300", "I:2;01006;0400",
				"I:2;01010;0500" }) {
			cd.add(line);
		}
		// With a factor of 2, (1000, 1002) averages to 1001 and (100, 200) to 150, then (1004,
		// 1006) to 1005. The unpaired last entry stays as it was.
		assertEquals(Arrays.asList("I:2;01001;0150", "I:2;01005;0350", "I:2;01010;0500"), shown(cd, 2));
		assertEquals(5, shown(cd, 1).size());
	}

	@Test
	public void smoothingKeepsEachRecordsEntriesAndSavesBack() throws IOException {
		DischargingData dd = new DischargingData(null);
		for (String line : new String[] { "I:3;01000;0100", "I:3;01002;0100", "I:3;01004;0100", "I:3;01006;0100",
				"I:3;01010;0100" }) {
			dd.add(line);
		}
		dd.smoothValues(3);
		// The window of 3 averages each value with its neighbours: (1004+1006+1010)/3 truncates to
		// 1006. The ends use only the neighbours that exist: (1000+1002)/2 = 1001 and
		// (1006+1010)/2 = 1008.
		List<String> smoothed = Arrays.asList("I:3;01001;0100", "I:3;01002;0100", "I:3;01004;0100",
				"I:3;01006;0100", "I:3;01008;0100");
		assertEquals(smoothed, pushed(dd));

		DsoData dso = new DsoData();
		dso.add(new byte[] { -10, -20, 30 });
		dso.smoothValues(3);
		// The same rule applies: (-10-20)/2 = -15, (-10-20+30)/3 = 0 and (-20+30)/2 = 5. The sign
		// takes one of the five places.
		assertEquals(Arrays.asList("I:4;-0015", "I:4;00000", "I:4;00005"), pushed(dso));
		DsoData reread = new DsoData();
		// Reading the pushed lines back must rebuild the same values.
		pushed(dso).forEach(reread::add);
		assertEquals(pushed(dso), pushed(reread));
	}

	@Test
	public void otherDataKeepsItsLinesAndTheHeldHeader() throws IOException {
		OtherData od = new OtherData("B:01;01000;02000;00");
		od.add("D:2009-05-01;12:00:00");
		od.add("X:unknown");
		assertEquals(Arrays.asList("B:01;01000;02000;00", "D:2009-05-01;12:00:00", "X:unknown"), pushed(od));
		assertEquals("unknown", od.getByBeginning("X:"));
		assertNull(od.getByBeginning("E:"));
		// The header is written first but not counted; only the two added lines count.
		assertEquals(2, od.entries());
	}
}
