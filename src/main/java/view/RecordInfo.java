package view;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The statistics window of a recording, with its editable user comment
 */
public class RecordInfo {
	private JFrame frame = new JFrame();
	private JTextArea statistics = new JTextArea(20, 60);
	private JTextArea comment = new JTextArea(6, 60);
	private boolean modified = false;

	public RecordInfo() {
		statistics.setEditable(false);
		comment.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { modified = true; }
			public void removeUpdate(DocumentEvent e) { modified = true; }
			public void changedUpdate(DocumentEvent e) { modified = true; }
		});
		JPanel commentPanel = new JPanel(new BorderLayout());
		commentPanel.add(new JLabel("User comment:"), BorderLayout.NORTH);
		commentPanel.add(new JScrollPane(comment), BorderLayout.CENTER);
		frame.add(new JScrollPane(statistics), BorderLayout.CENTER);
		frame.add(commentPanel, BorderLayout.SOUTH);
		frame.pack();
	}

	public void setFilename(String filename) {
		frame.setTitle("Statistics: " + filename);
	}

	public void setStatisticText(String text) {
		statistics.setText(text.replace("\r", ""));
	}

	/**
	 * Sets the comment as read from the recording; this is no edit by the user
	 */
	public void setUserComment(String text) {
		comment.setText(text.replace("\r", ""));
		modified = false;
	}

	public String getUserComment() {
		return comment.getText();
	}

	/**
	 * @return true once the user has edited the comment since the last save
	 */
	public boolean isModified() {
		return modified;
	}

	public void markSaved() {
		modified = false;
	}

	public void show() {
		frame.setVisible(true);
	}

	public void setInvisible() {
		frame.setVisible(false);
	}
}
