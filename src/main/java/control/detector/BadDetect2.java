package control.detector;

import data.ChargingData;

/**
 * Naive detector: stops at the first sample not higher than the one before it
 */
public class BadDetect2 extends BadDetect {
	public BadDetect2(ChargingData cd) {
		super(cd);
	}
	@Override
	boolean stops(int voltage, int before) {
		return voltage <= before;
	}
}
