/*
 * Receives transfer callbacks for a DownloadTask. Each chunk updates the sizes on the task's
 * Download, is appended to the task's open output stream, and is announced to every handler
 * registered with DownloadService. A failure is stored as an ApiError in the task's result.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.ikij.yvc.kpqvop.R;

import java.io.IOException;
import java.util.Collection;

import valmefen.babystory.activity.DownloadService;

class DownloadProgressListener extends ResponseListener {

	final DownloadTask task;
	
	DownloadProgressListener(DownloadTask task) {
		this.task = task;
	}
	
	@Override
	public void onProgress(Object sender, int fileSize, int packets,
			int totalBytes, byte[] data, int dataLength) throws IOException {
		task.download.totalSize = fileSize;
		task.download.downloadedSize = totalBytes;
		// Only the first dataLength bytes of data are written, and output must already have been
		// opened by downloadFile before the transfer starts.
		task.output.write(data, 0, dataLength);
		for (Handler handler : (Collection<Handler>) DownloadService.getHandlers().values()) {
			Message msg = Message.obtain();
			msg.arg1 = 4;
			msg.obj = task.download;
			handler.sendMessage(msg);
		}
	}

	
	@Override
	public void onError(Object sender, ServiceRequest request, Exception exception) {
		task.result = new ApiError();
		
		// The class is compared exactly, so a subclass of ServerException gets the network-error
		// message.
		if (exception.getClass().equals(ServerException.class)) {
			task.result.code = R.string.error_ServerErr;
			task.result.message = task.service.getString(R.string.error_ServerErr);
		} else {
			task.result.code = R.string.error_NetWorkErr;
			task.result.message = task.service.getString(R.string.error_NetWorkErr);
		}
	}

}
