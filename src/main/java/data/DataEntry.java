package data;

/**
 * Holds one sample line of the protocol, e.g. "I:2;01234;0427": mode, voltage in mV and
 * current in mA
 */
public class DataEntry {
	private String line;
	private int mode;
	private int voltage;
	private int current;

	/**
	 * Constructor for the dataline of the protocol
	 * 
	 * @param line
	 *            the string in protocol form
	 */
	public DataEntry(String line) {
		this.line = line;
		String[] fields = line.substring(2).split(";");
		mode = Integer.valueOf(fields[0]);
		voltage = Integer.valueOf(fields[1]);
		current = Integer.valueOf(fields[2]);
	}
	public String getAsString() {
		return line;
	}
	public int getMode() {
		return mode;
	}
	public int getVoltage() {
		return voltage;
	}
	public int getCurrent() {
		return current;
	}
	/**
	 * @return the power in mW (mV times mA)
	 */
	public int getPower() {
		return voltage * current / 1000;
	}
}
