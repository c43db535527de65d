package control;

import data.SessionNotifier;

import java.awt.EventQueue;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import model.ReceiveMessage;

import view.ChooseFile;
import view.Prime;
import view.ShowMessage;

/**
 * main class of the DSO Control Program
 */

public class Main implements ReceiveMessage { 

	public static final boolean DEBUGMODE = false;
	public static final boolean DEVELMODE = false;

	private Prime primeview; //the main periphery (buttons, port dropdown menu) from view package
	private SerialIO sio; //Connects with the serial ports. Provides a thread that puts incoming data into a FIFO
	private String openPath; //remembers last opened path
	private boolean workingSerialLib=true; //lets the program know if it can continue to work without noticeable  serial port was not found
		
	/**
	 * Prints the license text, then builds the application on the Event Dispatch Thread.
	 */
	public static void main(String[] args) {
		//Print fancy GPL w/o Warranty message
		System.out.println(info);
		System.out.println();
		System.out.println("DEBUGMODE is: " + DEBUGMODE);
		System.out.println("DEVELMODE is: " + DEVELMODE);

		//final copy of main method's string args required for creating 
		//the GUI components on the Event Dispatch Thread (EDT) from a thread-safe context
		//the main method is not created from a thread-safe context hence the invokeLater
		final String[] argsf = args; 

		Runnable startUp = new Runnable() {
			public void run() {
				new Main(argsf);
			}
		};

		EventQueue.invokeLater(startUp); //tell EventQueue to call startUp
	}

	/**
	 * Constructor. Creates necessary objects on the Event Dispatch Thread (EDT)
	 * @param args command line arguments passed on from main method
	 */
	private Main(String[] args) {

		primeview = new Prime(this); //create the main periphery 
		primeview.createAndShowGUI(); //create the components of the periphery
		sio = SerialIO.getInstance(); //create the serial port handling object

		// A missing native library or jar shows up as a linkage error on first use. The program
		// keeps running without serial ports, and the port buttons are disabled.
		try {
			primeview.setAvailablePorts(sio.getAvailableSerialPorts()); //tell the periphery the available serial ports
		} catch (UnsatisfiedLinkError e) { //is the native serial library not working?
			workingSerialLib = false; //remember that e.g. there was no native serial library was installed (shared object file)
			primeview.disablePortButtons(); //disable the buttons for using the serial port
			//print out an error and installation instructions
			new ShowMessage("Error: I/O Library is not correctly installed. Continuing without support for a serial port. \n"
					+ "\rFor i386 Linux: Copy librxtxSerial.so to (JRE installation dir)/jre/lib/i386/\n"
					+ "\rFor other operating systems (Windows, Mac, Solaris) and architectures please see INSTALL file of RXTX lib."); 
		} catch (NoClassDefFoundError e) { //is the serial library not working?
			workingSerialLib = false; //remember that the serial library was not found (jar file)
			primeview.disablePortButtons(); //disable the buttons for using the serial port
			//print out an error and installation instructions
			new ShowMessage("Error: Missing classes (jar file) for the serial communication.\n"
					+ "\rContinuing without support for a serial port.");
		}

		openPath = ConfigFile.getInstance().getSettings("OpenPath"); //get last opened path from config file	

		if (args.length > 0) { //has the program been started with one or more arguments?
			// Only the first argument is examined. Arguments not ending in .crf are ignored
			// without a message.
			int files=1; //number of files to open
			for (int i=0;i<files;i++) { //loop over files
				if (args[i].endsWith(".crf")) { //is it a CRF file?
					File f = new File(args[i]); //create a File objecet
					if (f.isFile() && f.canRead()) { //is it a file and can we read from it?
						new Session(f,true); //create a session object from it
					} else { //could not read from file
						//print out an error
						new ShowMessage("Error: Could not open file: " + args[i]);
					}
				}
			}
		}

		// This uses java.util.Timer, not a Swing timer, so the task runs on the timer's own
		// thread. That thread is not a daemon.
		Timer timer = new Timer(); //create a timer
		//schedule the updateGUIandInternalsTask to have first execution in 500 ms
		//and repeat that periodically every 500 ms
		timer.schedule(updateGUIandInternalsTask,500,500); 
	} 

