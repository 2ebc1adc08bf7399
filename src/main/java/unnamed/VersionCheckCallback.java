package unnamed;

import com.ikij.yvc.kpqvop.R;

class VersionCheckCallback extends ResponseListener {
    final VersionCheckTask task;
    private final RequestTask2 result;

    VersionCheckCallback(VersionCheckTask checkTask, RequestTask2 requestTask2) {
        task = checkTask;
        result = requestTask2;
    }

    @Override
    public void onError(Object requestId, ServiceRequest request, Exception exception){
        result.task = new ApiError();
        if(exception.getClass().equals(ServerException.class)){
            result.task.code=R.string.error_ServerErr;
            result.task.message=task.activity.getString(R.string.error_ServerErr);
        }else{
            result.task.code=R.string.error_NetWorkErr;
            result.task.message= task.activity.getString(R.string.error_NetWorkErr);
        }
    }

    @Override
    public void onJsonResponse(Object requestId, ServiceRequest request, String response) {
        result.task = ApiError.parse2(response);
        if (result.task == null) {
            result.tag = response;
        }
    }
}
