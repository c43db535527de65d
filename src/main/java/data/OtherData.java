package data;

import control.Tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Keeps the lines that belong to no record (record date, charger resets, unknown lines)
 * unchanged, together with the held "B:" line it was handed
 */
public class OtherData implements model.RecordedData {
	private String bufline;
	private ArrayList<String> lines = new ArrayList<String>();

	public OtherData(String bufline) {
		this.bufline = bufline;
	}
	public boolean add(String line) {
		lines.add(line);
		return true;
	}
	/**
	 * @return the rest of the first line starting with prefix, or null
	 */
	public String getByBeginning(String prefix) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(prefix)) {
				return lines.get(i).substring(prefix.length());
			}
		}
		return null;
	}
	public void pushToStream(OutputStream outs) throws IOException {
		if (bufline != null) {
			outs.write((bufline + Tools.newline).getBytes());
		}
		for (int i = 0; i < lines.size(); i++) {
			outs.write((lines.get(i) + Tools.newline).getBytes());
		}
	}
	public int entries() {
		return lines.size();
	}
	public String getDescription() {
		return "Other data (" + lines.size() + " lines)";
	}
}
