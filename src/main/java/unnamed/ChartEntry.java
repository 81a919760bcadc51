package unnamed;

/**
 * Plain holder of per-entry values; every field is volatile so single reads and writes are seen
 * across threads, though updates to several fields are not atomic together.
 */
public final class ChartEntry
{
	public volatile CharSequence label;
	public volatile double minX;
	public volatile double maxX;
	public volatile double zoom;
	public volatile int flags;
	public volatile int width;
	public volatile int height;
	public volatile int code;
	public volatile int count;
	public volatile int order;
	public volatile int offset;
	public volatile int left;
	public volatile int top;
	public volatile CharSequence caption;
	public volatile CharSequence subtitle;
	public volatile boolean selected;
	public volatile CharSequence description;
	public volatile CharSequence note;
	public volatile CharSequence extra;
	public volatile CharSequence summary;
}
