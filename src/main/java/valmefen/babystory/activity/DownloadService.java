/*
 * Runs a one-at-a-time download queue as a started service, driven by intents whose action is
 * "add", "cancel", "stop" or "cancelall". At most one DownloadTask runs; further requests wait in
 * a FIFO queue while the current download has status 1, and startNextDownload polls the next one.
 * Every change is sent to all registered Handlers as a Message whose arg1 is a code (1 started, 3
 * list changed, 7 advancing, 8 cancelled) and whose obj is the download or the url-keyed downloads
 * map. The handler registry is static, so every instance shares it, and onDestroy empties it.
 */
package valmefen.babystory.activity;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import valmefen.babystory.entity.Download;

import unnamed.AppHelper;
import unnamed.DownloadTask;
import unnamed.FileUtils;
import unnamed.LogUtil;

public class DownloadService extends Service {

	/**
	 * Keyed by the handler's hashCode, so registering the same handler twice keeps one entry, and
	 * unregister must pass that same handler to find its key.
	 */
	private static Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private Queue<Download> downloadQueue = new LinkedList<Download>();
	private Download currentDownload = null;
	/**
	 * Every download added, keyed by url; a later add with the same url replaces the entry.
	 * Handlers receive this map, not the queue.
	 */
	private Map<String, Download> downloads = new HashMap<String, Download>();
	

	DownloadTask downloadTask = null;

	public static void registerHandler(Handler handler) {
		handlers.put(handler.hashCode(), handler);

	}

	public static void unregisterHandler(Handler handler) {
		handlers.remove(Integer.valueOf(handler.hashCode()));
	}

	public static Map getHandlers() {
		return handlers;
	}

	/**
	 * Searches only the waiting queue; the current download is never in it, because it is either
	 * assigned directly or polled out. Returns null when nothing matches.
	 */
	public Download findByUrl(String url) {
		for (Download d : downloadQueue) {
			if (d.url != null && d.url.equals(url))
				return d;
		}
		return null;
	}

