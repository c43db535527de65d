package control.detector;

import data.ChargingData;

import model.FullDetect;

/**
 * Stops once the voltage has fallen a fixed amount per cell below the highest voltage so far
 */
public class NegDeltaU implements FullDetect {
	/** Drop in mV per cell that ends charging */
	static final int DROP_PER_CELL = 10;
	/**
	 * Sample index at which the detector fired, or Integer.MAX_VALUE when it never fired
	 */
	int finsam = Integer.MAX_VALUE;

	public NegDeltaU(ChargingData cd) {
		int cells = cd.getCellNumbers();
		if (cells < 1) cells = 1;
		int maxv = 0;
		for (int i = 0; i < cd.size(); i++) {
			int voltage = cd.getEntry(i).getVoltage();
			maxv = Math.max(maxv, voltage);
			if (maxv - voltage >= DROP_PER_CELL * cells) {
				finsam = i;
				return;
			}
		}
	}
	/**
	 * Return in which sample charging stopped
	 */
	public int getStopTime() {
		return finsam;
	}
}
