/*
 * Holds one entry's values as public volatile fields with no methods, read and set directly by
 * other code.
 */
package unnamed;

public final class ChartEntry
{
	/**
	 * Each volatile write is seen across threads, but a reader may see some fields of an entry
	 * updated and others not yet.
	 */
	public volatile CharSequence details;
	public volatile double sortValue;
	public volatile double x;
	public volatile double y;
	public volatile int geometryIndex;
	public volatile int pointIndex;
	public volatile int recordIndex;
	public volatile int ruleIndex;
	public volatile int chartIndex;
	public volatile int order;
	public volatile int overlayIndex;
	public volatile int tideIndex;
	public volatile int geometryType;
	public volatile CharSequence title;
	public volatile CharSequence subtitle;
	public volatile boolean preferred;
	public volatile CharSequence textDescription;
	public volatile CharSequence noteText;
	public volatile CharSequence pictureRef;
	public volatile CharSequence chartName;
}
