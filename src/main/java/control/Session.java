package control;

import control.detector.BadDetect;
import control.detector.BadDetect2;
import control.detector.NegDeltaU;
import control.detector.NegDeltaUFinal;
import control.detector.NegDeltaUFinal2;
import control.detector.NegDeltaUNoNoise;
import control.detector.NoDeltaDeltaU;

import data.ChargingData;
import data.DataEntry;
import data.DischargingData;
import data.DsoData;
import data.OtherData;
import data.SessionNotifier;
import data.UsefulData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import model.FullDetect;
import model.ReceiveMessage;
import model.RecordedData;

import view.ChooseFile;
import view.RecordInfo;
import view.RecordWindow;
import view.ShowMessage;
import view.ShowProgressbar;
import view.ShowQuestion;

/**
 * One Session owns the parsed records of one recording, its record window and its info window, and
 * reacts to window messages through SessionNotifier.
 */
public class Session implements ReceiveMessage {

	// Internal data
	private ArrayList<RecordedData> superdata;
	private RecordWindow rw;
	private RecordInfo ri;
	private String filename = "New";
	private String dirname = "New";
	private String userComment;
	private boolean modified = false;

	/**
	 * If the file cannot be opened, this returns early with both windows created and the listener
	 * already registered.
	 */
	public Session(File file, boolean iscompressed) {
		// This constructor is called if there is a file with data that is to be opened
		// Make filename person readable
		filename = file.getName();
		dirname = file.getPath();
		
		// Create window for displaying information
		rw = new RecordWindow(this);
		ri = new RecordInfo();
		rw.setFilename(this.filename);
		ri.setFilename(this.filename);
		// Create space in memory to work with data
		superdata = new ArrayList<RecordedData>();
		
		SessionNotifier.getInstance().registerListener(this);
		
		// Open file and read data to datastructure
		FileInputStream srcreader;
		try {
			srcreader = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return; //Abort.
		}
		
		InputStream is;
		int guessSize=0;
		
		if (iscompressed){
			try {
				is = new GZIPInputStream(new BufferedInputStream(srcreader));
				// This size only scales the progress bar. For example, 1000 compressed bytes gives
				// a progress maximum of 19000.
				guessSize=srcreader.available()*19; //Guess how big the file is: The Compressed bytes is 1/19 of the whole
			} catch (IOException e) {
				e.printStackTrace();
				try {
					srcreader.close();
				} catch (IOException e1) {}
				return; //Abort.
			}
		}else{ //Uncompressed
			is = new BufferedInputStream(srcreader);
			try {
				// If available() fails, guessSize stays 0 and only the progress bar is affected.
				guessSize=is.available();
			} catch (IOException e) {}
		}
		
		
		// Read raw data from file and understand what it means / classify data
		if (understand(is, guessSize)){
			updateGFX();
			includeAll();
		}else{
			// Not able to understand the file
			new ShowMessage("Error: The the file " + file.toString() + " contains invalid data");
		}
		
		// Loading calls addArrayData, which marks the session modified, so the flag is reset after
		// reading.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Mark file as saved
		markSaved();
	}

	public Session() {
		// This constructor is called if the user creates a new recording while the program is running
		// Just create a File with the name unknown
		filename = "Unknown";
		dirname  = ConfigFile.getInstance().getSettings("OpenPath");
		if (dirname==null){dirname  = "";}
		
		// Create window for displaying information
		rw = new RecordWindow(this);
		ri = new RecordInfo();
		rw.setFilename(filename);
		ri.setFilename(filename);

		// Create space in memory to work with data
		superdata = new ArrayList<RecordedData>();
		SessionNotifier.getInstance().registerListener(this);
		
		// Create starttime
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
		String recStart = sdf.format(d);
		
		// Add the data to the session (Just enter the date in proper format)
		addArrayData("D:" + recStart);
		
		// Refresh the Window
		includeAll();
		updateGFX();
	}

