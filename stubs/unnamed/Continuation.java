// Stands in for Play services' Continuation (tasks API): makes a new result from a completed task.
package unnamed;

public interface Continuation<T, R> {
	R execute(Task<T> task) throws Exception;
}