	/**
	 * If storage is not mounted, only a toast is shown and no task starts, although callers have
	 * already made this the current download. Otherwise any running task is cancelled first, so
	 * only one task runs at a time.
	 */
	private void startDownload(Download download) {
		if (!FileUtils.isStorageMounted()) {		
			AppHelper.showToast(this, R.string.error_SDCardInvalid, Toast.LENGTH_SHORT);
		}else{
			if(downloadTask!=null && downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)){			
				downloadTask.cancel(true);					
			}
			downloadTask = new DownloadTask(this,download);
			downloadTask.execute(download.url, download.savePath);
			// 通知所有的Handler 下载开始了
			for (Handler h : handlers.values()) {
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.obj = download;
				h.sendMessage(msg);
			}
		}
	}

	public boolean isQueued(String url) {
		for (Download d : downloadQueue) {
			if (d.url != null && d.url.equals(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The code 7 message goes out before polling, so listeners see the map as it stood. An empty
	 * queue leaves currentDownload null and returns false.
	 */
	public boolean startNextDownload() {
		// 开始下一个
		// 通知所有的Handler 状态已更新
		for (Handler h : handlers.values()) {
			Message msg = Message.obtain();
			msg.arg1 = 7;
			msg.obj = downloads;
			h.sendMessage(msg);
		}
		currentDownload = downloadQueue.poll();
		if (currentDownload != null) {
			startDownload(currentDownload);
			return true;
		}
		return false;
	}

	/**
	 * Acts only when url matches the current download. Status 3 and code 8 are set and sent even
	 * if no task is running, but true is returned, and the next download started, only when the
	 * running task belongs to this download.
	 */
	public boolean cancelDownload(String url, boolean startNext) {
		if (this.currentDownload!=null && currentDownload.url.equals(url)) {

			currentDownload.status = 3;

			// 通知所有的Handler 状态已更新
			for (Handler h : handlers.values()) {
				Message msg = Message.obtain();
				msg.arg1 = 8;
				msg.obj = currentDownload;
				h.sendMessage(msg);
			}		
			if (downloadTask != null && downloadTask.getDownload() == currentDownload && downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				downloadTask.cancel(true);
				if (startNext) {
					startNextDownload();
				}
				return true;
			}
			
		}

		return false;
	}

	

	/**
	 * Example: with A current at status 1, adding A returns false and adding B queues it; with no
	 * current download, or one not at status 1, B becomes current and starts at once.
	 */
	public boolean addDownload(Download download) {
		if(!isQueued(download.url) && !(currentDownload != null && currentDownload.status == 1 && currentDownload.url.equals(download.url))){
			// 添加到 downloads
			downloads.put(download.url, download);
			AppHelper.logDebug("addDownload:"+download.name+download.url);
			// 通知所有的Handler 状态已更新
			for (Handler h : handlers.values()) {
				Message msg = Message.obtain();
				msg.arg1 = 3;
				msg.obj = downloads;
				h.sendMessage(msg);
			}
			
			if (this.currentDownload!=null && this.currentDownload.status == 1) {
				return downloadQueue.add(download);
			} else {
				this.currentDownload = download;
				this.startDownload(download);
			}
			return true;
		}
		return false;
	}

	public void clearQueue() {
		downloadQueue.clear();

		// 通知所有的Handler 状态已更新
		for (Handler h : handlers.values()) {
			Message msg = Message.obtain();
			msg.arg1 = 3;
			msg.obj = downloads;
			h.sendMessage(msg);
		}
	}

	/**
	 * The url leaves the downloads map even if it is not queued; returns true only when a queued
	 * entry was found and removed, after which code 3 is sent.
	 */
	public boolean removeDownload(String url) {
		// 删除列表中的下载项
		
		downloads.remove(url);

		Download d = findByUrl(url);
		if (d != null) {
			d.status = 3;
			if (downloadQueue.remove(d)) {
				// 通知所有的Handler 状态已更新
				for (Handler h : handlers.values()) {
					Message msg = Message.obtain();
					msg.arg1 = 3;
					msg.obj = downloads;
					h.sendMessage(msg);
				}
				return true;
			}
		}
		return false;
	}
	

	// Service

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.info("APP", "Download Service onCreate");
		downloadQueue.clear();
	}

	@Override
	public void onDestroy() {
		// clearQueue sends a final code 3 to handlers before the registry is emptied.
		clearQueue();		
		handlers.clear();
		downloads.clear();
		if (downloadTask != null && downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			downloadTask.cancel(true);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();

			LogUtil.info("APP", "Download Service onStart, action:"
					+ action);
			if (action != null) {
				if (action.equals("add")) {
					Download download = new Download();
					download.url = intent.getStringExtra("Url");
					download.savePath = intent.getStringExtra("SaveAs");
					download.name = intent.getStringExtra("Title");
					
					this.addDownload(download);
				} else if(action.equals("cancel")){
					String url = intent.getStringExtra("Url");
					// A url matching the current download is cancelled and the queue advances; any
					// other url is only removed from the queue.
					if (this.currentDownload!=null && currentDownload.url.equals(url) ) {
						this.cancelDownload(url,true);
					} else {
						this.removeDownload(url);
					}
				} else if(action.equals("stop")){
					String url = intent.getStringExtra("Url");
					this.cancelDownload(url,true);
				}else if(action.equals("cancelall")){
					// The current download is cancelled without advancing, then each waiting one
					// is marked status 3 before the queue is emptied, so objects still held by
					// listeners show the new status.
					if(currentDownload!=null && currentDownload.status == 1){
						this.cancelDownload(currentDownload.url,false);
					}					
					Iterator<Download> it = downloadQueue.iterator();
					while(it.hasNext()){
						Download dl = it.next();
						dl.status = 3;
					}
					clearQueue();
				}
			}
		}
	}

}