	/**
	 * Implement interface method
	 * Handle messages from view package or from session package
	 * @param message a String that tells what happened
	 */
	public void messageTell(String message) {
		// Messages are matched by exact string. Unknown messages are ignored.
		if (message.equals("recordimport")) { //user selected "Import data" from menu
			// The dialog is modal, so getFile is known when the constructor returns. Text imports
			// pass false to Session and .crf recordings pass true.
			ChooseFile cf = new ChooseFile(".txt",1,openPath,null); //open a modal file selector

			if (cf.getFile() != null) {
				new Session(cf.getFile(),false);
				openPath = cf.getDirectory();
				ConfigFile.getInstance().setSettings("OpenPath", openPath);	
			}
		} else if (message.equals("recordopen")) { //user selected "Open recording" from menu
			ChooseFile cf = new ChooseFile(".crf",1,openPath,null); //open a modal file selector

			if (cf.getFile() != null) {
				new Session(cf.getFile(),true);
				openPath = cf.getDirectory();
				ConfigFile.getInstance().setSettings("OpenPath", openPath);
			}
		} else if (message.equals("fillbuffer")) { //a button was pressed to measure incoming data
			// This only raises a flag. The serial thread sends the start command on its next loop.
			SerialThread.getInstance().sampleData();
		} else if (message.equals("portopenclose")) { //port opened or closed
			handlePortopenclose();
		} else if (message.equals("appexit")) { //program shall exit
			// State 1 means a port is open. The port is closed before the sessions are told to
			// exit.
			if (sio.getPortState() == 1) { //is a serial port open?
				sio.portClose(); //close the connection
			}
			SessionNotifier.getInstance().tellExit(); //tell exit to all open session
			System.exit(0); //end the program; the timer thread would keep it running
		}
	} 

	/**
	 * Are we connected to the JAR file with the serial communication library?
	 * @return serial comm lib is working
	 */
	public boolean isWorkingSerialLib() {
		return workingSerialLib;
	}

	/**
	 * Handles the port open close actions by the user
	 */
	private void handlePortopenclose() {
		if (sio.getPortState() == 0) { //no port was open before (e.g. "open" was clicked)
			sio.portOpen(primeview.getSelectedPort()); //tell SerialIO object to open port get from primeview
		} else if (sio.getPortState() == 1) { //port was open before (e.g. "close" was clicked)
			sio.portClose(); //tell SerialIO object to close port
		} 
		// The state is read again after acting, so the view shows the real outcome. For example, a
		// failed open leaves state 0 and the view shows the port as closed. Any other state leaves
		// the view unchanged.
		switch (sio.getPortState()) { //tell primeview what happened
		case 0: primeview.portClosed(); break; //port closed
		case 1: primeview.portOpened(); //port open
		}
	}

	/*
	 * Timer task for updating internals
	 */
	TimerTask updateGUIandInternalsTask= new TimerTask() { 
		@Override
		public void run() {
			// Hands the work from the timer thread to the Event Dispatch Thread, so that Session
			// and GUI updates happen there.
			EventQueue.invokeLater(doLookforSerial);
		}
	};
	
	/*
	 * Runnable class for doing something on seperate, GUI-safe thread
	 * here: Checking for incoming Serial connection data
	 */
	final Runnable doLookforSerial = new Runnable() {
		public void run() {
			primeview.updateChargerState(SerialThread.getInstance().getChargerstateDescription());
			SerialToSession.getInstance().lookIntoFIFO();
		}
	}; 
	
	/*
	 * Info text
	 */
	public final static String info=
	"DSO Control version 0.1 (c) 2009 by Alex Sample\r\n"+
	"\r\n"+
	"This program is free software; you can redistribute it and/or modify\r\n"+
	"it under the terms of the GNU General Public License as published by\r\n"+
	"the Free Software Foundation; either version 2 of the License, or\r\n"+
	"(at your option) any later version.\r\n"+
	"\r\n"+
	"This program is distributed in the hope that it will be useful,\r\n"+
	"but WITHOUT ANY WARRANTY; without even the implied warranty of\r\n"+
	"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\r\n"+
	"GNU General Public License for more details.\r\n"+
	"\r\n"+
	"You should have received a copy of the GNU General Public License\r\n"+
	"along with this program; if not, write to the Free Software\r\n"+
	"Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA";

}
