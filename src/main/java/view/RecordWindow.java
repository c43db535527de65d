package view;

import control.GraphDrawer;

import data.DataEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;
import java.util.function.ToIntFunction;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import model.ReceiveMessage;

/**
 * The window of one recording: the list of its records and the graph of the selected ones.
 * Every action is sent to the receiver.
 */
public class RecordWindow {
	private JFrame frame = new JFrame();
	private JList<String> list = new JList<String>();
	private JLabel graph = new JLabel();
	private GraphDrawer drawer = new GraphDrawer();
	private ButtonGroup averaging = new ButtonGroup();
	private int shownPoints = 0;

	public RecordWindow(ReceiveMessage receiver) {
		Prime.closing(frame, receiver, "close");

		JMenu file = new JMenu("File");
		file.add(Prime.sending(new JMenuItem("Save"), receiver, "save"));
		file.add(Prime.sending(new JMenuItem("Save as"), receiver, "saveAs"));
		file.add(Prime.sending(new JMenuItem("Export"), receiver, "export"));
		file.add(Prime.sending(new JMenuItem("Statistics"), receiver, "stats"));
		file.addSeparator();
		file.add(Prime.sending(new JMenuItem("Close"), receiver, "close"));

		// Each "avRad" choice names how many samples make one point; "Auto average" fits the
		// points to the graph's width
		JMenu average = new JMenu("Average");
		for (String samples : new String[] { "1", "10", "100", "1000" }) {
			average.add(radio(new JRadioButtonMenuItem("Average " + samples), receiver, "avRad" + samples));
		}
		average.add(radio(new JRadioButtonMenuItem("Auto average", true), receiver, "autoaverage"));

		// Session maps fd1 to fd7 to the detectors in this order
		JMenu detect = new JMenu("Detect");
		String[] detectors = { "NegDeltaU", "NoDeltaDeltaU", "NegDeltaUNoNoise", "BadDetect", "BadDetect2",
				"NegDeltaUFinal", "NegDeltaUFinal2" };
		for (int i = 0; i < detectors.length; i++) {
			detect.add(Prime.sending(new JMenuItem(detectors[i]), receiver, "fd" + (i + 1)));
		}
		detect.addSeparator();
		detect.add(Prime.sending(new JMenuItem("Smooth"), receiver, "smooth1"));

		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(average);
		bar.add(detect);
		frame.setJMenuBar(bar);

		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				receiver.messageTell("newRecordSelections");
			}
		});
		graph.setPreferredSize(new Dimension(800, 400));
		graph.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				redraw();
			}
		});
		JScrollPane records = new JScrollPane(list);
		records.setPreferredSize(new Dimension(200, 400));
		frame.add(records, BorderLayout.WEST);
		frame.add(graph, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}

	private JRadioButtonMenuItem radio(JRadioButtonMenuItem item, ReceiveMessage receiver, String command) {
		averaging.add(item);
		return Prime.sending(item, receiver, command);
	}

	public void setFilename(String filename) {
		frame.setTitle(filename);
	}

	/**
	 * Shows the descriptions of the records; the selected places stay selected
	 */
	public void setRecordedData(Vector<String> descriptions) {
		int[] selected = list.getSelectedIndices();
		list.setListData(descriptions);
		list.setSelectedIndices(selected);
	}

	public boolean isSelectedRecord(int index) {
		return list.isSelectedIndex(index);
	}

	public void selectAll() {
		if (list.getModel().getSize() > 0) {
			list.setSelectionInterval(0, list.getModel().getSize() - 1);
		}
	}

	/**
	 * @return how many samples make one shown point, at least 1
	 */
	public int getUpdatedAvgFactor(int samples) {
		String choice = averaging.getSelection().getActionCommand();
		int factor;
		if (choice.startsWith("avRad")) {
			factor = Integer.parseInt(choice.substring("avRad".length()));
		} else {
			int width = Math.max(graph.getWidth(), 1);
			factor = (samples + width - 1) / width;
		}
		return Math.max(factor, 1);
	}

	/**
	 * Graphs voltage (red), current (green) and power (blue), each scaled to 0..1
	 */
	public void setDisplayData(Vector<DataEntry> data) {
		shownPoints = data.size();
		drawer.updateData(scaled(data, DataEntry::getVoltage), scaled(data, DataEntry::getCurrent),
				scaled(data, DataEntry::getPower));
		redraw();
	}

	private static Vector<Double> scaled(Vector<DataEntry> data, ToIntFunction<DataEntry> value) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (DataEntry entry : data) {
			min = Math.min(min, value.applyAsInt(entry));
			max = Math.max(max, value.applyAsInt(entry));
		}
		Vector<Double> values = new Vector<Double>();
		for (DataEntry entry : data) {
			values.add(max > min ? (double) (value.applyAsInt(entry) - min) / (max - min) : 0.0);
		}
		return values;
	}

	/**
	 * Puts the line at the shown point of stopSample; Integer.MAX_VALUE, a detector that never
	 * fired, shows no line
	 */
	public void setLine(int stopSample, int samplesSelected) {
		if (stopSample == Integer.MAX_VALUE) {
			drawer.setLine(-1);
		} else {
			drawer.setLine((int) ((long) stopSample * shownPoints / samplesSelected));
		}
	}

	/**
	 * Draws the graph again at the present size of the window
	 */
	public void redraw() {
		drawer.updateSize(Math.max(graph.getWidth(), 1), Math.max(graph.getHeight(), 1));
		graph.setIcon(drawer.getGraphic());
		graph.repaint();
	}

	public void destroy() {
		frame.dispose();
	}
}
