/*
 * Builds the main window and turns each of its menu items, both of its buttons and its close
 * button into a string command passed to the one ReceiveMessage given at construction.
 * createAndShowGUI must run before the window is seen. The other public methods then change the
 * port list, the port button's text, the enabled controls and the charger-state label.
 * RecordWindow also uses the static helpers sending and closing to wire its own menus.
 */
package view;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import model.ReceiveMessage;

/**
 * The main window: menu, serial port choice and buttons; every action is sent to the receiver
 */
public class Prime {
	private ReceiveMessage receiver;
	private JFrame frame = new JFrame("DSO Control");
	private JComboBox<String> ports = new JComboBox<String>();
	private JButton portButton = new JButton("Open port");
	private JButton fillButton = new JButton("Fill buffer");
	private JLabel chargerState = new JLabel();

	public Prime(ReceiveMessage receiver) {
		this.receiver = receiver;
	}

	public void createAndShowGUI() {
		// Closing the window does not end the program by itself: it sends "appexit", the same
		// command as the Exit item, and the receiver decides.
		closing(frame, receiver, "appexit");
		JMenu menu = new JMenu("File");
		menu.add(sending(new JMenuItem("Import data"), receiver, "recordimport"));
		menu.add(sending(new JMenuItem("Open recording"), receiver, "recordopen"));
		menu.addSeparator();
		menu.add(sending(new JMenuItem("Exit"), receiver, "appexit"));
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		frame.setJMenuBar(bar);

		sending(portButton, receiver, "portopenclose");
		sending(fillButton, receiver, "fillbuffer");
		// Sets the label's first text before pack, so the window is sized with it.
		updateChargerState("unknown");

		frame.setLayout(new FlowLayout());
		frame.add(new JLabel("Serial port:"));
		frame.add(ports);
		frame.add(portButton);
		frame.add(fillButton);
		frame.add(chargerState);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Makes the button or menu item send command to the receiver when it is used
	 */
	static <T extends AbstractButton> T sending(T button, ReceiveMessage receiver, String command) {
		// RecordWindow.getUpdatedAvgFactor reads this back from the selected radio item's button
		// model, so it must equal the command that is sent.
		button.setActionCommand(command);
		button.addActionListener(e -> receiver.messageTell(command));
		return button;
	}

	/**
	 * Makes the window's close button send command to the receiver instead of closing it
	 */
	static void closing(JFrame frame, ReceiveMessage receiver, String command) {
		// Without DO_NOTHING_ON_CLOSE a JFrame hides itself on close, before the receiver could
		// ask the user or refuse.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				receiver.messageTell(command);
			}
		});
	}

	public void setAvailablePorts(Vector<String> names) {
		// Clearing first keeps names from an earlier call out of the list; on an empty combo box,
		// addItem selects the first name added.
		ports.removeAllItems();
		for (String name : names) {
			ports.addItem(name);
		}
		frame.pack(); //make room for the names
	}

	/**
	 * Returns null when no port names are listed.
	 */
	public String getSelectedPort() {
		return (String) ports.getSelectedItem();
	}

	public void portOpened() {
		portButton.setText("Close port");
	}

	public void portClosed() {
		portButton.setText("Open port");
	}

	/**
	 * Nothing in this class enables these controls again.
	 */
	public void disablePortButtons() {
		ports.setEnabled(false);
		portButton.setEnabled(false);
		fillButton.setEnabled(false);
	}

	public void updateChargerState(String state) {
		chargerState.setText("Charger state: " + state);
	}
}
