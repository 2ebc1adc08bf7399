/*
 * Carries one request's outcome from a background task to its result handler.
 */
package unnamed;

/**
 * A plain holder whose fields all start null and are set by callers.
 */
public class RequestResult {
	public ApiError error = null;
	public String body = null;
	public Object data = null;
	
	public RequestResult() {
		
	}
}
