/*
 * Five public volatile int fields with no methods; each starts at zero.
 */
package unnamed;

public final class Insets
{
	public volatile int left;
	public volatile int top;
	public volatile int right;
	public volatile int bottom;
	public volatile int padding;
}
