/*
 * Downloads one file for DownloadService into a temporary ".dwl" file, then renames it into place
 * and tells every registered handler. DownloadProgressListener writes chunks into output and can
 * set result on failure. onDownloadFinished uses result to choose the failure or success path,
 * then asks the service to start the next download. The Download's status becomes 1 when the
 * transfer begins, then 2 on success or 3 on failure.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import valmefen.babystory.activity.DownloadService;
import valmefen.babystory.entity.Download;

public class DownloadTask extends AsyncTask<String, Void, ApiError> {
	
	ApiError result = null;
	Download download = null;
	FileOutputStream output = null;
	ResponseListener listener = new DownloadProgressListener(this);
	final DownloadService service;

	public DownloadTask(DownloadService service, Download download) {
		this.service = service;
		this.download = download;
	}
	

	/**
	 * args[0] is the URL and args[1] the target path. onDownloadFinished renames download.savePath
	 * plus ".dwl", so args[1] must equal download.savePath.
	 */
	protected ApiError downloadFile(String... args) {
		String url = args[0];
		String path = args[1] + ".dwl";
		
		try {
			output = new FileOutputStream(new File(path));
			download.status = 1;
			HttpClientHelper helper = new HttpClientHelper();
			helper.download(url, listener);

			output.close();
		} catch (IOException e) {
			result = new ApiError();
			result.message = e.getMessage();
			e.printStackTrace();
		}
		
		// Null unless an IOException occurred here or the listener's onError set result.
		return result;
	}
	
	
	public Download getDownload() {
		return download;
	}

	
	protected void onDownloadFinished(ApiError error) {
		if (error != null) {
			AppHelper.showToast(service, error.message, Toast.LENGTH_LONG);
			download.status = 3;
			for (Handler handler : (Collection<Handler>) DownloadService.getHandlers().values()) {
				Message msg = Message.obtain();
				msg.arg1 = 6;
				msg.obj = download;
				handler.sendMessage(msg);
			}
		} else {
			File file = new File(download.savePath);
			if (file.exists()) {
				// The old file is deleted first so that the rename below does not collide with an
				// existing target.
				file.delete();
			}
			File tempFile = new File(download.savePath + ".dwl");
			tempFile.renameTo(file);
			AppHelper.logDebug("rename download cache to:" + file.getName());
			
			download.status = 2;
			for (Handler handler : (Collection<Handler>) DownloadService.getHandlers().values()) {
				Message msg = Message.obtain();
				msg.arg1 = 5;
				msg.obj = download;
				handler.sendMessage(msg);
			}
		}
		
		// Runs after both outcomes, so the queue keeps moving after a failed download.
		service.startNextDownload();
	}
	
	
	@Override
	protected ApiError doInBackground(String... args) {
		return downloadFile(args);
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		// The listener is cancelled first so no more chunks are written to the stream that is
		// closed below.
		listener.cancel();
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Sends arg1 4, the same code as a progress update, so handlers refresh the Download in
		// its current state.
		for (Handler handler : (Collection<Handler>) DownloadService.getHandlers().values()) {
			Message msg = Message.obtain();
			msg.arg1 = 4;
			msg.obj = download;
			handler.sendMessage(msg);
		}
	}
	

	@Override
	protected void onPostExecute(ApiError error) {
		onDownloadFinished(error);
	}

}
