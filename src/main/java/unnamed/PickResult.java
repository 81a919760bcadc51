package unnamed;

/**
 * One pick kept by ChartPickTask: the chart slot, rule and feature record of a chart pick, or the
 * index of a picked buoy (overlayIndex) or tide station (tideIndex).
 */
public final class PickResult
{
	/**
	 * Each field is volatile on its own; the five are not written as one unit.
	 */
	public volatile int recordIndex;
	public volatile int ruleIndex;
	public volatile int chartIndex;
	public volatile int overlayIndex;
	public volatile int tideIndex;
}
