/*
 * Starts the whole program once for the class. It clears the settings file, links a socat
 * pseudo-terminal pair to the port name from gnu.io.rxtx.SerialPorts, writes a recording and
 * passes it to Main.main as the argument. The tests then drive the main window through its buttons
 * and menu and check the windows, files and settings that result. NAME_ASCENDING puts the capture
 * test before the port test that destroys socat.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import view.Gui;

/**
 * The program as started from the command line, with socat's pseudo-terminal as its port; the
 * tests run by name, so that the capture has the port before the last test stops socat
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * RXTX reads this property for extra port names, so the program lists the link socat creates
	 * under this name; the other end of the pair gets the suffix "-device".
	 */
	static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts");
	static Process socat;
	static JFrame main;

	@BeforeClass
	public static void start() throws Exception {
		// mkdirs lets ConfigFile write its file there later, and deleting the old file starts
		// every run with no settings.
		new File(System.getProperty("user.home")).mkdirs();
		Files.deleteIfExists(new File(System.getProperty("user.home"), ".dsocontrol.properties").toPath());
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT + "-device", "pty,raw,echo=0,link=" + PORT)
				.inheritIO().start();
		// socat makes its links asynchronously; this waits at most 100 times 50 ms, 5 seconds, and
		// goes on even if the link never appears.
		for (int i = 0; i < 100 && !new File(PORT).exists(); i++) Thread.sleep(50);
		File recording = Gui.write(tmp.newFile("argument.crf"), Gui.RECORDING);
		Main.main(new String[] { recording.getPath() });
		main = Gui.frame("DSO Control");
	}

	@AfterClass
	public static void stop() {
		socat.destroy();
	}

	@Test
	public void startListsThePortsAndOpensTheArgument() throws Exception {
		JComboBox<?> ports = Gui.find(main, JComboBox.class);
		// The port from the property must be the selected entry once the program has started.
		assertEquals(PORT, ports.getSelectedItem());
		Gui.frame("argument.crf");
	}

	@Test
	public void openRecordingRemembersItsFolder() throws Exception {
		File recording = Gui.write(tmp.newFolder("recordings").toPath().resolve("other.crf").toFile(), Gui.RECORDING);
		// The item is picked by its place in the File menu, so the text check catches a reordered
		// menu.
		JMenuItem open = main.getJMenuBar().getMenu(0).getItem(1);
		assertEquals("Open recording", open.getText());
		Gui.answer(open::doClick, Gui.choose(recording));
		Gui.frame("other.crf");
		Properties settings = new Properties();
		try (InputStream is = new FileInputStream(new File(System.getProperty("user.home"), ".dsocontrol.properties"))) {
			settings.load(is);
		}
		// The settings are read back from disk: opening must store the chosen file's folder under
		// OpenPath.
		assertEquals(recording.getParent(), settings.getProperty("OpenPath"));
	}

	static JButton button(String text) {
		// Finds a button by its present text; get throws NoSuchElementException when no button has
		// it, e.g. "Open port" while the port is open.
		return Gui.all(main, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	/** Fill buffer with the device stand-in on the port: a window with every value of its signal */
	@Test
	public void captureShowsEveryValueOfTheDeviceAndSavesIt() throws Exception {
		List<Integer> signal = new ArrayList<Integer>();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 300; i++) {
			// Each value i*37 mod 256 minus 128 lies in -128..127, e.g. i=4 gives 148-128=20; 37
			// and 256 share no factor, so the first 256 values all differ.
			signal.add((i * 37) % 256 - 128);
			lines.add(String.valueOf(signal.get(i)));
		}
		File signalFile = Files.write(tmp.newFile("signal.txt").toPath(), lines).toFile();
		// A separate Java process runs the given source file on the other end of the pty pair and
		// is handed the signal file.
		Process device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DeviceStandIn.java",
				PORT + "-device", signalFile.getPath()).inheritIO().start();
		try {
			JButton port = button("Open port");
			Gui.onEdt(port::doClick);
			Gui.onEdt(button("Fill buffer")::doClick);
			Thread.sleep(10000); // the program's own wait before it asks for the blocks
			JFrame capture = Gui.frame("Unknown");
			// The capture opens a recording window titled "Unknown" whose first record is "DSO
			// Data".
			assertEquals("DSO Data", Gui.find(capture, JList.class).getModel().getElementAt(0));
			Gui.onEdt(capture.getJMenuBar().getMenu(0).getItem(3)::doClick); // Statistics
			JTextArea stats = Gui.find(Gui.frame("Statistics: Unknown"), JTextArea.class);
			// The statistics may fill in after the window appears, so this polls for up to 5
			// seconds; the loop itself never fails.
			for (int i = 0; i < 100 && !stats.getText().contains("DSO Data with 300 data points"); i++) Thread.sleep(50);

			File saved = new File(tmp.getRoot(), "capture.crf");
			Gui.answer(capture.getJMenuBar().getMenu(0).getItem(1)::doClick, Gui.choose(saved)); // Save as
			List<Integer> values = new ArrayList<Integer>();
			for (String line : Gui.read(saved)) {
				// Only lines beginning "I:4;" carry captured values, and they must come back in
				// the signal's order.
				if (line.startsWith("I:4;")) values.add(Integer.parseInt(line.substring(4)));
			}
			assertEquals(signal, values);
			// Closing the port again leaves it closed for the tests that follow.
			Gui.onEdt(port::doClick);
			assertEquals("Open port", port.getText());
		} finally {
			// In finally, the device process is stopped even when an assertion fails.
			device.destroy();
		}
	}

	@Test
	public void portButtonOpensAndClosesThePortAndTellsWhyItCannot() throws Exception {
		JButton port = button("Open port");
		Gui.onEdt(port::doClick);
		assertEquals("Close port", port.getText());
		Gui.onEdt(port::doClick);
		assertEquals("Open port", port.getText());

		// With socat gone the link leads to no port, so opening must fail with SerialIO's message
		// while the button keeps "Open port".
		socat.destroy();
		socat.waitFor();
		// The one-element array carries the dialog's message out to the assertion.
		String[] message = new String[1];
		Gui.answer(port::doClick, Gui.reply(JOptionPane.OK_OPTION, message));
		assertTrue(message[0], message[0].startsWith("Error: Could not open serial port " + PORT));
		assertEquals("Open port", port.getText());
	}
}
