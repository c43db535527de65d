package data;

import control.Tools;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base of the records that hold samples: a list of entries and the header and trailer values
 * of the record, each -1 (reason ' ') until a line sets it
 */
public abstract class UsefulData implements model.RecordedData {
	protected ArrayList<DataEntry> al;
	protected int cells = -1;
	protected int capacity = -1;
	protected int sPercent = -1;
	protected int tPercent = -1;
	protected int minutes = -1;
	protected int hours = -1;
	protected char reason = ' ';

	public int size() {
		return al.size();
	}
	public int entries() {
		return al.size();
	}
	public DataEntry getEntry(int i) {
		return al.get(i);
	}
	public int getCellNumbers() {
		return cells;
	}
	/**
	 * @return the recorded time, from the number of samples
	 */
	public String getDuration() {
		return Tools.getTimeFromSamples(al.size());
	}
	public String getReasonName() {
		switch (reason) {
		case 'N': return "Regular end";
		case 'D': return "Low-voltage warnings";
		case 'F': return "Fail";
		case 'P': return "Pause";
		default: return "Unknown reason '" + reason + "'";
		}
	}
	public abstract String getAdvancedDescription();

	/**
	 * Appends one entry for each averagefactor consecutive samples, holding their mean
	 */
	public void addToVector(Vector<DataEntry> v, int averagefactor) {
		for (int i = 0; i < al.size(); i += averagefactor) {
			int end = Math.min(i + averagefactor, al.size());
			long volt = 0;
			long curr = 0;
			for (int j = i; j < end; j++) {
				volt += al.get(j).getVoltage();
				curr += al.get(j).getCurrent();
			}
			v.add(newEntry(al.get(i), (int) (volt / (end - i)), (int) (curr / (end - i))));
		}
	}

	/**
	 * Replaces each sample's voltage and current by the mean over the window of samples around it
	 */
	public void smoothValues(int window) {
		ArrayList<DataEntry> smoothed = new ArrayList<DataEntry>();
		long volt = 0;
		long curr = 0;
		int from = 0; // the window holds the samples from..to-1
		int to = 0;
		for (int i = 0; i < al.size(); i++) {
			for (; to < al.size() && to <= i + window / 2; to++) {
				volt += al.get(to).getVoltage();
				curr += al.get(to).getCurrent();
			}
			for (; from < i - window / 2; from++) {
				volt -= al.get(from).getVoltage();
				curr -= al.get(from).getCurrent();
			}
			smoothed.add(newEntry(al.get(i), (int) (volt / (to - from)), (int) (curr / (to - from))));
		}
		al = smoothed;
	}

	/**
	 * A new entry of the same type and mode as like, with other values
	 */
	private DataEntry newEntry(DataEntry like, int voltage, int current) {
		if (like instanceof BinDataEntry) {
			return new BinDataEntry(voltage);
		}
		return new DataEntry("I:" + like.getMode() + ";" + Tools.intToStr(voltage, 5) + ";"
				+ Tools.intToStr(current, 4));
	}
}
