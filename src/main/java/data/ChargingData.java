/*
 * Holds one charging recording. The constructor parses an optional "B:" start line into cell
 * count, current, capacity and start percent. add then appends "I:2" measurement lines and parses
 * the "T:" end line, and pushToStream writes the same three kinds of line back out. The start and
 * stopped percent are what the full-charge detectors use to spread samples over percent points.
 */
package data;

import control.Tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChargingData extends UsefulData implements model.RecordedData {
	/**
	 * Stays -1 until a valid start line is parsed, so pushToStream and getAdvancedDescription
	 * leave out the start block.
	 */
	int chargingcurrent=-1;
	/**
	 * mAh charged, taken from the end line; while it is -1 the end block is neither written nor
	 * described.
	 */
	int charged=-1;
	public ChargingData(String bufline) {
		super();
		al = new ArrayList<DataEntry>();
		// A null line gives an empty recording whose start fields stay unset.
		if (bufline==null) return;
		// Fields sit at fixed offsets: in "B:01;00427;04327;00" cells is 01, current 00427,
		// capacity 04327 and start percent 00. Non-numeric text throws NumberFormatException.
		if (bufline.length()==19) {
			//Example: B:01;00427;04327;00
			cells        = Integer.valueOf(bufline.substring(2,4));
			chargingcurrent = Integer.valueOf(bufline.substring(5,10));
			capacity     = Integer.valueOf(bufline.substring(11,16));
			sPercent    = Integer.valueOf(bufline.substring(17,19));
		}
		else {
			System.out.println("ChargingData.init: Error: Could not use '"+bufline+"', wrong length");
		}
	}
	public boolean add(String line) {
		// Only "I:2" lines are charge measurements; any other line that is not "T:" is logged and
		// add returns false.
		if (line.startsWith("I:2")) {
			DataEntry de = new DataEntry(line);
			al.add(de);
		}
		else if (line.startsWith("T:")) {
			//Examples:
			//T:N;00;00;04168;92 Charging ended regularly
			//T:D;31;19;20610;00 Charging ended by low-voltage-warnings
			//T:F;31;00;00000;00 Charging ended by fail
			int strlen=line.length();
			// An 18-character end line carries a two-digit percent, a 19-character one a
			// three-digit percent such as 100.
			if (strlen!=18 && strlen!=19) {
				System.out.println("ChargingData.add: Error: Could not use '"+line+"', wrong length");
				return false;
			}
			reason = line.charAt(2);
			// The line gives minutes before hours.
			minutes = Integer.valueOf(line.substring(4,6));
			hours = Integer.valueOf(line.substring(7,9));
			charged = Integer.valueOf(line.substring(10,15));
			// Reason 'P' replaces a two-digit percent with 100; a 19-character line always keeps
			// the percent it parsed.
			if (strlen==18){
				if (reason!='P') {
				tPercent = Integer.valueOf(line.substring(16,18));
				}else tPercent=100;//stopped by pause counts as 100%
			}else
				tPercent = Integer.valueOf(line.substring(16,19));
		}
		else {
			System.out.println("ChargingData.add: Error: Could not handle dataline '"+line+"'");
			return false;
		}
		return true;
	}
	public void pushToStream(OutputStream outs) throws IOException {
		// The start line is written only when every start field has been set to a non-negative
		// value.
		if (cells>=0 && chargingcurrent >=0 && capacity>=0 && sPercent>=0){
			String text = "B:"+Tools.intToStr(cells,2)+";";
			text = text + Tools.intToStr(chargingcurrent,5)+";";
			text = text + Tools.intToStr(capacity,5)+";";
			text = text + Tools.intToStr(sPercent,2)+"\r\n";
			outs.write(text.getBytes());
		}
		for (int i=0;i<al.size();i++) {
			outs.write((al.get(i).getAsString()+"\r\n").getBytes());
		}
		if (reason!=' ' && minutes>=0 && hours>=0 && charged >=0 && tPercent>=0){
			String text = "T:"+reason+";";
			text = text + Tools.intToStr(minutes,2)+";";
			text = text + Tools.intToStr(hours,2)+";";
			text = text + Tools.intToStr(charged,5)+";";
			// Width 3 for values above 99 gives the 19-character end line that add reads back.
			text = text + Tools.intToStr(tPercent,tPercent>99 ? 3 : 2)+"\r\n";
			outs.write(text.getBytes());
		}
	}
	public String getDescription() {
		return "Charged for "+getDuration();
	}
	@Override
	public String getAdvancedDescription() {
		String text = "Charged for "+getDuration()+" (time based on the amount of recorded measurements)\r\n";
		text = text   + "  Datapoints recorded: "+al.size()+"\r\n";
		if (cells>=0 && chargingcurrent >=0 && capacity>=0 && sPercent>=0){
			text = text+ "  Beginning charge:\r\n";
			text = text+ "    Cells: "+cells+", Current: "+chargingcurrent+"mA, ";
			text = text+ "Capacity: "+capacity+"mA/h, "+sPercent+"% full\r\n";
		}else
			text = text+ "    No Beginning data about the charging recorded\r\n";
		if (reason!=' ' && minutes>=0 && hours>=0 && charged >=0 && tPercent>=0){
			text = text+ "  Ending charge by: "+getReasonName()+"\r\n";
			text = text+ "    Time: "+hours+":"+Tools.intToStr(minutes,2)+"h, ";
			text = text+ "Charged: "+charged+"mA/h, ";
			text = text+ "Battery now is "+tPercent+"% full";
		}else
			text = text+ "    No Ending data about the charging recorded";
		return text;
	}
	public int getBeginningPercent() {
		return sPercent;
	}

	public int getStoppedPercent() {
		return tPercent;
	}
}
