package unnamed;

/**
 * A plain holder whose fields all start null and are set by callers.
 */
public class RequestTask2 {
	public ApiError task = null;
	public String tag = null;
	public Object data = null;
	
	public RequestTask2() {
		
	}
}
