// Stands in for Play services' Response: holds the result a task delivers.
package unnamed;

public class ResultResponse {
	public Object result;
}
