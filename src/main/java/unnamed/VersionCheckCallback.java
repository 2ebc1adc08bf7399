/*
 * Fills a shared RequestResult for VersionCheckTask from the HTTP reply. Failures become an
 * ApiError; a JSON reply becomes either a parsed error or the raw body.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

class VersionCheckCallback extends ResponseListener {
    final VersionCheckTask task;
    private final RequestResult result;

    VersionCheckCallback(VersionCheckTask checkTask, RequestResult result) {
        task = checkTask;
        this.result = result;
    }

    @Override
    public void onError(Object requestId, ServiceRequest request, Exception exception){
        result.error = new ApiError();
        // Only the exact ServerException class maps to the server-error code; subclasses and every
        // other exception count as network errors. The code field holds the string resource id
        // itself.
        if(exception.getClass().equals(ServerException.class)){
            result.error.code=R.string.error_ServerErr;
            result.error.message=task.activity.getString(R.string.error_ServerErr);
        }else{
            result.error.code=R.string.error_NetWorkErr;
            result.error.message= task.activity.getString(R.string.error_NetWorkErr);
        }
    }

    @Override
    public void onJsonResponse(Object requestId, ServiceRequest request, String response) {
        result.error = ApiError.parse(response);
        // body is set only when the reply is not an error, so readers check error first.
        if (result.error == null) {
            result.body = response;
        }
    }
}