	/**
	 * Reads line by line until available() reports 0. The first line that no record accepts aborts
	 * the whole load with false.
	 */
	private boolean understand(InputStream is, int guessSize) {
		ShowProgressbar progress=null;
		
		int readedbytes=0;
		
		
		try {
			progress = new ShowProgressbar("Reading data", guessSize);
			
			while (is.available() > 0) {
				String line = Tools.extractline(is);
				
				// Counts characters without the dropped newline, so the progress stays slightly
				// below the real byte count.
				readedbytes+=line.length();
				
				// Now the entire Line can be understood
				boolean success = addArrayData(line);
				if (!success) {
					// Data was NOT understood and cannot be added to any RecordData
					System.out
							.println("Session.understand: Error: Abort reading data");
					progress.close();
					return false;
				}
				progress.setProgress(readedbytes);
			}
			progress.close();
		} catch (IOException e) {
			if (progress!=null){
				progress.close();
			}
			System.out.println("Session.understand: Error: Reading failed");
			e.printStackTrace();
			return false;
		}
		
		System.out.println("Session.understand: All data read");
		return true;
	}

	// Write some infos to stdout
	public void printStats() {
		System.out.println("Session.printStats: RecordedData sets "
				+ superdata.size());
		for (int i = 0; i < superdata.size(); i++) {
			System.out.println("Session.printStats: "
					+ superdata.get(i).toString() + " contains "
					+ superdata.get(i).entries() + " entries");
		}

	}

	// This Method is called by all Graphical Objects to inform the Session that something has changed
	// Therefore this is the central hub of actions
	@Override
	public void messageTell(String command) {

		// Each check is independent, and an unknown command is ignored.
		if (command.equals("newRecordSelections")) {
			includeSelectedAll();
		}
		
		if (command.startsWith("avRad")){
			// Update the information how much points are averaged depending on screen size
			includeSelectedAll();
		}

		if (command.equals("autoaverage")) {
			// Find a good points we compress by averaging
			includeSelectedAll(); // I have no auto averaging yet
		}

		if (command.equals("save")) {
			// Save name is known
			saveRecord(false, false);
		}

		if (command.equals("saveAs")) {
			// Save name is not known. Ask user for filename
			saveRecord(false, true);
		}

		if (command.equals("export")) {
			// Exports the selected data
			saveRecord(true, true);
		}

		if (command.equals("close")) {
			userWantsClose();
		}

		if (command.equals("stats")) {
			ri.show();
		}

		if (command.startsWith("fd")){
			runDetector(command);
		}
		
		if (command.equals("smooth1")){
			smooth();
		}
		
	}

	/**
	 * If several ChargingData records are selected, the last one is used. entriesSel sums the
	 * entries of every selected record and scales the marker line.
	 */
	private void runDetector(String command) {
		int usefulindex=0;
		int entriesSel=0;
		ChargingData cd=null;
		for (int i = 0; i < superdata.size(); i++) {
			// The selection index counts only non-OtherData records, in the same order as
			// updateWindowRecordList. Skipping records differently would map selections to the
			// wrong record.
			if (!(superdata.get(i).getClass().equals(OtherData.class))) {
					if (rw.isSelectedRecord(usefulindex)) {
						entriesSel += superdata.get(i).entries();
						if (superdata.get(i).getClass().equals(ChargingData.class)){
							cd = (ChargingData) superdata.get(i);
						}
					}
				usefulindex++;
			}
		}
		if (cd==null){
			// Could not get Charge Data
			System.out.println("Session.runDetector: Error: No ChargingData selected");
			return;
		}
		FullDetect fd=null;
		
		if (command.equals("fd1")) { fd = new NegDeltaU(cd);	}
		if (command.equals("fd2")) { fd = new NoDeltaDeltaU(cd);}
		if (command.equals("fd3")) { fd = new NegDeltaUNoNoise(cd);}
		if (command.equals("fd4")) { fd = new BadDetect(cd);}
		if (command.equals("fd5")) { fd = new BadDetect2(cd);}
		if (command.equals("fd6")) { fd = new NegDeltaUFinal(cd);}
		if (command.equals("fd7")) { fd = new NegDeltaUFinal2(cd);}
		
		
		if (fd!=null) {
			// The stop time is a sample count, shown at 4 samples per second.
			System.out.println("Session.runDetector: Would stop after: "+Tools.getTimeFromSamples(fd.getStopTime()));
			rw.setLine(fd.getStopTime(),entriesSel);
			rw.redraw();
		}
	}

