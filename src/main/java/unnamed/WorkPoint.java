/*
 * Mutable holder of a start point as two doubles and a pressed flag.
 */
package unnamed;

public final class WorkPoint {
	public double startX;
	public double startY;

	public boolean pressed;
}
