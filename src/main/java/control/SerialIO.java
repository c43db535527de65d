package control;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.util.Enumeration;
import java.util.Vector;

import view.ShowMessage;

/**
 * Owns the serial port and hands the opened port to the SerialThread
 */
public class SerialIO {
	private static SerialIO sio; //singleton object

	private SerialPort port;
	private int portState = 0; //0 closed, 1 open

	public static SerialIO getInstance() {
		if (sio == null) {
			sio = new SerialIO();
		}
		return sio;
	}

	private SerialIO() {
	}

	/**
	 * @return the names of the serial ports that RXTX knows
	 */
	public Vector<String> getAvailableSerialPorts() {
		Vector<String> names = new Vector<String>();
		Enumeration<?> ids = CommPortIdentifier.getPortIdentifiers();
		while (ids.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				names.add(id.getName());
			}
		}
		return names;
	}

	/**
	 * Opens the port with 115200 baud, 8 data bits, 1 stop bit, no parity, and starts reading it
	 */
	public void portOpen(String name) {
		try {
			port = (SerialPort) CommPortIdentifier.getPortIdentifier(name).open("DSO Control", 2000);
			port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (NoSuchPortException | PortInUseException | UnsupportedCommOperationException e) {
			if (port != null) {
				port.close();
				port = null;
			}
			new ShowMessage("Error: Could not open serial port " + name + ": " + e);
			return;
		}
		SerialThread.getInstance().start(port);
		portState = 1;
	}

	public void portClose() {
		SerialThread.getInstance().stop();
		port.close();
		port = null;
		portState = 0;
	}

	/**
	 * @return 0 closed, 1 open
	 */
	public int getPortState() {
		return portState;
	}
}
