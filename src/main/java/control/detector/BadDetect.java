package control.detector;

import data.ChargingData;

import model.FullDetect;

/**
 * Naive detector: stops at the first sample lower than the one before it
 */
public class BadDetect implements FullDetect {
	int finsam = Integer.MAX_VALUE;

	public BadDetect(ChargingData cd) {
		for (int i = 1; i < cd.size(); i++) {
			if (stops(cd.getEntry(i).getVoltage(), cd.getEntry(i - 1).getVoltage())) {
				finsam = i;
				return;
			}
		}
	}
	boolean stops(int voltage, int before) {
		return voltage < before;
	}
	/**
	 * Return in which sample charging stopped
	 */
	public int getStopTime() {
		return finsam;
	}
}
