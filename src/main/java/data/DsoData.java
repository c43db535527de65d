/*
 * Holds a list of single-value samples as BinDataEntry voltages. They come either from raw bytes
 * or from "I:4" lines, and pushToStream writes each back as an "I:4" line. There is no start or
 * end line.
 */
package data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DsoData extends UsefulData implements model.RecordedData {
	int chargingcurrent=-1;
	int charged=-1;
	public DsoData() {
		super();
		al = new ArrayList<DataEntry>();
	}
	public boolean add(byte[] arr) {
		for (int i=0;i<arr.length;i++){
			// Each byte widens as a signed value, so samples range from -128 to 127.
			al.add(new BinDataEntry(arr[i]));
		}
		return true;
	}
	public void pushToStream(OutputStream outs) throws IOException {
		for (int i=0;i<al.size();i++) {
			outs.write((al.get(i).getAsString()+"\r\n").getBytes());
		}
	}
	public String getDescription() {
		return "DSO Data";
	}
	@Override
	public String getAdvancedDescription() {
		return "DSO Data with "+al.size()+" data points";
	}
	public int getBeginningPercent() {
		return sPercent;
	}

	public int getStoppedPercent() {
		return tPercent;
	}
	/**
	 * Always returns true; lines without the "I:4" prefix are logged and dropped.
	 */
	public boolean add(String line) {
		if (line.startsWith("I:4")) {
			DataEntry de = new BinDataEntry(line);
			al.add(de);
		}
		else {
			//Protokollfehler oder so, ok!
			System.out.println("DsoData.add: Error: Invalid string");
		}
		return true;
	}
}
