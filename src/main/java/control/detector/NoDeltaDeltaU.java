package control.detector;

import data.ChargingData;

import model.FullDetect;

/**
 * Stops once the rise of the voltage from block to block has stayed at or below zero for
 * several blocks in a row
 */
public class NoDeltaDeltaU implements FullDetect {
	/** Blocks in a row without a rise that end charging */
	static final int FLAT_BLOCKS = 3;
	int finsam = Integer.MAX_VALUE;

	public NoDeltaDeltaU(ChargingData cd) {
		int flat = 0;
		int sum = 0;
		int lastavg = -1;
		for (int i = 0; i < cd.size(); i++) {
			sum += cd.getEntry(i).getVoltage();
			if ((i + 1) % NegDeltaUNoNoise.SAMPLES != 0) continue; // block not complete yet
			int avg = sum / NegDeltaUNoNoise.SAMPLES;
			sum = 0;
			if (lastavg >= 0 && avg - lastavg <= 0) flat++;
			else flat = 0;
			lastavg = avg;
			if (flat >= FLAT_BLOCKS) {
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
