// Stands in for Play services' Result: anything a call to Play services answers with a status.
package unnamed;

import com.google.android.gms.common.api.Status;

public interface Result {
	Status getStatus();
}