	/**
	 * Smooths every selected record with a window value of 5000, then rebuilds the display.
	 */
	public void smooth() {
		int usefulindex = 0;
		for (int i = 0; i < superdata.size(); i++) {
			if (!(superdata.get(i).getClass().equals(OtherData.class))) {
				if (rw.isSelectedRecord(usefulindex)) {
					((UsefulData)superdata.get(i)).smoothValues(5000);
				}
				usefulindex++;
			}
		}
		includeSelectedAll();
		rw.redraw();
	}

	
	public void updateWindowRecordList() {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < superdata.size(); i++) {
			if (!(superdata.get(i).getClass().equals(OtherData.class))) {
				v.add(superdata.get(i).getDescription());
			}
		}
		rw.setRecordedData(v);
	}

	private void includeAll() {
		rw.selectAll();
	}

	
	/**
	 * The first pass sums the selected sizes so the window can choose an averaging factor. The
	 * second pass appends the data using that factor, so the passes must stay in this order.
	 */
	private void includeSelectedAll() {
		// Include the CURRENTLY SELECTED Data from the Recorded data to the Window
		int usefulindex = 0;
		
		// Summarize how many samples in ALL
		int originDataSets = 0;
		for (int i = 0; i < superdata.size(); i++) {
			if (!(superdata.get(i).getClass().equals(OtherData.class))) {
				if (rw.isSelectedRecord(usefulindex)) {
					originDataSets += ((UsefulData)superdata.get(i)).size();
				}
				usefulindex++;
			}
		}
		
		Vector<DataEntry> all = new Vector<DataEntry>();
		
		int averagefactor = rw.getUpdatedAvgFactor(originDataSets); // Get how much we should average (it is neededANYWAY...)
		
		usefulindex=0;
		for (int i = 0; i < superdata.size(); i++) {
			if (!(superdata.get(i).getClass().equals(OtherData.class))) {
				if (rw.isSelectedRecord(usefulindex)) {
					UsefulData ud = (UsefulData) superdata.get(i);
					
					// Tell UsefulData to append its data to the DisplayData 
					ud.addToVector(all,averagefactor);	
				}
				usefulindex++;
			}
		}
		
		// Hand the collected data to the window
		rw.setDisplayData(all);
	}

	/**
	 * Save and save-as write gzip .crf files. Export writes the same lines uncompressed to a .txt
	 * file.
	 */
	private void saveRecord(boolean export, boolean newName) {
		boolean chname=false;
		File file;
		if (export) {
			String suggested = Tools.replaceFileEnding(filename,".txt");
			ChooseFile cf = new ChooseFile(".txt", 2, dirname,suggested);
			if (cf.getFile()==null) {return;}
			file = cf.getFile();
		} else {
			// After an open or a rename, dirname holds the full path of the file, so plain save
			// overwrites it. Names not ending in .crf, such as "Unknown", always go through the
			// chooser.
			if ((newName == false) && (filename.endsWith(".crf"))) {
				file = new File(dirname);
			} else {
				String suggested = Tools.replaceFileEnding(filename,".crf");
				ChooseFile cf = new ChooseFile(".crf", 2, dirname,suggested);
				if (cf.getFile()==null) {return;}
				// If the name with .crf appended already exists, the file picked in the chooser is
				// used instead.
				file = new File(Tools.addIfWithoutFileEnding(cf.getFilename(),".crf"));
				if (file.exists()) {
					file=cf.getFile();
				}
				chname=true;
			}
		}

		
		System.out.println("Session.saveRecord: Using filename: "+file);
		
		FileOutputStream srcwriter;
		try {
			srcwriter = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return; // Abort
		}
		
		OutputStream os;
		
		if (!export) { //Compressed
			try {
				os = new GZIPOutputStream(srcwriter);
			} catch (IOException e) {
				e.printStackTrace();
				return; // Abort
			}
		}else { // uncompressed
			os = new BufferedOutputStream(srcwriter);
		}

		// Add all data to the output stream
		for (int i = 0; i < superdata.size(); i++) {
			try {
				// We save even the OtherData (so that we don't loose BrownOuts etc.
				superdata.get(i).pushToStream(os);
			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("Session.saveRecord: Error: Could not save or export Recorded Data: '"
								+ superdata.get(i).getDescription()
								+ "'. Continiuing with the rest");
			}
		}

		// A pending "B:" line that no record has taken yet is written last so it is not lost.
		if (bufline != null) {
			try {
				os.write((bufline + Tools.newline).getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("Session.saveRecord: Error: Could not save or export Recorded Data: '"
								+ bufline
								+ "'. Continuing with the rest");
			}
		}
		
		// Every comment line gets its "C:" prefix back. CRs are removed first so "\r\n" counts as
		// one break: "a\r\nb" becomes "C:a\r\nC:b". A null comment ends in the
		// NullPointerException handler.
		try {
			String str = ri.getUserComment();
			str = str.replaceAll("\r", "");
			str ="C:"+str.replaceAll("\n", "\r\nC:") ;
			
			os.write(str
					.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			System.out
					.println("Session.saveRecord: Error: Could not save or export User Comment in Recorded Data. Continuing with the rest");
		} catch (NullPointerException e) {
			e.printStackTrace();
			System.out
					.println("Session.saveRecord: Error: Could not save or export User Comment (Nullpointer exception) in Recorded Data. Continuing with the rest");
		}

		try {
			os.close();
			// Only a real save clears the modified state, and export leaves it unchanged.
			if (!export){
			markSaved();
			ri.markSaved();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If we save with changed file name, we have to change it internal
		if (chname){
			filename = file.getName();
			dirname = file.getPath();
			rw.setFilename(filename);
			ri.setFilename(filename);
		}

	}

	public void updateGFX() {
		updateWindowRecordList();
		updateStatText();
	}

	// Used for element interpretation. Here is the ready buffer for data that
	// is not yet a full class
	private int mode = -1;
	/**
	 * mode starts at -1, so the first data line always differs from newmode and starts a new
	 * record.
	 */
	private int newmode = 0;
	private String bufline = null;
	private RecordedData de = null;
	private boolean newobject = false;

	/**
	 * Empty lines are ignored. "C:" lines go to the user comment. A "B:" line is held and handed
	 * to the next record created. "I:2", "I:3" and "I:4" select charging, discharging and DSO
	 * data. "T:" keeps the current mode, and anything else is mode 0 (OtherData). A change of mode
	 * starts a new record.
	 */
	public boolean addArrayData(String data) {

		// Add one line of data (String) to the Session
		String line = data.trim(); // Filter Whitespaces
		// Check if Content has Data
		if (line.length() > 0) {
			markModified();
			// Check if we reached new Object
			if (line.startsWith("C:")) // Comment
			{
				addUserCommentLine(line.substring(2, line.length()));
				return true; // Don't count mode information to UserComments
			}
			// Lines of two characters or fewer, such as "I:", are treated as mode 0.
			if (line.length() > 2) {
				if (line.startsWith("B:")) // New Object
				{
					// A "B:" line forces a new record even when the mode does not change.
					newobject = true;
					bufline = line;
					return true; // Don't cut off first two chars from B:
									// Information
				}
				// Search for numbers that indicate a recording session
				else if (line.startsWith("I:2")) {
					newmode = 2;
				} else if (line.startsWith("I:3")) {
					newmode = 3;
				} else if (line.startsWith("I:4")) {
					newmode = 4;
				} else if (line.startsWith("T:")) {
					// Keep the current mode
				}
				// Other lines are information (mode 0)

				else {
					newmode = 0;
				}
			} else {// 2 chars or shorter => Information
				newmode = 0;
			}

			if (mode != newmode) {
				newobject = true;
			}

			if (newobject) {
				// create new Object
				if (newmode == 2) {
					// DsoData does not receive the buffered "B:" line, but the other types do.
					de = new ChargingData(bufline);
				} else if (newmode == 3) {
					de = new DischargingData(bufline);
				} else if (newmode == 4) {
					de = new DsoData();
				} else {
					de = new OtherData(bufline);
				}
				superdata.add(de);
				newobject = false;
			}
			// The buffered line is used for at most one record.
			bufline = null;
			if (de == null) {
				System.out
						.println("Session.addDataLine: Error: No RecordedData type selected.");
				return false;
			} else {
				if (!de.add(line)) {
					System.out
							.println("Session.addDataLine: Error: Adding data to RecordData failed.");
					return false;
				}
			}
			mode = newmode;
		}
		return true;
	}

	/**
	 * A binary block always belongs to DSO mode, so switching from any other mode starts a new
	 * DsoData.
	 */
	public boolean addArrayData(byte[] data) {
		if (data.length>0){
			markModified();
			newmode=4;
			
			if (mode != newmode) {
				newobject = true;
			}

			if (newobject) {
				// create new Object
				if (newmode == 4) {
					de = new DsoData();
				}
				superdata.add(de);
				newobject = false;
			}
			if (de == null) {
				System.out
						.println("Session.addDataLine: Error: No RecordedData type selected.");
				return false;
			} else {
				if (de.getClass().equals(DsoData.class)){
					DsoData dso = (DsoData)de;
					if (!dso.add(data)) {
						System.out
								.println("Session.addDataLine: Error: Adding data to RecordData failed.");
						return false;
					}
				}else{
					System.out
						.println("Session.addDataLine: Error: Adding data to RecordData failed.");
				}
			}
			mode = newmode;
		}
	return true;
	}
	
	/**
	 * Comment lines are joined with "\r\n", and the info window is given the full text each time.
	 */
	private void addUserCommentLine(String str) {
		if (userComment == null) {
			userComment = str;
		} else {
			userComment = userComment + Tools.newline + str;
		}
		ri.setUserComment(userComment);
	}

	/**
	 * unclaimedData counts OtherData entries, minus each one shown here as a date or a reset. For
	 * example, 5 entries including a "D:" line leave 4.
	 */
	private void updateStatText() {
		String stats = "";
		int unclaimedData = 0;
		for (int i = 0; i < superdata.size(); i++) {
			// Check if special Information can be shown
			if (superdata.get(i).getClass().equals(OtherData.class)) {
				OtherData od = (OtherData) superdata.get(i);
				unclaimedData += od.entries();
				String temp = od.getByBeginning("D:");
				if (temp != null) {
					stats += "Record created on: " + temp + "\r\n" + "\r\n";
					unclaimedData--;
				}
				// A charger reset gets inserted into the stats
				temp = od.getByBeginning("E:");
				if (temp != null) {
					stats += "Charger reset by: "
							+ convertErrorToDescription(temp) + "\r\n" + "\r\n";
					unclaimedData--;
				}

			}

			if (superdata.get(i) instanceof UsefulData) {
				UsefulData ud = (UsefulData)superdata.get(i);
				stats += ud.
						getAdvancedDescription();
				stats += "\r\n" + "\r\n";
			}
		}
		stats += "Unidentified data lines in Record: " + unclaimedData;
		ri.setStatisticText(stats);
	}

	/**
	 * The text after "E:" starts with a space, the kind letter is at index 1 and the task starts
	 * at index 3. For example, " W abc" gives task "abc".
	 */
	private String convertErrorToDescription(String error) {
		if (error.startsWith(" B")) {
			return "Brown out detector (low voltage)";
		}

		String lasttask = "Unknown";

		if (error.length() >= 4) {
			lasttask = error.substring(3);
		}

		if (error.startsWith(" J")) {
			return "Illegal jump most likely caused by Task: " + lasttask;
		}

		if (error.startsWith(" W")) {
			return "Watchdog hit. Last running Task was: " + lasttask;
		}

		if (error.startsWith(" S")) {
			return "Stack corruption of task: " + lasttask
					+ " meaning the task running BEFORE this task was most likely responsible";
		}

		return "Unknown";
	}

	public void markModified() {
		modified=true;
	}
	
	private void markSaved() {
		modified=false;
	}
	
	public boolean isModified() {
		// Edits made in the info window, such as the user comment, also count as modifications.
		return (modified|ri.isModified());
	}
	
	/**
	 * The listener is removed before superdata and rw are nulled, so this session gets no further
	 * messages. Serial input is stopped only if this session is the active one.
	 */
	private void userWantsClose() {
		//Hide StatsWindow
		ri.setInvisible();
		// Ask user(confirm) what to do if rec is modified
		if (this.isModified()){
			ShowQuestion sq = new ShowQuestion("Record has been modified",
					"The last changes of the record\n\r"+ filename + "\n\rwere not saved. Save before closing?");
			if (sq.agreed()) {saveRecord(false, false);}
		}
		// Do What the user wants (close)
		SessionNotifier.getInstance().removeListener(this);
		//Clear datastructures to get memory free
		superdata = null;
		
		// Hang up window
		rw.destroy();
		rw = null;
		
		if (SerialToSession.getInstance().getActiveSession()==this){
			SerialToSession.getInstance().stop();
		}
		System.gc();
		
	}
}
