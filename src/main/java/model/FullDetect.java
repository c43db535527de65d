package model;

/**
 * Supplies the time at which the full detection mode stops.
 */
public interface FullDetect
{
	/**
	 * @return The stop time of the full detection mode
	 */
	public int getStopTime();
}
