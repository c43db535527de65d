package control.detector;

import data.ChargingData;

import model.FullDetect;

/**
 * NegDeltaU on the average of the last three blocks of samples, so that one noisy sample
 * cannot fire it
 */
public class NegDeltaUNoNoise implements FullDetect {
	/** Samples in one block */
	static final int SAMPLES = 120;
	int finsam = Integer.MAX_VALUE;

	public NegDeltaUNoNoise(ChargingData cd) {
		int cells = cd.getCellNumbers();
		if (cells < 1) cells = 1;
		int[] voltsumbuff = new int[3]; // sums of the last three blocks
		int blocks = 0;
		int sum = 0;
		int maxv = 0;
		for (int i = 0; i < cd.size(); i++) {
			sum += cd.getEntry(i).getVoltage();
			if ((i + 1) % SAMPLES != 0) continue; // block not complete yet
			voltsumbuff[blocks++ % voltsumbuff.length] = sum;
			sum = 0;
			if (blocks < voltsumbuff.length) continue; // the buffer still holds start values
			int avg = (voltsumbuff[0] + voltsumbuff[1] + voltsumbuff[2]) / (voltsumbuff.length * SAMPLES);
			maxv = Math.max(maxv, avg);
			if (maxv - avg >= NegDeltaU.DROP_PER_CELL * cells) {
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
