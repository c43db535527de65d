package view;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the windows and modal dialogs as a user would, and writes recordings
 */
public class Gui {
	/** The example recording: date, a charging and a discharging record, a reset, a comment */
	public static final String[] RECORDING = { "D:2009-05-01;12:00:00", "B:01;01000;02000;00",
			"I:2;01300;1000", "I:2;01310;1000", "I:2;01320;1000", "I:2;01315;1000", "T:N;01;00;00010;100",
			"B:01;00500;02000;00", "I:3;01400;0500", "I:3;01390;0500", "T:D;00;00;00005;00",
			"E: W Charge", "C:first", "C:second" };

	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Starts the action on the event thread, hands the modal dialog it opens to answer, and waits
	 * until the action has ended
	 */
	public static void answer(Runnable action, Consumer<JDialog> answer) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			return null;
		});
		onEdt(() -> answer.accept(dialog));
		assertTrue("the action did not end", done.await(20, TimeUnit.SECONDS));
	}

	/** Picks the file in a file chooser */
	public static Consumer<JDialog> choose(File file) {
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	/** Answers a message or question with option and keeps its text in text[0] */
	public static Consumer<JDialog> reply(int option, String[] text) {
		return dialog -> {
			JOptionPane pane = find(dialog, JOptionPane.class);
			text[0] = String.valueOf(pane.getMessage());
			pane.setValue(option);
		};
	}

	/** The showing window of that title, once the event that showed it has ended */
	public static JFrame frame(String title) throws Exception {
		JFrame frame = waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) return (JFrame) f;
			}
			return null;
		});
		onEdt(() -> {});
		return frame;
	}

	/** The first component of the type in the container, depth first */
	public static <T> T find(Container container, Class<T> type) {
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The graph that the window shows */
	public static BufferedImage graph(JFrame window) {
		JLabel label = all(window, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get();
		return (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
	}

	/** A copy of the graph's pixels */
	public static int[] pixels(JFrame window) {
		BufferedImage image = graph(window);
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T found = what.get();
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("waited 10 s in vain");
	}

	/** Writes the lines as a recording, gzip-compressed for a .crf file */
	public static File write(File file, String... lines) throws IOException {
		try (OutputStream os = file.getName().endsWith(".crf") ? new GZIPOutputStream(new FileOutputStream(file))
				: new FileOutputStream(file)) {
			os.write((String.join("\r\n", lines) + "\r\n").getBytes());
		}
		return file;
	}

	/** The lines of a recording, uncompressed for a .crf file */
	public static List<String> read(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (file.getName().endsWith(".crf")) {
			bytes = new GZIPInputStream(new java.io.ByteArrayInputStream(bytes)).readAllBytes();
		}
		return List.of(new String(bytes).split("\r\n"));
	}
}
