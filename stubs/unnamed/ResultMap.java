// Stands in for the support library's ArrayMap as Play services use it.
package unnamed;

import java.util.HashMap;

public final class ResultMap<K, V> extends HashMap<K, V> {
}
