/*
 * Opens recordings through Session on the Swing event thread and checks records, statistics,
 * comments, saving, closing and graphing by reading the windows and the written files. Each test
 * writes Gui.RECORDING or its own lines into a new temporary folder. The last test uses reflection
 * to set private fields of SerialToSession and SerialThread, and checks that capture data past the
 * thirtieth window opens no session.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.Gui;

public class SessionTest {
	/**
	 * A new temporary folder for each test keeps one test's files away from the others.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Session creates Swing windows, so it is built on the event thread, and the array carries it
	 * out of the lambda; the second argument is true only for names ending ".crf".
	 */
	private Session open(File file) throws Exception {
		Session[] session = new Session[1];
		Gui.onEdt(() -> session[0] = new Session(file, file.getName().endsWith(".crf")));
		return session[0];
	}

	/** Shows the statistics window and returns its statistics and comment areas */
	private List<JTextArea> stats(Session session, String filename) throws Exception {
		Gui.onEdt(() -> session.messageTell("stats"));
		// The tests take the first area as the statistics text and the second as the user comment.
		return Gui.all(Gui.frame("Statistics: " + filename), JTextArea.class);
	}

	@Test
	public void importShowsRecordsStatisticsAndComment() throws Exception {
		Session session = open(Gui.write(tmp.newFile("import.txt"), Gui.RECORDING));
		JList<?> list = Gui.find(Gui.frame("import.txt"), JList.class);
		assertEquals("Charged for 0:00:01", list.getModel().getElementAt(0));
		assertEquals("Discharged for 0:00:00", list.getModel().getElementAt(1));
		// Both records start selected, so the graph first shows them together.
		assertEquals(2, list.getSelectedIndices().length);

		List<JTextArea> areas = stats(session, "import.txt");
		String text = areas.get(0).getText();
		assertTrue(text, text.contains("Record created on: 2009-05-01;12:00:00"));
		assertTrue(text, text.contains("Ending charge by: Regular end"));
		assertTrue(text, text.contains("Battery now is 100% full"));
		assertTrue(text, text.contains("Ending discharge by: Low-voltage warnings"));
		assertTrue(text, text.contains("Charger reset by: Watchdog hit. Last running Task was: Charge"));
		// The statistics end with the count of lines that no record claimed, here 0.
		assertTrue(text, text.endsWith("Unidentified data lines in Record: 0"));
		// The comment lines come back joined by "\n" alone, since RecordInfo strips every "\r".
		assertEquals("first\nsecond", areas.get(1).getText());
	}

	@Test
	public void saveKeepsEditedCommentAndRecords() throws Exception {
		File crf = Gui.write(tmp.newFile("rec.crf"), Gui.RECORDING);
		Session session = open(crf);
		JTextArea comment = stats(session, "rec.crf").get(1);
		Gui.onEdt(() -> comment.setText("edited"));
		Gui.onEdt(() -> session.messageTell("save"));

		List<String> expected = new ArrayList<String>(Arrays.asList(Gui.RECORDING).subList(0, 12));
		expected.add("C:edited");
		assertEquals(expected, Gui.read(crf));
		// Saving must also clear the session's modified state.
		assertFalse(session.isModified());
	}

	@Test
	public void saveAsRenamesAndExportWritesTheSameLines() throws Exception {
		Session session = open(Gui.write(tmp.newFile("first.crf"), Gui.RECORDING));
		File renamed = new File(tmp.getRoot(), "renamed.crf");
		// The chosen name has no ending; the written file and the window title both carry ".crf".
		Gui.answer(() -> session.messageTell("saveAs"), Gui.choose(new File(tmp.getRoot(), "renamed")));
		assertEquals(Arrays.asList(Gui.RECORDING), Gui.read(renamed));
		Gui.frame("renamed.crf");

		File exported = new File(tmp.getRoot(), "out.txt");
		Gui.answer(() -> session.messageTell("export"), Gui.choose(exported));
		// Export must write exactly the lines of the saved recording.
		assertEquals(Gui.read(renamed), Gui.read(exported));
	}

	@Test
	public void closeAsksToSaveAModifiedRecording() throws Exception {
		Session session = open(Gui.write(tmp.newFile("close.crf"), Gui.RECORDING));
		JFrame window = Gui.frame("close.crf");
		JTextArea comment = stats(session, "close.crf").get(1);
		Gui.onEdt(() -> comment.append(" more"));
		String[] question = new String[1];
		// Answering No to the question discards the edit and still closes the window.
		Gui.answer(() -> session.messageTell("close"), Gui.reply(JOptionPane.NO_OPTION, question));
		assertTrue(question[0], question[0].contains("were not saved"));
		assertFalse(window.isDisplayable());
	}

	@Test
	public void trailerOfWrongLengthIsInvalidData() throws Exception {
		// The trailer line has a field of the wrong length, so the constructor must report invalid
		// data.
		File bad = Gui.write(tmp.newFile("bad.crf"), "B:01;01000;02000;00", "I:2;01300;1000", "T:N;01;00;00010;1000");
		String[] message = new String[1];
		Gui.answer(() -> new Session(bad, true), Gui.reply(JOptionPane.OK_OPTION, message));
		assertTrue(message[0], message[0].contains("contains invalid data"));
	}

	@Test
	public void graphFollowsSelectionAndAveraging() throws Exception {
		open(Gui.write(tmp.newFile("graph.crf"), Gui.RECORDING));
		JFrame window = Gui.frame("graph.crf");
		// Each change must alter the window's pixels: first showing only the discharge record,
		// then averaging 1000 samples into each point.
		int[] both = Gui.pixels(window);
		Gui.onEdt(() -> Gui.find(window, JList.class).setSelectedIndex(1));
		int[] discharging = Gui.pixels(window);
		assertFalse(Arrays.equals(both, discharging));
		// Item 3 of the Average menu is "Average 1000", in the order RecordWindow builds it.
		Gui.onEdt(() -> window.getJMenuBar().getMenu(1).getItem(3).doClick()); // Average 1000
		assertFalse(Arrays.equals(discharging, Gui.pixels(window)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void captureDataPastTheThirtiethWindowIsDropped() throws Exception {
		SerialToSession sts = SerialToSession.getInstance();
		// Reflection sets the private count without opening thirty real windows.
		Field created = SerialToSession.class.getDeclaredField("wouldCreateSession");
		created.setAccessible(true);
		created.setInt(sts, 30); // thirty capture windows were opened and closed
		// A sample line goes straight into SerialThread's private fifo, so lookIntoFIFO finds data
		// with no port open.
		Field fifo = SerialThread.class.getDeclaredField("fifo");
		fifo.setAccessible(true);
		((Vector<byte[]>) fifo.get(SerialThread.getInstance())).add("I:4;00001".getBytes());
		Gui.onEdt(sts::lookIntoFIFO);
		// Data past the limit is dropped, so no active session may result.
		assertNull(sts.getActiveSession());
	}
}
