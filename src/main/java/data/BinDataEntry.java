package data;

import control.Tools;

/**
 * Holds an entry of data from the device
 * 
 */
public class BinDataEntry extends DataEntry {
	private int value;
	/**
	 * Constructor for the dataline of the protocol
	 * 
	 * @param line
	 *            the string in protocol form
	 */
	public BinDataEntry(String line) {
		// The placeholder line fills the base class; every getter used here is overridden.
		super("I:0;00000;0000");
		// Skips the four-character prefix, e.g. "I:4;00127" gives 127.
		value=Integer.valueOf(line.substring(4, 9));
	}
	public BinDataEntry(int v){
		super("I:0;00000;0000");
		value=v;
	}
	@Override
	public String getAsString() {
		// Writes the same "I:4;" prefix the String constructor skips, and a sign in front of a
		// negative value, e.g. -128 gives "I:4;-0128".
		return "I:4;"+(value<0 ? "-"+Tools.intToStr(-value, 4) : Tools.intToStr(value, 5));
	}
	@Override
	public int getCurrent(){
		return 0;
	}
	@Override
	public int getMode(){
		return 0;
	}
	@Override
	public int getVoltage(){
		return value;
	}
	@Override
	public int getPower(){
		return 0;
	}
}
