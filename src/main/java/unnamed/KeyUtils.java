package unnamed;

/**
 * Licence key parts.
 */
public final class KeyUtils {

	/** Hands the key part back as stored; no decoding is done, so the key stays encoded. */
	public static String decodePart(String part, int shift) {
		// Returns the same reference it is given, null included.
		return part;
	}
}
