/*
 * Checks the charge-end detectors in two ways: directly, by building ChargingData from synthetic
 * voltage curves and comparing each detector's getStopTime with a traced sample index, and through
 * the GUI, by writing a recording to a temporary file, opening it in a Session, sending a detector
 * message and finding the black vertical line drawn on the graph. Integer.MAX_VALUE is the result
 * when a detector never fires.
 */
package control.detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import control.Session;

import data.ChargingData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.Gui;

public class DetectorTest {
	/**
	 * Holds the recordings written by the window tests, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rises 1 mV every 10 samples to 1420 mV at sample 1200, then falls 1 mV every 5 samples */
	static final IntUnaryOperator PEAK = i -> i <= 1200 ? 1300 + i / 10 : 1420 - (i - 1200) / 5;
	/**
	 * Climbs 1 mV every sample, from 1300 to 3099, so no sample is ever lower than or equal to the
	 * one before it.
	 */
	static final IntUnaryOperator RISING = i -> 1300 + i;

	/**
	 * Always gives 1800 sample lines with the voltage zero-padded to five digits; the other two
	 * fields stay fixed.
	 */
	static List<String> samples(IntUnaryOperator voltage) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 1800; i++) {
			lines.add(String.format("I:2;%05d;1000", voltage.applyAsInt(i)));
		}
		return lines;
	}

	/**
	 * Feeds the header and then each sample through add, the same way the lines of a recording
	 * arrive.
	 */
	static ChargingData charging(String header, IntUnaryOperator voltage) {
		ChargingData cd = new ChargingData(header);
		samples(voltage).forEach(cd::add);
		return cd;
	}

	@Test
	public void eachDetectorStopsWhereItsRuleSays() {
		ChargingData cd = charging("B:01;01000;02000;00", PEAK);
		// PEAK(1250) = 1420 - 50/5 = 1410.
		assertEquals(1250, new NegDeltaU(cd).getStopTime()); // 10 mV below the peak
		assertEquals(1559, new NegDeltaUNoNoise(cd).getStopTime()); // 3-block average 1384, max 1407
		assertEquals(1559, new NoDeltaDeltaU(cd).getStopTime()); // third block in a row without rise
		// PEAK(1205) = 1420 - 5/5 = 1419.
		assertEquals(1205, new BadDetect(cd).getStopTime()); // first lower sample
		// PEAK(0) and PEAK(1) are both 1300, because 1/10 rounds down to 0.
		assertEquals(1, new BadDetect2(cd).getStopTime()); // first sample not higher
		// PEAK(1300) = 1400, which is 20 mV below the peak for two cells.
		assertEquals(1300, new NegDeltaU(charging("B:02;01000;02000;00", PEAK)).getStopTime()); // 10 mV a cell
	}

	@Test
	public void oneNoisySampleFiresOnlyTheDetectorWithoutAverages() {
		// At sample 300 the curve gives 1330, so the dip lands at 1315, 14 mV below the 1329 of
		// sample 299.
		ChargingData dip = charging("B:01;01000;02000;00", i -> PEAK.applyAsInt(i) - (i == 300 ? 15 : 0));
		assertEquals(300, new NegDeltaU(dip).getStopTime());
		// The averaging detector smooths the single dip away and stops where it does on the clean
		// curve.
		assertEquals(1559, new NegDeltaUNoNoise(dip).getStopTime());
	}

	@Test
	public void risingVoltageFiresNoDetector() {
		ChargingData cd = charging("B:01;01000;02000;00", RISING);
		for (model.FullDetect fd : new model.FullDetect[] { new NegDeltaU(cd), new NegDeltaUNoNoise(cd),
				new NoDeltaDeltaU(cd), new BadDetect(cd), new BadDetect2(cd) }) {
			// The class name in the message tells which detector fired.
			assertEquals(fd.getClass().getSimpleName(), Integer.MAX_VALUE, fd.getStopTime());
		}
	}

	@Test
	public void finalDetectorsStopOnAStallPastSixtyPercentAndSkipShortRecordings() {
		ChargingData flat = new ChargingData("B:01;01000;02000;00");
		// 6000 identical samples, so the voltage never rises.
		for (int i = 0; i < 6000; i++) flat.add("I:2;01300;1000");
		assertEquals(3750, new NegDeltaUFinal(flat).getStopTime()); // first block past 60 percent
		assertEquals(3750, new NegDeltaUFinal2(flat).getStopTime());

		ChargingData fewer = new ChargingData("B:01;01000;02000;00"); // 50 samples over 92 percent
		for (int i = 0; i < 50; i++) fewer.add("I:2;01300;1000");
		fewer.add("T:N;00;00;01000;92");
		assertEquals(Integer.MAX_VALUE, new NegDeltaUFinal(fewer).getStopTime());
		assertEquals(Integer.MAX_VALUE, new NegDeltaUFinal2(fewer).getStopTime());
	}

	/**
	 * The one-element array lets the lambda on the event thread hand the new Session back. frame
	 * waits for the window titled with the file name.
	 */
	private JFrame open(String name, List<String> lines, Session[] session) throws Exception {
		File file = Gui.write(tmp.newFile(name), lines.toArray(new String[0]));
		Gui.onEdt(() -> session[0] = new Session(file, false));
		return Gui.frame(name);
	}

	/** The columns of the graph that are black from top to bottom */
	private List<Integer> lines(JFrame window) {
		BufferedImage graph = Gui.graph(window);
		List<Integer> columns = new ArrayList<Integer>();
		for (int x = 0; x < graph.getWidth(); x++) {
			boolean black = true;
			// The mask drops the alpha byte, and the loop stops at the first pixel that is not
			// black.
			for (int y = 0; y < graph.getHeight() && black; y++) black = (graph.getRGB(x, y) & 0xffffff) == 0;
			if (black) columns.add(x);
		}
		return columns;
	}

	@Test
	public void detectorPutsTheLineAtItsStopSample() throws Exception {
		List<String> lines = samples(PEAK);
		lines.add(0, "B:01;01000;02000;00");
		// This line supplies the discharging record that is selected at list index 1 further down.
		lines.add("I:3;01400;0500");
		Session[] session = new Session[1];
		JFrame window = open("peak.txt", lines, session);
		Gui.onEdt(() -> Gui.find(window, JList.class).setSelectedIndex(0));
		Gui.onEdt(() -> session[0].messageTell("fd1"));
		// Scales the stop sample to a pixel column, with the 1800 samples spanning the graph's
		// width. For a width of 900 this gives 625, and the 2-pixel tolerance allows for rounding.
		int expected = 1250 * Gui.graph(window).getWidth() / 1800;
		List<Integer> black = lines(window);
		assertEquals(1, black.size());
		assertTrue(black + " expected near " + expected, Math.abs(black.get(0) - expected) <= 2);

		// with only the discharging record selected a detector changes nothing
		Gui.onEdt(() -> Gui.find(window, JList.class).setSelectedIndex(1));
		// A snapshot taken before the message, so that any redraw would show up as a difference.
		int[] before = Gui.pixels(window);
		Gui.onEdt(() -> session[0].messageTell("fd2"));
		assertArrayEquals(before, Gui.pixels(window));
	}

	@Test
	public void noLineWhereTheDetectorNeverFires() throws Exception {
		List<String> lines = samples(RISING);
		lines.add(0, "B:01;01000;02000;00");
		Session[] session = new Session[1];
		JFrame window = open("rising.txt", lines, session);
		Gui.onEdt(() -> session[0].messageTell("fd1"));
		// The detector returns MAX_VALUE on this curve, so no column is drawn black.
		assertEquals(List.of(), lines(window));
	}
}
