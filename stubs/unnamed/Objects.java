// Stands in for Play services' Objects helper: null-safe equality.
package unnamed;

public final class Objects {
	public static boolean equal(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
