// Stands in for Play services' ResultCallback: told a call's result.
package unnamed;

public interface ResultListener<R> {
	void onResult(R result);
}
