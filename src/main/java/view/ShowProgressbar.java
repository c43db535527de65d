/*
 * Opens a centred window on construction whose progress bar runs from 0 to max and paints its
 * percentage; callers move it with setProgress and remove it with close.
 */
package view;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A small non-modal window with a progress bar
 */
public class ShowProgressbar {
	private JFrame frame;
	private JProgressBar bar;

	public ShowProgressbar(String title, int max) {
		frame = new JFrame(title);
		bar = new JProgressBar(0, max);
		bar.setStringPainted(true);
		frame.add(bar);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	public void setProgress(int progress) {
		bar.setValue(progress);
	}

	public void close() {
		frame.dispose();
	}
}
