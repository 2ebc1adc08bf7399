/*
 * Cancel listener that stops the AsyncTask behind a progress dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener implements DialogInterface.OnCancelListener
{
	private final AsyncTask task;

	TaskCancelListener(AsyncTask task)
	{
		this.task = task;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		// Only a running task is cancelled, with interruption, and logged. Null, pending or
		// finished tasks are left alone.
		if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING))
		{
			task.cancel(true);
			AppHelper.logDebug("asyncTask cancel");
		}	
	}
}
