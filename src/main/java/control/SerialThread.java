package control;

import gnu.io.CommPort;

import java.io.IOException;
import java.util.Vector;

/**
 * SerialThread reads from the serial port and
 * fills a FIFO buffer with incoming data.
 * 
 */
public class SerialThread implements Runnable {
	
	private static SerialThread st; //singleton object
	
	private final int SAMPLEDURATION = 10000; //10 sec
	private final int POLL_FREQ_MS = 1;	//poll every 1 ms

	private volatile Vector<byte[]> fifo; //first in, first out buffer storing incoming bytes
	private volatile boolean shouldRun=true; //thread live indicator
	private volatile boolean iamRunning=false; //thread live indicator
	private Thread sthr;
	private volatile CommPort commport; //the opened comm port

	private volatile boolean startSample;
	private volatile int currentSample;
	private final int maxSample = 131072;
	
	/**
	 * Access the singleton Object from anywhere
	 * @return the singleton object
	 */
	public static SerialThread getInstance(){
		if (st == null) { //there was no instance here yet
			st = new SerialThread();
		}
		return st;
	}
	
	private SerialThread() {
		fifo = new Vector<byte[]>(); //create new fifo storing contained objects as byte arrays
	}
		
	/**
	 * The thread reads incoming data from the already opened
	 * serial port and puts it to the fifo
	 */
	public void run() {
		// Set first so that the busy wait in start() can return.
		iamRunning = true;
		
		while (shouldRun) { //loop while the thread is flagged as running
			try {
				int avar = commport.getInputStream().available(); //get the available number of bytes
				if (avar > 0) { //data is available
					byte[] arr = new byte[avar]; //create a sufficient object to contain them
					commport.getInputStream().read(arr,0,avar); //read from the underlying port to the array at offset 0

					// Each read chunk becomes one FIFO entry, whatever its size. currentSample
					// counts chunks, not bytes.
					putToFifo(arr);
					System.out.print("\rSerialThread: Got data byte " + currentSample);
					currentSample++;
					//needs to send command again
					if (currentSample < maxSample && !startSample )
					{
						byte[] command = new byte[1];
						if (currentSample % 2 == 0) command[0]='a';
						else command[0]='s';
						commport.getOutputStream().write(command);
					}				
				}
				
				// After 'd' the thread sleeps for the whole sample duration without reading. Data
				// arriving meanwhile waits in the port input and is read after 'a' is sent.
				if (startSample) //sampling shall start
				{
					startSample = false;
					currentSample = 0;
					byte[] command = new byte[1];
					command[0] = 'd';
					System.out.println("SerialThread.run: Starting sampling");
					commport.getOutputStream().write(command); //send command to start

					try {
						Thread.sleep(SAMPLEDURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					command[0] = 'a';
					commport.getOutputStream().write(command); //send command to stop
				}
				
			} catch (IOException e) {
				// Read and write errors are only logged, and the loop keeps polling.
				System.out.println("Serial.Thread.run: Error: "+e.getMessage());
			} 
			try {
				Thread.sleep(POLL_FREQ_MS); //let the loop run every POLL_FREQ_MS milliseconds
			} catch (InterruptedException e) {  } 
		}
		iamRunning = false;
	}
	
	/**
	 * Start the thread
	 * @param cp object representing the connection. Has to be opened outside of this thread.
	 */
	public void start(CommPort cp) {
		// commport must be set before the thread starts, because run() uses it immediately.
		commport = cp;
		shouldRun = true;
		sthr = new Thread(this);
		sthr.start();
		while (!iamRunning) { //wait for the thread to start up completely
			try {Thread.sleep(1);} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Stops the thread
	 */
	public void stop() {
		// Returns only after run() has exited. This can take up to SAMPLEDURATION if a sampling
		// sleep is in progress.
		shouldRun = false;
		while (iamRunning) { //wait for the thread to stop completely
			try {Thread.sleep(1);} catch (InterruptedException e) {}
		}
	}

	/**
	 * Gets a description of the current state of the charger
	 * @return always "unknown"
	 */
	public String getChargerstateDescription() {
		return "unknown";
	}

	public int getChargerstate() {
		return 0;
	}

	/**
	 * Get the size of the FIFO
	 * @return the current size of the FIFO
	 */
	synchronized public int getFifoSize() {
		return fifo.size();
	}

	/**
	 * Puts a byte array to the FIFO
	 * @param arr byte array to put to the FIFO
	 */
	synchronized private void putToFifo(byte[] arr) {
		fifo.add(arr);
	}

	/**
	 * Get byte array from the FIFO
	 * @return the oldest byte array, or null if the FIFO is empty
	 */
	synchronized public byte[] getFromFifo() {
		if (fifo.size() > 0) {
			byte[] arr = fifo.get(0); //get contents at position 0
			fifo.remove(0); //remove contents from the head of the fifo
			return arr;
		} else {
			System.out.println("SerialThread.getFromFifo: Warning: Tried to read from FIFO, but FIFO is empty");
			return null;
		}
	}

	public void sampleData() {
		startSample = true;
	}
}
